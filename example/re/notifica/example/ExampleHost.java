/*
 * Runs the example app under Robolectric against a local PushApiServer, and takes GCM's place by
 * handing PushService the registration and message intents. The test reads the service request the
 * app started at launch, delivers a registration id, and waits until the server holds that device.
 * It then delivers a message and waits until the notification with tag "welcome" and id 0 is
 * posted. Each step, and the library's own log, is printed to standard output.
 */
package re.notifica.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import pushapi.PushApiServer;
import re.notifica.TestSupport;

/**
 * The host's part for the example app, run by Robolectric: the push API stand-in, and GCM's
 * answers handed to PushService. It prints the library's log and the notification that is posted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleHost {

	@BeforeClass
	public static void logToStandardOutput() {
		// This is set once before the test, so log calls made while the application is created are
		// printed as well.
		ShadowLog.stream = System.out;
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric has already created ExampleApplication, which launched the library, so
		// startServer can read the port and credentials from the launched properties.
		PushApiServer server = TestSupport.startServer(new File("example/notifications"));
		try {
			// If the app started no service this is null, and getAction throws.
			Intent request = shadowOf(app).getNextStartedService();
			System.out.println("Host: GCM got " + request.getAction() + " for sender " + request.getStringExtra("sender"));
			// The registration id goes through PushService to the intent receiver, which registers
			// the device over HTTP off the test's thread, hence the waitFor below.
			TestSupport.deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "example-device"));
			TestSupport.waitFor(() -> server.devices.containsKey("example-device"));
			System.out.println("Host: registered device " + server.devices.get("example-device"));

			TestSupport.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", "welcome").putExtra("alert", "Welcome!").putExtra("sound", "default"));
			ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			// waitFor idles the main looper, where the library's request callbacks run. The
			// notification is looked up by the message's id as tag, and 0.
			TestSupport.waitFor(() -> notifications.getNotification("welcome", 0) != null);
			Notification notification = notifications.getNotification("welcome", 0);
			System.out.println("Host: posted notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			for (Notification.Action action : notification.actions) {
				System.out.println("Host:   button " + action.title);
			}
		} finally {
			// This runs in finally so the port is freed even when a wait times out.
			server.stop();
		}
	}
}
