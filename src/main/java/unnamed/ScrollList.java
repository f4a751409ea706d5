/*
 * Draws the drop-down list of an option widget, taking position, width, row height, items and
 * selection from the widget's model when it is built. paintItems places the list one line below
 * its scroll-adjusted top and shifts it up to end at the bottom limit when it would overflow. If
 * it is still taller than the usable area, it caps the number of visible rows and shrinks to fit.
 * It then scrolls so the selection is shown, and draws the border, the fill, the highlighted row
 * and each title.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList {
    private int left;
    private int top;
    private int width;
    private int height;
    private int rowHeight;
    private int firstVisible;
    private int itemCount;
    private int selectedIndex;
    private int visibleCount;
    private Vector items;

    private static int backColor = 16777215;
    private static int selectedColor = 10066329;
    private static int borderColor = 10066329;
    private static int textColor = 255;

    public ScrollList(OptionWidget widget) {
        this.left = widget.getModel().getX() + widget.getLeft();
        // The model's getWidth holds its y, and the list starts one font line below it.
        this.top = widget.getModel().getWidth() + ScreenMetrics.fontHeight;
        this.width = widget.getModel().getHeight();
        this.rowHeight = widget.getModel().getDepth();
        this.items = widget.getModel().getItems();
        this.selectedIndex = widget.getSelectedIndex();
        this.firstVisible = 0;
        // Starts as the full item count and is narrowed only in paintItems when the list is too
        // tall for the screen.
        this.visibleCount = this.items.size();
        this.itemCount = this.items.size();
        this.height = this.items.size() * this.rowHeight;
    }

    public final void paintItems(Graphics graphics, int scrollOffset) {
       // 根据滚动偏移量计算列表实际的top值
       int listTop = this.top - scrollOffset + ScreenMetrics.fontHeight;
       // 如果列表底部超出可用区域，则向上移动列表
       if(listTop + this.height > ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset) {
          // 使列表底部与可用区域底部对齐
          listTop = ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset - this.height;
          // 如果列表高度大于最大可用高度时，重新计算visibleCount、列表top、列表height
          if(this.height > ScreenMetrics.screenHeight - ScreenMetrics.barHeight - ScreenMetrics.bottomOffset) {
             // 重新计算可见项数量
             this.visibleCount = (ScreenMetrics.screenHeight - ScreenMetrics.barHeight - ScreenMetrics.bottomOffset) / ScreenMetrics.fontHeight - 1;
             // 计算列表top值
             listTop = ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset - (this.visibleCount + 1) * this.rowHeight - 2;
             // 确定列表实际高度
             this.height = (this.visibleCount + 1) * this.rowHeight;
          }
       }

       // 填充选择列表背景区域
       ScreenPainter.getInstance().fillArea(graphics, this.left, listTop, this.width, this.height);
       // 设置绘制边界颜色
       graphics.setColor(borderColor);
       // 绘制边界
       graphics.drawRoundRect(this.left, listTop, this.width, this.height, 3, 3);
       // 设置填充色
       graphics.setColor(backColor);
       // 绘制填充区域
       graphics.fillRoundRect(this.left + 1, listTop + 1, this.width - 2, this.height - 2, 3, 3);
       // 选中项超出可见范围时滚动列表
       if(this.selectedIndex >= this.firstVisible + this.visibleCount) {
          // Example: visibleCount 13 and selectedIndex 20 give firstVisible 7, so rows 7 to 20
          // show with the selection last; firstVisible only ever grows here.
          this.firstVisible = this.selectedIndex - this.visibleCount;
       }

       // 遍历列表可视选项，依次绘制背景和标题
       for(int index = this.firstVisible; index <= this.firstVisible + this.visibleCount && index < this.itemCount; ++index) {
          // 当前项的top值
          int rowTop = (index - this.firstVisible) * this.rowHeight + listTop;
          // 检查当前项是否被选择，并且绘制选择状态
          if(this.selectedIndex == index) {
             graphics.setColor(selectedColor);
             graphics.fillRoundRect(this.left, rowTop, this.width, this.rowHeight, 3, 3);
          }

          SelectOption bookmark = (SelectOption)this.items.elementAt(index);
          graphics.setColor(textColor);
          graphics.drawString(bookmark.getTitle(), this.left + 5, rowTop, Graphics.TOP | Graphics.LEFT);
       }
    }
}
