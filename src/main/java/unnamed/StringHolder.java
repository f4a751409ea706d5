package unnamed;

/**
 * Mutable holder for one string, null until setValue.
 */
public final class StringHolder {

	private String value;

	public final String getValue() {
		return this.value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

}
