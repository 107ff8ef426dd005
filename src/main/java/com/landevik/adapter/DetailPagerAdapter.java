/*
 * Supplies the detail pager with one ImageFragment per Item in the held vector, created on demand
 * by getItem through ImageFragment.newInstance. getCount treats a null vector as empty.
 */
package com.landevik.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.landevik.app.model.objects.Item;
import com.landevik.app.ui.detail.ImageFragment;

import java.util.Vector;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

	private FragmentManager fm = null;
	private Vector<Item> items = null;
	private Context context = null;
	
	public DetailPagerAdapter(FragmentManager fm, Context context, Vector<Item> items) {
		super(fm);
		this.fm = fm;
		this.items = items;
		this.context = context;
	}

	@Override
	public Fragment getItem(int index) {
		ImageFragment imageFragment = null;
		
		// An index at or beyond the size, or a null vector, returns a null fragment instead of
		// throwing.
		if (items != null && index < items.size()) {
			Log.d("nth", this.getClass().getSimpleName()+" - getItem - index = "+index);
			imageFragment = ImageFragment.newInstance(this.context, items.get(index));
		}
		
		return imageFragment;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0 ;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returns the object's index in items, or -1 when it is absent, which the pager reads as
		// PagerAdapter.POSITION_UNCHANGED.
		return items.indexOf(object);
	}
	
	public Vector<Item> getItems() {
		return items;
	}
	
	/**
	 * Replaces the reference without notifying; the pager sees the new list only after
	 * notifyDataSetChanged.
	 */
	public void setItems(Vector<Item> items) {
		this.items = items;
	}
}
