/*
 * Checks under Robolectric how the app keeps its rules: posts stored once per id and found by
 * whole tag, newest first; null for an empty custom table and for deletes without an id; sharing
 * types taken from file extensions; caption wrapping; touch zoom and pan; and crop output scaled
 * down, with discard cancelling. The private helpers build the posts, two-finger events and matrix
 * reads these tests feed in and check.
 */
package com.landevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.objects.Item;
import com.landevik.app.model.objects.TumblrItem;
import com.landevik.app.ui.image.BaseImageFragment;
import com.landevik.app.ui.image.cropimage.CropImage;
import com.landevik.app.ui.meme.MergeTextImage;
import com.landevik.app.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * The rules the stored posts, the pictures and their screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalRulesTest extends AppRun {

	@Test
	public void postsAreStoredOnceByIdAndFoundByWholeTagNewestFirst() {
		DBSupport db = DBSupport.getInstance(RuntimeEnvironment.getApplication());
		Vector<TumblrItem> posts = new Vector<>();
		posts.add(post("1", "2026-01-01", "0face palm0sad0"));
		posts.add(post("2", "2026-01-03", "0palm0"));
		posts.add(post("3", "2026-01-02", "0face palm0"));
		db.addTumblrItemsList(posts);
		Vector<TumblrItem> again = new Vector<>();
		// Re-adding id 1 with a later date keeps the count at 3 below, so the row is replaced, not
		// doubled. The later date then puts id 1 first in both newest-first lists.
		again.add(post("1", "2026-01-04", "0face palm0"));
		db.addTumblrItemsList(again);

		assertEquals(3, db.getAllTumblrImages().size());
		// Upper-case "FACE PALM" matches the lower-case stored tags. Post 2's "0palm0" holds palm
		// only as part of that phrase, so whole-tag matching leaves it out.
		Vector<TumblrItem> facePalm = db.getTumblrImages("FACE PALM");
		assertEquals(Arrays.asList("1", "3"), Arrays.asList(facePalm.get(0).getParam(TumblrItem.ID), facePalm.get(1).getParam(TumblrItem.ID)));
		assertEquals(3, db.getTumblrImages("BROWSE NEW/ALL").size());
		assertEquals("1", db.getNewestImage("BROWSE NEW/ALL").get(0).getParam(TumblrItem.ID));
	}

	@Test
	public void aDeleteNeedsAnIdAndAnEmptyTableGivesNoList() {
		DBSupport db = DBSupport.getInstance(RuntimeEnvironment.getApplication());
		// An empty table gives null, not an empty list, both before the insert and after its only
		// row is deleted.
		assertNull(db.getCustomItems());
		Item item = new Item();
		item.setParam(Item.ID, "a");
		item.setParam(Item.FILE_NAME, "a.jpeg");
		item.setParam(Item.TYPE, "custom");
		db.addCustomItemsList(new Vector<>(Arrays.asList(item)));
		// A null id deletes nothing and returns 0, and the row count of 1 below shows the row
		// stayed.
		assertEquals(0, db.DeleteCustomItem(null));
		assertEquals(1, db.getCustomItems().size());
		assertEquals(1, db.DeleteCustomItem("a"));
		assertNull(db.getCustomItems());
	}

	@Test
	public void aPickedPicturesTypeFollowsItsName() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		assertEquals("image/jpeg", Utils.getSharingIntent(activity, "/a/b.jpg").getType());
		assertEquals("image/png", Utils.getSharingIntent(activity, "/a/b.png").getType());
		assertEquals("image/*", Utils.getSharingIntent(activity, "/a/b").getType());
		assertNull(Utils.getSharingIntent(activity, null));
	}

	@Test
	public void captionsWrapByWidthAndAtLineBreaks() {
		MergeTextImage merge = new MergeTextImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "x", RuntimeEnvironment.getApplication());
		Paint paint = new Paint();
		paint.setTextSize(20);
		// The width is measured with a space on each side of two words, so two words fit on a line
		// but not a third; the doubled space in the input comes back as one.
		float twoWords = paint.measureText(" AAA BBB ");
		assertEquals(Arrays.asList("AAA BBB", "CCC"), merge.getLineDrawTextV2("AAA  BBB CCC", paint, twoWords));
		// A newline breaks the line even where a width of 1000 would fit both words, and empty
		// text gives one empty line.
		assertEquals(Arrays.asList("TOP", "BOTTOM"), merge.getLineDrawTextV2("TOP\nBOTTOM", paint, 1000));
		assertEquals(new ArrayList<>(Arrays.asList("")), merge.getLineDrawTextV2("", paint, 1000));
	}

	@Test
	public void twoFingersZoomOneFingerPansOnlyAZoomedImageAndZoomingOutResets() {
		final boolean[] reset = { false };
		BaseImageFragment.setOnImageFragmentResetListener(undo -> reset[0] = undo);
		BaseImageFragment page = new BaseImageFragment();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);
		// Fitting the 100x100 picture into the 200x200 view gives scale 2 and tells the reset
		// listener true.
		page.resetImage(view, view.getDrawable());
		assertTrue(reset[0]);
		assertEquals(2f, DetailTest.scaleOf(view), 0.001f);

		// A 50-pixel one-finger drag at the fitted scale leaves the image unmoved and still
		// counted as reset.
		page.onTouchEvented(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		page.onTouchEvented(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
		assertEquals(0f, translateX(view), 0.001f);
		assertTrue(page.isImageReset());

		// The pointer index shifted into the action marks the second finger as the one going down.
		// Spreading from 50 to 100 doubles the scale from 2 to 4 and tells the listener false.
		page.onTouchEvented(view, pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
		page.onTouchEvented(view, pinch(MotionEvent.ACTION_MOVE, 100));
		assertEquals(4f, DetailTest.scaleOf(view), 0.001f);
		assertFalse(reset[0]);
		// Once the second finger lifts, the first still sits at 100 - 100/2 = 50, so moving it to
		// 80 pans the zoomed image by 30.
		page.onTouchEvented(view, pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		float before = translateX(view);
		page.onTouchEvented(view, MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 80, 100, 0));
		assertEquals(before + 30f, translateX(view), 0.001f);

		// Pinching from 100 to 10 would take scale 4 to 0.4, below the fitted 2, so the image
		// snaps back to 2 and the listener hears true again.
		page.onTouchEvented(view, pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		page.onTouchEvented(view, pinch(MotionEvent.ACTION_MOVE, 10));
		assertTrue(reset[0]);
		assertEquals(2f, DetailTest.scaleOf(view), 0.001f);
		// The listener is static, so it is cleared here to keep it from reaching later tests.
		BaseImageFragment.setOnImageFragmentResetListener(null);
	}

	@Test
	public void aCropIsScaledDownToTravelAndDiscardCancels() throws Exception {
		File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
		Bitmap large = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(big)) {
			large.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The 1200x900 JPEG is passed by path. On save, the returned bitmap's longer side is
		// capped at 320 while height over width stays 900/1200 = 0.75.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class).putExtra("image-path", big.getPath());
		CropImage crop = launch(CropImage.class, intent).get();
		click(crop.findViewById(R.id.save));
		Bitmap data = shadowOf(crop).getResultIntent().getParcelableExtra("data");
		assertEquals(320, Math.max(data.getWidth(), data.getHeight()));
		assertEquals(0.75f, data.getHeight() / (float) data.getWidth(), 0.01f);

		CropImage discarded = launch(CropImage.class, intent).get();
		click(discarded.findViewById(R.id.discard));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(discarded).getResultCode());
		assertTrue(discarded.isFinishing());
	}

	/**
	 * Sets only the id, created date and parent id; the parent id carries the tag text that the
	 * tag searches above match against.
	 */
	private static TumblrItem post(String id, String date, String parentId) {
		TumblrItem item = new TumblrItem();
		item.setParam(TumblrItem.ID, id);
		item.setParam(TumblrItem.CREATED_DATE, date);
		item.setParam(TumblrItem.PARENT_ID, parentId);
		return item;
	}

	/**
	 * Two pointers with ids 0 and 1 sit on y = 100, spaced evenly about x = 100 and distance
	 * apart; for example, 50 puts them at 75 and 125.
	 */
	private static MotionEvent pinch(int action, float distance) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 100 - distance / 2;
		coords[1].x = 100 + distance / 2;
		coords[0].y = coords[1].y = 100;
		return MotionEvent.obtain(0, 20, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float translateX(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// Index 2 of the 3x3 matrix values is the x translation.
		return values[2];
	}
}
