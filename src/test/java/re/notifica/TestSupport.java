package re.notifica;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pushapi.PushApiServer;
import re.notifica.push.gcm.PushService;

/**
 * Starts the library as an app does, the push API stand-in on the settings' port, and waits for
 * what the library does off the test's thread.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** The singleton outlives a Robolectric test: each test starts from a new one. */
	public static void reset() throws Exception {
		// Set through reflection, so the name must match the static field in Notificare.
		Field shared = Notificare.class.getDeclaredField("shared");
		shared.setAccessible(true);
		shared.set(null, null);
	}

	public static Notificare launch() throws Exception {
		// Resetting first lets launch run again, since a second launch on the same instance
		// throws.
		reset();
		Notificare.shared().launch(RuntimeEnvironment.getApplication());
		return Notificare.shared();
	}

	public static PushApiServer startServer(File notifications) throws Exception {
		Properties properties = Notificare.shared().getProperties();
		// The server listens on apiBaseUrl's port and accepts only the configured appKey and
		// appSecret.
		PushApiServer server = new PushApiServer(new URL(properties.getProperty("apiBaseUrl")).getPort(),
				properties.getProperty("appKey"), properties.getProperty("appSecret"), notifications);
		server.start();
		return server;
	}

	/** Hands PushService an intent, as GCM delivers it. */
	public static void deliver(Intent intent) {
		// Creates the service and runs onStartCommand once, as for a single delivery.
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Idling the main looper runs posted callbacks such as Request's onCompleted. Without
			// it, conditions that wait on them never change.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** A callback that keeps what it got. */
	public static class Result<T> implements NotificareCallback<T> {
		public volatile T value;
		public volatile NotificareError error;
		/**
		 * done is written last, so a test that sees it set also sees value or error.
		 */
		private volatile boolean done;

		@Override
		public void onSuccess(T result) {
			value = result;
			done = true;
		}

		@Override
		public void onError(NotificareError e) {
			error = e;
			done = true;
		}

		public Result<T> await() throws Exception {
			waitFor(() -> done);
			return this;
		}
	}
}
