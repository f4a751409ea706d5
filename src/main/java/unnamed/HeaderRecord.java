package unnamed;

/**
 * The header at the start of a DomData body.
 */
public final class HeaderRecord extends PageRecord {
	private int version;
	private String url = null;

	/**
	 * Header layout, ints little-endian: i version (1); S page URL (int32 byte length, then
	 * UTF-16LE). The URL becomes the loader's requestUrl only when that is still null or empty
	 * (a bundled page has no RequestURL header). Returns the offset after the header.
	 */
	public final int parse(byte[] data, int offset, PageLoader loader) {
		version = bytesToInt(extract4(data, offset));
		offset += 4;
		int length = bytesToInt(extract4(data, offset));
		offset += 4;
		StringBuffer sb = new StringBuffer();
		for (int i = offset; i < offset + length; i += 2) {
			sb.append((char) bytesToInt(extract2(data, i)));
		}
		offset += length;
		url = sb.toString();
		if (loader.requestUrl == null || loader.requestUrl.equals("")) {
			loader.requestUrl = url;
		}
		return offset;
	}
}
