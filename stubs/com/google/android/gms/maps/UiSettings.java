/*
 * Stand-in for the map settings of Google Play services, which are absent here: each setting is
 * logged under the tag "UiSettings".
 */
package com.google.android.gms.maps;

import android.util.Log;

public final class UiSettings {

	private static final String TAG = "UiSettings";

	public void setRotateGesturesEnabled(boolean enabled) {
		Log.i(TAG, "rotateGesturesEnabled " + enabled);
	}

	public void setZoomControlsEnabled(boolean enabled) {
		Log.i(TAG, "zoomControlsEnabled " + enabled);
	}
}
