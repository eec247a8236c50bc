/*
 * Drives the library's push API calls against a local PushApiServer that keeps devices, replies
 * and events in memory. Each test launches the library and writes notification n1 into a temporary
 * folder that the server serves, and the server is stopped afterwards. Calls take a
 * TestSupport.Result as callback. Its await runs the main looper until onSuccess or onError has
 * run, because Request posts its completion to the main thread. Most tests register device1 first,
 * then check what the server stored for it.
 */
package re.notifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushapi.PushApiServer;
import re.notifica.TestSupport.Result;
import re.notifica.model.NotificareContent;
import re.notifica.model.NotificareNotification;

@RunWith(RobolectricTestRunner.class)
public class PushApiTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Notificare notificare;
	private PushApiServer server;

	@Before
	public void setUp() throws Exception {
		notificare = TestSupport.launch();
		// This file answers fetchNotification("n1"). Its two content items have different types
		// and its two actions are in a set order, so both can be checked by type and by position.
		Files.write(new File(folder.getRoot(), "n1.json").toPath(), ("{\"type\": \"re.notifica.notification.Alert\", \"content\": ["
				+ "{\"type\": \"re.notifica.content.HTML\", \"data\": \"<p>Hi</p>\"}, {\"type\": \"re.notifica.content.URL\", \"data\": \"http://localhost/a\"}],"
				+ " \"actions\": [{\"label\": \"Yes\"}, {\"label\": \"No\"}]}").getBytes("UTF-8"));
		// The server is started after launch, because startServer takes the port from apiBaseUrl
		// and the credentials from appKey and appSecret of the launched properties.
		server = TestSupport.startServer(folder.getRoot());
	}

	@After
	public void tearDown() {
		// The server is stopped after each test so the next setUp can bind the same port again.
		server.stop();
	}

	private JSONObject register() throws Exception {
		Result<String> result = new Result<String>();
		notificare.registerDevice("device1", "user1", "User One", result);
		assertEquals("device1", result.await().value);
		// This is the object the server keeps. Changes made by later calls show in it without
		// fetching it again, as the location and tag tests rely on.
		return server.devices.get("device1");
	}

	@Test
	public void registerDeviceSendsTheDeviceAndKeepsItsIds() throws Exception {
		JSONObject device = register();
		assertEquals("user1", device.getString("userID"));
		assertEquals("User One", device.getString("userName"));
		assertEquals("Android", device.getString("platform"));
		assertEquals("GCM", device.getString("transport"));
		assertEquals(Notificare.SDK_VERSION_NAME, device.getString("sdkVersion"));
		assertEquals("device1", notificare.getDeviceId());
		assertEquals("user1", notificare.getUserId());
	}

	@Test
	public void unregisterDeviceRemovesIt() throws Exception {
		register();
		Result<Boolean> result = new Result<Boolean>();
		notificare.unregisterDevice(result);
		// device1 was the only device registered, so its removal leaves the map empty.
		assertEquals(true, result.await().value);
		assertTrue(server.devices.isEmpty());
	}

	@Test
	public void updateLocationStoresTheCoordinates() throws Exception {
		JSONObject device = register();
		Location location = new Location("gps");
		location.setLatitude(38.7);
		location.setLongitude(-9.1);
		Result<Boolean> result = new Result<Boolean>();
		notificare.updateLocation(location, result);
		assertEquals(true, result.await().value);
		// A delta of 0 requires the coordinates to pass through JSON unchanged.
		assertEquals(38.7, device.getDouble("latitude"), 0);
		assertEquals(-9.1, device.getDouble("longitude"), 0);
	}

	@Test
	public void deviceTagsAreAddedRemovedAndCleared() throws Exception {
		JSONObject device = register();
		Result<Boolean> added = new Result<Boolean>();
		notificare.addDeviceTags(new ArrayList<String>(Arrays.asList("a", "b")), added);
		added.await();
		added = new Result<Boolean>();
		notificare.addDeviceTags(new ArrayList<String>(Arrays.asList("b", "c")), added);
		added.await();
		// Tags are not duplicated: [a,b] followed by [b,c] gives [a,b,c], in the order first
		// added.
		assertEquals("[\"a\",\"b\",\"c\"]", device.getJSONArray("tags").toString());
		Result<Boolean> removed = new Result<Boolean>();
		notificare.removeDeviceTag("b", removed);
		removed.await();
		assertEquals("[\"a\",\"c\"]", device.getJSONArray("tags").toString());
		Result<Boolean> cleared = new Result<Boolean>();
		notificare.clearDeviceTags(cleared);
		assertEquals(true, cleared.await().value);
		// Clearing leaves an empty array rather than no key, or getJSONArray would throw.
		assertEquals(0, device.getJSONArray("tags").length());
	}

	@Test
	public void fetchNotificationReadsTypeContentAndActions() throws Exception {
		Result<NotificareNotification> result = new Result<NotificareNotification>();
		// No registration is needed to fetch a notification.
		notificare.fetchNotification("n1", result);
		NotificareNotification notification = result.await().value;
		assertEquals(NotificareNotification.TYPE_ALERT, notification.getType());
		assertEquals(2, notification.getContent().size());
		// getContent(type) filters by type, so the URL item at index 1 of the file is at index 0
		// of its own list.
		assertEquals("<p>Hi</p>", notification.getContent(NotificareContent.CONTENT_TYPE_HTML).get(0).getData());
		assertEquals("http://localhost/a", notification.getContent(NotificareContent.CONTENT_TYPE_URL).get(0).getData());
		assertEquals("No", notification.getActions().get(1).getLabel());
	}

	@Test
	public void replyAndEventCarryTheDeviceAndUser() throws Exception {
		register();
		HashMap<String, Object> extras = new HashMap<String, Object>();
		// The map becomes the "data" object of both the reply and the event. "42" is a string, so
		// getString reads it back.
		extras.put("answer", "42");
		Result<Boolean> reply = new Result<Boolean>();
		notificare.createReply("n1", "Yes", extras, reply);
		assertEquals(true, reply.await().value);
		Result<Boolean> event = new Result<Boolean>();
		notificare.createEvent("session1", "re.notifica.event.custom.Test", extras, event);
		assertEquals(true, event.await().value);

		JSONObject sent = server.replies.get(0);
		// One string checks five fields. deviceID and userID come from the registration, not from
		// the call's arguments.
		assertEquals("n1 Yes device1 user1 42", sent.getString("notification") + " " + sent.getString("label") + " "
				+ sent.getString("deviceID") + " " + sent.getString("userID") + " " + sent.getJSONObject("data").getString("answer"));
		sent = server.events.get(0);
		assertEquals("session1 re.notifica.event.custom.Test device1 user1 42", sent.getString("sessionID") + " " + sent.getString("type") + " "
				+ sent.getString("deviceID") + " " + sent.getString("userID") + " " + sent.getJSONObject("data").getString("answer"));
	}

	@Test
	public void replyWithoutExtrasLeavesOutData() throws Exception {
		Result<Boolean> reply = new Result<Boolean>();
		notificare.createReply("n1", "Yes", null, reply);
		assertEquals(true, reply.await().value);
		// With null extras the request has no "data" key at all, not an empty one.
		assertFalse(server.replies.get(0).has("data"));
	}

	@Test
	public void loggerSendsTheReceiveEvent() throws Exception {
		notificare.getEventLogger().logReceiveNotification("n1");
		// The logger keeps its result to itself, so the test waits for the server to record the
		// event. The notification id travels in the event's "notification" field.
		TestSupport.waitFor(() -> server.events.size() == 1);
		assertEquals(NotificareLogger.EVENT_TYPE_NOTIFICATION_RECEIVE, server.events.get(0).getString("type"));
		assertEquals("n1", server.events.get(0).getString("notification"));
	}

	@Test
	public void errorsReachOnError() throws Exception {
		Result<NotificareNotification> unknown = new Result<NotificareNotification>();
		notificare.fetchNotification("missing", unknown);
		// Response takes the "error" message of the server's non-2xx JSON body as the
		// NotificareError message.
		assertEquals("Notification not found", unknown.await().error.getMessage());

		Location location = new Location("gps");
		location.setLatitude(Double.NaN);
		Result<Boolean> nan = new Result<Boolean>();
		// This overload names the device itself; device1 was never registered in this test.
		notificare.updateLocation("device1", location, nan);
		// reported at once, before any request could be answered
		assertNotNull(nan.error);

		// Request reads the properties again on each send, so changing appSecret here changes the
		// Basic credentials of the next request.
		notificare.getProperties().setProperty("appSecret", "wrong");
		Result<NotificareNotification> refused = new Result<NotificareNotification>();
		notificare.fetchNotification("n1", refused);
		assertEquals("Invalid credentials", refused.await().error.getMessage());
		// Only onError ran, so the value stays null.
		assertNull(refused.value);
	}
}
