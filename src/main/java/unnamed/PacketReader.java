/*
 * Reads two four-byte values at offset: the record's offset, then a node id whose node, popped
 * from loader, becomes its parent; returns offset + 8.
 */
package unnamed;

public final class PacketReader extends PageRecord {
   public final int parse(byte[] data, int offset, PageLoader loader) {
      this.setOffset(bytesToInt(extract4(data, offset)));
      offset += 4;
      int nodeId = bytesToInt(extract4(data, offset));
      offset += 4;
      this.setParent(loader.popNodeById(nodeId));
      return offset;
   }
}
