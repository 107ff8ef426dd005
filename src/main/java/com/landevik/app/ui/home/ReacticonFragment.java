/*
 * Shows the entries of HomeActivity.folderItems as a grid of square thumbnails and lets the user
 * reload that list. createView inflates the layout, picks whether the spinner or the refresh
 * button is visible from the network state and a cached-list setting, then InitGridView sizes the
 * cells and binds the adapter. A refresh runs UPDATE_TUMBLR_LIST on a background thread and then
 * queues PREPARE_REACITCONS_THUMBNAIL_IMAGES. The model's onSuccess and onProgress callbacks swap
 * the spinner and button, rebuild the adapter after CLEAR_CACHE, and redraw the grid through
 * updateOnUIThread. Tapping a cell opens TagFolderActivity with the tapped position.
 */
package com.landevik.app.ui.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.landevik.adapter.LandevikGridViewAdapter;
import com.landevik.app.Configs;
import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.base.BaseActivity;
import com.landevik.app.base.BaseFragment;
import com.landevik.app.common.AppSettings;
import com.landevik.app.model.TaskType;
import com.landevik.app.ui.image.MyViewPager;
import com.landevik.app.ui.tagfolder.TagFolderActivity;
import com.landevik.app.utils.Utils;

import java.util.Vector;

public class ReacticonFragment extends BaseFragment {

	private GridView gridView;
	
	private String logTag = "reacticonlog";
	
	/**
	 * Starts true and is cleared once in createView if a network check fails. CLEAR_CACHE later
	 * reads it to choose between the spinner and an offline toast.
	 */
	private boolean isConnectInternet = true;
	private boolean isPrepareThumbnailImage = false;
	private LandevikGridViewAdapter gridViewAdapter = null;
	/**
	 * Shared by the refresh task and onProgress. Null means no dialog is showing, so the next
	 * refresh creates a new one.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Cell bounds set by InitGridView. The CLEAR_CACHE branch reuses them when it rebuilds the
	 * adapter, so InitGridView must have run first.
	 */
	Rect rect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }
    
    private ProgressBar progressRefresh; 
    private ImageButton imageRefreshButton;

    protected View createView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.landevik_layout, container, false);
    	gridView = (GridView) view.findViewById(R.id.reactticonsGridView);  
    	
        progressRefresh = (ProgressBar) view.findViewById(R.id.landevik_refresh_progressbar);
        imageRefreshButton = (ImageButton) view.findViewById(R.id.landevikImageButton_refresh);
        imageRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickRefreshButton();  
            }

        });
        
        // The device counts as offline if either check fails.
        if(Utils.checkNetworkAvailable(getContext()) == false || Utils.getAvailableNetworkType(getContext()) == Definications.NO_NETWORK_CONNECTED)
        {
            isConnectInternet = false;
        }
        
        String isTumblrListCached = getModel().getSetting(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED);
        
        // The spinner shows only when the full list is not marked cached ("1") and the device is
        // online. The UPDATE_TUMBLR_LIST and DOWNLOAD_TUMBLR_LIST branches of onSuccess swap it
        // back to the button.
        if(!"1".equals(isTumblrListCached) && isConnectInternet)
        {
            progressRefresh.setVisibility(View.VISIBLE);
            imageRefreshButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            progressRefresh.setVisibility(View.INVISIBLE);
            imageRefreshButton.setVisibility(View.VISIBLE);
        }
        InitGridView();       
        return view;
    }
    
   @Override
   public void onResume()
   {
	   super.onResume();
	   // The cast requires the host activity to be HomeActivity. Swiping is re-enabled here only
	   // while the pager shows its first page.
	   MyViewPager viewPager = ((HomeActivity)getActivity()).getViewPager();
	   if (viewPager.getCurrentItem() == 0)
	   {
		   viewPager.setSwipeDisabled(false);
	   }
   }

    // assign images to thumbnail
	private void InitGridView()
	{
	    // Fallback width used when the orientation is neither portrait nor landscape, or when
	    // reading it throws.
	    int width = 450;
		if (gridView != null && HomeActivity.folderItems != null) {
            try {
                switch (Utils.getscrOrientation(getContext())) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        // Portrait takes the shorter screen side and landscape the longer one.
                        // This gives the right width whichever way BaseActivity recorded
                        // screenWidth and screenHeight.
                        if (BaseActivity.screenWidth < BaseActivity.screenHeight) {
                            width = BaseActivity.screenWidth;
                        } else {
                            width = BaseActivity.screenHeight;
                        }
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        if (BaseActivity.screenWidth < BaseActivity.screenHeight) {
                            width = BaseActivity.screenHeight;
                        } else {
                            width = BaseActivity.screenWidth;
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception exp) {
                Log.e("FolderManActivity - DisplayImage", "Exception: " + exp.getMessage());
            }
            
            // Integer math: a 1080-pixel width with 3 columns gives 1080/3 - (3-2)*5 = 355. With 2
            // columns nothing is subtracted.
            width = (width / Configs.TAG_FOLDER_NUMBER_OF_COLUMNS[0]) - (Configs.TAG_FOLDER_NUMBER_OF_COLUMNS[0] - 2) * 5;

			// Set layout
			rect = new Rect(0, 0, width, width);
            // The adapter is handed HomeActivity.folderItems itself, so the grid reflects whatever
            // that list holds when it is redrawn.
            gridViewAdapter = new LandevikGridViewAdapter(getActivity(), R.layout.folder_gridview_item, HomeActivity.folderItems, rect);
			for (int i = 0; i < HomeActivity.folderItems.size(); i++) {
	    		 Log.v("Tag", ""+String.valueOf(HomeActivity.folderItems.get(i)));
	    	}
			gridView.setAdapter(gridViewAdapter);			
			gridView.setOnItemClickListener(gridViewOnItemClickListener);			
		}
	}
    private void clickRefreshButton()
    {
        // The list update blocks, so it runs in doInBackground. onPreExecute and onPostExecute run
        // on the main thread, where the dialog can be touched.
        new AsyncTask<String, Void, Integer>() {

        	@Override
            protected void onPreExecute()
            {
                // If a dialog is already up, it is reused rather than stacked. The dialog is
                // indeterminate and can be cancelled.
                if(progressDialog == null)
                {
                    progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.refresh_tumblr), getResources().getString(R.string.connecting_tumblr), true, true);
                }
            }
            @Override
            protected Integer doInBackground(String... params) {
                return ReacticonFragment.this.refreshThumbnail();
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // a dialog cancelled with back is dropped too, so the next refresh shows one again
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // refreshThumbnail always returns 0, so every refresh queues a thumbnail
                // preparation pass.
                if(result == 0)
                	getModel().executeTaskASync(TaskType.PREPARE_REACITCONS_THUMBNAIL_IMAGES, HomeActivity.folderItems, null);
            }

        }.execute();
        
    }
    
    private int refreshThumbnail()
    {
        // Runs synchronously, so the background thread waits here until the list update finishes.
        getModel().executeTaskSync(TaskType.UPDATE_TUMBLR_LIST, null, null);
        return 0;
    }
    
    /**
     * Reloads the adapter's bitmaps before notifying it, so the redraw picks up the new images. It
     * does nothing before InitGridView has created an adapter.
     */
    public synchronized void updateUI() {
    	if (gridViewAdapter != null) {
    		gridViewAdapter.refreshThumbnailsBitmap();
            gridViewAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Model callbacks funnel redraws through here, because view changes must run on the main
     * thread.
     */
    public synchronized void updateOnUIThread() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                updateUI();
            }

        });
    }

    protected AdapterView.OnItemClickListener gridViewOnItemClickListener =
            new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent(getActivity(), TagFolderActivity.class); 
                    // The position travels under the key "1", so the receiving activity must read
                    // that same key.
                    intent.putExtra("1", position);
                    
                    startActivity(intent);
                }
            };

    @Override
    public void onSuccess(TaskType taskType, Vector<?> outParams, String errMsg) {
        super.onSuccess(taskType, outParams, errMsg);
        switch (taskType) {
            case UPDATE_TUMBLR_LIST:
                // The views are swapped only while the spinner is visible, so a finished task
                // doesn't disturb a button already shown.
                if(progressRefresh.isShown())
                {
                    progressRefresh.setVisibility(View.INVISIBLE);
                    imageRefreshButton.setVisibility(View.VISIBLE);
                }
                break;

            // Handled the same way as UPDATE_TUMBLR_LIST.
            case DOWNLOAD_TUMBLR_LIST:
                if(progressRefresh.isShown())
                {
                    progressRefresh.setVisibility(View.INVISIBLE);
                    imageRefreshButton.setVisibility(View.VISIBLE);
                }
                break;

            case PREPARE_REACITCONS_THUMBNAIL_IMAGES:
            	updateOnUIThread();
                break;
        
            // After clearing, the spinner shows only when the device was online at creation time.
            // Otherwise an offline toast follows. Either way, a fresh adapter over the same list
            // and stored rect replaces the old one and a redraw is queued.
            case CLEAR_CACHE:
                Toast.makeText(getActivity(), R.string.settings_clear_cache_success_toast, Toast.LENGTH_LONG).show();
                if(isConnectInternet)
                {
                    progressRefresh.setVisibility(View.VISIBLE);
                    imageRefreshButton.setVisibility(View.INVISIBLE);                
                }
                else
                {
                    progressRefresh.setVisibility(View.INVISIBLE);
                    imageRefreshButton.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), R.string.msg_no_connection_available, Toast.LENGTH_LONG).show();
                }
                gridViewAdapter = new LandevikGridViewAdapter(getActivity(), R.layout.folder_gridview_item, HomeActivity.folderItems, rect);
                gridView.setAdapter(gridViewAdapter);
    			updateOnUIThread();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(TaskType taskType, String errMsg) {
        super.onFail(taskType, errMsg);
    }

    @Override
    public void onProgress(TaskType taskType, int progress)
    {
        switch (taskType)
        {
            // Each progress tick of GET_TUMBLR_IMAGES queues another thumbnail preparation pass
            // over the whole list.
            case GET_TUMBLR_IMAGES:
                getModel().executeTaskASync(TaskType.PREPARE_REACITCONS_THUMBNAIL_IMAGES, HomeActivity.folderItems, null);
                break;

            case PREPARE_REACITCONS_THUMBNAIL_IMAGES:
            	Log.d(logTag, "ReacticonFragment-onProgress-PREPARE_REACITCONS_THUMBNAIL_IMAGES : ");
            	updateOnUIThread();
            	// The first thumbnail progress tick can close the refresh dialog before
            	// onPostExecute runs. The null check there covers that case.
            	if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cell size depends on orientation, so the grid is sized and bound again for the new
        // configuration before its bitmaps are reloaded.
        InitGridView();
    	updateUI();
    }
    
    
}
