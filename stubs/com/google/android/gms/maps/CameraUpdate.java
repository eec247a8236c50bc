/*
 * Stand-in for a camera move of Google Play services' maps, which are absent here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private LatLngBounds bounds;
	private int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}

	@Override
	public String toString() {
		return "bounds " + bounds + " padding " + padding;
	}
}
