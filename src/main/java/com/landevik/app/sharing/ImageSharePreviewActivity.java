/*
 * Receives one or more images shared from other apps and imports them as custom items. onCreate
 * collects each shared stream URI, together with a file name, into the lists uris and names. The
 * first onResume then runs copyImagesToCustomFolder on a background thread behind a progress
 * dialog, shows a toast and finishes the activity. Each image is decoded from its media-store file
 * path when one resolves, or from a content stream otherwise, and is saved through
 * Utils.addCustomItem with its name as both FILE_NAME and ID.
 */
package com.landevik.app.sharing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.base.BaseActivity;
import com.landevik.app.model.objects.Item;
import com.landevik.app.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageSharePreviewActivity extends BaseActivity {
	private Uri receivedBitmapUri = null;
	private String receivedName;
	private Intent intent;
	/**
	 * uris and names are filled in pairs, so names.get(i) is always the name for uris.get(i);
	 * copyImagesToCustomFolder relies on this.
	 */
	private ArrayList<Uri> uris = new ArrayList<Uri>();
	private ArrayList<String> names = new ArrayList<String>();
	String strShare = "";
	private boolean isImportStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		intent = getIntent();
		Bundle b = intent.getExtras();
		if(b!=null){
			try{
				strShare =b.getString("share");
				// Calling finish() in onCreate means onResume never runs, so no import starts,
				// though the rest of onCreate still parses the intent.
				if("Landevik".equalsIgnoreCase(strShare)){
					Toast.makeText(this , getResources().getString(R.string.sharing_import_reacticon), Toast.LENGTH_LONG).show();
					finish();
				}
			}catch(Exception e){}
		}
		// bind data
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action)) {
			Bundle extras1 = intent.getExtras();
			// Assumes the intent has extras; a send with none throws here, outside the try.
			if (extras1.containsKey(Intent.EXTRA_STREAM)) {
				try {
					// When an image is shared from another app, it arrives
					// as a content:// URI
					receivedBitmapUri = extras1.getParcelable(Intent.EXTRA_STREAM);
					if ("image/jpeg".equals(type)) {
						receivedName = lastSegmentName(receivedBitmapUri) + ".jpg";
					} else if ("image/png".equals(type)) {
						receivedName = lastSegmentName(receivedBitmapUri) + ".png";
					} else {
						receivedName = lastSegmentName(receivedBitmapUri) + ".jpg";
					}
					if (receivedBitmapUri != null) {
						uris.add(receivedBitmapUri);
						names.add(receivedName);
						Log.i("nth", getClass().getSimpleName() + "onCreate - ACTION_SEND_MULTIPLE - Url = "
								+ receivedBitmapUri);
					}
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
				}
			} else if (extras1.containsKey(Intent.EXTRA_TEXT)) {
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			Bundle extras2 = intent.getExtras();
			if (extras2.containsKey(Intent.EXTRA_STREAM)) {
				try {
					// When images are shared from another app, they arrive
					// as content:// URIs
					ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					for (Parcelable p : list) {
						Uri uri = (Uri) p;
						if (uri != null) {
							uris.add(uri);
							if ("image/jpeg".equals(type)) {
								receivedName = lastSegmentName(uri) + ".jpg";
							} else if ("image/png".equals(type)) {
								receivedName = lastSegmentName(uri) + ".png";
							} else {
								receivedName = lastSegmentName(uri) + ".jpg";
							}
							names.add(receivedName);
						}
						Log.i("nth", getClass().getSimpleName() + "onCreate - ACTION_SEND_MULTIPLE - Url = " + uri);
					}
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
				}
			} else if (extras2.containsKey(Intent.EXTRA_TEXT)) {
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * String.valueOf turns a null segment into "null", and getName keeps only the text after the
	 * last '/', so a decoded segment "Pictures/cat" gives "cat".
	 */
	private static String lastSegmentName(Uri uri) {
		return new File(String.valueOf(uri.getLastPathSegment())).getName();
	}

	/**
	 * Returns null when the URI has no DATA column, when the query yields no row (getString then
	 * throws and is caught), or when the query fails. The activity manages the cursor, so it is
	 * not closed here.
	 */
	private String getPath(Uri uri) {
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			startManagingCursor(cursor);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first resume only. The import runs in the background behind a progress
		// dialog, and the activity finishes afterwards.
		if (isImportStarted)
			return;
		isImportStarted = true;
		// The dialog is shown before the background work and dismissed before finish().
		// doInBackground always returns 0, so the success toast appears whenever the task
		// completes, even if no image was imported.
		new AsyncTask<String, Void, Integer>() {
			private Dialog dialog = null;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(ImageSharePreviewActivity.this, getResources().getString(
						R.string.sharing_dialog_progress_title), getResources().getString(
						R.string.sharing_dialog_progress_des), true);
			}

			@Override
			protected Integer doInBackground(String... b) {
				copyImagesToCustomFolder();
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if(result==0){
					Toast.makeText(ImageSharePreviewActivity.this , getResources().getString(R.string.sharing_import_success), Toast.LENGTH_LONG).show();
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				finish();
			}
		}.execute(new String[0]);
	}

	/**
	 * Runs on the background thread. Each URI is handled on its own, so a failure is logged and
	 * the loop moves on to the next image.
	 */
	private void copyImagesToCustomFolder() {
		for (int i = 0; i < uris.size(); i++) {
			Uri uri = uris.get(i);
			try {
				Bitmap bitmap = null;
				String path = getPath(uri);
				if (path != null) {
					File file = new File(path);
					// A file path is decoded with IMAGE_SIZE, but the stream branch passes no
					// size, so stream images keep whatever size that loader gives them.
					bitmap = Utils.LoadBitmapFromFile(file, Definications.IMAGE_SIZE);
				} else {
					InputStream photo_stream = getContentResolver().openInputStream(uri);
					bitmap = Utils.LoadBitmapFromInputStream(photo_stream);
				}
				if (bitmap != null) {
					String name = names.get(i);
					Item item = new Item();
					item.setParam(Item.FILE_NAME, name);
					item.setParam(Item.ID, name);
					Utils.addCustomItem(this, model, item, bitmap);
				}
			} catch (Exception e) {
				Log.w("nth", getClass().getSimpleName() + " - copyImagesToCustomFolder - e = " + e);
			}
		}
	}
}
