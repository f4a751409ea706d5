package unnamed;

/**
 * Mutable pair of key and value strings; both stay null until their setters are called.
 */
public final class TextPair {

	// 键、值
	private String key;
	private String value;

	// 访问器
	public final String getKey() {
		return key;
	}
	public final void setKey(String key) {
		this.key = key;
	}
	public final String getValue() {
		return value;
	}
	public final void setValue(String value) {
		this.value = value;
	}
	
}
