/*
 * Holds an item's fields in a ContentValues map keyed by the column names in keys, plus a checked
 * flag, and reads or writes the item's image on disk. The read methods pick the favorites folder
 * when TYPE is "favorites" and the custom folder otherwise, then look up FILE_NAME inside it, with
 * thumbnails taken from its "_Thumbnails" subfolder. Failures are caught and reported as null,
 * false or -1 rather than thrown. Subclasses override the image methods to read from other places.
 */
package com.landevik.app.model.objects;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.landevik.app.utils.FileUtils;

import java.io.File;

public class Item {
	public static final String[] keys = { "id", "file_name", "created_date", "modified_date","type" };
	public static final String ID = keys[0];
	public static final String FILE_NAME = keys[1];
	public static final String CREATED_DATE = keys[2];
	public static final String MODIFIED_DATE = keys[3];
	public static final String TYPE = keys[4];
	
	private boolean isChecked;
	/**
	 * Null until SetParams or a setter runs; each setter creates the map when needed, and each
	 * getter returns null or 0 while it is absent. SetParams keeps the map it is given, not a
	 * copy.
	 */
	protected ContentValues params = null;
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public void SetParams(ContentValues values) {
		params = values;
	}

	public ContentValues GetParams() {
		return params;
	}

	public String getParam(String key) {
		if (params != null) {
			return params.getAsString(key);
		}
		return null;
	}
	
	public void setParam(String key, String value) {
		if (params == null) {
			params = new ContentValues();
		}
		params.put(key, value);
	}

	public void setParamInt(String key, int value) {
		if (params == null) {
			params = new ContentValues();
		}
		params.put(key, value);
	}

	public void setParamLong(String key, long value) {
		if (params == null) {
			params = new ContentValues();
		}
		params.put(key, value);
	}

	/**
	 * Returns 0 both for a missing key and for a value that ContentValues cannot convert to an
	 * Integer, so a stored zero looks the same as no value.
	 */
	public int getParamInt(String key) {
		if (params != null && params.containsKey(key)
				&& params.getAsInteger(key) != null) {
			return params.getAsInteger(key).intValue();
		}
		return 0;
	}

	public long getParamLong(String key) {
		if (params != null && params.containsKey(key)
				&& params.getAsLong(key) != null) {
			return params.getAsLong(key).longValue();
		}
		return 0;
	}
	/**
	 * The base item has no image file to hand out; TumblrItem overrides this.
	 */
	public File GetItemBitmapFile(Context context) {
		return null;
	}
	
	public Bitmap GetItemThumbnailBitmapSync(Context context) {
		try {
			File folder = null;
			//set type custom or favorite
			if("favorites".equals(getParam(TYPE))){
				folder = FileUtils.getFavoriteFile(context);
			}else{
				folder =  FileUtils.getCustomFile(context);
			}
			File folderThumb = null;
			try{
				folderThumb = new File(folder, "_Thumbnails");
			}catch (Exception e) {
				return null;
			}
			
			// If FILE_NAME is unset, the File constructor throws NullPointerException, which the
			// outer catch turns into null; decodeFile also gives null for a missing or undecodable
			// file.
			File file = new File(folderThumb, getParam(FILE_NAME));
			Log.v("file.length()",file.length()+"");
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
		}
		return null;
	}
	public Bitmap GetItemBitmapSync(Context context) {
		try {
			File folder = null;
			//set type custom or favorite
			if("favorites".equals(getParam(TYPE))){
				folder = FileUtils.getFavoriteFile(context);
			}else{
				folder =  FileUtils.getCustomFile(context);
			}
			
			File file = new File(folder, getParam(FILE_NAME));
			// Size is in whole kilobytes: a 1,536 KB file gives 1536, which is over 1024, so it is
			// decoded with inSampleSize 2 (half width and height, a quarter of the pixels). A file
			// of exactly 1,024 KB is still decoded at full size.
			long size = file.length()/1024;
			Log.v("SIZE",size+"");
			// files larger than 1 MB are decoded at half resolution
			if (size>1024) {
			      BitmapFactory.Options op = new BitmapFactory.Options();
			      op.inSampleSize = 2;
			      return BitmapFactory.decodeFile(file.getAbsolutePath(),op);
			}
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Only checks that the file exists, not that it decodes.
	 */
	public boolean isItemBitmapAvailable(Context context) {
		try {
			File folder = null;
			//set type custom or favorite
			if("favorites".equals(getParam(TYPE))){
				folder = FileUtils.getFavoriteFile(context);
			}else{
				folder =  FileUtils.getCustomFile(context);
			}
			
			File file = new File(folder, getParam(FILE_NAME));
			return file.exists();
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Returns the result FileUtils reports, or -1 when an exception is thrown.
	 */
	public int SaveBitmap(Context mContext,Bitmap mSaveBitmap){
		try {
			//set type custom or favorite
			if("custom".equals(getParam(TYPE))){
				return FileUtils.saveBitmapToCustom(mContext, getParam(FILE_NAME), mSaveBitmap);
			}
			return FileUtils.saveBitmapToFavorite(mContext, getParam(FILE_NAME), mSaveBitmap);
		} catch (Exception e) {
			Log.e("nth", getClass().getSimpleName() + " - saveBimap - e = " + e.getMessage());
		}
		return -1;
	}
}
