/*
 * Static helpers for an Android image app: they save, copy, load and downsample bitmaps, and wrap
 * preferences, date formatting, sharing and posting intents, async task launching, progress
 * dialogs and network checks. The save and copy helpers first try a folder on mounted external
 * storage, through GetAppPublicStorage or GetGalleryPublicStorage. When external storage is not
 * mounted they fall back to the app's internal files directory and return the absolute path, or
 * null on failure. saveItemToPhoneGallery and shareOneImage chain an item's bitmap through
 * SaveBitmapToGallery, then into a media scan or a share chooser. The class keeps no mutable
 * state; isHB is fixed once when the class loads.
 */
package com.landevik.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.model.Model;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.image.cropimage.CropImage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executor;

public class Utils
{
	/**
	 * Shared result codes: RESULT_SUCCESS is 0 and RESULT_FAILED is -1. CopyFile and
	 * CopyFileToInternal instead return 1 on failure, so their callers must compare only against
	 * RESULT_SUCCESS.
	 */
	public static final int RESULT_FAILED = -1;
	public static final int RESULT_SUCCESS = 0;
	/**
	 * Copy buffer size for CopyFile and CopyFileToInternal, which is 102400 bytes.
	 */
	private static final int FILE_BUFFER_SIZE = 100 * 1024; // 100 K

	/**
	 * Subfolder created inside the public Pictures directory by GetAppPublicStorage.
	 */
	private static final String PUBLIC_FOLDER = ".Landevik";
	/**
	 * Evaluated once at class load; executeAsyncTask uses it to choose executeOnExecutor over
	 * execute.
	 */
	private static boolean isHB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	/**
	 * Name of the private preferences file read and written by LoadSharedPreferences and
	 * SaveSharedPreferences.
	 */
	private static final String PREFERENCES_FILE_NAME = "preferencesv2";

	public static int SaveBitmapToFile(Bitmap bitmap, File des)
	{
		// Returns RESULT_FAILED when either argument is null or when opening, compressing or
		// writing throws; otherwise it returns RESULT_SUCCESS after compressing at quality 100.
		int result = RESULT_FAILED;
		if (bitmap != null && des != null)
		{
			try
			{
				FileOutputStream fos = new FileOutputStream(des);
				bitmap.compress(Definications.IMAGE_TYPE, 100, fos);
				fos.flush();
				fos.close();
				result = RESULT_SUCCESS;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	// For devices which have no SD cards, this methods will help saving to the
	// device's memory.
	private static String SaveBitmapToInternalStorage(Context ctx, Bitmap bitmap, String fileName)
	{
		// Returns null on a null bitmap or file name and on any exception. On success it returns
		// the path under ctx.getFilesDir(), where openFileOutput writes.
		String result = null;
		if (bitmap != null && fileName != null)
		{
			try
			{
				OutputStream os = ctx.getApplicationContext().openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				bitmap.compress(Definications.IMAGE_TYPE, Definications.IMAGE_COMPRESS_QUALITY, os);
				os.flush();
				os.close();
				File file = new File(ctx.getFilesDir(), fileName);
				result = file.getAbsolutePath();
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}

	public static String SaveBitmapToShareFolder(Bitmap bitmap, Context ctx)
	{
		String result = null;
		if (bitmap != null && ctx != null)
		{
			// The file name is the current time in milliseconds plus the configured extension, so
			// two saves within the same millisecond would target the same name.
			String fileName = Long.toString(new Date().getTime()) + Definications.IMAGE_TYPE_EXTENSION;
			File folder = GetAppPublicStorage();
			if (folder != null)
			{
				// If mkdir fails, mkdirs also creates missing parents. The result of mkdirs is not
				// checked, so a folder that still cannot be made makes SaveBitmapToFile fail, and
				// the method returns null.
				if (!folder.exists())
				{
					if (!folder.mkdir())
					{
						folder.mkdirs();
					}
				}
				if (folder != null)
				{
					File des = new File(folder, fileName);
					if (SaveBitmapToFile(bitmap, des) == RESULT_SUCCESS)
					{
						result = des.getAbsolutePath();
					}
				}

			}
			else
			{
				// Reached only when external storage is not mounted; the image then goes to the
				// internal files directory under the same time-based name.
				if (ctx != null)
				{
					result = SaveBitmapToInternalStorage(ctx, bitmap, fileName);
				}
			}
		}
		return result;
	}

	public static String SaveBitmapToGallery(Bitmap bitmap, Context ctx)
	{
		String result = null;
		if (bitmap != null && ctx != null)
		{
			// Same flow as SaveBitmapToShareFolder, but the target is the public Downloads
			// directory rather than the app's Pictures subfolder.
			String fileName = Long.toString(new Date().getTime()) + Definications.IMAGE_TYPE_EXTENSION;
			File folder = GetGalleryPublicStorage();
			if (folder != null)
			{
				if (!folder.exists())
				{
					if (!folder.mkdir())
					{
						folder.mkdirs();
					}
				}
				if (folder != null)
				{
					File des = new File(folder, fileName);
					if (SaveBitmapToFile(bitmap, des) == RESULT_SUCCESS)
					{
						result = des.getAbsolutePath();
					}
				}

			}
			else
			{
				if (ctx != null)
				{
					result = SaveBitmapToInternalStorage(ctx, bitmap, fileName);
				}
			}
		}
		return result;
	}

	public static Bitmap LoadBitmapFromInputStream(InputStream is)
	{
		Log.v("111", "111");
		Bitmap bitmap = null;
		// A null stream returns null without touching BitmapFactory.
		if (is != null)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			boolean retry;
			// Marked at its start, so that a retry decodes the whole stream again.
			is = new BufferedInputStream(is);
			is.mark(Integer.MAX_VALUE);

			// On OutOfMemoryError the sample size doubles (2, 4, 8...) and decoding is retried.
			// The loop ends only on success, IllegalArgumentException or a stream that cannot be
			// rewound, and the latter two leave the result null.
			do
			{
				try
				{
					// Get the resource bitmap
					bitmap = BitmapFactory.decodeStream(is, null, options);
					retry = false;
				}
				catch (java.lang.IllegalArgumentException e1)
				{
					retry = false;
					Log.e("nth", "LoadBitmapFromInputStream - Illegal argument exception.");
				}
				catch (java.lang.OutOfMemoryError e2)
				{
					// Try again and resample
					options.inSampleSize *= 2;
					try
					{
						// Rewinds to the mark set before the loop, so the next pass decodes from
						// the first byte at the larger sample size.
						is.reset();
						retry = true;
					}
					catch (IOException e3)
					{
						retry = false;
					}
					Log.i("nth", "LoadBitmapFromInputStream - Out of memory! resampling to " + options.inSampleSize);
				}
			} while (retry);
		}
		return bitmap;
	}

	public static Bitmap LoadBitmapFromInputFile(String filePath)
	{
		Log.v("222", "222");
		Bitmap bitmap = null;
		// Unlike the stream variant, no rewind is needed: each retry reopens the file by path. The
		// loop ends only on a successful decode or an IllegalArgumentException.
		if (filePath != null)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			boolean retry;

			do
			{
				try
				{
					// Get the resource bitmap
					bitmap = BitmapFactory.decodeFile(filePath, options);
					retry = false;
				}
				catch (java.lang.IllegalArgumentException e1)
				{
					retry = false;
					Log.e("nth", "LoadBitmapFromInputStream - Illegal argument exception.");
				}
				catch (java.lang.OutOfMemoryError e2)
				{
					// Try again and resample
					options.inSampleSize *= 2;
					retry = true;
					Log.i("nth", "LoadBitmapFromInputStream - Out of memory! resampling to " + options.inSampleSize);
				}
			} while (retry);
		}
		return bitmap;
	}

	/**
	 * cropView must be non-null whenever file is non-null, since its sides are read before any
	 * decode. An OutOfMemoryError during the bounds pass is not caught here and reaches the
	 * caller.
	 */
	public static Bitmap LoadBitmapFromFile(File file, Rect cropView) throws OutOfMemoryError, IOException
	{
		Log.v("333", "333");
		Bitmap bitmap = null;

		if (file != null)
		{
			// read the image bounds only
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			// This first pass reads only outWidth and outHeight and allocates no pixels. If the
			// header cannot be read, both stay at -1, the size check further down fails, and the
			// method returns null.
			bfo.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, bfo);
			fis.close();

			int mWidth = bfo.outWidth;
			int mHeight = bfo.outHeight;
			int desireWidth = 0;
			int desireHeight = 0;

			// The crop sides are ordered by the image's orientation. For a landscape image (width
			// >= height), desireWidth gets the larger crop side. For a portrait image, desireWidth
			// also gets the larger side, through the two branches below.
			if (mWidth >= mHeight)
			{// horizontal
				if (cropView.width() >= cropView.height())
				{
					desireWidth = cropView.width();
					desireHeight = cropView.height();
				}
				else
				{
					desireHeight = cropView.width();
					desireWidth = cropView.height();
				}
				Log.v("BITT`", "1");

			}
			else
			{// vertical
				if (cropView.height() >= cropView.width())
				{
					desireWidth = cropView.height();
					desireHeight = cropView.width();
				}
				else
				{
					desireHeight = cropView.height();
					desireWidth = cropView.width();
				}
				Log.v("BITT`", "2");
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			if (bfo.outHeight > 0 && bfo.outWidth > 0)
			{
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// Keeps doubling while both scaled sides still exceed the target, then steps back
				// one power of two. Example: a 4000x3000 image with an 800x600 crop goes 1, 2, 4,
				// then 8, where 500 is no longer above 800. Halving gives 4, so the decode is
				// 1000x750, at least as large as the crop. When the loop never runs, halving gives
				// 0, which BitmapFactory treats the same as 1.
				while ((bfo.outWidth / options.inSampleSize) > desireWidth && (bfo.outHeight / options.inSampleSize) > desireHeight)
				{
					options.inSampleSize *= 2;
					Log.v("BITT`", "3");
				}

				options.inSampleSize = options.inSampleSize / 2;

				try
				{
					FileInputStream fis2 = new FileInputStream(file);
					try
					{
						boolean retry;
						do
						{
							try
							{
								// Get the resource bitmap
								bitmap = BitmapFactory.decodeStream(fis2, null, options);
								retry = false;
							}
							catch (java.lang.IllegalArgumentException e1)
							{
								retry = false;
								Log.e("nth", "LoadBitmapFromFile - Illegal argument exception.");
							}
							catch (java.lang.OutOfMemoryError e2)
							{
								// Try again and resample, from the start of the file
								options.inSampleSize *= 2;
								// The first stream may have been partly consumed, so it is closed
								// and the file reopened to decode again from the start.
								fis2.close();
								fis2 = new FileInputStream(file);
								retry = true;
								Log.i("nth", "LoadBitmapFromFile - Out of memory! resampling to " + options.inSampleSize);
								Log.v("BITT`", "4");

							}
						} while (retry);

						fis2.close();

					}
					catch (java.lang.IllegalArgumentException e1)
					{
						bitmap = null;
						Log.e("nth", "LoadBitmapFromFile - Illegal argument exception.");
					}

				}
				catch (java.lang.IllegalArgumentException e1)
				{
					bitmap = null;
					Log.e("nth", "LoadBitmapFromFile - Illegal argument exception.");
				}
			}
		}

		return bitmap;
	}

	/**
	 * Decodes fileName from getAppPrivateCachePath, with the same two-pass sample-size choice as
	 * LoadBitmapFromFile. There is no OutOfMemoryError retry, so that error reaches the caller. It
	 * returns null if the name is null, the cache folder is unavailable, the file is missing or
	 * its bounds cannot be read.
	 */
	public static Bitmap LoadBitmapFromPrivateCacheFile(Context ctx, String fileName, Rect cropView) throws OutOfMemoryError, IOException
	{
		Log.v("444", "444");
		Bitmap bitmap = null;
		if (fileName != null)
		{
			// read the image bounds only
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inJustDecodeBounds = true;
			File privateCache = Utils.getAppPrivateCachePath(ctx);
			if (privateCache != null)
			{
				File file = new File(privateCache, fileName);
				if (file != null && file.exists())
				{
					FileInputStream fis = new FileInputStream(file);
					BitmapFactory.decodeStream(fis, null, bfo);
					fis.close();

					int mWidth = bfo.outWidth;
					int mHeight = bfo.outHeight;
					int desireWidth = 0;
					int desireHeight = 0;

					if (mWidth >= mHeight)
					{// horizontal
						if (cropView.width() >= cropView.height())
						{
							desireWidth = cropView.width();
							desireHeight = cropView.height();
						}
						else
						{
							desireHeight = cropView.width();
							desireWidth = cropView.height();
						}
					}
					else
					{// vertical
						if (cropView.height() >= cropView.width())
						{
							desireWidth = cropView.height();
							desireHeight = cropView.width();
						}
						else
						{
							desireHeight = cropView.height();
							desireWidth = cropView.width();
						}
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					if (bfo.outHeight > 0 && bfo.outWidth > 0)
					{
						options.inJustDecodeBounds = false;
						options.inSampleSize = 1;
						while ((bfo.outWidth / options.inSampleSize) > desireWidth && (bfo.outHeight / options.inSampleSize) > desireHeight)
						{
							options.inSampleSize *= 2;
						}

						options.inSampleSize = options.inSampleSize / 2;

						try
						{
							FileInputStream fis2 = new FileInputStream(file);
							try
							{
								// Get the resource bitmap
								bitmap = BitmapFactory.decodeStream(fis2, null, options);
								fis2.close();
							}
							catch (java.lang.IllegalArgumentException e1)
							{
								bitmap = null;
								Log.e("nth", "LoadBitmapFromInputStream - Illegal argument exception.");
							}
						}
						catch (java.lang.IllegalArgumentException e1)
						{
							bitmap = null;
							Log.e("nth", "LoadBitmapFromInputStream - Illegal argument exception.");
						}
					}
				}
			}
		}
		return bitmap;
	}

	public static String getVersionName(Context ctx, Class class1)
	{
		String res = null;
		try
		{
			ComponentName com = new ComponentName(ctx, class1);
			// ComponentName built from ctx takes its package from ctx, so this reads the version
			// name of ctx's own package. It returns null when the package manager does not know
			// it.
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(com.getPackageName(), 0);
			res = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return res;

	}

	public static void SaveInputStreamToFile(InputStream is, File file)
	{

		// The check ensures nothing is left at the target path before writing. A missing path is
		// first created as directories by mkdirs, which also makes its parents, and the leaf is
		// then deleted again. An existing file is deleted. If any step returns false, nothing is
		// written; deleting a non-empty directory fails, for example.
		if (is != null && file != null && (file.exists() || file.mkdirs()) && (!file.exists() || file.delete()))
		{
			try
			{
				OutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[512 * 1024]; // 512 K
				int read = -1;
				// Reads until read returns -1 (or 0) and writes only the bytes actually read. Both
				// streams are closed only after a full copy.
				while ((read = is.read(buffer)) > 0)
				{
					fos.write(buffer, 0, read);
				}

				is.close();
				fos.close();

			}
			catch (IOException e)
			{
				Log.w("nth", "SaveInputStreamToFile - e = " + e.getMessage());
			}
		}
	}

	/**
	 * Returns three distinct values drawn from 0 to size - 1, in draw order. Drawing continues
	 * until three different values appear, so size must be at least 3; nextInt also rejects a size
	 * of 0 or less.
	 */
	public static List<Integer> makeRandomUnique(int size)
	{

		Random rn = new Random();
		List<Integer> ls = new LinkedList<Integer>();
		while (ls.size() < 3)
		{
			int a = rn.nextInt(size);
			if (!ls.contains(a))
				ls.add(a);
		}
		return ls;

	}

	public static String ReadFileToString(String input)
	{
		Log.v("555", "555");
		try
		{
			FileInputStream fis = new FileInputStream(input);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			StringBuilder jsonString = new StringBuilder();
			try
			{

				// readLine drops line terminators and nothing is added between lines, so "a\nb"
				// comes back as "ab". Bytes are decoded with the platform default charset.
				for (String line; (line = r.readLine()) != null;)
				{
					jsonString.append(line);
				}
				// Returns null when the file cannot be opened or a read fails.
				return jsonString.toString();
			}
			catch (IOException e)
			{
				Log.i("nth", "Utils - ReadFileToString - " + e);
				return null;
			}

		}
		catch (FileNotFoundException e)
		{
			Log.i("nth", "Utils - ReadFileToString - " + e);
			return null;
		}
	}

	/**
	 * Same line joining as the path overload, so line breaks are lost; null on a read error. The
	 * stream is not closed here and stays owned by the caller.
	 */
	public static String ReadFileToString(InputStream input)
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(input));
		StringBuilder jsonString = new StringBuilder();
		try
		{

			for (String line; (line = r.readLine()) != null;)
			{
				jsonString.append(line);
			}
			return jsonString.toString();
		}
		catch (IOException e)
		{
			Log.i("nth", "Utils - ReadFileToString - " + e);
			return null;
		}
	}

	public static void SaveSharedPreferences(Context ctx, Map<String, String> map)
	{
		// Writes every entry of map into the shared preferences file with putString. Keys absent
		// from map keep their stored values, and commit writes synchronously.
		SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		Set<String> keys = map.keySet();
		for (String key : keys)
		{
			edit.putString(key, map.get(key));
		}
		edit.commit();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> LoadSharedPreferences(Context ctx)
	{
		SharedPreferences sharedPrefs = ctx.getApplicationContext().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// The unchecked cast relies on the file holding only strings, which is all
		// SaveSharedPreferences ever writes.
		return (Map<String, String>) sharedPrefs.getAll();
	}

	public static boolean isStringInList(String str, ArrayList<String> str_list)
	{
		// Comparison uses str_1.equals(str), so it is case-sensitive. An empty list or a null str
		// gives false.
		boolean match = false;
		for (String str_1 : str_list)
		{
			if (str_1.equals(str))
			{
				match = true;
				break;
			}
		}
		return match;
	}

	public static boolean isExternalStorageAvailable()
	{
		boolean state = false;
		String extStorageState = Environment.getExternalStorageState();
		// Only the fully mounted, writable state counts; read-only and other states return false.
		if (Environment.MEDIA_MOUNTED.equals(extStorageState))
		{
			state = true;
		}
		return state;
	}

	// -------------------------------------------------
	/*
	 * 1 = failed / 0 = success
	 */
	public static int CopyFile(File src, File des, boolean overwrite)
	{
		int result = 1;
		if (src != null && des != null)
		{
			if (src.exists()) // src file must exist
			{
				// With overwrite set, an existing destination is deleted first, and if that delete
				// fails the copy is skipped and 1 is returned. Without overwrite, any existing
				// destination is left as it is and 1 is returned.
				if (!des.exists() || (overwrite && des.delete())) // des file
																	// must not
																	// exist unless
																	// overwritten
				{
					try
					{
						InputStream is = new FileInputStream(src);
						OutputStream os = new FileOutputStream(des);
						byte[] buffer = new byte[FILE_BUFFER_SIZE];
						int read = -1;
						while ((read = is.read(buffer)) > 0)
						{
							os.write(buffer, 0, read);
						}

						is.close();
						os.close();
						result = 0;
					}
					catch (IOException e)
					{
						Log.w("nth", "Utils - CopyFile failed " + src, e);
					}

				}

			}
		}

		return result;
	}

	/*
	 * 1 = failed / 0 = success
	 */
	public static int CopyFileToInternal(File src, Context ctx)
	{
		int result = 1;
		if (src != null)
		{
			try
			{
				InputStream is = new FileInputStream(src);
				// Writes into the internal files directory under the source file's own name,
				// replacing any file with that name. CopyFileToShareFolder rebuilds the same path
				// from getFilesDir().
				OutputStream os = ctx.getApplicationContext().openFileOutput(src.getName(), Context.MODE_WORLD_READABLE);
				byte[] buffer = new byte[FILE_BUFFER_SIZE];
				int read = -1;
				while ((read = is.read(buffer)) > 0)
				{
					os.write(buffer, 0, read);
				}

				is.close();
				os.close();
				result = 0;
			}
			catch (IOException e)
			{
				Log.w("nth", "Utils - CopyFileToInternal failed " + src, e);
			}
		}

		return result;
	}

	// ----------------------------------------------------
	public static File GetAppPublicStorage()
	{
		if (isExternalStorageAvailable())
		{
			// Returns the app's subfolder under the public Pictures directory without creating it.
			// Callers create it, and null means external storage is not mounted.
			File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			return new File(publicRoot, PUBLIC_FOLDER);
		}
		return null;
	}

	public static File GetGalleryPublicStorage()
	{
		if (isExternalStorageAvailable())
		{
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		}
		return null;
	}

	public static String CopyFileToShareFolder(File src)
	{
		// With no context, the internal-storage fallback is skipped, so this returns null whenever
		// external storage is not mounted.
		return CopyFileToShareFolder(src, null);
	}

	public static String CopyFileToShareFolder(File src, Context ctx)
	{
		String result = null;
		if (src != null)
		{
			File folder = GetAppPublicStorage();
			if (folder != null)
			{
				if (!folder.exists())
				{
					if (!folder.mkdir())
					{
						folder.mkdirs();
					}
				}
				if (folder != null)
				{
					String srcName = src.getName();
					// The check is a substring test, so an extension anywhere in the name counts.
					// "photo" becomes "photo.png", while "a.jpg.tmp" keeps its name. The copy
					// always overwrites an existing file of that name.
					if (!srcName.contains(".jpg") && !srcName.contains(".png") && !srcName.contains(".gif"))
					{
						srcName += ".png";
					}

					File des = new File(folder, srcName);
					if (CopyFile(src, des, true) == RESULT_SUCCESS)
					{
						result = des.getAbsolutePath();
					}
				}

			}
			else
			{
				// When external storage is not mounted and ctx is given, the source is copied into
				// internal storage, and the result is that file's path under getFilesDir().
				if (ctx != null)
				{
					if (CopyFileToInternal(src, ctx) == RESULT_SUCCESS)
					{
						File des = new File(ctx.getFilesDir(), src.getName());
						result = des.getAbsolutePath();
					}
				}
			}
		}
		return result;
	}

	public static void SetWallpaper(Context ctx, Bitmap bitmap)
	{
		// Does nothing on a null context or bitmap. An IOException from the wallpaper manager is
		// logged, not thrown.
		if (ctx != null && bitmap != null)
		{
			WallpaperManager wpm = WallpaperManager.getInstance(ctx.getApplicationContext());

			try
			{
				wpm.setBitmap(bitmap);
			}
			catch (IOException e)
			{
				Log.w("nth", "Utils - SetWallpaper failed ", e);
			}

		}
	}

	// --------------------------------------------------
	public static long getUsedAppCacheSize(Context ctx)
	{
		// Sums the sizes of the direct children of the internal files directory and of the private
		// cache directory. Contents of subdirectories are not added.
		long result = 0;
		File root = ctx.getFilesDir();
		if (root != null)
		{
			File[] childrenFiles = root.listFiles();
			if (childrenFiles != null)
			{
				for (File file : childrenFiles)
				{
					result += file.length();
				}
			}
		}
		root = getAppPrivateCachePath(ctx);
		if (root != null)
		{
			File[] childrenFiles = root.listFiles();
			if (childrenFiles != null)
			{
				for (File file : childrenFiles)
				{
					result += file.length();
				}
			}
		}
		return result;
	}

	public static void clearAppCache(Context ctx)
	{
		File root = ctx.getFilesDir();
		if (root != null)
		{
			File[] childrenFiles = root.listFiles();
			if (childrenFiles != null)
			{
				// Deletes the direct children of both folders. File.delete fails on non-empty
				// subdirectories, so those stay along with their contents.
				for (File file : childrenFiles)
				{
					file.delete();
				}
			}
		}
		root = getAppPrivateCachePath(ctx);
		if (root != null)
		{
			File[] childrenFiles = root.listFiles();
			if (childrenFiles != null)
			{
				for (File file : childrenFiles)
				{
					file.delete();
				}
			}
		}
	}

	// -------------------------------------------------
	public static File getAppPrivatePath(Context ctx, String type)
	{
		File res = null;
		// When external storage is mounted, this returns the external files directory for type.
		// Otherwise it returns the internal files directory and type is ignored.
		if (Utils.isExternalStorageAvailable())
		{
			res = ctx.getExternalFilesDir(type);
		}
		else
		{
			res = ctx.getFilesDir();
		}

		return res;
	}

	public static File getAppPrivateCachePath(Context ctx)
	{
		File res = null;
		if (Utils.isExternalStorageAvailable())
		{
			res = ctx.getExternalCacheDir();
		}
		else
		{
			res = ctx.getCacheDir();
		}
		
		// Creates the cache directory if it is missing, so callers such as
		// LoadBitmapFromPrivateCacheFile can build file paths in it directly.
		if (res != null && !res.exists())
		{
			res.mkdirs();
		}

		return res;
	}

	// ---------------------------------------
	public static String getDateTimeFromSeconds(String seconds)
	{
		String res = "";
		if (seconds != null)
		{
			try
			{
				// Input is whole seconds since the epoch, multiplied by 1000 to get milliseconds.
				// A non-numeric string, like a null one, yields an empty string. Formatting uses
				// the default locale and time zone.
				Long sec = Long.parseLong(seconds);
				SimpleDateFormat formatter = new SimpleDateFormat("EEE, MM/dd/yyyy-hh:mma");
				res = formatter.format(new Date(sec * 1000));
			}
			catch (Exception e)
			{
			}
		}
		return res;
	}

	public static String getDateTimeFromDate(Date date)
	{
		String res = "";
		if (date != null)
		{
			try
			{
				// Same layout as getDateTimeFromSeconds except for a space instead of a dash
				// between date and time.
				SimpleDateFormat formatter = new SimpleDateFormat("EEE, MM/dd/yyyy hh:mma");
				res = formatter.format(date);
			}
			catch (Exception e)
			{
			}
		}
		return res;
	}

	public static String getDateTimeFromDate2(Date date)
	{
		String res = "";
		if (date != null)
		{
			try
			{
				// Four or more pattern letters give the full weekday and month names. The result
				// keeps the trailing ", ", so callers can append more text directly.
				SimpleDateFormat formatter = new SimpleDateFormat("EEEEEE, MMMMMM d, ");
				res = formatter.format(date);
			}
			catch (Exception e)
			{
			}
		}
		return res;
	}

	public static String getDateTimeFromDate3(Date date)
	{
		String res = "";
		if (date != null)
		{
			try
			{
				// Yields only the year and 24-hour time, for example a time of 14:05 prints as the
				// year followed by " - 14:05".
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy - HH:mm");
				res = formatter.format(date);
			}
			catch (Exception e)
			{
			}
		}
		return res;
	}

	public static Date convertStringToDate(String mDate, String mFormat)
	{
		Date mDateResualt = null;
		if (mDate != null && mFormat != null)
		{
			// An invalid pattern in mFormat throws IllegalArgumentException here, outside the try.
			// An unparsable date string only returns null.
			java.text.SimpleDateFormat mySimpleDateFormat = new java.text.SimpleDateFormat(mFormat);
			try
			{
				mDateResualt = mySimpleDateFormat.parse(mDate);
			}
			catch (ParseException e)
			{
			}
		}
		return mDateResualt;
	}

	public static String getCurrentDate()
	{
		// Used by addCustomItem for the created and modified stamps; fields use 24-hour time and
		// are zero-padded.
		return (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());
	}

	// -----------------------------------------

	public static void PostToFacebook(Activity ctx, String imagePath)
	{
		if (imagePath != null)
		{
			try
			{
				// The dialog is indeterminate and can be cancelled. It is passed, with the
				// Facebook object and path, to LogoutFacebookRequestListener, which runs after the
				// logout request completes. Any exception here is swallowed.
				ProgressDialog pd = ProgressDialog.show(ctx, "", "loading...", true, true);

				Facebook facebook = new Facebook(ctx.getString(R.string.facebook_Your_APP_ID));
				AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
				mAsyncRunner.logout(ctx, new LogoutFacebookRequestListener(ctx, facebook, imagePath, pd));
			}
			catch (Exception e)
			{
			}
		}
	}

	public static void PostToTwitter(Activity ctx, String imagePath)
	{
		if (imagePath != null)
		{
			try
			{
				// The image path is URL-encoded and sent as the tweet text in the tweet-intent
				// address, which is opened with ACTION_VIEW. Any failure, such as no app to handle
				// it, is swallowed.
				String message = URLEncoder.encode(imagePath, "utf-8");

				String url_Callback = "https://twitter.com/intent/tweet?text=" + message;

				ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_Callback)));
			}
			catch (Exception e)
			{
			}
		}
	}

	// --------------------------------------------

	public static void startCroppingActivity(Activity ctx, Uri uri)
	{
		Intent imageEditIntent = new Intent(ctx, CropImage.class);
		// Only the path part of the URI is passed on, and the result comes back to ctx under
		// request code ACTIVITY_CROP_FROM_CAMERA.
		imageEditIntent.putExtra("image-path", uri.getPath());
		imageEditIntent.putExtra("scale", true);
		imageEditIntent.putExtra("return-data", true);
		ctx.startActivityForResult(imageEditIntent, Definications.ACTIVITY_CROP_FROM_CAMERA);
	}

	@SuppressLint("NewApi")
	public static void executeAsyncTask(Executor THREAD_POOL_EXECUTOR, AsyncTask<String, Void, Integer> aSyncTask,
			String[] params)
	{

		// On Honeycomb and later the task runs on the given executor; on older versions the
		// executor argument is ignored and plain execute is used.
		if (isHB)
		{
			aSyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		}
		else
		{
			aSyncTask.execute(params);
		}
	}

	@SuppressLint("NewApi")
	public static void executeAsyncTask(Executor THREAD_POOL_EXECUTOR, AsyncTask<Void, Void, Bitmap> aSyncTask)
	{

		Log.i("nth", "Utils - executeAsyncTask - isHB = " + isHB);

		if (isHB)
		{
			aSyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
		else
		{
			aSyncTask.execute();
		}
	}

	/**
	 * Returns the dialog shown, or the one given when there was one already, for the caller to keep
	 * and later hand to hideDialog.
	 */
	static public ProgressDialog showDialog(Context ctx, ProgressDialog progressDialog, String title, String message)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
		return progressDialog;
	}

	/**
	 * Dismisses but does not clear the caller's reference. The caller must set its field back to
	 * null, or a later showDialog call will return the dismissed dialog instead of showing a new
	 * one.
	 */
	static public void hideDialog(Context ctx, ProgressDialog progressDialog)
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

	}

	public static int saveItemToPhoneGallery(Context mContext, Item item)
	{
		int result = RESULT_FAILED;
		if (mContext != null && item != null)
		{

			try
			{
				if (item != null)
				{

					// The bitmap is obtained synchronously and saved to the public Downloads
					// directory. SingleMediaScanner is then started so the file gets indexed, and
					// RESULT_SUCCESS is returned without waiting for the scan.
					Bitmap bitmap = item.GetItemBitmapSync(mContext);
					String path = Utils.SaveBitmapToGallery(bitmap, mContext);
					if (path != null)
					{
						new SingleMediaScanner(mContext, path);
						result = RESULT_SUCCESS;
					}

				}
			}
			catch (Exception e)
			{
				result = RESULT_FAILED;
			}
		}
		return result;
	}

	/*
	 * -1 = no success / 0 = success
	 */
	public static int shareOneImage(Activity mActivity, Context mContext, Item item)
	{
		Log.v("666", "666");
		// The result starts as RESULT_SUCCESS and changes only for null arguments or an exception.
		// If the save returns no path, no chooser is shown and RESULT_SUCCESS is still returned.
		int result = RESULT_SUCCESS;
		if (mContext != null && item != null)
		{
			try
			{
				if (item != null)
				{
					Bitmap bitmap = item.GetItemBitmapSync(mContext);
					String path = Utils.SaveBitmapToGallery(bitmap, mContext);

					if (path != null)
					{

						// The main ACTION_SEND intent is always typed image/jpeg. The second
						// intent uses the "android.intent.action.SEND_MSG" action and takes
						// image/png when the path contains ".png". It is offered as an extra entry
						// at the top of the chooser.
						Intent it = new Intent(Intent.ACTION_SEND);
						it.setType("image/jpeg");

						File file = new File(path);
						Uri uri = Uri.fromFile(file);

						it.putExtra(Intent.EXTRA_STREAM, uri);

						Intent htcIntent;
						htcIntent = new Intent("android.intent.action.SEND_MSG");
						if (path.contains(".png"))
						{
							htcIntent.setType("image/png");
						}
						else
						{
							htcIntent.setType("image/jpeg");
						}

						htcIntent.putExtra(Intent.EXTRA_STREAM, uri);
						it.putExtra("share", "Landevik");

						Intent openInChooser = Intent.createChooser(it, "");

						openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { htcIntent });

						mActivity.startActivity(openInChooser);
					}

				}
			}
			catch (Exception e)
			{
				result = RESULT_FAILED;
			}
		}
		else
		{
			result = RESULT_FAILED;
		}
		return result;
	}

	public static int getscrOrientation(Context mContext)
	{
		Configuration orientation = mContext.getResources().getConfiguration();
		// Returns the Configuration orientation constant, such as ORIENTATION_PORTRAIT or
		// ORIENTATION_LANDSCAPE.
		return orientation.orientation;
	}

	public static Intent getSharingIntent(Activity mActivity, String path)
	{
		Intent result = null;
		try
		{
			if (path != null)
			{
				result = new Intent();
				if (path != null)
				{

					result.putExtra("drm_content", false);
					Uri uri = Uri.fromFile(new File(path));

					Log.i("MesssagingImageManActivity", "onItemClick - uri = " + uri);

					if (path.contains(".jpg"))
					{
						result.setDataAndType(uri, "image/jpeg");
					}
					else if (path.contains(".png"))
					{
						result.setDataAndType(uri, "image/png");
					}
					else
					{
						result.setDataAndType(uri, "image/*");
					}
				}
			}
		}
		catch (Exception e)
		{
			result = null;
		}

		return result;
	}

	public static int returnImageToPicker(Activity mActivity, String path)
	{
		int result = RESULT_FAILED;
		try
		{
			Intent intent = getSharingIntent(mActivity, path);
			if (intent != null)
			{
				// Sets the intent as this activity's result and finishes it, so this only works
				// when the activity was started for a result.
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
				result = RESULT_SUCCESS;
			}
			else
			{
				result = RESULT_FAILED;
			}
		}
		catch (Exception e)
		{
			result = RESULT_FAILED;
		}
		return result;
	}

	public static int addCustomItem(Context ctx, Model model, Item item, Bitmap bitmap)
	{
		// Only the given item's file name and ID are used, each prefixed with the current time in
		// milliseconds. For example, a time of 123 and a file name of "a.png" give "123a.png". The
		// passed bitmap, not the item's own, is saved.
		Item cusItem = new Item();
		cusItem.setParam(Item.TYPE, "custom");
		String currentDateandTime = Utils.getCurrentDate();
		cusItem.setParam(Item.CREATED_DATE, currentDateandTime);
		cusItem.setParam(Item.MODIFIED_DATE, currentDateandTime);
		String idString = Long.toString(new Date().getTime());
		cusItem.setParam(Item.FILE_NAME, idString + item.getParam(Item.FILE_NAME));
		cusItem.setParam(Item.ID, idString + item.getParam(Item.ID));

		if (cusItem.SaveBitmap(ctx, bitmap) == RESULT_SUCCESS)
		{
			Vector<Item> itemsList = new Vector<Item>();
			itemsList.add(cusItem);

			// The item is registered only after the bitmap save succeeds. The task runs
			// synchronously with a one-element list and a null third argument.
			model.executeTaskSync(TaskType.CREATE_ITEM_CUSTOM, itemsList, null);
			return RESULT_SUCCESS;

		}
		return RESULT_FAILED;
	}

	public static boolean checkNetworkAvailable(Context context)
	{
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Looks only at the current active network, which must be both available and connected.
		if (ni != null && ni.isAvailable() && ni.isConnected())
		{
			result = true;
		}

		return result;
	}

	
	/*
	 * return type: RESULT_FAILED = not available / 0 = wifi / 1 = mobile data
	 */
	public static int getAvailableNetworkType(Context context)
	{
		int result = RESULT_FAILED;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi is checked first, so with both Wi-Fi and mobile connected the Wi-Fi value is
		// returned.
		if (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected())
		{
			result = Definications.WIFI_NETWORK_CONNECTED;
		}
		else if(mobiInfo != null && mobiInfo.isAvailable() && mobiInfo.isConnected())
		{
			result = Definications.MOBI_NETWORK_CONNECTED;
		}

		return result;
	}

	/**
	 * Scans a single file. The constructor connects, onMediaScannerConnected starts the scan of
	 * mPath, and onScanCompleted disconnects, so each instance handles one scan and then releases
	 * its connection.
	 */
	public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
	{

		private MediaScannerConnection mMs;
		private String mPath;

		public SingleMediaScanner(Context context, String path)
		{
			mPath = path;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		@Override
		public void onMediaScannerConnected()
		{
			mMs.scanFile(mPath, null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri)
		{
			mMs.disconnect();
		}
	}

}
