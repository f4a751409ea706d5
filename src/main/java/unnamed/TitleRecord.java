/*
 * Reads a 4-byte length in bytes, then that many bytes as two-byte chars, into the ItemScreen
 * title. A length of 6 gives 3 chars and returns offset + 10.
 */
package unnamed;

public final class TitleRecord extends PageRecord {
	public final int parse(byte[] data, int offset, PageLoader context) {
		int pos = offset;
		byte[] valueBytes = extract4(data, pos);
		int textLength = bytesToInt(valueBytes);
		pos += 4;
		StringBuffer text = new StringBuffer();

		// each character is stored as two bytes
		for (int i = pos; i < pos + textLength; i += 2) {
			valueBytes = extract2(data, i);
			text.append((char) bytesToInt(valueBytes));
		}

		ItemScreen.instance.setTitle(text.toString());
		pos += textLength;
		return pos;
	}
}
