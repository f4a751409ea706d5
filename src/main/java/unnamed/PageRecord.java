package unnamed;

/**
 * Base of the page records. Each record is a node of the page tree: next is its first child,
 * prev its next sibling in a circular ring, and the first child of a ring keeps the ring's last
 * node. Geometry: x is the left edge, width the top, height the pixel width and depth the pixel
 * height.
 */
public abstract class PageRecord {
    private int x;
    private int width;
    private int height;
    private int depth;
    private int type;
    private int offset;

    private PageRecord parent = null;
    private PageRecord next = null;
    private PageRecord prev = null;
    private PageRecord last = null;

    private BaseItem owner = null;

    // Reads the record's payload starting at index and returns the index just past it.
    public abstract int parse(byte[] data, int index, PageLoader pageLoader);

    public void paint(LineLayout lineLayout) {
    }

    public void prepare(LineLayout lineLayout) {
    }

    // A node with no area (line breaks, hidden fields, timers) takes no part in a bounding box.
    public boolean isEmpty() {
        return height == 0 || depth == 0;
    }

    public boolean isSelectable() {
        return false;
    }

    public String getText() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public PageRecord getChild() {
        return null;
    }

    // The 4 bytes at offset, most significant first (the record ints are little-endian).
    public static byte[] extract4(byte[] data, int offset) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = data[offset + 3 - i];
        }
        return b;
    }

    // The 2 bytes of a UTF-16LE character at offset, most significant first.
    public static byte[] extract2(byte[] data, int offset) {
        byte[] b = new byte[2];
        b[0] = data[offset + 1];
        b[1] = data[offset];
        return b;
    }

    public static int bytesToInt(byte[] src) {
        int n = 0;
        int N = src.length;
        for (int i = 0; i < N; i++) {
            n |= (src[i] & 0xFF) << ((N - (i + 1)) << 3);
        }
        return n;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    // The top edge, kept in the width slot.
    public int getY() {
        return width;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final PageRecord getParent() {
        return parent;
    }

    // Appends this node to the end of p's child ring; a null parent leaves it unlinked.
    public final void setParent(PageRecord p) {
        parent = p;
        if (p == null) {
            return;
        }
        if (p.next == null) {
            p.next = this;
            prev = this;
            last = this;
        } else {
            PageRecord first = p.next;
            PageRecord tail = first.last == null ? first : first.last;
            tail.prev = this;
            prev = first;
            first.last = this;
        }
    }

    public final PageRecord getNext() {
        return next;
    }

    public final void setNext(PageRecord next) {
        this.next = next;
    }

    public final PageRecord getPrev() {
        return prev;
    }

    public final void setPrev(PageRecord prev) {
        this.prev = prev;
    }

    public final void setLast(PageRecord last) {
        this.last = last;
    }

    public final BaseItem getOwner() {
        return owner;
    }

    public final void setOwner(BaseItem owner) {
        this.owner = owner;
    }
}
