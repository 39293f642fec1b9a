package app.crypto2;

/**
 * The type Encrypted value.
 */
public class EncryptedValue {

	/**
	 * The Value.
	 */
	public String value;

	public String tag;

	/**
	 * Instantiates a new Encrypted value.
	 *
	 * @param value the value
	 */
	public EncryptedValue(String value) {
		// Kept exactly as passed; this class does no encryption itself.
		this.value = value;
		this.tag = value;
	}
}
