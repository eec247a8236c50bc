/*
 * Turns the SDK's broadcast intents into typed callbacks for an app to implement. onReceive
 * matches the intent's action against six known actions, pulls the relevant extras and calls the
 * matching method, ignoring any other action. Subclasses must implement every callback except
 * onNotificationDeleted, which by default only logs.
 */
package re.notifica.push.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import re.notifica.Notificare;

public abstract class BaseIntentReceiver extends BroadcastReceiver {

	private static final String TAG = BaseIntentReceiver.class.getSimpleName();
	
	
	/**
	 * Gets the alert text, the notification id and the whole extras bundle, which also holds the
	 * fetched notification object when fetching it succeeded.
	 */
	public abstract void onNotificationReceived(final String alert, final String notificationId, final Bundle extras);
	
	public abstract void onNotificationOpened(final String alert, final String notificationId, final Bundle extras);
	
	public void onNotificationDeleted(final String notificationId) {
		Log.i(TAG, "Notification deleted, please override onNotificationDeleted if you want to receive these intents");
	}
	
	public abstract void onRegistrationFinished(final String deviceId);
	
	public abstract void onUnregistrationFinished();
	
	public abstract void onActionReceived(final Uri actionURI);
	
	@Override
	public final void onReceive(Context context, Intent intent) {

		// The intent must carry an action, because equals is called on it directly.
		final String action = intent.getAction();
		
		Log.d(TAG, "onReceive: " + action);
		
		// onReceive is final, subclasses override the callback methods above
		if (action.equals(Notificare.INTENT_ACTION_NOTIFICATION_RECEIVED)) {
			
			String alert = intent.getStringExtra(Notificare.INTENT_EXTRA_ALERT);
			String notificationId = intent.getStringExtra(Notificare.INTENT_EXTRA_NOTIFICATION_ID);
			
			Log.d(TAG, "Notification received: " + alert);
			
			// This check only logs; the fetched notification, if any, reaches the callback inside
			// extras.
			if (intent.hasExtra(Notificare.INTENT_EXTRA_NOTIFICATION)) {
				Log.d(TAG, "Notification was already fetched");
			}
			 
			Bundle extras = intent.getExtras();
			
			onNotificationReceived(alert, notificationId, extras);
		} else if (action.equals(Notificare.INTENT_ACTION_NOTIFICATION_OPENED)) {
		
            String alert = intent.getStringExtra(Notificare.INTENT_EXTRA_ALERT);
            String notificationId = intent.getStringExtra(Notificare.INTENT_EXTRA_NOTIFICATION_ID);
            
            Log.d(TAG, "Notification opened: " + notificationId);
            
            if (intent.hasExtra(Notificare.INTENT_EXTRA_NOTIFICATION)) {
                Log.d(TAG, "Notification was already fetched");
            }
             
            Bundle extras = intent.getExtras();
            
            onNotificationOpened(alert, notificationId, extras);
            
		} else if (action.equals(Notificare.INTENT_ACTION_NOTIFICATION_DELETED)) {
			
			String notificationId = intent.getStringExtra(Notificare.INTENT_EXTRA_NOTIFICATION_ID);
			
			Log.d(TAG, "Notification deleted: " + notificationId);
			
			onNotificationDeleted(notificationId);
		
		} else if (action.equals(Notificare.INTENT_ACTION_REGISTRATION_FINISHED)) {
			
			String deviceId = intent.getStringExtra(Notificare.INTENT_EXTRA_DEVICE_ID);
			
			// A registration intent without a device id produces no callback.
			if (deviceId != null) {
				onRegistrationFinished(deviceId);
			}
			
		} else if (action.equals(Notificare.INTENT_ACTION_UNREGISTRATION_FINISHED)) {
			
			onUnregistrationFinished();
			
		} else if (action.equals(Notificare.INTENT_ACTION_CUSTOM_ACTION)) {
			// The action URI is read from the intent's data, which is null when none was set.
			onActionReceived(intent.getData());
		}
	}
}
