/*
 * Downloads an image URL through Downloader into a named file in the app's private cache
 * directory. It returns 0 on success and -1 otherwise. A failed or thrown download deletes the
 * partly written file, and nothing is written if the cache directory is null.
 */
package com.landevik.app.model.network;

import android.content.Context;
import android.util.Log;

import com.landevik.app.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class NetworkUtils {
	public static int downloadImage(Context context, String strImageURL, String filename){
		int result = -1;
		File sdCard = Utils.getAppPrivateCachePath(context);
		if(sdCard != null){
			File file = new File(sdCard, filename);
			Log.i("nth", "AppItem - downloadImageSync - file = " + file);
			if (file != null) {
				try {
					FileOutputStream fos = new FileOutputStream(file);
					URL url = new URL(strImageURL);
					boolean isDownloadSuccess = Downloader.download(url, fos);
					// Closed before the success check so the bytes are flushed before the file is
					// either kept or deleted.
					fos.close();
					if(isDownloadSuccess) {
						result = 0;
					}else{
						file.delete();
					}
				} catch (Exception e) {
					file.delete();
					Log.i("nth", "AppItem - downloadImageSync - Exception = " + e.getMessage());
				}
			}
		}
		return result;
	}
}
