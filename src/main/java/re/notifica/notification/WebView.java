/*
 * Renders the notification's first HTML content item in a web view; setting a plain WebViewClient
 * makes links open inside that view.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;

public class WebView extends NotificationFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		android.webkit.WebView web = new android.webkit.WebView(inflater.getContext());
		web.setWebViewClient(new WebViewClient());
		
		ArrayList<NotificareContent> htmls = getNotification().getContent(NotificareContent.CONTENT_TYPE_HTML);
		NotificareContent html = htmls.isEmpty() ? null : htmls.get(0);
		if (html != null) { 
			// A null base URL and history URL load the string as a standalone page in UTF-8; with
			// no HTML item the view stays blank.
			web.loadDataWithBaseURL(null, (String) html.getData(), "text/html", "utf-8", null);
		}
		
		return web;
	}
}
