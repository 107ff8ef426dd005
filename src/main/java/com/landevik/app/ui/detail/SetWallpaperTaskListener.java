/*
 * Outcome callback for SetWallpaperTask; both methods receive the id the task was constructed
 * with.
 */
package com.landevik.app.ui.detail;

public interface SetWallpaperTaskListener {
	void onSuccess(int id);
	void onFail(int id);
}
