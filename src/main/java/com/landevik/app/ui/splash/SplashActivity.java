/*
 * Shows the splash screen while startup work runs, then opens HomeActivity once one of several
 * gates opens. onResume starts three delayed timers. It starts an async scan of old images if the
 * SETTINGS_SCANNED_FOLDERS preference is not "1". It also starts an update or a download of the
 * list, depending on whether the list is cached and the network is up. The timer callbacks and the
 * task callbacks onSuccess, onFail and onProgress each set a boolean flag and call
 * checkConditions, which reads the flags and may call toHomeScreen.
 */
package com.landevik.app.ui.splash;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.landevik.app.Configs;
import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.base.BaseActivity;
import com.landevik.app.common.AppSettings;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.objects.TumblrItem;
import com.landevik.app.ui.home.HomeActivity;
import com.landevik.app.utils.Utils;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {	
	// /for showing dialog
	private static final int DIALOG_NETWORK_ERROR = 100;
	private static final int DIALOG_SCAN_OLD_IMAGES = 101;

	/**
	 * Holds the timers for the current resume; it is shut down by toHomeScreen and on the back
	 * key, which cancels any timer that has not yet fired.
	 */
	ScheduledExecutorService scheduleTaskExecutor = null;

	// // boolean indicates the splash show time is expired.
	private boolean splashShowTimeExpired = false;
	/**
	 * Set only when UPDATE_TUMBLR_LIST succeeds; it is read only on the branch where the list is
	 * already cached.
	 */
	private boolean isUpdateDatabaseCompleted = false;
	// /5s timeout
	private boolean isTimeOut = false;
	// /16s timeout while waiting for the first image list
	private boolean isTimeOutFirstRun = false;
	/**
	 * Starts true, so a device that has already scanned never waits on the scan; onResume clears
	 * it only when it starts the scan, and onSuccess or onFail of BACKUP_OLD_IMAGES sets it back.
	 */
	private boolean isScanningForOldImagesCompleted = true;

	/**
	 * True while the first image list is still awaited; cleared when the list is already cached,
	 * or when onProgress reports more than NUMBER_IMAGE_FIRST_RUN images.
	 */
	private boolean isCheckNumberImageFirstRun = true;
	/**
	 * Cleared in onResume when no network is found, which sends checkConditions to the branch that
	 * waits only for the minimum show time.
	 */
	private boolean isConnectInternet = true;

	public static boolean showdialog = false;
	/**
	 * Progress dialog shown during the scan or the first list download; onStop and toHomeScreen
	 * dismiss it and ignore any exception from doing so.
	 */
	private ProgressDialog dialog = null;

	/**
	 * Lets the anonymous Runnables reach the activity instance for runOnUiThread and the
	 * preference helpers.
	 */
	private SplashActivity getThis() {
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		try {

			JSONObject jSubject1 = new JSONObject();
			JSONObject jSubject2 = new JSONObject();
			JSONObject jSubject3 = new JSONObject();
			JSONObject jStudent = new JSONObject();

			jSubject1.put("roll", 1);
			jSubject2.put("name", "sun");
			jSubject3.put("class", 4);

			JSONArray studentArray = new JSONArray();

			studentArray.put(0, jSubject1);
			studentArray.put(1, jSubject2);
			studentArray.put(2, jSubject3);

			jStudent.put("student", studentArray);

			Log.v("JSON", jStudent.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String isTumblrListCached = model
				.getSetting(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED);

		// A new pool is created on every resume, in place of the last one's. Its three timers (5 s,
		// 2 s, 16 s) each set a flag and re-run checkConditions, so navigation happens at whichever
		// gate opens first.
		if (scheduleTaskExecutor != null)
			scheduleTaskExecutor.shutdownNow();
		scheduleTaskExecutor = Executors.newScheduledThreadPool(3);

		// /schedule timeout for splash screen
		scheduleTaskExecutor.schedule(new Runnable() {
			public void run() {
				// Each timer moves to the UI thread, so flag changes and navigation happen there
				// rather than on a pool thread.
				getThis().runOnUiThread(new Runnable() {
					public void run() {
						Log.i("splashinfo", getClass().getSimpleName()
								+ " - onResume - scheduleTaskExecutor - SPLASH_TIME_OUT");
						isTimeOut = true;
						checkConditions();
					}
				});
			}
		}, Configs.SPLASH_TIME_OUT, TimeUnit.MILLISECONDS);

		// /schedule splash show time expired
		scheduleTaskExecutor.schedule(new Runnable() {
			public void run() {
				getThis().runOnUiThread(new Runnable() {
					public void run() {
						splashShowTimeExpired = true;
						checkConditions();
					}
				});
			}
		}, Configs.SPLASH_MINIMUM_SHOW_TIME, TimeUnit.MILLISECONDS);

		// /schedule timeout for splash screen 2
		scheduleTaskExecutor.schedule(new Runnable() {
			public void run() {
				getThis().runOnUiThread(new Runnable() {
					public void run() {
						Log.d("splashlog",
								"scheduleTaskExecutor + isTimeOutFirstRun");
						isTimeOutFirstRun = true;
						checkConditions();
					}
				});
			}
		}, Configs.SPLASH_TIME_OUT_FIRST_RUN, TimeUnit.MILLISECONDS);

		Map<String, String> setting = Utils.LoadSharedPreferences(this);
		// Anything but "1", including a missing key, counts as not yet scanned.
		if (!"1".equals(setting.get(AppSettings.SETTINGS_SCANNED_FOLDERS))) {
			isScanningForOldImagesCompleted = false;
			// /scan old image folders
			model.executeTaskASync(TaskType.BACKUP_OLD_IMAGES, null, null);

			// Shown whether or not the list is cached, since checkConditions holds home back until
			// the scan completes.
			dialog = ProgressDialog.show(
					this,
					getResources().getString(
							R.string.home_dialog_scanning_title),
					getResources().getString(R.string.strLoadingOnfirstTime));

		} else {
			// // show progress dialog if the tumblr list is not cached yet
			if ("1".equals(isTumblrListCached) == false) {
				dialog = ProgressDialog
						.show(this,
								getResources()
										.getString(
												R.string.home_dialog_scanning_title),
								getResources().getString(
										R.string.strLoadingOnfirstTime));
			}
		}

		// items is used only to decide whether to show the no-connection toast; a null result gets
		// the toast.
		DBSupport db = model.getDBSupport();
		Vector<TumblrItem> items = db.getAllTumblrImages();

		boolean networkAvailable = Utils.checkNetworkAvailable(getContext());
		int networkType = Definications.NO_NETWORK_CONNECTED;
		if (networkAvailable) {
			networkType = Utils.getAvailableNetworkType(getContext());
		}
		// /if no internet connection available, and app is first run, show toast
		if (!networkAvailable || networkType == Definications.NO_NETWORK_CONNECTED) {
			// /only show no connection toast in first run.
			if (items == null) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_no_connection_available,
						Toast.LENGTH_LONG).show();
			}
			// With no connection, no list task is started, so checkConditions waits only for the
			// scan and the minimum show time.
			isConnectInternet = false;
		}

		else {
			// A cached list is refreshed with UPDATE_TUMBLR_LIST, and navigation stops waiting for
			// an image count; otherwise the full list is downloaded and the first-run gate
			// applies.
			if ("1".equals(isTumblrListCached)) {
				isCheckNumberImageFirstRun = false;
				model.executeTaskASync(TaskType.UPDATE_TUMBLR_LIST, null, null);
			} else {
				model.executeTaskASync(TaskType.DOWNLOAD_TUMBLR_LIST, null,
						null);
			}
		}
		Log.i("splashinfo", getClass().getSimpleName()
				+ " - onResume - isConnectInternet = " + isConnectInternet);
		setupAppSettings();
	}

	/**
	 * Only logs the maximum heap size the runtime allows; no setting is changed.
	 */
	private void setupAppSettings() {
		long heapSize = Runtime.getRuntime().maxMemory();
		Log.i("splashinfo", getClass().getSimpleName() + " - heapSize = " + heapSize);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the screen in portrait after any configuration change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Nothing happens until the scan is done. Offline, only the minimum show time is awaited. With
	 * a cached list, either the timeout alone or a finished update plus the minimum show time is
	 * enough. Otherwise only the first-run timeout counts, unless onProgress has cleared
	 * isCheckNumberImageFirstRun. Example, online with a cached list: the update succeeds before
	 * the minimum time, so the call does nothing; when that timer fires, the second test passes
	 * and home opens.
	 */
	private void checkConditions() {
		if (isScanningForOldImagesCompleted) {
			if (!isConnectInternet) {
				if (splashShowTimeExpired) {
					toHomeScreen();
				}
			} else if (isCheckNumberImageFirstRun == false) {
				if (isTimeOut) {
					Log.d("splashlog", getClass().getSimpleName()
							+ " - CheckConditions 1 ");
					toHomeScreen();
				} else if (isUpdateDatabaseCompleted && splashShowTimeExpired) {
					Log.d("splashlog", getClass().getSimpleName()
							+ " - CheckConditions 2 ");
					toHomeScreen();
				}
			} else {
				if (isTimeOutFirstRun) {
					toHomeScreen();
				}
			}
		}
	}

	private void toHomeScreen() {
		// Home is started once: gates that open after that find the splash finishing.
		if (isFinishing())
			return;
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {

		}
		// Stopping the pool cancels timers that have not fired, so they do not call back after the
		// splash has gone.
		if (scheduleTaskExecutor != null)
			scheduleTaskExecutor.shutdownNow();
		// Set as static fields before HomeActivity is started, so they are in place when it is
		// created.
		HomeActivity.showHint = true;
		HomeActivity.saveInfo = true;
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Both ids give the same progress dialog, titled with the scanning description and not
	 * cancelable; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_NETWORK_ERROR:
		case DIALOG_SCAN_OLD_IMAGES:
			dialog = new ProgressDialog(this, id);
			// /set dialog message
			((ProgressDialog) dialog)
					.setTitle(R.string.home_dialog_scanning_description);
			dialog.setCancelable(false);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onSuccess(TaskType taskType, Vector<?> vector, String strMessage) {
		// UPDATE_TUMBLR_LIST and BACKUP_OLD_IMAGES set their flags; every task type still reaches
		// the checkConditions call after the switch, so any completion re-checks the gates.
		super.onSuccess(taskType, vector, strMessage);
		switch (taskType) {
		case UPDATE_TUMBLR_LIST: {
			Log.d("splashlog", getClass().getSimpleName()
					+ " - onSuccess - isUpdateDatabaseCompleted :"
					+ isUpdateDatabaseCompleted);
			isUpdateDatabaseCompleted = true;
			checkConditions();
			break;
		}
		case BACKUP_OLD_IMAGES: {
			Map<String, String> setting = Utils.LoadSharedPreferences(getThis());
			// Saving "1" stops later resumes from starting the scan again.
			setting.put(AppSettings.SETTINGS_SCANNED_FOLDERS, "1");
			Utils.SaveSharedPreferences(getThis(), setting);
			isScanningForOldImagesCompleted = true;
			break;
		}

		default:
			break;
		}
		checkConditions();
	}

	public void onFail(TaskType taskType, String result) {
		super.onFail(taskType, result);

		switch (taskType) {

		// A failed scan is recorded as done the same way as a success, so a scan failure never
		// holds the splash open.
		case BACKUP_OLD_IMAGES: {
			Map<String, String> setting = Utils.LoadSharedPreferences(getThis());
			setting.put(AppSettings.SETTINGS_SCANNED_FOLDERS, "1");
			Utils.SaveSharedPreferences(getThis(), setting);
			isScanningForOldImagesCompleted = true;
			break;
		}
		}
		checkConditions();
	}

	@Override
	public void onProgress(TaskType taskType, int progress) {
		switch (taskType) {
		case GET_TUMBLR_IMAGES:
			Log.d("splashlog", "onProgress - num image : " + progress);
			// Once more than NUMBER_IMAGE_FIRST_RUN is reported, the first-run wait ends early
			// instead of running to the 16 s timeout.
			if (progress > Definications.NUMBER_IMAGE_FIRST_RUN) {
				Log.i("splashlog", getClass().getSimpleName()
						+ " - onProgress - GET_TUMBLR_IMAGES");
				isCheckNumberImageFirstRun = false;
				checkConditions();
			}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stopping the timers keeps any of them from opening home after the user backs out; the
		// key then goes on to the usual handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (scheduleTaskExecutor != null)
				scheduleTaskExecutor.shutdownNow();
		}
		return super.onKeyDown(keyCode, event);
	}
}
