package re.notifica.example;

import android.app.Application;

import re.notifica.Notificare;

/**
 * The example app: it starts the library as the README tells an app to.
 */
public class ExampleApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// launch must come first, since enableNotifications throws before it.
		Notificare.shared().launch(this);
		Notificare.shared().enableNotifications();
	}
}
