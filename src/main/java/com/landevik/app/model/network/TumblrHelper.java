/*
 * Pulls photo posts from the configured accounts through a paged JSON read API and filters them by
 * tag. Kept posts go into the TaskListener's DBSupport, and progress is reported along the way.
 * GetTumblrsList walks the accounts, the per-account GetTumblrList walks whitelist tags and pages,
 * and the per-page GetTumblrList does the HTTP request with retries and the parsing. A static flag
 * blocks overlapping runs. The success and fail callbacks record in shared preferences whether the
 * full list is cached.
 */
package com.landevik.app.model.network;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.landevik.app.Configs;
import com.landevik.app.common.AppSettings;
import com.landevik.app.model.TaskListener;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.objects.TumblrItem;
import com.landevik.app.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TumblrHelper {
	/**
	 * The retry loop counts down from this value to 0 inclusive, so 2 allows up to three attempts
	 * per page.
	 */
	private static final int NUMBER_OF_RETRY = 2;
	private static TumblrHelper instance = null;
	/**
	 * Sent as the "num" page size, and also the step that the caller's start offset advances by.
	 */
	private static int POSTS_PER_READ = 50;
	/**
	 * Set for the whole of GetTumblrsList; a call made while it is set returns 0 without fetching
	 * anything.
	 */
	public static boolean isGettingTumblrList = false;
	int result = -1;

	public static TumblrHelper getInstance(){
		if(instance == null){
			instance = new TumblrHelper();
		}
		return instance;
	}

	public static void onGetTumblrListSuccess(TaskListener taskListener){
		Context context = taskListener.getContext();
		setAllTumblrListCached(true, context);
	}

	public static void onGetTumblrListFail(TaskListener taskListener){
		Context context = taskListener.getContext();
		setAllTumblrListCached(false, context);
	}
	/**
	 * Rewrites the whole preferences map with the flag set to "1" or "0". Nothing is saved when
	 * loading returns null.
	 */
	private static void setAllTumblrListCached(boolean isCached, Context context){
		Map<String, String> map = Utils.LoadSharedPreferences(context);
		if(map != null){
			if(isCached){
				map.put(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED, "1");
			}else{
				map.put(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED, "0");
			}
			Utils.SaveSharedPreferences(context, map);
			Log.i("nth", "ItemsManager - setAllTumblrListCached - isCached = " + isCached + " - result = " + Utils.LoadSharedPreferences(context).get(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED));
		}
	}

	/**
	 * Pairs each account with the blacklist and whitelist entries at the same index. Accounts past
	 * the end of either list array are skipped: with 3 accounts and 2 blacklist entries, only the
	 * first two are fetched. It returns the number of items summed over all accounts.
	 */
	public static int GetTumblrsList(TaskListener taskListener, String currentDate, int limit){
		int result = 0;
		if(!isGettingTumblrList) {
			isGettingTumblrList = true;
			for (int ii = 0; ii < Configs.TUMBLR_ACCOUNTS.length; ii++) {
				if (ii < Configs.TUMBLR_ACCOUNTS_BLACKLIST.length && ii < Configs.TUMBLR_ACCOUNTS_WHITELIST.length) {
					String tumblrBaseHost = Configs.TUMBLR_ACCOUNTS[ii];
					String blackList = Configs.TUMBLR_ACCOUNTS_BLACKLIST[ii];
					String whiteList = Configs.TUMBLR_ACCOUNTS_WHITELIST[ii];
					result += GetTumblrList(taskListener, tumblrBaseHost, blackList, whiteList, currentDate, limit);
				}
			}
			Log.i("nth", "TumblrHelper - Sync GetTumblrList");
			isGettingTumblrList = false;
		}
		return result;
	}

	public static int GetTumblrList(TaskListener taskListener, String baseHost, String blacklistTags, String whitelistTags, String currentDate, int limit){
		int result = 0;
		int start = 0;
		// Lowercased to match the lowercased tag string built for each post, so " Cats, Dogs"
		// becomes ["cats","dogs"].
		blacklistTags = blacklistTags.replace(" ", "").toLowerCase();
		whitelistTags = whitelistTags.replace(" ", "").toLowerCase();
		String[] blackListArray = blacklistTags.split(",");
		String[] whiteListArray = whitelistTags.split(",");
		for(String black : blackListArray){
			Log.i("nth", "TumblrHelper - GetTumblrList - black = " + black);
		}
		for(String white : whiteListArray){
			Log.i("nth", "TumblrHelper - GetTumblrList - white = " + white);
		}

		// Each whitelist tag is queried on its own, from offset 0. An empty whitelist string still
		// splits to [""], which gives one query with an empty tag.
		for(String whiteString : whiteListArray){
			start = 0;
			Vector<TumblrItem> list = GetTumblrList(baseHost, Integer.toString(start), whiteString, blackListArray, currentDate);
			// Paging stops at the first page that keeps nothing: null from an error or a date
			// cutoff, or an empty list when every post was filtered out.
			while(list != null){
				if(list.size() > 0){
					result = list.size() + result;
					if(taskListener != null){
						DBSupport dbSupport = taskListener.getDBSupport();
						if(dbSupport != null){
							dbSupport.addTumblrItemsList(list);
						}
						// The value reported is the start offset of the page just stored, not an
						// item count.
						taskListener.onProgress(TaskType.GET_TUMBLR_IMAGES, start);
					}
					start = start + POSTS_PER_READ;
					// A limit of 0 or less means no cap. With limit 120, pages at 0, 50 and 100
					// are fetched; start then becomes 150, which is at least 120, so the loop
					// breaks.
					if(limit > 0) {
						if (start >= limit) {
							break;
						}
					}
					list = GetTumblrList(baseHost, Integer.toString(start), whiteString, blackListArray, currentDate);
					Log.i("nth", "TumblrHelper - GetTumblrList - index = " + start);
				}else{
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Builds the start/num/tagged query and requests api/read/json on the host over HTTP port 80,
	 * retrying as needed. It returns null if the URI cannot be built, if every attempt fails, or
	 * if the date cutoff is hit before any post is kept.
	 */
	public static Vector<TumblrItem> GetTumblrList(String baseHost, String start, String tag, String[] blackListArray, String currentDate){
		Vector<TumblrItem> itemsList = null;
		Vector<NameValuePair> nameValuePair= new Vector<NameValuePair>();   
		nameValuePair.add(new BasicNameValuePair("start", start));    
		nameValuePair.add(new BasicNameValuePair("num", Integer.toString(POSTS_PER_READ)));    
		nameValuePair.add(new BasicNameValuePair("tagged", tag));
		String scheme = "http";
		String host = baseHost;
		int port = 80;
		String path = "api/read/json";
		String query = URLEncodedUtils.format(nameValuePair, "utf-8");
		URI url = null;
		try {
			url = URIUtils.createURI(scheme, host, port, path, query, null);
		} catch (URISyntaxException e) {
			Log.w("nth", "TumblrHelper - GetTumblrList - e = " + e);
			return null;
		}
		HttpGet httpRequest = new HttpGet(url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkConfig.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, NetworkConfig.SO_TIMEOUT);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpClient httpclient = new DefaultHttpClient(httpParameters); 	
		// The same request object is sent on every attempt; only a page that has posts ends the
		// loop early.
		for(int numberOfRetry = NUMBER_OF_RETRY ; numberOfRetry >= 0 ; numberOfRetry --) {
			try {
				HttpResponse response = httpclient.execute(httpRequest);
				InputStreamReader is = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
				BufferedReader rd = new BufferedReader(is);

				// Only the first line of the body is parsed. The JavaScript assignment prefix is
				// stripped so that what remains parses as a JSON object.
				String line = rd.readLine();
				JSONObject jObject = null;
				if(line != null) {
					line = line.replaceFirst("var tumblr_api_read = ", "");
					jObject = new JSONObject(line);
					JSONArray postsObject = jObject.getJSONArray("posts");
					// An empty page counts as a failed attempt and is retried
					if(postsObject.length() > 0){
						itemsList = new Vector<TumblrItem>();
						for(int jj = 0 ; jj < postsObject.length() ; jj ++){
							JSONObject post = postsObject.getJSONObject(jj);
							// Non-photo posts are dropped but still count toward the page size, so
							// a page can yield fewer than POSTS_PER_READ items.
							if("photo".equals(post.getString("type"))){
								ContentValues params = new ContentValues();
								params.put(TumblrItem.ID, post.getString("id"));
								params.put(TumblrItem.CREATED_DATE, post.getString("date-gmt"));
								if(currentDate != null){
									Log.w("nth", "TumblrHelper - GetTumblrList - currentDate = " + currentDate + " - CREATED_DATE = " + params.getAsString(TumblrItem.CREATED_DATE));
									// Stop at the first post that is not newer than currentDate
									if(currentDate.compareTo(params.getAsString(TumblrItem.CREATED_DATE)) >= 0){
										Log.w("nth", "TumblrHelper - GetTumblrList - currentDate = " + currentDate + " - CREATED_DATE = " + params.getAsString(TumblrItem.CREATED_DATE));
										// Returns what has been collected so far without looking
										// at the rest of the page. An empty collection becomes
										// null, which ends the caller's paging loop.
										if(itemsList.size() <= 0) itemsList = null;
										return itemsList;
									}
								}
								params.put(TumblrItem.TYPE, "photo");
								params.put(TumblrItem.IMAGE_FILE_NAME, getImageNameByUrl(post.getString("photo-url-500")));
								params.put(TumblrItem.IMAGE, post.getString("photo-url-500"));
								params.put(TumblrItem.THUMBNAIL_IMAGE_FILE_NAME, getImageNameByUrl(post.getString(Configs.TUMBLR_THUMBNAIL_IMAGE_SIZE)));
								params.put(TumblrItem.THUMBNAIL_IMAGE, post.getString(Configs.TUMBLR_THUMBNAIL_IMAGE_SIZE));
								try{
									JSONArray tags = post.getJSONArray("tags");
									// Tags are joined with "0" around each, then lowercased:
									// ["Cat","Art"] gives "0cat0art0". Blacklist matching is a
									// substring search on this string, so "art" also matches a tag
									// "party".
									String parent_id = "";
									for(int ii = 0 ; ii < tags.length() ; ii ++){
										parent_id = parent_id + "0" + tags.getString(ii);
									}
									parent_id = parent_id.toLowerCase() + "0";
									params.put(TumblrItem.PARENT_ID, parent_id);
								}catch(JSONException e){
									Log.w("nth", "TumblrHelper - GetTumblrList - e = " + e);
								}
								
								String tags = params.getAsString(TumblrItem.PARENT_ID);
								if(tags != null){
									boolean isInBlackList = false;
									for(String black : blackListArray){
										if(tags.contains(black)){
											// Empty blacklist entries are ignored, since every
											// string contains "".
											if(black.length() > 0){
												isInBlackList = true;
												break;
											}
										}
									}

									if(!isInBlackList){
										TumblrItem item = new TumblrItem();
										item.SetParams(params);
										itemsList.add(item);
									}
								}else{
									TumblrItem item = new TumblrItem();
									item.SetParams(params);
									itemsList.add(item);
								}
							}
						}
						is.close();
						break;
					}
				}
				// Reached when the body is empty or the page has no posts; the loop moves on to
				// the next attempt.
				is.close();
			} catch (Exception e) {
				Log.w("nth", "TumblrHelper - GetTumblrList - Exception e = " + e);
				// Clears any partial list, so if the last attempt throws the method returns null.
				itemsList = null;
			}
		}
		return itemsList;
	}
	
	/**
	 * Uses the last path segment as the file name. If that segment has no dot, the last three
	 * segments are joined with "_" and ".jpg" is appended: "a/b/c/d" gives "b_c_d.jpg", while
	 * ".../img.png" stays "img.png".
	 */
	private static String getImageNameByUrl(String url){
		String imageName = "";
		String[] urlArray = url.split("/");
		int size = urlArray.length;
		if(size > 0){
			imageName = urlArray[size - 1];
		}
		if(!imageName.contains(".")){
			if(size > 2){
				imageName = urlArray[size - 3] + "_" + urlArray[size - 2] + "_" + urlArray[size - 1];
			}
			imageName = imageName + ".jpg";
		}
		return imageName;
	}

}
