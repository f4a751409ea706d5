/*
 * Static drawing helpers for screens: filling the whole screen or a rectangle with the shared
 * background colour, setting a colour from a packed value, and overlaying a translucent area.
 * getInstance only creates the single instance; every helper is static and works without it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenPainter {
    private static ScreenPainter instance = null;
    private static int backgroundColor = 16777215;

    public static ScreenPainter getInstance() {
        if(instance == null) {
            instance = new ScreenPainter();
        }

        return instance;
    }

    public static void fillBackground(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    }

    public static void fillArea(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(x, y, w, h);
    }

    // An 8-digit hex value is read as AABBGGRR and its channels are swapped into RGB.
    public static void setColorFromHex(int color, Graphics graphics) {
        String newColor = Integer.toHexString(color);
        // Only an eight-digit value is reordered. With "ff0000cc", red comes from the last pair,
        // so the colour is red. A value whose top byte is below 0x10 has fewer digits and is
        // passed to setColor unchanged.
        if(newColor.length() == 8) {
            String blue = newColor.substring(2, 4);
            String green = newColor.substring(4, 6);
            String red = newColor.substring(6, 8);
            graphics.setColor(Integer.parseInt(red, 16), Integer.parseInt(green, 16), Integer.parseInt(blue, 16));
        } else {
            graphics.setColor(color);
        }
    }

    // Draws a translucent black overlay from the origin; a scan length of 0 repeats the single row.
    public static void drawTranslucentArea(Graphics graphics, int x, int y, int width, int height) {
        // The buffer holds one screen-width row, which the zero scan length reuses for every drawn
        // line.
        int[] clip = new int[ScreenMetrics.screenWidth];

        for(int i = 0; i < clip.length; ++i) {
            clip[i] = -1879048192;
        }

        graphics.drawRGB(clip, 0, 0, 0, 0, width, height, true);
    }
}
