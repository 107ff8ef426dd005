/*
 * Supplies a Task with its Context and DBSupport and receives its progress, success or failure per
 * TaskType.
 */
package com.landevik.app.model;

import android.content.Context;

import com.landevik.app.model.database.DBSupport;

import java.util.Vector;

public interface TaskListener
{
	void onSuccess(TaskType taskType, Vector<?> list, String arg);

	void onProgress(TaskType taskType, int progress);

	void onFail(TaskType taskType, String error);

	Context getContext();

	DBSupport getDBSupport();
}
