/*
 * Draws and toggles a form checkbox bound to an AttributeNode. paint draws a box, either a loaded
 * image or a filled rounded rectangle, then the check mark when the box is checked, and a focus
 * layer when visible is set. update flips the node's checked flag and its on or off value when
 * fire is pressed. The static loaders scale optional box images to the font height and every
 * instance shares them, while the check mark is loaded on first construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 复选框项组件，在HTML表单中表示input type="checkbox" 元素
 * 支持选中/未选中两种状态，通过复选框标记直观显示
 */
public final class CheckBoxItem extends BaseItem {
    /**
     * When true, paint adds the focus look; setVisible sets it and passes the value up the parent
     * chain.
     */
    private boolean visible;
    private AttributeNode item = null;
    /**
     * Shared by all instances and loaded by the first constructor call that finds it null.
     */
    private static Image checkMark = null;
    /** 普通状态的图片 */
    private static Image normalImage = null;
    /** 聚焦状态的图片 */
    private static Image focusImage = null;

    /** 普通状态的填充颜色 */
    public static int fillColor = 0xC1E9F7;
    /** 聚焦状态的填充颜色 */
    public static int focusFillColor = 0x3399CC;
    /** 普通状态的边框颜色 */
    public static int borderColor = 0x999999;
    /** 聚焦状态的边框颜色 */
    public static int focusBorderColor = 0x3A74D7;

    /**
     * 加载普通状态的图片并缩放到合适大小
     * @param imgPath 图片路径
     */
    public static void loadNormalImage(String imgPath) {
        // A failed load leaves the field null, so paint falls back to the rounded box in the fill
        // and border colours.
        if ((normalImage = ImageUtil.loadImage(imgPath)) != null) {
            normalImage = ImageUtil.scaleImage(
                    normalImage,
                    ScreenMetrics.fontHeight,
                    ScreenMetrics.fontHeight);
        }
    }

    /**
     * 加载聚焦状态的图片并缩放到合适大小
     * @param imgPath 图片路径
     */
    public static void loadFocusImage(String imgPath) {
        // Same fallback as the normal image, using the focus colours.
        if ((focusImage = ImageUtil.loadImage(imgPath)) != null) {
            focusImage = ImageUtil.scaleImage(
                    focusImage,
                    ScreenMetrics.fontHeight,
                    ScreenMetrics.fontHeight);
        }
    }

    public CheckBoxItem(AttributeNode node) {
        super(node);
        this.item = node;
        if (checkMark == null) {
            checkMark = ImageUtil.loadImage("/qjy/select.png");
        }
    }

    public final void paint(Graphics g) {
        // The node's getX gives the column, getWidth the row, getHeight the box width and getDepth
        // its height.
        int x = getLeft() + this.item.getX();
        int y = getOffset() + this.item.getWidth();
        int w = this.item.getHeight();
        int h = this.item.getDepth();

        if (normalImage != null) {
            g.drawImage(normalImage,
                    x,
                    y,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(this.fillColor);
            g.fillRoundRect(x + 1, y + 1, w - 2,
                    h - 2, 5, 5);
            g.setColor(this.borderColor);
            g.drawRoundRect(x, y, w, h, 5,
                    5);
        }
        if (this.isSelected() ||
                this.item.getChecked() == 1) {
            int markY = y;
            int fontHeight = checkMark.getHeight();
            // A mark taller than the box is raised by half the difference; a mark 20 high on a box
            // 14 deep moves up 3.
            if (fontHeight > this.item.getDepth())
                markY = markY -
                        (fontHeight - this.item.getDepth()) / 2;
            g.drawImage(checkMark, x + 2, markY,
                    Graphics.TOP | Graphics.LEFT);
        }

        // The focus layer covers the normal box, so the mark is drawn again on top of it.
        if (this.visible) {
            w = this.item.getHeight();
            h = this.item.getDepth();

            if (focusImage != null) {
                g.drawImage(focusImage,
                        x,
                        y,
                        Graphics.TOP | Graphics.LEFT);
            } else {

                g.setColor(this.focusFillColor);
                g.fillRoundRect(x + 1, y + 1, w - 2,
                        h - 2, 5, 5);
                g.setColor(this.focusBorderColor);
                g.drawRoundRect(x + 1, y + 1, w - 2,
                        h - 2, 5, 5);
            }
            if (this.isSelected() ||
                    this.item.getChecked() == 1) {
                int fontHeight = checkMark.getHeight();
                if (fontHeight > this.item.getDepth())
                    y = y -
                            (fontHeight -
                                    this.item.getDepth()) / 2;
                g.drawImage(checkMark, x + 2, y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void update(int keyCode) {
        switch (keyCode) {
            // One of three cases applies. A selected box is cleared. An unselected box already
            // checked in the node is cleared without changing selection. Otherwise the box becomes
            // selected and checked. The value changes to on or off only when the text is empty or
            // the opposite word.
            case -5:
                // 选择/取消选择
                if (isSelected()) {
                    setSelected(false);
                    item.setChecked(0);
                    if (item.getText().equals("") || item.getText().equals("on")) {
                        item.setValue("off");
                    }
                } else {
                    if (item.getChecked() == 1) {
                        item.setChecked(0);
                        if (item.getText().equals("") || item.getText().equals("on")) {
                            item.setValue("off");
                        }
                    } else {
                        setSelected(true);
                        item.setChecked(1);
                        if (item.getText().equals("") || item.getText().equals("off")) {
                            item.setValue("on");
                        }
                    }
                }
                break;
        }
    }

    /**
     * 检查复选框是否可见
     * @return 是否可见
     */
    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * 设置复选框可见性并更新关联的图像文本项中的复选框
     * @param visible 是否可见
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        super.setVisible(visible);
        if (this.item != null) {
            AttributeNode attr = this.item;
            PageRecord p = attr.getParent();

            PageRecord stop = p;
            // Walks up the parent chain and applies the same visibility to the owner of every
            // ancestor of type 79; the walk stops at a null parent or on returning to the first
            // parent.
            while (p != null) {
                if (p.getType() == 79) {
                    ImageTextItem uit = (ImageTextItem) p;
                    uit.getOwner().setVisible(visible);
                }
                p = p.getParent();
                if (p == stop)
                    return;
            }
        }
    }
}
