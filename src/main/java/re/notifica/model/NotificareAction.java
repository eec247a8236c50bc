/*
 * Holds the label of one notification action, read from the API's JSON, and writes it to a Parcel
 * and back as that single string.
 */
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action of a notification, shown as a button. It travels as an Intent extra.
 */
public class NotificareAction implements Parcelable {

	private String label;

	public NotificareAction(JSONObject json) throws JSONException {
		// getString throws JSONException when "label" is absent, which NotificareNotification
		// turns into a NotificareError.
		label = json.getString("label");
	}

	private NotificareAction(Parcel source) {
		label = source.readString();
	}

	public String getLabel() {
		return label;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the label is written, so the Parcel constructor reads exactly this one string back.
		dest.writeString(label);
	}

	public static final Parcelable.Creator<NotificareAction> CREATOR = new Parcelable.Creator<NotificareAction>() {
		@Override
		public NotificareAction createFromParcel(Parcel source) {
			return new NotificareAction(source);
		}

		@Override
		public NotificareAction[] newArray(int size) {
			return new NotificareAction[size];
		}
	};
}
