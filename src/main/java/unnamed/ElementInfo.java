/*
 * Plain holder for one element's URL, text, record id and size, which stay null or zero until set;
 * each getter returns what its setter last stored.
 */
package unnamed;

public final class ElementInfo {

	private String url;
	private String text;
	private int recordId;
	private int size;

	public ElementInfo() {
		url = null;
		text = null;
		recordId = 0;
		size = 0;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String t) {
		text = t;
	}

	public final int getRecordId() {
		return recordId;
	}

	public final void setRecordId(int recordId) {
		this.recordId = recordId;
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
