/*
 * Runs one database read or write off the UI thread and reports the outcome to a TaskListener. The
 * work happens in doInBackground, which obtains DBSupport from the listener and fills the shared
 * list field. onPostExecute then passes that field to onSuccess, or calls onFail when the field
 * stayed null. A progress dialog and a success toast appear only for CREATE_ITEM_CUSTOM, and both
 * are tied to the listener's context.
 */
package com.landevik.app.model;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.landevik.app.R;
import com.landevik.app.model.database.DBSupport;

import java.util.Vector;

public class DBTask extends AsyncTask<String, Void, Integer> {
	private static final int GET_TASK_DONE = 0;
	private static final int GET_TASK_FAILED = -1;
	private TaskType taskType;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is non-null only while a
	 * CREATE_ITEM_CUSTOM task is running.
	 */
	private ProgressDialog progressDialog = null;
	private TaskListener taskListener;
	private String msg = null;
	/**
	 * Holds the input items for CREATE_ITEM_CUSTOM and the query result for the read tasks; it
	 * decides success in doInBackground.
	 */
	private Vector<?> list = null;

	public DBTask(TaskListener taskListener, TaskType taskType) {
		this.taskListener = taskListener;
		this.taskType = taskType;
	}
	
	/**
	 * Use this constructor for CREATE_ITEM_CUSTOM, because without a non-null list that task
	 * reports failure.
	 */
	public DBTask(TaskListener taskListener, TaskType taskType, Vector<?> list) {
		this.taskListener = taskListener;
		this.taskType = taskType;
		this.list = list;
	}
	
	@Override
	protected void onPreExecute() {
		switch(taskType) {
			case CREATE_ITEM_CUSTOM:
			{
				// The null check prevents a second dialog from stacking up if this method runs
				// again on the same instance.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(taskListener.getContext());
					progressDialog.setMessage("Waiting...");
					progressDialog.show();
				}
			}
			break;
		}
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		if (taskListener == null) {
			return GET_TASK_FAILED;
		}
		
		DBSupport dbSupport = taskListener.getDBSupport();
		if (dbSupport == null) {
			return GET_TASK_FAILED;
		}
		
		switch(taskType) {
			case GET_TUMBLR_IMAGES:
			{
				// When params is null, list stays null and the task ends in onFail.
				if (params != null) {
					String tag = params[0];
					list = dbSupport.getTumblrImages(tag);
				}
			}
			break;
			case GET_FAVORITES_IMAGES:
			case PREPARE_FAVORITE_THUMBNAIL_IMAGES:
			{
				list = dbSupport.getFavoritesItems();
			}
			break;
			case GET_CUSTOM_IMAGES:
			{
				list = dbSupport.getCustomItems();
			}
			break;
			case CREATE_ITEM_CUSTOM:
			{
				// The write returns nothing, so success here depends only on the constructor's
				// list being non-null.
				dbSupport.addCustomItemsList((Vector)list);
			}
			break;    
			case PREPARE_UPDATE_TUMBLR_LIST:
				list = dbSupport.getAllTumblrImages();
				break;
				
		}
		
		// A task type that no case handles also leaves list null and ends as a failure.
		if (list == null) {
			return GET_TASK_FAILED;
		} else {
			return GET_TASK_DONE;
		}
		
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// The dialog is dismissed on both paths so it never outlives the task.
		if (result == GET_TASK_FAILED) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (taskListener != null) {
				taskListener.onFail(taskType, msg);
			}
		}
		else {
			if (taskListener != null) {
				taskListener.onSuccess(taskType, list, msg);
				
				// The toast follows onSuccess, so listeners receive the data before the user sees
				// the confirmation.
				switch (taskType) {
					case CREATE_ITEM_CUSTOM:
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						Toast.makeText(taskListener.getContext(),
								R.string.add_custom_camera_success,
								Toast.LENGTH_LONG).show();
						break;
				}
			}
		}
	}
	
}
