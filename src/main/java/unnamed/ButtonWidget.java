/*
 * Draws a button for a TextItem and, on one key code, submits the shared FormData as a request
 * that opens in a new item screen. paint reads the button's position and size from the item on
 * every call. It then draws the focused look when isVisible() is true and the normal look
 * otherwise. Each look uses an image when one is loaded, or else a rounded box in the static
 * colours, with the item's text on top. update builds the request and then calls
 * setVisible(false), so the next paint uses the normal look.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.prirono.frame.BaseCanvas;

public final class ButtonWidget extends BaseItem {

	private TextItem			textItem		= null;
	private int					x;
	private int					y;
	private int					width;
	private int					height;
	/**
	 * Colours are shared by all buttons and are public so other code can set them; the fill and
	 * border colours are used only when the matching image is null.
	 */
	public static int			normalFill		= 12708343;
	public static int			focusFill		= 3381708;
	public static int			normalBorder	= 0;
	public static int			focusBorder		= 12708343;
	public static int			normalText		= 0;
	public static int			focusText		= 16777215;
	/**
	 * The scaled copy replaces the loaded image, so a later button of another size rescales from
	 * that copy.
	 */
	private static Image		normalImage		= null;
	private static Image		focusedImage	= null;

	// 加载标准图片
	public static void loadNormalImage(String file) {
		// A null result leaves paint drawing the rounded box instead.
		normalImage = ImageUtil.loadImage(file);
	}

	// 加载焦点图片
	public static void loadFocusedImage(String file) {
		focusedImage = ImageUtil.loadImage(file);
	}

	public ButtonWidget(TextItem item) {
		super(item);
		this.textItem = item;
	}

	public final void paint(Graphics g) {
		// Position is the widget's left and offset plus the item's own x and y; the box width
		// comes from the item's getHeight and its height from getDepth.
		this.x = getLeft() + this.textItem.getX();
		this.y = getOffset() + this.textItem.getY();
		this.width = this.textItem.getHeight();
		this.height = this.textItem.getDepth();
		if (isVisible()) {
			if (focusedImage != null) {
				if (focusedImage.getWidth() != this.width || focusedImage.getHeight() != this.height) {
					focusedImage = ImageUtil.scaleImage(focusedImage, this.width, this.height);
				}
				g.drawImage(focusedImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setColor(focusFill);
				g.fillRoundRect(this.x, this.y, this.width, this.height, 5, 5);
				g.setColor(focusBorder);
				g.drawRoundRect(this.x, this.y, this.width, this.height, 5, 5);
			}
			g.setColor(focusText);
		} else {
			if (normalImage != null) {
				if (normalImage.getWidth() != this.width || normalImage.getHeight() != this.height) {
					normalImage = ImageUtil.scaleImage(normalImage, this.width, this.height);
				}
				g.drawImage(normalImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setColor(normalFill);
				g.fillRoundRect(this.x, this.y, this.width, this.height, 5, 5);
				g.setColor(normalBorder);
				g.drawRoundRect(this.x, this.y, this.width, this.height, 5, 5);
			}
			g.setColor(normalText);
		}
		// The text keeps the colour picked in the chosen branch and is placed leftMargin in from
		// the box edge.
		g.drawString(this.textItem.getText(), this.x + ScreenMetrics.leftMargin, this.y, Graphics.TOP | Graphics.LEFT);
	}

	public final void update(int keyCode) {
		switch (keyCode) {
		case -5:
			PageRecord selectedItem = this.textItem.getChild();
			// The pressed item's child record and title become FormData's selection and filter
			// before buildQuery, so the query reflects this button.
			FormData.getInstance().setSelected(selectedItem);
			FormData.getInstance().setFilter(this.textItem.getTitle());
			FormData.getInstance().buildQuery();
			String u = FormData.getInstance().getValue();
			String q = FormData.getInstance().getQuery();
			String m = FormData.getInstance().getMethod();
			String e = FormData.getInstance().getEncType();
			String action = FormData.getInstance().getAction();
			RequestBuilder requestBuilder;
			(requestBuilder = new RequestBuilder()).setPath(u);
			if (e != null) {
				e.equals("");
			}
			if (action != null && !action.equals("")) {
				requestBuilder.setQuery(action);
			}
			// POST passes the query through setPostData. Other methods append it after a single
			// '?', or after '&' when the action has a query already. A null method attaches no query.
			if (m != null) {
				if (m.equals("POST")) {
					requestBuilder.setMethod("POST");
					requestBuilder.setPostData(q);
				} else {
					StringBuffer stringBuffer;
					// With query "a.do?x=1" and q "y=2" the result is "a.do?x=1&y=2"; with "a.do"
					// or "a.do?" it is "a.do?y=2".
					if (!(stringBuffer = new StringBuffer(requestBuilder.getQuery())).toString().endsWith("?")) {
						stringBuffer.append(stringBuffer.toString().indexOf('?') < 0 ? "?" : "&");
					}
					stringBuffer.append(q);
					requestBuilder.setQuery(stringBuffer.toString());
				}
			}
			// Casting assumes the current screen is a BrowserScreen; any other screen throws
			// ClassCastException here.
			requestBuilder.setCharset(((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).getPage().getEncoding());
			new LoadingStatus(new ItemScreen(true, requestBuilder, (BrowserScreen) BaseCanvas.instance.getCurrentScreen()));
			// Clearing visibility switches the next paint to the normal look.
			setVisible(false);
			break;
		default:
			break;
		}
	}
}
