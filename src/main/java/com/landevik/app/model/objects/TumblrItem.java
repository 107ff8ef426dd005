/*
 * An item whose full image and thumbnail come from web links stored in its params, each kept in
 * the app's private cache folder under its own file name. Reading a bitmap first tries the cache;
 * on a miss it downloads the link into the cache and reads once more, treating a download result
 * of 0 as success. isItemBitmapAvailable downloads the full image when it is not cached, while
 * isItemThumbnailBitmapAvailable only looks in the cache. GetItemBitmapFile looks in the folder
 * from FileUtils.getTumblrFile rather than in the cache.
 */
package com.landevik.app.model.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.landevik.app.Definications;
import com.landevik.app.model.network.NetworkUtils;
import com.landevik.app.utils.FileUtils;
import com.landevik.app.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TumblrItem extends Item {
	/**
	 * Constants below are taken from this array by index, so reordering it changes which column
	 * each constant names; the thumbnail link and both file names are stored under field1, field2
	 * and field3.
	 */
	public static final String[] keys = {"id", "title", "image", 
			"created_date", "modified_date", "version", "type", "deleted",
			"description", "short_description", "parentid", "field1", "field2", "field3" };
	
	public static final String ID 						= keys[0];
	public static final String TITLE 					= keys[1];
	public static final String IMAGE 					= keys[2];
	public static final String CREATED_DATE 			= keys[3];
	public static final String MODIFIED_DATE 			= keys[4];
	public static final String VERSION 					= keys[5];
	public static final String TYPE 					= keys[6];
	public static final String DELETED 					= keys[7];
	public static final String DESCRIPTION 				= keys[8];
	public static final String SHORT_DESCRIPTION 		= keys[9];
	public static final String PARENT_ID 				= keys[10];
	public static final String IMAGE_FILE_NAME 			= keys[11];
	public static final String THUMBNAIL_IMAGE 			= keys[12];
	public static final String THUMBNAIL_IMAGE_FILE_NAME= keys[13];
	
	@Override
	public Bitmap GetItemThumbnailBitmapSync(Context context) {
		if (context == null) {
			return null;
		}
		//get link to image thumbnail
		String imageThumbLink = GetParams().getAsString(THUMBNAIL_IMAGE);
		//get file name of image thumbnail
		String imageThumbFileName = GetParams().getAsString(THUMBNAIL_IMAGE_FILE_NAME);
		//get bitmap thumbnail
		Bitmap bmpThumb = GetBitmapSync(context, Definications.THUMBNAIL_IMAGE_SIZE,imageThumbLink,imageThumbFileName);
		// There is at most one download per call: a nonzero download result, or a second read that
		// still fails, returns null.
		if(bmpThumb == null){
			//if bitmapThumbnail is null, then download from Internet and save into cache.
			int downloadResult = NetworkUtils.downloadImage(context, imageThumbLink, imageThumbFileName);
			if(downloadResult == 0){
				bmpThumb = GetBitmapSync(context, Definications.THUMBNAIL_IMAGE_SIZE,imageThumbLink,imageThumbFileName);
			}
		}
		return bmpThumb;
	}

	@Override
	public Bitmap GetItemBitmapSync(Context context) {
		if (context == null) {
			return null;
		}
		//get link to image
		String imageLink = GetParams().getAsString(IMAGE);
		//get file name of image
		String imageFileName = GetParams().getAsString(IMAGE_FILE_NAME);
		//get bitmap
		Bitmap bmp = GetBitmapSync(context, Definications.IMAGE_SIZE,imageLink,imageFileName);
		if(bmp == null){
			//if bitmap is null, then download from Internet and save into cache.
			int downloadResult = NetworkUtils.downloadImage(context, imageLink, imageFileName);
			if(downloadResult == 0){
				bmp = GetBitmapSync(context, Definications.IMAGE_SIZE,imageLink,imageFileName);
			}
		}
		return bmp;
	}

	@Override
	public boolean isItemBitmapAvailable(Context context) {
		boolean isCheckImage = false;
		if (context == null) {
			// A null context, an exception while finding the cache folder, or a missing file name
			// all leave the result false.
			isCheckImage = false;
		}else{
			//get link to reacticon image
			String imageLink = GetParams().getAsString(IMAGE);
			//get reacticon image file name
			String imageFileName = GetParams().getAsString(IMAGE_FILE_NAME);
	
			//download reacticon image from Internet and save into cache.
			try {
				File cacheFolder = Utils.getAppPrivateCachePath(context);
				File reacticonImage = new File(cacheFolder, imageFileName);
				// An existing file counts as available without being decoded; only a missing one
				// triggers a download.
				if(!reacticonImage.exists()){
					int downloadResult = NetworkUtils.downloadImage(context, imageLink,imageFileName);
					if(downloadResult == 0){
						isCheckImage = true;
					} else isCheckImage = false;
				} else
					isCheckImage = true;
			} catch (Exception e) {
			}
		}
		return isCheckImage;
	}
	public boolean isItemThumbnailBitmapAvailable(Context context) {
		boolean isCheckImage = false;
		if (context == null) {
			isCheckImage = false;
		}else{
			//get thumbnail image file name
			String imageFileName = GetParams().getAsString(THUMBNAIL_IMAGE_FILE_NAME);
			//check whether the thumbnail is already in the cache
			try {
				File cacheFolder = Utils.getAppPrivateCachePath(context);
				File reacticonImage = new File(cacheFolder, imageFileName);
				if(reacticonImage.exists()){
					isCheckImage = true;
				}
			} catch (Exception e) {
			}
		}
		return isCheckImage;
	}
	/**
	 * Returns null without touching the disk when the link is null, even if a cached file with
	 * that name exists. Running out of memory while decoding gives null instead of crashing;
	 * runtime exceptions are not caught here.
	 */
	private Bitmap GetBitmapSync(Context context, Rect desSize, String imageLink, String imageFileName){
		if (imageLink == null) {
			return null;
		}
		try {
			//get bitmap from the app's private cache folder
			return Utils.LoadBitmapFromPrivateCacheFile(context, imageFileName, desSize);				
		} catch (OutOfMemoryError e) {
			Log.i("nth", getClass().getSimpleName()+" - GetBitmap - OutOfMemoryError");
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public File GetItemBitmapFile(Context context) {
		// Returns a file only if it already exists; a null folder or a missing file gives null,
		// and an unset IMAGE_FILE_NAME throws from the File constructor.
		File savedFolder = FileUtils.getTumblrFile(context);
		if(savedFolder != null){
			File imageFile = new File(savedFolder, GetParams().getAsString(IMAGE_FILE_NAME));
			if(imageFile.exists()){
				return imageFile;
			}
		}
		return null;
	}
}
