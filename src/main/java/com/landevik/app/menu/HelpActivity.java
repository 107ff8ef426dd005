/*
 * Opens a WebView on NetworkConfig.HELP_URL, with a back button that closes the screen.
 */
package com.landevik.app.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.landevik.app.R;
import com.landevik.app.model.network.NetworkConfig;

/**
 * Shows the help page that ships with the app.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help_layout);
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.helpImageButton_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without setting a result, which returns the user to the screen that
				// opened help.
				finish();
			}
		});
		WebView webView = (WebView) this.findViewById(R.id.help_WebView);
		webView.loadUrl(NetworkConfig.HELP_URL);
	}
}
