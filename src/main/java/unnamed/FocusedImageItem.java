package unnamed;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;

/**
 * An icon of an icon grid (ImageElement, type 77): the image over its label; fire opens the
 * icon's href.
 */
public final class FocusedImageItem extends BaseItem {
	private ImageElement model = null;

	public FocusedImageItem(ImageElement model) {
		super(model);
		this.model = model;
	}

	public final void paint(Graphics g) {
		int x = getLeft() + model.getX();
		int y = getOffset() + model.getWidth();
		int w = model.getHeight();
		int h = model.getDepth();
		if (isVisible()) {
			g.setColor(ColorScheme.focusColor);
			g.fillRoundRect(x, y, w, h, 5, 5);
		}
		if (model.getImage() != null) {
			g.drawImage(model.getImage(), x + (w - model.getImage().getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
		}
		if (model.getSource() != null) {
			g.setColor(isVisible() ? ColorScheme.selectedTextColor : ColorScheme.textColor);
			g.drawString(model.getSource(), x + w / 2, y + h - ScreenMetrics.fontHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Fire (-5) loads the href in the current window, relative to the current page's URL.
	 */
	public final void update(int keyCode) {
		if (keyCode != -5 || model.getAuthor() == null || model.getAuthor().equals("")) {
			return;
		}
		BrowserScreen browser = (BrowserScreen) BaseCanvas.instance.getCurrentScreen();
		RequestBuilder request = new RequestBuilder();
		request.setQuery(model.getAuthor());
		request.setPath(browser.getPage().getRequest().getUrl());
		request.setCharset(browser.getPage().getEncoding());
		new LoadingStatus(new ItemScreen(true, request, browser));
	}
}
