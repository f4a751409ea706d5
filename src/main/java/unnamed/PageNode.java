/*
 * Parses a card record and applies its page-level settings to the shared item screen. The record
 * gives, in order, the card name, a list of event entries, the offset and parent id, two skipped
 * ints, a background colour, a label, a background image path and a kind. Besides filling its own
 * fields, parse sets the screen's label, colour and background image. For kind 288 it also reloads
 * the current browser page once, while the screen is not yet dirty. The name and the collected
 * events are exposed afterwards through getText and getEvents.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PageNode extends PageRecord {
    /**
     * Page kind, read last in the record; 288 triggers the reload in parse.
     */
    private int kind;
    private String name = null;
    private String imagePath = null;
    // the card's event tasks; PageLoader hands them to the card's page
    private Vector events = new Vector();

    public final int parse(byte[] data, int offset, PageLoader loader) {
      // 获取页面名称的长度
      int length = bytesToInt(extract4(data, offset));
      offset += 4;

      // 获取页面名称（每个字符占两个字节）
      StringBuffer nameBuffer = new StringBuffer();
      // Two bytes per char, with length counted in bytes.
      for(int pos = offset; pos < offset + length; pos += 2) {
         nameBuffer.append((char)bytesToInt(extract2(data, pos)));
      }
      String pageName = nameBuffer.toString();
      offset += length;

      // 获取条目的数量
      int itemCount = bytesToInt(extract4(data, offset));
      offset += 4;

      // 遍历条目信息并添加到页面屏幕
      for(int index = 0; index < itemCount; ++index) {
         ItemData itemData = new ItemData();

         // Each entry's leading int becomes the event code, and the string after it becomes the
         // URL.
         int size = bytesToInt(extract4(data, offset));
         offset += 4;

         // 获取条目标题的长度
         length = bytesToInt(extract4(data, offset));
         offset += 4;

         // 获取条目标题
         StringBuffer titleBuffer = new StringBuffer();
         for(int pos = offset; pos < offset + length; pos += 2) {
            titleBuffer.append((char)bytesToInt(extract2(data, pos)));
         }

         offset += length;

         itemData.setEvent(size);
         itemData.setUrl(titleBuffer.toString());
         this.events.addElement(itemData);
      }

      // 获取偏移量和父节点id
      int nodeOffset = bytesToInt(extract4(data, offset));
      offset += 4;
      int parentId = bytesToInt(extract4(data, offset));
      offset += 4;

      // 跳过两个未使用的字段
      extract4(data, offset);
      offset += 4;
      extract4(data, offset);
      offset += 4;

      // 获取背景色
      int backgroundColor = bytesToInt(extract4(data, offset));
      offset += 4;

      // 获取标签文本（每个字符占一个字节）
      int textLength = bytesToInt(extract4(data, offset));
      offset += 4;
      // The label and image path use one byte per char; a length of zero or less skips them,
      // leaving the label unchanged and imagePath null.
      if(textLength > 0) {
         StringBuffer labelBuffer = new StringBuffer();

         for(int pos = offset; pos < offset + textLength; ++pos) {
            labelBuffer.append((char)data[pos]);
         }

         offset += textLength;
         labelBuffer.toString();
         ItemScreen.instance.setLabel(labelBuffer.toString());
      }

      // 获取背景图片路径
      textLength = bytesToInt(extract4(data, offset));
      offset += 4;
      if(textLength > 0) {
         StringBuffer pathBuffer = new StringBuffer();

         for(int pos = offset; pos < offset + textLength; ++pos) {
            pathBuffer.append((char)data[pos]);
         }

         offset += textLength;
         this.imagePath = pathBuffer.toString();
      }

      // 获取当前页面的类型标识
      int kindValue = bytesToInt(extract4(data, offset));
      offset += 4;
      this.kind = kindValue;

      // 当前屏幕非脏且类型为288时重新加载页面
      if(!BaseCanvas.instance.getCurrentScreen().isDirty()) {
         if(this.kind == 288) {
            ((BrowserScreen)BaseCanvas.instance.getCurrentScreen()).reloadPage();
            BaseCanvas.instance.getCurrentScreen().setDirty(true);
            // Points the first carousel entry at the reloaded screen, so the carousel must hold at
            // least one item.
            ItemInfo i = (ItemInfo)Carousel.getInstance().getItems().elementAt(0);
            i.setTarget(BaseCanvas.instance.getCurrentScreen());
         }
      }

      // 设置背景色
      ItemScreen.instance.setBackgroundColor(backgroundColor);
      this.name = pageName;
      this.setOffset(nodeOffset);
      this.setParent(loader.popNodeById(parentId));
      this.setType(42);

      // 设置未启用时，使用imagePath加载背景图片
      if(!ItemScreen.instance.getRequest().isImagesDisabled()) {
         if(this.imagePath != null && !this.imagePath.equals("")) {
            // The instance is discarded; the lookup below goes through the static find.
            ImageCache.getInstance();
            // 在图像缓存中查找背景图片是否存在
            Image cached = ImageCache.find(this.imagePath);
            if(cached != null) {
               // 存在则直接设置背景
               ItemScreen.instance.setBackground(cached);
            } else if(!ImageLoader.containsUrl(this.imagePath)) {
               // 尚未加载则开始加载
               new ImageLoader(this.imagePath, this.getType(), ItemScreen.instance);
            }
         }
      }

      return offset;
   }

    public final String getText() {
        return this.name;
    }

    public final Vector getEvents() {
        return this.events;
    }
}
