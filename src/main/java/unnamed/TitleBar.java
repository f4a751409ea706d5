/*
 * Paints a title bar across the top of the screen, textHeight pixels tall, from static state.
 * paint first draws the background image or a colour fill, then the icon at the left, the clock at
 * the right, and the title between them. When the title is wider than the gap, it is scrolled
 * through Marquee. loadBackground and loadIcon scale their images to the bar, so images loaded
 * before paint fit it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleBar {

	public static Image	backgroundImage	= null;
	private static Image	iconImage		= null;
	public static int	backgroundColor	= 0;
	public static int	textColor		= 16777215;
	public static String		title			= null;
	public static String		statusText		= null;

	// 加载标题背景
	public static void loadBackground(String file) {
		// A failed load leaves backgroundImage null, so paint fills with backgroundColor instead.
		if ((backgroundImage = ImageUtil.loadImage(file)) != null) {
			backgroundImage = ImageUtil.scaleImage(backgroundImage, ScreenMetrics.screenWidth, ScreenMetrics.textHeight);
		}
	}

	// 加载图标
	public static void loadIcon(String file) {
		if ((iconImage = ImageUtil.loadImage(file)) != null) {
			iconImage = ImageUtil.scaleImage(iconImage, ScreenMetrics.textHeight, ScreenMetrics.textHeight);
		}
	}

	public static void paint(Graphics g) {
		int w = 0;
		int h = 0;
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.textHeight);
		}
		// The title starts after the icon: a 16-pixel icon gives 5 + 16 + 3 = 24.
		int leftPadding = 5;
		if (iconImage != null) {
			h = -1;
			w = 5;
			if (iconImage != null) {
				g.drawImage(iconImage, w, h, Graphics.TOP | Graphics.LEFT);
			}
			leftPadding = 5 + iconImage.getWidth();
			leftPadding += 3;
		}
		int rightPadding = 5;
		// A non-empty statusText only turns the clock on; the clock text is drawn, not statusText.
		// A 40-pixel clock on a 240-pixel screen gives rightPadding 45 and is drawn at x 195.
		if (statusText != null && !statusText.equals("")) {
			String t = ClockTask.getClockText();
			w = 5 + ScreenMetrics.font.stringWidth(t);
			h = ScreenMetrics.screenWidth - w;
			rightPadding = w;
			g.setColor(textColor);
			g.drawString(t, h, -1, Graphics.TOP | Graphics.LEFT);
		}
		// The title gap, for example 240 - 24 - 45 - 6 = 165 pixels.
		h = ScreenMetrics.screenWidth - leftPadding - rightPadding - 6;
		int y = -1;
		w = leftPadding + 3;
		String txt = title;
		// 标题过长时滚动显示
		if (ScreenMetrics.font.stringWidth(txt) > h) {
			// Marquee is started once, while its instance is null, with the title as it is at that
			// moment; later paints only take its next segment.
			if (Marquee.instance == null) {
				Marquee.getInstance().start(title, w, y, h, ScreenMetrics.fontHeight);
			}
			txt = Marquee.getInstance().nextSegment();
		}
		g.setColor(textColor);
		g.drawString(txt, w, y, Graphics.TOP | Graphics.LEFT);
	}
}
