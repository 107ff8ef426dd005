package com.landevik.app.ui.image;

/**
 * Notified when the image is reset; the flag tells whether it is an undo.
 */
public interface OnImageFragmentResetListener {
	public void onImageReset(boolean undo);
}
