/*
 * Shows a grid of custom images and lets the user add, save, share, delete and open them. The
 * grid's data is the shared HomeActivity.customItems Vector: updateUI hands it to the adapter, and
 * prepareData reloads it from the model before calling updateUI. New images come from the camera
 * or the gallery picker. onActivityResult decodes them into the bitmap field, and saveBimap stores
 * them as a "custom" Item. A static edit-mode flag decides whether grid taps toggle selection into
 * selectedItems or open an action menu. Save-to-gallery and remove run as async model tasks that
 * report back through onSuccess and onFail.
 */
package com.landevik.app.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.adapter.CustomGridViewAdapter;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class CustomFragment extends BaseFragment {

	/**
	 * Static, so it outlives this fragment instance; InitGridView reapplies it to each new adapter
	 * through setEditMode(isEditMode).
	 */
	private static boolean isEditMode = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Set by isCheckExistImage when the picked file's name matches a grid item; the popup's save
	 * button then refuses the import and resets it.
	 */
	private boolean isImportImage=false;
	/**
	 * Name of the last picked gallery file. When it is empty, saveBimap makes up a timestamp-based
	 * camera name. It is cleared by a camera click, by saveBimap once used, and by a refused
	 * import.
	 */
	String imageName = "";
	/**
	 * Decoded image waiting for saveBimap, filled either by the camera result or by
	 * setSelectPhoto.
	 */
	Bitmap bitmap = null;
	
	GridView gridView;
	LinearLayout linerLayoutEditMode;
	ImageButton imageButton_done;
	LinearLayout linearLayoutEditChoice;
	TextView textViewMount;
	TextView textViewSelected;
	/**
	 * Static and replaced on every InitGridView call; isCheckExistImage and the item click
	 * listener assume it is non-null.
	 */
	private static CustomGridViewAdapter gridViewAdapter;
	/**
	 * Items checked in edit mode. It is cleared when edit mode ends and in onResume.
	 */
	private Vector<Item> selectedItems = new Vector<Item>();

	protected ImageButton imageButton_camera;
	protected ImageButton imageButton_edit;
	protected ImageButton imageButton_save;
	protected ImageButton imageButton_share;
	protected ImageButton imageButton_delete;
	protected ImageButton imageButton_import;

	/**
	 * Holds the same Vector object as HomeActivity.customItems when that is non-null, not a copy.
	 */
	protected Vector<Item> itemList = new Vector<Item>();
	/**
	 * Last grid item tapped. share, execMeme and the "view full" action all act on it.
	 */
	private Item item;
	  View view;
	   int actionChoice;
	   /**
	    * MediaStore row created in clickTakeCamera; the camera writes into it and the camera
	    * result reads it back.
	    */
	   Uri imageUri;
	
	final Context context = getActivity();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return createView(inflater, container, savedInstanceState);
	}

	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Kept in a field because setSelectPhoto later finds R.id.main in it to anchor the
		 // preview popup.
		 view = inflater.inflate(R.layout.customs_layout, container, false);
		gridView = (GridView) view.findViewById(R.id.cusomsGridView);
		imageButton_camera = (ImageButton) view
				.findViewById(R.id.customsImageButton_camera);
		imageButton_edit = (ImageButton) view
				.findViewById(R.id.customsImageButton_edit);
		imageButton_import = (ImageButton)view.findViewById(R.id.customsImageButton_import);
		imageButton_save = (ImageButton) view
				.findViewById(R.id.customImageButton_save);
		imageButton_share = (ImageButton) view
				.findViewById(R.id.customImageButton_share);
		imageButton_delete = (ImageButton) view
				.findViewById(R.id.customImageButton_delete);
		linerLayoutEditMode = (LinearLayout) view
				.findViewById(R.id.customLinearLayoutEdidMode);
		imageButton_done = (ImageButton) view
				.findViewById(R.id.customImageButtonDone);
		linearLayoutEditChoice = (LinearLayout) view
				.findViewById(R.id.customLinearLayoutEditChoice);
		textViewMount = (TextView) view.findViewById(R.id.customTextViewCount);
		textViewSelected = (TextView) view
				.findViewById(R.id.customTextViewSelect);

		imageButton_edit.setTag("0");

		setOnClickListenerForEditModeToolbar();

		imageButton_done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setEditMode(false);
			}
		});

		imageButton_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setEditMode(true);
				// Raises the edit toolbar above overlapping sibling views so its buttons receive
				// taps.
				linerLayoutEditMode.bringToFront();
			}
		});
		
		imageButton_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickTakeCamera();
			}
		});
		
		imageButton_import.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				i.putExtra("share", "Landevik");
				// Answered by case REQUESTCODE_RESULT_LOAD_IMAGE, which calls setSelectPhoto; the
				// popup's cancel button relaunches this same picker with the same code.
				startActivityForResult(i, Definications.REQUESTCODE_RESULT_LOAD_IMAGE);
			}
		});
		// Runs after every view lookup, because InitGridView calls setEditMode, which touches the
		// toolbars and the count text.
		InitGridView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the grid from HomeActivity.customItems, then resets the selection and its
		// counter. Items' own checked flags are not reset here.
		updateUI();
		selectedItems.clear();
		textViewMount.setText("0");

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	private void clickTakeCamera(){
		// a camera shot never takes the name of an import left unsaved
		imageName = "";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "New Picture");
		values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
		
		imageUri = getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The empty MediaStore row inserted above gives the camera a target; case
		// REQUESTCODE_CAMERA_REQUEST reads the picture back from imageUri.
		startActivityForResult(intent, Definications.REQUESTCODE_CAMERA_REQUEST);
	}
	/**
	 * Entering edit mode shows both toolbars and zeroes the counter without clearing
	 * selectedItems. Leaving it unchecks every adapter item and empties the selection. In both
	 * cases the ad visibility on HomeActivity is set and the adapter's edit flag is refreshed.
	 */
	private void setEditMode(boolean editMode) {
		if (editMode) {
			isEditMode = true;
			linerLayoutEditMode.setVisibility(View.VISIBLE);
			linearLayoutEditChoice.setVisibility(View.VISIBLE);
			textViewMount.setText("0");
			HomeActivity.setAdvHidden(isEditMode);
		} else {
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
		// The cast requires the host activity to be a HomeActivity.
		MyViewPager myViewPager = ((HomeActivity) getActivity()).getViewPager();
		
			// Swipe is switched only while the pager shows page index 2; on any other page its
			// swipe state is left as it was.
			if (myViewPager.getCurrentItem() == 2) {
				myViewPager.setSwipeDisabled(isEditMode);
			}
			
	}


	/**
	 * The progress dialog is created only if none exists. onSuccess or onFail for
	 * SAVE_CUSTOM_IMAGES_TO_GALLERY dismisses it and nulls it, so the next save shows a fresh one.
	 */
	private void clickSaveGallery() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this.getActivity(), "",
					getResources().getString(R.string.get_larger_image), true,
					true);
			progressDialog.setCancelable(false);
		}
		// save selected items to gallery
		if (selectedItems != null && selectedItems.size() > 0) {
			getModel().executeTaskASync(TaskType.SAVE_CUSTOM_IMAGES_TO_GALLERY, selectedItems,
					null);
		}
	}

	private void InitGridView() {
		if (gridView != null) {
			// Fallback width when the orientation lookup throws or returns neither portrait nor
			// landscape.
			int width = 250;
			try {

				// Portrait takes the smaller stored screen dimension and landscape the larger,
				// whichever way BaseActivity stored them. With 720 and 1280 stored, portrait gives
				// 720 and landscape gives 1280.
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
				}
			} catch (Exception e) {
				Log.e("FolderManActivity - DisplayImage",
						"Exception: " + e.getMessage());
			}

			// Cell size is the column width minus 5 px for each column beyond two. With 3 columns
			// and width 720 that is 720/3 - 1*5 = 235, giving a 235x235 rect.
			int imageWidth = (width / Configs.TAG_FOLDER_NUMBER_OF_COLUMNS[0])
					- (Configs.TAG_FOLDER_NUMBER_OF_COLUMNS[0] - 2) * 5;

			Rect rect = new Rect(0, 0, imageWidth, imageWidth);
			// Starts with an empty Vector; the items arrive through updateUI from onResume or
			// onConfigurationChanged.
			gridViewAdapter = new CustomGridViewAdapter(getActivity(), 
					R.layout.image_gridview_item, new Vector<Item>(), rect, false);

			gridView.setAdapter(gridViewAdapter);
			gridView.setOnItemClickListener(gridViewOnItemClickListener);
			// Reapplies the static edit state, since the fresh adapter's edit flag and checked
			// items start out unset.
			setEditMode(isEditMode);
			
			if (isEditMode && selectedItems != null
					&& textViewMount != null) {
				int count =  selectedItems.size();
				textViewMount.setText(Integer.toString(count));
			}
			
		}
	}


	/**
	 * Passes the shared Vector itself to the adapter, so later changes to HomeActivity.customItems
	 * show up after notifyDataSetChanged.
	 */
	public synchronized void updateUI() {
		if (HomeActivity.customItems==null){
			itemList = new Vector<Item>();
		}else{
			itemList=HomeActivity.customItems;
		}
		
		if (gridViewAdapter!=null)
		{	
			gridViewAdapter.SetItems(itemList);
			gridViewAdapter.notifyDataSetChanged();
		}
		

	}


	private void setOnClickListenerForEditModeToolbar() {
		imageButton_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every toolbar action needs at least one selected item; otherwise it only shows
				// the "choose item" toast.
				if (selectedItems != null && selectedItems.size() > 0) {
					clickSaveGallery();
				} else {
					Toast.makeText(getActivity(),
							R.string.message_choose_item, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		imageButton_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedItems != null && selectedItems.size() > 0) {
					shareListImage();
					// Sharing leaves edit mode at once, while save and delete stay in edit mode
					// until their task reports back.
					setEditMode(false);
				} else {
					Toast.makeText(getActivity(),
							R.string.message_choose_item, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		imageButton_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedItems != null && selectedItems.size() > 0) {
					// Only asks for confirmation. Removal runs async, and onSuccess(REMOVE_ITEM)
					// reloads the grid and leaves edit mode.
					createDeleteAlertDialog(selectedItems);

				} else {
					Toast.makeText(getActivity(),
							R.string.message_choose_item, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Activity activity = getActivity();
		// The switch is entered on RESULT_OK, and also whenever data is null, whatever the result
		// code. The camera case reads only imageUri. The meme and picker cases read data, so a null
		// there throws inside their try and is swallowed.
		if (resultCode == Activity.RESULT_OK || data == null) {
			switch (requestCode) {
			case Definications.REQUESTCODE_MEME: {
				try {
					// The meme screen returns the edited image as a byte array under "BMP". A 0
					// from addCustomItem means it was stored for Model.getCurrentItem().
					byte[] bytes = data.getByteArrayExtra("BMP");
					Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (Utils.addCustomItem(getActivity(), getModel(), Model.getCurrentItem(), bm) == 0) {
						Toast.makeText(getActivity(), getActivity().getResources()
								.getString(R.string.imagedetail_set_custom_success), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Log.i("devlog", getClass().getSimpleName()
							+ " - onActivityResult - REQUESTCODE_MEME - e = "
							+ e);
				}
				break;
			}
			case Definications.REQUESTCODE_RESULT_LOAD_IMAGE:
				try                     
				{					
				setSelectPhoto(data);	
				
				} catch (Exception e) {
				}
			break;
			
			
	           case Definications.REQUESTCODE_CAMERA_REQUEST:
	        	try
	        	{
	        	// The File is built only to log a length; the picture itself is read through the
	        	// content resolver from imageUri.
	        	File f = new File(imageUri.toString());
	        	long size= f.length();
	    		Log.v("SIZE",""+ size);
	    		Log.v("URI",""+ imageUri.toString());
	    		InputStream is = getActivity().getContentResolver().openInputStream(imageUri);
	    		 BitmapFactory.Options op = new BitmapFactory.Options();
	    		 // Decodes at a quarter of each side, one sixteenth of the pixels; for example, a
	    		 // 4000x3000 shot becomes 1000x750.
	    		 op.inSampleSize = 4;
	           bitmap = BitmapFactory.decodeStream(is, null, op);
	           is.close();
        		Matrix m=new Matrix();
    			// Always rotates by 90 degrees, so the 1000x750 bitmap becomes 750x1000.
    			m.postRotate(90);
    		bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	           // imageName was emptied in clickTakeCamera, so saveBimap gives this picture a
	           // generated camera file name.
	           saveBimap();
	        	}catch(Exception ex){
	  		
	  		}
	           
	            break;
			
			}
		}
	}
	
	/**
	 * Resolves the picked URI to a file path through the MediaStore DATA column and keeps the part
	 * after the last slash as imageName. It checks that name against the grid, then shows a
	 * full-screen preview popup whose Save stores the bitmap and whose Cancel reopens the picker.
	 */
	private void setSelectPhoto(Intent data)
	{
		 Uri selectedImage = data.getData();
		 
		  String[] filePathColumn = { MediaStore.Images.Media.DATA };
         Cursor cursor = getActivity().getContentResolver().query(
        		 selectedImage, filePathColumn, null, null, null);
         // A null cursor ends the import with a toast; no popup is shown and bitmap is left
         // unchanged.
         if (cursor==null){
        	 Toast.makeText(getActivity(), R.string.import_custom_to_landevik, Toast.LENGTH_SHORT).show();
         }
         else{
         cursor.moveToFirst();
         
        
         int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
         String picturePath = cursor.getString(columnIndex);
         cursor.close();
         // For "/sdcard/DCIM/a.jpg" the last slash is at index 12, so n is 13 and imageName is
         // "a.jpg". A path with no slash gives n = 0 and keeps the whole path.
         int n = picturePath.lastIndexOf("/")+1;
         imageName = picturePath.substring(n, picturePath.length());
         // Sets isImportImage to whether a grid item has this name, case-insensitively.
         isCheckExistImage();
         Log.d("importlog", getClass().getSimpleName() + " - Status - isImportImage = "
				+ isImportImage);
         
         LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
         View popupView = layoutInflater.inflate(R.layout.popup_load_image_layout, null);       
         popupView.setDuplicateParentStateEnabled(false);
         int screenwidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
         int screenheight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
         // The popup covers the whole display and is created non-focusable.
         final PopupWindow pw = new PopupWindow(popupView, screenwidth,screenheight, false);
         pw.showAtLocation((View) view.findViewById(R.id.main), Gravity.LEFT, 0, 0);
      
         // Load the bitmap from the picture path
         ImageView imageView=(ImageView) popupView.findViewById(R.id.popup_image_load);
         // Overwrites the shared bitmap field; this is the image saveBimap writes if Save is
         // pressed.
         bitmap = Utils.LoadBitmapFromInputFile(picturePath);       
         imageView.setImageBitmap(bitmap);
         imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         Button cancel=(Button) popupView.findViewById(R.id.popup_cancel_button);
         cancel.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View arg0) {
 				 Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
 				startActivityForResult(i, Definications.REQUESTCODE_RESULT_LOAD_IMAGE);
 				pw.dismiss();
 			}
 		});
         Button save=(Button) popupView.findViewById(R.id.popup_save_button);
         save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves only a non-duplicate with a non-empty name. Every other case clears both
				// fields and shows the "already exists" toast.
				if (isImportImage==false && imageName.length()>0) {
					saveBimap();
				}
				else
				{
					isImportImage=false;
					imageName="";
					Toast.makeText(getActivity(), R.string.add_custom_gallery_exist , Toast.LENGTH_SHORT).show();
				}
				pw.dismiss();
			}
		});
         }
          
		
       		
	}
	
	/**
	 * Scans every item without stopping early, so isImportImage ends true if any file name
	 * matches. An empty imageName never matches.
	 */
	private void isCheckExistImage() {
		isImportImage = false;
		for (int i = 0; i < gridViewAdapter.getCount(); i++) {
			String strFilename = gridViewAdapter.getItem(i).getParam(Item.FILE_NAME);
			if (strFilename.equalsIgnoreCase(imageName) && imageName.length() > 0)
				isImportImage = true;
		}
	}

	/**
	 * Always returns -1. The result comes back as request REQUESTCODE_MEME, whose "BMP" bytes are
	 * added as a custom item for Model.getCurrentItem().
	 */
	protected int execMeme() {
		try {
			if (itemList != null) {
				// Stores the last tapped item so the REQUESTCODE_MEME result can attach the new
				// image to it.
				Model.setCurrentItem(item);
				startActivityForResult(new Intent(getActivity().getApplicationContext(), MemeActivity.class), Definications.REQUESTCODE_MEME);
			}
		} catch (Exception e) {
		}
		return -1;
	}
	

	private void createDeleteAlertDialog(final Vector<Item> selectedItems) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(R.string.remove_custom_dialog_title));
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Fixed row height of 40 px for the message text, with 10 px margins on the left, top and
		// right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 40);
		params.setMargins(10, 10, 10, 0);
		
		TextView input = new TextView(getActivity());
		input.setText(getResources().getString(R.string.remove_custom_dialog_message));
		linearLayout.addView(input, params);
		
		alert.setView(linearLayout);

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Hands over the fragment's own selectedItems Vector, not a copy; it is cleared
				// when onSuccess leaves edit mode.
				getModel().executeTaskASync(TaskType.REMOVE_ITEM, selectedItems, null);
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}


	/**
	 * Builds a "custom" Item with identical created and modified dates. The name comes from the
	 * import or is generated for a camera shot. Only when SaveBitmap returns 0 is the item
	 * created, through a synchronous CREATE_ITEM_CUSTOM task. prepareData then reloads the grid in
	 * both cases, and any exception is only logged.
	 */
	private void saveBimap() {
		try {
			String currentDateTimeString;
			Item newItem = new Item();
			newItem.setParam(Item.TYPE,"custom");
			currentDateTimeString = Utils.getCurrentDate();
			newItem.setParam(Item.CREATED_DATE,currentDateTimeString);
			newItem.setParam(Item.MODIFIED_DATE,currentDateTimeString);
			if (imageName != null && imageName.length() > 0) {
				newItem.setParam(Item.FILE_NAME, imageName);
				newItem.setParam(Item.ID, imageName);
				imageName = "";
			} else {
				// Generated name: current milliseconds, then "camera", then the image extension,
				// for example "123456camera" plus the extension. The item ID is the date string
				// instead.
				newItem.setParam(Item.FILE_NAME, Long.toString(new Date().getTime()) + 
						"camera" + Definications.IMAGE_TYPE_EXTENSION);
				newItem.setParam(Item.ID, currentDateTimeString);
			}
			if (newItem.SaveBitmap(getContext(), bitmap) == 0) {
				Vector<Item> itemToSave = new Vector<Item>();
				itemToSave.add(newItem);				
				getModel().executeTaskSync(TaskType.CREATE_ITEM_CUSTOM, itemToSave, null);
			}
				
			prepareData();
		} catch (Exception e) {
			Log.e("devlog", getClass().getSimpleName()
					+ " - saveBimap - e = " + e.getMessage());
		}
	}
	

	/**Method share list image **/
	public void shareListImage() {
				
		// use the SEND_MULTIPLE action
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);

		// Each selected item's bitmap is written to the share folder, and each file path becomes a
		// file URI for ACTION_SEND_MULTIPLE.
		share.setType("image/*");
		ArrayList<String> share_array = new ArrayList<String>();
		for (Item item : selectedItems) {
			String  shareimage = Utils.SaveBitmapToShareFolder(item.GetItemBitmapSync(getActivity().getApplicationContext()), getActivity().getApplicationContext());
			share_array.add(shareimage);
		}


		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String file : share_array) {
			File fileIn = new File(file);
			Uri u = Uri.fromFile(fileIn);
			uris.add(u);
		}

		// set the extra with the array of URIs
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		share.putExtra("share", "Landevik");
		startActivity(share);
		
		// Only the checked flags are reset here; the share button's setEditMode(false) is what
		// empties selectedItems.
		for (Item item : selectedItems)
			item.setChecked(false);

		if (gridViewAdapter != null)
			gridViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(TaskType taskType, Vector<?> items, String msg) {
		super.onSuccess(taskType, items, msg);
		switch (taskType) {
		case REMOVE_ITEM:
			prepareData();
			Toast.makeText(getActivity(), R.string.remove_custom_success, Toast.LENGTH_LONG).show();
			setEditMode(false);
			break;
		case SAVE_CUSTOM_IMAGES_TO_GALLERY:

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			Toast.makeText(getActivity(), R.string.add_phone_gallery_success,
					Toast.LENGTH_LONG).show();
			setEditMode(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(TaskType taskType, String msg) {
		super.onFail(taskType, msg);
		switch (taskType) {
		case REMOVE_ITEM:
			Toast.makeText(getActivity(), R.string.remove_custom_success, Toast.LENGTH_LONG).show();
			break;
		// A failed gallery save dismisses the progress dialog but keeps edit mode and the
		// selection, so the user can retry.
		case SAVE_CUSTOM_IMAGES_TO_GALLERY:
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
	
	protected AdapterView.OnItemClickListener gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			 // Stored in the field before the null check, so share, execMeme and "view full" use
			 // this tap's item.
			 item = gridViewAdapter.getItem(position);
			if (item != null) {
				CheckBox checkBoxItem = (CheckBox) v
						.findViewById(R.id.imageGridViewItemCheckBox);
				if (isEditMode) {
					// Toggles the checkbox first and then copies its new state into both
					// selectedItems and the item's checked flag.
					checkBoxItem.setChecked(!checkBoxItem.isChecked());
					if (checkBoxItem.isChecked()) {
						selectedItems.add(item);
					} else {
						selectedItems.remove(item);
					}
					int count = selectedItems.size();
					textViewMount.setText(Integer.toString(count));

					item.setChecked(checkBoxItem.isChecked());
				} else {
                    // The order of these labels fixes the meaning of which: 0 share, 1 add text, 2
                    // view full, 3 close.
                    CharSequence[] actionList = {getResources()
							.getString(R.string.popup_lable_share),
							getResources().getString(
									R.string.popup_lable_add_text),
							getResources()
									.getString(R.string.popup_lable_viewfull),
							getResources().getString(
									R.string.popup_save_label_item_4) };

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(R.string.popup_save_title).setItems(
							actionList, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									actionChoice = which;


									if (actionChoice == 0) {
										// A -1 from share means no bitmap was available for the
										// item.
										if (share() == -1)
											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													R.string.message_bitmap_avaiable,
													Toast.LENGTH_LONG).show();
										dialog.cancel();
									}

									if (actionChoice == 1) {
										execMeme();
										dialog.cancel();
									}


									if (actionChoice == 2) {
										// "View full" passes the tapped item and the whole custom
										// list to the detail screen, and needs
										// HomeActivity.customItems to be loaded.
										if (HomeActivity.customItems != null) {
											Model.setCurrentItem(item);
											Model.setCurrentItems(HomeActivity.customItems);
											startActivity(new Intent(getActivity(), ImageDetailLocalActivity.class));
										}else{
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
	 * Shares the last tapped item, not the edit-mode selection.
	 */
	public int share() {
		return Utils.shareOneImage(getActivity(), getActivity()
				.getApplicationContext(), item);
	}
	
	private void prepareData() {
		// Runs the load synchronously and replaces the shared static list before updateUI hands it
		// to the adapter.
		HomeActivity.customItems = (Vector<Item>)getModel().executeTaskSync(TaskType.GET_CUSTOM_IMAGES, null, null);
		
		updateUI();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the adapter with a cell size for the new orientation; updateUI must follow
		// because the new adapter starts empty.
		InitGridView();
		updateUI();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed only in edit mode, where it just leaves edit mode; otherwise false lets
		// the caller handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEditMode) {
			setEditMode(false);
			result = true;
		}
		return result;
	}
}
