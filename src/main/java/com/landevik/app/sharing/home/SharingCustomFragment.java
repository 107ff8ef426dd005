/*
 * Turns the custom-images grid into an image picker. Tapping a cell saves that item's bitmap to
 * the share folder and passes the saved path to Utils.returnImageToPicker, and a toast reports
 * failure. The edit button is removed, camera and import are hidden, and the back key is consumed
 * here.
 */
package com.landevik.app.sharing.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.landevik.app.R;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.home.CustomFragment;
import com.landevik.app.utils.Utils;

public class SharingCustomFragment extends CustomFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any exception in this path, such as an index outside itemList or a failed save, is
		// caught and dropped, so that tap shows no toast.
		gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {					
					Item item = itemList.get(position);
					if (item != null) {					
						String param = Utils.SaveBitmapToShareFolder(item.GetItemBitmapSync(getContext()), getContext());						
						// A nonzero result counts as failure. Zero means success and shows
						// nothing.
						if (Utils.returnImageToPicker(getActivity(), param) != 0) {							
							Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
							toast.setText(getContext().getResources().getString(R.string.sharing_fail));
							toast.show();
						}
			        }					
				} catch (Exception e2) {
				}
			}
		};
		
		View mainView = createView(inflater, container, savedInstanceState);
		imageButton_edit.setVisibility(View.GONE);
		// INVISIBLE keeps the space of camera and import in the layout, while GONE on edit frees
		// it.
		imageButton_camera.setVisibility(View.INVISIBLE);
		imageButton_import.setVisibility(View.INVISIBLE);
		
		return mainView;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true tells SharingHomeActivity.onKeyDown that back was handled, so the pager
		// does not jump to page 0. Back on this page then does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
		}
		return false;
	}
	
}
