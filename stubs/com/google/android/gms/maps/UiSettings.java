/*
 * Stand-in for the map settings of Google Play services, which are absent here.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean rotateGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
