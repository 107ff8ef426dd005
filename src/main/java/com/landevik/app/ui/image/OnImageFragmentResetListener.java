package com.landevik.app.ui.image;

/**
 * Notified when the image's reset state changes; the flag tells whether it is now fitted into the
 * view.
 */
public interface OnImageFragmentResetListener {
	public void onImageReset(boolean reset);
}
