/*
 * Shows the stored bookmarks as a scrollable list of icon-and-title rows and opens the chosen one
 * in a new browser screen. The constructor builds a popup menu and then calls reload, which reads
 * the store, reverses its order and has truncateTitles fit each title to the row width. paint
 * draws every row shifted by scrollOffset. Keys go first to an open menu, then to a focused tab
 * bar, and only then to list movement or opening. updateSoftKeys recomputes the soft-key labels
 * after every key and every paint, and the left and right soft keys decide what to do by comparing
 * those labels.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 书签列表屏幕，用于管理和显示用户收藏的书签
 * 支持书签的浏览、打开和删除操作
 */
public final class BookmarkListScreen extends Screen {
    /** 单例实例 */
    public static BookmarkListScreen instance = null;

    /** 连接加载对话框，当打开书签时显示 */
    private LoadingStatus popup = null;

    /**
     * Created by reload only when the store returns a list; moveUp and moveDown use it and are
     * reached only while bookmarks is non-null.
     */
    private ScrollBar scrollbar= null;

    /** 书签列表 */
    public Vector bookmarks = null;

    /** 列表显示的标题（可能截短），与 bookmarks 一一对应 */
    private Vector titles = null;

    /** 当前选中的书签项索引 */
    public int selectedIndex = 0;

    private PopupMenu menu = null;
    private String leftLabel = "";
    private String rightLabel = "";
    /**
     * Number of loaded bookmarks, set only by reload when a list comes back; it bounds painting,
     * truncation and selection.
     */
    private int count = 0;

    /**
     * Total list height in pixels, count times the font height, given to the scroll bar as its
     * range.
     */
    private int contentHeight = 0;
    /**
     * Vertical shift added to every row; starts at 0 and changes by one font height per scroll
     * step, going negative as the list moves up.
     */
    private int scrollOffset = 0;
    /**
     * Top of the selected row before scrolling, recomputed on each move.
     */
    private int selectedY = 0;

    private int margin = 5;

    /**
     * X where titles and highlights start: margin, icon width and one space width, set once the
     * icon is loaded.
     */
    private int textX;
    /**
     * Holds four padding units only until the constructor subtracts it; after that it is the pixel
     * width allowed for a title.
     */
    private int textWidth = 4 * ScreenMetrics.padding;

    private Image icon = null;

    /**
     * 构造函数，创建书签列表屏幕
     * 初始化菜单和书签列表
     */
    public BookmarkListScreen() {
        instance = this;
        setIndex(BaseCanvas.instance.getHistory().size());

        // 创建菜单项
        MenuEntry[] menus = new MenuEntry[5];


        String[] labels = null;

        // Only languages 0 and 1 fill labels, and both arrays must keep the same entry order
        // because the entries are built by position.
        switch (Settings.language) {
            case 0:
                labels = new String[] {"编辑", "删除", "管理", "新增书签", "删除全部"};
                break;
            case 1:
                labels = new String[] {"Edit", "Delete", "Manage", "New bookmark", "Delete all"};
                break;
        }
        menus[0] = new MenuEntry(50, 0, labels[0], false);
        menus[1] = new MenuEntry(51, 0, labels[1], false);
        menus[2] = new MenuEntry(52, 0, labels[2], true);
        // Entries 53 and 54 take 52 as their second argument, which puts them in the group of the
        // Manage entry; the other three use group 0.
        menus[3] = new MenuEntry(53, 52, labels[3], false);
        menus[4] = new MenuEntry(54, 52, labels[4], false);
        Vector v = new Vector();
        for(int i = 0; i < menus.length; i ++){
            // dispatch switches on the action, which the 4-argument constructor leaves 0
            menus[i].setAction(menus[i].getIndex());
            v.addElement(menus[i]);
        }
        menu = new PopupMenu(this, v);
        // PopupMenu.paint reads its colours from the theme; group 0 holds the top level.
        ServerConfig menuTheme = new ServerConfig();
        menuTheme.setBgColor(MenuEntry.parseColor("0x205FA5"));
        menuTheme.setColor(MenuEntry.parseColor("0xffffff"));
        menuTheme.setFocusColor(MenuEntry.parseColor("0xFFFF00"));
        menuTheme.setFocusBgColor(MenuEntry.parseColor("0xCCCC00"));
        menu.setTheme(menuTheme);
        // Example: a screen 240 wide, margin 5, padding 4 and a '>' 6 pixels wide give 240 - 5 -
        // 16 - 18 = 201 pixels for a title.
        textWidth = ScreenMetrics.screenWidth - margin - textWidth - 3 * ScreenMetrics.font.charWidth('>');

        // Must come after the menu exists, because reload sets menu item states, and after
        // textWidth is set, because truncation measures against it.
        reload();
        icon = ImageUtil.loadImage("/icons/file.png");
        textX = margin + icon.getWidth() + 1 * ScreenMetrics.font.charWidth(' ');
    }

    /**
     * 重新加载书签列表
     * 从存储设施读取书签数据，处理空列表情况
     */
    public final void reload() {
        bookmarks = StorageFacade.getInstance().loadBookmarks(AppStorage.BOOKMARK_STORE);
        // Every reload puts selection and scroll back at the top.
        selectedIndex = 0;
        scrollOffset = 0;
        // Edit, Delete and Delete all (50, 51, 54) get state true when the store returns no list
        // and false otherwise; New bookmark and Manage keep their state.
        if (bookmarks == null) {
            menu.setItemState(50, true);
            menu.setItemState(54, true);
            menu.setItemState(51, true);
        } else {
            menu.setItemState(50, false);
            menu.setItemState(54, false);
            menu.setItemState(51, false);
        }
        if(bookmarks != null){
            count = bookmarks.size();
            this.contentHeight = this.count * ScreenMetrics.fontHeight;
            this.scrollbar = new ScrollBar();
            this.scrollbar.setRange(this.contentHeight);
            Vector temp = bookmarks;
            bookmarks = new Vector();
            // Copies in reverse, so the element the store returned last becomes row 0.
            for(int i = count - 1; i >= 0; i--){
                bookmarks.addElement(temp.elementAt(i));
            }
            // Relies on count having just been set to this list's size.
            truncateTitles(bookmarks);
        }
    }

    // The shortened text goes into titles only; the ElementInfo keeps the full title and URL for
    // open, edit and save.
    private void truncateTitles(Vector v) {
        titles = new Vector();
        for (int i = 0; i < count; i++) {
            ElementInfo ki = (ElementInfo) v.elementAt(i);
            String title = ki.getText();
            // An empty title falls back to the URL for display.
            if (title.equals("")) {
                title = ki.getUrl();
            }
            int len = title.length();
            int w = ScreenMetrics.font.charsWidth(title.toCharArray(), 0, len);
            // Drops characters from the end, subtracting each one's width, until the rest fits in
            // textWidth.
            while (w > textWidth) {
                len--;
                w -= ScreenMetrics.font.charWidth(title.charAt(len));
            }
            // This stored width is what paint uses for the selection highlight.
            ki.setSize(w);
            // A shortened title loses one more character and gains "...". Example: 30 characters 6
            // pixels wide against a 150-pixel limit stop at len 25 and w 150, giving the first 24
            // characters plus "..." and a size of 150 + 18 = 168. If only the last character was
            // over, or nothing fit, the full title is kept.
            if (len != 0 && len < title.length() - 1) {
                title = title.substring(0, len - 1) + "...";
                ki.setSize(ki.getSize() + 3 * ScreenMetrics.font.charWidth('.'));
            }
            titles.addElement(title.trim());
        }
    }

    /**
     * 绘制书签列表屏幕界面
     * 显示书签列表、滚动条、标题栏、底部栏和可能的对话框
     * @param g 图形上下文
     */
    protected final void paint(Graphics g) {
        // 填充背景
        ScreenPainter.getInstance().fillBackground(g);

        int y;

        // 如果有书签，绘制书签列表
        if (bookmarks != null) {
            for (int i = 0; i < count; i++) {
                ElementInfo ki = (ElementInfo) bookmarks.elementAt(i);
                String title = (String) titles.elementAt(i);
                int w = ki.getSize();

                // Row top sits below the title bar, one font height per index plus 3 pixels;
                // scrollOffset is added when drawing.
                y = ScreenMetrics.barHeight + (i * ScreenMetrics.fontHeight) + 3;

                // Centres the icon in the row; font height 16 and an icon 12 high give an offset
                // of 2.
                int iconY = (ScreenMetrics.fontHeight - icon.getHeight()) / 2;
                // 绘制图标
                g.drawImage(icon, margin, y + scrollOffset + iconY, Graphics.TOP | Graphics.LEFT);

                // Unselected titles are drawn in blue (255); the selected row switches to white on
                // the accent colour.
                g.setColor(255);
                // 绘制选中项高亮
                if (selectedIndex == i) {
                    g.setColor(ColorScheme.accentColor);
                    // The highlight spans only the title's measured width from truncateTitles, not
                    // the whole row.
                    g.fillRoundRect(textX, y + scrollOffset, w, ScreenMetrics.fontHeight, 5, 5);
                    g.setColor(16777215);
                }
                g.drawString(title, textX, y + scrollOffset, Graphics.TOP | Graphics.LEFT);
            }
        }

        // 绘制滚动条
        if (scrollbar != null && scrollbar.getRange() > ScreenMetrics.listHeight) {
            // Drawn only when the list is taller than the visible list area.
            scrollbar.draw(g);
        }


        // 绘制标题栏
        String barTitle = "书签";
        if (Settings.language != 0)
            barTitle = "bookmark";
        TitleBar.title = barTitle;
        TitleBar.paint(g);

        // 如果有多个标签页，绘制标签栏
        if (BaseCanvas.instance.getHistory().size() > 1) {
            FrameTabBar.getInstance().paint(g);
        }

        // 绘制底部栏
        CommandBar.drawBackground(g);

        // 如果连接对话框打开中，绘制连接对话框
        if (popup != null && !popup.isFinished())
            popup.paint(g);

        // 绘制菜单（如果打开）
        if (menu != null && menu.isSelected() && menu.isFocused())
            menu.paint(g);

        // 更新底部栏标签
        updateSoftKeys();

        // 绘制底部栏标签
        CommandBar.drawLeftLabel(g, leftLabel);
        // The labels were recomputed by updateSoftKeys just before, so they match the current menu
        // and loading state.
        CommandBar.drawRightLabel(g, rightLabel);


    }

    /**
     * 更新软键（底部功能键）的标签
     * 根据当前屏幕状态更新左、右软键的功能
     */
    private void updateSoftKeys() {
        // While a loading dialog is active, the right key reads Cancel so it can stop the load;
        // otherwise it is blank.
        if (popup != null && !popup.isFinished()) {

            // 加载中：右键显示"取消"
            if (Settings.language == 0)
                this.rightLabel = "取消";
            else
                this.rightLabel = "Cancel";
        } else {

            // 浏览中：左键显示菜单
            this.leftLabel = "菜单";

            this.rightLabel = "";
        }

        // This block sets the left label in every case, overriding the value chosen above; an open
        // menu also takes the right label, so Cancel then closes the menu rather than stopping a
        // load.
        if (menu != null && menu.isSelected() && menu.isFocused()) {
            if (Settings.language == 0) {
                this.leftLabel = "选择";
                this.rightLabel = "取消";
            } else {
                this.leftLabel = "Select";
                this.rightLabel = "Cancel";
            }
        } else {
            if (Settings.language == 0)
                this.leftLabel = "菜单";
            else
                this.leftLabel = "Menu";
        }
    }

    /**
     * 处理按键事件
     * @param keyCode 按键代码
     */
    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
                // 左软键：如果当前显示菜单标签，则打开菜单
                if (leftLabel.equals("菜单") || leftLabel.equals("Menu")) {
                    if (selectedIndex < 0)
                        selectedIndex = 0;
                    menu.setSelected(true);
                    menu.setFocused(true);
                    // The key that opened the menu is also passed to the menu's update.
                    menu.update(keyCode);
                } else if (menu.isSelected() && menu.isFocused()) {
                    // 选择/Select acts on the focused entry as fire does.
                    menu.update(-5);
                }
                break;
            case -7:
                // 右软键：如果当前显示取消标签，则停止加载或关闭菜单
                if ("取消".equals(rightLabel) || "Cancel".equals(rightLabel)) {
                    // An open menu takes priority: Cancel closes it before any load is stopped.
                    if (menu != null && menu.isSelected() && menu.isFocused()) {
                        menu.reset();
                    } else if (popup != null && !popup.isFinished()) {
                        popup.stopLoading();
                    }
                }
                break;
            default:
                // Routing order is an open menu, then a focused tab bar, then the list; the last
                // loading dialog, even a finished one, sees each list key first.
                if (menu.isSelected() && menu.isFocused()) {
                    menu.update(keyCode);
                } else if (FrameTabBar.getInstance().isSelected() && FrameTabBar.getInstance().isFocused()) {
                    FrameTabBar.getInstance().update(keyCode);
                } else {
                    // 如果有书签，根据按键更新选中项
                    if (popup != null)
                        popup.update(keyCode);

                    // 50, 56 and 53 are the digit keys 2, 8 and 5, handled like -1, -2 and -5 (up,
                    // down, fire).
                    switch (keyCode) {
                        // 向上移动选中项
                        case -1:
                        case 50:
                            // With no bookmarks, Up hands focus to the tab bar when more than one
                            // history entry exists.
                            if (bookmarks != null)
                                moveUp();
                            else if (BaseCanvas.instance.getHistory().size() > 1) {
                                FrameTabBar.getInstance().setSelected(true);
                                FrameTabBar.getInstance().setFocused(true);
                            }
                            break;
                        case -2:
                        case 56:
                            if (bookmarks != null)
                                moveDown();
                            break;
                        case -5:
                        case 53:
                            // Opening builds a new browser screen whose ItemScreen requests the
                            // selected bookmark's URL, then registers that screen and makes it
                            // current.
                            if (bookmarks != null) {
                                // 创建新的浏览器画面，准备打开书签
                                BrowserScreen screen = new BrowserScreen(false, true);

                                // 获取选中的书签信息
                                ElementInfo bookmark = (ElementInfo)
                                        bookmarks.elementAt(selectedIndex);

                                // 构造请求并连接到书签URL
                                RequestBuilder request = new RequestBuilder();
                                request.setQuery(bookmark.getUrl());
                                ItemScreen page = new ItemScreen(true, request, screen);
                                // Kept in popup so the right soft key can stop this load and paint
                                // can draw the dialog.
                                popup = new LoadingStatus(page);
                                screen.setPage(page);
                                BaseCanvas.instance.onScreenAdded(screen);
                                BaseCanvas.instance.onScreenChanged(screen);
                            }
                            break;
                    }
                }

        }
        // Refreshes the labels at once, so the next soft-key comparison sees the new state even
        // before a repaint.
        updateSoftKeys();
    }

    /**
     * Held keys only scroll: Up and Down act as in onKeyPressed, fire is not repeated, and while
     * the tab bar has focus repeats are ignored here.
     */
    public final void onKeyRepeated(int keyCode) {
        if (menu.isSelected() && menu.isFocused()) {
            menu.onKeyRepeated(keyCode);
            return;
        } else if (FrameTabBar.getInstance().isSelected() && FrameTabBar.getInstance().isFocused()) {
            FrameTabBar.getInstance();
            return;
        }
        switch (keyCode) {
            case -1:
            case 50:
                if (bookmarks != null)
                    moveUp();
                else if (BaseCanvas.instance.getHistory().size() > 1) {
                    FrameTabBar.getInstance().setSelected(true);
                    FrameTabBar.getInstance().setFocused(true);
                }
                break;
            case -2:
            case 56:
                if (bookmarks != null)
                    moveDown();
                break;
        }
    }

    private void moveDown() {
        if (selectedIndex < count) {
            // The post-increment compares the old index: with count 5, index 2 becomes 3, index 4
            // stays 4, and -1 left by the tab bar becomes 0.
            selectedIndex = selectedIndex++ >= count - 1 ? count - 1 : selectedIndex;

            if (scrollbar.isPinnedTop()) {
                scrollbar.setPinnedTop(false);
            }
            selectedY = ScreenMetrics.barHeight + selectedIndex * ScreenMetrics.fontHeight;
            int yy = selectedY + ScreenMetrics.fontHeight;
            int length = ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset;
            // Example: bar 30, font 20, screen 320 and bottom offset 30 give a limit of 290; row
            // 12 has its bottom at 290, so the list shifts up one row and scrollOffset becomes
            // -20.
            if (yy >= length - scrollOffset) {
                scrollOffset = scrollOffset - ScreenMetrics.fontHeight;
                if (selectedY + ScreenMetrics.fontHeight > scrollbar.getPosition()) {
                    scrollbar.setPosition(ScreenMetrics.listHeight - scrollOffset);
                }
            }

            if (selectedIndex == count - 1) {
                // Pins the bar to its end once the last row is reached.
                scrollbar.setPinnedBottom(true);
            }
        }
    }

    private void moveUp() {
        if (selectedIndex > 0) {
            // The test above keeps the old index above 0, so this simply decrements.
            selectedIndex = selectedIndex-- <= 0 ? 0 : selectedIndex;

            if (scrollbar.isPinnedBottom()) {
                scrollbar.setPinnedBottom(false);
            }
            selectedY = ScreenMetrics.barHeight + selectedIndex * ScreenMetrics.fontHeight;
            // Scrolls back one row when the selected row's top would reach the title bar.
            if (selectedY + scrollOffset <= ScreenMetrics.barHeight) {
                scrollOffset = scrollOffset + ScreenMetrics.fontHeight;
                if (selectedY < scrollbar.getPosition()) {
                    scrollbar.setPosition(selectedY);
                }
            }
        } else {
            // Up on row 0 pins the scroll bar to its top.
            scrollbar.setPinnedTop(true);
            // Only when the tab bar takes the focus does the selection drop to -1 (no row
            // highlighted); Down then returns to row 0 and the menu key selects row 0 again.
            if (BaseCanvas.instance.getHistory().size() > 1) {
                selectedIndex--;
                FrameTabBar.getInstance().setSelected(true);
                FrameTabBar.getInstance().setFocused(true);
            }
        }
    }

    /**
     * 删除选中的书签并重新加载列表
     */
    public final void deleteSelected() {
        // 删除书签
        ElementInfo h = (ElementInfo) bookmarks.elementAt(selectedIndex);
        // Needs a loaded list and a selection within it; the bookmark is removed from the store by
        // its record id.
        StorageFacade.getInstance().deleteBookmark(h.getRecordId());

        if (selectedIndex == count - 1) {
            selectedIndex = count - 2;
        }
        reload();
    }

    /**
     * 删除所有书签
     */
    public final void clearAll() {
        // After the store is cleared, reload refreshes the rows and the menu entry states.
        StorageFacade.getInstance().clearBookmarks();
        reload();
    }
}
