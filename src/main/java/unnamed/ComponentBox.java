/*
 * Decodes a fixed-size box record from a byte buffer and later sizes it to enclose the records
 * linked around it. parse reads twelve 4-byte words, keeps six of them and links the record to a
 * node that the loader returns for the stored id. prepare then walks the linked records and writes
 * their combined bounds into the inherited position and size fields.
 */
package unnamed;

public final class ComponentBox extends PageRecord {

    private int left;
    private int top;
    private int right;
    private int bottom;
    private int flags;

    /**
     * Parse from binary
     * @param bin given binary
     * @param idx byte array offset
     * @param context loader resolving the linked node
     * @return new offset
     */
    public final int parse(byte[] bin, int idx, PageLoader context) {
        int topValue = 0;
        int leftValue = 0;
        int attribute = 0;
        int nodeId = 0;
        int rightValue = 0;
        int bottomValue = 0;
        int flagsValue = 0;

        // The record is always twelve 4-byte words, so the returned offset is 48 past the input.
        // Four of those words are skipped or read and discarded.
        idx += 4; // ignored size
        topValue = bytesToInt(extract4(bin, idx));
        idx += 4;
        leftValue = bytesToInt(extract4(bin, idx));
        idx += 4;
        idx += 4; // ignored
        idx += 4; // ignored
        attribute = bytesToInt(extract4(bin, idx));
        idx += 4;
        nodeId = bytesToInt(extract4(bin, idx));
        idx += 4;
        rightValue = bytesToInt(extract4(bin, idx));
        idx += 4;
        bottomValue = bytesToInt(extract4(bin, idx));
        idx += 4;
        flagsValue = bytesToInt(extract4(bin, idx));
        idx += 4;
        extract4(bin, idx); // ignored
        idx += 4;

        setBottom(bottomValue);
        setFlags(flagsValue);
        // Left is shifted down by one font height. The other values are stored as read.
        setLeft(leftValue + ScreenMetrics.fontHeight);
        setTop(topValue);
        setRight(rightValue);
        setOffset(attribute);
        setParent(context.popNodeById(nodeId));

        setType(76);
        return idx;
    }

    /**
     * Sets the bounds to the union of the bounds of the linked non-empty nodes.
     *
     * @param printer given layout
     */
    public final void prepare(LineLayout printer) {
        // Starts at the next record and follows the prev links until the chain ends or comes back
        // to that start. Empty records add nothing to the bounds.
        PageRecord head = getNext();
        PageRecord iter = head;

        int r0;
        int r1;
        int r2;
        int r3;

        boolean first = false;
        int x0 = 0;
        int y0 = 0;
        int x1 = 0;
        int y1 = 0;

        while (iter != null) {
            if (iter.isEmpty()) {
            } else {
                // getWidth serves as the vertical start, and getHeight and getDepth as extents, so
                // r2 and r3 are the far edges. Example: records (x 2, width 5, height 10, depth 3)
                // and (0, 8, 4, 6) give x0 0, y0 5, x1 12 and y1 14, so the bounds become 0, 5,
                // 12, 9.
                r0 = iter.getX();
                r1 = iter.getWidth();
                r2 = r0 + iter.getHeight();
                r3 = r1 + iter.getDepth();

                if (first) {
                    // union the bounds
                    if (r0 < x0) x0 = r0;
                    if (r2 > x1) x1 = r2;
                    if (r1 < y0) y0 = r1;
                    if (r3 > y1) y1 = r3;
                } else {
                    x0 = r0;
                    y0 = r1;
                    x1 = r2;
                    y1 = r3;
                    first = true;
                }
            }
            iter = iter.getPrev();
            if (iter == head) {
                break;
            }
        }

        // set bounds
        setX(x0);
        setWidth(y0);
        setHeight(x1 - x0);
        setDepth(y1 - y0);
    }

    public final int getLeft() {
        return left;
    }

    public final void setLeft(int left) {
        this.left = left;
    }

    public final int getTop() {
        return top;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final int getRight() {
        return right;
    }

    public final void setRight(int right) {
        this.right = right;
    }

    public final int getBottom() {
        return bottom;
    }

    public final void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

}
