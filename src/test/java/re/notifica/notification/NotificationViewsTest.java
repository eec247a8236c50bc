/*
 * Checks the notification fragments Alert, WebView, URL, Image, Video, Map and Rate. Each is
 * hosted in a plain activity, with a NotificareNotification built from JSON in its arguments. The
 * resulting view is read through Robolectric shadows: what a web view loaded, the children of the
 * image strip, log lines under the tag GoogleMap, toasts and started activities. Image and Video
 * download from a local HttpServer that serves one PNG for every path.
 */
package re.notifica.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import re.notifica.Notificare;
import re.notifica.TestSupport;
import re.notifica.model.NotificareNotification;

@RunWith(RobolectricTestRunner.class)
public class NotificationViewsTest {

	/**
	 * This keeps the activity of the latest show call, so the Rate test can read what it started.
	 */
	private Activity activity;

	/** Hosts the fragment in a plain activity, as an app does, with the notification in its arguments. */
	private View show(Fragment fragment, String type, String content) throws Throwable {
		Bundle arguments = new Bundle();
		// The content text is spliced into the "content" array. Malformed JSON or a missing type
		// throws here, before any fragment exists.
		arguments.putParcelable(Notificare.INTENT_EXTRA_NOTIFICATION,
				new NotificareNotification(new JSONObject("{\"type\": \"" + type + "\", \"content\": [" + content + "]}")));
		fragment.setArguments(arguments);
		activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		// commit only schedules the transaction. Idling the main looper runs it, so the fragment
		// has a view when it is returned.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	@Test
	public void alertIsAnEmptyFrame() throws Throwable {
		FrameLayout view = (FrameLayout) show(new Alert(), "re.notifica.notification.Alert", "");
		// With no content, the frame gets no child views.
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void webViewLoadsTheFirstHtmlContent() throws Throwable {
		// The URL item comes first, so loading the HTML shows that the fragment picks the first
		// item of type HTML, not the first item.
		View view = show(new WebView(), "re.notifica.notification.WebView",
				"{\"type\": \"re.notifica.content.URL\", \"data\": \"http://localhost/\"}, {\"type\": \"re.notifica.content.HTML\", \"data\": \"<p>Hi</p>\"}");
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL();
		assertEquals("<p>Hi</p>", loaded.data);
		assertEquals("utf-8", loaded.encoding);
	}

	@Test
	public void urlLoadsTheFirstUrlContent() throws Throwable {
		View view = show(new URL(), "re.notifica.notification.URL",
				"{\"type\": \"re.notifica.content.URL\", \"data\": \"http://localhost/one\"}, {\"type\": \"re.notifica.content.URL\", \"data\": \"http://localhost/two\"}");
		// Two URL items are given and only the first is loaded.
		assertEquals("http://localhost/one", shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
	}

	@Test
	public void urlAndWebViewWithoutTheirContentShowAnEmptyPage() throws Throwable {
		View url = show(new URL(), "re.notifica.notification.URL", "{\"type\": \"re.notifica.content.HTML\", \"data\": \"<p>Hi</p>\"}");
		// A null here means the view was never asked to load anything.
		assertNull(shadowOf((android.webkit.WebView) url).getLastLoadedUrl());
		View web = show(new WebView(), "re.notifica.notification.WebView", "{\"type\": \"re.notifica.content.URL\", \"data\": \"http://localhost/\"}");
		assertNull(shadowOf((android.webkit.WebView) web).getLastLoadDataWithBaseURL());
	}

	@Test
	public void imageAndVideoShowEachContentItemFromItsUrl() throws Throwable {
		// A 4x4 PNG is encoded in memory once and sent back for every request.
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Port 0 lets the system choose a free port, which is read back to build the base URL.
		HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		images.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		images.start();
		try {
			String base = "http://localhost:" + images.getAddress().getPort();
			for (Fragment fragment : new Fragment[] { new Image(), new Video() }) {
				// The path holds the fragment's class name, giving for example /aImage.png and
				// /aVideo.png. The replace call makes a second item under /b.
				String content = "{\"type\": \"re.notifica.content.Image\", \"data\": \"" + base + "/a" + fragment.getClass().getSimpleName() + ".png\"}";
				// Both fragments get a notification of the Image type. The strip is the first
				// child of the fragment's root view, with one child per content item.
				ViewGroup strip = (ViewGroup) ((ViewGroup) show(fragment, "re.notifica.notification.Image", content + ", " + content.replace("/a", "/b"))).getChildAt(0);
				assertEquals(2, strip.getChildCount());
				ImageView first = (ImageView) strip.getChildAt(0);
				// Images arrive after their download, so waitFor idles the main looper until the
				// first drawable is set.
				TestSupport.waitFor(() -> first.getDrawable() != null);
			}
		} finally {
			// stop(0) in finally shuts the server at once, even when an assertion fails.
			images.stop(0);
		}
	}

	@Test
	public void mapShowsTheMarkersAndTheToastWithoutPlayServices() throws Throwable {
		TestSupport.launch();
		show(new Map(), "re.notifica.notification.Map",
				"{\"type\": \"re.notifica.content.Marker\", \"data\": {\"latitude\": 38.7, \"longitude\": -9.1, \"title\": \"A\", \"description\": \"Place A\"}},"
				+ "{\"type\": \"re.notifica.content.Marker\", \"data\": {\"latitude\": 41.1, \"longitude\": -8.6, \"title\": \"B\", \"description\": \"Place B\"}}");
		// Three lines are expected, one addMarker per marker and then moveCamera. The map is only
		// handed over after its view is created, hence the wait.
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("GoogleMap").size() == 3);
		List<ShadowLog.LogItem> map = ShadowLog.getLogsForTag("GoogleMap");
		assertEquals("addMarker (38.7,-9.1) title=A snippet=Place A", map.get(0).msg);
		assertEquals("addMarker (41.1,-8.6) title=B snippet=Place B", map.get(1).msg);
		// The bounds run from (38.7,-9.1) to (41.1,-8.6), covering both markers, with 50 as the
		// padding.
		assertEquals("moveCamera bounds [(38.7,-9.1) (41.1,-8.6)] padding 50", map.get(2).msg);
		// The toast shows the library's Google Play services error string.
		assertEquals(RuntimeEnvironment.getApplication().getString(re.notifica.R.string.notificare_notification_error_gms_connect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateAsksForTheStorePageOrShowsTheToast() throws Throwable {
		show(new Rate(), "re.notifica.notification.Rate", "");
		// The first show runs without activity checks, so the store intent is recorded as started
		// even though nothing handles it.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

		// With checkActivities(true), starting an activity that no app resolves throws
		// ActivityNotFoundException, so this second Rate shows a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		show(new Rate(), "re.notifica.notification.Rate", "");
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}
}
