/*
 * Shows item images in a pager using this layout's own views. After the parent's onCreate it
 * inflates its own layout and fills the inherited pager, top bar, bottom bar and progress bar
 * fields from it. It then wires four buttons to inherited actions, and calls initView last, once
 * every inherited field is set.
 */
package com.landevik.app.ui.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.ui.image.MyViewPager;
import com.landevik.app.utils.Utils;

public class ImageDetailTumblrActivity extends ImageDetailActivity {

	ImageButton imagebuttonBack;
	ImageButton imagebuttonMeme;
	ImageButton imagebuttonSave;
	ImageButton imagebuttonShare;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set after super.onCreate so every findViewById below resolves against this layout's ids.
		setContentView(R.layout.tumblr_image_detail_layout);

		// These four fields belong to ImageDetailActivity; only their view ids are specific to
		// this screen.
		viewPager = (MyViewPager) findViewById(R.id.tumblr_image_detail_pager);
		linearLayoutMenuBottom = (LinearLayout) findViewById(R.id.tumblr_image_detail_layoutBottomBar);
		linearLayoutMenuTop = (LinearLayout) findViewById(R.id.tumblr_image_detail_layoutTopBar);
		pb = (ProgressBar) findViewById(R.id.tumblr_image_detail_ProgressBar);

		imagebuttonSave = (ImageButton) findViewById(R.id.tumblr_image_detail_SaveImageButton);
		imagebuttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				execOptionsSave();
			}
		});
		imagebuttonBack = (ImageButton) findViewById(R.id.tumblr_image_detail_BackImageButton);
		imagebuttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Back simply closes this activity, returning to whatever started it.
				finish();
			}
		});
		imagebuttonMeme = (ImageButton) findViewById(R.id.tumblr_image_detail_MemeImageButton);
		imagebuttonMeme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				execMeme();
			}
		});
		imagebuttonShare = (ImageButton) findViewById(R.id.tumblr_image_detail_ShareImageButton);
		imagebuttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Sharing is refused with a short toast when no network is reported or its type is
				// NO_NETWORK_CONNECTED. Save and meme need no network check.
				if (!Utils.checkNetworkAvailable(getContext())
						|| Utils.getAvailableNetworkType(getContext()) == Definications.NO_NETWORK_CONNECTED) {
					Toast.makeText(getApplicationContext(),
							R.string.msg_no_connection_available,
							Toast.LENGTH_SHORT).show();
					return;
				}
				execShare();
			}
		});

		// Called only after all inherited view fields and button listeners are in place.
		initView();
	}
}
