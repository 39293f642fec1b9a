package app.velbevia.listener;

/**
 * <h1>The abstract Call Listener class</h1> Receives the call state changes
 * detected by the call detection module.
 * 
 */
public abstract class CallStateListener {

	/**
	 * This method will get call when the incoming call in start.
	 *
	 * @param phoneNumber the phone number
	 */
	abstract public void onIncomingStart(final String phoneNumber);
	/**
	 * This method will get call when the incoming call in ends.
	 *
	 * @param phoneNumber the phone number
	 */
	abstract public void onIncomingEnd(final String phoneNumber);

	/**
	 * This method will get call when the outgoing call in starts.
	 * 
	 * @param phoneNumber the phone number
	 */
	abstract public void onOutgoingStart(final String phoneNumber);


	/**
	 * This method will get call when the outgoing call in ends.
	 * 
	 * @param phoneNumber the phone number
	 */
	abstract public void onOutgoingEnd(final String phoneNumber);
}
