package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** J13 history: every page visited is recorded; menu 11 lists them and the list's menu 61-63 acts on them. */
public class HistoryTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    static HistoryScreen openHistory() throws Exception {
        App.menu("历史记录");
        assertTrue(App.screen() instanceof HistoryScreen);
        return (HistoryScreen) App.screen();
    }

    /** The list's menu opens on 查看; keys move in it and act. */
    static void listMenu(int[] keys) throws Exception {
        App.key(-6);
        for (int i = 0; i < keys.length; i++) {
            App.key(keys[i]);
        }
    }

    static ElementInfo row(HistoryScreen list, int i) {
        return (ElementInfo) list.items.elementAt(i);
    }

    /** The text of the 查看 form. */
    static String viewed() {
        Form form = (Form) App.display().getCurrent();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            sb.append(((StringItem) form.get(i)).getText());
        }
        return sb.toString();
    }

    @Test
    public void visitedPagesAreListedViewedOpenedAndDeleted() throws Exception {
        StorageFacade.getInstance();
        StorageFacade.clearHistory();
        App.open("http://wap.hao123.com/news.html");
        App.open(App.HOME);

        HistoryScreen list = openHistory();
        assertEquals(2, list.items.size());
        assertEquals("hao123 首页", row(list, 0).getText());
        assertEquals("新闻 News", row(list, 1).getText());

        // 查看 (61), chosen with the left key (选择): title and URL of the selected entry
        App.key(-2);
        listMenu(new int[] {-6});
        assertTrue(viewed(), viewed().indexOf("新闻 News") >= 0);
        assertTrue(viewed(), viewed().indexOf("http://wap.hao123.com/news.html") >= 0);
        App.command("取消");
        assertSame(list, App.screen());

        // 删除 (62) asks first: 取消 keeps it, 确定 deletes it
        listMenu(new int[] {-2, -5});
        App.key(-7);
        assertSame(list, App.screen());
        assertEquals(2, StorageFacade.loadBookmarks(AppStorage.HISTORY_STORE).size());
        listMenu(new int[] {-2, -5});
        App.key(-6);
        assertEquals(1, list.items.size());
        assertEquals("hao123 首页", row(list, 0).getText());

        // fire opens the entry in a new window, and that visit is recorded too
        App.key(-5);
        assertEquals("hao123 首页", App.waitPage(null).getTitle());
        App.key(35);
        assertSame(list, App.screen());
        list = openHistory(); // made again from the record store, as after a restart
        assertEquals(2, list.items.size());

        // 删除全部 (63), 取消 then 确定
        listMenu(new int[] {-2, -2, -5});
        App.key(-7);
        assertSame(list, App.screen());
        assertEquals(2, list.items.size());
        listMenu(new int[] {-2, -2, -5});
        App.key(-6);
        assertNull(list.items);
        assertNull(StorageFacade.loadBookmarks(AppStorage.HISTORY_STORE));
        // the empty list's menu has nothing enabled; moving in it does not hang
        listMenu(new int[] {-1, -2, -7});
        App.key(35);
        assertTrue(App.screen() instanceof BrowserScreen);
    }

    /** A title too long for a row is cut on screen only; an untitled entry is listed and opened by its whole URL. */
    @Test
    public void entriesKeepTheirWholeTitleAndUrl() throws Exception {
        String longTitle = "A history title much too long to fit on one row of the history list";
        String longUrl = "http://wap.hao123.com/news.html?from=history&note=an+address+too+long+for+one+row";
        StorageFacade.getInstance();
        StorageFacade.clearHistory();
        StorageFacade.addHistory("http://wap.hao123.com/deck.wml", longTitle);
        StorageFacade.addHistory(longUrl, "");
        HistoryScreen list = openHistory();

        App.key(-2);
        listMenu(new int[] {-5});
        assertTrue(viewed(), viewed().indexOf(longTitle) >= 0);
        App.command("取消");

        App.key(-1);
        App.key(-5);
        ItemScreen page = App.waitPage(null);
        assertEquals(longUrl, page.getRequest().getQuery());
        assertEquals("新闻 News", page.getTitle());
        App.key(35);
        assertSame(list, App.screen());
        App.key(35);
        StorageFacade.clearHistory();
    }

    /** Deleting an entry after scrolling down shows the list from its top, the first row highlighted. */
    @Test
    public void aDeleteAfterScrollingLeavesTheSelectedRowOnScreen() throws Exception {
        StorageFacade.getInstance();
        StorageFacade.clearHistory();
        for (int i = 0; i < 20; i++) {
            StorageFacade.addHistory("http://wap.hao123.com/news.html", "page " + i);
        }
        HistoryScreen list = openHistory();
        for (int i = 0; i < 19; i++) {
            App.key(-2);
        }
        listMenu(new int[] {-2, -5});
        App.key(-6);
        assertEquals(19, list.items.size());
        int width = ScreenMetrics.screenWidth / 2;
        Image shown = Image.createImage(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        list.paint(shown.getGraphics());
        int[] firstRow = new int[width * ScreenMetrics.fontHeight];
        shown.getRGB(firstRow, 0, width, 0, ScreenMetrics.barHeight + 3, width, ScreenMetrics.fontHeight);
        boolean highlighted = false;
        for (int i = 0; i < firstRow.length; i++) {
            highlighted |= (firstRow[i] & 0xFFFFFF) == ColorScheme.accentColor;
        }
        assertTrue(highlighted);
        App.key(35);
        StorageFacade.clearHistory();
    }
}
