/*
 * Binds Item objects to grid cells. getView inflates a cell or reuses one, sizes its container to
 * the shared rect, and in edit mode shows a checkbox that mirrors each item's checked state.
 * updateGridView then loads the thumbnail synchronously and scales small images up to fit.
 * SetItems replaces the contents through ArrayAdapter's clear and add. The context and rect fields
 * are static, so every instance reads the values passed to the most recently constructed adapter.
 */
package com.landevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.landevik.app.R;
import com.landevik.app.model.objects.Item;

import java.util.Vector;

public class BaseGridViewAdapter extends ArrayAdapter<Item>{

	/**
	 * Static, so each constructor overwrites it; updateGridView passes it to the thumbnail loader.
	 */
	private static Context context = null;
	private final LayoutInflater mInflater;
    private final int mLayoutRes;
    /**
     * Cell size in pixels, shared by all instances; getView sizes the container from it and
     * updateGridView scales against it.
     */
    private static Rect rect = null;
    private boolean isEditMode = false;
    
	public BaseGridViewAdapter(Context context,int textViewResourceId, Vector<Item> items, Rect rect, boolean isEditMode) {
		super(context, textViewResourceId, items);
		BaseGridViewAdapter.context = context;
		this.isEditMode = isEditMode;
		
		// Cache the LayoutInflate to avoid asking for a new one each time.
        this.mLayoutRes = textViewResourceId;
        mInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        BaseGridViewAdapter.rect = rect;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		// View Holder is used for better performance, used for scroller
		GridViewHolder viewHolder = null;
        View v = null;
        // A null convertView means no recycled cell exists, so the layout is inflated and its
        // children are looked up once and stored as the view tag; recycled cells read them back
        // from that tag.
        if (convertView == null)  {
        	// New view creation
        	v = mInflater.inflate(mLayoutRes, parent,false);
            viewHolder = new GridViewHolder();
            
            viewHolder.linearLayout = (LinearLayout) v.findViewById(R.id.homeGridViewItemLinearLayout);
            viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.imageGridViewItemProgressBar);
            viewHolder.image = (ImageView) v.findViewById(R.id.imageGridViewItemImageView);
            viewHolder.checkBox = (CheckBox) v.findViewById(R.id.imageGridViewItemCheckBox);
            v.setTag(viewHolder);
        }
        else  {
        	v = convertView;
            viewHolder = (GridViewHolder)convertView.getTag();
        }

        Item currentDrawableItem = this.getItem(position);
        
        try {

        	// Set on every bind, so new and recycled cells both match the current rect.
        	viewHolder.linearLayout.getLayoutParams().height = BaseGridViewAdapter.rect.height();
			viewHolder.linearLayout.getLayoutParams().width = BaseGridViewAdapter.rect.width();

			if (isEditMode) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				// Set in both branches so a recycled checkbox never keeps the previous item's
				// state.
				if (currentDrawableItem.isChecked())  {
					viewHolder.checkBox.setChecked(true);
				}
				else {
					viewHolder.checkBox.setChecked(false);
				}
			}
			else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
	        updateGridView(viewHolder, currentDrawableItem, position);
        } catch (Exception e)  {
        	e.printStackTrace();
        }
        return v ;
    } 
    
    /**
     * Clears the adapter, then appends each element in order; a null vector leaves it empty.
     */
    public void SetItems(Vector<Item> items) {	
    	this.clear();
    	this.AddAll(items);
	}
    
    private void AddAll(Vector<Item> items) {	
    	if (items != null) {
    		for (Item item: items)   
    			this.add(item);
    	}
	}
	
    /**
     * Only stores the flag; visible cells change on their next getView, so the grid has to be
     * refreshed to show it.
     */
    public void setEditFlag(Boolean isEdit) {
    	this.isEditMode = isEdit;
    }
    
    /**
     * Fetches the thumbnail on the calling thread and hides the progress bar whatever the result;
     * a null bitmap gives a transparent image.
     */
    private void updateGridView(GridViewHolder viewHolder, Item item, int position) {
    	Bitmap bitmap =  item.GetItemThumbnailBitmapSync(BaseGridViewAdapter.context);
		viewHolder.progressBar.setVisibility(View.GONE);
		if (bitmap != null) {
			// Only images smaller than the cell in both dimensions are scaled, and larger ones are
			// shown unchanged. Example with rect 200x300 and a 100x100 bitmap: 100/200 = 0.5 is
			// not below 100/300 ≈ 0.33, so the width becomes 200 and the height 100*200/100 = 200,
			// giving 200x200, which fits.
			if (bitmap.getWidth() < rect.width() && bitmap.getHeight() < rect.height()) {
				
				// first make aspect ratio keeping
				Bitmap scaledBitmap = null;
				if ( (float)bitmap.getWidth()/rect.width() < (float)bitmap.getHeight()/rect.height())
					scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * rect.height() / bitmap.getHeight(), rect.height(), true);
				else
					scaledBitmap = Bitmap.createScaledBitmap(bitmap, rect.width(), bitmap.getHeight() * rect.width() / bitmap.getWidth(), true);
					
				// The source is recycled after scaling because only the scaled copy is displayed;
				// it cannot be drawn afterwards.
				bitmap.recycle();
				if (scaledBitmap != null)
					viewHolder.image.setImageBitmap(scaledBitmap);
				else
					viewHolder.image.setImageResource(android.R.color.transparent);
				
			}
			else {
				viewHolder.image.setImageBitmap(bitmap);
			}

		}
		else {
			viewHolder.image.setImageResource(android.R.color.transparent);
		}
	}

    /**
     * Holds a cell's child views and is stored as that cell's tag.
     */
    static class GridViewHolder {
        LinearLayout linearLayout;
        ImageView image;
        ProgressBar progressBar;
        CheckBox checkBox;
        int position; 
    }
	
}
