/*
 * Calls the post download code directly against the posts the tumblr server of the test base
 * answers on localhost. It checks one tag's page, the date cut-off, blacklisted tags, paging with
 * and without a count limit, the server going down, and Downloader's copying of a photo.
 */
package com.landevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.landevik.app.model.network.Downloader;
import com.landevik.app.model.network.TumblrHelper;
import com.landevik.app.model.objects.TumblrItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * The rules the download of the posts rests on, against the stand-in's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest extends AppRun {
	/**
	 * Passed where a test blacklists no real tag.
	 */
	private static final String[] NO_BLACKLIST = { "" };

	@Test
	public void aTagsPageHoldsItsPhotoPostsNewestFirstWithTheirTagsJoined() {
		// Asks for tag lol with no date limit. The first item must be the newest post, 1007, and
		// its parent id joins its tags as 0lol0omg0.
		Vector<TumblrItem> lol = TumblrHelper.GetTumblrList("localhost", "0", "lol", NO_BLACKLIST, null);
		assertEquals(3, lol.size());
		assertEquals("1007", lol.get(0).getParam(TumblrItem.ID));
		assertEquals("0lol0omg0", lol.get(0).getParam(TumblrItem.PARENT_ID));
		assertEquals("1007_500.jpg", lol.get(0).getParam(TumblrItem.IMAGE_FILE_NAME));
		assertEquals("photo", lol.get(0).getParam(TumblrItem.TYPE));
	}

	@Test
	public void aPageStopsAtTheFirstPostNotNewerThanTheDateGiven() {
		// With a date of 2026-11-03, nine posts are newer and come back; with 2026-11-13 none is,
		// and the call returns null rather than an empty vector.
		assertEquals(9, TumblrHelper.GetTumblrList("localhost", "0", "", NO_BLACKLIST, "2026-11-03 09:00:00 GMT").size());
		assertNull(TumblrHelper.GetTumblrList("localhost", "0", "", NO_BLACKLIST, "2026-11-13 09:00:00 GMT"));
	}

	@Test
	public void blacklistedTagsAreLeftOut() {
		// Posts tagged omg are recognised by the 0omg0 part of their parent id and must all be
		// absent.
		Vector<TumblrItem> posts = TumblrHelper.GetTumblrList("localhost", "0", "", new String[] { "omg", "" }, null);
		assertEquals(9, posts.size());
		for (TumblrItem post : posts) {
			assertFalse(post.getParam(TumblrItem.PARENT_ID).contains("0omg0"));
		}
	}

	@Test
	public void pagesAreReadUntilAnEmptyOneAndTheServerBeingDownGivesNothing() {
		for (int i = 0; i < 60; i++) {
			// Sixty photo posts tagged gross are added, more than one page. Their seconds cycle
			// through 10 to 59, since i % 50 runs 0 to 49.
			tumblr.addPost("2" + i, "2026-10-01 09:00:" + (10 + i % 50) + " GMT", "photo", "gross", "#333333");
		}
		// This six-argument form returns a count; with a limit of 0 it reads on until an empty
		// page and counts all 60.
		assertEquals(60, TumblrHelper.GetTumblrList(null, "localhost", "", "gross", null, 0));
		// a limit of 50 stops after the first page
		assertEquals(50, TumblrHelper.GetTumblrList(null, "localhost", "", "gross", null, 50));
		// Once the server is stopped, the list call returns null.
		tumblr.stop();
		assertNull(TumblrHelper.GetTumblrList("localhost", "0", "", NO_BLACKLIST, null));
	}

	@Test
	public void theDownloaderCopiesOnlyAWholeSuccessfulAnswer() throws Exception {
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// A successful answer returns true and leaves bytes in the stream that decode as a bitmap.
		assertTrue(Downloader.download(new URL("http://localhost/photos/1001_100.jpg"), photo));
		assertNotNull(BitmapFactory.decodeByteArray(photo.toByteArray(), 0, photo.size()));
		// The answer for 1005_100.jpg makes download return false, and so does any request once
		// the server is stopped.
		assertFalse(Downloader.download(new URL("http://localhost/photos/1005_100.jpg"), new ByteArrayOutputStream()));
		tumblr.stop();
		assertFalse(Downloader.download(new URL("http://localhost/photos/1001_100.jpg"), new ByteArrayOutputStream()));
	}
}
