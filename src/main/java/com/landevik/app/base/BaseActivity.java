/*
 * Base for every screen: the first onCreate creates the shared Model, and each screen registers
 * itself as the Model's listener at create and again at resume. onCreate also makes the app's
 * folders and records the display size in static fields. The result callbacks here only log, and
 * subclasses override them to act.
 */
package com.landevik.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.landevik.app.model.Model;
import com.landevik.app.model.ModelListener;
import com.landevik.app.model.TaskType;
import com.landevik.app.utils.FileUtils;

import java.util.Vector;

/**
 * Every screen extends this. The one Model is shared by all screens and fragments, and the screen in
 * front is its listener, so task results reach it.
 */
public class BaseActivity extends FragmentActivity implements ModelListener {
	public static Model model;
	/**
	 * Pixel size of the display. Each screen's onCreate overwrites these, so they hold the size
	 * measured last.
	 */
	public static int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first screen of the process builds the Model. Later screens reuse it, so its
		// state survives moving between screens.
		if (model == null) {
			model = new Model();
		}
		model.setModelListener(this);
		FileUtils.createAppDirs(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen may have taken the listener while this one was behind, so this screen
		// claims it back on return.
		model.setModelListener(this);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onSuccess(TaskType taskType, Vector<?> list, String msg) {
		Log.i("nth", this.getClass().getSimpleName() + " - onSuccess"
				+ " - taskType = " + taskType + " - msg = " + msg);
	}

	@Override
	public void onFail(TaskType taskType, String msg) {
		Log.w("nth", this.getClass().getSimpleName() + " - onFail"
				+ " - taskType = " + taskType + " - msg = " + msg);
	}

	/**
	 * Progress is ignored unless a subclass overrides this.
	 */
	@Override
	public void onProgress(TaskType taskType, int progress) {

	}
}
