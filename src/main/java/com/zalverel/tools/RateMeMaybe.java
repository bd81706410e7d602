/*
 * run() keeps a launch count and the first launch time in private SharedPreferences and compares
 * them with the minimums from setPromptMinimums; the dialog texts from the other setters are read
 * when the dialog is built. The buttons write what the next run() reads: rate and never set
 * dont_show_again, and later sets asked_before and restarts the count.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the reader to rate the app in the store once it has been launched enough times over
 * enough days. Later waits for the second minimums, counted afresh; never stops the asking.
 */
public class RateMeMaybe {
	private static final String PREFERENCES = "RateMeMaybe";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private Activity activity;
	private SharedPreferences preferences;
	private int launches, days, launchesAfter, daysAfter;
	private String title, message, positive, neutral, negative;

	public RateMeMaybe(Activity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
	}

	public void setPromptMinimums(int launches, int days, int launchesAfter, int daysAfter) {
		this.launches = launches;
		this.days = days;
		this.launchesAfter = launchesAfter;
		this.daysAfter = daysAfter;
	}

	public void setDialogTitle(String title) {
		this.title = title;
	}

	public void setDialogMessage(String message) {
		this.message = message;
	}

	public void setPositiveBtn(String positive) {
		this.positive = positive;
	}

	public void setNeutralBtn(String neutral) {
		this.neutral = neutral;
	}

	public void setNegativeBtn(String negative) {
		this.negative = negative;
	}

	/**
	 * Counts this launch and shows the dialog when the minimums are met.
	 */
	public void run() {
		// Set by the rate and never buttons; from then on launches are not counted either.
		if (preferences.getBoolean("dont_show_again", false)) {
			return;
		}
		long now = System.currentTimeMillis();
		int launchCount = preferences.getInt("launch_count", 0) + 1;
		// The stored time wins; on the first run now is stored, so days are counted from that
		// launch.
		long firstLaunch = preferences.getLong("first_launch", now);
		preferences.edit().putInt("launch_count", launchCount).putLong("first_launch", firstLaunch).commit();

		boolean askedBefore = preferences.getBoolean("asked_before", false);
		int minLaunches = askedBefore ? launchesAfter : launches;
		int minDays = askedBefore ? daysAfter : days;
		// minDays is widened to long before the multiply, so no int day count overflows. With
		// minimums 5 and 3, a fifth launch three days after the first asks; four launches, or five
		// within two days, do not.
		if (launchCount >= minLaunches && now - firstLaunch >= minDays * DAY_MILLIS) {
			showDialog();
		}
	}

	private void showDialog() {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						preferences.edit().putBoolean("dont_show_again", true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				}).setNeutralButton(neutral, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Zero and now start the count afresh, and asked_before makes run() use
						// launchesAfter and daysAfter from then on.
						preferences.edit().putBoolean("asked_before", true).putInt("launch_count", 0)
								.putLong("first_launch", System.currentTimeMillis()).commit();
					}
				}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						preferences.edit().putBoolean("dont_show_again", true).commit();
					}
				}).show();
	}
}
