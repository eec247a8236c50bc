package re.notifica;

import android.util.Log;

/**
 * Sends the events that the library logs by itself to the push API.
 */
public class NotificareLogger {

	private static final String TAG = NotificareLogger.class.getSimpleName();

	public static final String EVENT_TYPE_NOTIFICATION_RECEIVE = "re.notifica.event.notification.Receive";

	private Notificare notificare;

	/**
	 * NotificareLogger()
	 * 
	 * The constructor. The logger sends its events through the given Notificare instance.
	 */
	public NotificareLogger(Notificare notificare) {
		this.notificare = notificare;
	}

	/**
	 * logReceiveNotification()
	 * 
	 * Logs that the notification with this ID reached the device.
	 */
	public void logReceiveNotification(final String notificationId) {
		// The outcome is only logged, so a failed receive event is neither retried nor reported to
		// the app. The ID goes out as the event's notification field.
		notificare.createEvent(null, EVENT_TYPE_NOTIFICATION_RECEIVE, notificationId, null, new NotificareCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				Log.d(TAG, "Receive event logged for notification " + notificationId);
			}

			@Override
			public void onError(NotificareError error) {
				// The error is passed as the Throwable, so its stack trace is logged too.
				Log.e(TAG, "Failed to log receive event for notification " + notificationId, error);
			}
		});
	}
}
