/*
 * Shows a grid of Tumblr images for one tag, chosen by an integer position from the launching
 * intent, and lets the user act on one item or on a multi-selection. onCreate binds the views and
 * builds the adapter. onResume asks the model to load images for the tag name, and onSuccess
 * stores the returned vector in items and pushes it to the adapter through updateUI. Edit mode,
 * switched by the edit, done and back controls, turns grid taps into checkbox toggles tracked in
 * selectedItems, and favorite and save then send the checked items to the model. Outside edit mode
 * a tap opens a five-action menu that works on the tapped item held in tumblrItem, which the
 * share, add-text and full-view paths read later.
 */
package com.landevik.app.ui.tagfolder;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.adapter.GridViewAdapter;
import com.landevik.app.Configs;
import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.base.BaseActivity;
import com.landevik.app.model.Model;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.objects.Item;
import com.landevik.app.model.objects.TumblrItem;
import com.landevik.app.ui.detail.ImageDetailTumblrActivity;
import com.landevik.app.ui.meme.MemeActivity;
import com.landevik.app.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Model results come back through the onSuccess and onFail overrides, keyed by TaskType;
 * screenWidth, screenHeight, model and getContext are not declared here and come from
 * BaseActivity.
 */
public class TagFolderActivity extends BaseActivity {
    ImageButton btnBack;
    GridView gridView;
    protected ImageButton imageButton_edit;

    ImageButton imageButton_favorite;
    ImageButton imageButton_save;
    ImageButton imageButton_done;
    LinearLayout linearLayoutEditChoice;
    LinearLayout linerLayoutEditMode;
    TextView textViewMount;
    TextView textViewSelected;
    private ProgressDialog progressDialog = null;
    private GridViewAdapter gridViewAdapter = null;
    /**
     * Current image list for the tag; each GET_TUMBLR_IMAGES result replaces it whole, and it is
     * handed to the adapter and to the full-view screen.
     */
    protected Vector<TumblrItem> items = new Vector<>();
    /**
     * Items toggled on in edit mode, kept in step with each item's checked flag by the grid click
     * listener; favorite and save only check its size, then collect the checked items afresh.
     */
    private Vector<TumblrItem> selectedItems = new Vector<>();
    /**
     * Reused as the output of getItemsListchecked, which clears and refills this same vector.
     */
    private Vector<TumblrItem> favoriteItems = new Vector<>();
    /**
     * Last tapped item; it starts as an empty TumblrItem rather than null.
     */
    private TumblrItem tumblrItem = new TumblrItem();

    /**
     * Static, so the flag is shared by every instance of this activity and outlives a recreated
     * activity in the same process; InitGridView reapplies it to each new adapter.
     */
    private static boolean isEditMode = false;

    /**
     * Position tag
     */
    private int tagPosition = 0;

    /**
     * Index of the last menu choice, 0 to 4, in the order of actionList.
     */
    int actionChoice;
    /**
     * Held so anonymous listeners and tasks, where this means the inner object, can pass the
     * activity as a Context.
     */
    public final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_folder_layout);

        // Init Interface
        TextView txtTagFolderName = (TextView) findViewById(R.id.tagfolder_tagname_txtView);
        gridView = (GridView) findViewById(R.id.tagfolderGridView);

        imageButton_edit = (ImageButton) findViewById(R.id.tagsFolderImageButton_edit);

        btnBack = (ImageButton) findViewById(R.id.tagsFolderImageButton_back);
        imageButton_favorite = (ImageButton) findViewById(R.id.tagsImageButton_favorite);
        imageButton_save = (ImageButton) findViewById(R.id.tagsImageButton_save);
        linerLayoutEditMode = (LinearLayout) findViewById(R.id.tagsLinearLayoutEdidMode);
        imageButton_done = (ImageButton) findViewById(R.id.tagsImageButtonDone);
        linearLayoutEditChoice = (LinearLayout) findViewById(R.id.tagsLinearLayoutEditChoice);
        textViewMount = (TextView) findViewById(R.id.tagsTextViewCount);
        textViewSelected = (TextView) findViewById(R.id.tagsTextViewSelect);

        setOnClickListenerForEditModeToolbar();

        imageButton_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setEditMode(true);
            }
        });

        // Leaves edit mode before going back, so the static flag is not left on for the next
        // instance.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
                onBackPressed();
            }
        });

        imageButton_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        // With no extras, onCreate returns here without setting the title or building the adapter;
        // gridViewAdapter then stays null, so later adapter updates are skipped, while onResume
        // still loads with the current position.
        Bundle extras = null;
        try {
            extras = getIntent().getExtras();
            if (extras == null) {
                return;
            }
            // Bundle.getInt returns 0 when the key is absent, so a missing position falls back to
            // the first tag, as does any exception.
            tagPosition = extras.getInt("1");
        } catch (Exception e) {
            tagPosition = 0;
        }

        // The position indexes these 22 comma-separated names, so it must lie between 0 and 21;
        // position 3, for example, gives WTF.
        String[] tags = "BROWSE NEW/ALL,LOL,OMG,WTF,IDK,DERP,AMUSED,NOT AMUSED,FACE PALM,INTERESTING,NO THANKS,GROSS,SAD,MAD,LOVE,DEAL,PROBLEMS,WHATS UP,COMIC FACES,MEME,WIN,RANDOM"
                .split(",");
        txtTagFolderName.setText(tags[tagPosition]);
        Log.i("nth", getClass().getSimpleName() + " - onCreate - Position = " + tagPosition);
        // Built last because the cell size needs the screen size and the adapter needs the views
        // bound above and the current edit flag.
        InitGridView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same table as onCreate; the model gets the selected name, not the index, as its single
        // parameter.
        String[] tags = "BROWSE NEW/ALL,LOL,OMG,WTF,IDK,DERP,AMUSED,NOT AMUSED,FACE PALM,INTERESTING,NO THANKS,GROSS,SAD,MAD,LOVE,DEAL,PROBLEMS,WHATS UP,COMIC FACES,MEME,WIN,RANDOM"
                .split(",");
        String sortsTagPosition = tags[tagPosition];
        final String[] params = {sortsTagPosition};
        for (int i = 0; i < params.length; i++) {
            Log.v("tagposi", params[i]);
        }
        // Runs on every resume, so coming back from the detail or meme screen reloads the list;
        // the GET_TUMBLR_IMAGES case in onSuccess takes the result.
        model.executeTaskASync(TaskType.GET_TUMBLR_IMAGES, null, params);
    }

    /**
     * Switches the toolbars and the adapter's edit flag together. Entering resets the shown count
     * to 0. Leaving clears every item's checked flag and selectedItems, so the next edit session
     * starts empty.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            isEditMode = true;
            linerLayoutEditMode.setVisibility(View.VISIBLE);
            linearLayoutEditChoice.setVisibility(View.VISIBLE);
            textViewMount.setText("0");
        } else {
            isEditMode = false;
            linerLayoutEditMode.setVisibility(View.INVISIBLE);
            linearLayoutEditChoice.setVisibility(View.INVISIBLE);
            // The adapter is null until InitGridView has run, so both adapter steps are guarded.
            if (gridViewAdapter != null) {
                for (int i = 0; i < gridViewAdapter.getCount(); i++) {
                    gridViewAdapter.getItem(i).setChecked(false);
                }
            }
            selectedItems.clear();
        }
        if (gridViewAdapter != null) {
            gridViewAdapter.setEditFlag(isEditMode);
            gridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the checked items, not selectedItems, to the model; an empty result sends nothing.
     */
    private void clickFavoriteButton() {
        favoriteItems = getItemsListchecked();
        if (favoriteItems != null) {
            if (favoriteItems.size() > 0) {
                model.executeTaskASync(TaskType.FAVORITE_TUMBLR_IMAGE, favoriteItems, null);
            }
        }
    }

    private void clickSaveGallery() {
        // The SAVE_TUMBLR_IMAGES_TO_GALLERY cases of onSuccess and onFail dismiss this dialog and
        // null the field, so the next save shows a new one.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.get_larger_image),
                    true, true);
            progressDialog.setCancelable(false);
        }
        favoriteItems = getItemsListchecked();
        if (favoriteItems != null) {
            if (favoriteItems.size() > 0) {
                model.executeTaskASync(TaskType.SAVE_TUMBLR_IMAGES_TO_GALLERY, favoriteItems, null);
            }
        }
    }

    private void setOnClickListenerForEditModeToolbar() {
        imageButton_favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards on the size of selectedItems, while the items actually sent come from the
                // checked flags gathered by getItemsListchecked.
                if (selectedItems == null || selectedItems.size() <= 0) {
                    Toast.makeText(getApplicationContext(), R.string.message_choose_item,
                            Toast.LENGTH_LONG).show();
                } else {
                    clickFavoriteButton();
                }
            }
        });
        imageButton_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedItems == null || selectedItems.size() <= 0) {
                    Toast.makeText(getApplicationContext(), R.string.message_choose_item,
                            Toast.LENGTH_LONG).show();
                } else {
                    clickSaveGallery();
                }
            }
        });

    }

    /**
     * Walks positions 0 to items.size() minus 1 and reads each one through gridView, so it relies
     * on the adapter holding the same list as items. It returns the favoriteItems vector itself,
     * cleared and refilled.
     */
    private Vector<TumblrItem> getItemsListchecked() {
        if (favoriteItems != null && favoriteItems.size() > 0) {
            favoriteItems.clear();
        }
        if (items.size() > 0 && items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (gridView != null) {
                    if (((TumblrItem) gridView.getItemAtPosition(i)).isChecked()) {
                        favoriteItems.add((TumblrItem) gridView.getItemAtPosition(i));
                    }
                }
            }
        }
        return favoriteItems;
    }

    private void InitGridView() {
        if (gridView != null) {
            // Fallback width kept when the orientation is undefined or the lookup throws.
            int width = 250;
            try {
                switch (Utils.getscrOrientation(getContext())) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        // the shorter side is the width in portrait
                        if (screenWidth < screenHeight) {
                            width = screenWidth;
                            break;
                        }
                        width = screenHeight;
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        // the longer side is the width in landscape
                        if (screenWidth < screenHeight) {
                            width = screenHeight;
                            break;
                        }
                        width = screenWidth;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e("FolderManActivity - DisplayImage", "Exception: " + e.getMessage());
            }
            // Integer arithmetic: the width is split over the first column count, then 5 is
            // subtracted for each column beyond two. With a width of 720 and 3 columns, 720 / 3 =
            // 240, minus 1 * 5, gives 235; with 2 columns nothing is subtracted.
            int itemSize = width
				    / Configs.TAG_FOLDER_NUMBER_OF_COLUMNS[0]
				    - (Configs.TAG_FOLDER_NUMBER_OF_COLUMNS[0] - 2)
				    * 5;

            Rect imageSize = new Rect(0, 0, itemSize, itemSize);

            // The adapter starts empty and updateUI fills it from items, which is why
            // onConfigurationChanged calls updateUI after rebuilding.
            gridViewAdapter = new GridViewAdapter(this, R.layout.image_gridview_item,
                    new ArrayList<>(), imageSize, isEditMode);

            gridView.setAdapter(gridViewAdapter);

            gridView.setOnItemClickListener(gridViewOnItemClickListener);
            // Reapplies the static edit flag to the new adapter and toolbars.
            setEditMode(isEditMode);

            // setEditMode(true) has just reset the count text to 0, so when rebuilding in edit
            // mode the real selection size is written back.
            if (isEditMode && selectedItems != null && textViewMount != null) {
                int count = selectedItems.size();
                textViewMount.setText(Integer.toString(count));
            }
        }
    }

    protected AdapterView.OnItemClickListener gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
            // Kept in the field because the dialog callbacks and the share, add-text and meme
            // paths run later and read it from there.
            tumblrItem = gridViewAdapter.getItem(position);
            if (tumblrItem != null) {

                CheckBox checkBox = (CheckBox) item.findViewById(R.id.imageGridViewItemCheckBox);
                if (isEditMode) {
                    // Flips the row's checkbox view, then copies the new state into selectedItems
                    // and onto the item, so getItemsListchecked finds it.
                    checkBox.setChecked(!checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        selectedItems.add(tumblrItem);
                    } else {
                        selectedItems.remove(tumblrItem);
                    }
                    int count = selectedItems.size();
                    textViewMount.setText(Integer.toString(count));
                    tumblrItem.setChecked(checkBox.isChecked());
                } else {
                    // Menu indices 0 to 4 follow this order: share, favorite, add text, full view,
                    // and a fifth entry that only closes the dialog.
                    final CharSequence[] actionList = {
                            getResources().getString(R.string.popup_lable_share),
                            getResources().getString(R.string.popup_save_label_item_1),
                            getResources().getString(R.string.popup_lable_add_text),
                            getResources().getString(R.string.popup_lable_viewfull),
                            getResources().getString(R.string.popup_save_label_item_4),
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.popup_save_title).setItems(actionList,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    actionChoice = which;
                                    if (actionChoice == 0) {
                                        clickShare();
                                        dialog.cancel();
                                    }
                                    if (actionChoice == 1) {
                                        // A one-element vector sends the single item through the
                                        // same favorite task as a multi-selection. Its success
                                        // also calls setEditMode(false), which here only clears
                                        // checked flags and re-hides the toolbars.
                                        Vector<TumblrItem> addfavorite = new Vector<>();
                                        addfavorite.add(tumblrItem);
                                        model.executeTaskASync(TaskType.FAVORITE_TUMBLR_IMAGE,
                                                addfavorite, null);
                                        dialog.cancel();
                                    }
                                    if (actionChoice == 2) {
                                        clickAddText();
                                        dialog.cancel();
                                    }
                                    if (actionChoice == 3) {
                                        if (items != null) {

                                            // The detail screen gets the tapped item and the whole
                                            // list through static Model state, set just before it
                                            // is started.
                                            Model.setCurrentItem(tumblrItem);
                                            Model.setCurrentItems(items);

                                            startActivity(new Intent(TagFolderActivity.this,
                                                    ImageDetailTumblrActivity.class));
                                        } else {
                                            Toast.makeText(TagFolderActivity.this, "Not Get Data",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        dialog.cancel();
                                    }
                                    if (actionChoice == 4) {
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
     * Posts to the UI thread, so it may be called from any thread; a null list becomes an empty
     * vector before the adapter gets it.
     */
    public void updateUI() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (items == null) {
                    items = new Vector<>();
                }
                if (gridViewAdapter != null) {
                    gridViewAdapter.SetItems(items);
                    gridViewAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Saves the tapped item's bitmap to the gallery on a worker thread and, when a path comes
     * back, calls exeShare; a null path shows the no-connection message.
     */
    private void clickShare() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(TagFolderActivity.this,
                            "", getResources().getString(
                            R.string.get_larger_image), true, true);
                }
            }

            @Override
            protected String doInBackground(String... arg0) {
                return Utils.SaveBitmapToGallery(tumblrItem.GetItemBitmapSync(context), context);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    exeShare();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.msg_no_connection_available, Toast.LENGTH_LONG).show();
                }
                // Dismissed only if still showing; the field is reset to null so the next action
                // creates a new dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }.execute();
    }

    /**
     * Checks on a worker thread that the tapped item's bitmap is available, then opens the meme
     * editor through execMeme; false shows the no-connection message.
     */
    private void clickAddText() {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(TagFolderActivity.this,
                            "", getResources().getString(
                            R.string.get_larger_image), true, true);
                }
            }

            @Override
            protected Boolean doInBackground(String... arg0) {
                return tumblrItem.isItemBitmapAvailable(context);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    execMeme();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.msg_no_connection_available, Toast.LENGTH_LONG).show();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }.execute();
    }

    /**
     * Runs on the UI thread from clickShare's onPostExecute and saves the bitmap again to get a
     * file path. It then offers a chooser for a JPEG ACTION_SEND intent, plus an extra initial
     * SEND_MSG intent typed PNG when the path contains .png. Any exception is swallowed, so a
     * failure shows nothing.
     */
    private void exeShare() {
        try {
            String image_path = Utils.SaveBitmapToGallery(tumblrItem.GetItemBitmapSync(context), context);
            if (image_path != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                Uri uri = Uri.fromFile(new File(image_path));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                Intent extroIntent = new Intent("android.intent.action.SEND_MSG");
                if (image_path.contains(".png"))
                    extroIntent.setType("image/png");
                else
                    extroIntent.setType("image/jpeg");
                extroIntent.putExtra(Intent.EXTRA_STREAM, uri);

                share.putExtra("share", "Landevik");
                Intent chooser = Intent.createChooser(share, "");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{extroIntent});
                startActivity(chooser);
            }
        } catch (Exception e1) {
        }
    }

    /**
     * GET_TUMBLR_IMAGES replaces items with the cast result and refreshes the grid. Favorite and
     * gallery save both confirm with a toast and leave edit mode, and the save also closes the
     * dialog opened by clickSaveGallery.
     */
    @Override
    public void onSuccess(TaskType taskType, Vector<?> result, String message) {
        super.onSuccess(taskType, result, message);
        switch (taskType) {
            case GET_TUMBLR_IMAGES: {
                items = (Vector<TumblrItem>) result;
                updateUI();
                break;
            }
            case FAVORITE_TUMBLR_IMAGE: {
                Toast.makeText(TagFolderActivity.this, R.string.add_favorites_success,
                        Toast.LENGTH_LONG).show();
                setEditMode(false);

                break;
            }
            case SAVE_TUMBLR_IMAGES_TO_GALLERY: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Toast.makeText(TagFolderActivity.this, R.string.add_phone_gallery_success,
                        Toast.LENGTH_LONG).show();
                setEditMode(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only a failed gallery save is handled here, closing its dialog and showing a short toast;
     * other failures get just the superclass handling.
     */
    @Override
    public void onFail(TaskType taskType, String message) {
        super.onFail(taskType, message);
        switch (taskType) {
            case SAVE_TUMBLR_IMAGES_TO_GALLERY: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Toast.makeText(TagFolderActivity.this, R.string.msg_no_connection_available,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stored under the same key "1" that the launching intent uses, so a recreated activity reads
     * it back in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("1", tagPosition);
    }

    /**
     * Runs after onCreate and before onResume, so the restored position drives the reload in
     * onResume, while onCreate has already set the title from the intent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tagPosition = savedInstanceState.getInt("1");
    }

    private int save() {
        return Utils.saveItemToPhoneGallery(this, tumblrItem);
    }

    /**
     * Puts the tapped item into static Model state and starts the meme editor for a result, which
     * onActivityResult handles. It swallows exceptions and returns -1 on every path.
     */
    protected int execMeme() {
        try {
            if (items != null) {
                Model.setCurrentItem(tumblrItem);

                Intent memeIntent = new Intent(TagFolderActivity.this, MemeActivity.class);
                // Request code REQUESTCODE_MEME_TUMBLR must match the case in onActivityResult.
                startActivityForResult(memeIntent, Definications.REQUESTCODE_MEME_TUMBLR);
            }
        } catch (Exception e) {

        }

        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        // Needs RESULT_OK and a non-null list. The edited image comes back as encoded bytes under
        // "BMP", is decoded, and is stored as a custom item for the tapped item, with a toast when
        // addCustomItem returns 0.
        if (resultCode == RESULT_OK && items != null) {
            Item item = tumblrItem;
            switch (requestCode) {
                case Definications.REQUESTCODE_MEME_TUMBLR:
                    Bundle extras = data.getExtras();
                    byte[] bytes = data.getByteArrayExtra("BMP");
                    Bitmap addTextImg = BitmapFactory
                            .decodeByteArray(bytes, 0, bytes.length);

                    if (Utils.addCustomItem(getContext(), model, item, addTextImg) == 0) {
                        Toast.makeText(getContext(),
                                getContext().getResources().getString(
                                        R.string.imagedetail_set_custom_success),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

    }

    /**
     * The usable width changes with orientation, so the adapter is rebuilt with a new cell size
     * and then refilled from items by updateUI.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        InitGridView();

        updateUI();
    }

    /**
     * Back in edit mode only leaves edit mode and consumes the key; any other key, or back outside
     * edit mode, gets the superclass handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean preventDefaultBehavior = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && isEditMode) {
            setEditMode(false);
            preventDefaultBehavior = true;
        } else {
            preventDefaultBehavior = super.onKeyDown(keyCode, event);
        }

        return preventDefaultBehavior;
    }
}
