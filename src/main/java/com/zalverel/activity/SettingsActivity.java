/*
 * Binds two check boxes to the stored preferences: each starts from the stored value and writes
 * back on every change, so nothing is left to save when the screen closes.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.Utils;
import com.obtetec.android.R;

/**
 * The reader's own choices: extended or compact list rows, and push on or off.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.action_settings);
		Utils.ActionBarUtils.setupActionBar(this);

		// One preferences object is shared by both listeners below.
		final MySharedPreferences preferences = new MySharedPreferences(this);
		CheckBox extendedView = (CheckBox) findViewById(R.id.check_extended_view);
		extendedView.setChecked(preferences.getPreferencesView());
		extendedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				preferences.setPreferencesView(isChecked);
			}
		});

		CheckBox push = (CheckBox) findViewById(R.id.check_push);
		push.setChecked(preferences.getPreferencesPush());
		push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				preferences.setPreferencesPush(isChecked);
				// The push box writes the same value to a second stored flag as well, so the two
				// always change together from here; Device.register reads the push flag when it
				// next runs.
				preferences.setPreferencesAll(isChecked);
			}
		});
	}
}
