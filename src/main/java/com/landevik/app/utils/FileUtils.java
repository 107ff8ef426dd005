/*
 * Resolves the app's picture folders, creates them with a thumbnail subfolder in both external and
 * internal storage, and saves, moves, copies, deletes and scans image files together with their
 * thumbnails. Saving a bitmap into the custom or favorites folder writes the image first and then
 * derives a thumbnail into that folder's THUMBNAILS_FOLDER subfolder. The move methods load a
 * bitmap, run that save, and delete the source only when the save returns 0. All members are
 * static and share no mutable state. Most methods log or swallow exceptions and report failure as
 * -1, null, false or an empty collection.
 */
package com.landevik.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Log;

import com.landevik.app.Definications;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Vector;

/*
 * This class will manager files in application, remove, copy, get corresponding thumbnail for files etc.
 */
public class FileUtils {
    /**
     * Reserved folder names that the external scan methods compare against directory names;
     * THUMBNAILS_FOLDER is also appended under each content folder as the place thumbnails are
     * written and deleted.
     */
    public static final String FAVORITES_FOLDER = "Favorites";
    public static final String THUMBNAILS_FOLDER = "_Thumbnails";
    public static final String TUMBLR_FOLDER = "_Tumblr";

    /**
     * will give the uri to favorite data
     */
    public static File getFavoriteFile(Context context) {
        // f stays null when Utils cannot resolve the app picture directory, and callers receive
        // that null.
        File pictureDir = Utils.getAppPrivatePath(context, Environment.DIRECTORY_PICTURES);
        File f = null;
        if (pictureDir != null) {
            f = new File(pictureDir, Definications.FOLDER_FAVORITES);
        }
        return f;
    }

    /**
     * will give the uri to custom data
     */
    public static File getCustomFile(Context context) {
        File pictureDir = Utils.getAppPrivatePath(context, Environment.DIRECTORY_PICTURES);
        File f = null;
        if (pictureDir != null) {
            f = new File(pictureDir, Definications.FOLDER_CUSTOM);
        }
        return f;
    }

    /**
     * will give the uri to tumblr data
     */
    public static File getTumblrFile(Context context) {
        // Unlike the sibling getters, this returns the app cache directory itself with no
        // subfolder appended.
        return Utils.getAppPrivateCachePath(context);
    }

    /**
     * will give the uri to landeVik thumbnail data
     */
    public static File getLandevikThumbnailsFile(Context context) {
        File pictureDir = Utils.getAppPrivatePath(context, Environment.DIRECTORY_PICTURES);
        File f = null;
        if (pictureDir != null) {
            f = new File(pictureDir, Definications.FOLDER_LANDEVIK_THUMBNAILS);
        }
        return f;
    }

    /**
     * will give the uri to favorite thumbnail data
     */
    public static File getFavoriteThumbnailsFile(Context context) {
        File pictureDir = Utils.getAppPrivatePath(context, Environment.DIRECTORY_PICTURES);
        File f = null;
        if (pictureDir != null) {
            // Nested path of the favorites folder plus THUMBNAILS_FOLDER, the same location
            // saveBitmapToFavorite writes thumbnails to.
            f = new File(pictureDir, Definications.FOLDER_FAVORITES + File.separator + THUMBNAILS_FOLDER);
        }
        return f;
    }

    /**
     * Builds the same folder tree under two roots: the external Pictures directory, only when
     * external storage is available, and then the internal files directory in every case.
     */
    public static void createAppDirs(Context context) {
        if (Utils.isExternalStorageAvailable()) {
            File strgPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            createFolders(strgPath);
        }

        File strgPath = context.getFilesDir();
        createFolders(strgPath);

    }

    /**
     * One mkdirs call per name in Definications.FOLDERS creates both the content folder and its
     * thumbnail subfolder; for a name A it creates A/_Thumbnails and therefore A too. Existing
     * directories are left as they are, the mkdirs result is ignored, and a null root is skipped.
     */
    private static void createFolders(File strgPath) {
        if (strgPath != null)
            try {

                for (String folder : Definications.FOLDERS) {
                    File f = new File(strgPath, folder + File.separator + THUMBNAILS_FOLDER);
                    Log.i("nth", "FileUtils - createFolders - f = " + f);
                    if (f != null) {
                        f.mkdirs();
                    }
                }
            } catch (Exception e) {
            }
    }

    /**
     * Mirrors createAppDirs: the item is removed from both roots, the external one only when
     * storage is available, so a file saved under either root is cleaned up.
     */
    public static void deleteItem(Context context, String folder, String fileName) {
        if (Utils.isExternalStorageAvailable()) {
            File strgPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            deleteItem(new File(strgPath, folder), fileName);
        }

        File strgPath = context.getFilesDir();
        deleteItem(new File(strgPath, folder), fileName);

    }

    /**
     * Deletes the file and then its same-named thumbnail in the folder's THUMBNAILS_FOLDER
     * subfolder; File.delete returns false rather than throwing when a file is missing, so an item
     * present in only one root or lacking a thumbnail is no error.
     */
    private static void deleteItem(File strgPath, String fileName) {
        try {
            File f = new File(strgPath, fileName);
            if (f != null) {
                f.delete();
            }
            f = new File(strgPath + File.separator + THUMBNAILS_FOLDER, fileName);
            if (f != null) {
                f.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first order matters: children are deleted before their directory because File.delete
     * fails on a non-empty directory. Any exception, such as listFiles returning null, is
     * swallowed and leaves the rest in place.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    DeleteRecursive(child);
            fileOrDirectory.delete();
        } catch (Exception e) {
        }

    }

    /**
     * Copy the sourceFile to targetFile
     *
     * @return reult
     * 0 if success
     * -1 otherwise
     */
    public static int CopyFile(File sourceFile, File targetFile,
                               boolean isForcedCopy) {
        // Copying happens only when the target is missing, or when isForcedCopy is set and
        // deleting the existing target succeeds. Short-circuiting means a non-forced call on an
        // existing target returns -1 without touching it. Data moves in 1024-byte chunks until
        // read returns -1, and 0 is set only after both streams are closed.
        int result = -1;
        try {
            if (sourceFile != null && targetFile != null) {
                if (!targetFile.exists()
                        || (isForcedCopy && targetFile.delete())) {
                    InputStream inputStream = new FileInputStream(sourceFile);
                    OutputStream outputStream = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }

                    inputStream.close();
                    outputStream.close();
                    result = 0;
                }
            }
        } catch (IOException e) {
            Log.w("ItemsManager", "CopyItem failed " + sourceFile, e);
        }
        return result;
    }

    /**
     * Create the icon used for displaying in the grid
     *
     * @param iconFile  reference to the thumbnail icon file to create
     * @param imageFile file of which the icon is created from
     */
    public static void CreateItemThumbnailIcon(File imageFile,
                                               File iconFile, Rect tumbArea) {
        // Loads the image through Utils.LoadBitmapFromFile bounded by tumbArea. It then passes the
        // bitmap's own width and height to ThumbnailUtils.extractThumbnail, so the icon keeps
        // whatever size the load produced. Any old icon is replaced by a newly compressed one
        // using the Definications thumbnail format and quality.
        if (imageFile != null && iconFile != null) {
            Bitmap bitmap = null;
            try {
                bitmap = Utils.LoadBitmapFromFile(imageFile, tumbArea);
            } catch (Exception e) {
                Log.w("nth", "FileUtils - CreateItemThumbnailIcon - loading bitmap e = " + e.getMessage());
            }
            if (bitmap != null) {
                try {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width,
                            height);
                    if (bitmap != null) {

                        if (iconFile.exists()) {
                            // delete old version
                            iconFile.delete();
                        }

                        // save new version
                        OutputStream outputStream = new FileOutputStream(
                                iconFile);

                        // A failed compress is only logged; the stream is still flushed and closed
                        // and the method returns normally.
                        if (!bitmap.compress(Definications.IMAGE_TYPE_THUMBNAIL, Definications.IMAGE_COMPRESS_QUALITY, outputStream)) {
                            Log.w("nth", "FileUtils - CreateItemThumbnailIcon - Compress to file fail");
                        }

                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (Exception e) {
                    Log.w("nth", "FileUtils - CreateItemThumbnailIcon - e = " + e.getMessage() + "String=+" + e.toString());
                }
            } else {
                Log.e("nth", "FileUtils - CreateItemThumbnailIcon - bitmap == null");
            }

        }
    }

    /**
     * the given name of the file is existent in FOLDER_CUSTOM
     *
     * @return true if existent, otherwise return false
     */
    public static boolean isFileExistInCustom(Context context, String fileName) {
        // Looks only in the directory returned by getCustomFile; exceptions count as not existing.
        boolean result = false;
        try {
            File file = new File(getCustomFile(context), fileName);
            result = file.exists();
        } catch (Exception e) {
            // dont care about this
        }
        return result;

    }

    /**
     * Take the bitmap, move to Favorites folder and delete it
     */
    public static int moveBitmapToFavorites(Context context, File bitmapFile,
                                            String fileName) {
        // Re-encodes rather than copying bytes: the file is decoded at Definications.IMAGE_SIZE
        // and written through saveBitmapToFavorite. The source is deleted only after that save
        // returns 0, so on a load or save failure the original stays and -1 is returned.
        try {
            Bitmap bitmap = Utils.LoadBitmapFromFile(bitmapFile, Definications.IMAGE_SIZE);
            if (bitmap != null) {// bitmap is created
                if (FileUtils.saveBitmapToFavorite(context, fileName, bitmap) == 0) {
                    bitmapFile.delete();
                    return 0;
                }
            }
        } catch (Exception e) {
            Log.e("nth", "FileUtils - copyBitmapToCustom - e = " + e);
        }
        return -1;
    }

    /**
     * Take the bitmap, move to Custom folder and delete it
     */
    public static int moveBitmapToCustom(Context context, File bitmapFile,
                                         String fileName) {
        // Same flow as moveBitmapToFavorites, with the custom folder as destination.
        try {
            Bitmap bitmap = Utils.LoadBitmapFromFile(bitmapFile, Definications.IMAGE_SIZE);
            if (bitmap != null) {// bitmap is created
                if (FileUtils.saveBitmapToCustom(context, fileName, bitmap) == 0) {
                    bitmapFile.delete();
                    return 0;
                }
            }
        } catch (Exception e) {
            Log.e("nth", "FileUtils - copyBitmapToCustom - e = " + e);
        }
        return -1;
    }

    /**
     * save this bitmap to custom folder
     */
    public static int saveBitmapToCustom(Context context, String nameFile,
                                         Bitmap bitmap) {
        // Writes the image, then a thumbnail of the same name into the custom folder's
        // THUMBNAILS_FOLDER at Definications.THUMBNAIL_IMAGE_SIZE. Since CreateItemThumbnailIcon
        // only logs its errors, 0 is returned once the image itself is saved, even if no thumbnail
        // was produced.
        try {
            File file = new File(getCustomFile(context), nameFile);
            if (Utils.SaveBitmapToFile(bitmap, file) == 0) {
                // create thumbnail
                CreateItemThumbnailIcon(file, new File(getCustomFile(context)
                                + File.separator + THUMBNAILS_FOLDER, nameFile),
                        Definications.THUMBNAIL_IMAGE_SIZE);
                return 0;
            }

        } catch (Exception e) {
            Log.e("nth", "FileUtils - saveBitmapToCustom - e = " + e);
        }
        return -1;
    }

    /**
     * save this bitmap to favorites folder
     */
    public static int saveBitmapToFavorite(Context context, String nameFile,
                                           Bitmap bitmap) {
        // Favorites counterpart of saveBitmapToCustom, with the same rule that the return value
        // reflects only the image save.
        try {

            File file = new File(getFavoriteFile(context), nameFile);
            if (Utils.SaveBitmapToFile(bitmap, file) == 0) {
                // create thumbnail
                CreateItemThumbnailIcon(file, new File(getFavoriteFile(context)
                                + File.separator + THUMBNAILS_FOLDER, nameFile),
                        Definications.THUMBNAIL_IMAGE_SIZE);
                return 0;

            }
        } catch (Exception e) {
            Log.e("nth", "FileUtils - saveBitmapToCustom - e = " + e);
        }
        return -1;
    }

    /**
     * Calculating the scale ratio between the src rect to fit to des rect
     */
    private static float CalculateScaleRatio(Rect srcRect, Rect desRect) {
        // Takes the larger of the two ratios, so the scaled source covers the destination in both
        // dimensions instead of fitting inside it. Example: source 200x100 and destination 100x100
        // give scaleWidth 0.5 and scaleHeight 1.0, so 1.0 is chosen and 200x100 still covers
        // 100x100. A zero-sized source yields infinity or NaN through float division.
        float result = 0;
        float scaleWidth = 0;
        float scaleHeight = 0;
        scaleWidth = (float) desRect.width() / srcRect.width();
        scaleHeight = (float) desRect.height() / srcRect.height();
        if (scaleWidth > scaleHeight) {
            result = scaleWidth;
        } else {
            result = scaleHeight;
        }

        return result;
    }

    /**
     * Scan the sdcard folder for custom all sub images
     */
    public static Collection<File> scanStorageForCustomImages(Context context) {
        // Scans external storage only and returns an empty Vector when it is unavailable. Every
        // direct subfolder except the three reserved names counts as custom. Only files directly
        // inside each such folder are collected, so nested thumbnail folders are not descended.
        Vector<File> images = new Vector<File>();
        if (Utils.isExternalStorageAvailable()) {
            File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (path != null) {
                File[] fileExternals = path.listFiles();
                if (fileExternals != null)
                    for (File filExternal : fileExternals) {
                        if (filExternal.isDirectory()
                                && !THUMBNAILS_FOLDER.equals(filExternal
                                .getName())
                                && !FAVORITES_FOLDER.equals(filExternal
                                .getName())
                                && !TUMBLR_FOLDER.equals(filExternal
                                .getName())) {
                            File[] files = filExternal.listFiles();
                            if (files != null)
                                for (File file : files) {
                                    if (file.isFile()) {
                                        images.add(file);
                                    }
                                }
                        }
                    }
            }
        }
        return images;
    }

    /**
     * Scan the sdcard folder for Favorites all sub images
     *
     * @return all images in the favorite folder
     */
    public static Collection<File> scanStorageForFavoritesImages(Context context) {
        // Collects only regular files directly inside the folder named FAVORITES_FOLDER; its
        // thumbnail subfolder fails isFile and is skipped.
        Vector<File> images = new Vector<File>();
        if (Utils.isExternalStorageAvailable()) {
            File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (path != null) {
                File[] fileExternals = path.listFiles();
                if (fileExternals != null)
                    for (File filExternal : fileExternals) {
                        if (filExternal.isDirectory()
                                && FAVORITES_FOLDER.equals(filExternal
                                .getName())) {
                            File[] files = filExternal.listFiles();
                            if (files != null)
                                for (File file : files) {
                                    if (file.isFile()) {
                                        images.add(file);
                                    }
                                }
                        }
                    }
            }
        }
        return images;
    }

    /**
     * Returns a Collection of all files contained inside {@code directory} and
     * its sub-directories, with a maximum depth specified by {@code recurse}.
     *
     * @param directory the root directory to start from.
     * @param filter    specifying which files to return. {@code null} returns all.
     * @param recurse   maximum depth of directory tree to recurse.
     */
    public static Collection<File> listFiles(File directory,
                                             FilenameFilter[] filter, int recurse) {
        // An entry is added once, at the first filter that accepts it, because of the break; a
        // null filter array accepts everything. Directories are added like files when accepted,
        // and a directory rejected by every filter is still descended.
        Vector<File> files = new Vector<File>();
        File[] entries = directory.listFiles();

        if (entries != null) {
            for (File entry : entries) {
                // If there is no filter or the filter accepts the
                // file / directory, add it to the list
                if (filter == null) {
                    files.add(entry);
                } else {
                    for (FilenameFilter fil : filter) {
                        if (fil.accept(directory, entry.getName())) {
                            files.add(entry);
                            break;

                        }
                    }
                }

                // If the file is a directory and the recurse depth
                // is not 0, recursively list the contents of the directory
                if (recurse <= -1 || recurse > 0
                        && entry.isDirectory()) {
                    recurse--;
                    files.addAll(listFiles(entry, filter, recurse));
                    recurse++;
                }
            }
        }

        return files;
    }
}
