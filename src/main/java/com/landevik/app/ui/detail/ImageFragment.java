/*
 * A pager page that shows one Item's image, loads it off the UI thread and lets the user zoom and
 * pan it. newInstance stores the item and context, onResume starts a load through RefreshUI, and
 * onStop cancels it. When a load finishes, the bitmap goes into the ImageView, which is refitted
 * through the base class's resetImage. Touches go first to a GestureDetector for double-tap zoom
 * and single taps. Anything it does not handle goes to the base class's onTouchEvented.
 */
package com.landevik.app.ui.detail;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.model.Model;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.image.BaseImageFragment;
import com.landevik.app.utils.Utils;

public class ImageFragment extends BaseImageFragment implements View.OnTouchListener {

	private Item item = null;
	private Context context;
	/**
	 * Static, so one listener set through the setter is shared by every ImageFragment instance.
	 */
	private static OnImageFragmentSingleTapListener onImageFragmentSingleTapListener = null;
	private Rect rect = Definications.IMAGE_SIZE;
	public boolean isSingleTapConfirm = false;
	
	private ImageView imageView;
	private ProgressBar progressBar;
	
	public static ImageFragment newInstance(final Context context, final Item item)
	{
		final ImageFragment f = new ImageFragment();
		
		f.item = item;
		f.context = context;
		
		return f;
	}
	
	private GestureDetector gestureDetector;

	public ImageFragment() {
        super();
    }

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)
	{
		View view = null;

		// With no parent container no view is built, so imageView and progressBar stay null.
		if (container == null)
		{
			return null;
		}

		view = inflater.inflate(R.layout.image_detail_item_layout, container,	false);

		imageView = (ImageView) view.findViewById(R.id.imageDetailItemImageView);
		progressBar = (ProgressBar) view.findViewById(R.id.imageDetailItemProgressBar);

		gestureDetector =  new GestureDetector(new MyGestureDetector());
		
		imageView.setOnTouchListener(this);

		return view;
	}

	// Falls back to the thumbnail when the full image is not available
	private Bitmap GetItemBitmap(final Item item, final Rect rect) {
		Bitmap bitmap = item.GetItemBitmapSync(context);
		if (bitmap == null) {
			bitmap = item.GetItemThumbnailBitmapSync(context);
		}
		return bitmap;
	}

	private AsyncTask<Void, Void, Bitmap> refreshUIAsyncTask = null;
	
	/**
	 * At most one load runs per fragment: a call while refreshUIAsyncTask is non-null does
	 * nothing. With a null item nothing is loaded.
	 */
	public void RefreshUI()
	{
		if (item != null && refreshUIAsyncTask == null) {
			refreshUIAsyncTask = new RefreshUIAsyncTask();
			// Runs on the executor from Model.getDetailUiExecutor rather than the default
			// AsyncTask executor.
			Utils.executeAsyncTask(
					Model.getDetailUiExecutor(),
					refreshUIAsyncTask);
		}
	}
	
	private class RefreshUIAsyncTask extends AsyncTask<Void, Void, Bitmap>{

		@Override
		protected void onPreExecute() {
			try {
				progressBar.setVisibility(View.VISIBLE);
			}
			catch (final Exception e) {}
		}

		@Override
		protected Bitmap doInBackground(final Void... params) {
			return GetItemBitmap(item, rect);
		}
		
		@Override
		protected void onPostExecute(final Bitmap bm) {
			super.onPostExecute(bm);
			
			try {
				// A null bitmap leaves the current drawable in place and isBitmapAvailable
				// unchanged, so double-tap zoom stays disabled.
				if (bm != null && imageView != null) {
					isBitmapAvailable = true;
					imageView.setImageBitmap(bm);
				}
				
				// Refits whatever drawable the view holds, even when no new bitmap arrived; any
				// failure here is printed and ignored.
				resetImage(imageView, imageView.getDrawable());
				progressBar.setVisibility(View.INVISIBLE);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
			// Cleared only on normal completion. A cancelled AsyncTask skips onPostExecute, which
			// is why onStop clears the field itself.
			refreshUIAsyncTask = null;
		};
    }

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY)
		{
			return false;
		}

		// Toggles between the fitted view and 100% zoom
		@Override
		public boolean onDoubleTap(final MotionEvent e) {
			super.onDoubleTap(e);
			// Double tap does nothing until a bitmap has loaded, but still reports the event as
			// handled.
			if (isBitmapAvailable) {
				if (isImageReset()) {
					resetImageTo100Percent(imageView, imageView.getDrawable());
				} else {
					resetImage(imageView, imageView.getDrawable());
				}
			}
			
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			setIsSingleTapConfirm(event);
			return false;
		}
	}
	
	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		
		// Events the detector does not consume fall through to the base class's pan/zoom handling.
		// Returning true keeps the ImageView receiving the rest of each touch sequence after
		// ACTION_DOWN.
		if (gestureDetector.onTouchEvent(event) == false) {
			onTouchEvented(imageView, event);
		}
		return true;
	}

	public void setIsSingleTapConfirm(MotionEvent event){
		// With no listener registered, single taps are ignored.
		if (onImageFragmentSingleTapListener != null){
			onImageFragmentSingleTapListener.onImageSingleTap(event);
		}
	}

	public static OnImageFragmentSingleTapListener getOnImageFragmentSingleTapListener() {
		return onImageFragmentSingleTapListener;
	}

	public static void setOnImageFragmentSingleTapListener(OnImageFragmentSingleTapListener onImageFragmentSingleTapListener) {
		ImageFragment.onImageFragmentSingleTapListener = onImageFragmentSingleTapListener;
	}

	private boolean isBitmapAvailable = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Refits the image to the new screen configuration only once a bitmap is shown;
			// exceptions are swallowed.
			if (isBitmapAvailable) {
				resetImage(imageView, imageView.getDrawable());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		RefreshUI();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (refreshUIAsyncTask != null) {
			// Cancels with interruption and clears the field, so the next onResume can start a
			// fresh load.
			refreshUIAsyncTask.cancel(true);
			refreshUIAsyncTask = null;
		}
	}
}
