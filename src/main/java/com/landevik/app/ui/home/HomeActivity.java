/*
 * Hosts a three-page swipe view (ReacticonFragment, FavoriteFragment, CustomFragment) with three
 * dot indicators, and forwards background task callbacks from the model to whichever page is on
 * screen. onCreate builds the pages, fills the folder list, starts an async thumbnail task and may
 * show a hint dialog. Scroll callbacks move the highlighted dot and record the page. onDestroy
 * stores that page under "state" and clears the static saveInfo flag, so a later onCreate in the
 * same process highlights the stored dot. Back steps the pager one page left, and on the first
 * page opens a rate/apps/quit/cancel dialog. Public static vectors hold folders, favorites and
 * custom items, and favorites and custom are reloaded synchronously on every onResume.
 */
package com.landevik.app.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.adapter.HomePagerAdapter;
import com.landevik.app.R;
import com.landevik.app.base.BaseActivity;
import com.landevik.app.base.BaseFragment;
import com.landevik.app.common.AppSettings;
import com.landevik.app.menu.AboutUsActivity;
import com.landevik.app.menu.HelpActivity;
import com.landevik.app.menu.HighFiveActivity;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.network.TumblrHelper;
import com.landevik.app.model.objects.FolderItem;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.image.MyViewPager;
import com.landevik.app.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static so the static setAdvHidden can reach it; it is assigned in onCreate, so setAdvHidden
	 * must not run before an onCreate has happened.
	 */
	static LinearLayout adv;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	protected static final int DIALOG_HINT = 100;
	/**
	 * Dot indicators indexed by pager position 0 to 2; they are the same views as imageView1 to
	 * imageView3.
	 */
	protected ImageView[] image = new ImageView[3];
	protected MyViewPager viewPager;
	/**
	 * Null until InitFolders runs, then rebuilt as a new vector on every onCreate.
	 */
	public static Vector<FolderItem> folderItems = null;
	/**
	 * Null until the first onResume, then refilled on each resume.
	 */
	public static Vector<Item> favoriteItems = null;
	public static Vector<Item> customItems = null;
	protected HomePagerAdapter pagerAdapter;
	/**
	 * Holds the dialog last built by onCreateDialog, so onStop and onDestroy can dismiss it.
	 */
	Dialog dialog = null;
	/**
	 * Static, so once OK clears it the hint stays hidden for the rest of the process even though
	 * the stored setting is unchanged.
	 */
	public static boolean showHint = true;
	protected ImageView imageView1;
	protected ImageView imageView2;
	protected ImageView imageView3;

	// remember page when move to back view
	public static boolean saveInfo = true;
	public static int savedPage = 0;
	public static int lastPage = 0;
	/**
	 * Instance copy of the last scrolled position, read by onKeyDown to decide where Back goes.
	 */
	int position = 0;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String INFOR = "info dialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		imageView1 = (ImageView) findViewById(R.id.iv_dot1);
		imageView2 = (ImageView) findViewById(R.id.iv_dot2);
		imageView3 = (ImageView) findViewById(R.id.iv_dot3);
		adv = (LinearLayout) findViewById(R.id.LinearLayout1);
		image[0] = imageView1;
		image[1] = imageView2;
		image[2] = imageView3;

		// Fragment order sets the page index: 0 landevik, 1 favorites, 2 custom. The dot array,
		// the Back handling and the menu cases all rely on this order.
		List<Fragment> lsFragments = new Vector<Fragment>();
		lsFragments.add(new ReacticonFragment());
		lsFragments.add(new FavoriteFragment());
		lsFragments.add(new CustomFragment());
		pagerAdapter = new HomePagerAdapter(super.getSupportFragmentManager(),
				lsFragments);

		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
		// The pager always starts on page 0; the restore branch below changes only which dot is
		// highlighted.
		viewPager.setCurrentItem(0);
		InitFolders();

		Map<String, String> settings = Utils.LoadSharedPreferences(this);
		// A missing setting gives null, which is not "0", so the hint shows on first launch; only
		// an explicit "0" suppresses it.
		if (!"0".equals(settings.get(AppSettings.SETTINGS_SHOW_HINT))
				&& showHint) {
			showDialog(DIALOG_HINT);
		}
		// saveInfo starts true and is set false in onDestroy; being static, it stays false for
		// later instances while the process lives.
		if (!saveInfo) {
			SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, 0);
			int pager = settings1.getInt("state", 0);
			changeIcon();
			// The stored index comes from lastPage, a pager position (0 to 2), so it stays inside
			// the three-entry image array.
			image[pager]
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.icon_dot_show));
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_HINT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not density-scaled.
			lp.setMargins(10, 10, 10, 10);
			TextView txtInput = new TextView(this);
			txtInput.setText(R.string.dialog_message);
			// getDimension already returns pixels, so the PX unit keeps the size from being scaled
			// a second time.
			txtInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.homeactivity_initial));
			txtInput.setGravity(Gravity.CENTER);
			linearLayout.addView(txtInput, lp);

			builder.setView(linearLayout);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showHint = false;
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("Don't show again",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> settings = Utils
									.LoadSharedPreferences(HomeActivity.this);
							settings.put(AppSettings.SETTINGS_SHOW_HINT, "0");
							Utils.SaveSharedPreferences(HomeActivity.this,
									settings);
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Makes one FolderItem per comma-separated name, in list order; "BROWSE NEW/ALL" has no comma,
	 * so it stays a single name. The whole vector is then handed to an async task, whose result
	 * arrives through onSuccess.
	 */
	protected void InitFolders() {
		folderItems = new Vector<FolderItem>();
		String[] foldersNames = "BROWSE NEW/ALL,LOL,OMG,WTF,IDK,DERP,AMUSED,NOT AMUSED,FACE PALM,INTERESTING,NO THANKS,GROSS,SAD,MAD,LOVE,DEAL,PROBLEMS,WHATS UP,COMIC FACES,MEME,WIN,RANDOM"
				.split(",");
		for (String folderName : foldersNames) {
			FolderItem folderItem = new FolderItem();
			folderItem.setParam(FolderItem.NAME, folderName);
			folderItems.add(folderItem);
		}
		model.executeTaskASync(
				TaskType.PREPARE_REACITCONS_THUMBNAIL_IMAGES,
				folderItems, null);
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * During a drag, position is the leftmost visible page, so the dot can switch before the swipe
	 * settles.
	 */
	public void onPageScrolled(int position, float arg1, int arg2) {
		changeIcon();
		// Guards the three-entry image array against any position of 3 or more.
		if (position < 3)
			image[position].setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_dot_show));
		// This runs on every scroll callback, so lastPage and position track the page most
		// recently scrolled, not only a settled selection.
		lastPage = position;
		this.position = position;
		Log.v("POSi", "" + position);
	}

	public void onPageSelected(int position) {

	}

	/**
	 * Resets all three dots to hidden; every caller then shows exactly one.
	 */
	public void changeIcon() {
		imageView1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_dot_hide));
		imageView2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_dot_hide));
		imageView3.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_dot_hide));
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		// Both loads run on the UI thread with unchecked casts, so the vectors are current
		// whenever the activity is visible.
		super.onResume();
		// save info home;
		lastPage = viewPager.getCurrentItem();
		favoriteItems = (Vector<Item>) model.executeTaskSync(
				TaskType.GET_FAVORITES_IMAGES, null, null);
		customItems = (Vector<Item>) model.executeTaskSync(
				TaskType.GET_CUSTOM_IMAGES, null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Dismissing here keeps a shown dialog from outliving the window it was attached to.
		super.onStop();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// lastPage follows the last scrolled position and is written under "state", which onCreate
		// reads back when saveInfo is false.
		savedPage = lastPage;
		saveInfo = false;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("state", savedPage);
		editor.commit();
	}

	@Override
	public void onSuccess(TaskType taskType, Vector<?> list, String msg) {
		super.onSuccess(taskType, list, msg);
		switch (taskType) {
		case CLEAR_CACHE:
			model.setSetting(
					AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED, "0");

			model.executeTaskASync(
					TaskType.DOWNLOAD_TUMBLR_LIST, null, null);
			break;
		}
		try {
			BaseFragment fragment = (BaseFragment) pagerAdapter
					.getItem(viewPager.getCurrentItem());
			fragment.onSuccess(taskType, list, msg);
		} catch (Exception e) {
			Log.w("nth", getClass().getSimpleName()
					+ " - onSuccess - taskType = " + taskType
					+ " - e = " + e.getMessage());
		}
	}

	@Override
	public void onFail(TaskType taskType, String msg) {
		super.onFail(taskType, msg);
		try {
			BaseFragment fragment = (BaseFragment) pagerAdapter
					.getItem(viewPager.getCurrentItem());
			fragment.onFail(taskType, msg);
		} catch (Exception e) {
			Log.w("nth", getClass().getSimpleName()
					+ " - onSuccess - taskType = " + taskType
					+ " - e = " + e.getMessage());
		}
	}

	@Override
	public void onProgress(TaskType taskType, int progress) {
		try {
			BaseFragment fragment = (BaseFragment) pagerAdapter
					.getItem(viewPager.getCurrentItem());
			fragment.onProgress(taskType, progress);
		} catch (Exception e) {
			Log.w("appdev",
					getClass().getSimpleName()
							+ " - onProgress-onFail - taskType = " + taskType
							+ " - e = " + e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// The page on screen handles the key first (Back leaves its edit mode).
		if (((BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && position == 1) {
			viewPager.setCurrentItem(0, true);

		} else if (keyCode == KeyEvent.KEYCODE_BACK && position == 2) {
			viewPager.setCurrentItem(1, true);

		} else if (keyCode == KeyEvent.KEYCODE_BACK && position == 0) {
			try {
				// The four buttons are found by id in the inflated layout, and each handler closes
				// the dialog.
				final Dialog d = new Dialog(this, R.style.Dialog);
				LayoutInflater inflater = (LayoutInflater) getSystemService(HomeActivity.this.LAYOUT_INFLATER_SERVICE);
				View yourDialog = inflater.inflate(R.layout.dialog, null);
				d.setContentView(yourDialog, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

				Button rateus = (Button) yourDialog.findViewById(R.id.button1);
				Button app = (Button) yourDialog.findViewById(R.id.button2);
				Button quit = (Button) yourDialog.findViewById(R.id.button3);
				Button cancel = (Button) yourDialog.findViewById(R.id.button4);

				rateus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.landevik.app&hl=en")));
						d.dismiss();
					}
				});
				app.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper&hl=en")));
						d.dismiss();
					}
				});

				quit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only this button finishes the activity; cancel just closes the dialog.
						finish();
						d.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});

				d.show();

			} catch (Exception e) {

			}
		} else {

			result = super.onKeyDown(keyCode, event);

		}
		return result;

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}

	/**
	 * Returns true for every handled item and defers unknown ids to the base class.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_favorite:
			// The dot is set directly here as well, not left only to the scroll callbacks.
			viewPager.setCurrentItem(1);

			changeIcon();

			image[1].setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_dot_show));
			break;
		case R.id.menu_custom:
			viewPager.setCurrentItem(2);

			changeIcon();

			image[2].setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_dot_show));
			break;
		case R.id.menu_about_us:
			Intent itent1 = new Intent(this, AboutUsActivity.class);
			startActivity(itent1);
			break;
		case R.id.menu_help:
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
			break;
		case R.id.menu_highfive:
			Intent itent = new Intent(this, HighFiveActivity.class);
			startActivity(itent);
			break;
		case R.id.menu_clearcache:
			clearcache();
			break;
		case R.id.menu_submit:
			submit();
			break;
		case R.id.menu_recommend:
			recommend();
			break;
		case R.id.menu_facebook:
			Utils.PostToFacebook(this,getResources().getString(R.string.mail_content2));
			break;
		case R.id.menu_twitter:
			Utils.PostToTwitter(this, getResources().getString(R.string.mail_content2));
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Asks for confirmation first. Yes is refused with a toast while
	 * TumblrHelper.isGettingTumblrList is true; otherwise it starts CLEAR_CACHE, whose success in
	 * onSuccess resets the cached flag and downloads the list again.
	 */
	private void clearcache() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Clear cache");
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 40);
		lp.setMargins(10, 10, 10, 0);
		TextView txtInput = new TextView(this);
		txtInput.setText("Clear all cached data?");
		linearLayout.addView(txtInput, lp);
		alert.setView(linearLayout);

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (TumblrHelper.isGettingTumblrList) {
					Toast.makeText(
							HomeActivity.this,
							getResources().getString(
									R.string.connecting_tumblr),
							Toast.LENGTH_SHORT).show();
				} else {
					model.executeTaskASync(
							TaskType.CLEAR_CACHE, null, null);
				}
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		alert.show();

	}

	/**
	 * Opens a mail chooser addressed to the address in a string resource. With no handler
	 * installed, the ActivityNotFoundException becomes a toast instead of a crash.
	 */
	private void submit() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources()
				.getString(R.string.st_about_us7) });
		i.putExtra(Intent.EXTRA_TEXT,
				getResources().getString(R.string.mail_content));
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(getBaseContext(),
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same chooser flow as submit, but with a subject and no recipient, so the user picks who
	 * receives it.
	 */
	private void recommend() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_title_checkout));
		i.putExtra(
				Intent.EXTRA_TEXT,
				getResources().getString(
						R.string.mail_content2));
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(getBaseContext(),
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public MyViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * INVISIBLE keeps the layout space of the view, unlike GONE, so nothing around it shifts.
	 */
	public static void setAdvHidden(boolean hidden) {
		if (hidden) {
			adv.setVisibility(View.INVISIBLE);
		} else {
			adv.setVisibility(View.VISIBLE);
		}

	}

}
