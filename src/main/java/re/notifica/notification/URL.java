/*
 * Shows a notification's first URL content item in a web view loaded straight from that address.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;

public class URL extends NotificationFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		android.webkit.WebView web = new android.webkit.WebView(inflater.getContext());
		
		ArrayList<NotificareContent> links = getNotification().getContent(NotificareContent.CONTENT_TYPE_URL);
		// Only the first URL item is used and its data must be a String; with no URL item the web
		// view stays blank.
		NotificareContent link = links.isEmpty() ? null : links.get(0);
		if (link != null) { 
			web.loadUrl((String) link.getData());
		}
		
		return web;
	}
}
