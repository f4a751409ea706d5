/*
 * Draws and drives a popup menu of up to three levels, built from one flat list of entries in
 * which each entry's getParentId() names the group it belongs to. Key -6 opens the menu. The first
 * paint while open filters the top level by the theme's group and focuses the first enabled entry.
 * Later keys move focus with wrap-around, open or close a submenu, or dispatch the focused entry
 * to the owner screen and close the menu. Open state lives in active, inSub and inSubSub, with one
 * focus index and one entry list per level. paint() reads all of these to stack the levels side by
 * side above the bottom of the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.Screen;

public final class PopupMenu extends BaseItem {
   /**
    * Set only by the ItemScreen constructor; the other constructor leaves it unchanged.
    */
   public static PopupMenu instance = null;
   /**
    * Screen passed to each entry's dispatch().
    */
   private Screen owner = null;
   /**
    * Supplies the top-level group and all fill and text colours. paint() reads the colours without
    * a null check, so a theme must be set before the menu is painted while open.
    */
   private ServerConfig theme = null;
   private Vector menuItems = new Vector();
   private static int itemGap = 2;
   /**
    * Font height plus a gap above and below; a 16-pixel font gives 16 + 2 * 2 = 20. Recomputed on
    * every paint, so a font chosen in the browser settings shows at once.
    */
   private static int rowHeight = ScreenMetrics.fontHeight + (itemGap << 1);
   /**
    * Top-level entries, built on the first paint while open and kept afterwards, even across
    * reset(). setItemState() changes entries in place, so its effect still shows.
    */
   private Vector visibleItems;
   /**
    * True from key -6 until reset(). While it is false, paint() draws nothing and navigation does
    * nothing.
    */
   private boolean active;
   /**
    * -1 means no focus yet. paint() sets the first focus and moveUp/moveDown change it.
    */
   private int focusIndex;
   private Vector subItems;
   /**
    * inSubSub is only set while inSub is true, giving three depths: top level, submenu and third
    * level.
    */
   private boolean inSub;
   private int subFocus;
   private Vector subSubItems;
   private boolean inSubSub;
   private int subSubFocus;
   private static int borderColor = 928070;
   private static int arrowColor = 928070;
   private static int highlightColor = 10266811;

   /**
    * Stores the caller's Vector itself, so entries added through either reference are shared.
    */
   public PopupMenu(Screen owner, Vector items) {
      super(null);
      this.visibleItems = null;
      this.active = false;
      this.focusIndex = -1;
      this.subItems = null;
      this.inSub = false;
      this.subFocus = -1;
      this.subSubItems = null;
      this.inSubSub = false;
      this.subSubFocus = -1;
      this.owner = owner;
      this.menuItems = items;
   }

   /**
    * The menu starts with its own empty list, and the owner is the screen's context.
    */
   public PopupMenu(ItemScreen screen) {
      super(null);
      this.visibleItems = null;
      this.active = false;
      this.focusIndex = -1;
      this.subItems = null;
      this.inSub = false;
      this.subFocus = -1;
      this.subSubItems = null;
      this.inSubSub = false;
      this.subSubFocus = -1;
      this.owner = screen.context;
      instance = this;
   }

   public final void addItem(MenuEntry entry) {
      this.menuItems.addElement(entry);
   }

   /**
    * Changes only the first entry whose getIndex() equals index; if none matches, nothing happens.
    */
   public final void setItemState(int index, boolean disabled) {
      for(int i = 0; i < this.menuItems.size(); ++i) {
         MenuEntry entry;
         if((entry = (MenuEntry)this.menuItems.elementAt(i)).getIndex() == index) {
            entry.setDisabled(disabled);
            return;
         }
      }

   }

   public final void paint(Graphics graphics) {
      rowHeight = ScreenMetrics.fontHeight + (itemGap << 1);
      if(this.isSelected() && this.isFocused() && this.active) {
         if(this.visibleItems == null) {
            int group = 0;
            if(this.theme != null) {
               group = this.theme.getOffset();
            }

            this.visibleItems = this.filterByGroup(group);
         }

         int y = this.baseY();
         int width = maxWidth(this.visibleItems);
         int height = totalHeight(this.visibleItems);
         graphics.setColor(borderColor);
         // The border is drawn one pixel outside the fill at the top and bottom.
         graphics.drawRoundRect(1, y - 1, width, height + 1, 5, 5);
         graphics.setColor(this.theme.getBgColor());
         graphics.fillRoundRect(2, y, width - 1, height, 2, 2);

         for(int n = 0; n < this.visibleItems.size(); ++n) {
            MenuEntry entry = (MenuEntry)this.visibleItems.elementAt(n);
            int rowY = y + n * rowHeight;
            // Disabled rows get the highlightColor band behind their text and never take focus at
            // this level.
            if(entry.isDisabled()) {
               graphics.setColor(highlightColor);
               graphics.fillRoundRect(2, rowY + itemGap, width - 1, ScreenMetrics.fontHeight, 5, 5);
            } else {
               // Focus is first assigned here, to the first entry that is not disabled, so
               // selecting with -5 relies on a paint having run.
               if(this.focusIndex < 0 && !entry.isDisabled()) {
                  this.focusIndex = n;
               }

               if(this.focusIndex == n) {
                  graphics.setColor(this.theme.getFocusBgColor());
                  graphics.fillRoundRect(3, rowY + itemGap, width - 3, ScreenMetrics.fontHeight, 5, 5);
               }
            }

            if(!entry.isDisabled() && this.focusIndex == n) {
               graphics.setColor(this.theme.getFocusColor());
            } else {
               graphics.setColor(this.theme.getColor());
            }

            graphics.drawString(entry.getTitle(), 6, rowY + itemGap, Graphics.TOP | Graphics.LEFT);
            // The submenu arrow is a right-pointing triangle a quarter of the font height wide. A
            // 16-pixel font gives 4, with points at (width - 6, rowY + 6), (width - 6, rowY + 14)
            // and (width - 2, rowY + 10).
            if(!entry.isDisabled() && entry.hasSubmenu()) {
               graphics.setColor(arrowColor);
               int arrow = ScreenMetrics.fontHeight / 4;
               graphics.fillTriangle(width - 2 - arrow, rowY + arrow + itemGap, width - 2 - arrow, rowY + arrow * 3 + itemGap, width - 2, rowY + (arrow << 1) + itemGap);
            }
         }

         if(active && this.inSub) {
            // The submenu opens to the right of the top level. If it would pass the screen edge,
            // it is pulled left to end 10 pixels short: top width 100, submenu width 90 and a
            // 176-pixel screen give 101 + 90 = 191, so subLeft becomes 176 - 90 - 10 = 76.
            int subLeft = maxWidth(this.visibleItems) + 1;
            if(subLeft + maxWidth(this.subItems) > ScreenMetrics.screenWidth) {
               subLeft = ScreenMetrics.screenWidth - maxWidth(this.subItems) - 10;
            }

            int subX = subLeft + 2;
            int subY = this.subMenuY();
            width = maxWidth(this.subItems);
            height = totalHeight(this.subItems);
            graphics.setColor(borderColor);
            graphics.drawRoundRect(subX, subY - 1, width, height + 1, 5, 5);
            graphics.setColor(this.theme.getBgColor());
            graphics.fillRoundRect(subX + 1, subY, width - 1, height, 2, 2);

            int subSize = this.subItems.size();
            for(int n = 0; n < subSize; ++n) {
               MenuEntry entry = (MenuEntry)this.subItems.elementAt(n);
               int rowY = subY + n * rowHeight;
               if(entry.isDisabled()) {
                  graphics.setColor(highlightColor);
                  graphics.fillRoundRect(subX + 1, rowY + itemGap, width - 1, ScreenMetrics.fontHeight, 5, 5);
               }

               // Unlike the top level, a disabled row can hold focus here, because moveUp/moveDown
               // stop on a disabled entry that has a submenu, and its focus band is still drawn.
               if(this.subFocus == n) {
                  graphics.setColor(this.theme.getFocusBgColor());
                  graphics.fillRoundRect(subX + 2, rowY + itemGap, width - 3, ScreenMetrics.fontHeight, 5, 5);
               }

               if(!entry.isDisabled() && this.subFocus == n) {
                  graphics.setColor(this.theme.getFocusColor());
               } else {
                  graphics.setColor(this.theme.getColor());
               }

               graphics.drawString(entry.getTitle(), subX + 5, rowY + itemGap, Graphics.TOP | Graphics.LEFT);
               // At this level the arrow is drawn for any entry with a submenu, disabled or not.
               if(entry.hasSubmenu()) {
                  graphics.setColor(arrowColor);
                  int arrow = ScreenMetrics.fontHeight / 4;
                  graphics.fillTriangle(subX + width - 2 - arrow, rowY + arrow + itemGap, subX + width - 2 - arrow, rowY + arrow * 3 + itemGap, subX + width - 2, rowY + (arrow << 1) + itemGap);
               }
            }

            if(active && this.inSub && this.inSubSub) {
               // The third level goes to the right of both other levels, with the same clamp to
               // the screen width.
               int subSubLeft = maxWidth(this.visibleItems) + maxWidth(this.subItems) + 2;
               if(subSubLeft + maxWidth(this.subSubItems) > ScreenMetrics.screenWidth) {
                  subSubLeft = ScreenMetrics.screenWidth - maxWidth(this.subSubItems) - 10;
               }

               int subSubX = subSubLeft + 3;
               // Lines up with the focused submenu row, unless its bottom plus one font height
               // would pass the screen height; then it is anchored above bottomOffset like the
               // other levels.
               int subSubY = this.subMenuY() + this.subFocus * rowHeight;
               if(subSubY + totalHeight(this.subSubItems) + ScreenMetrics.fontHeight > ScreenMetrics.screenHeight) {
                  subSubY = ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset - totalHeight(this.subSubItems);
               }

               width = maxWidth(this.subSubItems);
               height = totalHeight(this.subSubItems);
               graphics.setColor(borderColor);
               graphics.drawRoundRect(subSubX, subSubY - 1, width, height + 1, 5, 5);
               graphics.setColor(this.theme.getBgColor());
               graphics.fillRoundRect(subSubX + 1, subSubY, width - 1, height, 2, 2);

               int subSubSize = this.subSubItems.size();
               for(int n = 0; n < subSubSize; ++n) {
                  MenuEntry entry = (MenuEntry)this.subSubItems.elementAt(n);
                  int rowY = subSubY + n * rowHeight;
                  if(entry.isDisabled()) {
                     graphics.setColor(highlightColor);
                     graphics.fillRoundRect(subSubX + 1, rowY + itemGap, width - 1, ScreenMetrics.fontHeight, 5, 5);
                  }

                  if(this.subSubFocus == n) {
                     graphics.setColor(this.theme.getFocusBgColor());
                     graphics.fillRoundRect(subSubX + 2, rowY + itemGap, width - 3, ScreenMetrics.fontHeight, 5, 5);
                  }

                  if(!entry.isDisabled() && this.subSubFocus == n) {
                     graphics.setColor(this.theme.getFocusColor());
                  } else {
                     graphics.setColor(this.theme.getColor());
                  }

                  // No arrows are drawn here, and enterSubmenu() opens nothing below this level.
                  graphics.drawString(entry.getTitle(), subSubX + 2, rowY + itemGap, Graphics.TOP | Graphics.LEFT);
               }

            }
         }
      }
   }

   private Vector filterByGroup(int group) {
      Vector result = new Vector();

      for(int i = 0; i < this.menuItems.size(); ++i) {
         MenuEntry entry;
         // Entries are grouped by getParentId(). The top level uses the theme's menu group, or 0
         // without a theme. A submenu holds the entries whose getParentId() equals its parent's
         // getIndex().
         if((entry = (MenuEntry)this.menuItems.elementAt(i)).getParentId() == group) {
            result.addElement(entry);
         }
      }

      return result;
   }

   public final void update(int key) {
      switch(key) {
      // -6 only opens the menu; pressing it again while the menu is open changes nothing.
      case -6:
         if(!this.active) {
            this.setSelected(true);
            this.active = true;
            this.setFocused(true);
         }
         break;
      case -5:
         // focusIndex stays -1 when every entry is disabled (an empty list): nothing to act on.
         if(this.active && !this.inSub && !this.inSubSub && this.focusIndex >= 0) {
            MenuEntry entry;
            // A top-level entry with a submenu opens that submenu and returns at once, so the
            // submenu block below does not act on the same press.
            if((entry = (MenuEntry)this.visibleItems.elementAt(this.focusIndex)).hasSubmenu()) {
               this.enterSubmenu();
               return;
            }

            // After the dispatch, reset() clears active, which keeps the following blocks from
            // running for this key.
            entry.dispatch(this.owner);
            this.reset();
         }

         // The submenu block reads subFocus as set by enterSubmenu() or by movement.
         if(this.active && this.inSub && !this.inSubSub) {
            MenuEntry subEntry;
            if((subEntry = (MenuEntry)this.subItems.elementAt(this.subFocus)).hasSubmenu()) {
               this.enterSubmenu();
               return;
            }

            subEntry.dispatch(this.owner);
            this.reset();
         }

         // Third-level entries are dispatched even if they have a submenu, since no deeper level
         // opens.
         if(this.active && this.inSub && this.inSubSub) {
            MenuEntry subSubEntry;
            (subSubEntry = (MenuEntry)this.subSubItems.elementAt(this.subSubFocus)).dispatch(this.owner);
            this.reset();
         }
         break;
      // -4 opens the focused entry's submenu without activating it, and -3 closes the innermost
      // level.
      case -4:
         this.enterSubmenu();
         return;
      case -3:
         this.goBack();
         return;
      case -2:
         this.moveDown();
         return;
      case -1:
         this.moveUp();
      }

   }

   /**
    * A repeated key navigates like a press, but never opens or activates entries.
    */
   public final void onKeyRepeated(int key) {
      switch(key) {
      case -4:
         this.enterSubmenu();
         return;
      case -3:
         this.goBack();
         return;
      case -2:
         this.moveDown();
         return;
      case -1:
         this.moveUp();
      }

   }

   /**
    * Moves focus one entry up in the innermost open level, wrapping from the first entry to the
    * last and skipping entries it cannot stop on.
    */
   private void moveUp() {
      if(!this.active || !this.canMove()) {
         return;
      }

      MenuEntry entry;
      do {
         if(this.active && !this.inSub && !this.inSubSub) {
            // The test reads the value before the decrement: 0 wraps to the last entry and 3
            // becomes 2. Disabled entries are skipped by recursing.
            this.focusIndex = this.focusIndex-- <= 0?this.visibleItems.size() - 1:this.focusIndex;
            if(((MenuEntry)this.visibleItems.elementAt(this.focusIndex)).isDisabled()) {
               this.moveUp();
               return;
            }

            return;
         }

         if(this.active && this.inSub && !this.inSubSub) {
            // Wraps the same way as the top level: subFocus 0 becomes the last index.
            this.subFocus = this.subFocus-- <= 0?this.subItems.size() - 1:this.subFocus;
            MenuEntry subEntry;
            // Below the top level an entry is skipped only if it is disabled and has no submenu.
            if((subEntry = (MenuEntry)this.subItems.elementAt(this.subFocus)).hasSubmenu() || !subEntry.isDisabled()) {
               return;
            }

            this.moveUp();
            return;
         }

         // Reaching past this point means the third level is open. That level loops instead of
         // recursing until it finds an entry it can stop on.
         if(!this.active || !this.inSub || !this.inSubSub) {
            return;
         }

         this.subSubFocus = this.subSubFocus-- <= 0?this.subSubItems.size() - 1:this.subSubFocus;
      } while(!(entry = (MenuEntry)this.subSubItems.elementAt(this.subSubFocus)).hasSubmenu() && entry.isDisabled());
   }

   private void moveDown() {
      if(!this.active || !this.canMove()) {
         return;
      }

      MenuEntry entry;
      do {
         if(this.active && !this.inSub && !this.inSubSub) {
            // The test reads the value before the increment: with 4 entries, 3 wraps to 0 and 1
            // becomes 2.
            this.focusIndex = this.focusIndex++ >= this.visibleItems.size() - 1?0:this.focusIndex;
            if(((MenuEntry)this.visibleItems.elementAt(this.focusIndex)).isDisabled()) {
               this.moveDown();
               return;
            }

            return;
         }

         if(this.active && this.inSub && !this.inSubSub) {
            this.subFocus = this.subFocus++ >= this.subItems.size() - 1?0:this.subFocus;
            MenuEntry subEntry;
            if((subEntry = (MenuEntry)this.subItems.elementAt(this.subFocus)).hasSubmenu() || !subEntry.isDisabled()) {
               return;
            }

            this.moveDown();
            return;
         }

         if(!this.active || !this.inSub || !this.inSubSub) {
            return;
         }

         this.subSubFocus = this.subSubFocus++ >= this.subSubItems.size() - 1?0:this.subSubFocus;
      } while(!(entry = (MenuEntry)this.subSubItems.elementAt(this.subSubFocus)).hasSubmenu() && entry.isDisabled());
   }

   /**
    * Whether the open level has an entry that moveUp/moveDown stop on: one not disabled, or below
    * the top level one with a submenu. Without one (an empty list, every entry disabled) they would
    * recurse without end, so they do nothing.
    */
   private boolean canMove() {
      // The entry list of the innermost open level.
      Vector entries = !this.inSub?this.visibleItems:(!this.inSubSub?this.subItems:this.subSubItems);

      for(int i = 0; i < entries.size(); ++i) {
         MenuEntry entry = (MenuEntry)entries.elementAt(i);
         if(!entry.isDisabled() || this.inSub && entry.hasSubmenu()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Closes the innermost open level and clears its focus; at the top level it closes the whole
    * menu. The entry lists stay and are rebuilt on the next enterSubmenu().
    */
   private void goBack() {
      if(this.inSub && !this.inSubSub) {
         this.inSub = false;
         this.subFocus = -1;
      } else if(this.inSub && this.inSubSub) {
         this.inSubSub = false;
         this.subSubFocus = -1;
      } else {
         if(this.active && !this.inSub && !this.inSubSub) {
            this.reset();
         }

      }
   }

   /**
    * Opens one level deeper when the focused entry has a submenu, building the child list from the
    * entries whose getParentId() equals its getIndex(). Nothing happens at the third level or when
    * the focused entry has no submenu.
    */
   private void enterSubmenu() {
      int i;
      if(!this.inSub && !this.inSubSub) {
         MenuEntry entry;
         // Top-level focus is first set by paint(), so before a paint there is nothing to open.
         if(this.focusIndex < 0) {
            return;
         }

         if((entry = (MenuEntry)this.visibleItems.elementAt(this.focusIndex)).hasSubmenu()) {
            this.inSub = true;
            this.subItems = this.filterByGroup(entry.getIndex());

            // Focus goes to the first child that is not disabled. If every child is disabled, the
            // previous subFocus stays.
            for(i = 0; i < this.subItems.size(); ++i) {
               MenuEntry subEntry;
               if(!(subEntry = (MenuEntry)this.subItems.elementAt(i)).isDisabled()) {
                  this.subFocus = i;
                  break;
               }
            }

         }
      } else if(this.inSub && !this.inSubSub) {
         MenuEntry subEntry;
         if((subEntry = (MenuEntry)this.subItems.elementAt(this.subFocus)).hasSubmenu()) {
            this.inSubSub = true;
            this.subSubItems = this.filterByGroup(subEntry.getIndex());

            for(i = 0; i < this.subSubItems.size(); ++i) {
               MenuEntry subSubEntry;
               if(!(subSubEntry = (MenuEntry)this.subSubItems.elementAt(i)).isDisabled()) {
                  this.subSubFocus = i;
                  break;
               }
            }

         }
      }
   }

   /**
    * Anchors the top level so its bottom sits bottomOffset above the screen bottom: a 320-pixel
    * screen, bottomOffset 30 and 4 rows of 20 give 320 - 30 - 80 = 210.
    */
   private int baseY() {
      return ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset - totalHeight(this.visibleItems);
   }

   private static int totalHeight(Vector entries) {
      return entries.size() * rowHeight;
   }

   /**
    * Widest title in the current font, plus room for an arrow (charWidth) when any entry has a
    * submenu or 5 pixels otherwise, plus 5 more. A widest title of 80 with a submenu and charWidth
    * 8 gives 93; an empty list gives 10.
    */
   private static int maxWidth(Vector entries) {
      int width = 0;
      boolean hasSubmenu = false;
      int size = entries.size();

      for(int i = 0; i < size; ++i) {
         MenuEntry entry;
         String title = (entry = (MenuEntry)entries.elementAt(i)).getTitle();
         int titleWidth = ScreenMetrics.font.charsWidth(title.toCharArray(), 0, title.length());
         if(width < titleWidth) {
            width = titleWidth;
         }

         if(entry.hasSubmenu()) {
            hasSubmenu = true;
         }
      }

      if(hasSubmenu) {
         width += ScreenMetrics.charWidth;
      } else {
         width += 5;
      }

      return width + 5;
   }

   /**
    * Lines the submenu up with the focused top-level row, but bottom-anchors it if its bottom plus
    * one font height would pass the screen height. baseY 210, focusIndex 2 and rowHeight 20 give
    * 250; with 3 submenu rows (60) and fontHeight 16, 250 + 60 + 16 = 326 exceeds 320, so it
    * starts at 320 - 30 - 60 = 230.
    */
   private int subMenuY() {
      int y;
      return (y = this.baseY() + this.focusIndex * rowHeight) + totalHeight(this.subItems) + ScreenMetrics.fontHeight > ScreenMetrics.screenHeight?ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset - totalHeight(this.subItems):y;
   }

   /**
    * Closes every level and clears all focus indexes. The entry lists, visibleItems included, are
    * kept.
    */
   public final void reset() {
      this.setSelected(false);
      this.setFocused(false);
      this.active = false;
      this.inSub = false;
      this.inSubSub = false;
      this.focusIndex = -1;
      this.subFocus = -1;
      this.subSubFocus = -1;
   }

   public final ServerConfig getTheme() {
      return this.theme;
   }

   public final void setTheme(ServerConfig theme) {
      this.theme = theme;
   }

   /**
    * Returns the live list, so changes made through it affect the menu.
    */
   public final Vector getItems() {
      return this.menuItems;
   }
}
