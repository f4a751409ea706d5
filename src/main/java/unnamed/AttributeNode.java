/*
 * Decodes one checkable form-control record from a byte buffer and places it in a line as a square
 * box. parse reads the fields, links the node to a parent and a form record through the
 * PageLoader, and returns the offset just past the record so the next record can be read from
 * there. paint places the node on the current line, or on a new one if it does not fit, and the
 * getters and setters expose its name, value, checked state and linked record.
 */
package unnamed;

public final class AttributeNode extends PageRecord
{
    /**
     * A value of 1 means checked; parse uses it to replace an empty value with "on".
     */
    private int checked;
    private String name = null;
    private String value = null;
    private PageRecord child = null;

    public final int parse(final byte[] data, final int pos, final PageLoader pageLoader)
    {
        int offset = pos;
        // Each string is a 4-byte length counted in bytes, followed by 2 bytes per character, so a
        // length of 6 gives 3 characters.
        int length = bytesToInt(extract4(data, offset));
        offset += 4;

        final StringBuffer strbuf = new StringBuffer();
        for (int i = offset; i < offset + length; i += 2)
        {
            strbuf.append((char) bytesToInt(extract2(data, i)));
        }
        final String name = strbuf.toString();
        offset += length;

        length = bytesToInt(extract4(data, offset));
        offset += 4;

        strbuf.delete(0, strbuf.length());
        for (int i = offset; i < offset + length; i += 2)
        {
            char ch = (char) bytesToInt(extract2(data, i));
            strbuf.append(ch);
        }
        final String value = strbuf.toString();
        offset += length;

        final int checked = bytesToInt(extract4(data, offset));
        offset += 4;

        final int child_style_id = bytesToInt(extract4(data, offset));
        offset += 4;

        final int parent_id = bytesToInt(extract4(data, offset));
        offset += 4;

        length = bytesToInt(extract4(data, offset));
        offset += 4;

        strbuf.delete(0, strbuf.length());
        for (int i = offset; i < offset + length; i += 2)
        {
            strbuf.append((char) bytesToInt(extract2(data, i)));
        }

        strbuf.toString();
        offset += length;

        // The parent comes from popNodeById and the linked record from findFormById, each looked
        // up by an id read above.
        this.setParent(pageLoader.popNodeById(parent_id));
        this.child = pageLoader.findFormById(child_style_id);
        this.checked = checked;
        this.name = name;
        this.value = value;

        this.setType(10);

        // an empty value of a checked box defaults to "on"
        if (this.checked == 1 && this.value.equals(""))
        {
            this.value = "on";
        }

        return offset;
    }

    public final void paint(final LineLayout lineLayout)
    {
        // The box is one font height on each side and needs that much plus the spacing on both
        // sides, so with fontHeight 12 and spacing 2 it takes 16 pixels; if less room is left on
        // the line, a new line is started first.
        final int width = ScreenMetrics.fontHeight;
        final int height = ScreenMetrics.fontHeight;

        if (width + (lineLayout.getSpacing() << 1) > lineLayout.getRemainingWidth())
        {
            lineLayout.newLine();
        }

        this.setX(lineLayout.getCursorX());
        // The slots follow the layout's usage: setWidth holds the y position, setHeight the width
        // and setDepth the height, which is how BlockNode.prepare reads them.
        this.setWidth(lineLayout.getCursorY());
        this.setHeight(width);
        this.setDepth(height);
        lineLayout.addItem(this, this.getDepth());
        lineLayout.advance(width + (lineLayout.getSpacing() << 1), 0);
    }

    public final String getTitle()
    {
        return this.name;
    }

    public final String getText()
    {
        return this.value;
    }

    public final void setValue(final String value)
    {
        this.value = value;
    }

    public final int getChecked()
    {
        return this.checked;
    }

    public final void setChecked(final int checked)
    {
        this.checked = checked;
    }

    public final PageRecord getChild()
    {
        return this.child;
    }
}
