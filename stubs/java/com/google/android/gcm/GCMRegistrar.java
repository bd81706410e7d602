// Stand-in for the old GCM client library's GCMRegistrar: registers this install with a local
// stand-in push service. The registration id is made once per install (UUID based) and kept,
// with the sender id(s) it was registered for, in the SharedPreferences file "gcm_stand_in".
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "gcm_stand_in";
	private static final String KEY_ID = "registration_id";
	private static final String KEY_SENDER = "sender_id";

	private GCMRegistrar() {
	}

	public static synchronized void register(Context context, String... senderIds) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		StringBuilder senders = new StringBuilder();
		if (senderIds != null) {
			for (String id : senderIds) {
				if (senders.length() > 0) {
					senders.append(',');
				}
				senders.append(id);
			}
		}
		String regId = prefs.getString(KEY_ID, "");
		if (regId.length() == 0) {
			regId = "stand-in-" + UUID.randomUUID().toString();
		}
		prefs.edit().putString(KEY_ID, regId).putString(KEY_SENDER, senders.toString()).commit();
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
	}
}
