package re.notifica.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One content item of a notification: its type and its data.
 */
public class NotificareContent {

	public static final String CONTENT_TYPE_HTML = "re.notifica.content.HTML";
	public static final String CONTENT_TYPE_URL = "re.notifica.content.URL";
	public static final String CONTENT_TYPE_MARKER = "re.notifica.content.Marker";

	private String type;
	private Object data;

	public NotificareContent(JSONObject json) throws JSONException {
		type = json.getString("type");
		// Keeps the raw JSON value: a String for HTML and URL, a JSONObject for markers. A missing
		// data key throws.
		data = json.get("data");
	}

	public String getType() {
		return type;
	}

	/**
	 * getData()
	 * 
	 * Returns a String, or a JSONObject for markers (latitude, longitude, title, description).
	 */
	public Object getData() {
		return data;
	}
}
