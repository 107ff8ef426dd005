/*
 * Opens a tag folder grid in picker mode. A tap stores the chosen item and starts a background
 * task that saves its bitmap to the share folder, with a progress dialog meanwhile. On the UI
 * thread the result becomes a sharing intent, which is returned to the caller with
 * RESULT_IMAGE_PICKED before the activity finishes. A toast reports a failed save or a failed
 * intent.
 */
package com.landevik.app.sharing.tagfolder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.landevik.app.R;
import com.landevik.app.model.objects.TumblrItem;
import com.landevik.app.sharing.home.SharingReacticonFragment;
import com.landevik.app.ui.tagfolder.TagFolderActivity;
import com.landevik.app.utils.Utils;

public class SharingTagFolderActivity extends TagFolderActivity {
	
	/**
	 * Set on each tap and read later by doInBackground, so the task uses the item chosen at tap
	 * time rather than the position.
	 */
	TumblrItem sharedItem;
	/**
	 * Stays null when no dialog is showing, so onPreExecute creates one only when none exists.
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The listener is set before super.onCreate and must exist before the parent builds its
		// grid. Exceptions from clickShare are dropped.
		gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		        	try {
		        		clickShare(position);
		        	} catch (Exception e) {
					}		        		        		
		        }
		    };
		 		    
		super.onCreate(savedInstanceState);
		
		imageButton_edit.setVisibility(View.GONE);
		
	}    
    
	
	private void clickShare(int position) {
        sharedItem = items.get(position);                                                
        
        new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				if (progressDialog == null) {
					// The last two arguments make the dialog indeterminate and cancelable by the
					// user.
					progressDialog = ProgressDialog.show(SharingTagFolderActivity.this,
							"",
							getResources().getString(R.string.get_larger_image), true, true);
				}
			}

			@Override
			protected String doInBackground(String... params) {
				// This runs off the UI thread. A null return leads to the no-connection message in
				// onPostExecute.
				return Utils.SaveBitmapToShareFolder(sharedItem.GetItemBitmapSync(getContext()), getContext());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				if (result != null) {
					Intent intent = Utils.getSharingIntent(SharingTagFolderActivity.this, result);
					if (intent != null) {
						// The sharing intent is the result data. finish() then returns control to
						// the calling activity.
						setResult(SharingReacticonFragment.RESULT_IMAGE_PICKED, intent);
						finish();									
					} else {
						Toast toast = Toast.makeText(getContext(), "",
								Toast.LENGTH_SHORT);
						toast.setText(getContext().getResources().getString(
								R.string.sharing_fail));
						toast.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.msg_no_connection_available,
							Toast.LENGTH_LONG).show();
				}
				
				
				// Dismissed after both outcomes, or left cancelled, and reset to null, so the next tap
				// creates a fresh dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}    	    	
	
			}
		}.execute();
	}


}
