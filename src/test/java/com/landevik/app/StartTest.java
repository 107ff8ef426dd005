/*
 * Covers the app's start and the home screen's own behaviour: the first run that scans folders and
 * caches the post list, a start with the list already cached, an offline start, the three pager
 * pages and their dots, the hint dialog, and Back stepping left before it asks to quit. Most tests
 * call goOffline first so that the start does not wait on the server. goOffline is also called
 * from other test classes.
 */
package com.landevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.landevik.app.base.BaseActivity;
import com.landevik.app.common.AppSettings;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.ui.home.HomeActivity;
import com.landevik.app.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

	@Test
	public void firstRunScansDownloadsAndReachesHome() throws Exception {
		HomeActivity home = startApp(30);
		waitForTasks();
		Map<String, String> settings = Utils.LoadSharedPreferences(home);
		// After a first run, both settings hold "1": the folders were scanned and the post list is
		// cached.
		assertEquals("1", settings.get(AppSettings.SETTINGS_SCANNED_FOLDERS));
		assertEquals("1", settings.get(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED));
		// twelve photo posts; the stand-in's text post is not stored
		assertEquals(12, DBSupport.getInstance(home).getAllTumblrImages().size());
	}

	@Test
	public void cachedListIsUpdatedAndHomeOpensAtTheTimeout() throws Exception {
		// The settings are saved before start, so the app takes its already-scanned,
		// already-cached path.
		Map<String, String> settings = Utils.LoadSharedPreferences(RuntimeEnvironment.getApplication());
		settings.put(AppSettings.SETTINGS_SCANNED_FOLDERS, "1");
		settings.put(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED, "1");
		Utils.SaveSharedPreferences(RuntimeEnvironment.getApplication(), settings);
		long start = System.currentTimeMillis();
		HomeActivity home = startApp(12);
		// Home must arrive within 12 seconds of wall time, measured around startApp.
		assertTrue(System.currentTimeMillis() - start < 12000);
		assertNotNull(home);
	}

	@Test
	public void offlineStartShowsTheToastAndReachesHome() throws Exception {
		goOffline();
		HomeActivity home = startApp(8);
		assertNotNull(home);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_no_connection_available),
				ShadowToast.getTextOfLatestToast());
		waitForTasks();
		// Without a network, the post list must not be marked as cached.
		assertFalse("1".equals(BaseActivity.model.getSetting(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED)));
	}

	@Test
	public void homeHasThreePagesWhoseDotsFollowAndTheMenuTurnsThem() throws Exception {
		goOffline();
		HomeActivity home = startApp(8);
		assertEquals(3, home.getViewPager().getAdapter().getCount());
		// swipe with true moves one page right and with false one page left, and the dots must
		// mark the current page.
		swipe(home.getViewPager(), true);
		assertEquals(1, home.getViewPager().getCurrentItem());
		assertDots(home, 1);
		swipe(home.getViewPager(), false);
		assertDots(home, 0);
		// The menu turns pages directly: custom goes to page 2 and favorite goes to page 1.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_custom));
		assertEquals(2, home.getViewPager().getCurrentItem());
		assertDots(home, 2);
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite));
		assertEquals(1, home.getViewPager().getCurrentItem());
		assertDots(home, 1);
	}

	@Test
	public void hintShowsUntilDontShowAgainAndOkHidesItForTheRun() throws Exception {
		goOffline();
		HomeActivity home = startApp(8);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		// The hint's first child view must be readable against whatever is drawn behind it.
		assertReadable(((ViewGroup) shadowOf(hint).getView()).getChildAt(0));
		click(hint.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(hint.isShowing());
		// Once OK is pressed, a new home in the same run shows no hint.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// showHint is set again by hand to bring the hint back for the negative button. After that
		// button, even a home built with the flag set shows no hint.
		HomeActivity.showHint = true;
		Robolectric.buildActivity(HomeActivity.class).setup();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		ShadowAlertDialog.reset();
		HomeActivity.showHint = true;
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backStepsLeftThenAsksToQuit() throws Exception {
		goOffline();
		HomeActivity home = startApp(8);
		swipe(home.getViewPager(), true);
		swipe(home.getViewPager(), true);
		assertEquals(2, home.getViewPager().getCurrentItem());
		back(home);
		assertEquals(1, home.getViewPager().getCurrentItem());
		back(home);
		assertEquals(0, home.getViewPager().getCurrentItem());

		// On the first page, Back opens the exit dialog; button4 closes it and keeps home, while
		// button3 finishes home.
		back(home);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		click(exit.findViewById(R.id.button4));
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());

		back(home);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button3));
		assertTrue(home.isFinishing());
	}

	/**
	 * The text stands well apart from what is behind it: as drawn in its window, its lightest and
	 * darkest pixels differ by more than half the grey scale.
	 */
	static void assertReadable(View text) {
		View root = text.getRootView();
		drawFrames(root);
		// The whole window is drawn into a bitmap of its own size, and only the text's rectangle,
		// found through getLocationInWindow, is scanned.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		int[] at = new int[2];
		text.getLocationInWindow(at);
		// Both values start at the opposite ends so the first pixel sets both; a text with no area
		// leaves 0 - 255 and fails.
		int lightest = 0, darkest = 255;
		for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
			for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
				int color = shot.getPixel(x, y);
				// The grey value weights red, green and blue by 299, 587 and 114 per mille. Pure
				// white gives 255 and pure black gives 0, so white text on black spans 255, which
				// is above 128.
				int grey = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
				lightest = Math.max(lightest, grey);
				darkest = Math.min(darkest, grey);
			}
		}
		assertTrue(lightest - darkest > 128);
	}

	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees the phone as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void back(HomeActivity home) {
		// Only the key-down event is sent, straight to onKeyDown, and the pager is drawn
		// afterwards so the page change takes effect before the caller checks it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		drawFrames(home.getViewPager());
	}

	private static void assertDots(HomeActivity home, int shown) {
		int[] dots = { R.id.iv_dot1, R.id.iv_dot2, R.id.iv_dot3 };
		for (int i = 0; i < dots.length; i++) {
			// The dot of the shown page must be built from icon_dot_show and every other dot from
			// icon_dot_hide, read from the resource id that each background drawable was created
			// from.
			int expected = i == shown ? R.drawable.icon_dot_show : R.drawable.icon_dot_hide;
			assertEquals("dot " + (i + 1), expected,
					shadowOf(home.findViewById(dots[i]).getBackground()).getCreatedFromResId());
		}
	}
}
