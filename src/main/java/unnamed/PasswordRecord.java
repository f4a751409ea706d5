/*
 * Decodes a form input record and keeps its value in step with the canvas's shared variable list.
 * parse reads a name and a value, resolves the linked form by id, links this node into the popped
 * parent's child ring and stores a width in characters. On a WML card a variable that already
 * exists under the name replaces the parsed value; otherwise the parsed pair is added. paint sizes
 * a one-line box from that width, and setValue copies what the user enters back to the variables.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;

/**
 * 页面条目节点
 * 解析二进制格式的条目数据，包含名称、值、链接ID、父节点ID和索引信息
 */
public final class PasswordRecord extends PageRecord {
	private String name = null;
	private String value = null;

	private PageRecord link = null;
	private int index;

	public PasswordRecord() {
	}

	public final int parse(byte[] buf, int offset, PageLoader loader) {
		int pos = offset;

		// The leading 4-byte word is read and dropped.
		extract4(buf, pos);
		pos = pos + 4;

		int valueLen = bytesToInt(extract4(buf, pos));
		pos = pos + 4;

		StringBuffer strBuf = new StringBuffer();
		int end = pos + valueLen;

		for (int i = pos; i < end; i += 2) {
			int charVal = bytesToInt(extract2(buf, i));
			strBuf.append((char) charVal);
		}

		this.name = strBuf.toString();

		pos += valueLen;

		valueLen = bytesToInt(extract4(buf, pos));
		pos = pos + 4;

		strBuf = new StringBuffer();
		end = pos + valueLen;

		for (int i = pos; i < end; i += 2) {
			int charVal = bytesToInt(extract2(buf, i));
			strBuf.append((char) charVal);
		}

		this.value = strBuf.toString();

		pos += valueLen;

		// 读取链接ID、父节点ID和索引
		int autoVal = bytesToInt(extract4(buf, pos));
		pos = pos + 4;

		int id2 = bytesToInt(extract4(buf, pos));
		pos = pos + 4;

		int index = bytesToInt(extract4(buf, pos));
		pos = pos + 4;

		this.index = index;

		this.link = loader.findFormById(autoVal);

		// 设置父节点并标记为条目类型
		setParent(loader.popNodeById(id2));
		setType(24);

		// Only the first variable with a matching key is used, so a value set on an earlier card
		// carries over.
		if (ItemScreen.instance.isWmlCard()) {
			boolean flag = false;

			int f = 0;
			for (int count = BaseCanvas.instance.getVariables().size(); f < count; f++) {
				TextPair tp = (TextPair) BaseCanvas.instance.getVariables().elementAt(f);
				if (!tp.getKey().equals(this.name))
					continue;
				this.value = tp.getValue();
				flag = true;
				break;
			}

			if (!flag) {
				TextPair tp = new TextPair();
				tp.setKey(this.name);
				tp.setValue(this.value);
				BaseCanvas.instance.getVariables().addElement(tp);
			}

			return pos;
		}
		return pos;
	}

	public final void paint(LineLayout g) {
		// The width in characters plus 3 pixels gives the box width: 10 with charWidth 8 gives 83.
		// A zero width, or a box wider than getInitialX, falls back to getInitialX less two
		// characters.
		int boxW = this.index * ScreenMetrics.charWidth + 3;
		if (boxW <= 3 || boxW > g.getInitialX())
			boxW = g.getInitialX() - (ScreenMetrics.charWidth << 1);

		int boxH = ScreenMetrics.fontHeight;

		if (boxW > g.getRemainingWidth())
			g.newLine();

		setX(g.getCursorX());
		setWidth(g.getCursorY());
		setHeight(boxW);
		setDepth(boxH);

		g.addItem(this, getDepth());
		// The 2 extra pixels leave a gap before the next item.
		g.advance(boxW + 2, 0);
	}

	public final String getTitle() {
		return this.name;
	}

	public final String getText() {
		return this.value;
	}

	public final PageRecord getChild() {
		return this.link;
	}

	public final void setValue(String v) {
		this.value = v;
		// the WML variable of the same name follows what the user enters
		for (int f = 0; f < BaseCanvas.instance.getVariables().size(); f++) {
			TextPair tp = (TextPair) BaseCanvas.instance.getVariables().elementAt(f);
			if (tp.getKey().equals(this.name))
				tp.setValue(v);
		}
	}
}
