/*
 * Draws a list entry as a rounded button and, when activated, loads a new page for that entry.
 * paint takes its bounds from the wrapped item. update copies the current page's request with the
 * item's id as the part and loads it through LoadingStatus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;

public final class TextButton extends BaseItem {
    private ListItem item = null;

    public TextButton(ListItem item) {
        super(item);
        this.item = item;
    }

    public final void paint(Graphics graphics) {
        // getWidth is the vertical position, and getHeight and getDepth are the size. Visibility
        // picks the focus colours.
        int x = getLeft() + item.getX();
        int y = getOffset() + item.getWidth();
        int w = item.getHeight();
        int h = item.getDepth();
        if (isVisible()) {
            graphics.setColor(ButtonWidget.focusFill);
            graphics.fillRoundRect(x, y, w, h, 5, 5);
            graphics.setColor(ButtonWidget.focusText);
        } else {
            graphics.setColor(ButtonWidget.normalFill);
            graphics.fillRoundRect(x, y, w, h, 5, 5);
            graphics.setColor(ButtonWidget.normalText);
        }
        graphics.drawString(item.getLabel(), x, y, Graphics.TOP|Graphics.LEFT);
    }

    public final void update(int keyCode) {
        // The key code is not read. The current screen must be a BrowserScreen, or the casts
        // throw.
        RequestBuilder request = new RequestBuilder();
        ItemScreen current = ((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).getPage();
        request.setPath(current.getRequest().getPath());
        request.setQuery(current.getRequest().getQuery());
        request.setPart(item.getId());

        ItemScreen page = new ItemScreen(true, request, (BrowserScreen) BaseCanvas.instance.getCurrentScreen());
        new LoadingStatus(page);
    }
}
