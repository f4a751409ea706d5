package unnamed;

public final class TextElement extends PageRecord {

	// 文本<text>
	// <title>
	private String title = null;
	// <code>
	private String code = null;
	// <xhtml-uri>
	private PageRecord content = null;

	/**
	 * Both strings use two bytes per character. They are followed by the style id and the parent
	 * id. Unlike its siblings, this node sets no type. Returns the offset just past the record.
	 */
	public final int parse(byte[] XMLStream, int offset, PageLoader loader) {
		// <title>
		int len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;

		StringBuffer buff1 = new StringBuffer();
		for (int i = offset; i < offset + len; i += 2)
			buff1.append((char) bytesToInt(extract2(XMLStream, i)));

		String title2 = buff1.toString();
		offset += len;

		// <code>
		len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;

		buff1 = new StringBuffer();
		for (int i = offset; i < offset + len; i += 2) {
			buff1.append((char) bytesToInt(extract2(XMLStream, i)));
		}

		String code2 = buff1.toString();
		offset += len;

		// <xhtml-uri>
		int style = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		// 父元素id
		int parent = bytesToInt(extract4(XMLStream, offset));
		offset += 4;

		setParent(loader.popNodeById(parent));
		title = title2;
		code = code2;
		content = loader.findFormById(style);

		return offset;
	}

	public final String getTitle() {
		return title;
	}

	public final String getText() {
		return code;
	}

	public final PageRecord getChild() {
		return content;
	}

}
