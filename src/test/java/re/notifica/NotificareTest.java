/*
 * Checks the library's launch under Robolectric: the settings it loads, that a second launch and
 * calls made before launch throw, and that a NotificareError built from a string resource id
 * carries that resource's text.
 */
package re.notifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificareTest {

	@Before
	public void setUp() throws Exception {
		// The singleton survives between Robolectric tests; without this, an instance launched by
		// an earlier test would make the pre-launch checks fail.
		TestSupport.reset();
	}

	@Test
	public void launchReadsTheSettingsFromTheAppsAssets() throws Exception {
		Notificare notificare = TestSupport.launch();
		assertEquals("123456789012", notificare.getProperties().getProperty("gcmSender"));
		// TestSupport.startServer binds to this URL's port, 18089, in the other tests.
		assertEquals("http://localhost:18089", notificare.getApiBaseUrl());
	}

	@Test
	public void launchTwiceThrows() throws Exception {
		TestSupport.launch();
		assertThrows(RuntimeException.class, () -> Notificare.shared().launch(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void callsThatNeedLaunchThrowBeforeIt() {
		// No launch happens in this test, so each of these calls must throw on the fresh
		// singleton.
		assertThrows(RuntimeException.class, () -> Notificare.shared().enableNotifications());
		assertThrows(RuntimeException.class, () -> Notificare.shared().disableNotifications());
		assertThrows(RuntimeException.class, () -> Notificare.shared().getProperties());
	}

	@Test
	public void errorTakesItsMessageFromAStringResource() throws Exception {
		TestSupport.launch();
		assertEquals("Google Play services could not be reached", new NotificareError(R.string.notificare_notification_error_gms_connect).getMessage());
	}
}
