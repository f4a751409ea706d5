/*
 * Draws a form select control as a rounded box with an arrow button and handles its key input. The
 * constructor picks the initial option and URL from the MenuGroup and, on WML cards, records the
 * control's title/text pair in the canvas variables. paint draws the chosen label in one of two
 * colour schemes, and update moves the highlight; on the commit key it writes the chosen option
 * back to the model, the variables and the page. The box geometry lives in static fields that
 * every widget overwrites on each paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;

/**
 * Drop-down selector over a MenuGroup's option list. It shows the chosen title and, while open,
 * steps through entries with direction keys.
 */
public final class OptionWidget extends BaseItem
{
    private MenuGroup model = null;
    /**
     * Shared by every OptionWidget and rewritten at the start of each paint, so they hold only the
     * box of the widget painted last.
     */
    private static int cachedX = 0;
    private static int cachedY = 0;
    private static int cachedWidth = 0;
    private static int cachedHeight = 0;
    private Vector items = null;
    /**
     * The entry highlighted while the list is open; it is reset to 0 after each commit, so
     * reopening starts at the first option rather than at the committed one.
     */
    private int selectedIndex = 0;
    /**
     * The title drawn in the box; it changes only at construction and on commit, not while
     * stepping through entries.
     */
    private String selectedLabel = "";
    /**
     * These colours are public and static, so changing one affects every widget.
     */
    public static int background = 0xC1E9F7;
    public static int selectedBackground = 0xCCCCCC;
    public static int borderColor = 0x999999;
    public static int selectedBorderColor = 0x3A74D7;
    public static int textColor = 0x999999;
    public static int selectedTextColor = 0xFFFFFF;

    public OptionWidget(final MenuGroup menuGroup)
    {
        super(menuGroup);

        this.model = menuGroup;
        this.items = menuGroup.getItems();

        // The first option is the default. The first option with selected 1 overrides it and
        // ends the scan. A null or empty list leaves the label empty and the model URL unchanged.
        if (this.items != null)
        {
            for (int i = 0, count = this.items.size(); i < count; ++i)
            {
                final SelectOption bookmark = (SelectOption) this.items.elementAt(i);
                if (i == 0)
                {
                    this.selectedLabel = bookmark.getTitle();
                    menuGroup.setUrl(bookmark.getUrl());
                }

                if (bookmark.getSelected() == 1)
                {
                    this.selectedLabel = bookmark.getTitle();
                    menuGroup.setUrl(bookmark.getUrl());

                    break;
                }
            }
        }

        // On a WML card, the model's title/text pair is stored in the canvas variables. An existing
        // entry with the same key is updated; otherwise one is appended, so each title appears
        // once.
        if (ItemScreen.instance.isWmlCard())
        {
            boolean found = false;

            for (int i = 0; i < BaseCanvas.instance.getVariables().size(); ++i)
            {
                final TextPair pair = (TextPair) BaseCanvas.instance.getVariables().elementAt(i);
                final String key;
                if ((key = pair.getKey()).equals(this.model.getTitle()))
                {
                    found = true;
                    pair.setValue(this.model.getText());

                    break;
                }
            }

            if (!found)
            {
                final TextPair pair = new TextPair();
                pair.setKey(this.model.getTitle());
                pair.setValue(this.model.getText());
                BaseCanvas.instance.getVariables().addElement(pair);
            }
        }
    }

    public final void paint(final Graphics g)
    {
        // The box comes from the model's layout slots: getX and getWidth give the position,
        // shifted by getLeft and getOffset, and getHeight and getDepth give the size.
        OptionWidget.cachedX = this.getLeft() + this.model.getX();
        OptionWidget.cachedY = this.getOffset() + this.model.getWidth();
        OptionWidget.cachedWidth = this.model.getHeight();
        OptionWidget.cachedHeight = this.model.getDepth();

        // isVisible selects the selected scheme, which adds a second border one pixel inside the
        // outer one.
        if (this.isVisible())
        {
            g.setColor(OptionWidget.selectedBackground);
            g.fillRoundRect(OptionWidget.cachedX, OptionWidget.cachedY, OptionWidget.cachedWidth, OptionWidget.cachedHeight, 5, 5);

            g.setColor(OptionWidget.selectedBorderColor);
            g.drawRoundRect(OptionWidget.cachedX + 1, OptionWidget.cachedY + 1, OptionWidget.cachedWidth - 2, OptionWidget.cachedHeight - 2, 5, 5);
            g.drawRoundRect(OptionWidget.cachedX, OptionWidget.cachedY, OptionWidget.cachedWidth, OptionWidget.cachedHeight, 5, 5);
            g.drawRoundRect(OptionWidget.cachedX + OptionWidget.cachedWidth - ScreenMetrics.fontHeight - 1, OptionWidget.cachedY + 1, ScreenMetrics.fontHeight, OptionWidget.cachedHeight - 2, 5, 5);

            // The triangle is centred in the fontHeight-wide button at the right edge. For
            // example, with x 10, width 100, fontHeight 16 and charWidth 8, padding is 8, the
            // button spans 93 to 109, startX is 97, and the tip is at 101, 8 pixels below startY.
            final int padding = ScreenMetrics.fontHeight - ScreenMetrics.charWidth;
            final int startX = OptionWidget.cachedX + OptionWidget.cachedWidth - ScreenMetrics.charWidth - padding / 2 - 1;
            final int startY = OptionWidget.cachedY + ScreenMetrics.fontHeight / 4 + 1;
            g.fillTriangle(startX, startY, startX + ScreenMetrics.charWidth, startY, startX + ScreenMetrics.charWidth / 2, startY + ScreenMetrics.fontHeight / 2);

            g.setColor(OptionWidget.selectedTextColor);
            g.drawString(this.selectedLabel, OptionWidget.cachedX + 2, OptionWidget.cachedY + 1, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setColor(OptionWidget.background);
            g.fillRoundRect(OptionWidget.cachedX, OptionWidget.cachedY, OptionWidget.cachedWidth, OptionWidget.cachedHeight, 5, 5);
            g.setColor(OptionWidget.borderColor);
            g.drawRoundRect(OptionWidget.cachedX, OptionWidget.cachedY, OptionWidget.cachedWidth, OptionWidget.cachedHeight, 5, 5);
            g.drawRoundRect(OptionWidget.cachedX + OptionWidget.cachedWidth - ScreenMetrics.fontHeight - 1, OptionWidget.cachedY + 1, ScreenMetrics.fontHeight, OptionWidget.cachedHeight - 2, 5, 5);

            final int padding = ScreenMetrics.fontHeight - ScreenMetrics.charWidth;
            final int startX = OptionWidget.cachedX + OptionWidget.cachedWidth - ScreenMetrics.charWidth - padding / 2 - 1;
            final int startY = OptionWidget.cachedY + ScreenMetrics.fontHeight / 4 + 1;
            g.fillTriangle(startX, startY, startX + ScreenMetrics.charWidth, startY, startX + ScreenMetrics.charWidth / 2, startY + ScreenMetrics.fontHeight / 2);
            g.setColor(OptionWidget.textColor);
            g.drawString(this.selectedLabel, OptionWidget.cachedX + 2, OptionWidget.cachedY + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void update(final int keyCode)
    {
        // raw device key codes
        switch (keyCode)
        {
            // -3 and -1 both step back through the options, and -4 and -2 both step forward; codes
            // other than these and -5 are ignored.
            case -3:
            {
                this.selectPrevious();

                break;
            }

            case -1:
            {
                this.selectPrevious();

                break;
            }

            case -4:
            {
                this.selectNext();

                break;
            }

            case -2:
            {
                this.selectNext();

                break;
            }

            // Focus flips on every press. The first press opens the popup and registers this
            // widget as the page's active item. The next press commits the highlighted option
            // and closes the popup.
            case -5:
            {
                if (this.isFocused())
                {
                    this.setFocused(false);
                }
                else
                {
                    this.setFocused(true);
                }

                if (!this.isSelected())
                {
                    this.setSelected(true);

                    ((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).getPage().setOptionWidget(this);
                    ((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).getPage().setOptionsOpen(true);
                }
                else
                {
                    // selectNext and selectPrevious keep selectedIndex within a non-empty list;
                    // a select without options has no entry to commit.
                    if (!this.items.isEmpty())
                    {
                        // A commit copies the highlighted option's title into the label and its
                        // URL into the model.
                        final SelectOption bookmark = (SelectOption) this.items.elementAt(this.selectedIndex);
                        this.selectedLabel = bookmark.getTitle();
                        this.model.setUrl(bookmark.getUrl());
                    }

                    // This is the same key lookup as in the constructor, run again after setUrl so
                    // that the stored value is re-read from the model.
                    if (((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).getPage().isWmlCard())
                    {
                        boolean found = false;

                        for (int i = 0, count = BaseCanvas.instance.getVariables().size(); i < count; ++i)
                        {
                            final TextPair pair = (TextPair) BaseCanvas.instance.getVariables().elementAt(i);
                            final String key;
                            if ((key = pair.getKey()).equals(this.model.getTitle()))
                            {
                                found = true;
                                pair.setValue(this.model.getText());

                                break;
                            }
                        }

                        if (!found)
                        {
                            final TextPair pair = new TextPair();
                            pair.setKey(this.model.getTitle());
                            pair.setValue(this.model.getText());
                            BaseCanvas.instance.getVariables().addElement(pair);
                        }
                    }

                    this.selectedIndex = 0;

                    ((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).getPage().setOptionsOpen(false);
                    this.setSelected(false);
                }

                break;
            }
        }
    }

    private void selectPrevious()
    {
        // The post-decrement happens before the ternary picks a result: from 3, the old value 3 is
        // above 0, so the decremented 2 is kept; from 0, the result is set back to 0.
        this.selectedIndex = this.selectedIndex-- <= 0 ? 0 : this.selectedIndex;
    }

    private void selectNext()
    {
        // The same pattern works upward; with 4 options, stepping from 1 keeps the incremented 2,
        // and stepping from 3 leaves the index at 3.
        this.selectedIndex = this.selectedIndex++ >= this.items.size() - 1 ? this.items.size() - 1 : this.selectedIndex;
    }

    public final MenuGroup getModel()
    {
        return this.model;
    }

    public final int getSelectedIndex()
    {
        return this.selectedIndex;
    }
}
