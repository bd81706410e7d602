package com.zalverel.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout that asks a delegate whether its content can still scroll up, since its
 * child is a pager and not the list itself; a pull starts a refresh only when it cannot.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	public interface OnCanChildScrollUp {
		public boolean canViewScrollUp();
	}

	private OnCanChildScrollUp scrollUpDelegate = null;

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollUpDelegate(OnCanChildScrollUp delegate) {
		scrollUpDelegate = delegate;
	}

	@Override
	public boolean canChildScrollUp() {
		if (scrollUpDelegate != null) {
			return scrollUpDelegate.canViewScrollUp();
		}
		return super.canChildScrollUp();
	}
}
