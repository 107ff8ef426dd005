/*
 * Runs one network job chosen by the TaskType given at construction off the UI thread, then
 * reports the outcome to a TaskListener on the UI thread. doInBackground reduces the job to
 * TASK_DONE or TASK_FAILED, and onPostExecute first passes list-download results to TumblrHelper,
 * then calls the listener's onFail or onSuccess with the vector given to the constructor.
 */
package com.landevik.app.model;

import android.os.AsyncTask;

import com.landevik.app.model.network.NetworkUtils;
import com.landevik.app.model.network.TumblrHelper;

import java.util.Vector;

public class NetworkTask extends AsyncTask<String, Void, Integer> 
{
	private static final int TASK_DONE = 0;
	private static final int TASK_FAILED = -1;

	private TaskListener taskListener = null;
	private String msg = null;
	private TaskType taskType;
	private Vector<?> list = null;

	int result = 0;
	
	public NetworkTask(TaskListener taskListener, TaskType taskType) {
		this.taskListener = taskListener;
		this.taskType = taskType;
	}

	public NetworkTask(TaskListener taskListener, TaskType taskType,
			Vector<?> list) {
		this.taskListener = taskListener;
		this.taskType = taskType;
		this.list = list;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		// Without a listener there is no context or callback target, so the task fails at once.
		if(taskListener == null) {
			return TASK_FAILED;
		}

		switch(taskType) {
		case DOWNLOAD_TUMBLR_LIST:
			result = TumblrHelper.GetTumblrsList(taskListener, null, 0);
			// Only a positive count from GetTumblrsList counts as success, so zero fetched entries
			// is reported as failure.
			return result > 0 ? TASK_DONE : TASK_FAILED;
                case DOWNLOAD_BITMAP:
                    if(arg0 == null) {
                        return TASK_FAILED;
                    }
                    // Expects at least two strings: the image URL first, then the file name to
                    // save it under.
                    String url = arg0[0];
                    String fileName = arg0[1];
                    NetworkUtils.downloadImage(taskListener.getContext(), url, fileName);
                    return TASK_DONE;
		default:
			return TASK_FAILED;
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		switch(taskType) {
		case DOWNLOAD_TUMBLR_LIST:
			if(result == TASK_FAILED) {
				TumblrHelper.onGetTumblrListFail(taskListener);
			} else {
				TumblrHelper.onGetTumblrListSuccess(taskListener);
			}
			break;
		default:
			break;
		}

		// Runs after the TumblrHelper handling above, so the helper sees the result before the
		// listener does.
		if(result == TASK_FAILED) {
			if(taskListener != null) {
				taskListener.onFail(taskType, msg);
			}
		} else {
			if(taskListener != null) {
				taskListener.onSuccess(taskType, list, msg);
			}
		}
	}
}
