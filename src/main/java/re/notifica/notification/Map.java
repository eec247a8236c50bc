/*
 * Shows a notification's marker content on a Google map held in a child fragment, while a Play
 * Services location client stays connected from onStart to onStop. onCreateView places the child
 * map fragment in a new frame. Once the map reports ready, onMapReady adds one marker per marker
 * item, grows a bounding box over them and, after the next layout pass, moves the camera to fit
 * it. A connection failure opens the service's own resolution screen when one exists, otherwise a
 * short toast.
 */
package re.notifica.notification;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONObject;

import re.notifica.R;
import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;
import re.notifica.ui.NotificationMapFragment;

public class Map extends NotificationFragment implements NotificationMapFragment.OnMapReadyListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	
	private static final String TAG = Map.class.getSimpleName();
	
	/**
	 * Request code passed with the resolution activity so its result can be told apart from other
	 * activity results.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	private LocationClient locationClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationClient = new LocationClient(getActivity(), this, this);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        locationClient.connect();        
    }

    @Override
    public void onStop() {
        super.onStop();
        
        locationClient.disconnect();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout v = new FrameLayout(inflater.getContext());
		// container needs an id so the child map fragment can be attached to it
		v.setId(0x00000101);
		
		NotificationMapFragment mapFragment = NotificationMapFragment.newInstance();
		// The map fragment is added through the child fragment manager, so its lifecycle follows
		// this fragment's own.
		getChildFragmentManager().beginTransaction().add(v.getId(), mapFragment).commit();
	    
		return v;
	}

	@Override
	public void onMapReady(final GoogleMap map) {
		UiSettings settings = map.getUiSettings();
		settings.setRotateGesturesEnabled(false);
		settings.setZoomControlsEnabled(false);
		
		LatLngBounds bounds = null;
		// Only marker-type content is placed; each item's data must be a JSONObject, and optDouble
		// yields NaN when latitude or longitude is missing.
		ArrayList<NotificareContent> mapData = getNotification().getContent(NotificareContent.CONTENT_TYPE_MARKER);
		for (NotificareContent item : mapData) {
			JSONObject itemData = (JSONObject) item.getData();
			LatLng itemPosition = new LatLng(itemData.optDouble("latitude"), itemData.optDouble("longitude"));
					
			map.addMarker(new MarkerOptions()
				.position(itemPosition)
				.title(itemData.optString("title"))
				.snippet(itemData.optString("description")));
			
			// The first marker seeds a zero-size box at its own point and each later one widens
			// it, e.g. markers at (1,2) and (3,4) give southwest (1,2) and northeast (3,4).
			if (bounds == null) {
				bounds = new LatLngBounds(itemPosition, itemPosition);
			} else {
				bounds = bounds.including(itemPosition);
			}
		}
		
		// zoom to the markers once the view has been laid out
	    if (bounds != null) {
	    	// The view and the bounds are held in final locals so the anonymous listener can read
	    	// them.
	    	final View mapView = getView();
	    	final LatLngBounds mapBounds = bounds;
        	
			if (mapView.getViewTreeObserver().isAlive()) {
			    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			 
			    	@SuppressWarnings("deprecation")
			        @SuppressLint("NewApi")
			        @Override
			        public void onGlobalLayout() {
			            // The listener removes itself on its first call, so the camera moves only
			            // once; platforms before Jelly Bean only offer the older removal method
			            // name.
			            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			            	mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            } else {
			            	mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			            }
			 
			            // The 50 pixel padding keeps the outermost markers off the map's edges;
			            // newLatLngBounds needs a map with a size, hence waiting for layout.
			            map.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 50));
			        }
			 
			    });
			}
 		}
	}
	
	@Override
	public void onConnected(Bundle bundle) {
	}
	
	@Override
	public void onDisconnected() {
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                result.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Error connecting to Google Play Services", e);
            }
        } else {
        	Toast.makeText(getActivity(), R.string.notificare_notification_error_gms_connect, Toast.LENGTH_SHORT).show();
        }
	}
}
