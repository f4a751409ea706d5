/*
 * Draws a bordered list of options from an ItemListRecord and moves a highlight and pick marks in
 * response to key codes. paint takes the position and size from the model, divides its depth into
 * getKind equal rows, shades the row whose index is in selected, and colours every option whose
 * getSelected is nonzero. update changes selected and the focus and selection flags inherited from
 * BaseItem, and the next paint shows the result.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OptionList extends BaseItem {
    private ItemListRecord model = null;
    private int selected = -1;

    /**
     * These colours are static, so changing one affects every list; they are packed RGB integers.
     */
    public static int colorBorder = 10066329;
    public static int colorFocus = 65280;
    public static int colorText = 10066329;

    public OptionList(ItemListRecord record) {
        super(record);
        this.model = record;
    }

    public final void paint(Graphics graphics) {
        // The model's getHeight is used as the width, and its getDepth as the height.
        int x = getLeft() + this.model.getX();
        int y = getOffset() + this.model.getY();
        int width = this.model.getHeight();
        int height = this.model.getDepth();

        graphics.setColor(colorBorder);
        graphics.drawRect(x, y, width, height);

        Vector entries = this.model.getItems();
        int count = this.model.getCount();

        for (int row = 0; row < count; row++) {
            SelectOption bookmark = (SelectOption) entries.elementAt(row);
            // With depth 60 and getKind 3, each row is 20 pixels tall and row 2 starts at y+40;
            // getKind must not be 0, or the integer division throws.
            int rowY = y + row * (height / this.model.getKind());
            int rowHeight = height / this.model.getKind();

            if (this.selected == row) {
                graphics.setColor(13422045);
                graphics.fillRect(x, rowY, width, rowHeight);
            }

            // The pick colour is filled after the highlight, so on a row that is both highlighted
            // and picked the pick colour is what shows.
            if (bookmark.getSelected() != 0) {
                graphics.setColor(16737894);
                graphics.fillRect(x, rowY, width, rowHeight);
            }

            graphics.setColor(colorText);
            graphics.drawString(bookmark.getTitle(), x + 10, rowY, Graphics.TOP | Graphics.LEFT);
        }

        // The focus border is redrawn over the plain border only when isVisible() is true.
        if (isVisible()) {
            graphics.setColor(colorFocus);
            graphics.drawRect(x, y, this.model.getHeight(), this.model.getDepth());
        }
    }

    public final void update(int key) {
        switch (key) {
            // Each press of -5 flips the focus flag before anything else.
            case -5:
                if (isFocused() == true)
                    setFocused(false);
                else
                    setFocused(true);

                if (isSelected() == true) {
                    // The press that enters the list again only takes the arrow keys; the press
                    // that leaves it picks or unpicks the highlighted option.
                    if (isFocused()) {
                        return;
                    }
                    SelectOption current = (SelectOption) this.model.getItems().elementAt(this.selected);

                    if (current.getSelected() != 0) {
                        current.setSelected(0);
                        return;
                    }

                    current.setSelected(1);
                    return;
                }

                // The first press of -5 on an unselected list marks it selected, clears the pick
                // on the option that was highlighted, and moves the highlight back to row 0.
                setSelected(true);

                if (this.selected != -1) {
                    SelectOption previous = (SelectOption) this.model.getItems().elementAt(this.selected);
                    previous.setSelected(0);
                }

                this.selected = 0;
                return;

            case -1:
                // Moves up one row and wraps from row 0 to the last row; with a count of 4, row 0
                // becomes row 3.
                this.selected --;

                if (this.selected >= 0)
                    return;

                this.selected = (this.model.getCount() - 1);
                return;

            case -2:
                // Moves down one row and wraps past the last row back to row 0; the break and the
                // return end the call the same way.
                this.selected += 1;

                if (this.selected < this.model.getCount())
                    break;

                this.selected = 0;
                return;
        }
    }
}
