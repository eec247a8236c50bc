package re.notifica;

/**
 * This extends Throwable, not Exception, so a catch of Exception does not catch it and callers
 * must name it.
 */
public class NotificareError extends Throwable {
	
	/* ---- Class constants	--------------------------------- */
	private static final long serialVersionUID = 1L;

	/**
	 * NotificareError()
	 *
	 * The constructor. Initialize a new instance of the NotificareError object.
	 */
	public NotificareError(String message) {
		super(message);
	}
	
	/**
	 * NotificareError()
	 *
	 * The constructor. Initialize a new instance of the NotificareError object
	 * with the text of a string resource.
	 */
	public NotificareError(int messageResourceId) {
		// launch() must have run first, since the application context is null until then.
		super((String)Notificare.shared().getApplicationContext().getResources().getText(messageResourceId));
	}
	
}
