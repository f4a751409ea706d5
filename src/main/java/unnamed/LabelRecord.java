/*
 * Decodes a label from the offset: a four-byte code, one skipped four-byte int, then a byte length
 * and that many bytes of two-byte characters as the caption. Returns the offset just past the
 * caption.
 */
package unnamed;

public final class LabelRecord extends PageRecord {

	private int code;
	private String caption;

	public LabelRecord() {
		super();
		caption = null;
	}

	public final int parse(byte data[], int offset, PageLoader context) {
		int code_value = bytesToInt(extract4(data, offset));
		offset += 4;
		extract4(data, offset);
		offset += 4;
		int lbValue = bytesToInt(extract4(data, offset));
		offset += 4;
		StringBuffer sb = new StringBuffer();
		for (int n = offset; n < offset + lbValue; n += 2) {
			byte tmp[] = extract2(data, n);
			sb.append((char) bytesToInt(tmp));
		}

		code = code_value;
		String rv = sb.toString();
		caption = rv;
		int end = offset + lbValue;
		return end;
	}

	public final int getCode() {
		return code;
	}

	public final String getCaption() {
		return caption;
	}
}
