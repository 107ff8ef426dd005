/*
 * Serves as the listener of the Facebook sign-in dialog. When sign-in completes, it posts the
 * message to "me/feed" through the client. A Facebook error, a cancel and an exception during the
 * post all funnel into onFail, so the user sees a toast in every case.
 */
package com.landevik.app.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Once the user has signed in, posts the message to the user's wall through the Facebook client
 * and tells the user how it went.
 */
public class AuthorizeFaceBookListener implements Facebook.DialogListener {
	private final Context context;
	private final Facebook facebookClient;
	private final String message;

	public AuthorizeFaceBookListener(Context context, Facebook facebookClient, String message) {
		this.context = context;
		this.facebookClient = facebookClient;
		this.message = message;
	}

	@Override
	public void onComplete(Bundle values) {
		try {
			Bundle params = new Bundle();
			params.putString("message", message);
			// The response text is only logged and is not read any further.
			String response = facebookClient.request("me/feed", params, "POST");
			Log.i("nth", "AuthorizeFaceBookListener - onComplete - response = " + response);
			Toast.makeText(context, "Posted to Facebook.", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// A failure of the request itself is reported the same way as a Facebook error.
			onFail(e.getMessage());
		}
	}

	@Override
	public void onFacebookError(FacebookError e) {
		onFail(e.getMessage());
	}

	@Override
	public void onCancel() {
		// A cancel shows the same failure toast as an error.
		onFail("cancelled");
	}

	/**
	 * The common end of all three failure paths: logs the reason and shows one fixed message.
	 */
	private void onFail(String reason) {
		Log.w("nth", "AuthorizeFaceBookListener - failed - " + reason);
		Toast.makeText(context, "Could not post to Facebook.", Toast.LENGTH_LONG).show();
	}
}
