/*
 * Shows the about screen. A back button finishes the activity, the website link opens the browser,
 * and the email link opens a mail chooser addressed to Configs.CONTACT_US. The onclickStart flag
 * guards only the website launch against repeated taps; onPause and onResume both set it back to
 * true.
 */
package com.landevik.app.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.app.Configs;
import com.landevik.app.R;

public class AboutUsActivity extends Activity {

	TextView web, mail;
	private boolean onclickStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_us_layout);
		ImageButton btnHome = (ImageButton) this
				.findViewById(R.id.aboutusImageButton_back);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		web = (TextView) this.findViewById(R.id.aboutus_website);
		mail = (TextView) this.findViewById(R.id.aboutus_email);

		web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (onclickStart) {
						// Cleared before the launch, so a second tap while the browser starts is
						// ignored. A launch that fails sets it again for the next tap.
						onclickStart = false;
						openWebURL(landevik);
					}
				} catch (Exception e) {
					onclickStart = true;
				}
			}
		});

		mail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The "message/rfc822" type keeps the chooser to apps that handle email messages.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, Configs.CONTACT_US);
				i.putExtra(Intent.EXTRA_SUBJECT, Configs.CONTACT_US_SUBJECT);
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(AboutUsActivity.this,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Instance fields are set before onCreate runs, so the click listener sees this value even
	 * though it is declared below it.
	 */
	private String landevik = "http://www.app-home.example";

	@Override
	protected void onPause() {
		super.onPause();
		// Resetting the flag here, and again in onResume, makes the link usable once the user
		// returns from the browser.
		onclickStart = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		onclickStart = true;
	}

	/**
	 * If no app handles the URL, startActivity throws ActivityNotFoundException; the exception
	 * reaches the listener's catch block, which resets the flag.
	 */
	public void openWebURL(String inURL) {
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));
		startActivity(browse);
	}
}
