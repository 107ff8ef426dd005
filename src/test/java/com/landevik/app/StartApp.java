package com.landevik.app;

import com.landevik.app.base.BaseActivity;
import com.landevik.app.common.AppSettings;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.objects.FolderItem;
import com.landevik.app.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README.md): launches SplashActivity on a phone with storage and a network,
 * waits for the home screen, prints what it holds and writes a screenshot of each screen reached
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppRun {

	@Test
	public void start() throws Exception {
		HomeActivity home = startApp(40);
		waitForTasks();
		System.out.println("Reached " + home.getClass().getSimpleName() + "; the list is cached: "
				+ BaseActivity.model.getSetting(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED));
		System.out.println("Posts stored: " + DBSupport.getInstance(home).getAllTumblrImages().size());
		StringBuilder folders = new StringBuilder();
		for (FolderItem folder : HomeActivity.folderItems) {
			folders.append(folders.length() > 0 ? ", " : "").append(folder.getParam(FolderItem.NAME));
		}
		System.out.println("Folders: " + folders);
		String[] pages = { "folders", "favorites", "custom" };
		for (int page = 0; page < pages.length; page++) {
			home.getViewPager().setCurrentItem(page, false);
			until(() -> false, 1);
			System.out.println("Page " + (page + 1) + ": " + pages[page]);
			screenshot(home, "home-" + (page + 1) + "-" + pages[page]);
		}
	}
}
