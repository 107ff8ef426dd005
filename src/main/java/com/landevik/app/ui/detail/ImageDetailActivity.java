/*
 * Shows the images of Model's current item list as swipeable pages and lets the user favorite,
 * save, share, set as contact photo, crop, rotate, caption or delete the page on screen. onResume
 * loads the list from Model through updateData, and the same Vector is handed to
 * DetailPagerAdapter, so removals and reloads show in the pager after a notify. initView
 * dereferences viewPager, pb and linearLayoutMenuBottom, so those views must be assigned before it
 * runs. It runs again after a delete, a rotate or an edit to rebuild the adapter over the changed
 * list. Results from the caption editor and the crop come back through onActivityResult, which
 * saves the returned bitmap onto the item or into a new custom item and refreshes the page.
 */
package com.landevik.app.ui.detail;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.adapter.DetailPagerAdapter;
import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.base.BaseActivity;
import com.landevik.app.model.Model;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.image.BaseImageFragment;
import com.landevik.app.ui.image.MyViewPager;
import com.landevik.app.ui.image.OnImageFragmentResetListener;
import com.landevik.app.ui.meme.MemeActivity;
import com.landevik.app.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the listener for image-fragment reset and single-tap events and for wallpaper-task
 * results, tying gestures on a page to pager swiping and toolbar visibility.
 */
public class ImageDetailActivity extends BaseActivity implements OnImageFragmentResetListener, OnImageFragmentSingleTapListener, SetWallpaperTaskListener {

    /**
     * Static and set to this activity in initView, so it points at the most recent instance;
     * dialog listeners and task callbacks use it for their toasts.
     */
    public static Context context = null;
    protected List<Fragment> lsFragments = new LinkedList<Fragment>();
    protected DetailPagerAdapter pagerAdapter = null;
    protected MyViewPager viewPager;

    /**
     * Static, so all instances share it; initView overwrites it from the current screen size
     * before it is applied as the page margin.
     */
    private static int spacingBetweenImages = Definications.SPACING_BETWEEN_IMAGES;

    //Toolbar Menu
    protected LinearLayout linearLayoutMenuTop = null;
    protected LinearLayout linearLayoutMenuBottom = null;
    protected ProgressBar pb = null;

    /**
     * Position in items of the page being acted on. updateData sets it from Model's current item,
     * onActivityResult sets it from the pager, and deleteImage, execCrop and execRotate read it
     * instead of asking the pager.
     */
    protected int currentIndex = 0;
    /**
     * Same Vector instance the adapter pages over, so removing from it changes the pager's
     * contents once the adapter is notified.
     */
    protected Vector<Item> items = null;

    /**
     * Rebuilt on every execFavorite call and holds just the one item sent to the favorite task.
     */
    protected Vector<Item> itemFavoritesList = null;

    //Popup label
    protected String STRING_POPUP_CREATE_FOLDER_TITLE = "";
    protected String STRING_POPUP_CREATE_FOLDER_BUTTON_LABEL_OK = "";
    protected String STRING_POPUP_CREATE_FOLDER_BUTTON_LABEL_CANCEL = "";

    protected String STRING_POPUP_CREATE_FOLDER_MESSAGE_SUCCEED = "";
    protected String STRING_POPUP_CREATE_FOLDER_MESSAGE_FAIL = "";

    protected String STRING_POPUP_RENAME_FOLDER_MESSAGE_SUCCEED = "";
    protected String STRING_POPUP_RENAME_FOLDER_MESSAGE_FAIL = "";

    /**
     * Labels one to four are the save dialog's rows. execOptionsSave shows all four, while
     * execOptionExport drops the first, so the row positions the listeners switch on differ
     * between the two dialogs.
     */
    protected String STRING_POPUP_SAVE_TITLE = "";
    protected String STRING_POPUP_SAVE_LABEL_ITEM_1 = "";
    protected String STRING_POPUP_SAVE_LABEL_ITEM_2 = "";
    protected String STRING_POPUP_SAVE_LABEL_ITEM_3 = "";
    protected String STRING_POPUP_SAVE_LABEL_ITEM_4 = "";

    protected String STRING_POPUP_SAVE_MESSAGE_SAVE_SUCCEED = "";
    protected String STRING_POPUP_SAVE_MESSAGE_SAVE_FAIL = "";

    /**
     * Dialog state shared by execOptionsSave, execOptionExport and doCreateFolder; each call
     * replaces all three fields.
     */
    protected AlertDialog alert;
    protected AlertDialog.Builder builder;
    protected DialogInterface.OnClickListener on_click_listener;
    private EditText editText;

    /**
     * Choice held while the rotate dialog is open; single-choice taps set it and the OK button
     * reads it.
     */
    private int rotate_type = 0;

    /**
     * Values differ from the dialog's row order: row 1 maps to ROTATE270 and row 2 to ROTATE180.
     */
    private static final int ROTATE90 = 0;
    private static final int ROTATE180 = 1;
    private static final int ROTATE270 = 2;

    /**
     * Builds a fresh adapter over items each time it runs, so a rebuilt pager starts at page 0
     * unless the caller reselects a page, as deleteImage, execRotate and onActivityResult do.
     */
    protected void initView() {

        context = this;

        // Page gap scales with the shorter screen side, at SPACING_BETWEEN_IMAGES (50) px per 600.
        // For example, 1080x1920 gives 1080*50/600 = 90. Multiplying before dividing keeps integer
        // precision.
        spacingBetweenImages = ((screenWidth < screenHeight) ? (screenWidth) : (screenHeight)) * Definications.SPACING_BETWEEN_IMAGES / 600;

        // Runs on every rebuild too, so the toolbar is hidden again after a delete, rotate or
        // edit.
        HideToolbarMenu();
        SetToolbarMenuListener();

        // Registration goes through static setters, so only the last activity to run initView
        // receives reset and tap events.
        BaseImageFragment.setOnImageFragmentResetListener(this);

        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), context.getApplicationContext(), items);

        // Margin is applied before the adapter, so the first pages are laid out with the computed
        // gap.
        viewPager.setPageMargin(spacingBetweenImages);

        viewPager.setAdapter(pagerAdapter);

        ImageFragment.setOnImageFragmentSingleTapListener(this);

        // Fills the popup label fields; dialogs opened before this point would show empty strings.
        SetupLable();

        pb.setVisibility(View.GONE);
    }

    @Override
    public void onImageReset(boolean reset) {
        // A false flag from the fragment locks paging, so drags stay with the image until it
        // reports a reset.
        viewPager.setSwipeDisabled(!reset);

    }

    /**
     * Saves the current page's bitmap to the gallery, then asks the system for apps that can
     * attach image data to the file Uri. The result returns under CONTACT_PICKER_RESULT. Returns
     * -1 only when no activity handles the intent; a failed save shows a toast and still returns
     * 0.
     */
    protected int exeSetContactIcon() {
        try {
            if (items != null) {

                final Item sharedItem = items.get(viewPager.getCurrentItem());

                // Loads the bitmap synchronously on the calling thread before writing it.
                final String sharePath = Utils.SaveBitmapToGallery(sharedItem.GetItemBitmapSync(context), context);

                if (sharePath != null) {

                    final Uri imageUri = Uri.fromFile(new File(sharePath));
                    final Intent myIntent =
                            new Intent(Intent.ACTION_ATTACH_DATA);
                    myIntent.setDataAndType(imageUri, "image/*");
                    // The type is also sent as an extra, for receivers that read it from there
                    // rather than from the intent's type.
                    myIntent.putExtra("mimeType", "image/*");
                    // Request code CONTACT_PICKER_RESULT is matched in onActivityResult.
                    startActivityForResult(myIntent, Definications.CONTACT_PICKER_RESULT);

                } else {

                    // A null path from the save means the image could not be written, and the user
                    // gets the no-connection message.
                    Toast.makeText(getApplicationContext(), R.string.msg_no_connection_available, Toast.LENGTH_LONG).show();
                }

            }
        } catch (final ActivityNotFoundException anfe) {
            Log.i("ImageContact", "Firing Intent to set image as contact failed.", anfe);
            return -1;
        }
        return 0;
    }

    /**
     * Copies string resources into the label fields. It must run before any save or create-folder
     * dialog is built.
     */
    protected void SetupLable() {
        STRING_POPUP_CREATE_FOLDER_TITLE = getString(R.string.popup_create_folder_title);
        STRING_POPUP_CREATE_FOLDER_BUTTON_LABEL_OK = getString(R.string.popup_create_folder_button_label_ok);
        STRING_POPUP_CREATE_FOLDER_BUTTON_LABEL_CANCEL = getString(R.string.popup_create_folder_button_label_calcel);

        STRING_POPUP_CREATE_FOLDER_MESSAGE_SUCCEED = getString(R.string.popup_create_folder_message_succeed);
        STRING_POPUP_CREATE_FOLDER_MESSAGE_FAIL = getString(R.string.popup_create_folder_message_fail);

        STRING_POPUP_RENAME_FOLDER_MESSAGE_SUCCEED = getString(R.string.popup_rename_folder_message_succeed);
        STRING_POPUP_RENAME_FOLDER_MESSAGE_FAIL = getString(R.string.popup_rename_folder_message_fail);

        STRING_POPUP_SAVE_TITLE = getString(R.string.popup_save_title);
        STRING_POPUP_SAVE_LABEL_ITEM_1 = getString(R.string.popup_save_label_item_1);
        STRING_POPUP_SAVE_LABEL_ITEM_2 = getString(R.string.popup_save_label_item_2);
        STRING_POPUP_SAVE_LABEL_ITEM_3 = getString(R.string.popup_save_label_item_3);
        STRING_POPUP_SAVE_LABEL_ITEM_4 = getString(R.string.popup_save_label_item_4);

        STRING_POPUP_SAVE_MESSAGE_SAVE_SUCCEED = getString(R.string.popup_save_message_save_succeed);
        STRING_POPUP_SAVE_MESSAGE_SAVE_FAIL = getString(R.string.popup_save_message_save_fail);
    }

    /**
     * The top bar may be absent, so it is null-checked; the bottom bar is required. INVISIBLE
     * keeps their layout space and is the state DisplayAndHideToolbarMenu tests.
     */
    protected void HideToolbarMenu() {
        if (linearLayoutMenuTop != null) {
            linearLayoutMenuTop.setVisibility(View.INVISIBLE);
        }
        linearLayoutMenuBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty hook where toolbar button listeners can be attached by an override; initView calls it
     * once per rebuild.
     */
    protected void SetToolbarMenuListener() {
    }

    private void DisplayToolbarMenu() {
        if (linearLayoutMenuTop != null) {
            linearLayoutMenuTop.setVisibility(View.VISIBLE);
        }
        linearLayoutMenuBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles both bars based on the bottom bar alone. Any exception, such as a missing bottom
     * bar, is swallowed, leaving visibility unchanged.
     */
    private void DisplayAndHideToolbarMenu() {
        try {
            // True means the bar is currently hidden, so the next step shows it.
            Boolean isShowing = linearLayoutMenuBottom.getVisibility() == View.INVISIBLE;

            if (isShowing) {
                DisplayToolbarMenu();
            } else {
                HideToolbarMenu();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onImageSingleTap(MotionEvent rawEvent) {
        DisplayAndHideToolbarMenu();
    }

    /**
     * Wallpaper-task callback; only id 0 produces a toast, and other ids are ignored.
     */
    @Override
    public void onSuccess(int id) {
        if (id == 0) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.imagedetail_success),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFail(int id) {
        if (id == 0) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.imagedetail_set_wallpaper_fail),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reloads the list from Model on every return to the screen, so items changed elsewhere show
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateData();
        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Model's shared list when the screen goes away, so the next viewer does not start
        // from this one.
        Model.setCurrentItems(null);
    }

    /**
     * Takes Model's current list (an unchecked cast to Vector), points the adapter at it and
     * selects Model's current item. A null list becomes an empty Vector, so the indexOf call below
     * still works.
     */
    protected void updateData() {
        try {
            items = (Vector<Item>) Model.getCurrentItems();
            if (items == null) {
                items = new Vector<Item>();
            }
            if (pagerAdapter != null) {
                pagerAdapter.setItems(items);
            }
            // set the current item
            Item currentItem = Model.getCurrentItem();
            // indexOf returns -1 when the current item is not in the list; the guard below then
            // leaves the pager where it is.
            currentIndex = items.indexOf(currentItem);
            if (viewPager != null && pagerAdapter != null && currentIndex >= 0 && currentIndex < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(currentIndex);
            }
            updateUI();
            checkItemIsFavorited();
        } catch (Exception e) {
            // A ClassCastException from a non-Vector list, among others, ends up here and only
            // gets logged.
            Log.i("nth", this.getClass().getSimpleName() + " - updateData - Exception message: " + e.getMessage());
        }
    }

    /**
     * Notifies the adapter and refreshes the progress hook; errors are logged, not thrown.
     */
    private void updateUI() {
        try {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            updateProgressBar();
        } catch (Exception e) {
            Log.i("nth", this.getClass().getSimpleName() + " - updateUI - Exception message: " + e.getMessage());
        }
    }

    /**
     * Empty hook called on every UI refresh.
     */
    public void updateProgressBar() {
    }

    /**
     * Empty hook called after data reloads and after a favorite request is queued.
     */
    public void checkItemIsFavorited() {
    }

    /**
     * Queues the favorite task for the page on screen. The outcome arrives later in onSuccess or
     * onFail keyed by the task type. Returns 0 once queued and -1 when items is null or the pager
     * position is out of range.
     */
    protected int execFavorite() {
        itemFavoritesList = new Vector<Item>();
        try {
            if (items != null) {
                Item item = items.get(viewPager.getCurrentItem());
                itemFavoritesList.add(item);

                if (itemFavoritesList != null && itemFavoritesList.size() > 0) {
                    model.executeTaskASync(TaskType.FAVORITE_TUMBLR_IMAGE, itemFavoritesList, null);
                }

                // Runs right after queuing, before the asynchronous task has finished.
                checkItemIsFavorited();
                return 0;
            }
        } catch (Exception e) {
            return -1;
        }

        return -1;
    }

    /**
     * Publishes the current page as Model's current item, then opens MemeActivity under
     * REQUESTCODE_MEME_TUMBLR, whose result is read as a byte array in onActivityResult.
     */
    protected int execMeme() {
        try {
            if (items != null) {
                Item currentItem = items.get(viewPager.getCurrentItem());
                Model.setCurrentItem(currentItem);
                startActivityForResult(new Intent(this, MemeActivity.class), Definications.REQUESTCODE_MEME_TUMBLR);
            }
        } catch (Exception e) {
            return -1;
        }

        return -1;
    }

    /**
     * Same as execMeme but uses the ACTIVITY_CROP_FROM_CAMERA code, so the editor's result goes
     * through the branch that reads a "data" bitmap extra.
     */
    protected int execLocalMeme() {
        try {
            if (items != null) {
                Item currentItem = items.get(viewPager.getCurrentItem());
                Model.setCurrentItem(currentItem);
                startActivityForResult(new Intent(this, MemeActivity.class), Definications.ACTIVITY_CROP_FROM_CAMERA);
            }
        } catch (Exception e) {
            return -1;
        }

        return -1;
    }

    /**
     * Four rows: 0 favorites, 1 saves to the gallery, 2 sets as contact photo. Row 3 has no case,
     * so tapping it only closes the dialog.
     */
    protected int execOptionsSave() {
        on_click_listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        execFavorite();
                        break;
                    case 1:
                        if (execSaveToPhoneGallery() == 0) {
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.imagedetail_set_gallery_success),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // A failed gallery save reports the no-connection message here, unlike
                            // execOptionExport.
                            Toast.makeText(getApplicationContext(), R.string.msg_no_connection_available, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        exeSetContactIcon();
                        break;
                }
            }
        };
        CharSequence[] save_chooses = new CharSequence[]{STRING_POPUP_SAVE_LABEL_ITEM_1, STRING_POPUP_SAVE_LABEL_ITEM_2, STRING_POPUP_SAVE_LABEL_ITEM_3, STRING_POPUP_SAVE_LABEL_ITEM_4};
        builder = new AlertDialog.Builder(this);
        builder.setTitle(STRING_POPUP_SAVE_TITLE);
        builder.setItems(save_chooses, on_click_listener);
        alert = builder.create();
        alert.show();
        return 0;
    }

    /**
     * Three rows built from labels two to four: 0 saves to the gallery, 1 sets as contact photo,
     * and row 2 has no case.
     */
    protected int execOptionExport() {
        on_click_listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (execSaveToPhoneGallery() == 0) {
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.imagedetail_set_gallery_success),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Failure here shows the save-fail label rather than the no-connection
                            // message.
                            Toast.makeText(context, STRING_POPUP_SAVE_MESSAGE_SAVE_FAIL, Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 1:
                        exeSetContactIcon();
                        break;
                }
            }
        };
        CharSequence[] save_chooses = new CharSequence[]{STRING_POPUP_SAVE_LABEL_ITEM_2, STRING_POPUP_SAVE_LABEL_ITEM_3, STRING_POPUP_SAVE_LABEL_ITEM_4};
        builder = new AlertDialog.Builder(this);
        builder.setTitle(STRING_POPUP_SAVE_TITLE);
        builder.setItems(save_chooses, on_click_listener);
        alert = builder.create();
        alert.show();
        return 0;
    }

    /**
     * Both buttons share an empty listener, so either one just dismisses the dialog; the typed
     * text in editText is not read here.
     */
    public int doCreateFolder() {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(STRING_POPUP_CREATE_FOLDER_TITLE);

        on_click_listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            }
        };

        editText = new EditText(this);
        builder.setView(editText);

        builder.setPositiveButton(STRING_POPUP_CREATE_FOLDER_BUTTON_LABEL_OK, on_click_listener);
        builder.setNegativeButton(STRING_POPUP_CREATE_FOLDER_BUTTON_LABEL_CANCEL, on_click_listener);
        alert = builder.create();
        alert.show();
        return 0;
    }

    /**
     * Returns -1 when items is null, otherwise Utils' result. An out-of-range page index throws
     * out of this method, since there is no catch.
     */
    private int execSaveToPhoneGallery() {
        int isSuccess = -1;
        if (items != null) {
            final Item sharedItem = items.get(viewPager.getCurrentItem());
            isSuccess = Utils.saveItemToPhoneGallery(this, sharedItem);
        }
        return isSuccess;
    }

    /**
     * Saves the page's bitmap to the share folder and opens a send chooser with a second intent
     * listed first. Returns 0 once the chooser starts, and -1 for a null path or any exception,
     * including a null items list.
     */
    protected int execShare() {
        try {
            Item sharedItem = items.get(viewPager.getCurrentItem());

            String sharePath = Utils.SaveBitmapToShareFolder(sharedItem.GetItemBitmapSync(this), this);
            if (sharePath != null) {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                Uri uri = Uri.fromFile(new File(sharePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);


                /***** Sharing Via HTC Message Start *******/
                final Intent myIntent = new Intent("android.intent.action.SEND_MSG");
                // Only the extra intent's type follows the file extension; the main send intent
                // stays image/jpeg.
                if (sharePath.contains(".png")) {
                    myIntent.setType("image/png");
                } else {
                    myIntent.setType("image/jpeg");
                }
                myIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra("share", "Landevik");

                // Empty chooser title, so the system shows its default.
                final Intent chooserIntent = Intent.createChooser(shareIntent, "");
                final Intent extraIntent[] = {myIntent};

                // EXTRA_INITIAL_INTENTS places myIntent ahead of the apps matched by the send
                // intent.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntent);

                startActivity(chooserIntent);

                return 0;
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    protected void execDelete() {
        createAlertDialog();
    }

    /**
     * The local builder named alert shadows the alert field, which this dialog leaves untouched.
     * Only the positive button acts, by calling deleteImage.
     */
    private void createAlertDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.imagedetail_delete_dialog_title));

        // Confirmation message shown inside a vertical layout
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Fixed height of 40 px for the message row.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40);
        params.setMargins(10, 10, 10, 0);

        final TextView input = new TextView(this);
        input.setText(getResources().getString(R.string.imagedetail_delete_dialog_message));
        linearLayout.addView(input, params);
        alert.setView(linearLayout);

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                deleteImage();
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * Deletes the item at currentIndex, not the pager's position. It removes the item from the
     * list first, runs the remove task synchronously, then repositions. Deleting index 2 of 3
     * leaves count 2, so the index drops to 1. Deleting the only item gives -1, which is clamped
     * to 0, and the activity finishes. Deleting index 0 of 3 keeps index 0, which now shows the
     * former second item.
     */
    protected int deleteImage() {
        try {
            if (items != null) {
                Item item = items.get(currentIndex);

                Vector<Item> list = new Vector<Item>();
                list.add(item);
                items.remove(item);

                // Synchronous, so the removal finishes on the calling thread before the pager is
                // refreshed.
                model.executeTaskSync(TaskType.REMOVE_ITEM, list, null);

                pagerAdapter.setItems(items);

                pagerAdapter.notifyDataSetChanged();

                if (currentIndex >= pagerAdapter.getCount()) {
                    currentIndex--;
                    if (currentIndex < 0 || pagerAdapter.getCount() <= 0) {
                        currentIndex = 0;

                        initView();
                        viewPager.setCurrentItem(currentIndex);
                        finish();
                    } else {
                        // This branch reuses the existing adapter without rebuilding it through
                        // initView.
                        viewPager.setCurrentItem(currentIndex);
                    }
                } else {
                    initView();
                    viewPager.setCurrentItem(currentIndex);
                }
                // Runs in every branch, including the one that has just called finish.
                UpdateUI();
                return 0;
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * Saves the current item's bitmap to the gallery and hands the file Uri to the crop activity.
     * Returns 0 when the crop starts and -1 when the save yields no path or an exception is
     * logged.
     */
    protected int execCrop() {
        try {

            Item currentItem = items.get(currentIndex);

            // Model's current item is set here as well, matching execMeme.
            Model.setCurrentItem(currentItem);

            final String sharePath = Utils.SaveBitmapToGallery(currentItem.GetItemBitmapSync(getApplicationContext()), getApplicationContext());

            if (sharePath != null) {
                final File file = new File(sharePath);
                final Uri image_uri = Uri.fromFile(file);

                Utils.startCroppingActivity(this, image_uri);

                return 0;
            }
            return -1;
        } catch (Exception e) {

            Log.e("nth", this.getClass().getSimpleName() + " - execCrop - e = " + e.getMessage());
            return -1;
        }
    }

    /**
     * Opens a rotate dialog for the item at currentIndex, captured when the dialog opens. Tapping
     * a row only records the choice, and OK rotates, saves over the item and rebuilds the pager.
     * Cancel's button code matches no case, so the dialog just closes.
     */
    protected int execRotate() {
        if (items != null) {

            final Item item = items.get(currentIndex);

            final Resources res = getResources();
            // the dialog opens with clockwise checked, so that is the choice until another is tapped
            rotate_type = ROTATE90;

            CharSequence[] rotate_chooses = new CharSequence[]{res.getString(R.string.popup_rotate_label_item_1), res.getString(R.string.popup_rotate_label_item_2), res.getString(R.string.popup_rotate_label_item_3)};

            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("nth", this.getClass().getSimpleName() + " - execRotate - which = " + which);

                    // Row positions are 0 to 2 while button codes are negative constants, so one
                    // listener can tell row taps from the OK press.
                    switch (which) {

                        case 0:
                            rotate_type = ROTATE90;
                            Log.e("Check", "Clockwide choosed");

                            break;

                        case 1:
                            // A quarter turn counter-clockwise equals 270 degrees clockwise, the
                            // direction Matrix.postRotate uses for positive angles.
                            rotate_type = ROTATE270;

                            Log.e("Check", "Counter-Clockwise choosed");

                            break;

                        case 2:
                            rotate_type = ROTATE180;

                            Log.e("Check", "Upside-Down choosed");

                            break;

                        case DialogInterface.BUTTON_POSITIVE:
                            // The bitmap is loaded synchronously when OK is pressed, not when the
                            // dialog opens.
                            final Bitmap rotated = RotateImageB(item.GetItemBitmapSync(ImageDetailActivity.this), rotate_type);

                            if (rotated != null) {
                                // The page is rebuilt only when SaveBitmap reports 0; otherwise
                                // nothing changes on screen.
                                final int returnCode = item.SaveBitmap(ImageDetailActivity.this, rotated);
                                if (returnCode == 0) {

                                    initView();

                                    viewPager.setCurrentItem(currentIndex);

                                    pagerAdapter.notifyDataSetChanged();

                                    UpdateUI();
                                }
                            }
                            break;

                    }

                }
            };

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(res.getString(R.string.popup_rotate_title));
            // Checked index 0 matches ROTATE90, the value rotate_type is reset to above.
            builder.setSingleChoiceItems(rotate_chooses, 0, onClickListener)
                    .setPositiveButton(res.getString(R.string.popup_rotate_button_label_ok), onClickListener)
                    .setNegativeButton(res.getString(R.string.popup_rotate_button_label_cancel), onClickListener);

            final AlertDialog alert = builder.create();

            alert.show();
        }

        return -1;
    }

    /**
     * Returns a new bitmap turned by the matrix; filter true smooths the resampling. For 90 and
     * 270 the sides swap, so 800x600 becomes 600x800. An unknown type leaves the matrix as
     * identity and yields a copy, and any exception, such as a null bitmap, returns null.
     */
    protected Bitmap RotateImageB(Bitmap bit, int type) {

        Bitmap rotated = null;

        try {

            final int w = bit.getWidth();
            final int h = bit.getHeight();
            final Matrix mtx = new Matrix();

            switch (type) {
                case ROTATE90:
                    mtx.postRotate(90);
                    break;
                case ROTATE180:
                    mtx.postRotate(180);
                    break;
                case ROTATE270:
                    mtx.postRotate(270);
                    break;
            }
            rotated = Bitmap.createBitmap(bit, 0, 0, w, h, mtx, true);

        } catch (final Exception e) {
        }

        return rotated;

    }

    /**
     * Casts the current page's fragment to ImageFragment, so a page of another fragment type would
     * throw ClassCastException here.
     */
    protected void UpdateUI() {
        if (pagerAdapter != null && viewPager != null) {
            ((ImageFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).RefreshUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before anything else is read.
        if (resultCode != RESULT_OK) {
            return;
        }
        final Bundle extras;

        if (items == null) {
            return;
        }
        // The page on screen, the one the editor or the crop was opened for, fetched for every OK
        // result before the request code is checked.
        currentIndex = viewPager.getCurrentItem();
        // Throws if the pager position is outside items.
        Item item = items.get(currentIndex);

        switch (requestCode) {

            case Definications.ACTIVITY_CROP_FROM_CAMERA:
                extras = data.getExtras();

                if (extras != null) {
                    // get the returned data
                    final Bitmap bitmap = extras.getParcelable("data");

                    // A custom item is overwritten in place. Any other item keeps its image, and
                    // the result becomes a new custom item.
                    if ("custom".equals(item.getParam(Item.TYPE))) {
                        // The success toast is shown before SaveBitmap runs, whatever its outcome.
                        Toast.makeText(this, R.string.add_custom_camera_success, Toast.LENGTH_LONG).show();

                        String currentDateTimeString = Utils.getCurrentDate();

                        item.setParam(Item.MODIFIED_DATE, currentDateTimeString);

                        if (item.SaveBitmap(context, bitmap) == 0) {
                            Vector<Item> list = new Vector<Item>();
                            list.add(item);

                            // Synchronous update, finished before the pager is rebuilt below.
                            model.executeTaskSync(TaskType.UPDATE_ITEM_CUSTOM, list, null);

                            initView();

                            viewPager.setCurrentItem(currentIndex);

                            pagerAdapter.notifyDataSetChanged();

                            UpdateUI();

                        }

                    } else {

                        Toast.makeText(this, R.string.add_custom_success, Toast.LENGTH_LONG).show();

                        Item customImage = new Item();

                        customImage.setParam(Item.TYPE, "custom");

                        String currentDateTimeString = Utils.getCurrentDate();

                        customImage.setParam(Item.CREATED_DATE, currentDateTimeString);
                        customImage.setParam(Item.MODIFIED_DATE, currentDateTimeString);
                        // Prefixes the original file name with the current millisecond time; at
                        // time 123456 and name cat.jpg this gives 123456cat.jpg.
                        customImage.setParam(Item.FILE_NAME, Long.toString(new Date().getTime()) + item.getParam(Item.FILE_NAME));
                        // The ID is the source ID followed by the date string, keeping it distinct
                        // from the source item.
                        customImage.setParam(Item.ID, item.getParam(Item.ID) + currentDateTimeString);

                        // The new item is stored through the create task but is not added to
                        // items, so this pager does not gain a page here.
                        if (customImage.SaveBitmap(context, bitmap) == 0) {
                            Vector<Item> list = new Vector<Item>();
                            list.add(customImage);
                            model.executeTaskSync(TaskType.CREATE_ITEM_CUSTOM, list, null);
                            UpdateUI();
                        }
                    }
                    // Returning here skips the final toast whether or not the save succeeded.
                    return;
                }
                break;

            // REQUESTCODE_MEME_TUMBLR comes from execMeme, and ACTIVITY_CROP_FROM_CAMERA from the
            // crop and execLocalMeme. The two codes decide which branch handles the returned
            // bitmap.
            case Definications.REQUESTCODE_MEME_TUMBLR:
                // MemeActivity returns the captioned image as JPEG bytes under "BMP".
                final byte[] bytes = data.getByteArrayExtra("BMP");

                if (bytes != null) {
                    // Decodes the bytes back to a Bitmap, which addCustomItem stores as a custom
                    // item derived from the current one.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    if (Utils.addCustomItem(getContext(), model, item, bitmap) == 0) {
                        Toast.makeText(getContext(),
                                getContext().getResources().getString(R.string.imagedetail_set_custom_success),
                                Toast.LENGTH_LONG).show();
                    }
                }
                // Also skips the final toast when no bytes came back.
                return;

            //SET AS IMAGE TO CONTACT REQUEST
            case Definications.CONTACT_PICKER_RESULT:
                // The contact request (sent by exeSetContactIcon) has no handling of its own
                // and only reaches the final toast.
                break;

            default:
                // Any other request code returns without a toast.
                return;
        }

        // reached for the contact request and for an edit result without returned data
        Toast.makeText(getApplicationContext(), "Set as... image Success", Toast.LENGTH_LONG).show();
    }

    /**
     * Lets the base class handle the result first; here only the favorite task shows a toast.
     */
    @Override
    public void onSuccess(TaskType taskType, Vector<?> object, String msg) {
        super.onSuccess(taskType, object, msg);

        switch (taskType) {
            case FAVORITE_TUMBLR_IMAGE:
                Toast.makeText(getApplicationContext(), R.string.imagedetail_set_favorite_success, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Lets the base class handle the failure first; a failed favorite task reports the
     * no-connection message, and other task types are only logged.
     */
    @Override
    public void onFail(TaskType taskType, String msg) {
        super.onFail(taskType, msg);

        Log.i("nth", this.getClass().getSimpleName() + " - onFail - taskType = " + taskType);
        switch (taskType) {
            case FAVORITE_TUMBLR_IMAGE:
                Toast.makeText(getApplicationContext(), R.string.msg_no_connection_available, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
