/*
 * Shared network settings: HTTP connect and read timeouts in milliseconds, plus fixed service and
 * help addresses; NOTE_URL is computed from BASE_URL once, when the class loads.
 */
package com.landevik.app.model.network;

public class NetworkConfig {

	public static int CONNECTION_TIMEOUT = 10000;
	public static int SO_TIMEOUT = 10000;

	public static String BASE_URL = "http://www.service.example/rest/";
	public static String NOTE_URL = BASE_URL + "node";

	public static final String LANDEVIK_LINK = "http://www.app-site.example";
	
	public static final String HELP_URL = "file:///android_asset/help.htm";
}
