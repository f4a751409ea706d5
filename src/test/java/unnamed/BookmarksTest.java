package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.prirono.frame.BaseCanvas;

/** J12 bookmarks: menu 20 adds the current page, menu 10 lists them (newest first), the list's menu 50-54 acts. */
public class BookmarksTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    static Vector stored() {
        return StorageFacade.loadBookmarks(AppStorage.BOOKMARK_STORE);
    }

    static BookmarkListScreen openList() throws Exception {
        App.menu("书签");
        assertTrue(App.screen() instanceof BookmarkListScreen);
        return (BookmarkListScreen) App.screen();
    }

    /** The list's menu: -6 opens it on its first enabled entry (编辑, or 管理 when the list is empty). */
    static void listMenu(int[] keys) throws Exception {
        App.key(-6);
        for (int i = 0; i < keys.length; i++) {
            App.key(keys[i]);
        }
    }

    static Form form() {
        return (Form) App.display().getCurrent();
    }

    /** Fills the bookmark form shown and confirms it with 确定. */
    static void fill(String title, String url) throws Exception {
        ((TextField) form().get(0)).setString(title);
        ((TextField) form().get(1)).setString(url);
        App.command("确定");
    }

    static String title(BookmarkListScreen list, int row) {
        return ((ElementInfo) list.bookmarks.elementAt(row)).getText();
    }

    /** Closes the window the list (or a page opened from it) is in, back to the browser window under it. */
    static void closeWindow() throws Exception {
        App.key(35);
    }

    @Test
    public void addListOpenEditDeleteAndDeleteAll() throws Exception {
        StorageFacade.getInstance();
        StorageFacade.clearBookmarks();
        // an empty list: its menu has only 管理 > 新增书签 enabled and moving in it does not hang
        BookmarkListScreen list = openList();
        assertNull(list.bookmarks);
        listMenu(new int[] {-1, -2, -7});
        closeWindow();

        // menu 20 on two pages: the form comes filled with the page's title and address
        App.open("http://wap.hao123.com/news.html");
        App.menu("添加书签");
        assertEquals("新闻 News", ((TextField) form().get(0)).getString());
        assertEquals("http://wap.hao123.com/news.html", ((TextField) form().get(1)).getString());
        App.command("确定");
        App.open(App.HOME);
        App.menu("添加书签");
        App.command("确定");
        assertEquals(2, stored().size());

        // 管理 > 新增书签 (53) on the list adds one typed in
        list = openList();
        listMenu(new int[] {-1, -4, -5});
        fill("Forms", "http://wap.hao123.com/form.html");
        list = (BookmarkListScreen) App.screen();
        assertEquals(3, list.bookmarks.size());
        assertEquals("Forms", title(list, 0));
        assertEquals("hao123 首页", title(list, 1));
        assertEquals("新闻 News", title(list, 2));

        // fire opens the selected one in a new window
        App.key(-2);
        App.key(-2);
        App.key(-5);
        ItemScreen page = App.waitPage(null);
        assertEquals("新闻 News", page.getTitle());
        closeWindow();
        assertSame(list, App.screen());

        // 编辑 (50), chosen with the left key (选择): the form holds the entry; the new title replaces it in the same record
        App.key(-1);
        listMenu(new int[] {-6});
        assertEquals("hao123 首页", ((TextField) form().get(0)).getString());
        fill("Home", "http://wap.hao123.com/index.html");
        assertEquals("Home", title(list, 1));
        assertEquals(3, stored().size());

        // 删除 (51) of the selected (first) row asks first: 取消 keeps it, 确定 deletes it
        listMenu(new int[] {-2, -5});
        App.key(-7);
        assertSame(list, App.screen());
        assertEquals(3, stored().size());
        listMenu(new int[] {-2, -5});
        App.key(-6);
        assertEquals(2, list.bookmarks.size());
        assertEquals("Home", title(list, 0));
        assertEquals("新闻 News", title(list, 1));

        // kept in the record store: a list made again (as after a restart) reads the same entries
        closeWindow();
        list = openList();
        assertEquals("新闻 News", title(list, 1));

        // 管理 > 删除全部 (54), confirmed
        listMenu(new int[] {-1, -4, -2, -5});
        App.key(-6);
        assertNull(list.bookmarks);
        assertNull(stored());
        closeWindow();
        assertTrue(App.screen() instanceof BrowserScreen);
    }

    static void add(String title, String url) {
        ElementInfo bookmark = new ElementInfo();
        bookmark.setText(title);
        bookmark.setUrl(url);
        StorageFacade.addBookmark(bookmark);
    }

    static int[] pixels(AlertDialog dialog) {
        Image image = Image.createImage(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        dialog.paint(image.getGraphics());
        int[] pixels = new int[ScreenMetrics.screenWidth * ScreenMetrics.screenHeight];
        image.getRGB(pixels, 0, ScreenMetrics.screenWidth, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        return pixels;
    }

    static String urlOf(String title) {
        Vector all = stored();
        for (int i = 0; i < all.size(); i++) {
            ElementInfo e = (ElementInfo) all.elementAt(i);
            if (title.equals(e.getText())) {
                return e.getUrl();
            }
        }
        return null;
    }

    /**
     * A new bookmark whose title is taken asks to overwrite: 取消 saves nothing, 确定 puts the new address into that
     * entry. Renaming an entry onto another's title asks for another name and saves nothing.
     */
    @Test
    public void aTakenTitleAsksBeforeOverwriting() throws Exception {
        StorageFacade.getInstance();
        StorageFacade.clearBookmarks();
        add("Same", "http://wap.hao123.com/news.html");
        add("Other", "http://wap.hao123.com/deck.wml");
        BookmarkListScreen list = openList();

        listMenu(new int[] {-1, -4, -5});
        fill("Same", "http://wap.hao123.com/form.html");
        assertTrue(App.screen() instanceof AlertDialog);
        App.key(-7);
        assertSame(list, App.screen());
        assertEquals("http://wap.hao123.com/news.html", urlOf("Same"));

        listMenu(new int[] {-1, -4, -5});
        fill("Same", "http://wap.hao123.com/form.html");
        App.key(-6);
        assertSame(list, App.screen());
        assertEquals(2, stored().size());
        assertEquals("http://wap.hao123.com/form.html", urlOf("Same"));
        assertEquals("http://wap.hao123.com/form.html", ((ElementInfo) list.bookmarks.elementAt(1)).getUrl());

        // row 0 is Other (newest first): renamed to Same
        listMenu(new int[] {-5});
        fill("Same", "http://wap.hao123.com/deck.wml");
        assertTrue(App.screen() instanceof AlertDialog);
        // its message is drawn: the dialog differs from one without a message
        int[] askedPixels = pixels((AlertDialog) App.screen());
        assertFalse(java.util.Arrays.equals(askedPixels, pixels(new AlertDialog(5, list))));
        // and drawn in the same place when the dialog is painted again without a key
        assertArrayEquals(askedPixels, pixels((AlertDialog) App.screen()));
        App.key(-6); // 确定 goes back to the form
        assertTrue(App.display().getCurrent() instanceof EditBookmarkForm);
        App.command("返回");
        assertEquals("http://wap.hao123.com/deck.wml", urlOf("Other"));
        closeWindow();
    }

    /**
     * A title too long for a row is shortened on screen only: editing and saving keep it whole. After the last row is
     * deleted the selection stays on a row. From 100 bookmarks on, adding is refused with 书签已满.
     */
    @Test
    public void longTitlesStayWholeAndTheStoreHoldsAHundred() throws Exception {
        String longTitle = "A bookmark title much too long to fit on one row of the bookmark list";
        StorageFacade.getInstance();
        StorageFacade.clearBookmarks();
        add("Short", "http://wap.hao123.com/deck.wml");
        add(longTitle, "http://wap.hao123.com/news.html");
        BookmarkListScreen list = openList();
        listMenu(new int[] {-5});
        assertEquals(longTitle, ((TextField) form().get(0)).getString());
        App.command("确定");
        assertEquals("http://wap.hao123.com/news.html", urlOf(longTitle));

        App.key(-2);
        listMenu(new int[] {-2, -5});
        App.key(-6);
        assertEquals(1, list.bookmarks.size());
        listMenu(new int[] {-5});
        assertEquals(longTitle, ((TextField) form().get(0)).getString());
        App.command("返回");

        for (int i = stored().size(); i < 100; i++) {
            add("b" + i, "http://wap.hao123.com/news.html");
        }
        listMenu(new int[] {-1, -4, -5});
        fill("one too many", "http://wap.hao123.com/form.html");
        assertTrue(App.screen() instanceof MessagePopup);
        assertEquals(100, stored().size());
        App.key(-5);
        assertSame(list, App.screen());
        StorageFacade.clearBookmarks();
        closeWindow();
    }
}
