/*
 * Holds app-wide constants: image formats and their file extensions, activity request codes,
 * result and network status codes, folder names and image size rectangles. Most values are fixed
 * literals, but several are computed once when the class loads. The file extensions follow the
 * chosen CompressFormat. The thumbnail size and the thumbnail folder path both depend on whether
 * the JVM's maximum heap is below HEAP_SIZE_THRESHOLD. There are no methods; callers read the
 * static fields directly.
 */
package com.landevik.app;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;

public class Definications {
	/**
	 * 67108864 is 64 * 1024 * 1024 bytes, that is 64 MiB.
	 */
	public static final long HEAP_SIZE_THRESHOLD = 67108864;
	public static final Bitmap.CompressFormat IMAGE_TYPE = Bitmap.CompressFormat.JPEG;
	public static final Bitmap.CompressFormat IMAGE_TYPE_THUMBNAIL = Bitmap.CompressFormat.PNG;
	/**
	 * IMAGE_TYPE is JPEG, so this yields ".jpeg"; only PNG gives ".png", and any other format also
	 * falls through to ".jpeg".
	 */
	public static final String IMAGE_TYPE_EXTENSION = IMAGE_TYPE == Bitmap.CompressFormat.PNG ? ".png"
			: ".jpeg";
	public static final String IMAGE_TYPE_THUMBNAIL_EXTENSION = IMAGE_TYPE_THUMBNAIL == Bitmap.CompressFormat.PNG ? ".png"
			: ".jpeg";
	public static final int SPACING_BETWEEN_IMAGES = 50;
	public static final int MEME_RATIO_HEIGHT = 8;
	/**
	 * Unlike its neighbours this is not final, so other code may reassign it at runtime.
	 */
	public static int MEME_MAX_NUMBER_OF_LINES = 2;

	public static final int REQUESTCODE_MEME_TUMBLR = 101;
	public static final int REQUESTCODE_MEME = 102;
	public static final int REQUESTCODE_RESULT_LOAD_IMAGE = 1887;
	public static final int REQUESTCODE_CAMERA_REQUEST = 1888;

	public static final int CONTACT_PICKER_RESULT = 2012;

	public static final int NUMBER_IMAGE_FIRST_RUN = 80;

	/**
	 * FOLDER_FAVORITES, FOLDER_CUSTOM and FOLDER_LANDEVIK_THUMBNAILS read this array by index,
	 * so keep the order.
	 */
	public static final String FOLDERS[] = { "Favorites", "Custom",
			"_Thumbnails" };
	public static final String FOLDER_FAVORITES = FOLDERS[0];
	public static final String FOLDER_CUSTOM = FOLDERS[1];
	public static final String FOLDER_THUMBNAILS = "_Thumbnails";
	public static final int CACHE_FILE = 0;
	public static final int PRIVATE_FILE = 1;

	public static final String NAME_SHARE = "share";

	public static final int FILE_BUFFER_SIZE = 1024;

	public static final String NAME_TAG_LOG = "applog";
	public static final String CODE_SHARE = "Landevik";
	public static final String PARAM_INTENT = "1";
	public static final String TYPE_FAVORITES = "favorites";
	public static final String TYPE_CUSTOM = "custom";
	public static final String TYPE_CAMERA = "camera";
	public static final String TYPE_TUMBLR = "photo";

	/**
	 * Status values: -1 for failure and 0 for success.
	 */
	public static final int RESULT_FAILED = -1;
	public static final int RESULT_SUCCESS = 0;

	public static final int TOAST_TIME = 4000; // 4 seconds

	public static final int NO_NETWORK_CONNECTED = -1;
	public static final int WIFI_NETWORK_CONNECTED = 0;
	public static final int MOBI_NETWORK_CONNECTED = 1;
	public static final int ACTIVITY_CROP_FROM_CAMERA = 100;
	public static final int IMAGE_COMPRESS_QUALITY = 90;

	private static final String LANDEVIK_THUMBNAILS_PATH_NORMAL = "HomeFolders";
	private static final String LANDEVIK_THUMBNAILS_PATH_SMALL = "HomeFoldersSmall";

	public static final Rect THUMBNAIL_IMAGE_SIZE_SMALL = new Rect(0, 0, 80, 80), THUMBNAIL_IMAGE_SIZE_NORMAL = new Rect(
			0, 0, 160, 160);
	/**
	 * Must stay above the fields that read it, because static initializers run in textual order.
	 */
	private static final Long HEAP_SIZE = Runtime.getRuntime().maxMemory();

	/**
	 * A 48 MiB maximum heap gives the 80x80 rectangle; a 128 MiB heap gives 160x160.
	 */
	public static final Rect THUMBNAIL_IMAGE_SIZE = HEAP_SIZE < HEAP_SIZE_THRESHOLD ? THUMBNAIL_IMAGE_SIZE_SMALL
			: THUMBNAIL_IMAGE_SIZE_NORMAL;
	public static final Rect IMAGE_SIZE = new Rect(0, 0, 1280, 1280);
	/**
	 * FOLDERS[2] is "_Thumbnails", the same string as FOLDER_THUMBNAILS.
	 */
	public static final String FOLDER_LANDEVIK_THUMBNAILS = Definications.FOLDERS[2];

	/**
	 * The separator is appended so callers can add a file name directly, giving for example
	 * "HomeFoldersSmall/" on a small heap.
	 */
	public static final String LANDEVIK_THUMBNAILS_PATH = (HEAP_SIZE < Definications.HEAP_SIZE_THRESHOLD ? LANDEVIK_THUMBNAILS_PATH_SMALL
			: LANDEVIK_THUMBNAILS_PATH_NORMAL)
			+ File.separator;
}
