/*
 * Drives the image detail screens end to end. Each test opens a picture from a home tab or a
 * Tumblr folder, then exercises paging, taps, zoom, favourites, the wallpaper, memes, export,
 * share, crop, rotate and delete. After each action it checks the database, the saved files, the
 * toasts and the intents the screen started. The helpers at the end open a picture full screen,
 * complete a crop round trip, build a meme result, find the page on screen, and send taps.
 */
package com.landevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.detail.ImageDetailActivity;
import com.landevik.app.ui.detail.ImageDetailLocalActivity;
import com.landevik.app.ui.detail.ImageDetailTumblrActivity;
import com.landevik.app.ui.detail.SetWallpaperTask;
import com.landevik.app.ui.home.HomeActivity;
import com.landevik.app.ui.image.MyViewPager;
import com.landevik.app.ui.image.cropimage.CropImage;
import com.landevik.app.ui.meme.MemeActivity;
import com.landevik.app.ui.tagfolder.TagFolderActivity;
import com.landevik.app.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppRun {

	@Test
	public void viewFullPagesTapsAndZoomsTheImages() throws Exception {
		// Three custom pictures and no favourites. Page 2 of home holds the custom grid, and
		// position 1 opens the middle picture.
		HomeActivity home = startWithPictures(3, 0);
		ImageDetailLocalActivity detail = viewFull(home, 2, R.id.cusomsGridView, 1);
		MyViewPager pager = (MyViewPager) detail.findViewById(R.id.local_image_detail_pager);
		assertEquals(1, pager.getCurrentItem());
		swipe(pager, true);
		assertEquals(2, pager.getCurrentItem());

		View bottomBar = detail.findViewById(R.id.local_image_detail_layoutBottomBar);
		// The bars start hidden, and each single tap toggles them.
		assertEquals(View.INVISIBLE, bottomBar.getVisibility());
		ImageView image = shownImage(pager);
		tap(image, 1);
		assertEquals(View.VISIBLE, bottomBar.getVisibility());
		tap(image, 1);
		assertEquals(View.INVISIBLE, bottomBar.getVisibility());

		// The fitted scale is recorded so the test can later check the image returns to it.
		float fitted = scaleOf(image);
		// A double tap shows the image at its own size. The scale of 1 holds whatever the picture
		// size.
		tap(image, 2);
		assertEquals(1f, scaleOf(image), 0.01f);
		// While the image is zoomed, a swipe must not turn the page.
		swipe(pager, false);
		assertEquals(2, pager.getCurrentItem());
		// A second double tap fits the image again, and swiping works once more.
		tap(image, 2);
		assertEquals(fitted, scaleOf(image), 0.01f);
		swipe(pager, false);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	@Config(shadows = Wallpaper.class)
	public void localFavoriteButtonAddsThenRemovesAndTheWallpaperIsSet() throws Exception {
		// The test sets the phone to about 15:00 local time. afternoonIn then passes only if dates
		// store the hour on a 24-hour clock: "15" passes, "03" fails.
		afternoon();
		HomeActivity home = startWithPictures(1, 0);
		assertTrue(afternoonIn(HomeActivity.customItems.get(0).getParam(Item.CREATED_DATE)));
		ImageDetailLocalActivity detail = viewFull(home, 2, R.id.cusomsGridView, 0);
		click(detail.findViewById(R.id.local_image_detail_FavoriteImageButton));
		// Adding a favourite completes in the background, so the test waits before checking the
		// toast and the database.
		waitForTasks();
		assertEquals(detail.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBSupport.getInstance(detail).getFavoritesItems().size());
		assertTrue(afternoonIn(DBSupport.getInstance(detail).getFavoritesItems().get(0).getParam(Item.MODIFIED_DATE)));
		// The favourite button's drawable switches once the picture is a favourite.
		assertEquals(R.drawable.bt_favorite, shadowOf(((ImageView) detail.findViewById(R.id.local_image_detail_FavoriteButton)).getDrawable()).getCreatedFromResId());
		click(detail.findViewById(R.id.local_image_detail_FavoriteImageButton));
		assertEquals(detail.getString(R.string.remove_favorites_success), ShadowToast.getTextOfLatestToast());
		// Once the last favourite is removed, the query returns null, not an empty list.
		assertEquals(null, DBSupport.getInstance(detail).getFavoritesItems());

		// The task is run directly. The Wallpaper shadow keeps the bitmap it was given, and a
		// width of 120 shows the picture was set at its stored width.
		new SetWallpaperTask(detail, 0, detail, HomeActivity.customItems.get(0)).execute();
		assertTrue(until(() -> detail.getString(R.string.imagedetail_success).equals(ShadowToast.getTextOfLatestToast()), 10));
		assertEquals(120, Wallpaper.current.getWidth());
	}

	@Test
	public void localMemeExportAndShare() throws Exception {
		HomeActivity home = startWithPictures(1, 0);
		ImageDetailLocalActivity detail = viewFull(home, 2, R.id.cusomsGridView, 0);
		click(detail.findViewById(R.id.local_image_detail_MemeImageButton));
		ShadowActivity.IntentForResult meme = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MemeActivity.class.getName(), meme.intent.getComponent().getClassName());
		// Feeds back the result MemeActivity would return. The JPEG bytes become a second custom
		// picture.
		shadowOf(detail).receiveResult(meme.intent, Activity.RESULT_OK, memeResult());
		assertEquals(detail.getString(R.string.imagedetail_set_custom_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, DBSupport.getInstance(detail).getCustomItems().size());

		click(detail.findViewById(R.id.local_image_detail_ExportImageButton));
		// Export item 0 writes one file to Downloads. Item 1 asks for an attach-data screen for a
		// result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles().length);
		click(detail.findViewById(R.id.local_image_detail_ExportImageButton));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Intent.ACTION_ATTACH_DATA, shadowOf(detail).getNextStartedActivityForResult().intent.getAction());

		click(detail.findViewById(R.id.local_image_detail_ShareImageButton));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
	}

	@Test
	public void localCropRotateAndDelete() throws Exception {
		// Two custom pictures and one favourite, so both delete branches and both crop branches
		// can be reached.
		HomeActivity home = startWithPictures(2, 1);
		// a custom picture: the crop replaces it
		ImageDetailLocalActivity detail = viewFull(home, 2, R.id.cusomsGridView, 0);
		Item custom = HomeActivity.customItems.get(0);
		// Cropping a custom picture rewrites its file in place. The count stays 2, and the saved
		// width matches the bitmap handed back.
		Bitmap cropped = crop(detail);
		assertEquals(2, DBSupport.getInstance(detail).getCustomItems().size());
		Bitmap saved = BitmapFactory.decodeFile(new File(FileUtils.getCustomFile(detail), custom.getParam(Item.FILE_NAME)).getPath());
		assertEquals(cropped.getWidth(), saved.getWidth());

		// rotate it a quarter turn: the bars show on a tap, Rotate is in reach
		MyViewPager pager = (MyViewPager) detail.findViewById(R.id.local_image_detail_pager);
		drawFrames(pager);
		// The tap shows the bars, so the Rotate button is laid out and can be tapped at its
		// centre.
		tap(shownImage(pager), 1);
		tap(detail.findViewById(R.id.local_image_detail_RotateImageButton), 1);
		AlertDialog rotate = ShadowAlertDialog.getLatestAlertDialog();
		click(rotate.getButton(DialogInterface.BUTTON_POSITIVE));
		Bitmap rotated = BitmapFactory.decodeFile(new File(FileUtils.getCustomFile(detail), custom.getParam(Item.FILE_NAME)).getPath());
		// A quarter turn swaps width and height.
		assertEquals(saved.getWidth(), rotated.getHeight());
		assertEquals(saved.getHeight(), rotated.getWidth());

		// delete both; the last one closes the screen
		for (int left = 1; left >= 0; left--) {
			click(detail.findViewById(R.id.local_image_detail_DeleteImageButton));
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			// left counts the pictures remaining after each delete. Only the second delete
			// finishes the screen.
			assertEquals(left == 0, detail.isFinishing());
		}
		assertEquals(null, DBSupport.getInstance(detail).getCustomItems());

		// a favourite: the crop becomes a new custom picture
		detail = viewFull(backTo(home), 1, R.id.favoriteGridView, 0);
		crop(detail);
		// Cropping a favourite adds a custom picture and keeps the favourite.
		assertEquals(1, DBSupport.getInstance(detail).getCustomItems().size());
		assertEquals(1, DBSupport.getInstance(detail).getFavoritesItems().size());
	}

	@Test
	public void deletingTheLastPageTurnedToLeavesNoPageOfIt() throws Exception {
		HomeActivity home = startWithPictures(3, 0);
		ImageDetailLocalActivity detail = viewFull(home, 2, R.id.cusomsGridView, 0);
		MyViewPager pager = (MyViewPager) detail.findViewById(R.id.local_image_detail_pager);
		// Two swipes from position 0 reach the last page, index 2.
		swipe(pager, true);
		swipe(pager, true);
		String shown = HomeActivity.customItems.get(2).getParam(Item.ID);
		click(detail.findViewById(R.id.local_image_detail_DeleteImageButton));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		drawFrames(pager);
		assertEquals(2, DBSupport.getInstance(detail).getCustomItems().size());
		for (Item left : DBSupport.getInstance(detail).getCustomItems()) {
			assertFalse(shown.equals(left.getParam(Item.ID)));
		}
		// After the last page is deleted, the pager shows the new last page, index 1, and holds
		// only two page views.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void tumblrDetailSavesMakesMemesAndSharesOnlyOnline() throws Exception {
		HomeActivity home = startWithPosts();
		// Opens the first tile of folder 1 and picks item 3 of the dialog that appears, which
		// leads to the Tumblr detail screen.
		TagFolderActivity folder = TumblrTest.openFolder(home, 1);
		tapItem((GridView) folder.findViewById(R.id.tagfolderGridView), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ImageDetailTumblrActivity detail = follow(folder, ImageDetailTumblrActivity.class);

		click(detail.findViewById(R.id.tumblr_image_detail_SaveImageButton));
		// Here the save dialog has four choices. Items 0, 1 and 2 lead to a favourite, the gallery
		// and attach-data, as checked below.
		assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForTasks();
		assertEquals(detail.getString(R.string.imagedetail_set_favorite_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBSupport.getInstance(detail).getFavoritesItems().size());
		click(detail.findViewById(R.id.tumblr_image_detail_SaveImageButton));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(detail.getString(R.string.imagedetail_set_gallery_success), ShadowToast.getTextOfLatestToast());
		click(detail.findViewById(R.id.tumblr_image_detail_SaveImageButton));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(Intent.ACTION_ATTACH_DATA, shadowOf(detail).getNextStartedActivityForResult().intent.getAction());

		// the meme is made of the page turned to, the second post
		swipe(detail.findViewById(R.id.tumblr_image_detail_pager), true);
		// The meme uses the page turned to, so the new custom item's ID ends in the second post's
		// number, 1003.
		click(detail.findViewById(R.id.tumblr_image_detail_MemeImageButton));
		ShadowActivity.IntentForResult meme = shadowOf(detail).getNextStartedActivityForResult();
		shadowOf(detail).receiveResult(meme.intent, Activity.RESULT_OK, memeResult());
		assertEquals(1, DBSupport.getInstance(detail).getCustomItems().size());
		assertTrue(DBSupport.getInstance(detail).getCustomItems().get(0).getParam(Item.ID).endsWith("1003"));

		click(detail.findViewById(R.id.tumblr_image_detail_ShareImageButton));
		Intent shared;
		// Sharing may start other activities before the chooser, so the test skips intents until
		// it reaches the chooser.
		do {
			shared = shadowOf(detail).getNextStartedActivity();
		} while (!Intent.ACTION_CHOOSER.equals(shared.getAction()));
		// Offline, share only shows the no-connection toast, and none of the intents started
		// afterwards is a chooser.
		StartTest.goOffline();
		click(detail.findViewById(R.id.tumblr_image_detail_ShareImageButton));
		assertEquals(detail.getString(R.string.msg_no_connection_available), ShadowToast.getTextOfLatestToast());
		for (Intent started; (started = shadowOf(detail).getNextStartedActivity()) != null;) {
			assertFalse(Intent.ACTION_CHOOSER.equals(started.getAction()));
		}
	}

	/**
	 * Taps the tile in the home tab, chooses View full and returns the detail screen with its
	 * image shown.
	 */
	static ImageDetailLocalActivity viewFull(HomeActivity home, int page, int gridId, int position) {
		// Switches home to the page and returns that page's grid.
		GridView grid = TabsTest.showPage(home, page, gridId);
		tapItem(grid, position);
		// Item 2 of the tile's dialog is View full.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ImageDetailLocalActivity detail = follow(home, ImageDetailLocalActivity.class);
		MyViewPager pager = (MyViewPager) detail.findViewById(R.id.local_image_detail_pager);
		// The image arrives after the screen is up, so frames are drawn until the page on screen
		// holds a drawable, for at most 10 seconds.
		assertTrue(until(() -> {
			drawFrames(pager);
			ImageView image = shownImage(pager);
			return image != null && image.getDrawable() != null;
		}, 10));
		return detail;
	}

	/**
	 * Crop on the detail screen: the crop screen opens on the image, Save hands the crop back.
	 */
	private static Bitmap crop(ImageDetailActivity detail) {
		click(detail.findViewById(R.id.local_image_detail_CropImageButton));
		ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
		// Launched with the intent the detail screen requested, so the crop screen opens on the
		// same image path.
		CropImage crop = launch(CropImage.class, request.intent).get();
		click(crop.findViewById(R.id.save));
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		// Hands the crop screen's result back to the detail screen, as Android would.
		shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, result);
		return result.getParcelableExtra("data");
	}

	/**
	 * A 60x40 JPEG under "BMP", which is the extra the detail screens read as the meme.
	 */
	static Intent memeResult() {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return new Intent().putExtra("BMP", jpeg.toByteArray());
	}

	/**
	 * The image of the page on screen.
	 */
	static ImageView shownImage(MyViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page on screen is the child whose left edge equals the pager's scroll offset.
			// Children without the detail image view are skipped.
			if (page.getLeft() == pager.getScrollX() && page.findViewById(R.id.imageDetailItemImageView) != null) {
				return (ImageView) page.findViewById(R.id.imageDetailItemImageView);
			}
		}
		return null;
	}

	/**
	 * One or two quick taps of a finger on the window at the view's centre, then the time for a
	 * single tap to be confirmed.
	 */
	static void tap(View view, int taps) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates are used because the events go to the root view.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = view.getRootView();
		for (int i = 0; i < taps; i++) {
			long t = SystemClock.uptimeMillis();
			window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Short presses and short gaps make two taps read as a double tap. The final 500 ms
			// lets a single tap be confirmed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static float scaleOf(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// Index 0 of Matrix values is the x scale. With the uniform scaling used here, it is the
		// zoom factor.
		return values[0];
	}
}
