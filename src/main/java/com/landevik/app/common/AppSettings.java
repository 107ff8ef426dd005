/*
 * Names of the settings keys, kept in an array and also exposed as named fields.
 */
package com.landevik.app.common;

public class AppSettings {
	public static String[] settings = { "isTumblrListCached", "currentItem",
			"tumblr_updated_date", "isAllTumblrListCached", "showHint",
			"scannedFolders" };

	/**
	 * Each name is copied from the array by position at class load, so reordering the array
	 * changes which key each name holds.
	 */
	public static String SETTINGS_ISTUMBLRLISTCACHED = settings[0],
			SETTINGS_CURRENT_ITEM = settings[1],
			SETTINGS_TUMBLR_UPDATED_DATE = settings[2],
			SETTINGS_ISALLTUMBLRLISTCACHED = settings[3],
			SETTINGS_SHOW_HINT = settings[4],
			SETTINGS_SCANNED_FOLDERS = settings[5];
}
