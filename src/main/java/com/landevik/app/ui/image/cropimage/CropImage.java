/*
 * The activity loads the image at the given path, capped at Definications.IMAGE_SIZE, and finishes
 * cancelled if nothing could be loaded. CropView keeps the crop rectangle in bitmap pixels. It
 * recomputes the fit scale and offset on each draw and each touch, so touches map onto the same
 * image coordinates the user sees. Save cuts the rectangle out of the loaded bitmap and then
 * shrinks the piece.
 */
package com.landevik.app.ui.image.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.utils.Utils;

import java.io.File;

/**
 * Crops the image at the extra "image-path" (Utils.startCroppingActivity). The user moves the
 * crop rectangle by dragging inside it and resizes it by dragging a corner. Save returns RESULT_OK
 * with the cropped Bitmap under "data", scaled down so it can travel in an Intent; Discard returns
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {
	/**
	 * The longest side of the returned bitmap, which keeps it well under the Intent size limit.
	 */
	private static final int MAX_RETURNED_SIDE = 320;

	/**
	 * Set in onCreate and read later by the Save listener.
	 */
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		cropView = (CropView) findViewById(R.id.image);

		// A missing extra or a failed load leaves this null. The screen then ends before any
		// button listener is attached, so Save never runs without a bitmap.
		Bitmap bitmap = null;
		String path = getIntent().getStringExtra("image-path");
		try {
			if (path != null) {
				bitmap = Utils.LoadBitmapFromFile(new File(path), Definications.IMAGE_SIZE);
			}
		} catch (Exception e) {
			// The failure is only logged here; the null check below ends the screen.
			Log.w("nth", "CropImage - onCreate - e = " + e);
		}
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropView.setBitmap(bitmap);

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("data", scaleToReturn(cropView.getCroppedBitmap()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Keeps the aspect ratio. For example, 1000x600 has a longest side of 1000, so the scale is
	 * 0.32 and the result is 320x192. Math.max(1, ...) stops a thin side from rounding to zero:
	 * 2000x1 becomes 320x1 instead of 320x0.
	 */
	private static Bitmap scaleToReturn(Bitmap bitmap) {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= MAX_RETURNED_SIDE) {
			return bitmap;
		}
		float scale = (float) MAX_RETURNED_SIDE / longest;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * The image fitted into the view, under a crop rectangle kept in image coordinates.
	 */
	public static class CropView extends View {
		/**
		 * TOUCH_SLOP is in view pixels, because image distances are multiplied by scale before the
		 * comparison. MIN_SIDE is in image pixels.
		 */
		private static final float TOUCH_SLOP = 40f, MIN_SIDE = 16f;
		private final Paint framePaint = new Paint();
		private final Paint shadePaint = new Paint();
		private Bitmap bitmap;
		private final RectF crop = new RectF();
		private float scale = 1f, offsetX, offsetY, lastX, lastY;
		/**
		 * -1 means the current gesture did not start near a corner.
		 */
		private int corner = -1;
		private boolean moving;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3f);
			framePaint.setColor(Color.YELLOW);
			shadePaint.setColor(0x99000000);
		}

		void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			// Starts on the middle half of the image. For a 400x300 bitmap the rectangle is
			// (100,75) to (300,225).
			crop.set(bitmap.getWidth() / 4f, bitmap.getHeight() / 4f, bitmap.getWidth() * 3 / 4f, bitmap.getHeight() * 3 / 4f);
			invalidate();
		}

		/**
		 * round() snaps each edge to the nearest pixel. Math.max(1, ...) keeps the piece at least
		 * one pixel wide and high.
		 */
		Bitmap getCroppedBitmap() {
			Rect r = new Rect();
			crop.round(r);
			return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
		}

		private void fit() {
			// Fits the whole bitmap and centres it. For example, an 800x600 view with a 400x400
			// bitmap gives scale = min(2, 1.5) = 1.5, offsetX = (800 - 600) / 2 = 100 and offsetY
			// = 0.
			scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
			offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Before layout the view has no size to fit the image into, so nothing is drawn.
			if (bitmap == null || getWidth() == 0) {
				return;
			}
			// Recomputed on every frame, so a change in the view's size takes effect on the next
			// draw.
			fit();
			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, null);
			// The top and bottom strips span the full width. The left and right strips cover only
			// the height between them, so no area is shaded twice.
			canvas.drawRect(0, 0, bitmap.getWidth(), crop.top, shadePaint);
			canvas.drawRect(0, crop.bottom, bitmap.getWidth(), bitmap.getHeight(), shadePaint);
			canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
			canvas.drawRect(crop.right, crop.top, bitmap.getWidth(), crop.bottom, shadePaint);
			canvas.restore();
			// Drawn after restore, in view coordinates, so the 3 px stroke does not grow or shrink
			// with the image scale.
			canvas.drawRect(offsetX + crop.left * scale, offsetY + crop.top * scale,
					offsetX + crop.right * scale, offsetY + crop.bottom * scale, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bitmap == null) {
				return false;
			}
			// Uses the same mapping as the last draw, and also works for a touch that arrives
			// before any draw.
			fit();
			// the touch in image coordinates
			float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				corner = -1;
				float[][] corners = { { crop.left, crop.top }, { crop.right, crop.top }, { crop.left, crop.bottom }, { crop.right, crop.bottom } };
				// There is no break, so when a small rectangle puts several corners within reach,
				// the last match wins. For example, bottom-right (3) wins over top-left (0).
				for (int i = 0; i < corners.length; i++) {
					if (Math.abs(corners[i][0] - x) * scale < TOUCH_SLOP && Math.abs(corners[i][1] - y) * scale < TOUCH_SLOP) {
						corner = i;
					}
				}
				// A touch that starts outside the rectangle and away from every corner neither
				// moves nor resizes it.
				moving = corner < 0 && crop.contains(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (corner >= 0) {
					// The dragged corner stays inside the bitmap, and MIN_SIDE keeps the rectangle
					// at least 16 image pixels on each side. For example, dragging the left edge
					// past a right edge at 100 stops it at 84.
					float cx = clamp(x, 0, bitmap.getWidth()), cy = clamp(y, 0, bitmap.getHeight());
					// corners 0 and 2 are on the left, 0 and 1 at the top
					if (corner % 2 == 0) {
						crop.left = Math.min(cx, crop.right - MIN_SIDE);
					} else {
						crop.right = Math.max(cx, crop.left + MIN_SIDE);
					}
					if (corner < 2) {
						crop.top = Math.min(cy, crop.bottom - MIN_SIDE);
					} else {
						crop.bottom = Math.max(cy, crop.top + MIN_SIDE);
					}
				} else if (moving) {
					// The shift is limited so the whole rectangle stays on the image. With left at
					// 10, a drag of -30 becomes -10.
					float dx = clamp(x - lastX, -crop.left, bitmap.getWidth() - crop.right);
					float dy = clamp(y - lastY, -crop.top, bitmap.getHeight() - crop.bottom);
					crop.offset(dx, dy);
				}
				invalidate();
				break;
			default:
				break;
			}
			// Updated on every event, the down event included, so the first move is measured from
			// where the finger landed.
			lastX = x;
			lastY = y;
			// Claiming every event keeps the rest of the gesture coming to this view.
			return true;
		}

		private static float clamp(float value, float min, float max) {
			return Math.max(min, Math.min(max, value));
		}
	}
}
