/*
 * Exercises the home screen's favorites and custom tabs: moving pictures from an Old folder into
 * them once, importing from the gallery and the camera, the dialog a tile opens, and edit mode's
 * select, save, share, delete and remove. Each test starts home with a given number of custom and
 * favorite pictures, turns the pager with showPage and acts through clicks and taps. The gallery
 * and camera answers are handed back with receiveResult, because the started activities do not run
 * here. The static HomeActivity.customItems and favoriteItems show what home holds, while
 * DBSupport and the files under FileUtils.getCustomFile show what was stored.
 */
package com.landevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.detail.ImageDetailLocalActivity;
import com.landevik.app.ui.home.HomeActivity;
import com.landevik.app.ui.meme.MemeActivity;
import com.landevik.app.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppRun {

	@Test
	public void oldPicturesAreMovedIntoCustomAndFavoritesOnce() throws Exception {
		// Two custom pictures and one favorite are set up. After start the Old folder is empty,
		// and each custom item's file sits in the custom folder.
		HomeActivity home = startWithPictures(2, 1);
		assertEquals(2, HomeActivity.customItems.size());
		assertEquals(1, HomeActivity.favoriteItems.size());
		File pictures = home.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		assertEquals(0, new File(pictures, "Old").listFiles().length);
		for (Item item : HomeActivity.customItems) {
			assertTrue(new File(FileUtils.getCustomFile(home), item.getParam(Item.FILE_NAME)).exists());
		}
		GridView favorites = showPage(home, 1, R.id.favoriteGridView);
		assertEquals(1, favorites.getAdapter().getCount());

		// A picture added to Old after the move is left there by the next start and is not added
		// to custom, so the move happens only once.
		picture(new File(pictures, "Old"), "later.jpg", 0xFF00FF00);
		startApp(10);
		waitForTasks();
		assertEquals(2, DBSupport.getInstance(home).getCustomItems().size());
		assertTrue(new File(pictures, "Old/later.jpg").exists());
	}

	@Test
	public void importShowsThePreviewAndSavesANewCustomPictureOnce() throws Exception {
		HomeActivity home = startWithPictures(1, 0);
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.file = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery"), "beach.jpg", 0xFF2196F3);
		// The custom tab holds one picture before the first import.
		GridView grid = showPage(home, 2, R.id.cusomsGridView);

		PopupWindow popup = pick(home);
		click(popup.getContentView().findViewById(R.id.popup_save_button));
		assertEquals(2, HomeActivity.customItems.size());
		assertEquals(2, grid.getAdapter().getCount());
		// Saving writes a thumbnail named after the gallery file into _Thumbnails under the custom
		// folder.
		assertTrue(new File(FileUtils.getCustomFile(home), "_Thumbnails/beach.jpg").exists());

		popup = pick(home);
		click(popup.getContentView().findViewById(R.id.popup_save_button));
		// The same gallery picture saved a second time is refused with add_custom_gallery_exist,
		// and the list stays at 2.
		assertEquals(home.getString(R.string.add_custom_gallery_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(2, HomeActivity.customItems.size());

		// cancelled, the picker opens again, and a picture not yet in Custom is saved from it
		popup = pick(home);
		click(popup.getContentView().findViewById(R.id.popup_cancel_button));
		ShadowActivity.IntentForResult again = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, again.intent.getAction());
		Gallery.file = picture(Gallery.file.getParentFile(), "river.jpg", 0xFF4CAF50);
		// The second gallery answer now serves a new file, river.jpg, so saving it adds a third
		// custom picture.
		shadowOf(home).receiveResult(again.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// The popup opened by this result is read as the application's latest popup window.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_save_button));
		assertEquals(3, HomeActivity.customItems.size());

		// an import cancelled and a picker left lend their name to no camera shot
		click(pick(home).getContentView().findViewById(R.id.popup_cancel_button));
		// The reopened picker answers cancelled, with no data.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(home.findViewById(R.id.customsImageButton_camera));
		// A camera result with an empty intent still adds a picture, the fourth, after the
		// cancelled import and the abandoned picker.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals(4, HomeActivity.customItems.size());
	}

	@Test
	public void theCamerasPhotoIsStoredAsACustomPicture() throws Exception {
		HomeActivity home = startWithPictures(0, 0);
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.file = picture(new File(home.getCacheDir(), "camera"), "shot.jpg", 0xFFFF9800);
		showPage(home, 2, R.id.cusomsGridView);
		click(home.findViewById(R.id.customsImageButton_camera));
		ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The capture request must carry EXTRA_OUTPUT, the place where the camera writes its
		// photo.
		assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		assertEquals(1, HomeActivity.customItems.size());
		assertTrue(HomeActivity.customItems.get(0).getParam(Item.FILE_NAME).contains("camera"));
	}

	@Test
	public void aTilesDialogSharesAddsTextAndViewsFull() throws Exception {
		HomeActivity home = startWithPictures(1, 1);
		// Each row is a pager page and the grid on it: 1 for favorites, 2 for custom.
		int[][] tabs = { { 1, R.id.favoriteGridView }, { 2, R.id.cusomsGridView } };
		for (int[] tab : tabs) {
			GridView grid = showPage(home, tab[0], tab[1]);
			tapItem(grid, 0);
			// A tapped tile opens a list of four actions. In the order checked below, they share,
			// add text, view full size, and just close the dialog.
			assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent chooser = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// The shared stream must name a file that exists.
			assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

			tapItem(grid, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			// Adding text starts MemeActivity for a result, so that request is read from the
			// for-result queue.
			assertEquals(MemeActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

			tapItem(grid, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			assertEquals(ImageDetailLocalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

			tapItem(grid, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void editModeInCustomSelectsSavesSharesAndDeletes() throws Exception {
		// Three custom pictures: editMode works on the first two, and the deletion below keeps the
		// third.
		HomeActivity home = startWithPictures(3, 0);
		GridView grid = showPage(home, 2, R.id.cusomsGridView);
		editMode(home, grid, R.id.customsImageButton_edit, R.id.customTextViewCount, R.id.customImageButton_delete,
				R.id.customImageButton_save, R.id.customImageButton_share, R.id.customImageButtonDone);

		// delete after Yes
		click(home.findViewById(R.id.customsImageButton_edit));
		tapItem(grid, 0);
		tapItem(grid, 1);
		String kept = ((Item) grid.getAdapter().getItem(2)).getParam(Item.FILE_NAME);
		String deleted = ((Item) grid.getAdapter().getItem(0)).getParam(Item.FILE_NAME);
		click(home.findViewById(R.id.customImageButton_delete));
		// Deletion waits for Yes on the confirmation dialog. Then the first item leaves the grid,
		// the database and the custom folder, and the third item remains.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitForTasks();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(kept, ((Item) grid.getAdapter().getItem(0)).getParam(Item.FILE_NAME));
		assertEquals(1, DBSupport.getInstance(home).getCustomItems().size());
		assertFalse(new File(FileUtils.getCustomFile(home), deleted).exists());
	}

	@Test
	public void editModeInFavoritesSelectsSavesSharesAndRemoves() throws Exception {
		HomeActivity home = startWithPictures(0, 2);
		GridView grid = showPage(home, 1, R.id.favoriteGridView);
		editMode(home, grid, R.id.favoriteImageButton_edit, R.id.favoriteTextViewCount, R.id.favoriteImageButton_favorite,
				R.id.favoriteImageButton_save, R.id.favoriteImageButton_share, R.id.favoriteImageButtonDone);

		click(home.findViewById(R.id.favoriteImageButton_edit));
		tapItem(grid, 1);
		// In edit mode the favorite button removes the selected picture from favorites after Yes,
		// leaving one.
		click(home.findViewById(R.id.favoriteImageButton_favorite));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitForTasks();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, DBSupport.getInstance(home).getFavoritesItems().size());
	}

	/**
	 * The selection count, the toast with nothing chosen, Save, Share, Done, Back and the pager
	 * that does not swipe while in edit mode; a tab with at least two pictures.
	 */
	private static void editMode(HomeActivity home, GridView grid, int edit, int count, int remove, int save, int share, int done) throws Exception {
		// In edit mode with nothing selected, each of remove, save and share answers only with
		// message_choose_item. The toasts are reset before each click so the check sees that
		// button's toast.
		click(home.findViewById(edit));
		for (int button : new int[] { remove, save, share }) {
			ShadowToast.reset();
			click(home.findViewById(button));
			assertEquals(home.getString(R.string.message_choose_item), ShadowToast.getTextOfLatestToast());
		}
		// Tapping item 0, then item 1 twice, selects 0 and toggles 1 on and off, so the count
		// reads 1.
		tapItem(grid, 0);
		tapItem(grid, 1);
		tapItem(grid, 1);
		assertEquals("1", ((TextView) home.findViewById(count)).getText().toString());
		int page = home.getViewPager().getCurrentItem();
		// The swipe heads toward a page that exists, right from page 1 and left from page 2, and
		// the pager must not move while edit mode is on.
		swipe(home.getViewPager(), page < 2);
		assertEquals(page, home.getViewPager().getCurrentItem());

		click(home.findViewById(save));
		waitForTasks();
		assertEquals(home.getString(R.string.add_phone_gallery_success), ShadowToast.getTextOfLatestToast());
		File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Saving copies the single selected picture into the public Downloads folder, which then
		// holds exactly one file.
		assertEquals(1, gallery.listFiles().length);

		click(home.findViewById(edit));
		tapItem(grid, 0);
		tapItem(grid, 1);
		// Sharing two selected pictures sends one ACTION_SEND_MULTIPLE with two streams and ends
		// edit mode, hiding Done.
		click(home.findViewById(share));
		Intent sent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertFalse(home.findViewById(done).isShown());

		click(home.findViewById(edit));
		assertTrue(home.findViewById(done).isShown());
		click(home.findViewById(done));
		assertFalse(home.findViewById(done).isShown());
		click(home.findViewById(edit));
		// Back in edit mode ends it without turning the page; only after that does a left swipe
		// move the pager.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(home.findViewById(done).isShown());
		assertEquals(page, home.getViewPager().getCurrentItem());
		swipe(home.getViewPager(), false);
		assertEquals(page - 1, home.getViewPager().getCurrentItem());
		// The tab is turned back and its grid drawn, so the caller continues on the same page.
		home.onOptionsItemSelected(new RoboMenuItem(page == 1 ? R.id.menu_favorite : R.id.menu_custom));
		drawFrames(grid);
	}

	/**
	 * Turns the home screen to the page through its menu and returns the page's grid.
	 */
	static GridView showPage(HomeActivity home, int page, int grid) {
		// Any page other than 1 is reached through the custom item, so only pages 1 and 2 are
		// meant.
		home.onOptionsItemSelected(new RoboMenuItem(page == 1 ? R.id.menu_favorite : R.id.menu_custom));
		drawFrames(home.getViewPager());
		return (GridView) home.findViewById(grid);
	}

	/**
	 * Import, and the gallery answers with its picture.
	 */
	private static PopupWindow pick(HomeActivity home) {
		click(home.findViewById(R.id.customsImageButton_import));
		// Import must start ACTION_PICK for a result. The gallery's answer, content URI media/7,
		// is handed back as RESULT_OK, and the preview popup it opens is returned.
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
