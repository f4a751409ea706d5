/*
 * Decodes a record from a byte buffer and hooks it to its parent and child records through the
 * loader, then lays it out as one row. The record holds a kind code, title, text, linked child,
 * size and caption. The getters return null or zero until parse has run.
 */
package unnamed;

public final class ComponentRecord extends PageRecord {
	private int kind;
	private String name;
	private String text;
	private PageRecord child;
	private int size;

	public ComponentRecord() {
		name = null;
		text = null;
		child = null;
	}

	/**
	 * Reads from idx a four-byte byte length and two-byte characters for the title, then the same
	 * for the text. Five ints follow (kind, child index, size, parent index, caption length), then
	 * the caption; returns the offset past the caption.
	 */
	public final int parse(byte data[], int idx, PageLoader context) {
		int nameLength = bytesToInt(extract4(data, idx));
		idx += 4;
		StringBuffer sb = new StringBuffer();
		int max = idx + nameLength;
		// A byte length of 6 gives three characters, read at idx, idx+2 and idx+4.
		for (int i = idx; i < max; i += 2)
			sb.append((char) bytesToInt(extract2(data, i)));

		String name_value = sb.toString();
		idx += nameLength;
		int ti_length = bytesToInt(extract4(data, idx));
		idx += 4;
		sb = new StringBuffer();
		max = idx + ti_length;
		for (int k = idx; k < max; k += 2)
			sb.append((char) bytesToInt(extract2(data, k)));

		String text_value = sb.toString();
		idx += ti_length;
		int data_type = bytesToInt(extract4(data, idx));
		idx += 4;
		int child_index = bytesToInt(extract4(data, idx));
		idx += 4;
		int width_value = bytesToInt(extract4(data, idx));
		idx += 4;
		int parent_index = bytesToInt(extract4(data, idx));
		idx += 4;
		int lbValue = bytesToInt(extract4(data, idx));
		idx += 4;
		sb = new StringBuffer();
		max = idx + lbValue;
		for (int n = idx; n < max; n += 2)
			sb.append((char) bytesToInt(extract2(data, n)));

		String caption = sb.toString();
		int length = idx + lbValue;
		PageRecord parentRef = context.popNodeById(parent_index);
		setParent(parentRef);
		child = context.findFormById(child_index);
		kind = data_type;
		size = width_value;
		name = name_value;
		text = text_value;
		setType(11);
		return length;
	}

	public final void paint(LineLayout layout) {
		int hiddenPadding = 2;
		int height = ScreenMetrics.fontHeight;
		int remaining = layout.getRemainingWidth();
		// With a font height of 13 and 14 pixels left, 13 + 2 > 14 wraps to a new line.
		if (height + hiddenPadding > remaining) {
			layout.newLine();
			remaining = layout.getRemainingWidth();
			if (height > remaining)
				height = remaining;
		}
		setX(layout.getCursorX());
		setWidth(layout.getCursorY());
		int stride = 4;
		// round up to a multiple of four
		while (height % stride != 0) {
			height += 1;
		}
		setHeight(height);
		setDepth(height);
		layout.addItem(this, getDepth());
		layout.advance(height + hiddenPadding, 0);
	}

	public final int getKind() {
		return kind;
	}

	public final void setKind(int value) {
		kind = value;
	}

	public final String getTitle() {
		return name;
	}

	public final String getText() {
		return text;
	}

	public final PageRecord getChild() {
		return child;
	}

	public final int getSize() {
		return size;
	}

}
