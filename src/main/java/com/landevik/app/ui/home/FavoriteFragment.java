/*
 * Shows the favorite images from HomeActivity.favoriteItems in a grid with two modes: a normal
 * mode, where tapping an image opens a menu to share it, add text, view it full size or cancel,
 * and an edit mode, where taps toggle a selection that the toolbar removes, saves to the gallery
 * or shares. Lifecycle callbacks rebuild the grid adapter with InitGridView and then fill it
 * through updateUI. Removal and gallery saving run as async Model tasks whose results arrive in
 * onSuccess or onFail, which reload data, close the progress dialog or leave edit mode. The
 * adapter and the edit flag are static, so every instance of this fragment shares them.
 */
package com.landevik.app.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.adapter.FavoriteGridViewAdapter;
import com.landevik.app.Configs;
import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.base.BaseActivity;
import com.landevik.app.base.BaseFragment;
import com.landevik.app.model.Model;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.detail.ImageDetailLocalActivity;
import com.landevik.app.ui.image.MyViewPager;
import com.landevik.app.ui.meme.MemeActivity;
import com.landevik.app.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class FavoriteFragment extends BaseFragment {

	/**
	 * Non-null only while a gallery save is pending: clickSaveGallery creates it and onSuccess or
	 * onFail dismisses it and sets it back to null, so at most one is created per save.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Replaced with a new, empty adapter on every InitGridView call, and filled afterwards by
	 * updateUI.
	 */
	private static FavoriteGridViewAdapter gridViewAdapter;
	/**
	 * Kept across view recreation; InitGridView reapplies it to the new views through
	 * setEditMode(isEditMode).
	 */
	private static boolean isEditMode = false;
	/**
	 * Items checked in edit mode, passed as the task input for removal and saving and read by
	 * shareListImage. Cleared when edit mode ends and in onResume.
	 */
	private Vector<Item> selectedItems = new Vector<Item>();
	/**
	 * Rebuilt by updateUI on each refresh; execMeme only launches when it is non-null.
	 */
	protected Vector<Item> itemList = null;
	private GridView gridView;
	final Context context = getActivity();
	protected ImageButton imageButton_edit, imageButton_save, imageButton_share, imageButton_favorite, imageButton_done;
	LinearLayout linerLayoutEditMode, linearLayoutEditChoice;
	TextView textViewMount, textViewSelected;
	/**
	 * Last tapped grid item, read later by the menu dialog callbacks and by execMeme.
	 */
	private Item item;
	int actionChoice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container, savedInstanceState);
	}

	/**
	 * Binds the views before wiring the toolbar listeners and calling InitGridView, because both
	 * use these fields and InitGridView calls setEditMode, which changes the layouts and buttons.
	 */
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorite_layout, container, false);
		gridView = (GridView) view.findViewById(R.id.favoriteGridView);
		imageButton_edit = (ImageButton) view.findViewById(R.id.favoriteImageButton_edit);
		imageButton_favorite = (ImageButton) view.findViewById(R.id.favoriteImageButton_favorite);
		imageButton_save = (ImageButton) view.findViewById(R.id.favoriteImageButton_save);
		imageButton_share = (ImageButton) view.findViewById(R.id.favoriteImageButton_share);
		linerLayoutEditMode = (LinearLayout) view.findViewById(R.id.favoriteLinearLayoutEdidMode);
		imageButton_done = (ImageButton) view.findViewById(R.id.favoriteImageButtonDone);
		linearLayoutEditChoice = (LinearLayout) view.findViewById(R.id.favoriteLinearLayoutEditChoice);
		textViewMount = (TextView) view.findViewById(R.id.favoriteTextViewCount);
		textViewSelected = (TextView) view.findViewById(R.id.favoriteTextViewSelect);

		setOnClickListenerForEditModeToolbar();

		InitGridView();

		imageButton_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setEditMode(false);
			}
		});
		imageButton_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setEditMode(true);
			}
		});

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the adapter, fills it from favoriteItems, then resets the selection and the
		// shown count to zero.
		InitGridView();
		updateUI();
		selectedItems.clear();
		textViewMount.setText("0");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Entering edit mode shows both toolbars and tells HomeActivity to hide ads. Leaving hides
	 * them, unchecks every adapter item and clears the selection. Both paths push the flag to the
	 * adapter, and the cast means the host must be a HomeActivity.
	 */
	private void setEditMode(boolean isEdit) {
		if (isEdit) {

			// With an empty selection the button shows bt_favorite; onItemClick switches it to
			// bt_not_favorite once anything is selected.
			imageButton_favorite.setImageResource(R.drawable.bt_favorite);

			isEditMode = true;

			linerLayoutEditMode.setVisibility(View.VISIBLE);
			linearLayoutEditChoice.setVisibility(View.VISIBLE);

			textViewMount.setText("0");
			HomeActivity.setAdvHidden(isEditMode);

		} else {

			imageButton_favorite.setImageResource(R.drawable.bt_not_favorite);

			isEditMode = false;

			linerLayoutEditMode.setVisibility(View.INVISIBLE);
			linearLayoutEditChoice.setVisibility(View.INVISIBLE);

			if (gridViewAdapter != null) {
				for (int i = 0; i < gridViewAdapter.getCount(); i++) {
					gridViewAdapter.getItem(i).setChecked(false);
				}
			}
			selectedItems.clear();
			HomeActivity.setAdvHidden(isEditMode);
		}

		if (gridViewAdapter != null) {
			gridViewAdapter.setEditFlag(isEditMode);
			gridViewAdapter.notifyDataSetChanged();
		}

		HomeActivity homeActivity = (HomeActivity) getActivity();
		MyViewPager myViewPager = homeActivity.getViewPager();
		// Swiping is turned off only while the pager sits on page 1, so the selection cannot be
		// left by paging away.
		if (myViewPager.getCurrentItem() == 1) {
			myViewPager.setSwipeDisabled(isEditMode);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEditMode) {
				setEditMode(false);
				flag = true;
			}
		}

		return flag;
	}

	private void clickSaveGallery() {

		// Show Progress Dialog
		if (progressDialog == null) {
			// The dialog cannot be cancelled by the user; only onSuccess or onFail for
			// SAVE_FAVORITES_IMAGES_TO_GALLERY closes it.
			progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.get_larger_image), true, true);
			progressDialog.setCancelable(false);
		}

		if (selectedItems != null && selectedItems.size() > 0) {
			getModel().executeTaskASync(TaskType.SAVE_FAVORITES_IMAGES_TO_GALLERY, selectedItems, null);
		}
	}

	/**
	 * Sizes the square cells from the screen, swaps in an empty adapter and restores the edit-mode
	 * state; items are added later by updateUI.
	 */
	private void InitGridView() {
		if (gridView != null) {
			// calculate image width
			int width = 100;
			try {
				// Portrait uses the shorter screen side and landscape the longer one. Any other
				// value, or an exception, keeps the default width of 100.
				switch (Utils.getscrOrientation(getContext())) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (BaseActivity.screenWidth < BaseActivity.screenHeight)
						width = BaseActivity.screenWidth;
					else
						width = BaseActivity.screenHeight;
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					if (BaseActivity.screenWidth < BaseActivity.screenHeight)
						width = BaseActivity.screenHeight;
					else
						width = BaseActivity.screenWidth;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("FolderManActivity - DisplayImage", "Exception: " + e.getMessage());
			}
			// Cell side is the width divided by the column count, less 5 px for each column above
			// two; for example, width 720 with 3 columns gives 240 - 5 = 235.
			int w = (width / Configs.TAG_FOLDER_NUMBER_OF_COLUMNS[0]) - ((Configs.TAG_FOLDER_NUMBER_OF_COLUMNS[0] - 2) * 5);
			Rect imageRect = new Rect(0, 0, w, w);

			// The old adapter is cleared only after the grid has been switched to the new one.
			FavoriteGridViewAdapter oldAdapter = (FavoriteGridViewAdapter) gridView.getAdapter();
			gridViewAdapter = new FavoriteGridViewAdapter(getActivity(), R.layout.image_gridview_item, new Vector<Item>(), imageRect, false);
			gridView.setAdapter(gridViewAdapter);
			if (oldAdapter != null) {
				oldAdapter.clear();
			}

			gridView.setOnItemClickListener(gridViewOnItemClickListener);

			// Reapplies the static flag to the fresh views; in edit mode the count and icon are
			// then restored from selectedItems.
			setEditMode(isEditMode);
			if (isEditMode) {
				if (selectedItems != null && textViewMount != null) {
					int selectedNumber = selectedItems.size();
					textViewMount.setText(Integer.toString(selectedNumber));

					if (imageButton_favorite != null) {
						if (selectedNumber > 0) {
							imageButton_favorite.setImageResource(R.drawable.bt_not_favorite);
						} else {
							imageButton_favorite.setImageResource(R.drawable.bt_favorite);
						}
					}
				}
			}

		}
	}

	/**
	 * In edit mode a tap flips the cell's checkbox and mirrors it into selectedItems and the
	 * item's checked flag. Otherwise it opens a four-entry action dialog for the tapped item.
	 */
	protected AdapterView.OnItemClickListener gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			// Stored in a field so the dialog callbacks and execMeme act on this item.
			item = gridViewAdapter.getItem(position);

			if (item != null) {
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.imageGridViewItemCheckBox);

				if (isEditMode) {
					checkbox.setChecked(!checkbox.isChecked());

					if (checkbox.isChecked()) {
						selectedItems.add(item);
					} else {
						selectedItems.remove(item);
					}

					int selectedNumber = selectedItems.size();
					textViewMount.setText(Integer.toString(selectedNumber));

					if (selectedNumber > 0) {
						imageButton_favorite.setImageResource(R.drawable.bt_not_favorite);
					} else {
						imageButton_favorite.setImageResource(R.drawable.bt_favorite);
					}

					// Keeps the item's flag in step with the checkbox so a redraw of the grid
					// shows the same state.
					item.setChecked(checkbox.isChecked());
				} else {
					// Indexes map to actions below: 0 shares, 1 opens the meme screen, 2 views
					// full size and 3 only cancels.
					final CharSequence[] actionList = { getResources().getString(R.string.popup_lable_share), getResources().getString(R.string.popup_lable_add_text),
							getResources().getString(R.string.popup_lable_viewfull), getResources().getString(R.string.popup_save_label_item_4) };

					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.popup_save_title).setItems(actionList, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The 'which' argument contains the index position
							// of the selected item

							actionChoice = which;

							if (actionChoice == 0) {

								try {
									// Saves the bitmap synchronously, then offers a chooser for
									// ACTION_SEND plus an extra SEND_MSG intent typed image/png
									// when the path contains ".png". Any exception is swallowed
									// and the dialog is cancelled either way.
									String shareimage = Utils.SaveBitmapToShareFolder(item.GetItemBitmapSync(getActivity().getApplicationContext()), getActivity()
											.getApplicationContext());
									if (shareimage != null) {
										Intent share = new Intent(Intent.ACTION_SEND);
										share.setType("image/jpeg");
										Uri u = Uri.fromFile(new File(shareimage));
										share.putExtra(Intent.EXTRA_STREAM, u);
										share.putExtra("share", "Landevik");

										Intent htcShare = new Intent("android.intent.action.SEND_MSG");

										if (shareimage.contains(".png")) {
											htcShare.setType("image/png");
										} else {
											htcShare.setType("image/jpeg");
										}

										htcShare.putExtra(Intent.EXTRA_STREAM, u);
										Intent resultShare = Intent.createChooser(share, "");
										resultShare.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { htcShare });
										startActivity(resultShare);
									}
								} catch (Exception e) {
								}
								dialog.cancel();
							}

							if (actionChoice == 1) {
								execMeme();
								dialog.cancel();
							}

							if (actionChoice == 2) {

								// The detail screen reads the current item and list from Model, so
								// both are set before starting it; with no favorites loaded a
								// toast is shown instead.
								if (HomeActivity.favoriteItems != null) {
									Model.setCurrentItem(item);
									Model.setCurrentItems(HomeActivity.favoriteItems);
									startActivity(new Intent(getActivity(), ImageDetailLocalActivity.class));
								} else {
									Toast.makeText(getActivity(), "Not Get Data", Toast.LENGTH_LONG).show();
								}
							}

							if (actionChoice == 3) {
								dialog.cancel();
							}

						}
					});

					builder.show();

				}

			}
		}
	};

	/**
	 * Each of the three buttons needs a non-empty selection and otherwise shows a toast. The
	 * favorite button confirms before removing, save starts the gallery save and share sends the
	 * images and then leaves edit mode at once.
	 */
	private void setOnClickListenerForEditModeToolbar() {
		imageButton_favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedItems != null && selectedItems.size() > 0) {
					createDeleteAlertDialog(selectedItems);
				} else {
					Toast.makeText(getActivity(), R.string.message_choose_item, Toast.LENGTH_LONG).show();
				}
			}
		});

		imageButton_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedItems != null && selectedItems.size() > 0) {
					clickSaveGallery();
				} else {
					Toast.makeText(getActivity(), R.string.message_choose_item, Toast.LENGTH_LONG).show();
				}
			}
		});

		imageButton_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedItems != null && selectedItems.size() > 0) {
					shareListImage();
					setEditMode(false);
				} else {
					Toast.makeText(getActivity(), R.string.message_choose_item, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * The parameter hides the field but the caller passes the same vector. Yes starts an async
	 * REMOVE_ITEM whose result comes back through onSuccess or onFail, and No does nothing.
	 */
	private void createDeleteAlertDialog(final Vector<Item> selectedItems) {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(R.string.remove_favorite_dialog_title));

		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The message row is 80 px high with 10 px side margins inside a vertical layout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 80);
		lp.setMargins(10, 0, 10, 0);

		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setText(getResources().getString(R.string.remove_favorite_dialog_message));
		linearLayout.addView(text, lp);

		alert.setView(linearLayout);

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				getModel().executeTaskASync(TaskType.REMOVE_ITEM, selectedItems, null);
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		alert.show();
	}

	/**
	 * Copies favoriteItems into a new vector rather than handing the shared one to the adapter; if
	 * no adapter exists yet, the list is only stored.
	 */
	public synchronized void updateUI() {
		itemList = new Vector<Item>();

		if (HomeActivity.favoriteItems != null) {
			for (Item i : HomeActivity.favoriteItems) {
				itemList.add(i);
			}
		}

		// set itemList to grid view adapter
		if (gridViewAdapter != null) {
			gridViewAdapter.SetItems(itemList);
			gridViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSuccess(TaskType taskType, Vector<?> resultList, String msg) {
		super.onSuccess(taskType, resultList, msg);
		switch (taskType) {
		case REMOVE_ITEM:
			prepareData();
			Toast.makeText(getActivity(), R.string.remove_favorites_success, Toast.LENGTH_LONG).show();
			setEditMode(false);
			break;
		case SAVE_FAVORITES_IMAGES_TO_GALLERY:
			// dismiss progress dialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Toast.makeText(getActivity(), R.string.add_phone_gallery_success, Toast.LENGTH_LONG).show();
			setEditMode(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(TaskType taskType, String msg) {
		super.onFail(taskType, msg);
		Log.i("nth", getClass().getSimpleName() + " - onFail - taskType = " + taskType);
		switch (taskType) {
		case REMOVE_ITEM:
			prepareData();
			break;
		case SAVE_FAVORITES_IMAGES_TO_GALLERY:
			// dismiss progress dialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Toast.makeText(getActivity(), R.string.add_phone_gallery_fail, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Saves each selected bitmap synchronously on the calling thread and sends the file Uris in
	 * one ACTION_SEND_MULTIPLE intent; images whose save returned null are left out. The items are
	 * then unchecked and the grid redrawn.
	 */
	public void shareListImage() {
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.setType("image/*");
		ArrayList<String> share_array = new ArrayList();
		for (Item i : selectedItems) {
			String shareimage = Utils.SaveBitmapToShareFolder(i.GetItemBitmapSync(getActivity().getApplicationContext()), getActivity().getApplicationContext());
			share_array.add(shareimage);

		}
		ArrayList<Uri> uris = new ArrayList();
		for (String file : share_array) {
			// skip images that could not be saved
			if (file == null) {
				continue;
			}
			File fileIn = new File(file);
			Uri u = Uri.fromFile(fileIn);
			uris.add(u);
		}
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		share.putExtra("share", "Landevik");
		startActivity(share);
		for (Item i : selectedItems) {
			i.setChecked(false);
		}
		if (gridViewAdapter != null) {
			gridViewAdapter.notifyDataSetChanged();
		}

	}

	private void prepareData() {
		// Replaces the shared favorites list with the synchronous GET_FAVORITES_IMAGES result
		// before refreshing the grid.
		HomeActivity.favoriteItems = (Vector<Item>) getModel().executeTaskSync(TaskType.GET_FAVORITES_IMAGES, null, null);
		updateUI();
	}

	/**
	 * Launch Meme Activity
	 */
	protected int execMeme() {
		// Never changed, so the method always returns -1.
		int returnStatus = -1;
		try {
			if (itemList != null) {
				// The meme screen and onActivityResult both read the item through Model, so it is
				// set first.
				Model.setCurrentItem(item);
				Intent memeIntent = new Intent(getActivity().getApplicationContext(), MemeActivity.class);
				// Request code REQUESTCODE_MEME is the one handled in onActivityResult.
				startActivityForResult(memeIntent, Definications.REQUESTCODE_MEME);
			}

		} catch (Exception localException) {
			// Do nothing
		}
		return returnStatus;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only Activity.RESULT_OK with its intent enters the switch.
		if ((resultCode == Activity.RESULT_OK) && (data != null))
			switch (requestCode) {
			// Decodes the "BMP" bytes and stores them through Utils.addCustomItem for the current
			// Model item; a toast follows only when that returns 0. A missing extra throws on
			// bytes.length and is caught silently.
			case Definications.REQUESTCODE_MEME:
				try {
					// set edit image
					byte[] bytes = data.getByteArrayExtra("BMP");
					Bitmap bmpItem = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (Utils.addCustomItem(getActivity(), getModel(), Model.getCurrentItem(), bmpItem) == 0) {
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.imagedetail_set_custom_success), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}

				break;
			default:
				break;
			}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		InitGridView();
		updateUI();
	}

}
