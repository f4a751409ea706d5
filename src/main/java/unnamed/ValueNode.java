/*
 * Reads two four-byte ints, an offset and a parent id, sets both on the node, and returns the
 * index eight bytes further on.
 */
package unnamed;

public final class ValueNode extends PageRecord {

    public final int parse(byte[] data, int index, final PageLoader pageLoader) {
        byte[] temp = extract4(data, index);
        final int n = bytesToInt(temp);
        index += 4;

        this.setOffset(n);

        temp = extract4(data, index);
        index += 4;

        this.setParent(pageLoader.popNodeById(bytesToInt(temp)));

        return index;
    }
}
