/*
 * Opens the store page for the host app's own package as soon as its view is created, and returns
 * an empty text view as the fragment's content.
 */
package re.notifica.notification;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import re.notifica.ui.NotificationFragment;

public class Rate extends NotificationFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView link = new TextView(inflater.getContext());
		
		Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// When no app handles the market scheme, startActivity throws and a long toast is shown
		// instead.
		try {
		      startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		      Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
		}
		
		return link;
	}
}
