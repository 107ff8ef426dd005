/*
 * Supplies a folder's thumbnail as a Bitmap and keeps it in a field after the first successful
 * load. Folders other than the browse-all tag are read from bundled assets by their name, while
 * the browse-all folder is read from a file named "all" in the folder that
 * FileUtils.getLandevikThumbnailsFile returns. refreshThumbnailsBitmap empties that field so the
 * next call loads the thumbnail again. GetItemBitmapSync always returns null, so a folder has no
 * full-size image.
 */
package com.landevik.app.model.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.landevik.app.Configs;
import com.landevik.app.Definications;
import com.landevik.app.utils.FileUtils;
import com.landevik.app.utils.Utils;

import java.io.File;

public class FolderItem extends Item {
	public static final String IMAGE_TYPE_THUMBNAIL_EXTENSION = ".jpg";
	public static final String[] keys = { "id", "name" };
	public static final String ID = keys[0];
	public static final String NAME = keys[1];

	private Bitmap itemThumbnailBitmap = null;
	@Override
	public Bitmap GetItemThumbnailBitmapSync(Context context) {
		// A failed load leaves the field null, so every later call tries to load again instead of
		// remembering the failure.
		if (itemThumbnailBitmap != null) {
			return itemThumbnailBitmap;
		}

		// With no NAME stored, equalsIgnoreCase below is false and toLowerCase throws inside the
		// try, so the catch sets the result to null.
		String lastFolderName = params.getAsString(FolderItem.NAME);
		// Any folder other than browse-all loads its thumbnail from bundled assets by its
		// lowercased name, e.g. "Happy" gives LANDEVIK_THUMBNAILS_PATH + "happy.jpg".
		if (!Configs.TAG_BROWSEALL.equalsIgnoreCase(lastFolderName)) {
			try {
				itemThumbnailBitmap = Utils.LoadBitmapFromInputStream(context.getAssets()
						.open(Definications.LANDEVIK_THUMBNAILS_PATH + lastFolderName.toLowerCase() + IMAGE_TYPE_THUMBNAIL_EXTENSION));
			} catch (Exception e) {
				itemThumbnailBitmap = null;
				Log.w("nth", getClass().getSimpleName() + " - GetItemThumbnailBitmapSync - e =" + e);
			}
		} else {
			// The browse-all folder always uses the fixed name "all" and is decoded from app
			// storage with THUMBNAIL_IMAGE_SIZE, not from assets.
			lastFolderName = "all";
			if (lastFolderName != null) {
				File landevikThumbFolder = FileUtils.getLandevikThumbnailsFile(context);
				File imageFile = new File(landevikThumbFolder, lastFolderName
						+ Definications.IMAGE_TYPE_THUMBNAIL_EXTENSION);
				try {
					itemThumbnailBitmap = Utils.LoadBitmapFromFile(imageFile, Definications.THUMBNAIL_IMAGE_SIZE);
				} catch (Exception e) {
					itemThumbnailBitmap = null;
				}
			}
		}
		return itemThumbnailBitmap;
	}

	@Override
	public Bitmap GetItemBitmapSync(Context context) {
		return null;
	}
	/**
	 * Drops the stored thumbnail so the next GetItemThumbnailBitmapSync call loads it again.
	 */
	public void refreshThumbnailsBitmap(){
		itemThumbnailBitmap = null;
	}
}
