/*
 * Loads an Item's full bitmap in the background and applies it with Utils.SetWallpaper. On the UI
 * thread it then reports success or failure to an optional listener, tagged with the id given to
 * the constructor. The Long parameters passed to execute are not used.
 */
package com.landevik.app.ui.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.landevik.app.model.objects.Item;
import com.landevik.app.utils.Utils;

public class SetWallpaperTask extends AsyncTask<Long, Void, Integer>{
	
	private final static int TASK_DONE = 0;
	private final static int TASK_FAILED = -1;
	private SetWallpaperTaskListener setWallpaperListener = null;
	private int id = 0;
	private Context context = null;
	private Item item = null;

	public SetWallpaperTask(final SetWallpaperTaskListener setWallpaperListener, final int id, Context context, Item item){
		this.setWallpaperListener = setWallpaperListener;
		this.id = id;
		this.context = context;
		this.item = item;
	}
	
	@Override
	protected Integer doInBackground(final Long... params) {
		// A missing context or item, or a null bitmap, all yield TASK_FAILED and the wallpaper is
		// left untouched.
		if (context != null && item != null){
			Bitmap bitmap = item.GetItemBitmapSync(context);
			if (bitmap != null) {
				Utils.SetWallpaper(context, bitmap);
				return TASK_DONE;
			}
		}	
		return TASK_FAILED;
	}
	
	@Override
	protected void onPostExecute(final Integer result) {
		if (setWallpaperListener != null){
			// Any result other than TASK_DONE goes to onFail. With no listener the outcome is
			// simply dropped.
			if (result == TASK_DONE){
				setWallpaperListener.onSuccess(id);
			} else {
				setWallpaperListener.onFail(id);
			}
		}
	}
	
}
