/*
 * Keeps one process-wide Notificare instance that holds the application context, settings read
 * from the notificareconfig.properties asset, the current device and user ids, and display
 * options. launch() must run first: it marks setup, stores the context and loads the properties,
 * and the methods that read those properties or that context throw or fail until it has run.
 * enableNotifications() starts or confirms GCM registration, and registerDevice() then reports the
 * device id and app details to the push API. Each API method builds a JSON body and a URL under
 * getApiBaseUrl(), then passes both to a Request with a Callback. That Callback turns the Response
 * error or success into a NotificareCallback result.
 */
package re.notifica;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.api.Callback;
import re.notifica.api.Request;
import re.notifica.api.Response;
import re.notifica.model.NotificareNotification;
import re.notifica.push.gcm.BaseIntentReceiver;
import re.notifica.push.gcm.DefaultIntentReceiver;

/**
 * Notificare
 * 
 * This is a singleton class for the Notificare API
 */
public class Notificare {

	/* ---- Class constants	--------------------------------- */
	protected static final String TAG = Notificare.class.getSimpleName();

	/**
	 * Returned by getSDKVersionCode(); the version name below is also sent as sdkVersion each time
	 * a device is registered.
	 */
	public static final int SDK_VERSION_CODE = 914;
	public static final String SDK_VERSION_NAME = "1.0-RC8";

	public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = "re.notifica.push.gcm.PushService";

	public static final String PERMISSION_NOTIFICARE_INTENTS = "re.notifica.permission.SEND";

	/**
	 * Broadcast action names. In this class only REGISTRATION_FINISHED is sent, from
	 * enableNotifications() when a GCM id is already stored.
	 */
	public static final String INTENT_ACTION_NOTIFICATION_RECEIVED = "re.notifica.intent.action.NotificationReceived";
	public static final String INTENT_ACTION_NOTIFICATION_OPENED = "re.notifica.intent.action.NotificationOpened";
	public static final String INTENT_ACTION_NOTIFICATION_DELETED = "re.notifica.intent.action.NotificationDeleted";
	public static final String INTENT_ACTION_REGISTRATION_FINISHED = "re.notifica.intent.action.RegistrationFinished";
	public static final String INTENT_ACTION_UNREGISTRATION_FINISHED = "re.notifica.intent.action.UnregistrationFinished";
	public static final String INTENT_ACTION_CUSTOM_ACTION = "re.notifica.intent.action.CustomAction";
	public static final String INTENT_ACTION_OPEN_APP = "re.notifica.intent.action.OpenApp";
	public static final String INTENT_ACTION_ERROR = "re.notifica.intent.action.Error";

	/**
	 * Extra keys for those intents; enableNotifications() puts the stored GCM registration id
	 * under INTENT_EXTRA_DEVICE_ID.
	 */
	public static final String INTENT_EXTRA_ALERT = "re.notifica.intent.extra.Alert";
	public static final String INTENT_EXTRA_SOUND = "re.notifica.intent.extra.Sound";
	public static final String INTENT_EXTRA_NOTIFICATION_ID = "re.notifica.intent.extra.NotificationId";
	public static final String INTENT_EXTRA_NOTIFICATION = "re.notifica.intent.extra.Notification";
	public static final String INTENT_EXTRA_DEVICE_ID = "re.notifica.intent.extra.DeviceId";
	public static final String INTENT_EXTRA_ERROR_MESSAGE = "re.notifica.intent.extra.ErrorMessage";
	public static final String INTENT_EXTRA_ACTION = "re.notifica.intent.extra.Action";
	public static final String INTENT_EXTRA_DISPLAY_MESSAGE = "re.notifica.intent.extra.DisplayMessage";
	
	/**
	 * Default API root, replaced by the apiBaseUrl config property. Every endpoint path is
	 * appended directly, so a base that ends in a slash yields a double slash, as in base//device.
	 */
	public static final String PUSH_API_BASE_URL = "https://push.notifica.re";

	/**
	 * Static monitor for shared(). It guards only the lazy creation of the singleton, not the
	 * instance fields.
	 */
	private static final Object lock = new Object();

	/* ---- Members --------------------------------- */

	private NotificareLogger eventLogger;
	/**
	 * Set to true once by launch(). While it is false, getDefaultProperties(),
	 * enableNotifications() and disableNotifications() throw instead of running.
	 */
	private Boolean setup = false;
	/**
	 * Loaded by launch(), or lazily by getProperties(). It stays an empty Properties if the asset
	 * is missing.
	 */
	private Properties properties;
	private Context applicationContext;
	/**
	 * Starts at 0, so the first getNotificationSequence() call returns 1 and the second returns 2.
	 */
	private AtomicInteger notificationSequence = new AtomicInteger();

	/**
	 * Target class for the explicit broadcast in enableNotifications(); setIntentReceiver()
	 * replaces it.
	 */
	private Class<? extends BaseIntentReceiver> intentReceiver = DefaultIntentReceiver.class;
	/**
	 * Last id passed to registerDevice(). Every overload without a deviceId argument reads it, so
	 * those calls depend on a prior registration in this process.
	 */
	private String deviceId;
	/**
	 * Set by registerDevice() only when a userId is given. createReply() and createEvent() add it
	 * to their bodies when it is non-null.
	 */
	private String userId;

	protected Boolean autoShow = false; // Should the library show
										// notifications automatically?
	protected Boolean autoCancel = true; // Should the library automatically
											// cancel (dismiss) notifications you
											// tap?
	protected Boolean displayMessage = false; // Should the library send out
												// received messages?
	private int notificationLayout = R.layout.notificare_notification_container; // Notification
																					// layout

	private static Notificare shared;
	

	/**
	 * shared()
	 * 
	 * Returns the Notificare singleton
	 */
	public static Notificare shared() {
		// Holding the lock across both the null check and the assignment makes concurrent first
		// callers all receive the same instance.
		synchronized (lock) {
			if (shared == null) {
				shared = new Notificare();
			}
			return shared;
		}
	}

	/**
	 * Notificare
	 * 
	 * The constructor. Initialize a new instance of the Notificare object.
	 */
	private Notificare() {
		// The logger is given this instance. The constructor is only reached from shared() under
		// the lock, so one logger exists per process.
		eventLogger = new NotificareLogger(this);
		Log.d(TAG, "New Notificare instance created, should only happen once");
	}

	/**
	 * getEventLogger()
	 * 
	 * Returns the Notificare Logger
	 */
	public NotificareLogger getEventLogger() {
		return eventLogger;
	}

	/**
	 * getNotificationSequence()
	 * 
	 * Increments and returns the notification ID sequence
	 */
	public int getNotificationSequence() {
		// AtomicInteger keeps the ids unique across threads. Past Integer.MAX_VALUE the counter
		// wraps to Integer.MIN_VALUE.
		return notificationSequence.incrementAndGet();
	}

	/**
	 * getDeviceString()
	 * 
	 * Returns a device string consisting of manufacturer, and model.
	 */
	protected String getDeviceString() {
		// Example: manufacturer Acme and model X1 give "Acme X1". registerDevice() sends this
		// string as deviceString.
		StringBuilder sb = new StringBuilder();
		sb.append(Build.MANUFACTURER);
		sb.append(" ");
		sb.append(Build.MODEL);
		return sb.toString();
	}

	/**
	 * getAppVersionCode()
	 * 
	 * Returns the version code of the application.
	 */
	public int getAppVersionCode() {
		PackageInfo packageInfo;
		try {
			// Needs the context that launch() stores. If the package lookup fails, control falls
			// through to return 0.
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			Log.e(TAG, "App Version not found");
		}
		return 0;
	}

	/**
	 * getAppVersionName()
	 * 
	 * Returns the version name of the application.
	 */
	public String getAppVersionName() {
		PackageInfo packageInfo;
		try {
			// Same lookup as getAppVersionCode(). A failed lookup yields unknown, and
			// registerDevice() then sends that value as appVersion.
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			return packageInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.e(TAG, "App Version not found");
		}
		return "unknown";
	}

	/**
	 * getSDKVersionCode()
	 * 
	 * Returns the version code of the underlying Notificare SDK.
	 */
	public int getSDKVersionCode() {
		return SDK_VERSION_CODE;
	}

	/**
	 * getSDKVersionName()
	 * 
	 * Returns the version name of the underlying Notificare SDK.
	 */
	public String getSDKVersionName() {
		return SDK_VERSION_NAME;
	}

	/**
	 * getApplicationName()
	 * 
	 * Returns the name of the application.
	 */
	public String getApplicationName() {
		// Resolves this package's label through the package manager and returns unknown when the
		// package can't be found. It also needs launch() to have set the context.
		final PackageManager pm = getApplicationContext().getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(getApplicationContext().getPackageName(), 0);
			return (String) pm.getApplicationLabel(ai);
		} catch (final NameNotFoundException e) {
			Log.e(TAG, "App Version not found");
		}
		return "unknown";
	}

	/**
	 * setApplicationContext()
	 * 
	 * Sets the application context
	 */
	protected void setApplicationContext(Context context) {
		applicationContext = context;
	}

	/**
	 * getApplicationContext()
	 * 
	 * Returns the application context
	 */
	public Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * getProperties()
	 * 
	 * Returns the properties that were loaded from properties file
	 */
	public Properties getProperties() {
		// Lazy load. Before launch() this reaches getDefaultProperties(), which throws because
		// setup is still false.
		if (properties == null) {
			properties = getDefaultProperties();
		}
		return properties;
	}

	/**
	 * getApiBaseUrl()
	 * 
	 * Returns the apiBaseUrl property, or PUSH_API_BASE_URL when the properties lack it.
	 */
	protected String getApiBaseUrl() {
		return getProperties().getProperty("apiBaseUrl", PUSH_API_BASE_URL);
	}

	/**
	 * getDeviceId()
	 * 
	 * Returns the device ID
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * setDeviceId()
	 * 
	 * Sets the device ID
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * getUserId()
	 * 
	 * Returns the user ID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * setUserId()
	 * 
	 * Sets the user ID
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * getAutoShow()
	 * 
	 * Returns the value of autoShow
	 */
	public Boolean getAutoShow() {
		return autoShow;
	}

	/**
	 * setAutoShow()
	 * 
	 * Sets the value of autoShow
	 */
	public void setAutoShow(Boolean auto) {
		autoShow = auto;
	}

	/**
	 * getAutoCancel()
	 * 
	 * Returns the value of autoCancel
	 */
	public Boolean getAutoCancel() {
		return autoCancel;
	}

	/**
	 * setAutoCancel()
	 * 
	 * Sets the value of autoCancel
	 */
	public void setAutoCancel(Boolean auto) {
		autoCancel = auto;
	}

	/**
	 * getDisplayMessage
	 * 
	 * Returns the value of displayMessage
	 */
	public Boolean getDisplayMessage() {
		return displayMessage;
	}

	/**
	 * setDisplayMessage()
	 * 
	 * Sets the value of displayMessage
	 */
	public void setDisplayMessage(Boolean auto) {
		displayMessage = auto;
	}

	/**
	 * setIntentReceiver()
	 * 
	 * Sets the BroadcastReceiver that implements the behavior that gets triggered by the Push Service
	 */
	public void setIntentReceiver(Class<? extends BaseIntentReceiver> receiver) {
		// Set this before enableNotifications() runs so its broadcast reaches the new class; until
		// then DefaultIntentReceiver is used.
		intentReceiver = receiver;
	}

	/**
	 * getIntentReceiver()
	 * 
	 * Gets the BroadcastReceiver that implements the behavior that gets triggered by the Push Service
	 */
	public Class<? extends BroadcastReceiver> getIntentReceiver() {
		return intentReceiver;
	}

	/**
	 * getNotificationLayout
	 * 
	 * Returns the notification layout resource ID.
	 */
	public int getNotificationLayout() {
		return notificationLayout;
	}

	/**
	 * setNotificationLayout
	 * 
	 * Set the notification layout resource file, so that it overrides the default one.
	 */
	public void setNotificationLayout(int layout) {
		// Takes a layout resource id, which replaces the default container layout for every later
		// caller of getNotificationLayout().
		notificationLayout = layout;
	}

	/* ---- End Accessors --------------------------------- */

	/**
	 * getDefaultProperties()
	 * 
	 * Reads the properties file and returns the Properties.
	 */
	private Properties getDefaultProperties() {
		// Reading assets goes through applicationContext, which stays null until launch() stores
		// it, so this check must come first.
		if (!setup)
			throw new RuntimeException("Please call launch() first.");
		Properties props = new Properties();
		try {
			// The inner finally closes the asset stream even when load() throws partway through.
			InputStream config = applicationContext.getAssets().open("notificareconfig.properties");
			try {
				props.load(config);
			} finally {
				config.close();
			}
		} catch (IOException e) {
			// An unreadable file is only logged. With a missing file the returned Properties is
			// empty, so getApiBaseUrl() falls back to PUSH_API_BASE_URL and gcmSender is null.
			Log.e(TAG, "Failed to open Notificare config property file", e);
		}
		return props;
	}

	/**
	 * launch()
	 * 
	 * Start the Notificare SDK. This should be called in the Application subclass.
	 */
	public void launch(Application application) {
		// A second call throws. That includes a call after a first one that failed in the GCM
		// checks, because setup is already set by then.
		if (setup)
			throw new RuntimeException("You can only call launch() once.");
		// Must come before getDefaultProperties(), which throws while setup is false.
		setup = true;

		setApplicationContext(application.getApplicationContext());
		properties = getDefaultProperties();

		// GCMRegistrar throws if the device can't use GCM or the manifest lacks the entries GCM
		// needs. launch() therefore fails at startup rather than on the first push call.
		GCMRegistrar.checkDevice(application);
		GCMRegistrar.checkManifest(application);
	}

	/**
	 * enableNotifications()
	 * 
	 * Enable receiving push notifications.
	 */
	public void enableNotifications() {
		// Throws before any GCM call when launch() hasn't stored the context and properties.
		if (!setup)
			throw new RuntimeException("Please call launch() first.");

		// Check if we're already registered; if not, start registering
		String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
		if (regId.equals("")) {
			// Starts GCM registration with the gcmSender property. Nothing is broadcast on this
			// branch, because GCM delivers the result separately.
			GCMRegistrar.register(getApplicationContext(), properties.getProperty("gcmSender"));
		} else {
			// isRegisteredOnServer() only changes the log line; the broadcast below goes out
			// either way.
			if(GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
				Log.d(TAG, "Already registered on API");
			} else {
				Log.d(TAG, "Not yet registered on API");
			}
			
			// Already registered; send out intent so any interested party can pick this up
			final Intent intent = new Intent(getApplicationContext(), getIntentReceiver());
			intent.setAction(INTENT_ACTION_REGISTRATION_FINISHED);
			intent.putExtra(INTENT_EXTRA_DEVICE_ID, regId);
			getApplicationContext().sendBroadcast(intent);
		}
	}

	/**
	 * disableNotifications()
	 * 
	 * Disable receiving push notifications.
	 */
	public void disableNotifications() {
		if (!setup)
			throw new RuntimeException("Please call launch() first.");
		// Asks GCM to drop the registration only. It does not call unregisterDevice() against the
		// push API.
		GCMRegistrar.unregister(getApplicationContext());
	}

	/**
	 * registerDevice()
	 * 
	 * Register the current device for receiving targeted push messages.
	 */
	public void registerDevice(String deviceId) {
		// Each overload fills its missing arguments with null, and every chain ends in the
		// four-argument version. A null userId or userName is left out of the JSON body.
		registerDevice(deviceId, null, null, null);
	}

	public void registerDevice(String deviceId, String userId) {
		registerDevice(deviceId, userId, null, null);
	}

	public void registerDevice(String deviceId, String userId, String userName) {
		registerDevice(deviceId, userId, userName, null);
	}

	public void registerDevice(NotificareCallback<String> callback) {
		// Reuses the ids saved by an earlier registerDevice(). A userName is never stored, so this
		// overload never resends one.
		if (getUserId() != null) {
			registerDevice(getDeviceId(), getUserId(), callback);
		} else {
			registerDevice(getDeviceId(), callback);
		}
	}

	public void registerDevice(String deviceId, NotificareCallback<String> callback) {
		registerDevice(deviceId, null, null, callback);
	}

	public void registerDevice(String deviceId, String userId, NotificareCallback<String> callback) {
		registerDevice(deviceId, userId, null, callback);
	}

	public void registerDevice(final String deviceId, final String userId, final String userName, final NotificareCallback<String> callback) {
		Log.d(TAG, "Register device called");

		Request request = null; 

		final JSONObject params = new JSONObject();
		try {
			params.put("deviceID", deviceId);
			// The ids are stored before the request is built, so they stay set even when the API
			// call later fails.
			setDeviceId(deviceId);
			if (userId != null) {
				params.put("userID", userId);
				setUserId(userId);
			}
			if (userName != null) {
				params.put("userName", userName);
			}
			// Example body: deviceID, optional userID and userName, osVersion, appVersion,
			// sdkVersion 1.0-RC8, platform Android, transport GCM and deviceString.
			params.put("osVersion", android.os.Build.VERSION.RELEASE);
			params.put("appVersion", getAppVersionName());
			params.put("sdkVersion", getSDKVersionName());
			params.put("platform", "Android");
			params.put("transport", "GCM");
			params.put("deviceString", getDeviceString());

			// A malformed apiBaseUrl property ends in the MalformedURLException branch below, and
			// no request is made.
			final URL url = new URL(getApiBaseUrl() + "/device");

			request = new Request(url, "POST", true, params, new Callback() {
				@Override
				public void onStart() {
					Log.d(TAG, "Request started: registerDevice");
				}

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "Request completed: registerDevice: " + String.valueOf(response.getResponseCode()));

					// A Response error takes priority. Otherwise success hands back the same
					// deviceId that was sent.
					if (response.getError() != null) {
						Log.d(TAG, response.getError().getMessage());
						// In this method the callback is optional, and each use of it is
						// null-checked.
						if (callback != null) callback.onError(response.getError());
					} else {
						Log.d(TAG, response.getResponseString());
						if (callback != null) callback.onSuccess(deviceId);
					}
				}
			});

			request.call();
		}
		catch (final JSONException e) {
			if (callback != null) callback.onError(new NotificareError(e.getMessage()));
		}
		catch (final MalformedURLException e) {
			if (callback != null) callback.onError(new NotificareError(e.getMessage()));
		}
	}

	/**
	 * unregisterDevice()
	 * 
	 * Unregister the current device for receiving targeted push messages.
	 */
	public void unregisterDevice(NotificareCallback<Boolean> callback) {
		// Uses the id stored by registerDevice(). Unregistering doesn't clear that stored id.
		unregisterDevice(getDeviceId(), callback);
	}

	public void unregisterDevice(final String deviceId, final NotificareCallback<Boolean> callback) {
		Log.d(TAG, "Unregister device called");

		Request request = null;
		final JSONObject parameters = new JSONObject();

		try {
			parameters.put("deviceID", deviceId);
			// The device is named in the path, for example base + /device/abc, and the DELETE
			// request is built with a null body.
			final URL url = new URL(getApiBaseUrl() + "/device/" + deviceId);
			
			request = new Request(url, "DELETE", true, null, new Callback() {
				@Override
				public void onStart() {
					Log.d(TAG, "Request started: unregisterDevice");
				}

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "Request completed: unregisterDevice: " + String.valueOf(response.getResponseCode()));

					if (response.getError() != null) {
						Log.d(TAG, response.getError().getMessage());
						if (callback != null) callback.onError(response.getError());
					} else {
						Log.d(TAG, response.getResponseString());
						if (callback != null) callback.onSuccess(true);
					}
				}
			});

			request.call();
		} catch (JSONException e) {
			if (callback != null) callback.onError(new NotificareError(e.getMessage()));
		} catch (MalformedURLException e) {
			if (callback != null) callback.onError(new NotificareError(e.getMessage()));
		}
	}

	/**
	 * updateLocation()
	 * 
	 * Update the current device's location for sending location targeted push messages.
	 */
	public void updateLocation(Location location, final NotificareCallback<Boolean> callback) {
		// Here and in the methods below, callback is invoked without a null check, so callers must
		// pass one.
		updateLocation(getDeviceId(), location, callback);
	}

	public void updateLocation(final String deviceId, Location location, final NotificareCallback<Boolean> callback) {
		Log.d(TAG, "Update location called");

		try {
			final JSONObject parameters = new JSONObject();
			// Only latitude and longitude are sent; the Location's other fields are not included.
			parameters.put("latitude", location.getLatitude());
			parameters.put("longitude", location.getLongitude());

			final URL url = new URL(getApiBaseUrl() + "/device/" + deviceId);

			// PUT to the device resource, with the coordinates as the JSON body.
			final Request request = new Request(url, "PUT", true, parameters, new Callback() {
				@Override
				public void onStart() {
					Log.d(TAG, "Request started: updateLocation");
				}

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "Request completed: updateLocation: " + String.valueOf(response.getResponseCode()));

					if (response.getError() != null) {
						Log.d(TAG, response.getError().getMessage());
						callback.onError(response.getError());
					} else {
						Log.d(TAG, response.getResponseString());
						callback.onSuccess(true);
					}
				}
			});
			
			request.call();
		} catch (MalformedURLException e) {
			callback.onError(new NotificareError(e.getMessage()));
		} catch (JSONException e) {
			callback.onError(new NotificareError(e.getMessage()));
		}
	}

	/**
	 * addDeviceTags()
	 * 
	 * Add tags to the current device for sending tag targeted push messages.
	 */
	public void addDeviceTags(ArrayList<String> tags, final NotificareCallback<Boolean> callback) {
		addDeviceTags(getDeviceId(), tags, callback);
	}

	public void addDeviceTags(final String deviceId, ArrayList<String> tags, final NotificareCallback<Boolean> callback) {
		Log.d(TAG, "Add device tags called");

		try {
			JSONObject parameters = new JSONObject();
			// The list becomes a JSON array. Tags a and b give {"tags":["a","b"]}, sent to the
			// device's addtags path.
			parameters.put("tags", new JSONArray(tags));

			URL url = new URL(getApiBaseUrl() + "/device/" + deviceId + "/addtags");

			Request request = new Request(url, "PUT", true, parameters, new Callback() {
				@Override
				public void onStart() {
					Log.d(TAG, "Request started: addDeviceTags");
				}

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "Request completed: addDeviceTags: " + String.valueOf(response.getResponseCode()));

					if (response.getError() != null) {
						Log.d(TAG, response.getError().getMessage());
						callback.onError(response.getError());
					} else {
						Log.d(TAG, response.getResponseString());
						callback.onSuccess(true);
					}
				}
			});

			request.call();
		} catch (MalformedURLException e) {
			callback.onError(new NotificareError(e.getMessage()));
		} catch (JSONException e) {
			callback.onError(new NotificareError(e.getMessage()));
		}
	}

	/**
	 * removeDeviceTag()
	 * 
	 * Remove a tag from the current device.
	 */
	public void removeDeviceTag(String tag, final NotificareCallback<Boolean> callback) {
		removeDeviceTag(getDeviceId(), tag, callback);
	}

	public void removeDeviceTag(final String deviceId, String tag, final NotificareCallback<Boolean> callback) {
		Log.d(TAG, "Remove device tag called");

		try {
			JSONObject parameters = new JSONObject();
			// One tag per request, carried in the body rather than the path.
			parameters.put("tag", tag);

			URL url = new URL(getApiBaseUrl() + "/device/" + deviceId + "/removetag");

			Request request = new Request(url, "PUT", true, parameters, new Callback() {
				@Override
				public void onStart() {
					Log.d(TAG, "Request started: removeDeviceTag");
				}

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "Request completed: removeDeviceTag: " + String.valueOf(response.getResponseCode()));

					if (response.getError() != null) {
						Log.d(TAG, response.getError().getMessage());
						callback.onError(response.getError());
					} else {
						Log.d(TAG, response.getResponseString());
						callback.onSuccess(true);
					}
				}
			});

			request.call();
		} catch (MalformedURLException e) {
			callback.onError(new NotificareError(e.getMessage()));
		} catch (JSONException e) {
			callback.onError(new NotificareError(e.getMessage()));
		}
	}

	/**
	 * clearDeviceTags()
	 * 
	 * Clear all tags from the current device.
	 */
	public void clearDeviceTags(NotificareCallback<Boolean> callback) {
		clearDeviceTags(getDeviceId(), callback);
	}

	public void clearDeviceTags(final String deviceId, final NotificareCallback<Boolean> callback) {
		Log.d(TAG, "Clear device tags called");

		try {
			// No body is sent; the cleartags path alone names the action. Only building the URL
			// can fail before the request, which is why there is a single catch.
			URL url = new URL(getApiBaseUrl() + "/device/" + deviceId + "/cleartags");

			Request request = new Request(url, "PUT", true, null, new Callback() {
				@Override
				public void onStart() {
					Log.d(TAG, "Request started: clearDeviceTags");
				}

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "Request completed: clearDevicetags: " + String.valueOf(response.getResponseCode()));

					if (response.getError() != null) {
						Log.d(TAG, response.getError().getMessage());
						callback.onError(response.getError());
					} else {
						Log.d(TAG, response.getResponseString());
						callback.onSuccess(true);
					}
				}
			});

			request.call();
		} catch (MalformedURLException e) {
			callback.onError(new NotificareError(e.getMessage()));
		}
	}

	/**
	 * fetchNotification()
	 * 
	 * Fetches a Notification object from its notification ID.
	 */
	public void fetchNotification(String notificationId, final NotificareCallback<NotificareNotification> callback) {
		Log.d(TAG, "Fetch notification called");

		Request request = null;

		try {
			// The notification id is appended exactly as given, with no encoding.
			URL url = new URL(getApiBaseUrl() + "/notification/" + notificationId);
			
			request = new Request(url, "GET", true, null, new Callback() {
				@Override
				public void onStart() {
					Log.d(TAG, "Request started: fetchNotification");
				}

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "Request completed: fetchNotification: " + String.valueOf(response.getResponseCode()));

					if (response.getError() != null) {
						Log.d(TAG, response.getError().getMessage());
						callback.onError(response.getError());
					} else {
						Log.d(TAG, response.getResponseString());
						
						NotificareNotification notification = null;
						try {
							
							// Expects the response data to hold a notification object; a missing
							// key throws JSONException and ends in the generic parse error.
							JSONObject notificationData = response.getResponseData().getJSONObject("notification");
							notification = new NotificareNotification(notificationData);
							
							callback.onSuccess(notification);
						} catch (JSONException e) {
							
							Log.e(TAG, e.getMessage());
							
							// Return callback with error
							callback.onError(new NotificareError("JSON parse error"));
						} catch (NotificareError e) {
							// NotificareError extends Throwable, so an error thrown in the try
							// block arrives here and is passed to the callback unchanged.
							Log.e(TAG, e.getMessage());
							callback.onError(e);
						}
					}
				}
			});

			request.call();
		} catch (MalformedURLException e) {
			callback.onError(new NotificareError(e.getMessage()));
		}
	}

	/**
	 * createReply()
	 * 
	 * Sends back a reply for an action executed by the user containing the result.
	 */
	public void createReply(String notification, String message, HashMap<String, Object> extras,
			final NotificareCallback<Boolean> callback) {

		Log.d(TAG, "Create reply called");

		final JSONObject parameters = new JSONObject();
		try {
			// The message is sent under label. userID and deviceID are added only when this
			// instance holds them.
			parameters.put("notification", notification);

			if (getUserId() != null) {
				parameters.put("userID", getUserId());
			}

			if (getDeviceId() != null) {
				parameters.put("deviceID", getDeviceId());
			}

			parameters.put("label", message);
			// As in createEvent, "data" is left out when extras is null.
			if (extras != null) {
				parameters.put("data", new JSONObject(extras));
			}

			// Posted to base + /reply/, which has a trailing slash, unlike the device endpoints.
			final URL url = new URL(getApiBaseUrl() + "/reply/");

			final Request request = new Request(url, "POST", true, parameters, new Callback() {
				@Override
				public void onStart() {
					Log.d(TAG, "Request started: createReply");
				}

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "Request completed: createReply: " + String.valueOf(response.getResponseCode()));

					if (response.getError() != null) {
						Log.d(TAG, response.getError().getMessage());
						callback.onError(response.getError());
					} else {
						Log.d(TAG, response.getResponseString());
						callback.onSuccess(true);
					}
				}
			});

			request.call();
			
		} catch (final JSONException e) {
			// Any JSON failure is reported with a fixed message, and the original exception text
			// is dropped.
			callback.onError(new NotificareError("JSON error"));
		} catch (final MalformedURLException e1) {
			callback.onError(new NotificareError(e1.getMessage()));
		}
	}

	/**
	 * createEvent()
	 * 
	 * Create an event to log a particular action for analytical purposes.
	 */
	public void createEvent(final String sessionID, final String type, HashMap<String, Object> extras,
			final NotificareCallback<Boolean> callback) {

		// Passes a null notification, so the event body carries no notification key.
		createEvent(sessionID, type, null, extras, callback);
	}

	/**
	 * createEvent()
	 * 
	 * Create an event, optionally linked to a notification.
	 */
	public void createEvent(String sessionID, String type, String notification, HashMap<String, Object> extras,
			final NotificareCallback<Boolean> callback) {
		
		Log.d(TAG, "Create event called");

		final JSONObject parameters = new JSONObject();
		try {
			// Example: sessionID s1 and type t are always sent. notification, userID, deviceID and
			// data are added only when each is non-null.
			parameters.put("sessionID", sessionID);
			parameters.put("type", type);

			if (notification != null) {
				parameters.put("notification", notification);
			}

			if (getUserId() != null) {
				parameters.put("userID", getUserId());
			}

			if (getDeviceId() != null) {
				parameters.put("deviceID", getDeviceId());
			}

			if (extras != null) {
				parameters.put("data", new JSONObject(extras));
			}

			// Posts one event per call to base + /event/, with the same error handling as
			// createReply().
			final URL url = new URL(getApiBaseUrl() + "/event/");

			final Request request = new Request(url, "POST", true, parameters, new Callback() {
				@Override
				public void onStart() {
					Log.d(TAG, "Request started: createEvent");
				}

				@Override
				public void onCompleted(Response response) {
					Log.d(TAG, "Request completed: createEvent: " + String.valueOf(response.getResponseCode()));

					if (response.getError() != null) {
						Log.d(TAG, response.getError().getMessage());
						callback.onError(response.getError());
					} else {
						Log.d(TAG, response.getResponseString());
						callback.onSuccess(true);
					}
				}
			});
			
			request.call();
			
		} catch (final JSONException e) {
			callback.onError(new NotificareError("JSON error"));
		} catch (final MalformedURLException e1) {
			callback.onError(new NotificareError(e1.getMessage()));
		}
	}

	/**
	 * cancelNotifications
	 * 
	 * Remove all notifications currently displayed by this app from the notification drawer.
	 */
	public void cancelNotifications() {
		// cancelAll clears only this app's notifications.
		NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}

	/**
	 * cancelNotification
	 * 
	 * Remove a notification currently displayed by this app from the notification drawer.
	 */
	public void cancelNotification(String tag) {
		NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Matches only a notification posted with this tag and id 0. Ones posted with another id
		// stay in the drawer.
		nMgr.cancel(tag, 0);
	}
}
