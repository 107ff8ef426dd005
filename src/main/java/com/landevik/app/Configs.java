package com.landevik.app;

public class Configs {
	public static final int SPLASH_TIME_OUT = 5000;
	public static final int SPLASH_TIME_OUT_FIRST_RUN = 16000;
	public static final int SPLASH_MINIMUM_SHOW_TIME = 2000;

	public static final int[] HOME_NUMBER_OF_COLUMNS = { 3, 3, 3 };
	public static final int[] TAG_FOLDER_NUMBER_OF_COLUMNS = { 3 };
	public static final int FADE_IN_DURATION = 500,
			FADE_OUT_DURATION = 500;

	// For customization
	public static final String[] CONTACT_US = { "contact@app-home.example" };
	public static final String CONTACT_US_SUBJECT = "Landevik Android";
	public static final String URL_SHARE_TWITTER = "Landevik - a funny reaction pic app for Android!  \nWhen sending a :) just isn't enough! \nhttps://play.google.com/store/apps/details?id=com.landevik.app";
	public static final String URL_SHARE_FACE_NEW = "https://play.google.com/store/apps/details?id=com.landevik.app";
	public static final String URL_SHARE_PLAY_WEB = "https://play.google.com/store/apps/details?id=com.landevik.app";
	public static final String TUMBLR_IMAGE_SIZE = "photo-url-500";
	/**
	 * Read once, when the class is initialised. It is unboxed in the comparison below.
	 */
	private static final Long HEAP_SIZE = Runtime.getRuntime().maxMemory();
	/*
	 * Tumblr photo sizes: the smallest size is 100, medium=250 and larger=500.
	 * The small thumbnail size is used on devices with a small heap.
	 */
	public static final String TUMBLR_THUMBNAIL_IMAGE_SIZE_NORMAL = "photo-url-250";
	public static final String TUMBLR_THUMBNAIL_IMAGE_SIZE_SMALL = "photo-url-100";
	/**
	 * A maximum heap under HEAP_SIZE_THRESHOLD (64 MiB) selects the 100 px Tumblr size; otherwise
	 * the 250 px size is used.
	 */
	public static final String TUMBLR_THUMBNAIL_IMAGE_SIZE = HEAP_SIZE < Configs.HEAP_SIZE_THRESHOLD ? TUMBLR_THUMBNAIL_IMAGE_SIZE_SMALL
			: TUMBLR_THUMBNAIL_IMAGE_SIZE_NORMAL;
	public static final long HEAP_SIZE_THRESHOLD = 67108864;

	public static final String[] TUMBLR_ACCOUNTS = { "pics-blog.example" };
	public static final String[] TUMBLR_ACCOUNTS_BLACKLIST = { "" };
	public static final String[] TUMBLR_ACCOUNTS_WHITELIST = { "" };
	/**
	 * A single slot, which starts at 0.
	 */
	public static final int[] TUMBLR_MAX_NUMBER_OF_IMAGES = new int[1];

	// ----------------------------------------------------------------------------
	// Normally you do not need to change anything below here ----------------

	public static final String TAGS = "BROWSE NEW/ALL,LOL,OMG," + "WTF,IDK,"
			+ "DERP,AMUSED,NOT AMUSED,FACE PALM," + "INTERESTING,"
			+ "NO THANKS," + "GROSS,SAD,MAD," + "LOVE,DEAL,PROBLEMS,"
			+ "WHATS UP,COMIC FACES,MEME," + "WIN," + "RANDOM";
	/**
	 * Takes the first comma-separated entry of TAGS, currently "BROWSE NEW/ALL". Reordering TAGS
	 * changes this value.
	 */
	public static final String TAG_BROWSEALL = Configs.TAGS.split(",")[0];
	public static final String TAG_BROWSENEW = "BROWSE NEW";
	public static final String TAG_BROWSE_FILENAME = "all";
	public static final String tagSeperator = "0";
	
	public static final int SPACING_BETWEEN_IMAGES = 50;
	
}
