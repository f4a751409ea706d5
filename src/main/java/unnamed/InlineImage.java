/*
 * Reads an inline image record from a page byte stream, places it on the line layout and keeps an
 * image handed to it through setImage. parse reads a byte text, a parent id, a preferred width and
 * height and an image URL, links the node to its parent through the loader, and either takes a
 * cached image or starts a loader when images are enabled. paint sizes the box from the loaded
 * image, the preferred size or a 30-pixel default and puts it on the current or the next line.
 * setImage fits a delivered image to the preferred size or to the content area.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Inline image node. As in LinkRecord, the height slot holds the pixel width, depth holds
 * the pixel height and width holds the y coordinate.
 */
public final class InlineImage extends PageRecord {
   private Image image = null;
   private String text = null;
   private boolean wrapped;
   private boolean visible;
   private String imageUrl = null;
   private int preferredWidth;
   private int preferredHeight;

   public final int parse(byte[] bytes, int offset, PageLoader loader) {
      byte[] word = extract4(bytes, offset);
      int pos = offset + 4;
      // Each length comes first as a 4-byte value, and each text byte becomes one char.
      int textLength = fieldLength(bytes, pos, bytesToInt(word));
      StringBuffer textBuffer = new StringBuffer();

      for(int i = pos, end = pos + textLength; i < end; ++i) {
         textBuffer.append((char)bytes[i]);
      }

      this.text = textBuffer.toString();
      pos += textLength;
      word = extract4(bytes, pos);
      int parentId = bytesToInt(word);
      pos += 4;
      word = extract4(bytes, pos);
      int width = bytesToInt(word);
      pos += 4;
      word = extract4(bytes, pos);
      int height = bytesToInt(word);
      pos += 4;
      word = extract4(bytes, pos);
      pos += 4;
      int urlLength = fieldLength(bytes, pos, bytesToInt(word));
      // With no URL the position is not moved and no image is requested.
      if(urlLength > 0) {
         StringBuffer urlBuffer = new StringBuffer();

         for(int i = pos, end = pos + urlLength; i < end; ++i) {
            urlBuffer.append((char)bytes[i]);
         }

         pos += urlLength;
         this.imageUrl = urlBuffer.toString();
      }

      this.setParent(loader.popNodeById(parentId));
      // Images inside a selectable parent, such as a LinkRecord, are marked wrapped.
      if(this.getParent() != null && this.getParent().isSelectable()) {
         this.wrapped = true;
      }

      this.preferredWidth = width;
      this.preferredHeight = height;
      this.setType(21);
      // A cached image is used at once; otherwise a new ImageLoader starts only when
      // ImageLoader.containsUrl reports this URL absent.
      if(!ItemScreen.instance.getRequest().isImagesDisabled() && this.imageUrl != null && !this.imageUrl.equals("")) {
         ImageCache.getInstance();
         Image cached = ImageCache.find(this.imageUrl);
         if(cached != null) {
            this.setImage(cached);
         } else if(!ImageLoader.containsUrl(this.imageUrl)) {
            new ImageLoader(this.imageUrl, this.getType(), ItemScreen.instance);
         }
      }

      // The returned position is where the next record starts.
      return pos;
   }

   /**
    * Clamps a field length to the bytes left, e.g. length 10 at offset 16 of a 20-byte array gives
    * 4; a non-positive length or an offset outside the array gives 0.
    */
   private static int fieldLength(byte[] bytes, int offset, int length) {
      if(length <= 0 || offset < 0 || offset >= bytes.length) {
         return 0;
      }

      return Math.min(length, bytes.length - offset);
   }

   public final void paint(LineLayout layout) {
      int width = 30;
      int height = ScreenMetrics.fontHeight;
      // The preferred size counts only when both sides are non-zero, and a loaded image's own size
      // wins over both.
      if(this.preferredWidth != 0 && this.preferredHeight != 0) {
         width = this.preferredWidth;
         height = this.preferredHeight;
      }

      if(this.image != null) {
         width = this.image.getWidth();
         height = this.image.getHeight();
      }

      // An image wider than the space left on the line starts a new line first.
      if(width > layout.getRemainingWidth()) {
         layout.newLine();
      }

      int cursorY = layout.getCursorY();
      this.setX(layout.getCursorX());
      this.setHeight(width);
      this.setDepth(height);
      this.setWidth(cursorY);
      // The line takes the image height as this item's depth, and the cursor moves right by the
      // width plus the layout spacing.
      layout.addItem(this, this.getDepth());
      layout.advance(width + layout.getSpacing(), 0);
   }

   public final Image getImage() {
      return this.image;
   }

   public final void setImage(Image source) {
      // With a preferred size from the record, the image is kept only on an exact match and is
      // otherwise scaled to that size without keeping its aspect ratio.
      if(this.preferredHeight > 0 && this.preferredWidth > 0) {
         if(this.preferredWidth == source.getWidth() && this.preferredHeight == source.getHeight()) {
            this.image = source;
         } else {
            this.setHeight(this.preferredWidth);
            this.setDepth(this.preferredHeight);
            this.image = ImageUtil.scaleImage(source, this.getHeight(), this.getDepth());
         }
      } else {
         // Without a preferred size, an image smaller than the content area both ways is kept;
         // otherwise each side over its limit is cut to it on its own, e.g. 300x100 in a 230x200
         // area becomes 230x100.
         if(source.getWidth() < ScreenMetrics.contentWidth && source.getHeight() < ScreenMetrics.listHeight) {
            this.image = source;
            return;
         }

         int width = source.getWidth();
         int height = source.getHeight();
         if(width > ScreenMetrics.contentWidth && height > ScreenMetrics.listHeight) {
            width = ScreenMetrics.contentWidth;
            height = ScreenMetrics.listHeight;
         } else if(width > ScreenMetrics.contentWidth && height < ScreenMetrics.listHeight) {
            width = ScreenMetrics.contentWidth;
         } else if(width < ScreenMetrics.contentWidth && height > ScreenMetrics.listHeight) {
            height = ScreenMetrics.listHeight;
         }

         this.image = ImageUtil.scaleImage(source, width, height);
      }

   }

   public final String getImageKey() {
      return this.text;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   public final boolean isWrapped() {
      return this.wrapped;
   }
}
