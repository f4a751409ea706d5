/*
 * Implements the start-tag, end-tag and finish callbacks of XmlHandler and turns them into page
 * nodes kept by a PageLoader. Each card, iconlist and a tag makes a node that is pushed onto the
 * loader, while an icon tag makes an image node whose item is added to the loader's entries
 * instead. When parsing ends, finish asks the loader to rebuild its layout.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Builds layout nodes from card, iconlist, icon and a elements; wml, head and meta add no node.
 * Node offsets come from the running start-tag count, and a node's parent is the node made for its
 * enclosing tag, found by that tag's id (the same start-tag count).
 */
final class WmlHandler extends XmlHandler {
   /**
    * Node made for the latest card, iconlist, icon or a tag; other tags leave it unchanged.
    */
   private PageRecord current;
   /**
    * Item made for an icon; it is attached and cleared before startElement returns.
    */
   private BaseItem pending;
   /**
    * Count of start tags seen, wml, head and meta included.
    */
   private int index;
   /**
    * Raised by every start tag but lowered only by the end of card, iconlist, icon and a.
    */
   private int depth;
   private PageLoader deck;

   public WmlHandler(PageLoader deck, boolean flag, String source) {
      this.deck = deck;
      this.current = null;
      this.pending = null;
      this.index = 0;
      this.depth = 0;
      this.configure(flag, source);
   }

   public final void endElement(Tag tag) {
      String name = tag.getName();
      if(!name.equalsIgnoreCase("head") && !name.equalsIgnoreCase("meta")) {
         if(name.equalsIgnoreCase("card")) {
            --this.depth;
         } else if(name.equalsIgnoreCase("iconlist")) {
            --this.depth;
         } else if(name.equalsIgnoreCase("icon")) {
            --this.depth;
         } else if(name.equalsIgnoreCase("a")) {
            --this.depth;
         }
      }

   }

   public final void finish() {
      // After the last tag, the loader rebuilds its layout from the nodes gathered.
      this.deck.rebuildLayout();
   }

   public final void startElement(Tag tag) {
      String name = tag.getName();
      Enumeration attributes = tag.getAttributes();
      ++this.index;
      ++this.depth;
      if(!name.equalsIgnoreCase("wml") && !name.equalsIgnoreCase("head") && !name.equalsIgnoreCase("meta")) {
         if(name.equalsIgnoreCase("card")) {
            this.current = new PageNode();
            this.current.setOffset(this.index);
            // The card becomes the loader's current node before its parent is set and it is
            // pushed.
            PageLoader.setCurrentNode(this.deck, this.current);
            // The parent is the node of the enclosing tag (none for the wml root).
            this.current.setParent(this.deck.popNodeById(tag.getParent().getId()));
            this.current.setType(42);
            this.deck.pushNode(this.current);
         } else if(name.equalsIgnoreCase("iconlist")) {
            this.current = new ComponentBox();

            String attribute;
            String attributeValue;
            while(attributes.hasMoreElements()) {
               attribute = attributes.nextElement().toString();
               // Values must be plain integers, or parseInt throws NumberFormatException;
               // icon-width goes to top, icon-height to left, icon-space to right,
               // icon-image-width to bottom and icon-image-height to flags.
               attributeValue = tag.getAttribute(attribute).toString();
               if(attribute.equalsIgnoreCase("icon-width")) {
                  ((ComponentBox)this.current).setTop(Integer.parseInt(attributeValue));
               } else if(attribute.equalsIgnoreCase("icon-height")) {
                  ((ComponentBox)this.current).setLeft(Integer.parseInt(attributeValue));
               } else if(attribute.equalsIgnoreCase("icon-space")) {
                  ((ComponentBox)this.current).setRight(Integer.parseInt(attributeValue));
               } else if(attribute.equalsIgnoreCase("icon-image-width")) {
                  ((ComponentBox)this.current).setBottom(Integer.parseInt(attributeValue));
               } else if(attribute.equalsIgnoreCase("icon-image-height")) {
                  ((ComponentBox)this.current).setFlags(Integer.parseInt(attributeValue));
               }
            }

            this.current.setOffset(this.index);
            this.current.setParent(this.deck.popNodeById(tag.getParent().getId()));
            this.current.setType(76);
            this.deck.pushNode(this.current);
         } else {
            if(name.equalsIgnoreCase("icon")) {
               this.current = new ImageElement();
               // The parent must be the iconlist's ComponentBox; the cast fails for an icon placed
               // anywhere else.
               this.current.setParent(this.deck.popNodeById(tag.getParent().getId()));
               this.current.setOffset(this.index);
               // The list's icon-width and icon-height, kept in its top and left, are copied into
               // this node's height and depth slots.
               this.current.setHeight(((ComponentBox)this.current.getParent()).getTop());
               this.current.setDepth(((ComponentBox)this.current.getParent()).getLeft());
               this.current.setType(77);

               String attribute;
               while(attributes.hasMoreElements()) {
                  attribute = attributes.nextElement().toString();
                  String attributeValue = tag.getAttribute(attribute).toString();
                  // id is accepted but ignored, and unknown attributes are skipped.
                  if(attribute.equalsIgnoreCase("id")) {
                     ;
                  } else if(attribute.equalsIgnoreCase("src")) {
                     ((ImageElement)this.current).setImage(ImageUtil.loadImage(attributeValue));
                  } else if(attribute.equalsIgnoreCase("value")) {
                     ((ImageElement)this.current).setSource(attributeValue);
                  } else if(attribute.equalsIgnoreCase("href")) {
                     ((ImageElement)this.current).setAuthor(attributeValue);
                  }
               }

               // Unlike the other tags, the icon node is not pushed onto the loader; it reaches
               // the loader through this item in its entries.
               this.pending = new FocusedImageItem((ImageElement)this.current);
            } else if(name.equalsIgnoreCase("a")) {
               this.current = new ImageElement();
               this.current.setOffset(this.index);
               this.current.setParent(this.deck.popNodeById(tag.getParent().getId()));
               this.current.setType(76);
               this.deck.pushNode(this.current);
            }
         }
      }

      // The icon's item owns the icon's node only; it is cleared so later nodes get none.
      if(this.current != null && this.pending != null) {
         this.current.setOwner(this.pending);
         PageLoader.getEntries(this.deck).addElement(this.pending);
         this.pending = null;
      }

   }
}
