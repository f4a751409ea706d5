/*
 * Draws an inline image node and, when that image sits inside a link, follows the link on fire.
 * paint draws the image, or a bordered placeholder with the text 图片, plus a selection frame when
 * the node is visible and has an image. update either jumps to a loaded card for '#' links or
 * starts loading the URL in a new page.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 图片项视图，在HTML页面中展示图片
 * 支持显示实际图片或占位符，处理图片的点击交互
 */
public final class ImageItemView extends BaseItem {

    private InlineImage item = null;

    public ImageItemView(InlineImage i) {
        super(i);
        this.item = i;
    }

    /**
     * 绘制图片项视图
     * 如果有实际图片则显示图片，否则显示"图片"占位文本和边框
     * @param g 图形上下文
     */
    public final void paint(Graphics g) {
        int x = getLeft() + this.item.getX();
        // As in the checkbox, getWidth supplies the row while getHeight and getDepth give the box
        // size.
        int y = getOffset() + this.item.getWidth();
        int w = this.item.getHeight();
        int h = this.item.getDepth();

        // 绘制实际图片或占位符
        if (this.item.getImage() != null) {
            g.drawImage(this.item.getImage(), x, y,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            String text = "图片";
            g.setColor(0);
            g.drawRoundRect(x, y, w, h, 5, 5);
            // Centres the text; a 60-pixel box and 24-pixel text start it 18 pixels in.
            g.drawString(
                    text,
                    x + (w - ScreenMetrics.font.stringWidth(text)) / 2,
                    y + (h - ScreenMetrics.fontHeight) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        // 如果是可见状态，绘制选择框
        if (this.item.isVisible()) {
            if (this.item.getImage() != null) {
                g.setColor(ColorScheme.selectedColor);
                // Two frames: one a pixel outside the image's own size, one on the node's box.
                g.drawRoundRect(x - 1, y - 1, this.item.getImage().getWidth() + 2, this.item.getImage().getHeight() + 2, 5, 5);
                g.drawRoundRect(x, y, w, h, 5, 5);
            }
        }
    }

    /**
     * 处理用户交互
     * @param keyCode 按键代码
     */
    public final void update(int keyCode) {
        switch (keyCode) {
            case -5:
                // 处理图片点击事件（通常是在图片外面包裹着超链接）
                if (this.item.isWrapped()) {
                    // Assumes the current screen is a BrowserScreen and the image's parent is a
                    // LinkRecord.
                    BrowserScreen cs =
                            (BrowserScreen)
                                    BaseCanvas.instance.getCurrentScreen();

                    LinkRecord ce =
                            (LinkRecord) this.item.getParent();

                    String url = ce.getUrl();
                    if (url.startsWith
                            ("#")) {
                        // The id compared is the URL without its leading '#'; if no card matches,
                        // mark ends equal to count and the first card is shown, which needs at
                        // least one card.
                        int mark = 0;
                        int count = BaseCanvas.instance.getCards().size();

                        // 跳到同页面的另一个位置
                        for (; mark < count; mark++) {
                            ItemScreen ps =
                                    (ItemScreen)
                                            BaseCanvas.instance.getCards().elementAt(mark);

                            if (ps != null &&
                                    url.substring(1).equals(ps.getCardId())) {
                                cs.navigate(ps);
                                cs.setPage(ps);
                                break;
                            }
                        }

                        if (mark == count) {
                            ItemScreen ps =
                                    (ItemScreen)
                                            BaseCanvas.instance.getCards().elementAt(0);

                            cs.navigate(ps);
                            cs.setPage(ps);
                        }
                        return;
                    }
                    // Loading runs only when the link has no base label record; the request then
                    // takes the current page's encoding as its charset.
                    String path = "";
                    LabelRecord lr =
                            (LabelRecord) ce.getBase();

                    // 没有标签记录时连接到目标URL
                    if (lr == null) {
                        // 构造请求并连接到目标URL
                        RequestBuilder qe = new RequestBuilder();
                        qe.setPath(path);
                        qe.setQuery(url);
                        qe.setCharset(cs.getPage().getEncoding());

                        ItemScreen bs =
                                new ItemScreen(true, qe,
                                        (BrowserScreen) BaseCanvas.instance.getCurrentScreen());
                        // The LoadingStatus is not stored, unlike the bookmark list's, so nothing
                        // here can cancel it.
                        new LoadingStatus(bs);
                    }
                }
                break;
        }//switch
    }
}
