/*
 * Draws the bottom command bar: a strip bottomOffset pixels high, a clock centred in it, and one
 * label at each of its left and right edges. loadBackground must run before drawBackground for an
 * image to be used; without one, the strip is filled with backgroundColor. All state is static and
 * shared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandBar
{
    private static Image backgroundImage = null;
    public static int backgroundColor = 0x000000;
    public static int textColor = 0xFFFFFF;

    public static void loadBackground(final String imagePath)
    {
        // If loading returns null, the image stays null and drawBackground falls back to the
        // colour fill; otherwise the image is scaled once to the strip's size.
        if ((CommandBar.backgroundImage = ImageUtil.loadImage(imagePath)) != null)
        {
            CommandBar.backgroundImage = ImageUtil.scaleImage(CommandBar.backgroundImage, ScreenMetrics.screenWidth, ScreenMetrics.bottomOffset);
        }
    }

    public static void drawBackground(final Graphics g)
    {
        if (CommandBar.backgroundImage != null)
        {
            g.drawImage(CommandBar.backgroundImage, 0, ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset, Graphics.TOP | Graphics.LEFT);
            return;
        }

        g.setColor(CommandBar.backgroundColor);
        g.fillRect(0, ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset, ScreenMetrics.screenWidth, ScreenMetrics.bottomOffset);
    }

    public static void drawClock(final Graphics g)
    {
        final String clockText = ClockTask.getClockText();
        final char[] chars = clockText.toCharArray();
        final int width = ScreenMetrics.font.charsWidth(chars, 0, chars.length);
        // Centred horizontally: on a 240-pixel screen, a 40-pixel clock starts at x 100, and it
        // sits one font height above the bottom edge.
        final int xPos = (ScreenMetrics.screenWidth - width) / 2;

        g.setColor(CommandBar.textColor);
        g.drawString(clockText, xPos, ScreenMetrics.screenHeight - ScreenMetrics.fontHeight, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawLeftLabel(final Graphics g, final String label)
    {
        g.setColor(CommandBar.textColor);
        g.drawString(label, 5, ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawRightLabel(final Graphics g, final String label)
    {
        // Right-aligned with a 5-pixel margin, the same inset as the left label.
        final int width = ScreenMetrics.font.charsWidth(label.toCharArray(), 0, label.length());

        g.setColor(CommandBar.textColor);
        g.drawString(label, ScreenMetrics.screenWidth - width - 5, ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset, Graphics.TOP | Graphics.LEFT);
    }
}
