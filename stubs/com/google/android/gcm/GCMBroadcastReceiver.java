/*
 * Stand-in for the broadcast receiver of Google's GCM client library, whose service is gone. No
 * wake lock is taken for the intents that a test or the example's host hands the service, so
 * completing one releases nothing.
 */
package com.google.android.gcm;

import android.content.Intent;

/**
 * Not a BroadcastReceiver, unlike the library's.
 */
public class GCMBroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";

	/**
	 * Returns whether the intent was started with a wake lock, which is never the case here.
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		return intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0) != 0;
	}
}
