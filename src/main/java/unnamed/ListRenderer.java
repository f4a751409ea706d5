/*
 * Draws the owner's text one box at a time. Each box supplies a slice of the text and a position
 * offset by getLeft and getOffset. The colour is chosen in this order: focus, custom colour, link,
 * any non-zero colour set through ScreenPainter, and black otherwise.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Renders the text boxes of a <code>Container</code>.
 */
public final class ListRenderer extends BaseItem {
	private Container owner = null;
	
	/**
	 * Instantiates a new <code>ListRenderer</code> object.
	 */
	public ListRenderer(Container span) {
		super(span);
		this.owner = span;
	}

	public final void paint(Graphics g) {
		Vector boxes = owner.getBoxes();
		String text = owner.getText();

		// With no boxes there is nothing to draw.
		if (boxes == null)
			return;

		int cnt = boxes.size();
		for (int i= cnt - 1; i >= 0; i--) {
			Box b = (Box) boxes.elementAt(i);
			if (b != null) {
				int width = b.getX();
				int x = getLeft() + width;
				int y = b.getY() + getOffset();

				// xPos and yPos hold the start index and character count passed to drawSubstring;
				// they are not coordinates.
				int xPos = b.getStart();
				int yPos = b.getLength();
				if (owner.isFocused()) {
					g.setColor(ColorScheme.focusColor);
					// The highlight is filled before the text colour is set, so the text is drawn
					// on top of it.
					g.fillRoundRect(x, y, b.getWidth(), b.getHeight(), 5, 5);
					g.setColor(ColorScheme.selectedTextColor);
				}
				else if(owner.hasCustomColor()) {
					g.setColor(owner.getColor());
				}
				else if (owner.isLink()) {
					g.setColor(ColorScheme.linkColor);
				}
				else if (owner.getColor() != 0) {
					ScreenPainter.getInstance().setColorFromHex(owner.getColor(), g);
				}
				else {
					g.setColor(0x000000);
				}

				g.drawSubstring(text, xPos, yPos, x, y, Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}

	/**
	 * Key presses are ignored.
	 */
	public final void update(int keyCode) {
	}
}
