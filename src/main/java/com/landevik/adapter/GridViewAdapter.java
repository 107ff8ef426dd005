/*
 * Binds TumblrItem objects to grid cells and keeps one bounded cache of thumbnails, keyed by
 * position and shared by all instances. getView shows a cached bitmap when one exists. Otherwise
 * it loads synchronously if the item reports its thumbnail available and few getView calls are in
 * progress, and else it starts an UpdateGridView task. That task claims the cell holder by
 * position before loading and applies its result only if the holder still carries that position,
 * so a recycled cell does not show another row's image. setBitmap scales small bitmaps to the
 * static rect on every path.
 */
package com.landevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.landevik.app.R;
import com.landevik.app.model.Model;
import com.landevik.app.model.objects.TumblrItem;
import com.landevik.app.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class GridViewAdapter extends ArrayAdapter<TumblrItem>{

	/**
	 * Limit on getView calls in progress, as counted by getViewInstances; below it an available
	 * thumbnail is loaded on the calling thread.
	 */
	private static final int MAX_GETVIEW_INSTANCES=6;
	/**
	 * Cache capacity; adding a 21st entry removes the oldest, so at most 20 bitmaps stay
	 * referenced.
	 */
	private static final int IMAGES_BUFFER_SIZE=20;
	private static Context context = null;
	/**
	 * Insertion-ordered; index 0 holds the oldest entry and is the first evicted.
	 */
	private static ArrayList<ImageBuffer> imagesBuffer = new ArrayList<ImageBuffer>();
	private final LayoutInflater mInflater;
    private final int mLayoutRes;
    /**
     * Raised on entry to getView and lowered before it returns.
     */
    private static int getViewInstances=0;
    private static Rect rect = null;
    private boolean isEditMode = false;
    
	public GridViewAdapter(Context context,int textViewResourceId, ArrayList<TumblrItem> items, Rect rect, boolean isEditMode) {
		super(context, textViewResourceId, items);
		
		// Buffer entries are keyed by position only, so they are dropped here and in SetItems.
		imagesBuffer.clear();
		GridViewAdapter.context = context;
		this.isEditMode = isEditMode;
		
		// Cache the LayoutInflate to avoid asking for a new one each time.
        this.mLayoutRes = textViewResourceId;
        mInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        GridViewAdapter.rect = rect;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		// View Holder is used for better performance, used for scroller
		GridViewHolder viewHolder = null;
        View v = null;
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

        getViewInstances++;
        
        // get TumblrItem
        TumblrItem currentDrawableItem = this.getItem(position);
        
        try  {

        	viewHolder.linearLayout.getLayoutParams().height = GridViewAdapter.rect.height();
			viewHolder.linearLayout.getLayoutParams().width = GridViewAdapter.rect.width();

			// Set in both branches so a recycled checkbox does not keep the previous row's state.
			if (isEditMode) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				if (currentDrawableItem.isChecked())    {
					viewHolder.checkBox.setChecked(true);
				}
				else   {
					viewHolder.checkBox.setChecked(false);
				}
			}
			else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}

			// Buffered thumbnails are shown directly; only a few nested getView calls load synchronously
			ImageBuffer imageBuffer = getImageBuffer(position);
			if (imageBuffer == null)  {
				if (getViewInstances < MAX_GETVIEW_INSTANCES) {
					if (currentDrawableItem.isItemThumbnailBitmapAvailable(this.getContext())) {
						// The holder is tagged with the position here too, so a task started
						// earlier for this cell sees the change and discards its result.
						viewHolder.position = position;
						Bitmap bitmap = currentDrawableItem.GetItemThumbnailBitmapSync(this.getContext());
						GridViewAdapter.setBitmap(viewHolder.image, bitmap);
						// addBitmapToBuffer ignores a position that is already cached, so each
						// position keeps its first cached bitmap.
						addBitmapToBuffer(position, bitmap);
					}
					else   {
					
						// The thumbnail is not yet available, so the load is handed to a
						// background task.
						updateGridView(viewHolder, currentDrawableItem, position);
					}
				}
				else {
					updateGridView(viewHolder, currentDrawableItem, position);
				}
				
			}
			else {
				viewHolder.position = position;
				GridViewAdapter.setBitmap(viewHolder.image, imageBuffer.bitmap);
			}
        } catch (Exception e)  {
        	
        	e.printStackTrace();
        }
		getViewInstances--;
        return v ;
    } 
    
    /**
     * Drops the cached bitmaps before replacing the items, then appends each element; a null
     * vector leaves the adapter empty.
     */
    public void SetItems(Vector<TumblrItem> items) {	
    	imagesBuffer.clear();
    	this.clear();
    	this.AddAll(items);
	}
    
    private void AddAll(Vector<TumblrItem> items) {	
    	if (items != null) {
    		for (TumblrItem item: items)    {
    			this.add(item);
    		}
    	}
	}
	
    /**
     * Example: with 20 entries for positions 0–19, caching position 20 appends it and removes the
     * entry for position 0, keeping the size at 20.
     */
    private static void addBitmapToBuffer(int position, Bitmap bitmap)  {    	
    	
    	ImageBuffer imageBuffer = getImageBuffer(position);
    	
    	if (imageBuffer == null) {
    	
	    	ImageBuffer newImage = new ImageBuffer(bitmap, position);
	    	imagesBuffer.add(newImage);
	    	
	    	if (imagesBuffer.size() > IMAGES_BUFFER_SIZE) {
	    		imagesBuffer.remove(0);
	    	}
    	}
	}
    

    private static void updateGridView(GridViewHolder viewHolder, TumblrItem item, int position) {
    	
    	// The task runs on the executor returned by Model.getUiExecutor().
    	Utils.executeAsyncTask(Model.getUiExecutor(), new UpdateGridView(viewHolder,item,position));

	}
    
    /**
     * Loads one thumbnail off the UI thread for a given holder and position; the holder's position
     * field is the claim that tells stale tasks to stand down.
     */
    static class UpdateGridView extends AsyncTask<Void, Void, Bitmap> {

    	public GridViewHolder viewHolder;
    	public TumblrItem item = null;
    	public int position;
    	
    	public UpdateGridView(GridViewHolder viewHolder, TumblrItem item, int position){
    		this.viewHolder = viewHolder;
    		this.item = item;
    		this.position = position;
    	}
    	
        @Override
        protected void onPreExecute() {

			// A holder that was showing another row is blanked and shows its progress bar until
			// this load ends; a holder already on this position keeps its current image.
			if (viewHolder.position != position) {
				viewHolder.image.setImageResource(android.R.color.transparent);	
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}

			viewHolder.position = position;			
        }

        @Override
    	protected Bitmap doInBackground(Void... params) {
        	
        	Bitmap bitmap = null;
        	// Skips the load when a later bind has already reassigned the holder.
        	if (viewHolder.position == position)
        		bitmap =  item.GetItemThumbnailBitmapSync(GridViewAdapter.context);
        		
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
			    
            // A null result or a reassigned holder leaves the cell untouched, including a visible
            // progress bar.
            if (viewHolder.position == position && result != null) {
    			
    			viewHolder.progressBar.setVisibility(View.GONE);
    			GridViewAdapter.setBitmap(viewHolder.image, result);

    			addBitmapToBuffer(position, result);
            }
        }

	}

	public void setEditFlag(Boolean isEdit) {
		this.isEditMode = isEdit;
	}
    
    /**
     * A null image does nothing and a null bitmap gives a transparent image. Small bitmaps are
     * scaled without recycling the source. Example with rect 300x200 and a 150x150 bitmap: 150/300
     * = 0.5 is below 150/200 = 0.75, so the height becomes 200 and the width 150*200/150 = 200,
     * giving 200x200.
     */
    public static void setBitmap(ImageView image, Bitmap bitmap) {
		if (image != null) {
			if (bitmap == null) {
				image.setImageResource(android.R.color.transparent);
			}
			else {

				if (bitmap.getWidth() < rect.width() && bitmap.getHeight() < rect.height()) {
					
					// first make aspect ratio keeping
					if ( (float)bitmap.getWidth()/rect.width() < (float)bitmap.getHeight()/rect.height())
						bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * rect.height() / bitmap.getHeight(), rect.height(), true);
					else
						bitmap = Bitmap.createScaledBitmap(bitmap, rect.width(), bitmap.getHeight() * rect.width() / bitmap.getWidth(), true);
				}
				image.setImageBitmap(bitmap);
				
			}
		}
		
	}
    
    static class GridViewHolder {
        LinearLayout linearLayout;
        ImageView image;
        ProgressBar progressBar;
        CheckBox checkBox;
        int position; 
    }
    
    /**
     * Linear scan that returns the first entry for the position, or null.
     */
    private static ImageBuffer getImageBuffer(int position) {
    	ImageBuffer foundImageBuffer = null;
    	Iterator<ImageBuffer> it = imagesBuffer.iterator();
    	
    	while(it.hasNext()) {
    		ImageBuffer item = it.next();
    		if (item.position == position)  {
    			foundImageBuffer = item;
    			break;
    		}
    	}
    	
    	return foundImageBuffer;
    }
    
    /**
     * One cached thumbnail and the adapter position it was loaded for.
     */
    private static class ImageBuffer {
    	public Bitmap bitmap;
    	public int position;
    	
    	public ImageBuffer(Bitmap bitmap, int position){
    		this.bitmap = bitmap;
    		this.position = position;
    	}
    }
}
