/*
 * Shows a thin horizontal progress bar over an activity's window and hides it shortly after
 * loading finishes. createProgress adds the bar to the decor view under a fixed id, and the other
 * two methods find it by that id, doing nothing when it is absent. One static Handler and one
 * pending hide runnable are shared across all activities, so a newer hide request or page update
 * cancels the older pending hide.
 */
package com.zalverel.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obtetec.android.R;

public class LoadingBarUtils {

	/**
	 * Lookup key that links createProgress to setLoadingProgress and updateProgressOnPageUpdate.
	 */
	public final static int PROGRESS_BAR_ID = 12321;

	/**
	 * Shared by all calls; gHideLoadingViewRunnable holds the one hide currently posted to it.
	 */
	static Handler gHandler = new Handler();
	static Runnable gHideLoadingViewRunnable = null;

	public static void createProgress(final Activity activity) {
		// Full width and 20 pixels high.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 20);
		final ProgressBar loadingProgressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleHorizontal);
		loadingProgressBar.setLayoutParams(lp);
		loadingProgressBar.setProgressDrawable(activity.getResources()
				.getDrawable(R.drawable.progress_horizontal_zalverel));
		loadingProgressBar.setProgress(0);
		loadingProgressBar.setId(PROGRESS_BAR_ID);

		final ViewGroup decor = (ViewGroup) activity.getWindow()
				.getDecorView();
		decor.addView(loadingProgressBar);
		
		// Place the loading bar below the action bar once the content is laid out
		ViewTreeObserver vto = decor.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			final View content = activity.findViewById(android.R.id.content);
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// top stays 0 until the content view has been placed
				int top = content.getTop();
				if(top != 0) {
					if (activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY)) {
						// With an overlay action bar the content starts under the bar, so its
						// height is added.
						top += activity.getActionBar().getHeight();
					}
					
					// Removed after the first non-zero top so the bar is placed only once; older
					// platforms need the older method name.
					if (vto.isAlive()) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							vto.removeGlobalOnLayoutListener(this);
						} else {
							vto.removeOnGlobalLayoutListener(this);
						}
					}
					// Lifts the bar 7 pixels above the content top; with top 150 the 20-pixel bar
					// spans 143 to 163.
					loadingProgressBar.setY( top - 7 );
				}
			}
		});
	}

	public static void setLoadingProgress(final Activity activity, int progress) {
		final ViewGroup decor = (ViewGroup) activity.getWindow()
				.getDecorView();
		final ProgressBar loadingProgressBar = (ProgressBar) decor
				.findViewById(PROGRESS_BAR_ID);

		if (loadingProgressBar != null) {
			loadingProgressBar.setProgress(progress);
			if (progress < 100) {
				loadingProgressBar.setVisibility(View.VISIBLE);
			} else if (progress >= 100) {
				// At 100 or more, the bar is hidden 1.5 s later unless the activity is finishing.
				// Only the latest runnable is kept, so an earlier one is cancelled first and
				// updateProgressOnPageUpdate can cancel the one that is left.
				if (gHideLoadingViewRunnable != null) {
					gHandler.removeCallbacks(gHideLoadingViewRunnable);
				}
				gHideLoadingViewRunnable = new Runnable() {
					@Override
					public void run() {
						if (!activity.isFinishing()) {
							loadingProgressBar.setVisibility(View.INVISIBLE);
						}
					}
				};
				gHandler.postDelayed(gHideLoadingViewRunnable, 1500);
			}
		}
	}

	/**
	 * Cancels any pending hide first so a hide left from an earlier load cannot blank the bar for
	 * this page. It then copies visibility and progress straight from the web view's isPageLoading
	 * and loadingProgress.
	 */
	public static void updateProgressOnPageUpdate(Activity activity,
			MLWebView view) {
		if (gHideLoadingViewRunnable != null) {
			gHandler.removeCallbacks(gHideLoadingViewRunnable);
		}

		final ViewGroup decor = (ViewGroup) activity.getWindow()
				.getDecorView();
		final ProgressBar loadingProgressBar = (ProgressBar) decor
				.findViewById(PROGRESS_BAR_ID);
		if (loadingProgressBar != null) {
			loadingProgressBar
					.setVisibility(view.isPageLoading ? View.VISIBLE
							: View.INVISIBLE);
			loadingProgressBar.setProgress(view.loadingProgress);
		}
	}

}
