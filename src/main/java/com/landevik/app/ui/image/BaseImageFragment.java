package com.landevik.app.ui.image;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A page that shows one image, fitted into its view or zoomed. One pan or zoom at a time; every
 * change tells the listener whether the image is now reset, that is fitted into the view.
 */
public class BaseImageFragment extends Fragment {
	private static OnImageFragmentResetListener onImageFragmentResetListener = null;

	private final Matrix matrix = new Matrix();
	private boolean imageReset = true;
	private float fitScale = 1f, scale = 1f;
	private float lastX, lastY, lastDistance;

	public static void setOnImageFragmentResetListener(OnImageFragmentResetListener listener) {
		onImageFragmentResetListener = listener;
	}

	public boolean isImageReset() {
		return imageReset;
	}

	/**
	 * Fits the image into the view, centred.
	 */
	public void resetImage(ImageView imageView, Drawable drawable) {
		if (imageView == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		fitScale = Math.min((float) imageView.getWidth() / drawable.getIntrinsicWidth(),
				(float) imageView.getHeight() / drawable.getIntrinsicHeight());
		if (fitScale <= 0) {
			fitScale = 1f;
		}
		show(imageView, drawable, fitScale, true);
	}

	/**
	 * Shows the image at its own size, centred.
	 */
	public void resetImageTo100Percent(ImageView imageView, Drawable drawable) {
		if (imageView != null && drawable != null) {
			show(imageView, drawable, 1f, false);
		}
	}

	private void show(ImageView imageView, Drawable drawable, float newScale, boolean reset) {
		scale = newScale;
		matrix.setScale(scale, scale);
		matrix.postTranslate((imageView.getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
				(imageView.getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(matrix);
		setImageReset(reset);
	}

	/**
	 * One finger pans a zoomed image (a fitted one is left to the pager's swipe); two fingers zoom.
	 * Zooming out past the fitted size resets the image.
	 */
	public void onTouchEvented(ImageView imageView, MotionEvent event) {
		if (imageView == null || imageView.getDrawable() == null) {
			return;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			lastDistance = 0;
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float distance = distance(event);
				if (lastDistance > 0 && distance > 0) {
					float factor = distance / lastDistance;
					if (scale * factor <= fitScale) {
						resetImage(imageView, imageView.getDrawable());
					} else {
						scale *= factor;
						matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
								(event.getY(0) + event.getY(1)) / 2);
						imageView.setImageMatrix(matrix);
						setImageReset(false);
					}
				}
				lastDistance = distance;
			} else if (!imageReset) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				imageView.setImageMatrix(matrix);
				setImageReset(false);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		default:
			break;
		}
	}

	private static float distance(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private void setImageReset(boolean reset) {
		imageReset = reset;
		if (onImageFragmentResetListener != null) {
			onImageFragmentResetListener.onImageReset(reset);
		}
	}
}
