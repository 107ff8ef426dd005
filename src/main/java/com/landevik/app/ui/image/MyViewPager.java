package com.landevik.app.ui.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose touch swipes can be turned off (edit modes, a zoomed image); setCurrentItem
 * still turns the page.
 */
public class MyViewPager extends ViewPager {
	private boolean swipeDisabled = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeDisabled(boolean swipeDisabled) {
		this.swipeDisabled = swipeDisabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !swipeDisabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !swipeDisabled && super.onTouchEvent(event);
	}
}
