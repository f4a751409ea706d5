/*
 * Paints a text field's box in a normal or selected colour scheme, then breaks the record's text
 * into lines using measured character widths and draws as many lines as fit. Any key opens an
 * InputBox for the field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text field drawn from an TextAreaRecord. Its text is wrapped into the box, and extra lines are cut
 * off.
 */
public final class WrappedLabel extends BaseItem
{
    private TextAreaRecord source = null;
    public static int background = 0xFFFFFF;
    public static int selectedBackground = 0xCCCCCC;
    public static int borderColor = 0x999999;
    public static int selectedBorderColor = 0x3A74D7;
    public static int textColor = 0x999999;
    public static int selectedTextColor = 0xFFFFFF;

    public WrappedLabel(final TextAreaRecord input)
    {
        super(input);

        this.source = input;
    }

    public final void paint(final Graphics g)
    {
        // The position comes from the record's getX and getWidth slots, shifted by getLeft and
        // getOffset; getHeight and getDepth give the box's width and height.
        final int off_x = this.getLeft() + this.source.getX();
        final int off_y = this.getOffset() + this.source.getWidth();

        if (this.isVisible())
        {
            g.setColor(WrappedLabel.selectedBackground);
            g.fillRoundRect(off_x, off_y, this.source.getHeight(), this.source.getDepth(), 5, 5);
            g.setColor(WrappedLabel.selectedBorderColor);
            g.drawRoundRect(off_x + 1, off_y + 1, this.source.getHeight() - 2, this.source.getDepth() - 2, 5, 5);
            g.drawRoundRect(off_x, off_y, this.source.getHeight(), this.source.getDepth(), 5, 5);
            g.setColor(WrappedLabel.selectedTextColor);
        }
        else
        {
            g.setColor(WrappedLabel.background);
            g.fillRoundRect(off_x, off_y, this.source.getHeight(), this.source.getDepth(), 5, 5);
            g.setColor(WrappedLabel.borderColor);
            g.drawRoundRect(off_x, off_y, this.source.getHeight(), this.source.getDepth(), 5, 5);
            g.setColor(WrappedLabel.textColor);
        }

        // With no text, only the box is drawn.
        if (this.source.getText() == null || this.source.getText().equals(""))
        {
            return;
        }

        final int width = this.source.getHeight();
        final int x = off_x;
        final int y = off_y;
        String text;

        if ((text = this.source.getText()) != null && text.length() > 0)
        {
            // Only whole lines are counted: a box depth of 40 with fontHeight 16 allows 2 lines.
            final int lines = this.source.getDepth() / ScreenMetrics.fontHeight;
            int line_begin = 0;
            final int len = text.length();

            String substring = "";
            int line = 0;
            int count = 0;
            // count becomes 1 once the rest of the text has been placed, which ends the loop
            // before the line limit is reached.
            while (line < lines && count == 0)
            {
                int w;
                w = 0;
                for (int i = line_begin; i < len; ++i)
                {
                    // The remainder from line_begin is taken whole when its last character fits,
                    // and the loop ends.
                    if (i == len - 1 && w + ScreenMetrics.font.charWidth(text.charAt(i)) <= width)
                    {
                        substring = text.substring(line_begin);
                        count = 1;

                        break;
                    }

                    final char char1 = text.charAt(i);
                    // A line breaks before the first character that would go past the box width,
                    // and the next line starts at that character. For example, with width 50 and
                    // 10-pixel characters, "abcdefgh" is drawn as "abcde" and then "fgh".
                    if (w + ScreenMetrics.font.charWidth(char1) > width)
                    {
                        substring = text.substring(line_begin, i);
                        line_begin = i;

                        break;
                    }

                    w += ScreenMetrics.font.charWidth(char1);
                }

                g.drawString(substring, x + 2, y + 2 + line * ScreenMetrics.fontHeight, Graphics.TOP | Graphics.LEFT);
                ++line;
            }
        }
    }

    public final void update(final int keyCode)
    {
        // The key code is not examined; every key creates an InputBox for this label.
        new InputBox(this);
    }
}
