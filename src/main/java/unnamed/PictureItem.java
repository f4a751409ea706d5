/*
 * Paints a form image record as a list item. It draws the loaded image, or a rounded placeholder
 * box with a centred label when none is loaded, plus a double selection frame while the item is
 * visible. On key -5 it gathers the form's fields from the shared FormData, builds a GET or POST
 * request against the form action, and starts loading the result into a new ItemScreen.
 */
package unnamed;

import com.prirono.frame.MainCanvas;

import javax.microedition.lcdui.Graphics;

public final class PictureItem extends BaseItem {

    private ImageSubmitRecord source = null;

    public PictureItem(final ImageSubmitRecord record) {
        super(record);

        this.source = record;
    }

    public final void paint(Graphics graphics) {
        // Link coordinates are relative: getLeft() shifts x and the item's offset shifts y.
        final int x = getLeft() + this.source.getX();
        final int y = this.getOffset() + this.source.getY();
        // Records keep their horizontal extent in getHeight() and their vertical extent in
        // getDepth().
        final int width = this.source.getHeight();
        final int height = this.source.getDepth();

        if (this.source.getImage() != null) {
            graphics.drawImage(this.source.getImage(), x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            final String name = "\u56fe\u7247";

            graphics.setColor(0);
            graphics.drawRoundRect(x, y, width, height, 5, 5);

            final int labelWidth = ScreenMetrics.font.stringWidth(name);
            // A 40-pixel-wide box with a 24-pixel label gives an inset of 8, so the label is
            // centred; the same is done vertically with the font height.
            final int insetX = (width - labelWidth) / 2;
            final int insetY = (height - ScreenMetrics.fontHeight) / 2;

            graphics.drawString(name, x + insetX, y + insetY, Graphics.TOP | Graphics.LEFT);
        }

        if (super.isVisible()) {
            final int i = this.source.getHeight() + 2;
            final int j = this.source.getDepth() + 2;
            final int m = y - 1;
            final int k = x - 1;

            graphics.setColor(ColorScheme.selectedColor);
            // For a 40x30 image at (10,20), the inner frame is 42x32 at (9,19) and the outer one
            // is 44x34 at (8,18), giving a two-pixel border.
            graphics.drawRoundRect(k - 1, m - 1, i + 2, j + 2, 5, 5);
            graphics.drawRoundRect(k, m, i, j, 5, 5);
        }
    }
                                            
    public final void update(int n) {
        switch (n) {
            case -5: {
                final PageRecord child = this.source.getChild();
                // The record's child becomes the selected form part and its title the filter,
                // before buildQuery fills in the values read below.
                FormData.getInstance().setSelected(child);
                FormData.getInstance().setFilter(this.source.getTitle());
                FormData.getInstance().buildQuery();
    
                final String value = FormData.getInstance().getValue();
                final String query = FormData.getInstance().getQuery();
                final String method = FormData.getInstance().getMethod();
                final String encType = FormData.getInstance().getEncType();
                final String action = FormData.getInstance().getAction();
  
                final RequestBuilder requestBuilder = new RequestBuilder();
                requestBuilder.setPath(value);
                
                if (encType != null) {
                    encType.equals("");
                }

                if (action != null && !action.equals("")) {
                    requestBuilder.setQuery(action);
                }

                if (method != null) {
                    // POST sends the built query through setPostData. Other methods append it
                    // after a single '?', or after '&' when the action has a query already.
                    if (method.equals("POST")) {
                        requestBuilder.setMethod("POST");
                        requestBuilder.setPostData(query);
                    } else {
                        // An action "a.jsp" becomes "a.jsp?q", "a.jsp?x=1" becomes "a.jsp?x=1&q",
                        // and "a.jsp?" becomes "a.jsp?q", where q is the built query.
                        final StringBuffer sb2 = new StringBuffer(requestBuilder.getQuery());
                        if (!sb2.toString().endsWith("?")) {
                            sb2.append(sb2.toString().indexOf('?') < 0 ? "?" : "&");
                        }
                        sb2.append(query);
                        requestBuilder.setQuery(sb2.toString());
                    }
                }
    
                // Requires the canvas's current screen to be a BrowserScreen; otherwise the cast
                // throws ClassCastException. The page's encoding becomes the request charset.
                requestBuilder.setCharset(((BrowserScreen) MainCanvas.instance.getCurrentScreen()).getPage().getEncoding());
                final ItemScreen itemScreen = new ItemScreen(true, requestBuilder, (BrowserScreen) MainCanvas.instance.getCurrentScreen());
                new LoadingStatus(itemScreen);
                // Clears the visible flag, so the selection frame is no longer painted.
                super.setVisible(false);
                break;
            }
            default:
                break;
        }
    }
}
