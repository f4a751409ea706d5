/*
 * Decodes one group record from a byte buffer and then computes the group's bounding box from the
 * ring of page records it is linked into. parse reads four-byte integers and length-prefixed
 * strings of two-byte characters in a fixed order, advancing one running offset, and stores kind,
 * label, index, items, setvars, owner and parent. label, index and items are filled only when kind
 * is 0, so their getters otherwise return the field defaults. prepare relies on the next and
 * previous links of the surrounding records rather than on anything parse reads.
 */
package unnamed;

import java.util.Vector;

public final class ItemGroup extends PageRecord {
    private int kind;
    private int index;
    private String label = null;
    private Vector items;
    private Vector setvars;
    private PageRecord owner = null;

    /**
     * Returns the offset just past the record, so the caller can decode the next record from the
     * same buffer; every field is read at the current offset, then the offset moves by its size.
     */
    public final int parse(byte[] data, int offset, PageLoader loader) {
        int ownerId = bytesToInt(extract4(data, offset));
        offset += 4;
        int kind = bytesToInt(extract4(data, offset));
        offset += 4;

        // Заголовок, индекс и список пар есть только у группы вида 0
        if(kind == 0) {
            // Each string length counts bytes, and one character is taken per two bytes, so a
            // length of 6 gives three characters read at offset, offset+2 and offset+4.
            int labelLength = bytesToInt(extract4(data, offset));
            offset += 4;
            StringBuffer labelBuffer = new StringBuffer();

            for(int pos = offset; pos < labelLength + offset; pos += 2) {
                labelBuffer.append((char)bytesToInt(extract2(data, pos)));
            }

            String label = labelBuffer.toString();
            offset += labelLength;
            int index = bytesToInt(extract4(data, offset));
            offset += 4;
            // This string's bytes are still walked over so that the item count that follows is
            // read at the right position.
            int skippedLength = bytesToInt(extract4(data, offset));
            offset += 4;
            StringBuffer skipped = new StringBuffer();

            for(int pos = offset; pos < skippedLength + offset; pos += 2) {
                skipped.append((char)bytesToInt(extract2(data, pos)));
            }

            skipped.toString();
            offset += skippedLength;
            int itemCount = bytesToInt(extract4(data, offset));
            offset += 4;
            Vector groupItems = new Vector();

            // Each pair stores its key and then its value, both in the same length-prefixed form;
            // a count of 0 leaves an empty vector.
            for(int n = 0; n < itemCount; ++n) {
                TextPair pair = new TextPair();
                int keyLength = bytesToInt(extract4(data, offset));
                offset += 4;
                StringBuffer keyBuffer = new StringBuffer();

                for(int pos = offset; pos < keyLength + offset; pos += 2) {
                    keyBuffer.append((char)bytesToInt(extract2(data, pos)));
                }

                String key = keyBuffer.toString();
                offset += keyLength;
                int valueLength = bytesToInt(extract4(data, offset));
                offset += 4;
                StringBuffer valueBuffer = new StringBuffer();

                for(int pos = offset; pos < valueLength + offset; pos += 2) {
                    valueBuffer.append((char)bytesToInt(extract2(data, pos)));
                }

                String value = valueBuffer.toString();
                offset += valueLength;
                pair.setKey(key);
                pair.setValue(value);
                groupItems.addElement(pair);
            }

            this.label = label;
            this.index = index;
            this.items = groupItems;
        }

        // Второй список пар: setvar задачи, выполняются при её запуске
        int pairCount = bytesToInt(extract4(data, offset));
        offset += 4;
        Vector unusedPairs = new Vector();

        for(int n = 0; n < pairCount; ++n) {
            TextPair pair = new TextPair();
            int keyLength = bytesToInt(extract4(data, offset));
            offset += 4;
            StringBuffer keyBuffer = new StringBuffer();

            for(int pos = offset; pos < keyLength + offset; pos += 2) {
                keyBuffer.append((char)bytesToInt(extract2(data, pos)));
            }

            String key = keyBuffer.toString();
            offset += keyLength;
            int valueLength = bytesToInt(extract4(data, offset));
            offset += 4;
            StringBuffer valueBuffer = new StringBuffer();

            for(int pos = offset; pos < valueLength + offset; pos += 2) {
                valueBuffer.append((char)bytesToInt(extract2(data, pos)));
            }

            String value = valueBuffer.toString();
            offset += valueLength;
            pair.setKey(key);
            pair.setValue(value);
            unusedPairs.addElement(pair);
        }

        // nodeOffset and parentId follow the pair list; the next two four-byte fields are passed
        // over only to keep the offset aligned.
        int nodeOffset = bytesToInt(extract4(data, offset));
        offset += 4;
        int parentId = bytesToInt(extract4(data, offset));
        offset += 4;
        extract4(data, offset);
        offset += 4;
        extract4(data, offset);
        offset += 4;
        int trailingLength = bytesToInt(extract4(data, offset));
        offset += 4;
        StringBuffer trailing = new StringBuffer();

        for(int pos = offset; pos < trailingLength + offset; pos += 2) {
            trailing.append((char)bytesToInt(extract2(data, pos)));
        }

        trailing.toString();
        // No four bytes are added after the trailing string, so the returned end is exactly where
        // its characters stop.
        int end = offset + trailingLength;
        // The owner and parent are resolved by id through the loader, so the records they name
        // must already be known to it when this runs.
        this.owner = loader.findBaseUrlById(ownerId);
        this.setvars = unusedPairs;
        this.kind = kind;
        this.setOffset(nodeOffset);
        this.setParent(loader.popNodeById(parentId));
        // Record type 45 marks this object as a group.
        this.setType(45);
        return end;
    }

    // Границы группы охватывают все непустые узлы кольцевого списка
    public final void prepare(LineLayout layout) {
        // Walks from getNext() along getPrev() links and stops on reaching the start again or a
        // null link, visiting each ring member once.
        PageRecord first = this.getNext();
        PageRecord node = first;
        boolean hasBounds = false;
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        while(node != null) {
            if(!node.isEmpty()) {
                int x = node.getX();
                int y = node.getY();
                // The right edge adds getHeight to x, and the bottom edge adds getDepth to y.
                int nodeRight = x + node.getHeight();
                int nodeBottom = y + node.getDepth();
                // The first non-empty node seeds all four edges, so empty nodes never pull the box
                // toward 0.
                if(hasBounds) {
                    if(x < left) {
                        left = x;
                    }

                    if(nodeRight > right) {
                        right = nodeRight;
                    }

                    if(y < top) {
                        top = y;
                    }

                    if(nodeBottom > bottom) {
                        bottom = nodeBottom;
                    }
                } else {
                    left = x;
                    right = nodeRight;
                    top = y;
                    bottom = nodeBottom;
                    hasBounds = true;
                }
            }

            node = node.getPrev();
            if(node == first) {
                break;
            }
        }

        // For nodes at (10,5) with height 20 and depth 8 and at (4,12) with height 10 and depth 3,
        // left is 4, right 30, top 5 and bottom 20, giving x 4, setWidth 5, height 26 and depth
        // 15; with no non-empty node all four values stay 0.
        this.setX(left);
        this.setWidth(top);
        this.setHeight(right - left);
        this.setDepth(bottom - top);
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * Stays null unless parse saw kind 0.
     */
    public final String getLabel() {
        return this.label;
    }

    public final Vector getItems() {
        return this.items;
    }

    public final Vector getSetvars() {
        return this.setvars;
    }

    public final PageRecord getBase() {
        return this.owner;
    }

    /**
     * Groups always report that they can be selected.
     */
    public final boolean isSelectable() {
        return true;
    }
}
