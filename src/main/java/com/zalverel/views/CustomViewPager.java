/*
 * Gates the ViewPager's touch handling on the public enabled field.
 */
package com.zalverel.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The homepage's category pager; with enabled false, swiping does not move it.
 */
public class CustomViewPager extends ViewPager {

	public boolean enabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return enabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here as well keeps the pager from taking a drag; && skips the base call
		// entirely while disabled.
		return enabled && super.onInterceptTouchEvent(event);
	}
}
