/*
 * Lets the user lay top and bottom caption text over an item's image, change each caption's size
 * and colour, optionally crop the image, and return the composed picture as JPEG bytes to the
 * caller. onCreate records the screen size and calls setupActivity, which finds the views, creates
 * the two overlay text views and wires every button, picker and text watcher. Each onResume
 * re-reads the current item from the model and calls updateUI, which scales the image, sizes the
 * container to match and places the overlays. Cropping goes out through doCrop and comes back
 * through onActivityResult before onResume. Saving captures the on-screen container in saveImage
 * and confirms it in a preview dialog whose Save button sets the result and finishes.
 */
package com.landevik.app.ui.meme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.base.BaseActivity;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.objects.Item;
import com.landevik.app.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The uncaptioned image lives in noTextBitmap and the captured result in writeTextBitmap; caption
 * size and colour are mirrored in newsize/newsizebottom and new_color/new_color_bottom, which the
 * listeners and getters read.
 */
@SuppressLint("NewApi")
public class MemeActivity extends BaseActivity
{

	/**
	 * Built by createAlertNotSuccess; its OK button dismisses it through this field.
	 */
	private AlertDialog alertNotSuccess;

	private ImageButton btn_toolbar_menu_cancel;

	private static final int CHAR_PER_ROW = 16;

	private ImageButton btn_toolbar_menu_crop;

	/**
	 * Layout params for the bottom overlay; updateUI replaces them with centred, bottom-aligned
	 * ones, and the bottom size buttons reapply them so the text keeps that alignment after
	 * resizing.
	 */
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * The preview dialog currently built; its Save and Cancel listeners read this field at click
	 * time, so it must be assigned before either button is pressed.
	 */
	private AlertDialog alertDialog;

	/**
	 * Holds the image and both overlay text views; saveImage captures its drawing cache, so the
	 * saved picture is exactly what this container shows.
	 */
	RelativeLayout relmain;

	/**
	 * Tapping these lowers or raises the top caption size; colorbox shows and picks the top
	 * caption colour.
	 */
	TextView smalltext;
	TextView bigtext;
	TextView colorbox;
	/**
	 * Bottom-caption counterparts of the three views above.
	 */
	TextView smalltextbottom;
	TextView bigtextbottom;
	TextView colorboxbottom;

	private EditText editTextTop;
	private EditText editTextBottom;
	protected EditText editText;
	private TextView txtNotConnect;
	/**
	 * Caption overlays drawn over the image; they are created in setupActivity and added to
	 * relmain in updateUI.
	 */
	TextView toptextview;
	TextView bottomtextview;

	Bitmap bmp;

	/**
	 * Set by setScreenInfo to the full display size.
	 */
	private Rect screen_rect;
	private ImageView image;
	private Button imageCreateButton;
	/**
	 * prepareMemeBitmap enlarges any image whose longer side is under MEME_MIN_RESOLUTION so that
	 * side becomes MEME_DEFAULT_RESOLUTION.
	 */
	private int MEME_MIN_RESOLUTION = 250;
	private int MEME_DEFAULT_RESOLUTION = 400;
	/**
	 * Height and width of the working bitmap, set in updateUI.
	 */
	int bmph;
	int bmpw;
	/**
	 * Screen width and height in pixels and the configuration orientation, read once in onCreate;
	 * updateUI sizes the image from wpx and ori.
	 */
	int wpx;
	int hpx;
	int ori;
	private int TEXT_SIZE = 55;
	/**
	 * Opaque white in ARGB; used as the starting colour of the top colour picker.
	 */
	int new_color = 0xffffffff;
	int new_color_bottom = 0xffffffff;
	/** Store bitmap after write text onto it **/
	private Bitmap writeTextBitmap = null;
	/**
	 * The image without captions, from the current item or, after a crop, from the crop result.
	 */
	private Bitmap noTextBitmap = null;

	@SuppressWarnings("unused")
	protected int shareChoiseIndex = -1;
	@SuppressWarnings("unused")
	protected Item shareItem = new Item();
	@SuppressWarnings("unused")
	protected Drawable iconTitleDialog = null;

	/** item selected **/
	private Item currentItem = null;
	/**
	 * Layout params for the top overlay; updateUI replaces them with horizontally centred ones and
	 * the top size buttons reapply them.
	 */
	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	WebView web1;

	/**
	 * scaleBitmapToMaxWidth shrinks images until their width is at most MAX_WIDTH.
	 */
	private final int MAX_WIDTH = 1280;
	private final int MAX_HEIGHT = 1280;
	protected String shareNameFolder;
	/**
	 * Current top caption size passed to setTextSize, starting at topsize (30) and changed in
	 * steps of 3.
	 */
	int newsize = 30;
	private int newsizebottom;
	String toptext = "";
	InputMethodManager imm;
	int topsize = 30;
	int bottomsize = 30;
	String bottomtext = "";
	int b = 0;
	/**
	 * Records which EditText last received a touch-down.
	 */
	String whichedit = "";
	int topcolor = Color.WHITE;
	int bottomcolor = Color.BLACK;
	/**
	 * Set by onActivityResult after a crop so the next updateUI keeps the cropped bitmap instead
	 * of reloading the item image; updateUI clears it again.
	 */
	private boolean resumeFromCroppingActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meme_layout);
		// setupActivity looks views up with findViewById, so it needs the layout set on the line
		// above.
		setupActivity();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Captured once here; updateUI derives the image width from wpx and chooses whether to
		// rescale from ori.
		hpx = metrics.heightPixels;

		wpx = metrics.widthPixels;
		ori = getResources().getConfiguration().orientation;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-read on every resume, so the screen follows whatever item the model holds when the
		// user returns.
		currentItem = model.getCurrentItem();
		updateUI();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	@Override
	public void onSuccess(TaskType t, Vector<?> data, final String message)
	{
		super.onSuccess(t, data, message);

	}

	@Override
	public void onFail(TaskType t, String err)
	{
		super.onFail(t, err);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled; a cancelled crop leaves the working image as it was.
		if (resultCode == RESULT_OK)
		{

			switch (requestCode)
			{
				// result of the cropping activity
				case Definications.ACTIVITY_CROP_FROM_CAMERA:
				{

					// ACTIVITY_CROP_FROM_CAMERA is the crop result; its "data" extra holds the
					// cropped bitmap, which replaces the working image before any text is added.
					final Bundle extras = data.getExtras();
					// Without extras there is no cropped bitmap and the current image stays.
					if (extras != null)
					{
						final Bitmap photo = extras.getParcelable("data");

						this.noTextBitmap = photo;
						this.image.setImageBitmap(noTextBitmap);
						
						// onActivityResult runs before onResume, so this flag is set by the time
						// onResume calls updateUI.
						resumeFromCroppingActivity = true;
						Log.i("nth", this.getClass().getSimpleName() + " - onActivityResult - noTextBitmap = "
								+ this.noTextBitmap);
					}
					break;
				}
			}
		}
	}

	private void updateUI()
	{
		if (currentItem != null)
		{

			// After a crop, noTextBitmap already holds the cropped image and reloading would
			// overwrite it.
			if (!resumeFromCroppingActivity)
				/** get image and assign it to noTextBitmap **/
				noTextBitmap = currentItem.GetItemBitmapSync(this);

			Log.v("NOTEXTBITMAP", currentItem.GetItemBitmapSync(this) + "");

		}

		// The container is 10 pixels narrower than the screen; its height follows from the image
		// aspect ratio.
		int c = wpx - 10;
		// With no image the view is hidden, the not-connected message shown, and the window no
		// longer resizes for the keyboard.
		if (noTextBitmap == null)
		{

			Log.v("NULL`", "null");

			this.image.setVisibility(View.INVISIBLE);
			txtNotConnect.setVisibility(View.VISIBLE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		} else
		{

			Log.v("NULL", "NOT null");
			Log.v("height", noTextBitmap.getHeight() + "");

			Log.v("widh", noTextBitmap.getWidth() + "");
			bmph = noTextBitmap.getHeight();
			bmpw = noTextBitmap.getWidth();
			// The cast avoids integer division; e.g. a 800 x 600 image on a 1090-pixel screen
			// gives c = 1080, r = 0.75 and nh = 810.
			double r = (double) bmph / bmpw;
			Log.v("R", r + "");
			double nh = (r) * (c);

			// Only in portrait is the bitmap rescaled, but the container below is sized to c x nh
			// in either orientation.
			if (ori == Configuration.ORIENTATION_PORTRAIT)
			{

				// The result overwrites noTextBitmap, so the portrait image is c x (int) nh from
				// here on.
				noTextBitmap = Bitmap.createScaledBitmap(noTextBitmap, c, (int) nh, true);

			}

			// prepareMemeBitmap may enlarge small images; the ImageView gets that copy while
			// noTextBitmap keeps the unenlarged one.
			image.setImageBitmap(prepareMemeBitmap(noTextBitmap));
			// The cast requires relmain's parent to be a LinearLayout.
			LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) relmain.getLayoutParams();

			rp.height = (int) nh;
			rp.width = c;

			relmain.setLayoutParams(rp);

			// Fresh params each time, so rules from earlier updateUI calls don't pile up; the -3
			// margin lifts the top text slightly.
			rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			toptextview.setGravity(Gravity.CENTER_HORIZONTAL);
			toptextview.setPadding(10, 10, 10, 10);
			bottomtextview.setPadding(10, 10, 10, 10);

			rlp.topMargin = -3;

			toptextview.setLayoutParams(rlp);

			// A view can have only one parent and addView throws otherwise, so both overlays are
			// removed first; this lets updateUI run on every resume.
			relmain.removeView(toptextview);
			relmain.removeView(bottomtextview);

			relmain.addView(toptextview);
			// The bottom overlay is centred and pinned to the container's bottom edge, 3 pixels
			// lower than flush.
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			lp.bottomMargin = -3;

			relmain.addView(bottomtextview, lp);
			// Until saveImage captures the container, writeTextBitmap is just the uncaptioned
			// image, which is what exeShare would send.
			writeTextBitmap=noTextBitmap;

		}
		// Cleared here so only the resume right after a crop keeps the cropped image.
		resumeFromCroppingActivity = false;
	}

	private void setupActivity()
	{
		smalltext = (TextView) findViewById(R.id.textView2);
		bigtext = (TextView) findViewById(R.id.textView3);
		colorbox = (TextView) findViewById(R.id.textView1);
		relmain = (RelativeLayout) findViewById(R.id.rel);

		smalltextbottom = (TextView) findViewById(R.id.TextView01);
		bigtextbottom = (TextView) findViewById(R.id.TextView03);
		colorboxbottom = (TextView) findViewById(R.id.TextView02);

		// The overlays are built in code rather than the layout; they have no parent until
		// updateUI adds them to relmain.
		bottomtextview = new TypeFaceTextView(this);
		toptextview = new TypeFaceTextView(this);
		toptextview.bringToFront();
		bottomtextview.setTextSize(bottomsize);
		toptextview.setTextSize(topsize);
		// The size fields start equal to the initial text sizes so the first tap changes from 30.
		newsize = topsize;
		newsizebottom = bottomsize;

		smalltext.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Each tap changes the top text size by 3 units and reapplies its layout params,
				// the centred ones once updateUI has laid out an image.
				newsize = newsize - 3;

				toptextview.setTextSize(newsize);
				rlp.topMargin = -3;
				toptextview.setLayoutParams(rlp);

			}
		});

		smalltextbottom.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The size isn't clamped: from 30, ten taps reach 0.
				newsizebottom = newsizebottom - 3;
				bottomtextview.setTextSize(newsizebottom);
				// Reapplying lp keeps the bottom overlay centred and bottom-aligned after the size
				// change.
				lp.bottomMargin = -3;
				bottomtextview.setLayoutParams(lp);

			}
		});

		bigtext.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				newsize = newsize + 3;

				toptextview.setTextSize(newsize);
				rlp.topMargin = -3;
				toptextview.setLayoutParams(rlp);
			}
		});

		bigtextbottom.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				newsizebottom = newsizebottom + 3;

				bottomtextview.setTextSize(newsizebottom);
				lp.bottomMargin = -3;
				bottomtextview.setLayoutParams(lp);

			}
		});

		// Swatches and text start white, matching the initial new_color and new_color_bottom
		// passed to the pickers.
		colorbox.setBackgroundColor(Color.WHITE);
		colorboxbottom.setBackgroundColor(Color.WHITE);
		toptextview.setTextColor(Color.WHITE);
		bottomtextview.setTextColor(Color.WHITE);

		// The same asset font is used by writeTextOnImage, so on-screen and drawn text share a
		// face.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

		toptextview.setTypeface(tf);
		bottomtextview.setTypeface(tf);

		colorbox.setOnClickListener(new OnClickListener()
			{

				public void onClick(View arg0)
				{

					// The picker opens on the current colour; OK stores the choice and updates
					// both swatch and caption, cancel changes nothing.
					new AmbilWarnaDialog(MemeActivity.this, new_color,
							new AmbilWarnaDialog.OnAmbilWarnaListener()
							{
								public void onOk(AmbilWarnaDialog dialog, int color)
								{
									new_color = color;
									colorbox.setBackgroundColor(new_color);
									toptextview.setTextColor(new_color);

								}

								public void onCancel(AmbilWarnaDialog dialog)
								{
									// cancel was selected by the user
								}
							}).show();

				}
			});

		colorboxbottom.setOnClickListener(new OnClickListener()
			{

				public void onClick(View arg0)
				{

					new AmbilWarnaDialog(MemeActivity.this, new_color_bottom,
							new AmbilWarnaDialog.OnAmbilWarnaListener()
							{
								public void onOk(AmbilWarnaDialog dialog, int color)
								{
									new_color_bottom = color;
									bottomtextview.setTextColor(new_color_bottom);
									colorboxbottom.setBackgroundColor(new_color_bottom);

								}

								public void onCancel(AmbilWarnaDialog dialog)
								{
									// cancel was selected by the user
								}
							}).show();

				}
			});

		editTextTop = (EditText) findViewById(R.id.imageCreateEditTextTop);
		editTextBottom = (EditText) findViewById(R.id.imageCreateEditTextBottom);

		// Returning false lets the EditText still handle the touch for focus and cursor placement.
		editTextTop.setOnTouchListener(new OnTouchListener()
			{

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					if (arg1.getAction() == MotionEvent.ACTION_DOWN)
					{

						whichedit = "editTexttop";
						Log.v("WHich", "TOP");
					}
					return false;
				}
			});

		editTextBottom.setOnTouchListener(new OnTouchListener()
			{

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					if (arg1.getAction() == MotionEvent.ACTION_DOWN)
					{

						whichedit = "editTextBottom";
						Log.v("WHich", "BOTTOm");
					}
					return false;
				}
			});

		// Every edit is mirrored upper-cased into the top overlay, so the preview always matches
		// the field.
		editTextTop.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					String s1 = s.toString().toUpperCase();
					toptextview.setText(s1);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

		editTextBottom.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					String s1 = s.toString().toUpperCase();
					bottomtextview.setText(s1);

					bottomtextview.setGravity(Gravity.CENTER_HORIZONTAL);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

		// The root is made at least the screen height minus 50 pixels.
		LinearLayout myRoot = (LinearLayout) findViewById(R.id.imagecreateLayoutRoot);
		if (null != myRoot)
		{

			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			if (null != metrics)
			{
				myRoot.setMinimumHeight(metrics.heightPixels - 50);
			}
		}
		this.setScreenInfo();

		this.btn_toolbar_menu_crop = (ImageButton) findViewById(R.id.imagecreateBtnCrop);
		// doCrop's return code is ignored here, so a failed gallery save gives no feedback.
		this.btn_toolbar_menu_crop.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					doCrop();
				}
			});

		// Button Cancel
		this.btn_toolbar_menu_cancel = (ImageButton) findViewById(R.id.imagecreateBtnCancel);
		this.btn_toolbar_menu_cancel.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();

				}
			});

		// Imageview
		image = (ImageView) findViewById(R.id.imageCreateImageView);
		// This local shadows the field rlp; the field is replaced in updateUI.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
		// Centres the image inside relmain, leaving the overlays pinned to top and bottom.
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		image.setLayoutParams(rlp);
		// Cyan shows wherever the bitmap doesn't fill the view.
		image.setBackgroundColor(Color.CYAN);

		txtNotConnect = (TextView) findViewById(R.id.meme_layout_textview_notconnect);

		// Button create meme
		imageCreateButton = (Button) findViewById(R.id.imageCreateCreateMeme);
		// Saving captures the screen as it stands, so captions, sizes and colours are whatever is
		// showing at that moment.
		imageCreateButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					saveImage();

				}
			});
	}

	/**
	 * Builds a scaled copy through a scale matrix; e.g. 800 x 600 to 400 x 300 uses 0.5 on both
	 * axes. Filtering is off. Returns null if createBitmap rejects the arguments.
	 */
	private Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight)
	{

		int width = bm.getWidth();
		int height = bm.getHeight();

		float scalewidth = ((float) newWidth) / width;
		float scaleheight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scalewidth, scaleheight);
		Bitmap ret = null;
		try
		{

			ret = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

		}

		catch (IllegalArgumentException err)
		{
			Log.e("#ImageCreateActivity", "scale image not good");

		}

		return ret;

	}

	/**
	 * Shrinks both sides by 5% per step until the width is at most MAX_WIDTH, keeping the aspect
	 * ratio; e.g. 2000 x 1500 takes nine steps to about 1260 x 945. Narrower images keep their
	 * size but are still copied through scaleBitmap.
	 */
	private Bitmap scaleBitmapToMaxWidth(Bitmap backdropImage)
	{
		float width = backdropImage.getWidth();
		float height = backdropImage.getHeight();
		while (width > MAX_WIDTH)
		{
			// scale down to smaller size
			width = width - (width * 0.05f);
			height = height - (height * 0.05f);
		}
		int newWidth = (int) width;
		int newHeight = (int) height;
		return scaleBitmap(backdropImage, newWidth, newHeight);
	}

	/**
	 * The dialog is only built and stored here; showing it is up to the caller.
	 */
	private void createAlertNotSuccess()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Save Action");

		builder.setMessage("File can not save.");

		alertNotSuccess = builder.create();

		alertNotSuccess.setButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{

					alertNotSuccess.dismiss();

				}
			});
	}

	/**
	 * Shows writeTextBitmap in a dialog of at least 90% of the display; Cancel closes it, Save
	 * compresses the image to JPEG and returns it to the calling activity.
	 */
	private void createDialogShowWriteTextImage()
	{
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.writetextimage, (ViewGroup) findViewById(R.id.writetextLayoutRoot));
		layout.setMinimumWidth((int) (display.getWidth() * 0.9f));
		layout.setMinimumHeight((int) (display.getHeight() * 0.9f));

		ImageView image = (ImageView) layout.findViewById(R.id.writeTextImage);
		image.setImageBitmap(this.writeTextBitmap);

		Button btnCancel = (Button) layout.findViewById(R.id.btnwritextimageCancel);
		if (null != btnCancel)
		{
			btnCancel.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						alertDialog.cancel();
					}
				});
		}
		Button btnSave = (Button) layout.findViewById(R.id.btnwritextimageSave);
		if (null != btnSave)
		{
			btnSave.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						try
						{

							int api = Build.VERSION.SDK_INT;
							Log.v("Api", api + "");

							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							int bytecount;

							// Before API 12 getByteCount isn't available, so the byte size is
							// computed as row bytes times height, which gives the same figure.
							if (api < Build.VERSION_CODES.HONEYCOMB_MR1)
							{

								bytecount = writeTextBitmap.getRowBytes() * writeTextBitmap.getHeight();
							} else
							{

								bytecount = writeTextBitmap.getByteCount();
							}

							Log.v("WRITESIZE", bytecount + "");

							// Bitmaps over 1500 KB go out at JPEG quality 50, others at 100; e.g.
							// 1080 x 810 at 4 bytes a pixel is 3,499,200 bytes, about 3417 KB, so
							// quality 50.
							if ((bytecount / 1024) > 1500)
							{
								Log.v("COMPWRITESIZE", (bytecount / 1024) + "");

								BitmapFactory.Options op = new BitmapFactory.Options();
								op.inSampleSize = 2;

								writeTextBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

							} else
							{

								writeTextBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

							}

							byte[] array = baos.toByteArray();

							// The caller gets the JPEG bytes under the extra "BMP" with action
							// "inline-data"; the dialog is dismissed before finishing the
							// activity.
							setResult(RESULT_OK, (new Intent()).setAction("inline-data").putExtra(
									"BMP", array));
							alertDialog.dismiss();
							finish();
						} catch (Exception e)
						{
							// On any failure the dialog stays open and no result is set.
							Log.i("CropImage - onSaveClicked", "Exception: " + e.getMessage());

						}
					}
				});
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle(R.string.meme_dialog_preview_title);
		// Stored before show so the button listeners above can dismiss or cancel it.
		this.alertDialog = builder.create();

		this.alertDialog.show();
	}

	/**
	 * Drops any open preview dialog before building a fresh one, so only one is stored in
	 * alertDialog; failures are only logged.
	 */
	private void doCreateText()
	{
		try
		{

			if (null != alertDialog)
			{
				if (alertDialog.isShowing())
				{
					alertDialog.dismiss();
				}
				alertDialog = null;
			}

			createDialogShowWriteTextImage();

		} catch (Exception err)
		{
			Log.e("#ImageCreateActivity", "MergeText Not Good");
		}
	}

	/**
	 * Crops from the item's original image, not the current noTextBitmap. Returns -1 when there is
	 * no item or the gallery save gives no path, and 0 once the cropping activity starts;
	 * onActivityResult expects its result under ACTIVITY_CROP_FROM_CAMERA.
	 */
	protected int doCrop()
	{

		// save the item image to the gallery and get its path; with no item there is nothing to crop
		String sharePath = (currentItem == null) ? null : Utils.SaveBitmapToGallery(currentItem.GetItemBitmapSync(getApplicationContext()),
				getApplicationContext());

		// if share path null return error
		if (sharePath == null)
		{
			return -1;
		}

		// go and crop
		File file = new File(sharePath);
		Uri image_uri = Uri.fromFile(file);

		// start cropping activity
		Utils.startCroppingActivity(MemeActivity.this, image_uri);

		return 0;
	}

	/**
	 * Returns -1 if there is no captured bitmap or it can't be written to the share folder, and 0
	 * once the share chooser is opened.
	 */
	protected int exeShare()
	{

		// prepare share image want to share
		if (this.writeTextBitmap != null)
		{
			// save image to the share folder
			String sharePath = Utils.SaveBitmapToShareFolder(this.writeTextBitmap, this);

			if (sharePath != null)
			{
				// create share intent
				Intent share = new Intent(android.content.Intent.ACTION_SEND);

				// set type
				share.setType("image/jpeg");
				// write path file share
				Uri uri = Uri.fromFile(new File(sharePath));

				// put image to intent
				share.putExtra(Intent.EXTRA_STREAM, uri);

				startActivity(Intent.createChooser(share, "Share Image"));
			} else
			{
				return -1;
			}
		} else
		{
			return -1;
		}
		return 0;
	}

	// get width and height of screen
	private void setScreenInfo()
	{
		// get display screen
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// if rotation = 0 or 2 => portrait
		int rot = display.getRotation();
		// Both branches below build the same full-display rectangle, so screen_rect doesn't depend
		// on rotation.
		boolean portrait = (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180);

		if (portrait == true)
		{
			// get screen_rect
			screen_rect = new Rect(0, 0, this.getWindowManager().getDefaultDisplay().getWidth(), this
					.getWindowManager().getDefaultDisplay().getHeight());
		} else if (portrait == false)
		{
			screen_rect = new Rect(0, 0, this.getWindowManager().getDefaultDisplay().getWidth(), this
					.getWindowManager().getDefaultDisplay().getHeight());
		}
	}

	/**
	 * Only images whose longer side is under 250 are enlarged, with integer maths keeping the
	 * ratio: 200 x 100 becomes 400 x 200 and a square goes to 400 x 400. Larger images keep their
	 * size but are still copied, and the result can be null.
	 */
	private Bitmap prepareMemeBitmap(Bitmap noTextBitmap)
	{
		int width = noTextBitmap.getWidth(), height = noTextBitmap.getHeight();
		int maxLength = Math.max(width, height);
		if (maxLength < MEME_MIN_RESOLUTION)
		{
			if (width > height)
			{
				height = height * MEME_DEFAULT_RESOLUTION / width;
				width = MEME_DEFAULT_RESOLUTION;
			} else
			{
				width = width * MEME_DEFAULT_RESOLUTION / height;
				height = MEME_DEFAULT_RESOLUTION;
			}
		}
		return this.scaleBitmap(noTextBitmap, width, height);
	}

	/**
	 * Write text on image
	 */
	public Bitmap writeTextOnImage(Bitmap bitmap, String uptext,
			String bottomtext, int toptextSize, int bottomtextsize, int charPerLine,int direct ,
			Context myContext, int topcolor, int bottomcolor)
	{

		// Draws both captions directly onto an RGB_565 copy of the bitmap, so alpha is dropped.
		// Each line is drawn twice at the same spot, a black 1.2-pixel outline then the fill in
		// the caption colour, centred horizontally.
		float strokeSize = 1.2f;
		String newuptext = "";
		String newbottomtext = "";

		newuptext = uptext.toUpperCase();
		newbottomtext = bottomtext.toUpperCase();

		Bitmap bm = bitmap.copy(Bitmap.Config.RGB_565, true);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(toptextSize);
		paint.setTextSkewX(0);
		paint.setAntiAlias(true);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
		paint.setTypeface(tf);

		Paint stroke_paint = new Paint();
		stroke_paint.setColor(Color.BLACK);
		stroke_paint.setTextSize(toptextSize);
		stroke_paint.setTextSkewX(0);
		stroke_paint.setAntiAlias(true);
		stroke_paint.setTypeface(tf);
		stroke_paint.setStyle(Style.STROKE);
		stroke_paint.setStrokeWidth(strokeSize);

		Canvas canvas = new Canvas(bm);
		// The top size is also the line spacing for the bottom block.
		int textLine = (int)paint.getTextSize();
		
		int startHeight = toptextSize;

		// Both captions are wrapped with paint still at toptextSize, so the bottom wrap follows
		// the top size.
		ArrayList<String> lines = getLineDrawTextV2(newuptext, paint, bm.getWidth());
		ArrayList<String> linesb = getLineDrawTextV2(newbottomtext, paint, bm.getWidth());

		int numberOfLines;
		int numberOfLinesb;

		// Each block is cut to at most MEME_MAX_NUMBER_OF_LINES lines; extra lines are not drawn.
		if (lines.size() < Definications.MEME_MAX_NUMBER_OF_LINES)
			numberOfLines = lines.size();

		else
			numberOfLines = Definications.MEME_MAX_NUMBER_OF_LINES;
		if (linesb.size() < Definications.MEME_MAX_NUMBER_OF_LINES)
			numberOfLinesb = linesb.size();

		else
			numberOfLinesb = Definications.MEME_MAX_NUMBER_OF_LINES;

		int extraheight = textLine / 2;
		int bottomhight = (bm.getHeight() - extraheight - (numberOfLinesb - 1) * textLine);
		int bottomStartHeight = bottomhight;

		for (int idx = 0; idx < numberOfLines; idx++)
		{
			paint.setColor(topcolor);
			paint.setTextSize(toptextSize);
			stroke_paint.setTextSize(toptextSize);
			String line_i = lines.get(idx);
			Rect bounds = new Rect();
			paint.getTextBounds(line_i, 0, line_i.length(), bounds);
			// Integer division happens before the float conversion, so odd leftover widths round
			// down.
			float paddingLeft = (bm.getWidth() - bounds.width()) / 2;

			canvas.drawText(line_i, paddingLeft, startHeight + idx * textLine, stroke_paint);
			canvas.drawText(line_i, paddingLeft, startHeight + idx * textLine, paint);

		}
		Log.v("NOoflines`", numberOfLinesb + "");
		for (int idx = 0; idx < numberOfLinesb; idx++)
		{

			paint.setColor(bottomcolor);
			paint.setTextSize(bottomtextsize);
			stroke_paint.setTextSize(bottomtextsize);
			String line_i = linesb.get(idx);
			Rect bounds = new Rect();
			paint.getTextBounds(line_i, 0, line_i.length(), bounds);

			float paddingLeft = (bm.getWidth() - bounds.width()) / 2;

			canvas.drawText(line_i, paddingLeft, bottomStartHeight + idx * textLine, stroke_paint);
			canvas.drawText(line_i, paddingLeft, bottomStartHeight + idx * textLine, paint);
			Log.v("Paint", "paint");

		}
		return bm;
	}

	/**
	 * Greedy word wrap: the text is trimmed, runs of spaces collapsed, split on spaces, and words
	 * added while the measured line fits widthBitmap. A word wider than the width still gets its
	 * own line unbroken. Empty input yields one empty line.
	 */
	public ArrayList<String> getLineDrawTextV2(String textDraw, Paint paint, float widthBitmap)
	{
		String textInput = textDraw.trim();

		ArrayList<String> lines = new ArrayList<String>();

		while (textInput.contains("  "))
		{
			textInput = textInput.replace("  ", " ");
		}
		String[] textWords = textInput.split(" ");

		String lineWord = "";
		for (int idxWord = 0; idxWord < textWords.length; idxWord++)
		{
			// The measured string carries an extra space from the leading " " and lineWord's
			// trailing space, so lines break slightly early.
			String nowLine = lineWord + " " + textWords[idxWord];
			if (paint.measureText(nowLine) <= widthBitmap)
			{

				// Set line how get text
				if (textWords[idxWord].contains("\n"))
				{
					// contain "\n"
					String[] splitLine = textWords[idxWord].split("\n");
					// e.g. "A B\nC": "B" completes line "A B" here and "C" starts the next, giving
					// ["A B", "C"].
					for (int idxWord2 = 0; idxWord2 < (splitLine.length - 1); idxWord2++)
					{
						lineWord += splitLine[idxWord2] + " ";
						lineWord = lineWord.trim();
						lines.add(lineWord);
						lineWord = "";
					}

					// last part starts the next line
					lineWord = splitLine[splitLine.length - 1] + " ";
				} else
				{
					// not include "\n"
					lineWord += textWords[idxWord] + " ";
				}
			}
			// line too wide, break it
			else
			{
				// The line so far is flushed before the word that overflowed; an empty line is
				// skipped here.
				lineWord = lineWord.trim();
				if (lineWord.length() > 0)
					lines.add(lineWord);
				lineWord = "";

				// check contain"\n"
				if (textWords[idxWord].contains("\n"))
				{
					// contain "\n"
					String[] splitLine = textWords[idxWord].split("\n");
					for (int idxWord2 = 0; idxWord2 < (splitLine.length - 1); idxWord2++)
					{
						lineWord += splitLine[idxWord2] + " ";
						lineWord = lineWord.trim();
						lines.add(lineWord);
						lineWord = "";
					}

					// last part starts the next line
					lineWord = splitLine[splitLine.length - 1] + " ";
				} else
				{
					// not include "\n"
					lineWord += textWords[idxWord] + " ";
				}
			}

			// The last word flushes whatever remains, even if empty.
			if (idxWord == (textWords.length - 1))
			{
				lineWord = lineWord.trim();
				lines.add(lineWord);
			}
		}

		return lines;
	}

	/**
	 * Current top caption colour as set by the picker.
	 */
	public int getcolor()
	{
		return new_color;
	}

	public int getcolorBottom()
	{
		return new_color_bottom;
	}

	/**
	 * Current top caption size after the size buttons.
	 */
	public int getSize()
	{
		return newsize;
	}

	public int getSizeBottom()
	{
		return newsizebottom;
	}

	public void saveImage()
	{
		// The cache holds relmain rendered with image and captions at its on-screen pixel size;
		// the copy is needed because disabling the cache discards it.
		relmain.setDrawingCacheEnabled(true);
		relmain.buildDrawingCache(true);
		System.gc();
		writeTextBitmap = Bitmap.createBitmap(relmain.getDrawingCache());
		System.gc();

		relmain.setDrawingCacheEnabled(false);
		createDialogShowWriteTextImage();

	}

	/**
	 * The values array is read in row-major order, so index 5 is the vertical and index 2 the
	 * horizontal translation.
	 */
	public static int[] getBitmapOffset(ImageView img, Boolean includeLayout)
	{
		int[] offset = new int[2];
		float[] values = new float[9];

		Matrix m = img.getImageMatrix();
		m.getValues(values); // get values of the 9 numbers in the matrix.

		// the x offset is located in array position 2
		offset[0] = (int) values[5];
		// So offset[0] holds the y part and offset[1] the x part, each then increased by the
		// view's matching margin and padding; the cast requires margin layout params.
		offset[1] = (int) values[2];

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) (img.getLayoutParams());
		int paddingTop = img.getPaddingTop();
		int paddingLeft = img.getPaddingLeft();

		offset[0] += lp.topMargin + paddingTop;
		offset[1] += lp.leftMargin + paddingLeft;
		return offset;
	}

}
