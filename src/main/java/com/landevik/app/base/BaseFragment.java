/*
 * Fragment base class that implements ModelListener with default handlers: onSuccess logs at info
 * level, onFail logs at warning level and onProgress does nothing. Subclasses override only the
 * callbacks they need. getModel returns the model held statically in BaseActivity, so every
 * fragment shares one instance.
 */
package com.landevik.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.landevik.app.model.Model;
import com.landevik.app.model.ModelListener;
import com.landevik.app.model.TaskType;

import java.util.Vector;

public class BaseFragment extends Fragment implements ModelListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public Context getContext() {
		// Valid only while the fragment is attached, since getActivity() returns null otherwise.
		return getActivity().getApplicationContext();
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

	@Override
	public void onProgress(TaskType taskType, int progress) {

	}

	protected Model getModel() {
		return BaseActivity.model;
	}

	/**
	 * This is not a framework callback; by default it returns false, reporting the key as not
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
