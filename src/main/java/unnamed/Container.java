package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text run (type 4). paint wraps the text into Box lines at the line layout's width; the node's
 * own box covers all its lines.
 */
public final class Container extends PageRecord {
	private String text = "";
	private int color;
	private boolean link;
	private boolean customColor;
	private boolean focused;
	private Vector boxes = null;

	/**
	 * Record layout (tag 4), ints little-endian:
	 * S text (int32 byte length, then UTF-16LE); i colour (0xRRGGBB, 0 = none);
	 * i link (1 = the run is inside a link); i par (the id of the open parent).
	 * Returns the offset after the record.
	 */
	public final int parse(byte[] data, int offset, PageLoader loader) {
		int length = bytesToInt(extract4(data, offset));
		offset += 4;
		StringBuffer sb = new StringBuffer();
		for (int i = offset; i < offset + length; i += 2) {
			sb.append((char) bytesToInt(extract2(data, i)));
		}
		offset += length;
		text = sb.toString();

		color = bytesToInt(extract4(data, offset));
		offset += 4;
		link = bytesToInt(extract4(data, offset)) == 1;
		offset += 4;
		int parentId = bytesToInt(extract4(data, offset));
		offset += 4;

		setParent(loader.popNodeById(parentId));
		setType(4);
		return offset;
	}

	/**
	 * Fills the rest of the current line, then whole lines, breaking after the last space that
	 * fits when there is one, else between characters (CJK text breaks anywhere).
	 */
	public final void paint(LineLayout layout) {
		boxes = new Vector();
		Font font = ScreenMetrics.font;
		int h = ScreenMetrics.fontHeight;
		int len = text.length();
		int start = 0;
		int left = 0, top = 0, right = 0, bottom = 0;
		while (start < len) {
			int room = layout.getRemainingWidth();
			int w = 0;
			int end = start;
			while (end < len && w + font.charWidth(text.charAt(end)) <= room) {
				w += font.charWidth(text.charAt(end));
				end++;
			}
			if (end < len && end > start && text.charAt(end) != ' ') {
				int space = text.lastIndexOf(' ', end - 1);
				if (space >= start) {
					end = space + 1;
					w = font.substringWidth(text, start, end - start);
				} else if (text.charAt(end) < 0x2E80 && text.charAt(end - 1) < 0x2E80 && layout.lastItem() != null) {
					// A word that does not fit after other items moves to the next line whole.
					end = start;
				}
			}
			if (end == start) {
				// Nothing fits: go to a fresh line, or on a fresh line take one character.
				if (layout.newLine()) {
					continue;
				}
				end = start + 1;
				w = font.charWidth(text.charAt(start));
			}
			Box box = new Box(start, end - start);
			box.setBounds(layout.getCursorX(), layout.getCursorY(), w, h);
			boxes.addElement(box);
			if (boxes.size() == 1) {
				left = box.getX();
				top = box.getY();
				right = left + w;
			}
			if (box.getX() < left) {
				left = box.getX();
			}
			if (box.getX() + w > right) {
				right = box.getX() + w;
			}
			bottom = box.getY() + h;
			layout.addItem(this, h);
			layout.advance(w, 0);
			start = end;
			if (start < len) {
				// the space the line broke at is not carried to the start of the next line
				if (text.charAt(start) == ' ') {
					start++;
				}
				layout.newLine();
			}
		}
		setX(left);
		setWidth(top);
		setHeight(right - left);
		setDepth(bottom - top);
	}

	public final Vector getBoxes() {
		return boxes;
	}

	public final String getText() {
		return text;
	}

	public final boolean isFocused() {
		return focused;
	}

	public final void setVisible(boolean visible) {
		this.focused = visible;
	}

	public final boolean hasCustomColor() {
		return customColor;
	}

	public final void setCustomColor(boolean customColor) {
		this.customColor = customColor;
	}

	public final int getColor() {
		return color;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final boolean isLink() {
		return link;
	}
}
