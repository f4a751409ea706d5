package unnamed;

/**
 * Previous/next page buttons of a page the server sent in parts (type 304). Parts are numbered
 * from 1; 0 means there is no such part.
 */
public final class PageNavigationNode extends PageRecord {
	private ListItem prevItem = null;
	private ListItem nextItem = null;

	/**
	 * Record layout (tag 304), ints little-endian: i previous part number (0 = none);
	 * i next part number (0 = none); i par. Returns the offset after the record.
	 */
	public final int parse(byte[] data, int offset, PageLoader loader) {
		int prev = bytesToInt(extract4(data, offset));
		offset += 4;
		int next = bytesToInt(extract4(data, offset));
		offset += 4;
		int parentId = bytesToInt(extract4(data, offset));
		offset += 4;

		if (prev != 0) {
			prevItem = new ListItem(this, prev);
			prevItem.setLabel(Settings.language == 0 ? "\u4e0a\u4e00\u9875" : "Previous");
		}
		if (next != 0) {
			nextItem = new ListItem(this, next);
			nextItem.setLabel(Settings.language == 0 ? "\u4e0b\u4e00\u9875" : "Next");
		}
		setParent(loader.popNodeById(parentId));
		setType(304);
		return offset;
	}

	public final TextButton getPrevPage() {
		return prevItem == null ? null : prevItem.getContent();
	}

	public final TextButton getNextPage() {
		return nextItem == null ? null : nextItem.getContent();
	}

	/**
	 * Places the buttons on the line like inline items; the node's box covers them.
	 */
	public final void paint(LineLayout layout) {
		int left = 0, top = 0, right = 0, bottom = 0;
		boolean first = true;
		for (int i = 0; i < 2; i++) {
			ListItem item = i == 0 ? prevItem : nextItem;
			if (item == null) {
				continue;
			}
			int w = ScreenMetrics.font.stringWidth(item.getLabel()) + (ScreenMetrics.leftMargin << 1);
			int h = ScreenMetrics.fontHeight;
			if (w > layout.getRemainingWidth()) {
				layout.newLine();
			}
			item.setBounds(layout.getCursorX(), layout.getCursorY(), w, h);
			layout.addItem(item, h);
			layout.advance(w + layout.getSpacing(), 0);
			if (first) {
				left = item.getX();
				top = item.getY();
				first = false;
			}
			left = Math.min(left, item.getX());
			top = Math.min(top, item.getY());
			right = Math.max(right, item.getX() + w);
			bottom = Math.max(bottom, item.getY() + h);
		}
		setX(left);
		setWidth(top);
		setHeight(right - left);
		setDepth(bottom - top);
	}
}
