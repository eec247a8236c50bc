package re.notifica.api;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.NotificareError;

/**
 * The outcome of a Request: the status and body of the answer, or the error that prevented one.
 */
public class Response {

	private int responseCode;
	private String responseString;
	private NotificareError error;

	/**
	 * Response()
	 * 
	 * An answer from the server. Any status outside 2xx is an error, with the "error" message of a
	 * JSON body when there is one.
	 */
	public Response(int responseCode, String responseString) {
		this.responseCode = responseCode;
		this.responseString = responseString;
		// 1xx and 3xx count as errors here too, not only 4xx and 5xx.
		if (responseCode < 200 || responseCode >= 300) {
			String message = null;
			try {
				// A missing "error" key leaves message null. An empty or non-JSON body fails to
				// parse. Either way the status is used, e.g. "HTTP error 404".
				message = new JSONObject(responseString).optString("error", null);
			} catch (JSONException e) {
				// not a JSON body, the status is reported instead
			}
			error = new NotificareError(message != null ? message : "HTTP error " + responseCode);
		}
	}

	/**
	 * Response()
	 * 
	 * A request that got no answer, such as a refused connection.
	 */
	public Response(IOException e) {
		// responseCode stays 0 and responseString null, so callers check getError first.
		error = new NotificareError(e.toString());
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseString() {
		return responseString;
	}

	/**
	 * Parses again on each call and throws for a body that isn't a JSON object.
	 */
	public JSONObject getResponseData() throws JSONException {
		return new JSONObject(responseString);
	}

	public NotificareError getError() {
		return error;
	}
}
