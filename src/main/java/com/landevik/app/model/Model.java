/*
 * Gives the UI layer one entry point to database, file and network work, and relays task results
 * back to a single ModelListener. executeTaskSync runs a task directly on the caller's thread and
 * returns its Vector. executeTaskASync wraps the task in a DBTask, Task or NetworkTask, which call
 * back into the TaskListener methods implemented here. Those callbacks forward to modelListener,
 * which also supplies the Context for DBSupport, preferences and files. The executors and the
 * current item or items are static, so every Model instance shares them.
 */
package com.landevik.app.model;

import android.content.Context;
import android.util.Log;

import com.landevik.app.Definications;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.network.TumblrHelper;
import com.landevik.app.model.objects.Item;
import com.landevik.app.model.objects.TumblrItem;
import com.landevik.app.utils.FileUtils;
import com.landevik.app.utils.Utils;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Model implements TaskListener {
	private static int MODEL_NTHREADS = 5;
	private static int UI_NTHREADS = 5;
	private static int DETAILUI_NTHREADS = 2;
	/**
	 * All asynchronous tasks started by executeTaskASync queue on this five-thread pool; the other
	 * two pools are only handed out to callers.
	 */
	private static ExecutorService modelExecutor = Executors.newFixedThreadPool(MODEL_NTHREADS);
	private static ExecutorService uiExecutor = Executors.newFixedThreadPool(UI_NTHREADS);
	private static ExecutorService detailUiExecutor = Executors.newFixedThreadPool(DETAILUI_NTHREADS);
	private ModelListener modelListener = null;
	/**
	 * Static fields, so a value set through one Model instance is seen by every other instance.
	 */
	private static Item currentItem = null;
	private static Vector<?> currentItems = null;
	
	
	/**
	 * Runs on the calling thread and returns null when no listener is set or when no case matches
	 * the task type.
	 */
	public Vector<?> executeTaskSync(TaskType taskType, Vector<?> list, String[] params) {
		Vector<?> result = null;
	    
		DBSupport dbSupport = getDBSupport();
		if (dbSupport == null) {
			return result;
		}
		
		switch (taskType) {
		case GET_TUMBLR_IMAGES:
		{
			// A null params array or an empty tag both load every Tumblr image; any other tag
			// filters the results by that tag.
			if (params != null) {
				String tag = params[0];
				if ("".equals(tag)) {
					result = dbSupport.getAllTumblrImages();
				}
				else {
					result = dbSupport.getTumblrImages(tag);
				}
			}
			else {
				result = dbSupport.getAllTumblrImages();
			}
		}
		break;
		case GET_FAVORITES_IMAGES:
		{
			result = dbSupport.getFavoritesItems();
		}
		break;
		case GET_CUSTOM_IMAGES:
		{
			result = dbSupport.getCustomItems();
		}
		break;
		case CREATE_ITEM_CUSTOM:
		{
			dbSupport.addCustomItemsList((Vector<Item>)list);
			result = list;
		}
		break;
		case REMOVE_ITEM:
		{
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Item item = (Item)list.get(i);
					try {
						// The item type selects both the table and the folder, so "favorites"
						// items are removed from the favorites store and every other type from the
						// custom store.
						if ("favorites".equals(item.getParam(Item.TYPE))) {
							dbSupport.DeleteFavoritesItem(item.getParam(Item.ID));
							
							String favoriteFileName = item.getParam(Item.FILE_NAME);
							FileUtils.deleteItem(getContext(), Definications.FOLDER_FAVORITES, favoriteFileName);
						}
						else {
							dbSupport.DeleteCustomItem(item.getParam(Item.ID));		
							
							String fileName = item.getParam(Item.FILE_NAME);
							FileUtils.deleteItem(getContext(), Definications.FOLDER_CUSTOM, fileName);
						}
					} catch (Exception e) {
						// failures on single items are ignored
					}
				}
				
				
			}
			// The caller gets back the requested list whether or not each deletion succeeded.
			result = list;
		}
		break;
		case UPDATE_TUMBLR_LIST:
		{
			
			//load the list of tumblr items from last created date
				Vector<TumblrItem> tumblrList = dbSupport.getAllTumblrImages();
				// Only the first stored item's creation date is sent as the starting point; with
				// an empty store no download starts, and result stays null either way.
				if (tumblrList != null && tumblrList.size() > 0) {
					TumblrItem firstItem = tumblrList.get(0);
					String createdDate = firstItem.GetParams().getAsString(TumblrItem.CREATED_DATE);
					// The helper receives this Model as its listener, so its results arrive
					// through onSuccess or onFail instead of being returned here.
					TumblrHelper.GetTumblrsList(this, createdDate, 0);
				}
		}
		break;
		case PREPARE_UPDATE_TUMBLR_LIST:
			result = dbSupport.getAllTumblrImages();
			break;
			
		case PREPARE_FAVORITE_THUMBNAIL_IMAGES:
		{
			result = dbSupport.getFavoritesItems();
		}
		break;
		case PREPARE_CUSTOM_THUMBNAIL_IMAGES:
		{
			result = dbSupport.getCustomItems();
		}
		break;
		
		case GET_FAVORITES_IMAGES_ID:
		{
			// params must hold at least one element for this task type, since it is indexed
			// without a null check.
			String shortURL = params[0];
			result = dbSupport.getFavoritesItems(shortURL);
		}
		break;
		case CREATE_ITEM_FAVORITE:
		{
			dbSupport.addFavoritesItemsList((Vector<Item>)list);
			result = list;
		}
		break;
		
		case UPDATE_ITEM_CUSTOM:
		{
			// Only the first element is updated, so the list must not be empty.
			Item item = (Item)list.get(0);
			
			dbSupport.updateItem(item);
			result = list;
			
		}
		break;
			
		}
		
		
		return result;
	}
	
	
	public void executeTaskASync(TaskType taskType, 
			Vector<?> list, String[] params) {
		Task task = null;
		DBTask dbTask = null;
		NetworkTask networkTask = null;
		
		// At most one of the three task references is set; a type with no case here leaves all
		// three null and starts nothing.
		switch (taskType) {
		case GET_TUMBLR_IMAGES:
		case GET_CUSTOM_IMAGES:
		case GET_FAVORITES_IMAGES:
		case PREPARE_FAVORITE_THUMBNAIL_IMAGES:				
		{
			dbTask = new DBTask(this, taskType);

		}
		break;
		case FAVORITE_TUMBLR_IMAGE:
		case FAVORITE_CUSTOM_IMAGE:
		case SAVE_TUMBLR_IMAGE_TO_CUSTOM:
		case SAVE_FAVORITE_IMAGE_TO_CUSTOM:
		case REMOVE_ITEM:
		case UPDATE_TUMBLR_LIST:
		case PREPARE_REACITCONS_THUMBNAIL_IMAGES:	
		case SAVE_TUMBLR_IMAGES_TO_GALLERY:
		case SAVE_FAVORITES_IMAGES_TO_GALLERY:
		case SAVE_CUSTOM_IMAGES_TO_GALLERY:
		case BACKUP_OLD_IMAGES:
		{
			task = new Task(this, taskType, list);
		}
		break;
		case CREATE_ITEM_CUSTOM:
		{
			dbTask = new DBTask(this, taskType, list);

		}
		break;
		
		case DOWNLOAD_TUMBLR_LIST:
		{
			networkTask = new NetworkTask(this, taskType);
		}
		break;
		case CLEAR_CACHE:
		{
			task = new Task(this, taskType, list);
		}
		break;
			
		}
		
		if (dbTask != null) {
			Utils.executeAsyncTask(modelExecutor, dbTask, params);
		}
		if (networkTask != null) {
			Utils.executeAsyncTask(modelExecutor, networkTask, params);
		}
		if (task != null) {
			Utils.executeAsyncTask(modelExecutor, task, params);
		}
	}

	@Override
	public void onSuccess(TaskType taskType, Vector<?> list, String msg) {
		if (modelListener != null) {
			modelListener.onSuccess(taskType, list, msg);
		}
	}

	@Override
	public void onFail(TaskType taskType, String msg) {
		Log.w("nth", this.getClass().getSimpleName() + " - onFail - taskType = " + taskType);
		if (modelListener != null) {
			modelListener.onFail(taskType, msg);
		}
	}

	@Override
	public DBSupport getDBSupport() {
		if (modelListener != null) {
			// Without a listener there is no Context, so this returns null and any DBTask started
			// in that state fails.
			return DBSupport.getInstance(modelListener.getContext());
		}
		
		return null;
	}

	@Override
	public void onProgress(TaskType taskType, int params) {
		if (modelListener != null) {
			modelListener.onProgress(taskType, params);
		}
	}


	public ModelListener getModelListener() {
		return modelListener;
	}


	public void setModelListener(ModelListener modelListener) {
		this.modelListener = modelListener;
	}

	
	public String getSetting(String key) {
		if (modelListener != null) {
			// An unset key, a null map or a missing listener all give null.
			Map<String, String> map = Utils.LoadSharedPreferences(modelListener.getContext());
			
			if (map != null) {
				return map.get(key);
			}
		}
		
		return null;
	}

	public void setSetting(String key, String value) {
		if (modelListener != null) {
			// The whole preference map is loaded, changed and saved again, so two concurrent calls
			// can overwrite each other's key.
			Map<String, String> map = Utils.LoadSharedPreferences(modelListener.getContext());
			
			if (map != null) {
				map.put(key, value);
				Utils.SaveSharedPreferences(modelListener.getContext(), map);
			}
		}
	}


	@Override
	public Context getContext() {
		if (modelListener != null) {
			return modelListener.getContext();
		}
		
		return null;
	}


	public static Vector<?> getCurrentItems() {
		return currentItems;
	}


	public static void setCurrentItems(Vector<?> paramsList) {
		Model.currentItems = paramsList;
	}


	public static Item getCurrentItem() {
		return currentItem;
	}


	public static void setCurrentItem(Item currentItem) {
		Model.currentItem = currentItem;
	}


	public static ExecutorService getUiExecutor() {
		return uiExecutor;
	}


	public static void setUiExecutor(ExecutorService uiExecutor) {
		Model.uiExecutor = uiExecutor;
	}


	public static ExecutorService getDetailUiExecutor() {
		return detailUiExecutor;
	}


	public static void setDetailUiExecutor(ExecutorService detailUiExecutor) {
		Model.detailUiExecutor = detailUiExecutor;
	}

}
