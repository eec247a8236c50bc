package re.notifica;

/**
 * Receives the outcome of an asynchronous Notificare call: exactly one of the two methods runs.
 */
public interface NotificareCallback<T> {

	public void onSuccess(T result);

	/**
	 * Server refusals also arrive here, with the server's message, as PushApiTest checks.
	 */
	public void onError(NotificareError error);
}
