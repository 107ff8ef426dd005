/*
 * Binds FolderItem objects to grid cells that show a folder name and a thumbnail. getView sizes
 * each cell to the shared static rect, replaces the browse-all tag with a fixed label, and fetches
 * the thumbnail synchronously, showing the progress bar while none is returned.
 * refreshThumbnailsBitmap asks only the first folder to refresh its thumbnails.
 */
package com.landevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landevik.app.Configs;
import com.landevik.app.R;
import com.landevik.app.model.objects.FolderItem;

import java.util.Vector;

public class LandevikGridViewAdapter extends ArrayAdapter<FolderItem>{

	private static Context context = null;
	private final LayoutInflater mInflater;
    private final int mLayoutRes;
    /**
     * Static, so all instances use the rect passed to the most recent constructor.
     */
    private static Rect rect = null;
    
	public LandevikGridViewAdapter(Context context,int textViewResourceId, Vector<FolderItem> folderNames, Rect rect) {
		super(context, textViewResourceId, folderNames);
		LandevikGridViewAdapter.context = context;
		
		// Cache the LayoutInflate to avoid asking for a new one each time.
        mLayoutRes = textViewResourceId;
        mInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        LandevikGridViewAdapter.rect = rect;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		// View Holder is used for better performance, used for scroller
		GridViewHolder viewHolder = null;
        View v = null;
        // A null convertView means no recycled cell exists, so the layout is inflated and its
        // children are stored in the holder tag for reuse.
        if (convertView == null)  {
        	// New view creation
        	v = mInflater.inflate(mLayoutRes, parent,false);
            viewHolder = new GridViewHolder();
            
            viewHolder.linearLayout = (LinearLayout) v.findViewById(R.id.homeGridViewItemLinearLayout);
            viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.folderGridViewItemProgressBar);
            viewHolder.image = (ImageView) v.findViewById(R.id.folderGridViewItemImageView);
            viewHolder.textView = (TextView) v.findViewById(R.id.textView_foldername);
            v.setTag(viewHolder);
        }
        else  {
        	v = convertView;
            viewHolder = (GridViewHolder)convertView.getTag();
        }

        try {

        	viewHolder.linearLayout.getLayoutParams().height = LandevikGridViewAdapter.rect.height();
			viewHolder.linearLayout.getLayoutParams().width = LandevikGridViewAdapter.rect.width();

			// update folder name and thumbnail
			FolderItem currentFolder = this.getItem(position);
			String folderName = currentFolder.getParam(FolderItem.NAME);
			
			if (folderName != null) {
				// Compared with Configs.TAG_BROWSEALL ignoring case; a match shows the fixed label
				// instead of the stored name.
				if (folderName.equalsIgnoreCase(Configs.TAG_BROWSEALL)) {
					viewHolder.textView.setText("BROWSE NEW");
				}
				else {
					viewHolder.textView.setText(folderName);
				}
			}
			else {
				// An empty label clears text left by a previous folder in a recycled cell.
				viewHolder.textView.setText("");
			}
			
			Bitmap bitmap =  currentFolder.GetItemThumbnailBitmapSync(getContext());
			
			// INVISIBLE keeps the progress bar's space in the layout. With no bitmap the bar is
			// shown and the image is cleared, so a recycled cell does not show another folder's
			// thumbnail.
			if (bitmap != null)  {
				viewHolder.image.setImageBitmap(bitmap);
				viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
				
			else  {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.image.setImageResource(android.R.color.transparent);	
			}
        } catch (Exception e)  {
        	// Nothing for now, may be a good idea to log something
        }

        return v ;
    } 
    
    /**
     * Clears the adapter, then appends each folder in order; a null vector leaves it empty.
     */
    public void SetItems(Vector<FolderItem> items) {	
    	this.clear();
    	this.AddAll(items);
	}
    
    private void AddAll(Vector<FolderItem> items) {	
    	if (items != null) {
    		for (FolderItem item: items)
    			this.add(item);
    	}
	}
    
    
    /**
     * Holds a cell's child views and is stored as that cell's tag.
     */
    static class GridViewHolder {
        LinearLayout linearLayout;
        ImageView image;
        ProgressBar progressBar;
        TextView textView;
        int position; 
    }
    
    /**
     * Only item 0 is refreshed, an empty adapter does nothing, and any exception is ignored.
     */
    public void refreshThumbnailsBitmap() {
    	
    	try {
	    	if (this.getCount() > 0) {
	    		FolderItem folderitem = this.getItem(0);
	    		folderitem.refreshThumbnailsBitmap();
	    	}
    	}
    	catch (Exception e) {}
    }
}
