/*
 * Shows a notification of the alert kind as an empty frame, so this fragment adds no content of
 * its own to the screen.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import re.notifica.ui.NotificationFragment;

public class Alert extends NotificationFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout v = new FrameLayout(inflater.getContext());
		
		return v;
	}
}
