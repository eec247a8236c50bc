/*
 * Stand-in for the map fragment of Google Play services, which are absent here: a plain view, and
 * a GoogleMap stand-in that logs what it is asked to show.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * Never null, unlike Play services' getMap.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
