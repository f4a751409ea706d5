/*
 * Draws a vertical scroll bar at the right screen edge, using sizes from ScreenMetrics. Callers
 * set range and position, and draw works out the thumb's size and place on each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {

	// 颜色
	public static int trackColor = 0x00B3B7BE;
	public static int thumbColor = 0x000066DD;
	
	// 属性
	private int position = 0;
	private int range = 0;
	private int thumbHeight;
	private int thumbY;
	private boolean pinnedTop = false;
	private boolean pinnedBottom = false;

	public final void draw(Graphics g) {
		// 调整拇指高度
		if (range > ScreenMetrics.listHeight) {
			thumbHeight = (ScreenMetrics.listHeight * ScreenMetrics.listHeight)
					/ range;
		}
		// 调整拇指位置
		if (range > (ScreenMetrics.barTop << 1)) {
			thumbY = (ScreenMetrics.barTop + ((position - ScreenMetrics.barTop) * (ScreenMetrics.listHeight - thumbHeight))
					/ (range - (ScreenMetrics.barTop << 1)));
		}
		// 上部固定
		if (thumbY <= ScreenMetrics.barTop || pinnedTop) {
			thumbY = ScreenMetrics.barTop;
		}
		// 下部固定
		int temp = ScreenMetrics.listHeight + ScreenMetrics.barTop - thumbHeight;
		if (thumbY >= temp || (pinnedBottom && thumbY != temp)) {
			thumbY = temp;
		}

		// 绘制滚动条
		g.setColor(trackColor);
		g.fillRect(ScreenMetrics.screenWidth - ScreenMetrics.padding,
				ScreenMetrics.barTop, ScreenMetrics.padding,
				ScreenMetrics.listHeight);
		g.setColor(thumbColor);
		g.fillRoundRect(ScreenMetrics.screenWidth - ScreenMetrics.padding +1, thumbY,
				ScreenMetrics.padding-2, thumbHeight, 6, 6);
	}

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final int getRange() {
		return range;
	}

	public final void setRange(int range) {
		this.range = range;
	}
	
	public final boolean isPinnedTop() {
		return pinnedTop;
	}
	
	public final void setPinnedTop(boolean pinned) {
		this.pinnedTop = pinned;
	}
	
	public final boolean isPinnedBottom() {
		return pinnedBottom;
	}
	
	public final void setPinnedBottom(boolean pinned) {
		this.pinnedBottom = pinned;
	}
}
