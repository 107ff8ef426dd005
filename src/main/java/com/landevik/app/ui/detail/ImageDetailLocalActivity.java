/*
 * Shows local images in a swipeable pager with a bottom toolbar of actions. Each page change
 * updates currentIndex, which the favorite logo, the progress bar and the favorite toggle all
 * read. Toggling a favorite first queries the favorites by item id, keeping the match in the list
 * field. It then either deletes the item, removes its favorite record, or adds it through an
 * asynchronous task. onSuccess refreshes the logo once that task ends.
 */
package com.landevik.app.ui.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.landevik.app.R;
import com.landevik.app.model.TaskType;
import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.image.MyViewPager;

import java.util.Vector;

public class ImageDetailLocalActivity extends ImageDetailActivity {
	
	ImageButton imagebuttonExport;
	ImageButton imagebuttonRotate;
	ImageButton imagebuttonCrop;
	ImageButton imagebuttonDelete;
	ImageButton imagebuttonShare;
	ImageButton imagebuttonMeme;
	
	ImageButton imagebuttonFavorite;
	ImageButton imagebuttonFavoriteLogo;
	ImageButton imagebuttonBack;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_image_detail_layout);
		
		// These fields belong to ImageDetailActivity and are assigned here to this layout's views.
		viewPager=(MyViewPager)findViewById(R.id.local_image_detail_pager);
		linearLayoutMenuTop=(LinearLayout)findViewById(R.id.local_image_detail_layoutTopBar);
		linearLayoutMenuBottom=(LinearLayout)findViewById(R.id.local_image_detail_layoutBottomBar);
		pb=(ProgressBar)findViewById(R.id.local_image_detail_ProgressBar);		
		// This is the indicator image, separate from the imagebuttonFavorite button that toggles
		// the state.
		imagebuttonFavoriteLogo=(ImageButton)findViewById(R.id.local_image_detail_FavoriteButton);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int postion) {
				// currentIndex must be set first because both calls that follow read it.
				currentIndex = postion;
				checkItemIsFavorited();
				updateProgressBar();		
			}
			
		});		
		
		imagebuttonFavorite=(ImageButton)findViewById(R.id.local_image_detail_FavoriteImageButton);
		imagebuttonFavorite.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				execLocalFavorite();				
			}
		});
		
		imagebuttonBack=(ImageButton)findViewById(R.id.local_image_detail_BackImageButton);
		imagebuttonBack.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		imagebuttonMeme=(ImageButton)findViewById(R.id.local_image_detail_MemeImageButton);
		imagebuttonMeme.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				execMeme();				
			}
		});
		
		imagebuttonExport=(ImageButton)findViewById(R.id.local_image_detail_ExportImageButton);
		imagebuttonExport.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				execOptionExport();				
			}
		});
		
		imagebuttonShare=(ImageButton)findViewById(R.id.local_image_detail_ShareImageButton);
		imagebuttonShare.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				execShare();				
			}
		});
		
		imagebuttonDelete=(ImageButton)findViewById(R.id.local_image_detail_DeleteImageButton);
		imagebuttonDelete.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				execDelete();				
			}
		});
		
		imagebuttonCrop=(ImageButton)findViewById(R.id.local_image_detail_CropImageButton);
		imagebuttonCrop.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				execCrop();				
			}
		});
		
		imagebuttonRotate=(ImageButton)findViewById(R.id.local_image_detail_RotateImageButton);
		imagebuttonRotate.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				execRotate();				
			}
		});
		
		// initView runs last, after every view and listener is in place.
		initView();
	}
	
	public void checkItemIsFavorited() {
		// A null items list means nothing is loaded yet, so the logo is left unchanged.
		if (items == null) return;
		
		Item item = items.get(currentIndex);			
		if (GetFavorite(item)) {
			imagebuttonFavoriteLogo.setImageResource(R.drawable.bt_favorite);
		} else {
			imagebuttonFavoriteLogo.setImageResource(R.drawable.bt_not_favorite);
		}
	}
	
	/**
	 * Holds the last GetFavorite result. deleteImageFavorite reads list.get(0), so GetFavorite
	 * must have returned true just before it.
	 */
	Vector<Item> list;
	protected int execLocalFavorite() {	
		// A fresh vector on each call means an add request carries only the current item.
		itemFavoritesList = new Vector<Item>();
		try {
			if (items == null) return -1;
			
			Item item=items.get(currentIndex);
			if (GetFavorite(item)) {

				// Items whose TYPE is "favorites" are removed entirely through execDelete. Other
				// favorited items lose only their favorite record.
				if (item.getParam(Item.TYPE).equalsIgnoreCase(
						"favorites")) {
					execDelete();
				} else {											
					deleteImageFavorite();
					
				}

			} else {				
				// Adding is asynchronous, so the checkItemIsFavorited call below may still show
				// the old state. onSuccess updates the logo again.
				itemFavoritesList.add(item);
				
				if(itemFavoritesList!=null && itemFavoritesList.size()>0) {				
					model.executeTaskASync(TaskType.FAVORITE_CUSTOM_IMAGE, itemFavoritesList, null);
				}
				
			}
			checkItemIsFavorited();
			// Returns 0 after a toggle, and -1 when items is null or any step throws.
			return 0;	
		} catch (Exception e) {}
		
		return -1;
	}
	
	/**
	 * The check is a synchronous query by the item's ID param. Its result is also stored in list
	 * for deleteImageFavorite.
	 */
	public boolean GetFavorite(Item item) {		
		String id=item.getParam(Item.ID);
		String[] params={id};

		// Look up whether this item is already among the favorites
		list = (Vector<Item>) model.executeTaskSync(
				TaskType.GET_FAVORITES_IMAGES_ID, null, params);
		
		// Any non-empty result counts as favorited. An empty or null result means not favorited.
		if(list!=null && list.size()>0) {
			return true;
		}
		
		return false;
	}
	
	private void deleteImageFavorite() {	
		
		Vector<Item> favoriteList=new Vector<Item>();
		// Only the first match is removed, even if several records share the id.
		Item item=list.get(0);
		favoriteList.add(item);
		
		// The removal is synchronous, so the success toast and the following checkItemIsFavorited
		// already see the new state.
		model.executeTaskSync(TaskType.REMOVE_ITEM, favoriteList, null);				
		
		Toast.makeText(this, R.string.remove_favorites_success, Toast.LENGTH_LONG).show();
	
	}
	
	@Override
	public void onSuccess(TaskType taskType, Vector<?> list, String msg) {
		Log.i("nth", getClass().getSimpleName() + " - onSuccess - taskType = " + taskType);
		super.onSuccess(taskType, list, msg);				
		switch (taskType) {
		
		// Completion of the add task refreshes the logo and confirms with a toast. Other task
		// types only get the parent's handling.
		case FAVORITE_CUSTOM_IMAGE:
			checkItemIsFavorited();
			Toast.makeText(this,R.string.add_favorite_success, Toast.LENGTH_LONG).show();				
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onFail(TaskType taskType, String msg) {
		// After the parent's handling, failures are only logged here.
		super.onFail(taskType, msg);
		
		Log.i("nth", getClass().getSimpleName() + " - onFail - taskType = " + taskType);
			switch (taskType) {
				
			default:
				break;
			}
	}
}
