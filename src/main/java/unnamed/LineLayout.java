/*
 * Lays page items out left to right in rows. It tracks a cursor, the height of the tallest item in
 * the current row, and the items placed in that row. An item reads the cursor and
 * getRemainingWidth, calls newLine when it does not fit, then calls addItem and advance. newLine
 * moves the cursor down by the row height plus spacing and widens the owner's scroller range.
 */
package unnamed;

import java.util.Vector;

public final class LineLayout {
	
	private ItemScreen owner = null;

	private int initialX = 0;

	private int spacing = 0;
	private int cursorX;
	private int cursorY;
	private int extent;
	private int startX;

	/**
	 * Height of the current row: the largest value passed to addItem since the last newLine.
	 */
	private int lineHeight;
	
	private Vector items = null;
	
	private int marginTop = 0;
	private int marginLeft = 0;
	private int marginBottom = 0;
	private int baseX = 0;

	 public LineLayout(ItemScreen owner, int x) {
		 items = new Vector();
		this.owner = owner;
	    this.initialX = x;
	    this.startX = x;
	    this.cursorY = 1;
	    // The gap between rows is the right margin metric, which is 3 unless something changes it.
	    this.spacing = ScreenMetrics.rightMargin;
	    this.baseX = x;
	}

	 public final void advance(int dx, int dy) {
	    this.cursorX += dx;
	    this.cursorY += dy;
	}

	public final void addItem(PageRecord node, int i){
	    items.addElement(node);
	    if (i > this.lineHeight)
	      this.lineHeight = i;
	}
	
	public final int getRemainingWidth() {
		// Width left on the row: startX 0, extent 200 and cursorX 150 leave 50.
		return startX + this.extent - cursorX;
	}
	
	public final boolean newLine() {
		 // An empty row returns false and adds no vertical space, so repeated calls do not stack
		 // blank lines.
		 if (this.items.size() > 0) {
		      this.cursorX = this.extent;
		      this.cursorY+=this.lineHeight + this.spacing;
		      // The range uses lineHeight before it is cleared: cursorY 1, lineHeight 12 and
		      // spacing 3 give cursorY 16 and a scroller range of 31.
		      owner.getScroller().setRange(this.cursorY + this.lineHeight + this.spacing);
		      this.lineHeight = 0;
		      this.items.removeAllElements();
		      return true;
		    }
		 return false;
	}
	
	public final PageRecord lastItem() {
		return ((this.items.size() > 0) ? (PageRecord)this.items.lastElement() : null);
	}
	
	public final int getCursorX() {
		return this.cursorX;
	}
	
	public final int getCursorY() {
		return this.cursorY;
	}

	public final void setCursorX(int cursorX) {
		this.cursorX = cursorX;
	}

	public final void setCursorY(int cursorY) {
		this.cursorY = cursorY;
	}

	public final void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public final int getExtent() {
		return extent;
	}

	public final void setExtent(int extent) {
		this.extent = extent;
	}

	public final int getStartX() {
		return startX;
	}

	public final void setStartX(int startX) {
		this.startX = startX;
	}

	public final int getBaseX() {
		return baseX;
	}

	public final void setBaseX(int baseX) {
		this.baseX = baseX;
	}

	public final int getMarginTop() {
		return marginTop;
	}

	public final void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public final int getMarginLeft() {
		return marginLeft;
	}

	public final void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public final int getMarginBottom() {
		return marginBottom;
	}

	public final void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}
	
	public final int getInitialX() {
		return initialX;
	}

	public final int getSpacing() {
		return spacing;
	}
	
}
