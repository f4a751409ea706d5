/*
 * Reads one text record from a page's binary buffer and lays it out on a line. parse decodes a
 * label and a text, both stored as 2-byte characters, then links the record to a parent node and a
 * form by ids looked up through the PageLoader. paint measures the text and places it in the
 * LineLayout, breaking to a new line when it does not fit.
 */
package unnamed;

public final class TextItem extends PageRecord {
    private String label = null;
    private String text = null;
    private PageRecord next = null;

    public final int parse(byte[] buffer, int startIndex, PageLoader pl) {
        byte b4[] = null;
        int stringLen = 0;
        StringBuffer sb = null;
        // The first 4 bytes are read but not used; the cursor only moves past them.
        b4 = extract4(buffer, startIndex);
        startIndex += 4;
        b4 = extract4(buffer, startIndex);
        stringLen = bytesToInt(b4);
        startIndex += 4;
        sb = new StringBuffer();
        byte[] b2 = null;
        // Lengths count bytes at two per character, so a length of 6 yields three characters.
        for (int i = startIndex; i < (stringLen + startIndex); i += 2) {
            b2 = extract2(buffer, i);
            sb.append((char) bytesToInt(b2));
        }
        String label = sb.toString();
        startIndex += stringLen;
        stringLen = 0;
        b4 = extract4(buffer, startIndex);
        stringLen = bytesToInt(b4);
        startIndex += 4;
        sb = new StringBuffer();
        b2 = null;
        for (int i = startIndex; i < (stringLen + startIndex); i += 2) {
            b2 = extract2(buffer, i);
            int temp = bytesToInt(b2);
            char c = (char) temp;
            // Spaces are dropped from the text, so "a b" is stored as "ab".
            if (c != ' ') {
                sb.append((char) temp);
            }
        }
        String text = sb.toString();
        startIndex += stringLen;
        int cId = 0;
        // Three 4-byte ints follow: the form id, one skipped value, and the parent node id.
        b4 = extract4(buffer, startIndex);
        int _cId = bytesToInt(b4);
        startIndex += 4;
        b4 = extract4(buffer, startIndex);
        startIndex += 4;
        b4 = extract4(buffer, startIndex);
        cId = bytesToInt(b4);
        startIndex += 4;
        PageRecord _next = pl.popNodeById(cId);
        this.setParent(_next);
        this.label = label;
        this.text = text;
        _next = pl.findFormById(_cId);
        this.next = _next;
        this.setType(2);
        return startIndex;
    }

    public final void paint(LineLayout render) {
        int tWidth = ScreenMetrics.font.charsWidth(text.toCharArray(), 0, text.length());
        tWidth += (ScreenMetrics.leftMargin << 1);
        // If the text still does not fit after the line break, its width is clipped to the
        // remaining width of the new line.
        if (tWidth > render.getRemainingWidth()) {
            render.newLine();
            if (tWidth > render.getRemainingWidth()) {
                tWidth = render.getRemainingWidth();
            }
        }
        this.setX(render.getCursorX());
        this.setWidth(render.getCursorY());
        this.setHeight(tWidth);
        this.setDepth(ScreenMetrics.fontHeight);
        render.addItem(this, this.getDepth());
        render.advance(tWidth + 2, 0);
    }

    public final String getTitle() {
        return label;
    }

    public final String getText() {
        return text;
    }

    public final PageRecord getChild() {
        return next;
    }
}
