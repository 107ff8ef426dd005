/*
 * Activity that decodes one fixed image file from external storage and shows it as its whole
 * content in an ImageView.
 */
package com.landevik.app.ui.meme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

public class test extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageView iv = new ImageView(this);
		// decodeFile returns null if the file is missing or undecodable, leaving the view empty.
		Bitmap bmp  = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/Android/data/com.landevik.app/files/Pictures/Custom/1382510900244null");
		iv.setImageBitmap(bmp);
		setContentView(iv);
	}
	
	
}
