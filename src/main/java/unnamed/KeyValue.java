/*
 * Holds one string key and its string value; both start null and change only through setters.
 */
package unnamed;

// 键值对
final class KeyValue {

	private String	key;
	private String	value;

	public final String getKey() {
		return this.key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getValue() {
		return this.value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

}
