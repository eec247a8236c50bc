package re.notifica.push.gcm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import re.notifica.Notificare;

/**
 * The intent receiver that the library uses unless the app sets its own: it registers the device
 * on the push API and opens the app for a notification.
 */
public class DefaultIntentReceiver extends BaseIntentReceiver {

	private static final String TAG = DefaultIntentReceiver.class.getSimpleName();

	@Override
	public void onNotificationReceived(String alert, String notificationId, Bundle extras) {
		// Without auto-show a received notification opens nothing. Opening it still starts the
		// app.
		if (Notificare.shared().getAutoShow()) {
			openApp(extras);
		}
	}

	@Override
	public void onNotificationOpened(String alert, String notificationId, Bundle extras) {
		openApp(extras);
	}

	@Override
	public void onRegistrationFinished(String deviceId) {
		Notificare.shared().registerDevice(deviceId);
	}

	@Override
	public void onUnregistrationFinished() {
		Log.d(TAG, "Unregistration finished");
	}

	@Override
	public void onActionReceived(Uri actionURI) {
		Log.d(TAG, "Action received: " + actionURI);
	}

	/**
	 * Starts the app's activity for INTENT_ACTION_OPEN_APP as a new task, with the notification's
	 * extras.
	 */
	private void openApp(Bundle extras) {
		Intent intent = new Intent(Notificare.INTENT_ACTION_OPEN_APP);
		// setPackage limits the intent to activities of this app.
		intent.setPackage(Notificare.shared().getApplicationContext().getPackageName());
		intent.putExtras(extras);
		// Needed because startActivity is called on the application context, outside any
		// activity's task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notificare.shared().getApplicationContext().startActivity(intent);
	}
}
