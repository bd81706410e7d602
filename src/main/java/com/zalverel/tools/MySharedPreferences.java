/*
 * Stores the app's view, push and profile choices in one private preferences file, and keeps
 * subscription credentials there as well. The constructor seeds the extended-view flag on first
 * run, and each setter commits at once. The static will* helpers read the separate settings store
 * that SettingsUtils returns, not this file.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalverel.application.BaseApplication;
import com.zalverel.object.User;
import com.zalverel.tools.Utils.SettingsUtils;
import com.obtetec.android.R;

public class MySharedPreferences extends ContextWrapper {

	private String preferences_name = "ZalverelPreferences";
	private String preferences_extended_view = "is_extended_view";
	private String preferences_push_enabled = "is_push_enabled";
	private String preferences_all_enabled = "is_all_enabled";

	private String preferences_user_name = "user_name";
	private String preferences_user_email = "user_email";

	private String subscriptions_username = "subscriptions_username";
	private String subscriptions_password = "subscriptions_password";

	SharedPreferences settings;

	public MySharedPreferences(Context base) {
		super(base);
		settings = getSharedPreferences(preferences_name, MODE_PRIVATE);

		// On first run the flag is seeded from a resource default, so getPreferencesView returns
		// that default until the user changes it.
		if (!settings.contains(preferences_extended_view)) {
			setPreferencesView(getApplicationContext().getResources().getBoolean(R.bool.extended_view_by_default));
		}
	}

	public Boolean getPreferencesView() {
		Boolean is_extended_view = settings.getBoolean(preferences_extended_view, false);
		Log.i("settings", "is extended view : " + is_extended_view.toString());
		return is_extended_view;
	}

	public Boolean getPreferencesPush() {
		// Push and the "all" flag both default to true when they have never been saved.
		Boolean is_push_enabled = settings.getBoolean(preferences_push_enabled, true);
		Log.i("settings", "is push enabled : " + is_push_enabled.toString());
		return is_push_enabled;
	}

	public Boolean getPreferencesAll() {
		Boolean is_all_enabled = settings.getBoolean(preferences_all_enabled, true);
		return is_all_enabled;
	}

	public User getUserPreferences() {
		// A missing name or email becomes an empty string, never null.
		String user_name = settings.getString(preferences_user_name, "");
		String user_email = settings.getString(preferences_user_email, "");
		User user = new User(user_name, user_email);
		Log.i("settings", "name and email : " + user_name + ", " + user_email);
		return user;
	}

	/**
	 * Function use for saving users preferences in shared prefernces
	 * 
	 * @param is_extended_view
	 */
	public void setPreferencesView(Boolean is_extended_view) {
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(preferences_extended_view, is_extended_view);
		// commit writes synchronously, and its success flag is not checked here or in the other
		// setters.
		prefEditor.commit();
	}

	public void setPreferencesPush(Boolean is_push_enabled) {
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(preferences_push_enabled, is_push_enabled);
		prefEditor.commit();
	}

	public void setPreferencesAll(Boolean is_all_enabled) {
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(preferences_all_enabled, is_all_enabled);
		prefEditor.commit();
	}

	/**
	 * Function use for saving users name and email in shared prefernces
	 * 
	 * @param user
	 */
	public void setPreferencesProfile(User user) {
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(preferences_user_name, user.getName());
		prefEditor.putString(preferences_user_email, user.getEmail());
		Log.i("settings", "name and email saved : " + user.getName() + ", " + user.getEmail());
		prefEditor.commit();
	}

	/**
	 * A null username or password removes its key, so the getters return null again. Both values
	 * are also copied onto the BaseApplication instance before the commit.
	 */
	public void setSubscriptionProfile(String username, String password) {
		SharedPreferences.Editor prefEditor = settings.edit();
		if(username == null)
			prefEditor.remove(subscriptions_username);
		else
			prefEditor.putString(subscriptions_username, username);
		if(password == null) {
			prefEditor.remove(subscriptions_password);
		}
		else
			prefEditor.putString(subscriptions_password, password);
		BaseApplication.getInstance().subscriptionUsername = username;
		BaseApplication.getInstance().subscriptionPassword = password;
		prefEditor.commit();
	}

	public String getSubscriptionUsername( ) {
		return settings.getString(subscriptions_username, null);
	}

	public String getSubscriptionPassword( ) {
		return settings.getString(subscriptions_password, null);
	}

	public static boolean willShowCustomFields(Context context) {
		boolean showCustomFields = false;
		// A missing key counts as false here and in the other helpers.
		if(SettingsUtils.getSettingsPreference(context).getBoolean("show_custom_field", false)) {
			showCustomFields = true;
		}
		return showCustomFields;
	}

	public static boolean willShowExcerpts(Context context) {
		boolean show = false;
		if(SettingsUtils.getSettingsPreference(context).getBoolean("show_excerpts", false))
			show = true;
		return show;
	}

	public static boolean willShowCommentsCount(Context context) {
		boolean show = false;
		if(SettingsUtils.getSettingsPreference(context).getBoolean("show_comments_count", false)) {
			// The count is shown only when both the user setting and the
			// show_comments_in_article_list resource are true.
			if(context.getResources().getBoolean(R.bool.show_comments_in_article_list))
				show = true;
		}
		return show;
	}
}
