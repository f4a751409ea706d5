package unnamed;

public final class ElementInfo {

	private String url;
	private String text;
	private int kind;
	private int size;

	public ElementInfo() {
		url = null;
		text = null;
		kind = 0;
		size = 0;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String t) {
		text = t;
	}

	public final int getKind() {
		return kind;
	}

	public final void setKind(int d) {
		kind = d;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String value) {
		url = value;
	}

	public final int getSize() {
		return size;
	}

	public final void setSize(int value) {
		size = value;
	}
}
