package com.zalverel.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scroll view whose header image moves at half the speed of the text above it.
 */
public class ParallaxScrollView extends ObservableScrollView {

	private View backgroundView = null;

	public ParallaxScrollView(Context context) {
		super(context);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackgroundView(View backgroundView) {
		this.backgroundView = backgroundView;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (backgroundView != null) {
			backgroundView.setTranslationY(y / 2f);
		}
	}
}
