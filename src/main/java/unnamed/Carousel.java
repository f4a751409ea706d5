/*
 * Shows one horizontal strip of item icons in a bar starting at y ScreenMetrics.rowHeight, scrolls
 * the strip as the selection moves left or right, and opens a browser screen for the chosen item.
 * layout() must run after items are added and images are set. It sizes the slots, rescales the
 * static images and caches the item count that paint() walks. paint() draws the strip from
 * scrollOffset, marks the selected slot and pushes its hint into the item screen's title. update()
 * turns keys into selection moves, hiding, or a hand-off of focus to the tab bar; each move calls
 * loadCurrent(), which builds an item's browser once and caches it on the item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.prirono.frame.BaseCanvas;

public final class Carousel extends BaseItem {
   /**
    * The single shared instance. getInstance() creates it on first use and clearInstance() drops
    * it.
    */
   private static Carousel instance = null;
   /**
    * With the default 31-pixel icons and 5-pixel padding, layout() makes each slot and the bar 31
    * + 5 * 2 = 41 pixels.
    */
   public static int itemWidth = 31;
   public static int itemHeight = 31;
   public static int padding = 5;
   /**
    * layout() replaces these images with scaled copies, so each call to layout() scales the
    * previous result, not the loaded image.
    */
   public static Image background = null;
   public static Image leftOverlay = null;
   public static Image rightOverlay = null;
   public static Image highlight = null;
   /**
    * Fill colour of the bar when no background image is set.
    */
   public static int backColor;
   private Vector items = new Vector();
   private int selectedIndex = 0;
   /**
    * Item count as of the last layout(). paint() draws this many items, so items added later do
    * not show until layout() runs again.
    */
   private int count = 0;
   /**
    * Screen width less the widths of both overlays: the span where slots can be seen, which
    * update() uses to decide when to scroll.
    */
   private int visibleWidth = 0;
   /**
    * Zero or negative: how far the strip is shifted left, in pixels.
    */
   private int scrollOffset = 0;
   private int slotWidth = 0;
   private int slotHeight = 0;

   private Carousel() {
      super(null);
   }

   public static Carousel getInstance() {
      if(instance == null) {
         instance = new Carousel();
      }

      return instance;
   }

   /**
    * Starts an empty list and scrolls back to the first slot. count keeps its value until layout()
    * runs.
    */
   public final void reset() {
      this.items = new Vector();
      this.selectedIndex = 0;
      this.scrollOffset = 0;
   }

   public final void layout() {
      ScreenMetrics.barPadding = itemHeight + (padding << 1);
      this.slotWidth = itemWidth + (padding << 1);
      this.slotHeight = itemHeight + (padding << 1);
      this.visibleWidth = ScreenMetrics.screenWidth;
      if(highlight != null) {
         // One pixel shorter than the slot; the fallback fill in paint() is two pixels shorter.
         highlight = ImageUtil.scaleImage(highlight, this.slotWidth, this.slotHeight - 1);
      }

      if(background != null) {
         background = ImageUtil.scaleImage(background, ScreenMetrics.screenWidth, ScreenMetrics.barPadding);
      }

      if(leftOverlay != null) {
         leftOverlay = ImageUtil.scaleImage(leftOverlay, leftOverlay.getWidth(), ScreenMetrics.barPadding);
         // visibleWidth is set from screenWidth here, so the right overlay below subtracts from
         // the already reduced value.
         this.visibleWidth = ScreenMetrics.screenWidth - leftOverlay.getWidth();
      }

      if(rightOverlay != null) {
         rightOverlay = ImageUtil.scaleImage(rightOverlay, rightOverlay.getWidth(), ScreenMetrics.barPadding);
         this.visibleWidth -= rightOverlay.getWidth();
      }

      this.count = this.items.size();
   }

   public final void paint(Graphics graphics) {
      // fails fast when there is no selected item
      this.items.elementAt(this.selectedIndex);
      if(background != null) {
         graphics.drawImage(background, 0, ScreenMetrics.rowHeight, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(backColor);
         graphics.fillRect(0, ScreenMetrics.rowHeight, ScreenMetrics.screenWidth, ScreenMetrics.barPadding);
      }

      // Slots start after the left overlay, shifted by scrollOffset.
      int x = this.scrollOffset;
      if(leftOverlay != null) {
         x += leftOverlay.getWidth();
      }

      for(int i = 0; i < this.count; ++i) {
         ItemInfo item = (ItemInfo)this.items.elementAt(i);
         int dx;
         int dy;
         // Selection is matched against each item's getIndex(), while scrolling treats selectedIndex
         // as a position, so the two must agree.
         if(this.selectedIndex == item.getIndex()) {
            if(this.isFocused()) {
               if(item.getIconSelected() != null) {
                  // Centres the icon in its slot: with the default sizes, (41 - 31) / 2 = 5 pixels
                  // in from each side.
                  dx = (this.slotWidth - itemWidth) / 2;
                  dy = (this.slotHeight - itemHeight) / 2;
                  graphics.drawImage(item.getIconSelected(), x + dx, ScreenMetrics.rowHeight + dy, Graphics.TOP | Graphics.LEFT);
               } else {
                  if(highlight != null) {
                     graphics.drawImage(highlight, x, ScreenMetrics.rowHeight, Graphics.TOP | Graphics.LEFT);
                  } else {
                     graphics.setColor(13816530);
                     graphics.fillRect(x, ScreenMetrics.rowHeight, this.slotWidth, this.slotHeight - 2);
                  }

                  dx = (this.slotWidth - itemWidth) / 2;
                  dy = (this.slotHeight - itemHeight) / 2;
                  graphics.drawImage(item.getIcon(), x + dx, ScreenMetrics.rowHeight + dy, Graphics.TOP | Graphics.LEFT);
               }
            } else {
               // When the carousel is not focused, the selected slot always gets the plain fill,
               // even if a selected icon or highlight image exists.
               graphics.setColor(13816530);
               graphics.fillRect(x, ScreenMetrics.rowHeight, this.slotWidth, this.slotHeight - 2);
               dx = (this.slotWidth - itemWidth) / 2;
               dy = (this.slotHeight - itemHeight) / 2;
               graphics.drawImage(item.getIcon(), x + dx, ScreenMetrics.rowHeight + dy, Graphics.TOP | Graphics.LEFT);
            }

            // The selected item's hint goes into the item screen's title on every paint.
            ItemScreen.instance.setTitle(item.getHint());
         } else {
            dx = (this.slotWidth - itemWidth) / 2;
            dy = (this.slotHeight - itemHeight) / 2;
            graphics.drawImage(item.getIcon(), x + dx, ScreenMetrics.rowHeight + dy, Graphics.TOP | Graphics.LEFT);
         }

         x += this.slotWidth;
      }

      // Overlays are drawn last so they cover icons scrolled beneath them.
      if(leftOverlay != null) {
         graphics.drawImage(leftOverlay, 0, ScreenMetrics.rowHeight, Graphics.TOP | Graphics.LEFT);
      }

      if(rightOverlay != null) {
         graphics.drawImage(rightOverlay, ScreenMetrics.screenWidth - rightOverlay.getWidth(), ScreenMetrics.rowHeight, Graphics.TOP | Graphics.LEFT);
      }

   }

   public final void update(int key) {
      switch(key) {
      case -7:
      case -6:
      case -2:
         // Keys -7, -6 and -2 hide the carousel and release focus, then pass the same key on to
         // the current screen.
         this.setSelected(false);
         this.setVisible(false);
         this.setFocused(false);
         BaseCanvas.instance.getCurrentScreen().onKeyPressed(key);
         break;
      case -4:
      case 51:
         this.items.elementAt(this.selectedIndex);
         if(this.selectedIndex < this.count - 1) {
            int right;
            // Right edge of the slot being moved to, measured from the visible area's left edge.
            // If it passes visibleWidth, the strip shifts left so that edge lines up: slotWidth
            // 41, selectedIndex 3 and visibleWidth 200 give 41 * 5 = 205, so scrollOffset becomes -5.
            if((right = this.slotWidth * (this.selectedIndex + 2)) > this.visibleWidth) {
               int offset = this.visibleWidth - right;
               this.scrollOffset = offset;
            }

            // The selection moves only if a slot lies to the right; at the last item the key does
            // nothing.
            ++this.selectedIndex;
            this.loadCurrent();
         }
         break;
      case -3:
      case 49:
         this.items.elementAt(this.selectedIndex);
         if(this.selectedIndex > 0) {
            if(this.scrollOffset != 0) {
               // If the offset is a whole number of slots, the strip shifts right by one slot.
               // Otherwise it lines up the far end: slotWidth 41, count 8, selectedIndex 4,
               // scrollOffset -5 and visibleWidth 200 give 41 * 5 = 205, so 5 is added and the
               // offset returns to 0.
               if(-this.scrollOffset % this.slotWidth == 0) {
                  this.scrollOffset += this.slotWidth;
               } else {
                  int span;
                  if((span = this.slotWidth * (this.count - this.selectedIndex + 1)) > this.visibleWidth) {
                     span -= this.visibleWidth;
                     this.scrollOffset += span;
                  }
               }
            }

            --this.selectedIndex;
            this.loadCurrent();
         }
         break;
      case -1:
         // Focus moves to the tab bar only when the history holds more than one screen; otherwise
         // -1 is ignored.
         if(BaseCanvas.instance.getHistory().size() > 1) {
            getInstance().setSelected(false);
            getInstance().setFocused(false);
            FrameTabBar.getInstance().setSelected(true);
            FrameTabBar.getInstance().setFocused(true);
            return;
         }
      }

   }

   /**
    * Marks the carousel selected and focused, then shows the browser for the item at
    * selectedIndex, building that browser on first use.
    */
   private void loadCurrent() {
      this.setSelected(true);
      this.setFocused(true);
      ItemInfo item;
      BrowserScreen browser;
      if((item = (ItemInfo)this.items.elementAt(this.selectedIndex)).getTarget() == null) {
         browser = new BrowserScreen(true, false);
         RequestBuilder request = new RequestBuilder();
         if(item.getLabel().trim().startsWith("res://")) {
            String path = item.getLabel().trim().substring(6, item.getLabel().trim().length());
            request.setLocal(true);
            request.setQuery(path);
         } else {
            request.setQuery(item.getLabel());
         }

         ItemScreen screen = new ItemScreen(true, true, request, browser);
         new LoadingStatus(screen);
         // The browser is stored on the item, so later selections reuse it instead of loading
         // again.
         item.setTarget(browser);
         browser.setPage(screen);
      } else {
         browser = (BrowserScreen)item.getTarget();
      }

      BaseCanvas.instance.onScreenChanged(browser);
   }

   /**
    * The next getInstance() builds a new carousel with an empty list. The static sizes, colour and
    * images stay.
    */
   public static void clearInstance() {
      instance = null;
   }

   public final Vector getItems() {
      return this.items;
   }
}
