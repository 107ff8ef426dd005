/*
 * Drives the meme editor end to end under Robolectric. addText opens the editor from a home tab's
 * first tile through its dialog and leaves the start request queued. createMeme then takes that
 * request, types a caption, creates and saves the preview, and plays the editor's result back into
 * the caller, expecting the success toast. The tests cover caption case, size and colour; a new
 * custom picture from favourites, customs and a tag folder; crop replacing the editor's image; the
 * screen for a missing image; and MergeTextImage drawing on a copy.
 */
package com.landevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landevik.app.model.Model;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.home.HomeActivity;
import com.landevik.app.ui.image.cropimage.CropImage;
import com.landevik.app.ui.meme.MemeActivity;
import com.landevik.app.ui.meme.MergeTextImage;
import com.landevik.app.ui.meme.TypeFaceTextView;
import com.landevik.app.ui.tagfolder.TagFolderActivity;
import com.landevik.app.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemeTest extends AppRun {

	@Test
	public void captionsAreTypedSizedAndColoured() throws Exception {
		HomeActivity home = startWithPictures(1, 0);
		MemeActivity meme = addText(home, 2, R.id.cusomsGridView);
		TextView top = caption(meme, 0), bottom = caption(meme, 1);
		((EditText) meme.findViewById(R.id.imageCreateEditTextTop)).setText("when it works");
		((EditText) meme.findViewById(R.id.imageCreateEditTextBottom)).setText("first time");
		// Typed text is shown in upper case.
		assertEquals("WHEN IT WORKS", top.getText().toString());
		assertEquals("FIRST TIME", bottom.getText().toString());

		float topSize = top.getTextSize(), bottomSize = bottom.getTextSize();
		click(meme.findViewById(R.id.textView3));
		assertTrue(top.getTextSize() > topSize);
		click(meme.findViewById(R.id.TextView01));
		assertTrue(bottom.getTextSize() < bottomSize);

		click(meme.findViewById(R.id.textView1));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Hue 120 with saturation 100 has to land on a clear green (green above 200, red below
		// 60). The positive button applies that colour to the top caption and to the button's own
		// background.
		seekBar(picker, 0).setProgress(120);
		seekBar(picker, 1).setProgress(100);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		int green = top.getCurrentTextColor();
		assertTrue(Color.green(green) > 200 && Color.red(green) < 60);
		assertEquals(green, ((android.graphics.drawable.ColorDrawable) meme.findViewById(R.id.textView1).getBackground()).getColor());

		click(meme.findViewById(R.id.TextView02));
		picker = ShadowAlertDialog.getLatestAlertDialog();
		seekBar(picker, 1).setProgress(100);
		// The negative button drops the picked colour, so the bottom caption stays white.
		click(picker.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(Color.WHITE, bottom.getCurrentTextColor());
	}

	@Test
	public void theMemeBecomesANewCustomPictureFromFavoritesAndCustom() throws Exception {
		HomeActivity home = startWithPictures(1, 1);
		createMeme(home, addText(home, 1, R.id.favoriteGridView));
		// Starting from one custom picture, each saved meme adds one: 2 after the favourite's
		// meme, 3 after the custom's. The custom tab's grid then lists all 3.
		assertEquals(2, DBSupport.getInstance(home).getCustomItems().size());
		createMeme(home, addText(home, 2, R.id.cusomsGridView));
		assertEquals(3, DBSupport.getInstance(home).getCustomItems().size());
		assertEquals(3, TabsTest.showPage(home, 2, R.id.cusomsGridView).getAdapter().getCount());
	}

	@Test
	public void theMemeBecomesANewCustomPictureFromATagFolder() throws Exception {
		HomeActivity home = startWithPosts();
		TagFolderActivity folder = TumblrTest.openFolder(home, 2);
		tapItem((GridView) folder.findViewById(R.id.tagfolderGridView), 0);
		// In a tag folder's tile dialog, add text is item 2, not item 1 as on the home tabs, and
		// the test waits until the editor has been started.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(until(() -> started(folder, MemeActivity.class), 10));
		createMeme(folder, launch(MemeActivity.class, shadowOf(folder).peekNextStartedActivityForResult().intent).get());
		assertEquals(1, DBSupport.getInstance(home).getCustomItems().size());
	}

	@Test
	public void cropInTheEditorReplacesTheImage() throws Exception {
		HomeActivity home = startWithPictures(1, 0);
		MemeActivity meme = addText(home, 2, R.id.cusomsGridView);
		click(meme.findViewById(R.id.imagecreateBtnCrop));
		ShadowActivity.IntentForResult request = shadowOf(meme).getNextStartedActivityForResult();
		CropImage crop = launch(CropImage.class, request.intent).get();
		View cropView = crop.findViewById(R.id.image);
		// the 120x90 picture, fitted; its crop starts as the middle half: drag the top-left
		// corner to the middle, which leaves a crop 30 wide and 45 high
		float scale = Math.min(cropView.getWidth() / 120f, cropView.getHeight() / 90f);
		// x0 and y0 are the margins left around the fitted picture, so a picture point (x, y) sits
		// at (x0 + x*scale, y0 + y*scale).
		float x0 = (cropView.getWidth() - 120 * scale) / 2, y0 = (cropView.getHeight() - 90 * scale) / 2;
		drag(cropView, x0 + 30 * scale, y0 + 22.5f * scale, x0 + 60 * scale, y0 + 22.5f * scale);
		click(crop.findViewById(R.id.save));
		Bitmap cropped = shadowOf(crop).getResultIntent().getParcelableExtra("data");
		assertEquals(30, cropped.getWidth());
		assertEquals(45, cropped.getHeight());

		// The result arrives between pause and resume, as the platform delivers it, and idling the
		// looper lets posted work show the new image. A crop 45 high by 30 wide gives the ratio
		// 1.5.
		controllerOf(meme).pause();
		shadowOf(meme).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		controllerOf(meme).resume();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) ((ImageView) meme.findViewById(R.id.imageCreateImageView)).getDrawable()).getBitmap();
		assertEquals(1.5f, shown.getHeight() / (float) shown.getWidth(), 0.05f);
	}

	@Test
	public void anItemWithoutItsImageShowsTheNotConnectedText() throws Exception {
		HomeActivity home = startWithPictures(1, 0);
		Item item = HomeActivity.customItems.get(0);
		// Deleting the first custom item's file keeps its row, so the editor opens on an item
		// whose image cannot be read.
		assertTrue(new File(FileUtils.getCustomFile(home), item.getParam(Item.FILE_NAME)).delete());
		MemeActivity meme = addText(home, 2, R.id.cusomsGridView);
		assertEquals(View.VISIBLE, meme.findViewById(R.id.meme_layout_textview_notconnect).getVisibility());
		assertEquals(View.INVISIBLE, meme.findViewById(R.id.imageCreateImageView).getVisibility());
		// the caption size buttons can still be tapped
		for (int button : new int[] { R.id.textView2, R.id.textView3, R.id.TextView01, R.id.TextView03 }) {
			click(meme.findViewById(button));
		}

		// with no item at all, as after the app was ended behind the editor, crop does nothing
		Model.setCurrentItem(null);
		backTo(meme);
		// Start requests already queued are drained so the check after the crop tap sees only what
		// that tap starts.
		while (shadowOf(meme).getNextStartedActivityForResult() != null) {
		}
		click(meme.findViewById(R.id.imagecreateBtnCrop));
		assertEquals(null, shadowOf(meme).getNextStartedActivityForResult());
	}

	@Test
	public void mergeTextImageWritesTheCaptionOntoACopyAtTheTopOrTheBottom() {
		Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.GRAY);
		// Direct 0 must change only the top quarter of rows (0 to 49) and direct 1 only the bottom
		// quarter (150 to 199). The source staying gray after both calls shows each call draws on
		// a copy.
		for (int direct = 0; direct <= 1; direct++) {
			Bitmap merged = new MergeTextImage(source, "hello", RuntimeEnvironment.getApplication()).createTextOnImage(direct);
			assertTrue(changed(merged, 0, 50) == (direct == 0));
			assertTrue(changed(merged, 150, 200) == (direct == 1));
		}
		assertFalse(changed(source, 0, 200));
	}

	/**
	 * Types a caption, creates the meme, saves the preview and hands the result to the caller.
	 */
	private static void createMeme(Activity caller, MemeActivity meme) {
		// The request is taken from the caller before editing; getNext removes the request that
		// addText only peeked at.
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		((EditText) meme.findViewById(R.id.imageCreateEditTextTop)).setText("so true");
		drawFrames(meme.findViewById(R.id.rel));
		click(meme.findViewById(R.id.imageCreateCreateMeme));
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(preview.isShowing());
		click(preview.findViewById(R.id.btnwritextimageSave));
		assertTrue(meme.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(meme).getResultCode());
		assertTrue(shadowOf(meme).getResultIntent().getByteArrayExtra("BMP").length > 0);
		// The caller is paused and stopped while the editor is on top, receives the result, then
		// walks back through restart to visible as a returning screen does. Idling the main looper
		// lets the success toast appear.
		controllerOf(caller).pause().stop();
		shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(meme).getResultIntent());
		controllerOf(caller).restart().start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(caller.getString(R.string.imagedetail_set_custom_success), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Add text on the tab's first tile opens the editor.
	 */
	private static MemeActivity addText(HomeActivity home, int page, int grid) {
		tapItem(TabsTest.showPage(home, page, grid), 0);
		// Item 1 of the tile's dialog opens the editor; peek leaves the request queued for
		// createMeme to take.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult request = shadowOf(home).peekNextStartedActivityForResult();
		MemeActivity meme = launch(MemeActivity.class, request.intent).get();
		drawFrames(meme.findViewById(R.id.rel));
		return meme;
	}

	private static TextView caption(MemeActivity meme, int index) {
		RelativeLayout rel = (RelativeLayout) meme.findViewById(R.id.rel);
		int found = 0;
		for (int i = 0; i < rel.getChildCount(); i++) {
			// found++ compares before counting, so index 0 is the first TypeFaceTextView child and
			// index 1 the second, which the tests use as top and bottom caption.
			if (rel.getChildAt(i) instanceof TypeFaceTextView && found++ == index) {
				return (TextView) rel.getChildAt(i);
			}
		}
		throw new AssertionError("no caption " + index);
	}

	/**
	 * The picker's bars: hue, saturation, brightness.
	 */
	private static SeekBar seekBar(AlertDialog picker, int index) {
		List<SeekBar> bars = new ArrayList<>();
		// The dialog's views are walked depth first, so the bars come back in layout order.
		collect(picker.getWindow().getDecorView(), bars);
		return bars.get(index);
	}

	private static void collect(View view, List<SeekBar> bars) {
		if (view instanceof SeekBar) {
			bars.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), bars);
			}
		}
	}

	/**
	 * Sends a press, five evenly spaced moves 20 ms apart and a release at 120 ms; going from 30
	 * to 60, the moves land at 36, 42, 48, 54 and 60.
	 */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static boolean changed(Bitmap bitmap, int fromRow, int toRow) {
		for (int y = fromRow; y < toRow; y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				// Only red is compared with gray's, and a pixel counts as changed when it differs
				// by more than 8.
				if (Math.abs(Color.red(pixel) - Color.red(Color.GRAY)) > 8) {
					return true;
				}
			}
		}
		return false;
	}
}
