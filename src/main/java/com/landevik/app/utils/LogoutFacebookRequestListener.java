/*
 * Bridges logout callbacks from AsyncFacebookRunner onto the UI thread of the Activity held as
 * context, so the progress dialog, the toast and the authorization call run there. The context
 * must be an Activity, because every path casts it. A successful logout passes the stored message
 * on; the four error callbacks share a single failure path.
 */
package com.landevik.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.landevik.app.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Listener for the asynchronous logout request; on completion it starts a fresh authorization that
 * carries strPostMessage on to AuthorizeFaceBookListener. On a failure the progress dialog is
 * dismissed, the user is told and nothing is posted.
 */
public class LogoutFacebookRequestListener implements AsyncFacebookRunner.RequestListener {


    /**
     * Stored as a Context but cast to Activity in each callback and in onPostToWallFacebook.
     */
    Context context;
    ProgressDialog progressDialog;
    String strPostMessage;
    Facebook facebookClient;

    public LogoutFacebookRequestListener(Context context, Facebook facebookClient, String strPostMessage, ProgressDialog progressDialog) {
        this.context = context;
        this.facebookClient = facebookClient;
        this.progressDialog = progressDialog;
        this.strPostMessage = strPostMessage;
    }

    @Override
    public void onComplete(final String response, final Object state) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // The dialog may be null or already dismissed; it is dismissed only when it is
                // actually showing.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                onPostToWallFacebook(context, strPostMessage);
            }
        });
    }

    @Override
    public void onIOException(IOException e, Object state) {
        // All four error callbacks funnel here, so the user sees the same no-connection message
        // whatever the cause.
        onLogoutFailed();
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        onLogoutFailed();
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        onLogoutFailed();
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        onLogoutFailed();
    }

    private void onLogoutFailed() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, R.string.msg_no_connection_available, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses its parameters rather than the fields; onComplete passes the fields in.
     * FORCE_DIALOG_AUTH requests the dialog-based login, and AuthorizeFaceBookListener receives
     * the client and message to continue the post once authorization finishes.
     */
    public void onPostToWallFacebook(Context context, String strPostMessage) {
        final String[] FACEBOOK_PERMISSIONS = {"publish_stream", "email", "offline_access"};
        facebookClient.authorize((Activity) context, FACEBOOK_PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new AuthorizeFaceBookListener(context, facebookClient, strPostMessage));
    }
}
