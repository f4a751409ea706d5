/*
 * Reads a link record from a page byte stream and later works out its on-screen box from the nodes
 * that make up the link. parse reads a kind, a URL, a form id, an offset and a parent id, skips
 * two numbers and one string, reads a style string, and resolves the form id and the parent id
 * through the loader. prepare stores the combined bounds of the linked nodes in this node's slots.
 * isSelectable returns true, which InlineImage uses to mark images inside a link as wrapped.
 */
package unnamed;

public final class LinkRecord extends PageRecord {
   private PageRecord child = null;
   private String text = null;
   private String title = null;
   private int kind;

   public final int parse(byte[] bytes, int offset, PageLoader loader) {
      byte[] word = extract4(bytes, offset);
      int kindValue = bytesToInt(word);
      offset += 4;
      word = extract4(bytes, offset);
      offset += 4;
      int textLength = fieldLength(bytes, offset, bytesToInt(word));
      StringBuffer buffer = new StringBuffer();

      // Strings take 2 bytes per char and their lengths count bytes, so the loop steps by 2.
      for(int pos = offset, end = offset + textLength; pos < end; pos += 2) {
         int ch = bytesToInt(extract2(bytes, pos));
         buffer.append((char)ch);
      }

      this.text = buffer.toString();
      offset += textLength;
      word = extract4(bytes, offset);
      int formId = bytesToInt(word);
      offset += 4;
      word = extract4(bytes, offset);
      int nodeOffset = bytesToInt(word);
      offset += 4;
      word = extract4(bytes, offset);
      int parentId = bytesToInt(word);
      offset += 4;
      // two 4-byte fields that are not used
      extract4(bytes, offset);
      offset += 4;
      extract4(bytes, offset);
      offset += 4;
      word = extract4(bytes, offset);
      offset += 4;
      // This string is read only to move past it; its text is not kept.
      int skippedLength = fieldLength(bytes, offset, bytesToInt(word));
      buffer = new StringBuffer();

      for(int pos = offset, end = offset + skippedLength; pos < end; pos += 2) {
         int ch = bytesToInt(extract2(bytes, pos));
         buffer.append((char)ch);
      }

      offset += skippedLength;
      buffer.toString();
      word = extract4(bytes, offset);
      offset += 4;
      int titleLength = fieldLength(bytes, offset, bytesToInt(word));
      buffer = new StringBuffer();

      for(int pos = offset, end = offset + titleLength; pos < end; pos += 2) {
         int ch = bytesToInt(extract2(bytes, pos));
         buffer.append((char)ch);
      }

      offset += titleLength;
      this.title = buffer.toString();
      this.kind = kindValue;
      // The form id is looked up among the loader's base URLs, and that record is what getBase
      // returns.
      this.child = loader.findBaseUrlById(formId);
      this.setType(20);
      this.setOffset(nodeOffset);
      this.setParent(loader.popNodeById(parentId));
      return offset;
   }

   /**
    * Like the helper in InlineImage, but cut back to an even number of bytes; e.g. length 12 at
    * offset 21 of a 30-byte array has 9 bytes left and gives 8.
    */
   private static int fieldLength(byte[] bytes, int offset, int length) {
      if(length <= 0 || offset < 0 || offset >= bytes.length) {
         return 0;
      }

      int remaining = bytes.length - offset;
      if(length > remaining - length % 2) {
         return remaining - remaining % 2;
      }

      return length;
   }

   // bounding box of all non-empty nodes in the ring
   public final void prepare(LineLayout layout) {
      boolean found = false;
      int minX = 0;
      int maxX = 0;
      int minY = 0;
      int maxY = 0;
      // The walk starts at the next node and follows prev links, stopping at null or on coming
      // back to that start.
      PageRecord first = this.getNext();
      PageRecord node = first;

      while(node != null) {
         if(!node.isEmpty()) {
            // The slots are read as x, y in width, width in height and height in depth.
            int x = node.getX();
            int y = node.getWidth();
            int right = x + node.getHeight();
            int bottom = y + node.getDepth();
            if(found) {
               if(x < minX) {
                  minX = x;
               }

               if(right > maxX) {
                  maxX = right;
               }

               if(y < minY) {
                  minY = y;
               }

               if(bottom > maxY) {
                  maxY = bottom;
               }
            } else {
               minX = x;
               maxX = right;
               minY = y;
               maxY = bottom;
               found = true;
            }
         }

         node = node.getPrev();
         if(node == first) {
            break;
         }
      }

      // With nodes at (10,5) sized 20x8 and at (4,15) sized 30x8, the box is x 4, y 5, 30x18; with
      // no non-empty node every slot becomes 0.
      this.setX(minX);
      this.setWidth(minY);
      this.setHeight(maxX - minX);
      this.setDepth(maxY - minY);
   }

   public final boolean isSelectable() {
      return true;
   }

   public final int getKind() {
      return this.kind;
   }

   public final PageRecord getBase() {
      return this.child;
   }

   public final String getUrl() {
      return this.text;
   }

   public final String getStyle() {
      return this.title;
   }
}
