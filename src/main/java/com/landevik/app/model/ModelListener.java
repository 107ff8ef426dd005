/*
 * Declares the callbacks Model forwards task results to, plus the Context that Model uses for all
 * its work.
 */
package com.landevik.app.model;

import android.content.Context;

import java.util.Vector;

public interface ModelListener {
	public void onSuccess(TaskType taskType, Vector<?> list, String msg);
	public void onFail(TaskType taskType, String msg);
	public void onProgress(TaskType taskType, int params);
	public Context getContext();
}
