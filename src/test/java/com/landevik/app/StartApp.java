/*
 * Runs the app once as a user would see it, from the splash screen to home, and prints what it
 * reached: whether the post list is cached, how many posts are stored, the folder names and each
 * home page's count. The splash is drawn before its screenshot; then the test waits for the splash
 * to start another activity and follows it to home. Each home page is selected without animation
 * and drawn before its screenshot, so the image shows that page.
 */
package com.landevik.app;

import static org.robolectric.Shadows.shadowOf;

import com.landevik.app.base.BaseActivity;
import com.landevik.app.common.AppSettings;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.objects.FolderItem;
import com.landevik.app.ui.home.HomeActivity;
import com.landevik.app.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

/**
 * The app's start here (README.md): launches SplashActivity on a phone with storage and a network,
 * waits for the home screen, prints what it holds and writes a screenshot of each screen reached
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppRun {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		drawFrames(splash.getWindow().getDecorView());
		screenshot(splash, "splash");
		System.out.println("Started " + splash.getClass().getSimpleName() + ", waiting for it to hand over");
		// The result of the wait is not asserted here.
		until(() -> shadowOf(splash).peekNextStartedActivity() != null, 40);
		HomeActivity home = follow(splash, HomeActivity.class);
		waitForTasks();
		System.out.println("Reached " + home.getClass().getSimpleName() + "; the list is cached: "
				+ BaseActivity.model.getSetting(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED));
		System.out.println("Posts stored: " + DBSupport.getInstance(home).getAllTumblrImages().size());
		StringBuilder folders = new StringBuilder();
		for (FolderItem folder : HomeActivity.folderItems) {
			// A separator goes before every name except the first.
			folders.append(folders.length() > 0 ? ", " : "").append(folder.getParam(FolderItem.NAME));
		}
		System.out.println("Folders: " + folders);
		String[] pages = { "folders", "favorites", "custom" };
		for (int page = 0; page < pages.length; page++) {
			home.getViewPager().setCurrentItem(page, false);
			drawFrames(home.getViewPager());
			// Page 1 shows favorites and page 2 custom pictures, while page 0 is counted by
			// folders instead; a picture list that is still null counts as 0.
			Vector<?> pictures = page == 1 ? HomeActivity.favoriteItems : HomeActivity.customItems;
			System.out.println("Page " + (page + 1) + ": " + pages[page]
					+ (page == 0 ? ", " + HomeActivity.folderItems.size() + " folders" : ", " + (pictures == null ? 0 : pictures.size()) + " pictures"));
			screenshot(home, "home-" + (page + 1) + "-" + pages[page]);
		}
	}
}
