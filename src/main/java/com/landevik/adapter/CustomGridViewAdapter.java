/*
 * Grid adapter with the same behaviour as BaseGridViewAdapter; its constructor forwards every
 * argument to it unchanged.
 */
package com.landevik.adapter;

import android.content.Context;
import android.graphics.Rect;

import com.landevik.app.model.objects.Item;

import java.util.Vector;

public class CustomGridViewAdapter extends BaseGridViewAdapter{

	public CustomGridViewAdapter(Context context,int textViewResourceId, Vector<Item> items, Rect rect, boolean isEditMode) {
		super(context, textViewResourceId, items, rect, isEditMode);
	}
}
