package re.notifica.ui;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

/**
 * The map inside a notification fragment: once its view exists, it hands its map to that parent.
 */
public class NotificationMapFragment extends MapFragment {

	public interface OnMapReadyListener {
		public void onMapReady(GoogleMap map);
	}

	public static NotificationMapFragment newInstance() {
		return new NotificationMapFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// super runs first. The parent fragment must implement OnMapReadyListener, or the cast
		// below throws.
		super.onViewCreated(view, savedInstanceState);
		((OnMapReadyListener) getParentFragment()).onMapReady(getMap());
	}
}
