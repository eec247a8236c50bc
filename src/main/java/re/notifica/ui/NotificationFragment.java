package re.notifica.ui;

import android.app.Fragment;

import re.notifica.Notificare;
import re.notifica.model.NotificareNotification;

/**
 * The base of the fragments that show a notification, which they find in their arguments.
 */
public class NotificationFragment extends Fragment {

	/**
	 * getNotification()
	 * 
	 * Returns the notification that this fragment was given.
	 */
	public NotificareNotification getNotification() {
		// Arguments are required, since this throws when there are none. It gives null when they
		// hold no notification.
		return getArguments().getParcelable(Notificare.INTENT_EXTRA_NOTIFICATION);
	}
}
