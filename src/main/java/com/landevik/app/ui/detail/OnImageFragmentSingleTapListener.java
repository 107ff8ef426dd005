/*
 * Callback through which ImageFragment reports a confirmed single tap, passing its MotionEvent.
 */
package com.landevik.app.ui.detail;

import android.view.MotionEvent;

public interface OnImageFragmentSingleTapListener {
	public void onImageSingleTap(MotionEvent event);

}
