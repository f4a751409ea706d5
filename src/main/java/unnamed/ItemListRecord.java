/*
 * Decodes a list record of type 26 and lays it out as a box wide enough for its widest option
 * title. The record holds a title, a kind, a linked child and a counted series of options, each
 * with a title and a URL. Widths measured during parse reach paint through maxWidth, so parse has
 * to run first.
 */
package unnamed;

import java.util.Vector;

public final class ItemListRecord extends PageRecord {
	private String name;
	private String description;
	private PageRecord child;
	private int kind;
	private int count;
	private Vector items;
	private int maxWidth;

	public ItemListRecord() {
		name = null;
		description = null;
		child = null;
	}

	/**
	 * Layout from idx: title length and two-byte characters, kind, one skipped int, child index,
	 * entry count, the entries, then the parent index. Returns the offset after that index.
	 */
	public final int parse(byte data[], int idx, PageLoader context) {
		int byes1 = bytesToInt(extract4(data, idx));
		idx += 4;
		StringBuffer sb = new StringBuffer();
		int max = idx + byes1;
		for (int j = idx; j < max; j += 2)
			sb.append((char) bytesToInt(extract2(data, j)));

		String name_value = sb.toString();
		idx += byes1;
		int data_type = bytesToInt(extract4(data, idx));
		idx += 4;
		extract4(data, idx);
		idx += 4;
		int child_index = bytesToInt(extract4(data, idx));
		idx += 4;
		int entry_count = bytesToInt(extract4(data, idx));
		idx += 4;
		Vector bookmarks = new Vector();
		for (int i = 0; i < entry_count; i++) {
			// the leading int is the entry's byte size; every option starts unpicked
			int share = bytesToInt(extract4(data, idx));
			int cur = idx;
			int position = 0;
			idx += 4;
			int slots = bytesToInt(extract4(data, idx));
			idx += 4;
			StringBuffer sb2 = new StringBuffer();
			max = idx + slots;
			for (int m = idx; m < max; m += 2)
				sb2.append((char) bytesToInt(extract2(data, m)));

			String title_value = sb2.toString();
			idx += slots;
			slots = bytesToInt(extract4(data, idx));
			idx += 4;
			sb2 = new StringBuffer();
			max = idx + slots;
			for (int o = idx; o < max; o += 2)
				sb2.append((char) bytesToInt(extract2(data, o)));

			String url_value = sb2.toString();
			idx += slots;
			SelectOption item = new SelectOption();
			item.setSelected(position);
			item.setTitle(title_value);
			item.setUrl(url_value);
			if (title_value != null) {
				// charsWidth measures the title in pixels with the screen font; maxWidth keeps the
				// largest value across all entries.
				int length = title_value.length();
				int width = ScreenMetrics.font.charsWidth(
						title_value.toCharArray(), 0, length);
				if (width > maxWidth)
					maxWidth = width;
			}
			bookmarks.addElement(item);
			// Jumps by the entry's declared size from its start, so an entry at 100 with size 40
			// puts the next one at 140 even if its strings ended at 130.
			idx = cur + share;
		}

		int parent_index = bytesToInt(extract4(data, idx));
		idx += 4;
		PageRecord parentRef = context.popNodeById(parent_index);
		setParent(parentRef);
		name = name_value;
		kind = data_type;
		child = context.findFormById(child_index);
		items = bookmarks;
		count = entry_count;
		setType(26);
		return idx;
	}

	public final void paint(LineLayout layout) {
		int spacing = layout.getSpacing();
		int padding = 5;
		if (maxWidth < 20)
			maxWidth = 20;
		// Titles narrower than 20 pixels count as 20, so with maxWidth 12 and spacing 2 the width
		// is 20 + 5 + 6 = 31. The height is one font line per unit of kind.
		int width = maxWidth + padding + (spacing * 3);
		int height = ScreenMetrics.fontHeight * kind;
		int remaining = layout.getRemainingWidth();
		if (width > remaining) {
			layout.newLine();
			remaining = layout.getRemainingWidth();
			if (width > remaining)
				width = remaining;
		}
		setX(layout.getCursorX());
		setWidth(layout.getCursorY());
		setHeight(width);
		setDepth(height);
		layout.addItem(this, getDepth());
		layout.advance(width, 0);
	}

	public final Vector getItems() {
		return items;
	}

	public final int getKind() {
		return kind;
	}

	public final int getCount() {
		return count;
	}

	public final String getTitle() {
		return name;
	}

	public final String getText() {
		return null;
	}

	public final PageRecord getChild() {
		return child;
	}
}
