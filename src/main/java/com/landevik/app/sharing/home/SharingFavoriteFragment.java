/*
 * Reuses the favorites grid as an image picker. A tap saves the item's bitmap to the share folder
 * and passes the path to Utils.returnImageToPicker, and a toast shows when that call reports
 * failure. The edit button is removed and all other behaviour comes from FavoriteFragment.
 */
package com.landevik.app.sharing.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.landevik.app.R;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.home.FavoriteFragment;
import com.landevik.app.utils.Utils;

public class SharingFavoriteFragment extends FavoriteFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The listener is assigned before createView runs. An exception at any step is swallowed,
		// so such a tap ends silently.
		gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {				
					Item item = itemList.get(position);
					if (item != null) {
			        	String param = Utils.SaveBitmapToShareFolder(item.GetItemBitmapSync(getContext()), getContext());		
						// Only a nonzero return is a failure. Zero means the picker accepted the
						// image.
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
		// GONE also frees the edit button's space. The other buttons keep their inherited
		// visibility.
		imageButton_edit.setVisibility(View.GONE);		
		
		return mainView;
	}
}
