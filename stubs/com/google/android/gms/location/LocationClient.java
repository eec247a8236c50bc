/*
 * Stand-in for the location client of Google Play services, which are absent here: every connect
 * fails without a resolution, as on a device without Play services.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private static final String TAG = "LocationClient";

	private GooglePlayServicesClient.OnConnectionFailedListener failedListener;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.failedListener = failedListener;
	}

	@Override
	public void connect() {
		Log.w(TAG, "Google Play services are not available");
		// Fails synchronously inside connect, while Play services answer asynchronously.
		failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
	}

	@Override
	public void disconnect() {
		Log.d(TAG, "disconnect");
	}
}
