/*
 * Starts the sharing variant of the home screen. It refreshes or downloads the remote list when a
 * network is present, and it may close at once when launched with a matching "share" extra. It
 * then fills the pager with three picker fragments in a fixed order. The back key depends on the
 * current page: page 0 defers to HomeActivity, and other pages ask their fragment first, then fall
 * back to page 0.
 */
package com.landevik.app.sharing.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.landevik.adapter.HomePagerAdapter;
import com.landevik.app.Definications;
import com.landevik.app.R;
import com.landevik.app.base.BaseFragment;
import com.landevik.app.common.AppSettings;
import com.landevik.app.model.TaskType;
import com.landevik.app.ui.home.HomeActivity;
import com.landevik.app.ui.image.MyViewPager;
import com.landevik.app.utils.Utils;

import java.util.List;
import java.util.Vector;

public class SharingHomeActivity extends HomeActivity implements ViewPager.OnPageChangeListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        // The setting is read before the network check so its value can choose between the update
        // task and the full download.
        String flagDownload = model.getSetting(AppSettings.SETTINGS_ISALLTUMBLRLISTCACHED);
        // Both checks must pass. A network type of NO_NETWORK_CONNECTED counts as no connection.
        if (Utils.checkNetworkAvailable(getContext())
        		&& Utils.getAvailableNetworkType(getContext()) != Definications.NO_NETWORK_CONNECTED) {
        	// Only the exact string "1" picks the update task. A null or any other value starts a
        	// full download.
        	if ("1".equals(flagDownload)) {
            	model.executeTaskASync(TaskType.UPDATE_TUMBLR_LIST, null, null);
            } else {
            	model.executeTaskASync(TaskType.DOWNLOAD_TUMBLR_LIST, null, null);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_no_connection_available, Toast.LENGTH_LONG).show();
        }
        
        Intent intent = getIntent();        
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	try {
				String strShare = extras.getString("share");
				// The match ignores case. finish() only marks the activity to close, so the rest
				// of onCreate still runs and builds the pager.
				if ("Landevik".equalsIgnoreCase(strShare)) {	
					Toast.makeText(this, getResources().getString(R.string.sharing_import_reacticon), Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
			}        	
        }               
        
        String action = intent.getAction();
        
        // List order fixes the page indices: 0 is landevik, 1 is favorites, 2 is custom.
        // onKeyDown treats index 0 as the home page.
        List<Fragment> lsFragments = new Vector<Fragment>();
        lsFragments.add(new SharingReacticonFragment());
        lsFragments.add(new SharingFavoriteFragment());
        lsFragments.add(new SharingCustomFragment());        
        // The adapter keeps this list, so getItem(i) in onKeyDown returns the same fragment
        // objects in the same order.
        pagerAdapter = new HomePagerAdapter(super.getSupportFragmentManager(), lsFragments);
        
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        // The page-change listener is attached before the adapter and the initial
        // setCurrentItem(0).
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        
        // Each branch only logs the launch action and does not change the setup.
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
        	Log.i("nth", getClass().getSimpleName() + " - onCreate - ACTION_GET_CONTENT");
        } else if (Intent.ACTION_PICK.equals(action)) {
        	Log.i("nth", getClass().getSimpleName() + " - onCreate - ACTION_PICK");
        } else {
        	Log.i("nth", getClass().getSimpleName() + " - onCreate - action = " + action + " - getType = " + intent.getType());
        }
        
        
   }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// On page 0, back falls through to HomeActivity's handling.
				if (viewPager.getCurrentItem() == 0) {
					return super.onKeyDown(keyCode, event);
				} else {
					// The cast expects every page to be a BaseFragment. If it or any later call
					// throws, the catch passes the key to HomeActivity.
					BaseFragment fragment = (BaseFragment)pagerAdapter.getItem(viewPager.getCurrentItem());
					// For example, on page 2 SharingCustomFragment returns true, so the page
					// stays. If a fragment returns false, the pager moves to page 0. In both cases
					// this method returns true.
					if (fragment.onKeyDown(keyCode, event) == false) {
						viewPager.setCurrentItem(0);
					}
					return true;
				}	
			} catch (Exception e) {
				return super.onKeyDown(keyCode, event);
			}						
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 
	
}
