package re.notifica.push.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Maps each Notificare broadcast action to one callback; any action not listed below is ignored.
 */
public abstract class BaseIntentReceiver extends BroadcastReceiver {

	private static final String TAG = BaseIntentReceiver.class.getSimpleName();
	
	
	public abstract void onNotificationReceived(final String alert, final String notificationId, final Bundle extras);
	
	public abstract void onNotificationOpened(final String alert, final String notificationId, final Bundle extras);
	
	/**
	 * The only callback with a default body, so subclasses do not have to handle deletions.
	 */
	public void onNotificationDeleted(final String notificationId) {
		Log.i(TAG, "Notification deleted, please override onNotificationDeleted if you want to receive these intents");
	}
	
	public abstract void onRegistrationFinished(final String deviceId);
	
	public abstract void onUnregistrationFinished();
	
	public abstract void onActionReceived(final Uri actionURI);
	
	@Override
	public final void onReceive(Context context, Intent intent) {

		// Every intent delivered here must carry an action, since equals is called on it below.
		final String action = intent.getAction();
		
		Log.d(TAG, "onReceive: " + action);
		
		// onReceive is final, subclasses override the callback methods above
		if (action.equals("re.notifica.intent.action.NotificationReceived")) {
			
			String alert = intent.getStringExtra("re.notifica.intent.extra.Alert");
			String notificationId = intent.getStringExtra("re.notifica.intent.extra.NotificationId");
			
			Log.d(TAG, "Notification received: " + alert);
			
			if (intent.hasExtra("re.notifica.intent.extra.Notification")) {
				Log.d(TAG, "Notification was already fetched");
			}
			 
			// The whole extras bundle is passed on, including the fetched notification when one is
			// present.
			Bundle extras = intent.getExtras();
			
			onNotificationReceived(alert, notificationId, extras);
		} else if (action.equals("re.notifica.intent.action.NotificationOpened")) {
		
            String alert = intent.getStringExtra("re.notifica.intent.extra.Alert");
            String notificationId = intent.getStringExtra("re.notifica.intent.extra.NotificationId");
            
            Log.d(TAG, "Notification opened: " + intent.getStringExtra("re.notifica.intent.extra.NotificationId"));
            
            if (intent.hasExtra("re.notifica.intent.extra.Notification")) {
                Log.d(TAG, "Notification was already fetched");
            }
             
            Bundle extras = intent.getExtras();
            
            onNotificationOpened(alert, notificationId, extras);
            
		} else if (action.equals("re.notifica.intent.action.NotificationDeleted")) {
			
			String notificationId = intent.getStringExtra("re.notifica.intent.extra.NotificationId");
			
			Log.d(TAG, "Notification deleted: " + notificationId);
			
			onNotificationDeleted(notificationId);
		
		} else if (action.equals("re.notifica.intent.action.RegistrationFinished")) {
			
			String deviceId = intent.getStringExtra("re.notifica.intent.extra.DeviceId");
			
			// Registration is reported only when a device id is present.
			if (deviceId != null) {
				onRegistrationFinished(deviceId);
			}
			
		} else if (action.equals("re.notifica.intent.action.UnregistrationFinished")) {
			
			onUnregistrationFinished();
			
		} else if (action.equals("re.notifica.intent.action.CustomAction")) {
			// The data URI is passed as it is and may be null when the broadcast carried none.
			onActionReceived(intent.getData());
		}
	}
}
