/*
 * Abstract drawable item that keeps one PageRecord, fixed at construction, plus a layout position
 * (offset and left) and three display flags. Subclasses supply paint and update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable items wrapping a PageRecord. Items start invisible, unselected and unfocused.
 */
public abstract class BaseItem {

	// 元素
	private PageRecord element = null;

	// 偏移、宽度
	private int offset;
	private int left;

	// 可见、选择、聚焦
	private boolean visible;
	private boolean selected;
	private boolean focused;

	// 构造
	public BaseItem(PageRecord element) {
		this.element = element;
		setVisible(false);
		setSelected(false);
		setFocused(false);
	}

	// 绘制
	public abstract void paint(Graphics g);

	// 更新
	public abstract void update(int i);

	// 访问器
	public final PageRecord getElement() {
		return element;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Unlike the other setters, setVisible is not final, so a subclass may override it. The
	 * constructor calls it, so such an override runs before the subclass's own field initialisers
	 * have run.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public final boolean isFocused() {
		return focused;
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

	public final int getOffset() {
		return offset;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final int getLeft() {
		return left;
	}

	public final void setLeft(int left) {
		this.left = left;
	}
	
}
