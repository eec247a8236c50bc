package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.NotificareError;

/**
 * A notification as the push API sends it. Its type is the class name of the fragment that shows
 * it. It travels in intents and fragment arguments as its JSON text.
 */
public class NotificareNotification implements Parcelable {

	public static final String TYPE_ALERT = "re.notifica.notification.Alert";

	private JSONObject json;
	private String type;
	/**
	 * The lists start empty, so a payload without content or actions gives empty lists, never
	 * null.
	 */
	private ArrayList<NotificareContent> content = new ArrayList<NotificareContent>();
	private ArrayList<NotificareAction> actions = new ArrayList<NotificareAction>();

	/**
	 * NotificareNotification()
	 * 
	 * Reads a notification from the API's JSON. A payload without a type, or with content or
	 * actions that can't be read, throws.
	 */
	public NotificareNotification(JSONObject json) throws NotificareError {
		this.json = json;
		try {
			type = json.getString("type");
			JSONArray contentData = json.optJSONArray("content");
			// optJSONArray gives null for a missing key or one that is not an array, and the null
			// check then skips the loop.
			for (int i = 0; contentData != null && i < contentData.length(); i++) {
				content.add(new NotificareContent(contentData.getJSONObject(i)));
			}
			JSONArray actionData = json.optJSONArray("actions");
			for (int i = 0; actionData != null && i < actionData.length(); i++) {
				actions.add(new NotificareAction(actionData.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// Any JSON failure, including one inside content or actions, becomes a NotificareError
			// that keeps org.json's reason.
			throw new NotificareError("Invalid notification: " + e.getMessage());
		}
	}

	public String getType() {
		return type;
	}

	public ArrayList<NotificareContent> getContent() {
		return content;
	}

	/**
	 * getContent()
	 * 
	 * Returns the content items of the given type, in their order.
	 */
	public ArrayList<NotificareContent> getContent(String type) {
		ArrayList<NotificareContent> items = new ArrayList<NotificareContent>();
		for (NotificareContent item : content) {
			// A null type throws here. No item has a null type, because the constructor requires
			// one.
			if (type.equals(item.getType())) {
				items.add(item);
			}
		}
		return items;
	}

	public ArrayList<NotificareAction> getActions() {
		return actions;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the JSON text is written, and content and actions are rebuilt from it. Changes made
		// to the returned lists are therefore not carried across.
		dest.writeString(json.toString());
	}

	public static final Parcelable.Creator<NotificareNotification> CREATOR = new Parcelable.Creator<NotificareNotification>() {
		@Override
		public NotificareNotification createFromParcel(Parcel source) {
			try {
				return new NotificareNotification(new JSONObject(source.readString()));
			} catch (JSONException e) {
				// createFromParcel can't throw checked exceptions, so parse failures are rethrown
				// unchecked.
				throw new IllegalStateException(e);
			} catch (NotificareError e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public NotificareNotification[] newArray(int size) {
			return new NotificareNotification[size];
		}
	};
}
