/*
 * Drives the push library under Robolectric against a local PushApiServer stub, which serves the
 * notification JSON files that setUp writes to a temporary folder. Each test plays GCM's part by
 * delivering REGISTRATION or RECEIVE intents through TestSupport, then looks for the effects:
 * notifications in the shadow NotificationManager, services and activities started on the shadow
 * Application, devices and events held by the server, or callbacks logged by Recorder. Results
 * arrive asynchronously, so most checks poll with TestSupport.waitFor instead of asserting at
 * once.
 */
package re.notifica.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import pushapi.PushApiServer;
import re.notifica.Notificare;
import re.notifica.TestSupport;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/** An app's intent receiver that writes down each callback. */
	public static class Recorder extends BaseIntentReceiver {
		/**
		 * Static because the library is handed only the class (setIntentReceiver), so the test has
		 * no reference to the receiver that gets each callback; entries keep arrival order, and
		 * setUp clears the list before every test.
		 */
		static final List<String> calls = new ArrayList<String>();
		/**
		 * Set only by the received and opened callbacks, so it holds the extras of the latest such
		 * call; unlike calls, it is never reset between tests.
		 */
		static Bundle extras;

		@Override
		public void onNotificationReceived(String alert, String notificationId, Bundle extras) {
			Recorder.extras = extras;
			calls.add("received " + alert + " " + notificationId);
		}

		@Override
		public void onNotificationOpened(String alert, String notificationId, Bundle extras) {
			Recorder.extras = extras;
			calls.add("opened " + alert + " " + notificationId);
		}

		@Override
		public void onNotificationDeleted(String notificationId) {
			calls.add("deleted " + notificationId);
		}

		@Override
		public void onRegistrationFinished(String deviceId) {
			calls.add("registered " + deviceId);
		}

		@Override
		public void onUnregistrationFinished() {
			calls.add("unregistered");
		}

		@Override
		public void onActionReceived(Uri actionURI) {
			calls.add("action " + actionURI);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private Notificare notificare;
	private PushApiServer server;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notificare = TestSupport.launch();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Recorder.calls.clear();
		app.registerReceiver(new Recorder(), new IntentFilter());
		// n1 is an alert with two actions, n4 an alert with four, and url a URL notification with
		// one; an id with no file, such as "missing", gets an error answer from the server.
		write("n1", "re.notifica.notification.Alert", "{\"label\": \"Yes\"}, {\"label\": \"No\"}");
		write("n4", "re.notifica.notification.Alert", "{\"label\": \"1\"}, {\"label\": \"2\"}, {\"label\": \"3\"}, {\"label\": \"4\"}");
		write("url", "re.notifica.notification.URL", "{\"label\": \"Yes\"}");
		server = TestSupport.startServer(folder.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Splices actions into the array as raw text, so write("url", ..., "{\"label\": \"Yes\"}")
	 * yields url.json holding {"type": "re.notifica.notification.URL", "content": [], "actions":
	 * [{"label": "Yes"}]}.
	 */
	private void write(String id, String type, String actions) throws Exception {
		Files.write(new File(folder.getRoot(), id + ".json").toPath(),
				("{\"type\": \"" + type + "\", \"content\": [], \"actions\": [" + actions + "]}").getBytes("UTF-8"));
	}

	/**
	 * Sends alert "Hello " + id with the given id and sound (a null sound goes in as a null
	 * extra), then waits until a notification is posted under tag id and number 0, and returns it.
	 */
	private Notification receive(String id, String sound) throws Exception {
		TestSupport.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Hello " + id).putExtra("id", id).putExtra("sound", sound));
		TestSupport.waitFor(() -> notifications.getNotification(id, 0) != null);
		return notifications.getNotification(id, 0);
	}

	private void waitForCall(String call) throws Exception {
		TestSupport.waitFor(() -> Recorder.calls.contains(call));
	}

	@Test
	public void enableRegistersWithGcmThenWithThePushApi() throws Exception {
		notificare.enableNotifications();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("123456789012", request.getStringExtra("sender"));

		TestSupport.deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg1"));
		TestSupport.waitFor(() -> server.devices.containsKey("reg1"));

		// The receiver is set only now, so the first registration gave no callback; this second
		// enable finds reg1 already stored, reports it, and sends GCM no new REGISTER, as the null
		// next service shows.
		notificare.setIntentReceiver(Recorder.class);
		notificare.enableNotifications();
		waitForCall("registered reg1");
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void disableUnregistersWithGcm() throws Exception {
		notificare.setIntentReceiver(Recorder.class);
		TestSupport.deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg1"));
		waitForCall("registered reg1");
		notificare.disableNotifications();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());

		// The GCM stub treats any non-null "unregistered" extra as an unregistration and stores ""
		// as the id, which the last assertion checks.
		TestSupport.deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "re.notifica"));
		waitForCall("unregistered");
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void aMessageEndsAsANotificationAndCallbacks() throws Exception {
		notificare.setIntentReceiver(Recorder.class);
		Notification notification = receive("n1", "default");
		waitForCall("received Hello n1 n1");
		NotificareNotification fetched = Recorder.extras.getParcelable(Notificare.INTENT_EXTRA_NOTIFICATION);
		assertEquals(NotificareNotification.TYPE_ALERT, fetched.getType());

		assertEquals(notificare.getApplicationName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello n1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(2, notification.actions.length);
		assertEquals("No", notification.actions[1].title.toString());
		// Sound "default" turns on the default-sound flag; an unknown name leaves it off (see the
		// buttons test).
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);

		notification.contentIntent.send();
		waitForCall("opened Hello n1 n1");
		notification.deleteIntent.send();
		waitForCall("deleted n1");
		notification.actions[1].actionIntent.send();
		// The fourth entry is whatever callback the "No" button triggers; only its extras are
		// checked, and they must carry the second action.
		TestSupport.waitFor(() -> Recorder.calls.size() == 4);
		assertEquals("No", ((NotificareAction) Recorder.extras.getParcelable(Notificare.INTENT_EXTRA_ACTION)).getLabel());

		// Across receive, open, delete and action, exactly one event reaches the server, and it
		// names n1.
		TestSupport.waitFor(() -> server.events.size() == 1);
		assertEquals("n1", server.events.get(0).getString("notification"));
	}

	@Test
	public void defaultReceiverOpensTheApp() throws Exception {
		// No intent receiver is set, so the default receiver handles the open.
		receive("n1", null).contentIntent.send();
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Notificare.INTENT_ACTION_OPEN_APP, open.getAction());
		assertEquals(app.getPackageName(), open.getPackage());
		assertEquals("n1", open.getStringExtra(Notificare.INTENT_EXTRA_NOTIFICATION_ID));
		// The start comes from outside an activity, and Android requires FLAG_ACTIVITY_NEW_TASK
		// for that.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// received: the app is opened only when autoShow is set
		receive("n4", null);
		assertNull(shadowOf(app).getNextStartedActivity());
		notificare.setAutoShow(true);
		receive("url", null);
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("url", shadowOf(app).getNextStartedActivity().getStringExtra(Notificare.INTENT_EXTRA_NOTIFICATION_ID));
	}

	@Test
	public void cancelRemovesPostedNotifications() throws Exception {
		receive("n1", null);
		receive("n4", null);
		// Cancelling by id removes only the notification with that tag, and n4 stays until
		// cancelNotifications.
		notificare.cancelNotification("n1");
		assertNull(notifications.getNotification("n1", 0));
		assertEquals(1, notifications.size());
		notificare.cancelNotifications();
		assertEquals(0, notifications.size());
	}

	@Test
	public void buttonsOnlyForAlertsWithOneToThreeActionsAndSoundOnlyForAKnownName() throws Exception {
		// "missing" has no file on the server, yet receive still gets a posted notification, only
		// without buttons.
		assertNull(receive("missing", null).actions);
		assertNull(receive("n4", null).actions);
		assertNull(receive("url", null).actions);
		// An unknown sound name gives neither a sound URI nor the default-sound flag.
		Notification notification = receive("n1", "nosuchsound");
		assertNull(notification.sound);
		assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void gcmErrorSendsTheErrorBroadcastWhichIsIgnored() throws Exception {
		notificare.setIntentReceiver(Recorder.class);
		// With no registration_id and no unregistered extra, the GCM stub routes this to onError.
		TestSupport.deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		TestSupport.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		Intent error = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Notificare.INTENT_ACTION_ERROR, error.getAction());
		assertEquals("SERVICE_NOT_AVAILABLE", error.getStringExtra(Notificare.INTENT_EXTRA_ERROR_MESSAGE));
		// Runs any pending main-looper work, so a late callback would show up before the check
		// that Recorder got none.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(Recorder.calls.isEmpty());
	}

	@Test
	public void customActionReachesOnActionReceived() throws Exception {
		// An explicit broadcast to the Recorder class with the custom action carries the URI in
		// its data, which onActionReceived logs as-is.
		app.sendBroadcast(new Intent(app, Recorder.class).setAction(Notificare.INTENT_ACTION_CUSTOM_ACTION).setData(Uri.parse("myapp://do/it")));
		waitForCall("action myapp://do/it");
	}
}
