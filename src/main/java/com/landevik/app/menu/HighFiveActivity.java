/*
 * Share screen with four buttons. One opens the Play Store web page, two post the mail_content2
 * string through Utils to Facebook or Twitter, and one is a back button. As in the about screen,
 * onclickStart stops repeated taps on the Play button from opening several browsers, and it is
 * reset in onPause and onResume. onPause also dismisses the progress dialog if one is showing.
 */
package com.landevik.app.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.landevik.app.Configs;
import com.landevik.app.R;
import com.landevik.app.utils.Utils;

public class HighFiveActivity extends Activity {
	private ImageButton btnGooglePlay, btnFacebook, btnTweet, btnBack;
	private ProgressDialog pd;
	private String urlSharePlayWeb = Configs.URL_SHARE_PLAY_WEB;
	private boolean onclickStart = true;

	public int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.high_five_layout);

		// Read once in onCreate, from the default display, and exposed as a public field.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		btnGooglePlay = (ImageButton) this.findViewById(R.id.btn_google_play);
		btnFacebook = (ImageButton) this.findViewById(R.id.btn_facebook);
		btnTweet = (ImageButton) this.findViewById(R.id.btn_tweet);
		btnBack = (ImageButton) this.findViewById(R.id.highfiveImageButton_back);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnGooglePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (onclickStart) {
						// Cleared before the launch, so a second tap during the switch does
						// nothing. A launch that fails sets it again for the next tap.
						onclickStart = false;
						openWebURL(urlSharePlayWeb);
					}
				} catch (Exception e) {
					onclickStart = true;
				}
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Facebook and Twitter buttons have no onclickStart guard, so each tap posts
				// again.
				Utils.PostToFacebook(HighFiveActivity.this, getResources()
						.getString(R.string.mail_content2));
			}
		});

		btnTweet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.PostToTwitter(HighFiveActivity.this, getResources()
						.getString(R.string.mail_content2));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		onclickStart = true;
		// The null check is needed because nothing here assigns pd, so it may still be null.
		if (pd != null) {
			if (pd.isShowing())
				pd.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onclickStart = true;
	}

	/**
	 * Exceptions from startActivity propagate to the Play button's catch block, which resets
	 * onclickStart.
	 */
	public void openWebURL(String inURL) {
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));

		startActivity(browse);
	}

}
