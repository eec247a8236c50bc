/*
 * Stand-in for the map of Google Play services, which are absent here: nothing is drawn, and each
 * marker and camera move is logged under the tag "GoogleMap".
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	private static final String TAG = "GoogleMap";

	private UiSettings uiSettings = new UiSettings();

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Returns no Marker, unlike Play services.
	 */
	public void addMarker(MarkerOptions options) {
		Log.i(TAG, "addMarker " + options);
	}

	public void moveCamera(CameraUpdate update) {
		Log.i(TAG, "moveCamera " + update);
	}
}
