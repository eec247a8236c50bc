/*
 * Stand-in for the push service's API server, which can't be reached from here. It answers the
 * calls that the library makes, and no others, keeping devices, replies and events in memory and
 * serving notifications from one file per id ({id}.json) in a folder. Tests and the example start
 * it in their own JVM on the port that apiBaseUrl in notificareconfig.properties names.
 */
package pushapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushApiServer implements HttpHandler {

	/** The devices by deviceID, each with every field it was registered with. */
	public final Map<String, JSONObject> devices = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** The replies and events in the order they came. */
	public final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final HttpServer server;
	private final String credentials;
	private final File notifications;

	public PushApiServer(int port, String appKey, String appSecret, File notifications) throws IOException {
		this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		this.credentials = "Basic " + Base64.getEncoder().encodeToString((appKey + ":" + appSecret).getBytes(StandardCharsets.UTF_8));
		this.notifications = notifications;
		server.createContext("/", this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		int status;
		JSONObject answer;
		try {
			if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				status = 401;
				answer = error("Invalid credentials");
			} else {
				String body = read(exchange.getRequestBody());
				JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
				answer = answer(method, path.split("/"), params);
				status = answer.has("error") ? 404 : 200;
			}
		} catch (JSONException e) {
			status = 400;
			answer = error(e.getMessage());
		}
		System.out.println("PushApiServer: " + method + " " + path + " -> " + status + " " + answer);
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Carries out one call; the parts are the path split on "/", so parts[1] names the resource.
	 * Returns what was stored or fetched, or an object with an "error" for what is not known.
	 */
	private JSONObject answer(String method, String[] parts, JSONObject params) throws JSONException, IOException {
		String resource = parts.length > 1 ? parts[1] : "";
		if (resource.equals("device") && parts.length == 2 && method.equals("POST")) {
			String deviceId = params.getString("deviceID");
			JSONObject known = devices.get(deviceId);
			params.put("tags", known != null ? known.getJSONArray("tags") : new JSONArray());
			devices.put(deviceId, params);
			return params;
		}
		if (resource.equals("device") && parts.length >= 3 && parts.length <= 4) {
			JSONObject device = devices.get(parts[2]);
			if (device == null) {
				return error("Device not found");
			}
			String call = method + " " + (parts.length == 4 ? parts[3] : "");
			if (call.equals("DELETE ")) {
				devices.remove(parts[2]);
				return device;
			}
			if (call.equals("PUT ")) {
				device.put("latitude", params.getDouble("latitude"));
				device.put("longitude", params.getDouble("longitude"));
				return device;
			}
			List<Object> tags = new ArrayList<Object>();
			JSONArray kept = device.getJSONArray("tags");
			for (int i = 0; i < kept.length(); i++) {
				tags.add(kept.get(i));
			}
			if (call.equals("PUT addtags")) {
				JSONArray added = params.getJSONArray("tags");
				for (int i = 0; i < added.length(); i++) {
					if (!tags.contains(added.get(i))) {
						tags.add(added.get(i));
					}
				}
			} else if (call.equals("PUT removetag")) {
				tags.remove(params.getString("tag"));
			} else if (call.equals("PUT cleartags")) {
				tags.clear();
			} else {
				return error("Not found");
			}
			device.put("tags", new JSONArray(tags));
			return device;
		}
		if (resource.equals("notification") && parts.length == 3 && method.equals("GET")) {
			File file = new File(notifications, parts[2] + ".json");
			if (!file.isFile()) {
				return error("Notification not found");
			}
			String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			return new JSONObject().put("notification", new JSONObject(content));
		}
		if (parts.length == 2 && method.equals("POST") && (resource.equals("reply") || resource.equals("event"))) {
			(resource.equals("reply") ? replies : events).add(params);
			return params;
		}
		return error("Not found");
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}
}
