/*
 * Drives the home screen's options menu with no network and checks where each item leads: the
 * About Us, Help and High Five screens and their back buttons, the website and mail actions on
 * About Us, the store link and the Facebook and Twitter posts from High Five, and the submit,
 * recommend, Facebook and Twitter items on home itself. Each test starts from startOffline,
 * selects an item through onOptionsItemSelected and reads the intents the screen queued through
 * Robolectric's shadows. getNextStartedActivity hands out each queued intent once, so the checks
 * must follow the order of the clicks.
 */
package com.landevik.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.landevik.app.menu.AboutUsActivity;
import com.landevik.app.menu.HelpActivity;
import com.landevik.app.menu.HighFiveActivity;
import com.landevik.app.model.network.NetworkConfig;
import com.landevik.app.ui.home.HomeActivity;
import com.landevik.app.utils.LogoutFacebookRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppRun {

	@Test
	public void theMenuOpensAboutUsHelpAndHighFiveWhoseBackButtonsCloseThem() throws Exception {
		HomeActivity home = startOffline();
		// Each row holds a menu item id, the screen class that item must open and the id of that
		// screen's back button; the loop reads them by index and casts them back.
		Object[][] screens = { { R.id.menu_about_us, AboutUsActivity.class, R.id.aboutusImageButton_back },
				{ R.id.menu_help, HelpActivity.class, R.id.helpImageButton_back },
				{ R.id.menu_highfive, HighFiveActivity.class, R.id.highfiveImageButton_back } };
		for (Object[] screen : screens) {
			home.onOptionsItemSelected(new RoboMenuItem((Integer) screen[0]));
			@SuppressWarnings("unchecked")
			Activity opened = follow(home, (Class<Activity>) screen[1]);
			// Only Help has a web view to check, and it must have loaded NetworkConfig.HELP_URL,
			// read as the WebView shadow's last loaded URL.
			if (opened instanceof HelpActivity) {
				assertEquals(NetworkConfig.HELP_URL, shadowOf((WebView) opened.findViewById(R.id.help_WebView)).getLastLoadedUrl());
			}
			click(opened.findViewById((Integer) screen[2]));
			// A back button passes by finishing its screen, not by starting another one.
			assertTrue(opened.isFinishing());
		}
	}

	@Test
	public void aboutUsOpensTheWebsiteOncePerVisitAndMailsTheContact() throws Exception {
		AboutUsActivity about = menuScreen(R.id.menu_about_us, AboutUsActivity.class);
		click(about.findViewById(R.id.aboutus_website));
		click(about.findViewById(R.id.aboutus_website));
		// Two taps in one visit queue a single ACTION_VIEW: this call takes it, and the next one
		// finds nothing.
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
		assertEquals(null, shadowOf(about).getNextStartedActivity());
		// Once the user is back on the screen, the website can open again, once.
		backTo(about);
		click(about.findViewById(R.id.aboutus_website));
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

		click(about.findViewById(R.id.aboutus_email));
		// The mail intent travels wrapped inside the started intent as EXTRA_INTENT, so the
		// recipients are read from that inner intent.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(Configs.CONTACT_US, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void highFiveOpensTheStoreAndPostsToFacebookAndTwitter() throws Exception {
		HighFiveActivity highFive = menuScreen(R.id.menu_highfive, HighFiveActivity.class);
		click(highFive.findViewById(R.id.btn_google_play));
		// The store button must start an intent whose data is exactly Configs.URL_SHARE_PLAY_WEB
		// parsed as a Uri.
		assertEquals(Uri.parse(Configs.URL_SHARE_PLAY_WEB), shadowOf(highFive).getNextStartedActivity().getData());
		assertPostsToFacebookAndTwitter(highFive, () -> click(highFive.findViewById(R.id.btn_facebook)),
				() -> click(highFive.findViewById(R.id.btn_tweet)));

		// a logout that fails closes its dialog and says so
		ProgressDialog loading = ProgressDialog.show(highFive, "", "loading...", true, true);
		// The listener is called directly with an IOException and a null second argument, and it
		// is handed the dialog it must close.
		new LogoutFacebookRequestListener(highFive, new Facebook("id"), "text", loading).onIOException(new IOException(), null);
		// Idling the main looper runs any work the listener queued on the main thread before the
		// dialog and the toast are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
		assertEquals(highFive.getString(R.string.msg_no_connection_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitAndRecommendMailAndTheMenuPostsToFacebookAndTwitter() throws Exception {
		HomeActivity home = startOffline();
		// Both items must open a chooser that wraps a message/rfc822 intent, the type used for
		// mail.
		for (int item : new int[] { R.id.menu_submit, R.id.menu_recommend }) {
			home.onOptionsItemSelected(new RoboMenuItem(item));
			Intent chooser = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		}
		// With checkActivities on, starting an intent that no activity resolves throws, so submit
		// meets no mail client and must answer with the toast. It is turned off again so that the
		// Facebook and Twitter steps below are not affected.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		assertPostsToFacebookAndTwitter(home, () -> home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_facebook)),
				() -> home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_twitter)));
	}

	/**
	 * Used by both the High Five and home tests. Runs the Facebook action and requires until to
	 * report its success toast. Then runs the Twitter action, which must open a VIEW intent whose
	 * text query parameter equals the mail_content2 string. The screen must still be open after
	 * both.
	 */
	private static void assertPostsToFacebookAndTwitter(Activity screen, Runnable facebook, Runnable twitter) {
		String text = screen.getString(R.string.mail_content2);
		facebook.run();
		assertTrue(until(() -> "Posted to Facebook.".equals(ShadowToast.getTextOfLatestToast()), 10));
		twitter.run();
		Intent tweet = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertEquals(text, tweet.getData().getQueryParameter("text"));
		assertFalse(screen.isFinishing());
	}

	/**
	 * Removes the active network before startApp, so home is reached through the offline start,
	 * and returns that home screen.
	 */
	private static HomeActivity startOffline() {
		StartTest.goOffline();
		return startApp(10);
	}

	/**
	 * Opens home offline, selects the given menu item and returns the screen of the given type
	 * that home started.
	 */
	private static <T extends Activity> T menuScreen(int item, Class<T> type) {
		HomeActivity home = startOffline();
		home.onOptionsItemSelected(new RoboMenuItem(item));
		return follow(home, type);
	}
}
