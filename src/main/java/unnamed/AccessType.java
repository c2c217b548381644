/*
 * Maps each access kind to a fixed integer code, kept in value: unknown 0, read 1, write 2.
 */
package unnamed;

/**
	* Zugriffsart mit zugehörigem Zahlenwert.
	*/
public enum AccessType {
	ACCESS_TYPE_UNKNOWN(0),
	ACCESS_TYPE_READ(1),
	ACCESS_TYPE_WRITE(2);

	public final int value;

	AccessType(final int value) {
		this.value = value;
	}
}
