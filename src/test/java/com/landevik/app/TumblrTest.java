/*
 * Robolectric tests that drive the home screen, a tag folder, a post's dialog, edit mode and the
 * clear-cache menu against the local Tumblr server held in `tumblr`, whose posts a test can add
 * with addPost. Each test starts from startWithPosts and then checks both the views and what
 * DBSupport stored. Background work is awaited with until and waitForTasks before anything is
 * asserted, since downloads and database writes finish off the test thread.
 */
package com.landevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.app.base.BaseActivity;
import com.landevik.app.common.AppSettings;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.objects.Item;
import com.landevik.app.model.objects.TumblrItem;
import com.landevik.app.ui.detail.ImageDetailTumblrActivity;
import com.landevik.app.ui.home.HomeActivity;
import com.landevik.app.ui.meme.MemeActivity;
import com.landevik.app.ui.tagfolder.TagFolderActivity;
import com.landevik.app.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TumblrTest extends AppRun {

	@Test
	public void refreshStoresOnlyPostsNewerThanTheNewestStored() throws Exception {
		HomeActivity home = startWithPosts();
		tumblr.addPost("1014", "2026-11-14 09:00:00 GMT", "photo", "lol", "#00ACC1");
		tumblr.addPost("0999", "2026-10-01 09:00:00 GMT", "photo", "lol", "#C0CA33");
		click(home.findViewById(R.id.landevikImageButton_refresh));
		DBSupport db = DBSupport.getInstance(home);
		// Polling only shows that 13 was reached. The wait and the second assert then catch a late
		// task that would wrongly add post 0999, which is older than the newest stored post; 13 is
		// the stored posts plus 1014 alone.
		assertTrue(until(() -> db.getAllTumblrImages().size() == 13, 20));
		waitForTasks();
		assertEquals(13, db.getAllTumblrImages().size());
		// The "lol" list comes back newest first, so 1014 must take index 0 once refresh has
		// stored it.
		assertEquals("1014", db.getTumblrImages("lol").get(0).getParam(TumblrItem.ID));
	}

	@Test
	public void folderPageShowsTheFoldersAndBrowseNewGetsTheNewestPost() throws Exception {
		HomeActivity home = startWithPosts();
		GridView grid = (GridView) home.findViewById(R.id.reactticonsGridView);
		assertEquals(22, grid.getAdapter().getCount());
		// GridView only creates its child cells once it is laid out and drawn, so getChildCount
		// would be 0 without this.
		drawFrames(grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertNotNull("folder " + i, ((ImageView) grid.getChildAt(i).findViewById(R.id.folderGridViewItemImageView)).getDrawable());
		}
		assertEquals("BROWSE NEW", ((TextView) grid.getChildAt(0).findViewById(R.id.textView_foldername)).getText());
		Bitmap browseNew = HomeActivity.folderItems.get(0).GetItemThumbnailBitmapSync(home);
		// post 1013, the newest, is #5E35B1
		int pixel = browseNew.getPixel(browseNew.getWidth() / 2, browseNew.getHeight() / 2);
		// The photos arrive as JPEG, which shifts a solid colour slightly, so each channel only
		// has to come within 12 of the expected value.
		assertTrue(Math.abs(Color.red(pixel) - 0x5E) < 12 && Math.abs(Color.blue(pixel) - 0xB1) < 12);
	}

	@Test
	public void tappingAFolderOpensItsPostsWithTheirThumbnails() throws Exception {
		HomeActivity home = startWithPosts();
		// Home cell 1 is the "LOL" folder, whose three posts are 1007, 1003 and 1001, newest
		// first.
		TagFolderActivity folder = openFolder(home, 1);
		assertEquals("LOL", ((TextView) folder.findViewById(R.id.tagfolder_tagname_txtView)).getText());
		GridView grid = (GridView) folder.findViewById(R.id.tagfolderGridView);
		assertEquals(3, grid.getAdapter().getCount());
		for (String id : new String[] { "1007", "1003", "1001" }) {
			// Thumbnails are cached under the post id with the 250 size, the same name the server
			// gives the photo-url-250 file.
			assertTrue(until(() -> new File(Utils.getAppPrivateCachePath(folder), id + "_250.jpg").exists(), 10));
		}
		// Thumbnails load asynchronously, so the grid is redrawn on every poll until all three
		// cells hold a drawable.
		assertTrue(until(() -> {
			drawFrames(grid);
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (((ImageView) grid.getChildAt(i).findViewById(R.id.imageGridViewItemImageView)).getDrawable() == null) {
					return false;
				}
			}
			return grid.getChildCount() == 3;
		}, 10));

		// a newer post stored while the folder is open takes the first cell, with its own picture
		tumblr.addPost("1014", "2026-11-14 09:00:00 GMT", "photo", "lol", "#00ACC1");
		// The list update runs directly rather than through the refresh button; returning to the
		// folder afterwards is what must make its grid show the new post.
		BaseActivity.model.executeTaskASync(TaskType.UPDATE_TUMBLR_LIST, null, null);
		waitForTasks();
		backTo(folder);
		waitForTasks();
		assertTrue(until(() -> {
			drawFrames(grid);
			Drawable first = ((ImageView) grid.getChildAt(0).findViewById(R.id.imageGridViewItemImageView)).getDrawable();
			// Until the new thumbnail arrives, cell 0 may show no bitmap, so the poll keeps going
			// instead of failing.
			if (!(first instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap bitmap = ((BitmapDrawable) first).getBitmap();
			int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			// 1014's colour is #00ACC1: red near zero and blue near 0xC1.
			return Color.red(pixel) < 16 && Math.abs(Color.blue(pixel) - 0xC1) < 12;
		}, 10));
	}

	@Test
	public void aPostsDialogSharesFavoritesAddsTextAndViewsFull() throws Exception {
		afternoon();
		HomeActivity home = startWithPosts();
		TagFolderActivity folder = openFolder(home, 1);
		GridView grid = (GridView) folder.findViewById(R.id.tagfolderGridView);

		tapItem(grid, 0);
		// The dialog offers five actions, in this order: 0 share, 1 favorite, 2 add text, 3 view
		// full and 4 close. The steps below rely on these indices.
		assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(until(() -> shadowOf(folder).peekNextStartedActivity() != null, 10));
		// Sharing goes through the system chooser rather than straight to one app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(folder).getNextStartedActivity().getAction());

		tapItem(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitForTasks();
		assertEquals(folder.getString(R.string.add_favorites_success), ShadowToast.getTextOfLatestToast());

		tapItem(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(until(() -> started(folder, MemeActivity.class), 10));
		// The text editor is started for a result, so it shows up in the for-result queue.
		assertEquals(MemeActivity.class.getName(), shadowOf(folder).getNextStartedActivityForResult().intent.getComponent().getClassName());

		tapItem(grid, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		follow(folder, ImageDetailTumblrActivity.class);

		tapItem(grid, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(4);
		// Item 4 only dismisses the dialog.
		assertFalse(dialog.isShowing());

		folder.finish();
		backTo(home);
		// The favorites list on home is read after going back. Only one item was favorited, cell
		// 0, which is post 1007.
		assertEquals(1, HomeActivity.favoriteItems.size());
		assertEquals("1007", HomeActivity.favoriteItems.get(0).getParam(TumblrItem.ID));
		// The favorite's modified date must fall in the time set up by afternoon() at the start of
		// the test.
		assertTrue(afternoonIn(HomeActivity.favoriteItems.get(0).getParam(Item.MODIFIED_DATE)));
	}

	@Test
	public void editModeFavoritesAndSavesTheSelectedPosts() throws Exception {
		HomeActivity home = startWithPosts();
		TagFolderActivity folder = openFolder(home, 1);
		GridView grid = (GridView) folder.findViewById(R.id.tagfolderGridView);
		click(folder.findViewById(R.id.tagsImageButton_favorite));
		// With no item selected, the favorite button only shows a prompt toast.
		assertEquals(folder.getString(R.string.message_choose_item), ShadowToast.getTextOfLatestToast());

		click(folder.findViewById(R.id.tagsFolderImageButton_edit));
		tapItem(grid, 0);
		tapItem(grid, 2);
		// Cells 0 and 2, posts 1007 and 1001, are selected, so the counter reads "2".
		assertEquals("2", ((TextView) folder.findViewById(R.id.tagsTextViewCount)).getText().toString());
		click(folder.findViewById(R.id.tagsImageButton_favorite));
		waitForTasks();
		assertEquals(2, DBSupport.getInstance(folder).getFavoritesItems().size());

		click(folder.findViewById(R.id.tagsFolderImageButton_edit));
		tapItem(grid, 1);
		// Only cell 1, post 1003, is meant to be saved; the single file expected in Downloads
		// shows the earlier selection must not carry over.
		click(folder.findViewById(R.id.tagsImageButton_save));
		waitForTasks();
		assertEquals(folder.getString(R.string.add_phone_gallery_success), ShadowToast.getTextOfLatestToast());
		File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		assertEquals(1, gallery.listFiles().length);
	}

	@Test
	public void clearCacheEmptiesTheCacheAndThePostsThenDownloadsThemAgain() throws Exception {
		HomeActivity home = startWithPosts();
		File stale = new File(Utils.getAppPrivateCachePath(home), "stale.jpg");
		assertTrue(stale.createNewFile());
		// A new post is added before clearing, so downloading again yields 13 rather than the
		// original count.
		tumblr.addPost("1014", "2026-11-14 09:00:00 GMT", "photo", "win", "#00ACC1");

		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clearcache));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		DBSupport db = DBSupport.getInstance(home);
		assertTrue(until(() -> home.getString(R.string.settings_clear_cache_success_toast).equals(ShadowToast.getTextOfLatestToast()), 20));
		assertFalse(stale.exists());
		// The list is checked for null first, because with nothing stored getAllTumblrImages gives
		// null, as the last test shows.
		assertTrue(until(() -> db.getAllTumblrImages() != null && db.getAllTumblrImages().size() == 13, 20));
		waitForTasks();
		// The "all cached" flag must be set again once the list has been downloaded afresh.
		assertEquals("1", BaseActivity.model.getSetting(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED));
	}

	@Test
	public void withTheStandInDownTheFirstRunDoesNotMarkTheListCached() throws Exception {
		// The server is stopped before the app starts, so the first run cannot download anything.
		tumblr.stop();
		HomeActivity home = startWithPosts();
		assertFalse("1".equals(BaseActivity.model.getSetting(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED)));
		assertEquals(null, DBSupport.getInstance(home).getAllTumblrImages());
	}

	/**
	 * Opens the home cell at `position` and waits until the folder's grid has items, so callers
	 * can tap cells straight away.
	 */
	static TagFolderActivity openFolder(HomeActivity home, int position) {
		tapItem((GridView) home.findViewById(R.id.reactticonsGridView), position);
		TagFolderActivity folder = follow(home, TagFolderActivity.class);
		assertTrue(until(() -> ((GridView) folder.findViewById(R.id.tagfolderGridView)).getAdapter().getCount() > 0, 10));
		return folder;
	}

}
