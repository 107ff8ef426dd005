/*
 * Runs one storage or database job per instance on an AsyncTask worker, chosen by a TaskType:
 * saving images as favorites, removing items, refreshing the Tumblr list, building a folder
 * thumbnail, copying images to the gallery, clearing caches, or moving old images into app
 * folders. onPreExecute shows a blocking progress dialog for some types, doInBackground does the
 * work through the listener's Context and DBSupport, and onPostExecute reports onSuccess or onFail
 * on the UI thread and dismisses the dialog. The list field is both input and result: some
 * branches replace it with an empty Vector to signal failure, and the same reference is handed to
 * onSuccess.
 */
package com.landevik.app.model;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.network.TumblrHelper;
import com.landevik.app.model.objects.FolderItem;
import com.landevik.app.model.objects.Item;
import com.landevik.app.model.objects.TumblrItem;
import com.landevik.app.utils.FileUtils;
import com.landevik.app.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.Vector;

@SuppressLint("NewApi")
public class Task extends AsyncTask<String, Void, Integer>
{
	private TaskType taskType;
	private TaskListener taskListener;
	private ProgressDialog progressDialog = null;
	private String msg = null;
	/**
	 * Set to 1 by the cache and database clearing so the final result check reports success
	 * without a list; reset to 0 when that check reads it.
	 */
	private int checkCache = 0;

	private Vector<?> list = null;
	/**
	 * Static, so it is shared by every Task instance; a thumbnail task that starts while another
	 * is preparing skips its work.
	 */
	private static boolean isPreparingLandevikThumbnailsImages = false;

	/**
	 * Result codes passed from doInBackground to onPostExecute; a null result is treated as
	 * failure too.
	 */
	private static final int GET_TASK_FAILED = -1, GET_TASK_DONE = 0;

	/**
	 * Leaves list null, which suits the types that take no input list.
	 */
	public Task(TaskListener taskListener, TaskType taskType)
	{
		super();
		this.taskListener = taskListener;
		this.taskType = taskType;
	}

	public Task(TaskListener taskListener, TaskType taskType, Vector<?> list)
	{
		super();
		this.taskListener = taskListener;
		this.taskType = taskType;
		this.list = list;
	}

	@Override
	protected void onPreExecute()
	{
		// Only these three types get a dialog; setCancelable(false) keeps it up until
		// onPostExecute dismisses it.
		switch (taskType)
		{
		case FAVORITE_TUMBLR_IMAGE:
		case REMOVE_ITEM:
		case CLEAR_CACHE:
		{
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(taskListener.getContext());
				progressDialog.setMessage(taskListener.getContext().getResources().getString(R.string.dialog_progress));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			break;
		}
		}
	}

	@Override
	protected Integer doInBackground(String... arg0)
	{
		// With no listener there is no Context or database to work with, so nothing is done.
		if (taskListener == null)
			return GET_TASK_FAILED;

		DBSupport dBSupport = taskListener.getDBSupport();

		// A null result takes the same onFail path in onPostExecute as GET_TASK_FAILED.
		if (dBSupport == null)
		{
			return null;
		}

		switch (taskType)
		{
		case FAVORITE_TUMBLR_IMAGE:
		{
			if (list != null)
			{
				// The caller must pass TumblrItem elements here. A different type throws
				// ClassCastException.
				Vector<TumblrItem> tumblrItemlist = (Vector<TumblrItem>) list;
				Vector<Item> itemsFavoritelist = new Vector<Item>();
				for (TumblrItem item : tumblrItemlist)
				{
					try
					{
						String fileName = item.getParam(TumblrItem.IMAGE_FILE_NAME);
						File imagesDir = FileUtils.getFavoriteFile(taskListener.getContext());

						File destinationOfImage = new File(imagesDir, fileName);
						Bitmap bitmap = item.GetItemBitmapSync(taskListener.getContext());
						int status = Utils.SaveBitmapToFile(bitmap, destinationOfImage);
						// A failed save swaps list for an empty Vector, but the loop keeps walking
						// the original vector through tumblrItemlist. With three items where the
						// second fails, items one and three are still written as favorites, yet
						// the end check sees an empty list and reports failure.
						if (status == 0)
						{
							// The thumbnail goes in the _Thumbnails subfolder under the same file
							// name as the full image.
							File destinationOfThumbnail = new File(imagesDir + File.separator + "_Thumbnails", fileName);
							FileUtils.CreateItemThumbnailIcon(destinationOfImage, destinationOfThumbnail, Definications.THUMBNAIL_IMAGE_SIZE);
							Item favoritedItem = new Item();
							favoritedItem.setParam(Item.TYPE, "favorites");
							favoritedItem.setParam(Item.FILE_NAME, fileName);
							// "HH" is the 24-hour field, so 14:05 is stored as "14:05".
							String currentDate = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());
							favoritedItem.setParam(Item.MODIFIED_DATE, currentDate);
							favoritedItem.setParam(Item.CREATED_DATE, currentDate);
							// The favorite reuses the Tumblr item's ID as its own ID.
							favoritedItem.setParam(Item.ID, item.getParam(TumblrItem.ID));
							itemsFavoritelist.add(favoritedItem);
						} else
							list = new Vector<Object>();

					} catch (Exception err)
					{
						// an item that could not be saved fails the task, as a failed save does
						list = new Vector<Object>();
					}
				}
				// Rows are added in one batch after the loop, so items saved before a failure are
				// still stored.
				dBSupport.addFavoritesItemsList(itemsFavoritelist);
			}
			break;
		}
		case FAVORITE_CUSTOM_IMAGE:
		{
			if (list != null)
			{
				// Unlike the Tumblr branch, failures here are skipped silently and list is left as
				// given, so the result is success whenever the input list is non-empty.
				Vector<Item> itemslist = (Vector<Item>) list;
				Vector<Item> itemsFavoritelist = new Vector<Item>();
				for (Item item : itemslist)
				{
					try
					{
						String fileName = item.getParam(Item.FILE_NAME);
						File imagesDir = FileUtils.getFavoriteFile(taskListener.getContext());

						File destinationOfImage = new File(imagesDir, fileName);
						Bitmap bitmap = item.GetItemBitmapSync(taskListener.getContext());
						int status = Utils.SaveBitmapToFile(bitmap, destinationOfImage);
						if (status == 0)
						{
							File destinationOfThumbnail = new File(imagesDir + File.separator + "_Thumbnails", fileName);
							FileUtils.CreateItemThumbnailIcon(destinationOfImage, destinationOfThumbnail, Definications.THUMBNAIL_IMAGE_SIZE);
						}
						else
							continue;

						// The row is added only when the save above succeeded.
						Item favoritedItem = new Item();
						favoritedItem.setParam(Item.TYPE, "favorites");
						favoritedItem.setParam(Item.FILE_NAME, fileName);
						String modifiedDate = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());
						favoritedItem.setParam(Item.MODIFIED_DATE, modifiedDate);
						// The creation date is copied from the source item; only the modified date
						// is new.
						favoritedItem.setParam(Item.CREATED_DATE, item.getParam(Item.CREATED_DATE));
						favoritedItem.setParam(Item.ID, item.getParam(Item.ID));
						itemsFavoritelist.add(favoritedItem);

					} catch (Exception err)
					{

					}
				}

				dBSupport.addFavoritesItemsList(itemsFavoritelist);
			}
			break;
		}
		case REMOVE_ITEM:
		{
			if (list != null)
			{

				for (int i = 0; i < list.size(); i++)
				{
					Item item = (Item) list.get(i);
					try
					{
						// The TYPE value picks both the table and the folder: "favorites" goes to
						// the favorites ones, anything else, including a null type, to the custom
						// ones. Exceptions are caught per item so one bad item does not stop the
						// rest.
						if ("favorites".equals(item.getParam(Item.TYPE)))
						{
							dBSupport.DeleteFavoritesItem(item.getParam(Item.ID));
							String fileName = item.getParam(Item.FILE_NAME);
							FileUtils.deleteItem(taskListener.getContext(), Definications.FOLDER_FAVORITES, fileName);
						} else
						{
							dBSupport.DeleteCustomItem(item.getParam(Item.ID));
							String fileName = item.getParam(Item.FILE_NAME);
							FileUtils.deleteItem(taskListener.getContext(), Definications.FOLDER_CUSTOM, fileName);
						}

					} catch (Exception err)
					{

					}
				}
			}
			break;
		}
		case UPDATE_TUMBLR_LIST:
		{
			Vector<TumblrItem> itemslist = dBSupport.getAllTumblrImages();
			if (itemslist != null && itemslist.size() > 0)
			{
				// The created date of the first stored image is the starting point for
				// GetTumblrsList; with no stored images nothing is fetched, and the result then
				// depends only on the list the task was built with.
				String createdDate = itemslist.get(0).GetParams().getAsString(TumblrItem.CREATED_DATE);
				TumblrHelper.GetTumblrsList(taskListener, createdDate, 0);
			}
			break;
		}
		case PREPARE_REACITCONS_THUMBNAIL_IMAGES:
		{
			// Guard on the shared static flag, set before the work and cleared after it on the
			// worker thread.
			if (!isPreparingLandevikThumbnailsImages)
			{

				isPreparingLandevikThumbnailsImages = true;
				if (list != null)
				{
					Vector<FolderItem> folderlist = (Vector<FolderItem>) list;
					Vector<TumblrItem> tumblrItemlist = null;
					int size = 0;
					TumblrItem tumblrItem;

					for (FolderItem folderItem : folderlist)
					{
						{
							String name = folderItem.getParam(FolderItem.NAME);
							// Only the folder named "BROWSE NEW/ALL", in any letter case, gets a
							// thumbnail; other folders are skipped.
							if ("BROWSE NEW/ALL".equalsIgnoreCase(name))
							{
								tumblrItemlist = dBSupport.getNewestImage(name);
								Log.v("TUMBLESRSIZE", tumblrItemlist + "");
								if (tumblrItemlist != null)
								{
									Log.v("TUMBLESRSIZE", tumblrItemlist.size() + "");
									size = tumblrItemlist.size();
									if (size > 0)
									{
										tumblrItem = tumblrItemlist.get(0);
										Bitmap bmp = tumblrItem.GetItemThumbnailBitmapSync(taskListener.getContext());
										if (bmp != null)
										{
											File folderbase = FileUtils.getLandevikThumbnailsFile(taskListener.getContext());
											// The file is named "all" plus the thumbnail extension
											// rather than after the folder.
											name = "all";
											File file = new File(folderbase, name + Definications.IMAGE_TYPE_THUMBNAIL_EXTENSION);
											Utils.SaveBitmapToFile(bmp, file);
											// onProgress runs on the worker thread, not the UI
											// thread; it receives 0 once the thumbnail is written
											// and 1 when the bitmap could not be loaded.
											taskListener.onProgress(taskType, GET_TASK_DONE);
										} else
											taskListener.onProgress(taskType, 1);
									}

								}
							}

						}

					}

				}

				isPreparingLandevikThumbnailsImages = false;
			}
			break;
		}
		case SAVE_TUMBLR_IMAGES_TO_GALLERY:
		{
			Vector<TumblrItem> itemlist = (Vector<TumblrItem>) list;
			if (itemlist != null && itemlist.size() > 0)
			{
				for (int i = 0; i < itemlist.size(); i++)
				{
					int status = Utils.saveItemToPhoneGallery(taskListener.getContext(), itemlist.get(i));
					// Any nonzero status empties list, so one failed copy turns the whole task
					// into a failure even though the other items were copied.
					if (status != 0)
						list = new Vector<Object>();
				}

			}
			break;
		}
		case SAVE_FAVORITES_IMAGES_TO_GALLERY:
		{
			Vector<Item> itemsFavoritelist = (Vector<Item>) list;
			if (itemsFavoritelist != null && itemsFavoritelist.size() > 0)
			{
				// Save results are ignored here, so success depends only on the input list being
				// non-empty.
				for (int i = 0; i < itemsFavoritelist.size(); i++)
					Utils.saveItemToPhoneGallery(taskListener.getContext(), itemsFavoritelist.get(i));

			}
			break;
		}
		case SAVE_CUSTOM_IMAGES_TO_GALLERY:
		{
			Vector<Item> itemsCustomlist = (Vector<Item>) list;
			if (itemsCustomlist != null && itemsCustomlist.size() > 0)
			{
				for (int i = 0; i < itemsCustomlist.size(); i++)
				{
					Utils.saveItemToPhoneGallery(taskListener.getContext(), itemsCustomlist.get(i));
				}
			}
			break;
		}

		case CLEAR_CACHE:
		{
			// Both calls set checkCache, which lets the end check succeed even though CLEAR_CACHE
			// has no list.
			clearAppCache();
			clearDatabase();
			break;
		}

		case BACKUP_OLD_IMAGES :
		{
			// Raw casts of the scanned collections; they must hold File elements or the loops
			// throw ClassCastException.
			Vector<File> list_images = (Vector) FileUtils.scanStorageForCustomImages(taskListener.getContext());
			
			 Vector<Item> itemslist = new Vector<Item>();
			
			for(File f : list_images)
			{	
				String currentDate = Utils.getCurrentDate();
				// Prefixing the current millisecond count keeps moved files from colliding with
				// existing names, so "photo.png" becomes those digits followed by "photo.png"; the
				// same string is also stored as the item ID.
				String filename = new Date().getTime()+f.getName();
				int status = FileUtils.moveBitmapToCustom(taskListener.getContext(),f,filename);
				
				if(status==0)
				{
					Item item = new Item();
					item.setParam(Item.TYPE, "custom");
					item.setParam(Item.CREATED_DATE, currentDate);
					item.setParam(Item.MODIFIED_DATE, currentDate);
					item.setParam(Item.FILE_NAME, filename);
					item.setParam(Item.ID, filename);	
					itemslist.add(item);
				}				
			}
			
			// Custom rows are only added, never cleared first, unlike the favorites below.
			if (itemslist.size() > 0)
				dBSupport.addCustomItemsList(itemslist);
			
			list_images = (Vector) FileUtils.scanStorageForFavoritesImages(taskListener.getContext());		
			 itemslist = new Vector<Item>();
			
			for(File f : list_images)
			{	
				String currentDate = Utils.getCurrentDate();
				String filename = new Date().getTime()+f.getName();
				
				int status = FileUtils.moveBitmapToFavorites(taskListener.getContext(),f,filename);
				
				if(status==0)
				{
					Item item = new Item();
					item.setParam(Item.TYPE, "favorites");
					item.setParam(Item.CREATED_DATE, currentDate);
					item.setParam(Item.MODIFIED_DATE, currentDate);
					item.setParam(Item.FILE_NAME, filename);
					item.setParam(Item.ID, filename);	
					itemslist.add(item);
				}
				
			}
			
			// The favorites table is replaced only when at least one file moved; with nothing
			// moved the old rows are kept.
			if (itemslist.size() > 0)
			{
				//clear old favorites db 
				dBSupport.DeleteAllFavoritesItems();
				dBSupport.addFavoritesItemsList(itemslist);
			}
			// Returns success directly, bypassing the list check below, so this type never reports
			// failure.
			return GET_TASK_DONE;
		}
		}

		// Final rule for the types that break out of the switch: success when list holds at least
		// one element or a clearing step ran.
		if ((list != null && list.size() > 0) || checkCache == 1)
		{
			checkCache = 0;
			return GET_TASK_DONE;
		}
		return GET_TASK_FAILED;

	}

	@Override
	protected void onPostExecute(Integer errCode)
	{
		if (errCode == null || "".equals(errCode.toString()))
		{
			if (taskListener != null)
				taskListener.onFail(taskType, msg);
		} else
		{
			// GET_TASK_FAILED and null both end in onFail with msg; only FAVORITE_TUMBLR_IMAGE
			// also shows a no-connection toast.
			if ((GET_TASK_FAILED) == errCode)
			{

				if (taskListener != null)
					taskListener.onFail(taskType, msg);

				switch (taskType)
				{
				case FAVORITE_TUMBLR_IMAGE:
					Toast.makeText(taskListener.getContext(), R.string.msg_no_connection_available, Toast.LENGTH_SHORT).show();
					break;
				case FAVORITE_CUSTOM_IMAGE:
					break;
				}
			} else
			{

				// The list passed is the instance field, which for clearing tasks may be null.
				if (taskListener != null)
					taskListener.onSuccess(taskType, list, msg);

				switch (taskType)
				{

				}
			}
		}

		// Dismissed on every outcome, so the non-cancelable dialog from onPreExecute does not stay
		// up.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void clearAppCache()
	{
		// Deletes each top-level entry of the internal files directory; File.delete leaves
		// non-empty directories in place.
		File cache = taskListener.getContext().getFilesDir();
		if (cache != null)
		{
			File[] files = cache.listFiles();
			if (files != null)
			{
				for (File file : files)
				{
					file.delete();
				}
			}

		}

		cache = taskListener.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (cache != null)
		{
			File[] files = cache.listFiles();
			if (files != null)
			{
				for (File file : files)
				{
					// The text after the last "/" is the entry's own name; only an entry called
					// "_Thumbnails" is cleared, other entries in Pictures stay.
					int ind = file.toString().lastIndexOf("/");
					String folderName = file.toString().substring(ind + 1);
					if ("_Thumbnails".equalsIgnoreCase(folderName))
					{
						// thumbDir is a nested _Thumbnails inside that entry; its files are listed
						// first, every other child of the entry is deleted, then the nested
						// folder's files are deleted.
						File thumbDir = new File(file, "_Thumbnails");
						File[] thumbFiles = thumbDir.listFiles();

						File[] list_files = file.listFiles();
						if (list_files != null)
						{
							for (File file2 : list_files)
							{
								if (!file2.toString().equalsIgnoreCase(thumbDir.toString()))
								{
									file2.delete();
								}
							}

						}

						if (thumbFiles != null)
						{
							for (File file3 : thumbFiles)
							{
								file3.delete();
							}
						}
					}
				}
			}

		}

		// Clears the cache directory chosen by getAppPrivateCachePath.
		cache = getAppPrivateCachePath();
		if (cache != null)
		{
			File[] files = cache.listFiles();
			if (files != null)
			{
				for (File file : files)
				{
					file.delete();
				}
			}

		}
		checkCache = 1;
	}

	public File getAppPrivateCachePath()
	{
		File cachePath;
		// Prefers the external cache when storage is available and falls back to the internal
		// cache; mkdirs creates the directory if it is missing.
		if (Utils.isExternalStorageAvailable())
		{
			cachePath = taskListener.getContext().getExternalCacheDir();
		} else
		{
			cachePath = taskListener.getContext().getCacheDir();
		}
		if (cachePath != null && !cachePath.exists())
			cachePath.mkdirs();
		return cachePath;
	}

	private void clearDatabase()
	{
		DBSupport dBSupport = taskListener.getDBSupport();
		// Only Tumblr rows are removed; favorites and custom rows stay.
		dBSupport.DeleteAllTumblrsItems();
		checkCache = 1;
	}
}
