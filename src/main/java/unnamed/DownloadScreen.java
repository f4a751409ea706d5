/*
 * A download manager screen that keeps one list of pending DownloadTask objects and one of
 * finished ones, with the finished list loaded from stored history when the screen is built. After
 * each change, refreshRows rebuilds a parallel row list of TaggedValue entries that holds each
 * task's index and whether it is finished. paint lays both lists out under section headers and
 * writes each task's y and height back into the task. onKeyPressed reads those values to move the
 * selection and scroll. The soft keys open a popup menu or switch tabs, depending on the labels
 * that the last paint set.
 */
package unnamed;

import com.prirono.frame.MainCanvas;
import com.prirono.frame.Screen;
import com.prirono.frame.qjyMainMIDlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DownloadScreen extends Screen {

    /**
     * Created lazily by getInstance, so only one screen and one pair of task lists exist.
     */
    private static DownloadScreen instance = null;

    private PopupMenu menu = null;
    private ScrollBar scrollBar = null;
    /**
     * One TaggedValue per task: value is the task's index and flag is true for a finished task.
     * Pending rows come first, and selectedIndex indexes into this vector.
     */
    private Vector rows = new Vector();
    /**
     * -1 means no row is selected; moving up from the first row returns to this state and gives
     * focus to the tab bar.
     */
    private int selectedIndex = -1;
    private Vector pendingTasks = new Vector();
    private Vector finishedTasks = new Vector();
    private String downloadTabTitle = "下载管理";
    private String rightLabel = "切换窗口";
    private String leftLabel = "";
    /**
     * Headers and finished rows use rowHeight, and pending rows use rowPitch. With fontHeight 16
     * and leftMargin 2, rowHeight is 20 and rowPitch is 32.
     */
    private int rowHeight = ScreenMetrics.fontHeight + (ScreenMetrics.leftMargin << 1);
    private int rowPitch = ScreenMetrics.fontHeight << 1;
    private Image downloadIcon = null;
    private Image doneIcon = null;
    /**
     * Added to every row's y during paint; it goes negative as the list scrolls down and is reset
     * to 0 when the selection leaves the list.
     */
    private int scrollOffset = 0;

    private DownloadScreen() {
        // The screen's index is the history size at construction, which is the next slot after the
        // screens already held.
        setIndex(MainCanvas.instance.getHistory().size());
        int lineHeight = rowHeight;
        downloadIcon = ImageUtil.loadImage("/qjy/xiazai.png", ScreenMetrics.screenWidth, lineHeight);
        doneIcon = ImageUtil.loadImage("/qjy/yixiazai.png", ScreenMetrics.screenWidth, lineHeight);
        initMenu();
        scrollBar = new ScrollBar();

        StorageFacade.getInstance();
        // Pending tasks always start empty, and only finished tasks come back from storage.
        finishedTasks = StorageFacade.loadDownloadHistory();
        this.refreshRows();
    }

    // The page loader and the download's own thread both ask for it when a download starts.
    public static synchronized DownloadScreen getInstance() {
        if (instance == null) {
            instance = new DownloadScreen();
        }
        return instance;
    }

    private void initMenu() {
        ServerConfig menuTheme = new ServerConfig();
        menuTheme.setOffset(0);
        menuTheme.setBgColor(MenuEntry.parseColor("0x205FA5"));
        menuTheme.setColor(MenuEntry.parseColor("0xffffff"));
        menuTheme.setFocusColor(MenuEntry.parseColor("0xFFFF00"));
        menuTheme.setFocusBgColor(MenuEntry.parseColor("0xCCCC00"));

        // Each entry's id and action are the same number, 70 to 73; onKeyPressed later refers to
        // entries 70, 71 and 72 by these ids through setItemState.
        MenuEntry[] entries = new MenuEntry[4];
        String[] labels = new String[]{ "打开文件", "删除任务", "任务详情", "退出管理" };
        MenuEntry menuEntry = new MenuEntry(70, 0, labels[0], false);
        menuEntry.setAction(70);
        entries[0] = menuEntry;
        menuEntry = new MenuEntry(71, 0, labels[1], false);
        menuEntry.setAction(71);
        entries[1] = menuEntry;
        menuEntry = new MenuEntry(72, 0, labels[2], false);
        menuEntry.setAction(72);
        entries[2] = menuEntry;
        menuEntry = new MenuEntry(73, 0, labels[3], false);
        menuEntry.setAction(73);
        entries[3] = menuEntry;

        Vector items = new Vector();

        for (int i = 0; i < entries.length; ++i) {
            items.addElement(entries[i]);
        }

        menu = new PopupMenu(this, items);
        menu.setTheme(menuTheme);
    }

    public final void addPendingTask(DownloadTask task) {
        // One larger than the largest pending index, as in addFinishedTask. Rows and findTask look
        // tasks up by this value.
        int index = 0;
        for (int i = 0; i < pendingTasks.size(); ++i) {
            index = Math.max(index, ((DownloadTask) pendingTasks.elementAt(i)).getIndex() + 1);
        }
        // With pending indices 0 and 3, the new task gets 4; with no pending tasks it gets 0.
        task.setIndex(index);
        pendingTasks.addElement(task);
        this.refreshRows();
    }

    /**
     * Removes only the first task whose index matches; with no match the list is left as it was.
     * The rows are rebuilt in either case, which clears the selection.
     */
    public final void removeTask(Vector list, int index) {
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            DownloadTask task = (DownloadTask) list.elementAt(i);
            if (task.getIndex() == index) {
                list.removeElementAt(i);
                break;
            }
        }
        this.refreshRows();
    }

    public final void addFinishedTask(DownloadTask task) {
        // One larger than the largest index held, in the list or in the stored history (a deleted
        // task stays stored and is listed again at the next start), so no index is used twice.
        int index = 0;
        Vector held = StorageFacade.loadDownloadHistory();
        for (int i = 0; i < finishedTasks.size(); ++i) {
            held.addElement(finishedTasks.elementAt(i));
        }
        for (int i = 0; i < held.size(); ++i) {
            index = Math.max(index, ((DownloadTask) held.elementAt(i)).getIndex() + 1);
        }
        // If storage holds indices 0 to 2 and the list also holds 0 to 2, the new task gets 3.
        task.setIndex(index);
        finishedTasks.addElement(task);
        StorageFacade.getInstance();
        StorageFacade.saveDownloadHistory(task);
        this.refreshRows();
    }

    // Rebuilds the row list (pending tasks first, then finished ones) and clears the selection.
    private void refreshRows() {
        try {
            // Row positions change on rebuild, so the selection and every task's selected flag are
            // cleared rather than left pointing at a different task.
            this.selectedIndex = -1;
            rows.removeAllElements();
            int i, taskIndex;
            DownloadTask task;
            for (i = 0; i < pendingTasks.size(); ++i) {
                task = (DownloadTask) pendingTasks.elementAt(i);
                if (task.isSelected()) {
                    task.setSelected(false);
                }
                taskIndex = task.getIndex();
                TaggedValue pendingRow = new TaggedValue(taskIndex, false);
                rows.addElement(pendingRow);
            }

            for (i = 0; i < finishedTasks.size(); ++i) {
                task = (DownloadTask) finishedTasks.elementAt(i);
                if (task.isSelected()) {
                    task.setSelected(false);
                }
                taskIndex = task.getIndex();
                TaggedValue finishedRow = new TaggedValue(taskIndex, true);
                rows.addElement(finishedRow);
            }

            // Pending rows count at rowPitch, and finished rows plus the two section headers count
            // at rowHeight. For 2 pending and 3 finished tasks with pitch 32 and height 20, the
            // range is 64 + 100 = 164.
            this.scrollBar.setRange(pendingTasks.size() * rowPitch + (finishedTasks.size() + 2) * rowHeight);
        } catch (Exception e) {
        }

        // Runs even when the rebuild throws, so the screen is still redrawn.
        MainCanvas.instance.repaint();
    }

    protected final void paint(Graphics g) {
        ScreenPainter.getInstance();
        ScreenPainter.fillBackground(g);
        // The list starts just below the title bar, shifted by the current scroll offset.
        int y = scrollOffset + ScreenMetrics.barHeight;
        g.drawImage(downloadIcon, 0, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255);
        StringBuffer pendingHeader = new StringBuffer("正在下载(");
        pendingHeader.append(pendingTasks.size()).append(")");
        g.drawString(pendingHeader.toString(), 25, y + ScreenMetrics.leftMargin, Graphics.TOP | Graphics.LEFT);
        // A one-pixel gap follows each header and each pending row.
        y += rowHeight + 1;
        int pendingCount = pendingTasks.size();

        for (int i = 0; i < pendingCount; ++i) {
            DownloadTask task = (DownloadTask) pendingTasks.elementAt(i);
            // These positions are stored on the task and read back by onKeyPressed, so scrolling
            // decisions use the layout from the most recent paint.
            task.setY(y);
            task.setHeight(rowPitch);
            task.paint(g);
            y = y + rowPitch + 1;
        }

        g.drawImage(doneIcon, 0, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(255);
        StringBuffer finishedHeader = new StringBuffer("已下载(");
        finishedHeader.append(finishedTasks.size()).append(")");
        g.drawString(finishedHeader.toString(), 25, y + ScreenMetrics.leftMargin, Graphics.TOP | Graphics.LEFT);
        y += rowHeight + 1;
        int finishedCount = finishedTasks.size();

        for (int i = 0; i < finishedCount; ++i) {
            DownloadTask task = (DownloadTask) finishedTasks.elementAt(i);
            task.setY(y);
            task.setHeight(rowHeight);
            task.paint(g);
            y += rowHeight;
            // No gap is added after the last finished row.
            if (i < finishedCount - 1) {
                ++y;
            }
        }

        // The title bar, tab bar and scroll bar are painted after the rows, so they cover rows
        // scrolled beneath them.
        TitleBar.title = downloadTabTitle;
        TitleBar.paint(g);
        FrameTabBar.getInstance().paint(g);
        // The scroll bar is drawn only when the content is taller than the list area.
        if (scrollBar != null && scrollBar.getRange() > ScreenMetrics.listHeight) {
            scrollBar.draw(g);
        }

        if (menu != null && menu.isVisible() && menu.isFocused()) {
            menu.paint(g);
        }

        // The soft-key labels are recomputed on every paint from the menu's state. onKeyPressed
        // compares against these strings, so a key acts on the state as of the last paint.
        if (menu != null && menu.isVisible() && menu.isFocused()) {
            leftLabel = "选择";
            rightLabel = "取消";
        } else {
            leftLabel = "菜单";
            rightLabel = "切换窗口";
        }

        CommandBar.drawBackground(g);
        CommandBar.drawLeftLabel(g, leftLabel);
        CommandBar.drawRightLabel(g, rightLabel);
    }

    public final void onKeyPressed(int key) {
        // Key -6 acts on the left label, and key -7 acts on the right label.
        if (key == -6) {
            if (leftLabel.equals("菜单") && menu != null) {
                menu.setVisible(true);
                menu.setFocused(true);
                // With a finished row selected, ids 70 to 72 all get false; with a pending row,
                // only 70 gets true; with no valid selection, all three get true.
                if (rows.size() > 0 && selectedIndex < rows.size() && selectedIndex >= 0) {
                    TaggedValue taggedValue = (TaggedValue) rows.elementAt(selectedIndex);
                    if (taggedValue.getFlag()) {
                        menu.setItemState(71, false);
                        menu.setItemState(72, false);
                        menu.setItemState(70, false);
                    } else {
                        menu.setItemState(70, true);
                        menu.setItemState(71, false);
                        menu.setItemState(72, false);
                    }
                } else {
                    menu.setItemState(70, true);
                    menu.setItemState(71, true);
                    menu.setItemState(72, true);
                }
                // The same key is then passed to the menu that was just opened.
                menu.update(key);
            }
        } else if (key == -7) {
            if ("取消".equals(rightLabel)) {
                if (menu != null && menu.isVisible() && menu.isFocused()) {
                    // Hides the open menu; the next paint sets the labels back to the menu and
                    // tab-switch pair.
                    menu.reset();
                    return;
                }
            } else if (rightLabel.equals("切换窗口")) {
                FrameTabBar.getInstance().update(-3);
                return;
            }
        } else {
            int rowBottom;
            DownloadTask targetTask;
            // Other keys go first to a focused menu, then to a focused tab bar, and only otherwise
            // move through the rows.
            if (menu != null && menu.isVisible() && menu.isFocused()) {
                menu.update(key);
            } else {
                if (FrameTabBar.getInstance().isVisible() && FrameTabBar.getInstance().isFocused()) {
                    FrameTabBar.getInstance().update(key);
                } else {
                    TaggedValue taggedValue;
                    switch (key) {
                        // Key -5 opens the selected row; openPlatformUrl itself opens only
                        // finished tasks.
                        case -5:
                            if (selectedIndex < rows.size() && selectedIndex >= 0) {
                                openPlatformUrl();
                            }
                            break;
                        // Key -2 moves the selection down one row. From -1 it selects row 0; at
                        // the last row nothing changes and the switch breaks.
                        case -2:
                            if (selectedIndex + 1 < rows.size() && selectedIndex + 1 >= 0) {
                                if (selectedIndex >= 0 && selectedIndex < rows.size()) {
                                    setRowSelected(false);
                                }

                                ++selectedIndex;
                                setRowSelected(true);
                                if (selectedIndex >= 0 && selectedIndex < rows.size()) {
                                    if (scrollBar.isPinnedTop()) {
                                        scrollBar.setPinnedTop(false);
                                    }

                                    taggedValue = (TaggedValue) rows.elementAt(selectedIndex);
                                    if (taggedValue.getFlag()) {
                                        targetTask = findTask(finishedTasks, taggedValue.getValue());
                                    } else {
                                        targetTask = findTask(pendingTasks, taggedValue.getValue());
                                    }

                                    // The row's y comes from the last paint. With screenHeight
                                    // 320, bottomOffset 30 and a row at y 280 with height 32, the
                                    // bottom is 312, past the limit of 290. The overshoot is 312 +
                                    // 30 - 320 = 22, so the offset drops by 22 plus leftMargin.
                                    if (targetTask.getY() + targetTask.getHeight() >= ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset) {
                                        scrollOffset = scrollOffset - ScreenMetrics.leftMargin - (targetTask.getY() + targetTask.getHeight() + ScreenMetrics.bottomOffset - ScreenMetrics.screenHeight);
                                        scrollBar.setPosition(targetTask.getY() + targetTask.getHeight());
                                    }

                                    if (selectedIndex == rows.size() - 1) {
                                        // Reaching the last row pins the scroll bar to the bottom.
                                        scrollBar.setPinnedBottom(true);
                                    }

                                    return;
                                }
                            }
                            break;
                        // Key -1 moves the selection up. With no rows, or when moving up from the
                        // first row, focus goes to the tab bar.
                        case -1:
                            if (rows.size() <= 0) {
                                FrameTabBar.getInstance().setVisible(true);
                                FrameTabBar.getInstance().setFocused(true);
                                return;
                            }

                            if (selectedIndex - 1 >= 0 && selectedIndex - 1 < rows.size()) {
                                if (selectedIndex >= 0 && selectedIndex < rows.size()) {
                                    setRowSelected(false);
                                }

                                --selectedIndex;
                                setRowSelected(true);
                            } else {
                                if (selectedIndex >= 0 && selectedIndex < rows.size()) {
                                    setRowSelected(false);
                                }

                                selectedIndex = -1;
                                FrameTabBar.getInstance().setVisible(true);
                                FrameTabBar.getInstance().setFocused(true);
                            }

                            if (selectedIndex == -1) {
                                // Leaving the list resets the scroll so the section header at the
                                // top is visible again.
                                scrollOffset = 0;
                                scrollBar.setPinnedTop(true);
                            } else {
                                if (scrollBar.isPinnedBottom()) {
                                    scrollBar.setPinnedBottom(false);
                                }

                                taggedValue = (TaggedValue) rows.elementAt(selectedIndex);
                                if (taggedValue.getFlag()) {
                                    targetTask = findTask(finishedTasks, taggedValue.getValue());
                                } else {
                                    targetTask = findTask(pendingTasks, taggedValue.getValue());
                                }

                                // Scrolls only when the row straddles the title bar's lower edge.
                                // With barHeight 30 and a row at y 20 with height 32, the offset
                                // grows by leftMargin plus 10.
                                if (targetTask.getY() <= ScreenMetrics.barHeight && targetTask.getY() + targetTask.getHeight() > ScreenMetrics.barHeight) {
                                    scrollOffset = scrollOffset + ScreenMetrics.leftMargin + (ScreenMetrics.barHeight - targetTask.getY());
                                    rowBottom = targetTask.getY() + targetTask.getHeight();
                                    // The scroll bar position is only ever lowered here, never
                                    // raised.
                                    if (rowBottom - scrollOffset < scrollBar.getPosition()) {
                                        scrollBar.setPosition(targetTask.getY() + targetTask.getHeight() - scrollOffset);
                                    }
                                }
                            }
                    }
                }
            }
        }
    }

    public final void onKeyRepeated(int key) {
    }

    /**
     * Requires selectedIndex to be a valid row; every caller checks the range first.
     */
    private void setRowSelected(boolean flag) {
        TaggedValue taggedValue = (TaggedValue) rows.elementAt(selectedIndex);
        if (taggedValue.getFlag()) {
            DownloadTask task = findTask(finishedTasks, taggedValue.getValue());
            task.setSelected(flag);
        } else {
            DownloadTask task = findTask(pendingTasks, taggedValue.getValue());
            task.setSelected(flag);
        }
    }

    /**
     * Linear search by task index. Callers pass values taken from rows, which refreshRows builds
     * from these same two lists.
     */
    private static DownloadTask findTask(Vector tasks, int index) {
        int size = tasks.size();
        DownloadTask task = null;
        for (int i = 0; i < size; i++) {
            task = (DownloadTask) tasks.elementAt(i);
            if (task.getIndex() == index) {
                break;
            }
        }
        return task;
    }

    /**
     * Requires a valid selectedIndex. For a finished, active task the platform is asked to open
     * its local URL; a ConnectionNotFoundException is swallowed, so a failure shows nothing.
     */
    public final void openPlatformUrl() {
        TaggedValue taggedValue = (TaggedValue) rows.elementAt(selectedIndex);
        // Only a finished row has a file to open.
        DownloadTask task = taggedValue.getFlag() ? findTaskOrNull(finishedTasks, taggedValue.getValue()) : null;
        if (task != null && task.isActive()) {
            try {
                qjyMainMIDlet.instance.platformRequest(task.getLocalUrl());
            } catch (ConnectionNotFoundException e) {
            }
        }
    }

    private static DownloadTask findTaskOrNull(Vector tasks, int index) {
        int size = tasks.size();
        DownloadTask task = null;
        for (int i = 0; i < size; i++) {
            task = (DownloadTask) tasks.elementAt(i);
            if (task.getIndex() == index) {
                break;
            }
        }
        return task;
    }

    /**
     * A finished task is removed from the list, which rebuilds the rows. A pending task is only
     * cancelled, and this method does not remove it from pendingTasks.
     */
    public final void deleteSelectedTask() {
        TaggedValue taggedValue = (TaggedValue) rows.elementAt(selectedIndex);
        if (taggedValue.getFlag()) {
            removeTask(finishedTasks, taggedValue.getValue());
        } else {
            DownloadTask task = findTask(pendingTasks, taggedValue.getValue());
            task.cancel();
        }
    }

    public final void showTaskDetail() {
        TaggedValue taggedValue = (TaggedValue) rows.elementAt(selectedIndex);
        DownloadTask task = taggedValue.getFlag() ? findTaskOrNull(finishedTasks, taggedValue.getValue()) : findTaskOrNull(pendingTasks, taggedValue.getValue());
        // The detail screen receives this screen so that it can return here.
        TaskDetailScreen detailScreen = new TaskDetailScreen(this, task);
        MainCanvas.instance.onScreenChanged(detailScreen);
    }

    public static void exitScreen() {
        MainCanvas.instance.goBack();
    }

    /**
     * Returns the live vector itself; a caller that changes it must also trigger a row rebuild, or
     * rows and the lists will disagree.
     */
    public final Vector getPendingTasks() {
        return pendingTasks;
    }
}
