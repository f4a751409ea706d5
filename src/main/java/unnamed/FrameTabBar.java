package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/**
 * Tab bar showing one tab per open screen.
 */
public final class FrameTabBar extends BaseItem
{
	/**
	 * Created lazily by getInstance; every screen shares this one bar, so its selected and focused
	 * flags carry over between screens.
	 */
	private static FrameTabBar instance = null;

	private Image selectedImage = null;
	private Image unselectedImage = null;

	/**
	 * Instantiates a new frame tab bar item.
	 */
	private FrameTabBar()
	{
		super(null);

		// Load the selected and unselected images, which are scaled
		// when drawn
		selectedImage = ImageUtil.loadImage("/qjy/labelSelect.png");
		unselectedImage = ImageUtil.loadImage("/qjy/labelNotSelect.png");
	}

	/**
	 * Gets the singleton.
	 * 
	 * @return the instance
	 */
	public static FrameTabBar getInstance()
	{
		if (instance == null) instance = new FrameTabBar();
		return instance;
	}

	/**
	 * The bar's shown flag is its selected flag, which paint and update read and Carousel sets;
	 * visible is another name for it here.
	 */
	public final boolean isVisible()
	{
		return isSelected();
	}

	public final void setVisible(boolean visible)
	{
		setSelected(visible);
	}

	/**
	 * Implements the BaseItem paint method.
	 */
	public final void paint(Graphics g)
	{
		// Calculate the height of the tab images, plus the y position
		// to draw them
		int imgHeight = 5;
		// Unselected: a 5-pixel strip whose bottom edge sits at textHeight + itemGap, e.g. 20 + 4
		// gives a strip from y 19 to 24.
		int yPos = (ScreenMetrics.textHeight
			+ ScreenMetrics.itemGap) - 5;

		// If the tab bar is currently selected use the full font
		// height, so the tab index can be drawn
		if (isSelected())
		{
			// Selected: the strip grows to the font height so the number fits, but its bottom edge
			// stays at textHeight + itemGap.
			imgHeight = ScreenMetrics.fontHeight;
			yPos = ScreenMetrics.textHeight
				+ ScreenMetrics.itemGap - imgHeight;
		}

		// Only draw the tab bar if there is more than 1 screen open
		int count = BaseCanvas.instance.getHistory().size();
		if (count > 1)
		{
			String capName = null;
			for (int i = 0; i < count; i++)
			{
				int tabWidth = 1;
				// count tabs and count + 1 one-pixel gaps share the screen width; with width 176
				// and 3 tabs each tab is (176 - 4) / 3 = 57 pixels.
				if (count > 1)
					tabWidth = (ScreenMetrics.screenWidth
						- (count + 1)) / count;
				else
					tabWidth = ScreenMetrics.screenWidth / 2;
				// One pixel of gap before each tab: for 57-pixel tabs x is 1, 59 and 117.
				int xPos = ((i * tabWidth) + 1) + (i * 1);

				// If the current screen matches this one, draw the
				// selected version of the tab
				if (BaseCanvas.instance.getCurrentScreen().getIndex() == i)
				{
					g.drawImage(
						ImageUtil.scaleImage(selectedImage, tabWidth, imgHeight),
						xPos, yPos, Graphics.TOP | Graphics.LEFT);
					// This colour is used for the index label drawn below.
					g.setColor(ColorScheme.bgColor);
				}
				// Otherwise, draw the unselected version of the tab
				else
				{
					g
						.drawImage(ImageUtil.scaleImage(unselectedImage,
							tabWidth, imgHeight), xPos, yPos, Graphics.TOP
							| Graphics.LEFT);
					g.setColor(0x000000);
				}

				// If tab bar selected, print label (which is index) centred on the tab
				if (isSelected())
				{
					capName = String.valueOf((i + 1));
					StringBuffer sb = new StringBuffer(capName);
					// Label x is the tab centre minus half the text width; a 6-pixel "2" on the
					// tab at 59 gets x 59 + 28 - 3 = 84.
					g.drawString(sb.toString(),
						(xPos + (tabWidth / 2))
							- (ScreenMetrics.font.charsWidth(
								sb.toString().toCharArray(), 0,
								sb.toString().length()) / 2), yPos,
						Graphics.TOP | Graphics.LEFT);
				}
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
			// Left - If there is a screen to the left, move to it.
			case -3:
			{
				// At the first screen the index stays put, but onScreenChanged is still called
				// with the current screen.
				if (BaseCanvas.instance.getIndex() > 0)
					BaseCanvas.instance.setIndex(BaseCanvas.instance.getIndex() - 1);
				BaseCanvas.instance.onScreenChanged((Screen) BaseCanvas.instance.getHistory().elementAt(
					BaseCanvas.instance.getIndex()));
				return;
			}
			// Right - If there is a screen to the right, move to it.
			case -4:
			{
				if (BaseCanvas.instance.getIndex() < (BaseCanvas.instance.getHistory().size() - 1))
					BaseCanvas.instance.setIndex(BaseCanvas.instance.getIndex() + 1);
				BaseCanvas.instance.onScreenChanged((Screen) BaseCanvas.instance.getHistory().elementAt(
					BaseCanvas.instance.getIndex()));
				return;
			}
			// Down or soft key: deselect this and hand the key on
			case -2:
			case -6:
			{
				setSelected(false);
				setFocused(false);
				// A dirty screen shows the carousel instead of receiving the key; the bar loses
				// focus either way.
				if (BaseCanvas.instance.getCurrentScreen().isDirty())
				{
					Carousel.getInstance().setFocused(true);
					Carousel.getInstance().setVisible(true);
					return;
				}
				BaseCanvas.instance.getCurrentScreen().onKeyPressed(keyCode);
				break;
			}
			default:
				break;
		}
	}
}
