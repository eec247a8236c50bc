/*
 * Builds a sideways-scrolling strip of images, one for each content item of the notification, each
 * loaded from the item's data string used as an image address.
 */
package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;

public class Image extends NotificationFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HorizontalScrollView sv = new HorizontalScrollView(inflater.getContext());
		LinearLayout ll = new LinearLayout(inflater.getContext());
		sv.addView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Items are not filtered by content type, and each item's data must be a String, since it
		// is cast before use; an empty content list leaves an empty strip.
		for (NotificareContent content : getNotification().getContent()) {
			ImageView i = new ImageView(inflater.getContext());
			UrlImageViewHelper.setUrlDrawable(i, (String) content.getData());
			ll.addView(i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		return sv;
	}
}
