/*
 * Stand-in for Google's GCM client library, whose service is gone. register and unregister send
 * the request intents that GCM would get; the answers are handed to the app's GCMBaseIntentService
 * by whoever plays GCM's part (a test or the example's host). The registration id is kept in
 * SharedPreferences.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public final class GCMRegistrar {

	public static final String GSF_PACKAGE = "com.google.android.gsf";
	public static final String INTENT_TO_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";
	public static final String INTENT_TO_GCM_UNREGISTRATION = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
	public static final String EXTRA_SENDER = "sender";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Throws when the platform is older than GCM supports (Android 2.2).
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws when the app's manifest declares no service to receive what GCM delivers.
	 */
	public static void checkManifest(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			// Only checks that some service is declared, while the GCM library checks the
			// C2D_MESSAGE permission and the receivers.
			if (info.services == null || info.services.length == 0) {
				throw new IllegalStateException("No service declared in AndroidManifest.xml for package " + context.getPackageName());
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package " + context.getPackageName(), e);
		}
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = requestIntent(context, INTENT_TO_GCM_REGISTRATION);
		intent.putExtra(EXTRA_SENDER, TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static void unregister(Context context) {
		context.startService(requestIntent(context, INTENT_TO_GCM_UNREGISTRATION));
	}

	/**
	 * Returns the registration id, or "" when the app holds none.
	 */
	public static String getRegistrationId(Context context) {
		// Unlike the library, the id is not cleared when the app version changes.
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static Intent requestIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(GSF_PACKAGE);
		// GCM reads the app's identity from this pending intent.
		intent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
