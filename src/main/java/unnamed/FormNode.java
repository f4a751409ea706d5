package unnamed;

public final class FormNode extends PageRecord 
{

    private PageRecord base;
    private String action;
    private int method;
    private int encType;
    private int depth2;
    private String title;
    private String caption;

    public FormNode() {
        this.base = null;
        this.action = null;
        this.title = null;
        this.caption = null;
    }

    // Reads the node record starting at index and returns the index just past it.
    public final int parse(byte[] data, int index, PageLoader pageLoader) {
        // The record is four-byte ints and UTF-16 strings in this order: depth, base id, action
        // length, action, title length, title, method, encoding, offset, parent id. The index must
        // advance in this exact sequence.
        byte[] temp = extract4(data, index);
        final int depth = bytesToInt(temp);
        index += 4;

        temp = extract4(data, index);
        final int baseId = bytesToInt(temp);
        index += 4;

        temp = extract4(data, index);
        final int actionLen = bytesToInt(temp);
        index += 4;

        StringBuffer sb = new StringBuffer();
        // Lengths count bytes at two per character, so an action length of 6 yields three characters.
        for (int i = index; i < index + actionLen; i += 2) {
            temp = extract2(data, i);
            int ch = bytesToInt(temp);
            sb.append((char) ch);
        }

        final String action = sb.toString();
        // Advance by the byte length, not by the character count.
        index += actionLen;

        temp = extract4(data, index);
        final int titleLen = bytesToInt(temp);
        index += 4;

        sb = new StringBuffer();
        for (int i = index; i < index + titleLen; i += 2) {
            temp = extract2(data, i);
            int ch = bytesToInt(temp);
            sb.append((char) ch);
        }

        final String title = sb.toString();
        index += titleLen;

        temp = extract4(data, index);
        final int method = bytesToInt(temp);
        index += 4;

        temp = extract4(data, index);
        final int encType = bytesToInt(temp);
        index += 4;

        temp = extract4(data, index);
        final int offset = bytesToInt(temp);
        index += 4;

        temp = extract4(data, index);
        final int parentId = bytesToInt(temp);
        index += 4;

        this.setOffset(offset);
        this.setParent(pageLoader.popNodeById(parentId));
        this.depth2 = depth;
        this.base = pageLoader.findBaseUrlById(baseId);

        this.title = title;
        this.action = action;
        this.method = method;
        this.encType = encType;

        this.setType(25);

        return index;
    }

    /**
     * Starts a new line only when the cursor has left column 0, so consecutive nodes never add an
     * empty line.
     */
    public final void paint(final LineLayout lineLayout) {
        if (lineLayout.getCursorX() != 0) {
            lineLayout.setExtent(0);
            lineLayout.setCursorX(0);
            lineLayout.setStartX(lineLayout.getInitialX());
            lineLayout.newLine();
        }
    }

    // Computes the bounding box of all non-empty nodes in the circular list.
    public final void prepare(final LineLayout lineLayout) {
        // The walk starts at getNext() and follows getPrev() until it returns to that node or
        // reaches null.
        final PageRecord first = this.getNext();
        // seeded stays 0 until the first non-empty node seeds the box. Nodes at (2,3) size 5x4 and
        // (0,6) size 1x1 give x 0 to 7 and y 3 to 7.
        int seeded = 0;
        int minX = 0;
        int maxX = 0;
        int minY = 0;
        int maxY = 0;
        PageRecord next = first;
        while (next != null)
        {
            if (!next.isEmpty()) {
                int x = next.getX();
                int y = next.getY();
                int right = x + next.getHeight();
                int bottom = y + next.getDepth();
                if (seeded != 0) {
                    if (x < minX) {
                        minX = x;
                    }
                    if (right > maxX) {
                        maxX = right;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (bottom > maxY) {
                        maxY = bottom;
                    }
                } else {
                    maxY = bottom;
                    minY = y;
                    maxX = right;
                    minX = x;
                    seeded = 1;
                }
            }
            if ((next = next.getPrev()) == first) {
                break;
            }
        }

        // If every node is empty, all four values stay 0.
        this.setX(minX);
        this.setWidth(minY);
        this.setHeight(maxX - minX);
        this.setDepth(maxY - minY);
    }

    public final int getDepth2() {
        return this.depth2;
    }

    public final String getTitle() {
        return this.title;
    }

    public final PageRecord getBase() {
        return this.base;
    }

    public final String getAction() {
        return this.action;
    }

    public final int getMethod() {
        return this.method;
    }

    public final int getEncType() {
        return this.encType;
    }

    /**
     * Always null; the parsed action is reached through getAction().
     */
    public final String getText() {
        return null;
    }
}
