package re.notifica.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.json.JSONObject;

import re.notifica.Notificare;

/**
 * One call to the push API. The HTTP exchange runs on a thread of its own, and the callback's
 * onCompleted runs on the main thread.
 */
public class Request {

	private URL url;
	private String method;
	private boolean authenticated;
	private JSONObject params;
	private Callback callback;

	/**
	 * Request()
	 * 
	 * The constructor. The params, when not null, are sent as a JSON body. An authenticated request
	 * carries the appKey and appSecret properties as Basic credentials.
	 */
	public Request(URL url, String method, boolean authenticated, JSONObject params, Callback callback) {
		this.url = url;
		this.method = method;
		this.authenticated = authenticated;
		this.params = params;
		this.callback = callback;
	}

	/**
	 * call()
	 * 
	 * Sends the request.
	 */
	public void call() {
		// onStart runs on the caller's thread before the worker thread starts, so it always
		// precedes onCompleted.
		callback.onStart();
		// The Handler is bound to the main looper, so call may come from any thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// I/O failures come back as an error Response, so onCompleted also runs for them.
				final Response response = send();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private Response send() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			if (authenticated) {
				// Credentials are read at send time, so a changed appSecret applies to the next
				// request.
				Properties properties = Notificare.shared().getProperties();
				String credentials = properties.getProperty("appKey") + ":" + properties.getProperty("appSecret");
				// NO_WRAP keeps the Base64 on one line, since a line break would break the header.
				connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			if (params != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			int responseCode = connection.getResponseCode();
			// From 400 up the body is in the error stream. getErrorStream may give null when there
			// is no body, which gives an empty string here.
			InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new Response(responseCode, in == null ? "" : read(in));
		} catch (IOException e) {
			return new Response(e);
		} finally {
			if (connection != null) {
				// Runs on success and on failure, releasing the connection either way.
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
