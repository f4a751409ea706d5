/*
 * Loads the two cursor images once, at construction, and draws one of them with its top-left
 * corner at the given point: the mouse image when showMouse is true, the handle image otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CursorImages
{
    private Image mouseImage = null;
    private Image handleImage = null;
    
    public CursorImages()
    {
        mouseImage = ImageUtil.loadImage("/mouse.png");
        handleImage = ImageUtil.loadImage("/CursorHandle.png");
    } 
    
    public final void drawCursor(Graphics g, int x, int y, boolean showMouse)
    {
        if (showMouse)
            g.drawImage(mouseImage, x, y, Graphics.TOP|Graphics.LEFT);
        else
            g.drawImage(handleImage, x, y, Graphics.TOP|Graphics.LEFT);
    }
}
