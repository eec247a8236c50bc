package re.notifica.api;

/**
 * Follows one Request: onStart when it is sent, onCompleted on the main thread with its Response.
 */
public interface Callback {

	/**
	 * Runs on the thread that calls Request.call, before anything is sent.
	 */
	public void onStart();

	public void onCompleted(Response response);
}
