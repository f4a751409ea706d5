package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.prirono.frame.BaseCanvas;

/**
 * The Radio item object
 */
public final class RadioItem extends BaseItem
{
	private ComponentRecord item = null;
	/**
	 * Icons are static, so loading one changes every radio item; each is scaled to a fontHeight
	 * square.
	 */
	private static Image iconImage = null;
	private static Image altIconImage = null;

	public static int fillColor = 0xC1E9F7;
	public static int altFillColor = 0x3399CC;

	public static int outlineColor = 0x999999;
	public static int altOutlineColor = 0x3A74D7;

	public static int dotColor = 0x000000;
	public static int altDotColor = 0xFFFFFF;

	// Bounds used while painting
	private int drawX, drawY, width, height;

	/**
	 * Loads the icon drawn instead of the plain circle.
	 * 
	 * @param path the path to the bitmap file
	 */
	public static void loadIcon(String path)
	{
		// When loading returns null the field stays null and paint falls back to drawn circles.
		if ((iconImage = ImageUtil.loadImage(path)) != null)
		{
			// Scale to font height
			iconImage = ImageUtil.scaleImage(iconImage,
				ScreenMetrics.fontHeight,
				ScreenMetrics.fontHeight);
		}
	}

	/**
	 * Loads the icon drawn instead of the alternate circle.
	 * 
	 * @param path the path to the bitmap file
	 */
	public static void loadAltIcon(String path)
	{
		if ((altIconImage = ImageUtil.loadImage(path)) != null)
		{
			// Scale to font height
			altIconImage = ImageUtil.scaleImage(altIconImage,
				ScreenMetrics.fontHeight,
				ScreenMetrics.fontHeight);
		}
	}

	/**
	 * Instantiates a new radio button item.
	 * 
	 * @param field the componentRecord object
	 */
	public RadioItem(ComponentRecord field)
	{
		super(field);
		item = field;
	}

	/**
	 * Implements the BaseItem paint method.
	 */
	public final void paint(Graphics g)
	{
		this.drawX = super.getLeft() + item.getX();
		this.drawY = super.getOffset() + item.getY();
		this.width = item.getHeight();
		this.height = item.getDepth();
		int width2, height2;
		// An icon replaces the whole circle, including the checked dot.
		if (iconImage != null)
		{
			g.drawImage(iconImage, this.drawX, this.drawY, Graphics.TOP
				| Graphics.LEFT);
		}
		else
		{
			width2 = this.width;
			height2 = this.height;

			// Draw filled circle
			g.setColor(fillColor);
			g.fillArc(this.drawX, this.drawY, width2, height2, 0, 360);

			// Draw circle border
			g.setColor(outlineColor);
			g.drawArc(this.drawX, this.drawY, width2, height2, 0, 360);

			// If button is selected or checked, fill in inner circle
			if (this.isSelected() || item.getKind() == 1)
			{
				g.setColor(dotColor);
				// The dot has diameter width / 2 and is inset by width / 4: for width 16 it is 8
				// pixels wide at offset 4. It is centred only when width equals height.
				int xpos = this.width / 4;
				g.fillArc(this.drawX + xpos, this.drawY + xpos, xpos << 1,
					xpos << 1, 0, 360);
			}
		}

		// Visible items get the alternate style painted over the normal one; an alternate icon
		// ends painting early.
		if (this.isVisible())
		{
			if (altIconImage != null)
			{
				g.drawImage(altIconImage, this.drawX, this.drawY, Graphics.TOP
					| Graphics.LEFT);
				return;
			}

			// Draw **inverse** filled circle
			g.setColor(altFillColor);
			g.fillArc(this.drawX, this.drawY, this.width, this.height, 0, 360);

			// Draw inverse border
			g.setColor(altOutlineColor);
			// Border inset by one pixel so it sits inside the filled circle.
			g
				.drawArc(this.drawX + 1, this.drawY + 1, this.width - 2,
					this.height - 2, 0, 360);

			// If button is selected or checked, fill in inner circle
			if (this.isSelected() || item.getKind() == 1)
			{
				g.setColor(altDotColor);
				int xpos = this.width / 4;
				g.fillArc(this.drawX + xpos, this.drawY + xpos, xpos << 1,
					xpos << 1, 0, 360);
			}
		}
	}

	/**
	 * Takes the current keystroke and routes it to an appropriate
	 * object for processing.
	 */
	public final void update(int keyCode)
	{
		switch (keyCode)
		{
			// Select marks this item checked (kind 1) and unchecks the other radios of its group
			// on the current page.
			case -5:
			{
				item.setKind(1);
				// The current screen must be a BrowserScreen, or the cast throws
				// ClassCastException.
				Vector v = ((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).getPage().items;
				int numItems = v.size();
				for (int i = 0; i < numItems; i++)
				{
					BaseItem obj = null;
					if ((obj = (BaseItem) v.elementAt(i)) instanceof RadioItem)
					{
						ComponentRecord currentItem = ((RadioItem) obj).item;

						// A different, checked radio that shares this one's
						// title, child and size belongs to the same group
						if (!currentItem.getText().equals(item.getText()))
						{
							// Group match: same title, same size and identical child. Items with
							// the same text as this one, including this one, are never cleared.
							if (currentItem.getTitle().equals(item.getTitle())
								&& currentItem.getKind() == 1
								&& currentItem.getChild() == item.getChild()
								&& currentItem.getSize() == item.getSize())
							{
								// Only allow 1 checked radio per group
								currentItem.setKind(0);
								// Clear the visual selection too, so only this item shows as
								// selected.
								obj.setSelected(false);
							}
						}
					}
				}

				// Select this one
				this.setSelected(true);
				break;
			}
			default:
				break;
		}
	}
}
