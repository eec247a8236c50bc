/*
 * Handles messages from the Google cloud messaging service and relays them to the app's configured
 * receiver as broadcasts. Registration, unregistration and errors are forwarded directly. Each
 * push message is copied into a bundle under the SDK's extra keys, the full notification is
 * fetched by id, and on success or failure alike a received broadcast is sent and a status-bar
 * notification built, after which the wake lock taken by the messaging receiver is released. The
 * same intent then becomes the opened intent behind the notification's tap, and its extras are
 * copied into the delete and action-button intents.
 */
package re.notifica.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;

import java.util.ArrayList;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.support.v4.app.NotificationCompat;

public class PushService extends GCMBaseIntentService {

	private static final String TAG = "PushService";

	@Override 
	protected String[] getSenderIds(Context context) {		
		// The sender id comes from the SDK's properties under gcmSender; if that key is absent the
		// array holds a single null.
		return new String[] { Notificare.shared().getProperties().getProperty("gcmSender") };
	}

	@Override 
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "onError: " + errorId);

		// Broadcasts are addressed explicitly to the receiver class configured in the SDK, not to
		// any listener of the action.
		Intent intent  = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
		intent.setAction(Notificare.INTENT_ACTION_ERROR);
		intent.putExtra(Notificare.INTENT_EXTRA_ERROR_MESSAGE, errorId);
		sendBroadcast(intent);
	}

	@Override 
	protected void onMessage(final Context context, final Intent intent) {
		Log.d(TAG, "onMessage: " + intent.getExtras().toString());

		// fetch notification and broadcast an intent from there
		final Bundle extras = new Bundle();

		// Copies every extra as a String, renaming alert, id and sound to the SDK's own keys so
		// receivers see one naming scheme.
		for (String k : intent.getExtras().keySet()) {
			if (k.equals("alert")) {
				extras.putString(Notificare.INTENT_EXTRA_ALERT, intent.getStringExtra("alert"));
			} else if (k.equals("id")) {
				extras.putString(Notificare.INTENT_EXTRA_NOTIFICATION_ID, intent.getStringExtra("id"));
			} else if (k.equals("sound")) {
				extras.putString(Notificare.INTENT_EXTRA_SOUND, intent.getStringExtra("sound"));
			} else if (!k.equals("android.support.content.wakelockid")) { // skip the wakelock id, it is not a string value
				extras.putString(k, intent.getStringExtra(k));
			}
		}

		final Intent broadcast = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
		broadcast.setAction(Notificare.INTENT_ACTION_NOTIFICATION_RECEIVED);
		broadcast.putExtras(extras);
		
		// Both callbacks build the notification and release the wake lock, so a failed fetch still
		// shows the alert text.
		Notificare.shared().fetchNotification(broadcast.getStringExtra(Notificare.INTENT_EXTRA_NOTIFICATION_ID), new NotificareCallback<NotificareNotification>() {

			@Override
			public void onSuccess(final NotificareNotification result) {
				Log.d(TAG, "Notification fetched");
				// Attached so receivers and the notification builder can read the fetched
				// notification, such as its type and actions.
				broadcast.putExtra(Notificare.INTENT_EXTRA_NOTIFICATION, result);
				
				// generate notification and hand over to broadcast receiver
				generateNotification(context, broadcast);
				
				// CPU can go to sleep again
				GCMBroadcastReceiver.completeWakefulIntent(intent);
			}

			@Override
			public void onError(final NotificareError error) {
				Log.e(TAG, "Error fetching notification", error);
				
				// generate notification and hand over to broadcast receiver
				generateNotification(context, broadcast);
				
				// CPU can go to sleep again
				GCMBroadcastReceiver.completeWakefulIntent(intent);
			}
		});
		
		// Records receipt under the same id that was used for the fetch.
		Notificare.shared().getEventLogger().logReceiveNotification(broadcast.getStringExtra(Notificare.INTENT_EXTRA_NOTIFICATION_ID));
	}

	@Override 
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "onRegistered: " + registrationId);

		Intent intent  = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
		intent.setAction(Notificare.INTENT_ACTION_REGISTRATION_FINISHED);
		intent.putExtra(Notificare.INTENT_EXTRA_DEVICE_ID, registrationId);
		sendBroadcast(intent);
	}

	@Override 
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "onUnregistered: " + registrationId);

		Intent intent  = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
		intent.setAction(Notificare.INTENT_ACTION_UNREGISTRATION_FINISHED);
		sendBroadcast(intent);
	}

	@Override 
	protected void onDeletedMessages(Context context, int total) {
		Log.d(TAG, "onDeletedMessages: " + total);
	}

	@Override 
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.d(TAG, "onRecoverableError: " + errorId);
		// Delegates to the base class, whose return value decides whether the messaging library
		// retries.
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * The received broadcast is sent as a copy, since this same Intent then has its action changed
	 * to NotificationOpened for the click, and a host that delivers the broadcast later would
	 * otherwise see that action.
	 */
	private void generateNotification(final Context context, final Intent notificationIntent) {
		sendBroadcast(new Intent(notificationIntent));
		
		// The application's own icon serves as the notification's small icon.
		int icon = context.getApplicationInfo().icon;
		long when = System.currentTimeMillis();
		
		// pending intent broadcast when the notification is clicked
		notificationIntent.setAction(Notificare.INTENT_ACTION_NOTIFICATION_OPENED);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent already held under
		// the same request code, so a tap delivers this message's data.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Notificare.shared().getNotificationSequence(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// pending intent to handle the deletion of the notification
		Intent deleteIntent = new Intent(context, Notificare.shared().getIntentReceiver());
		deleteIntent.setAction(Notificare.INTENT_ACTION_NOTIFICATION_DELETED);
		// The delete intent carries the same extras, including the notification id and any fetched
		// notification.
		deleteIntent.putExtras(notificationIntent.getExtras());
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, Notificare.shared().getNotificationSequence(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setAutoCancel(Notificare.shared().getAutoCancel())
		.setSmallIcon(icon)
		.setContentTitle(Notificare.shared().getApplicationName())
		.setContentText(notificationIntent.getStringExtra(Notificare.INTENT_EXTRA_ALERT))
		.setWhen(when)
		.setContentIntent(pendingIntent)
		.setDeleteIntent(deletePendingIntent)
		.setTicker(notificationIntent.getStringExtra(Notificare.INTENT_EXTRA_ALERT));
		
		// The fetched object is present only when the fetch succeeded, so a failed fetch yields a
		// notification with no action buttons.
		if (notificationIntent.hasExtra(Notificare.INTENT_EXTRA_NOTIFICATION)) {
			NotificareNotification n = notificationIntent.getParcelableExtra(Notificare.INTENT_EXTRA_NOTIFICATION);
			
			// for visual alerts add actions as notification buttons
			if (n != null && NotificareNotification.TYPE_ALERT.equals(n.getType())) {
				ArrayList<NotificareAction> actions = n.getActions();
				
				// buttons are only added for one to three actions
				if (actions != null && actions.size() > 0 && actions.size() <= 3) {					
					// Each button broadcasts the opened action with its own NotificareAction
					// attached alongside the message extras.
					for (NotificareAction action : actions) {
						Intent actionIntent = new Intent(context, Notificare.shared().getIntentReceiver());
						actionIntent.setAction(Notificare.INTENT_ACTION_NOTIFICATION_OPENED);
						actionIntent.putExtra(Notificare.INTENT_EXTRA_ACTION, action);
						actionIntent.putExtras(notificationIntent.getExtras());
						
						builder.addAction(0, action.getLabel(), PendingIntent.getBroadcast(context, Notificare.shared().getNotificationSequence(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT));
					}
				}
			}
		}
				
		// custom alert tones - needs to be in res/raw folder, use the value in the push notification without extensions
		String sound = notificationIntent.getStringExtra(Notificare.INTENT_EXTRA_SOUND);
		
		if (sound != null) {
			if (sound.equals("default")) {			
				builder.setDefaults(Notification.DEFAULT_SOUND);
			} else {
				int resId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
				if (resId != 0) {
					Uri soundLocation = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
					builder.setSound(soundLocation);
				}
			}
		}
		
		Notification notification = builder.build();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted with the notification id as tag and a fixed id of 0, so a second message with the
		// same id replaces the first while different ids are shown side by side.
		notificationManager.notify(notificationIntent.getStringExtra(Notificare.INTENT_EXTRA_NOTIFICATION_ID), 0, notification);
	}
}
