package com.landevik.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's wallpaper service: it keeps the bitmap it is given. (Robolectric's own one for SDK 35
 * names a class of a later SDK and can't load.)
 */
@Implements(WallpaperManager.class)
public class Wallpaper {
	static Bitmap current;

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		current = bitmap;
	}
}
