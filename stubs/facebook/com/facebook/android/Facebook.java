package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK client, a sign-in and posting service that is not rebuilt here
 * (see README.md). Only the members the app calls. No sign-in service is here, so authorize
 * answers its listener as signed in; a request is accepted and logged, and sent nowhere.
 */
public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onCancel();
	}

	private final String appId;
	private int requests = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Log.i("facebook-stand-in", "authorize " + appId + " for " + String.join(",", permissions));
		Bundle values = new Bundle();
		values.putString("access_token", "stand-in");
		listener.onComplete(values);
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		Log.i("facebook-stand-in", httpMethod + " " + graphPath + " " + parameters.getString("message"));
		return "{\"id\":\"" + appId + "_" + (++requests) + "\"}";
	}
}
