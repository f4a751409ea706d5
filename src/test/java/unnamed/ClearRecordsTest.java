/*
 * Checks that the clear-records menu empties only the ticked kinds of stored data. The test first
 * stores one of each kind: a bookmark, a history entry and traffic from opening a page, a cookie,
 * and traffic counts. It then opens the menu three times on the shared MIDlet: backing out with
 * all four ticked, confirming history and cookies, then confirming bookmarks and traffic. Each
 * step relies on what the earlier one left, so their order matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.prirono.frame.Screen;

/** J18 clear records (menu 23): the kinds ticked (bookmarks, history, cookies, traffic) are cleared, nothing else. */
public class ClearRecordsTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    /**
     * The same address is used both to store and to read the cookie, so both calls refer to one
     * site.
     */
    static UrlParts site() {
        UrlParts parts = new UrlParts();
        parts.setUrl("http://wap.hao123.com/cookie/set.html");
        return parts;
    }

    /** Opens menu 23 and ticks the rows given (0 书签, 1 历史记录, 2 Cookies, 3 流量统计) with Down and fire. */
    static void tick(int[] rows) throws Exception {
        App.menu("清除记录");
        assertTrue(App.screen() instanceof ClearRecordScreen);
        // at carries the cursor row from one tick to the next, so rows must be given in ascending
        // order. For {1, 2} the loop presses Down once and fires, then fires again on row 2
        // without moving.
        int at = 0;
        for (int i = 0; i < rows.length; i++) {
            for (; at < rows[i]; at++) {
                App.key(-2);
            }
            App.key(-5);
        }
    }

    @Test
    public void theTickedKindsAreClearedAndNothingElse() throws Exception {
        StorageFacade.getInstance();
        ElementInfo bookmark = new ElementInfo();
        bookmark.setText("Kept");
        bookmark.setUrl("http://wap.hao123.com/news.html");
        StorageFacade.addBookmark(bookmark);
        App.open("http://wap.hao123.com/news.html"); // a history entry and traffic
        StorageFacade.saveCookies(site(), CookieStore.parseSetCookie("visitor=guest" + (char) 11));
        StorageFacade.saveFlowCount(1, 0, 2, 3, 0, 4);
        // Traffic is read after the page load and checked to be positive, so the later checks that
        // it is unchanged and then zero show a real difference.
        int traffic = Settings.totalTraffic;
        assertTrue(traffic > 0);
        Screen window = App.screen();

        // 返回 clears nothing
        tick(new int[] {0, 1, 2, 3});
        // -7 is the 返回 key that leaves without clearing; -6 in the later steps confirms.
        App.key(-7);
        assertSame(window, App.screen());
        assertNotNull(StorageFacade.loadBookmarks(AppStorage.BOOKMARK_STORE));
        assertNotNull(StorageFacade.loadBookmarks(AppStorage.HISTORY_STORE));
        assertTrue(StorageFacade.getCookieString(site()).indexOf("visitor=guest") >= 0);
        assertNotNull(StorageFacade.loadFlowCounts());

        // history and cookies
        tick(new int[] {1, 2});
        App.key(-6);
        assertSame(window, App.screen());
        assertNull(StorageFacade.loadBookmarks(AppStorage.HISTORY_STORE));
        assertNull(StorageFacade.getCookieString(site()));
        assertNotNull(StorageFacade.loadBookmarks(AppStorage.BOOKMARK_STORE));
        assertNotNull(StorageFacade.loadFlowCounts());
        assertEquals(traffic, Settings.totalTraffic);

        // bookmarks and traffic, the records and the counts in memory
        tick(new int[] {0, 3});
        App.key(-6);
        assertSame(window, App.screen());
        assertNull(StorageFacade.loadBookmarks(AppStorage.BOOKMARK_STORE));
        assertNull(StorageFacade.loadFlowCounts());
        assertEquals(0, Settings.totalTraffic);
        assertEquals(0, Settings.monthTraffic);
    }
}
