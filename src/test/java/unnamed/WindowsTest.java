package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/** The main menu, J10 windows and J11 the skin's icon strip, driven by keys and the skin's menu. */
public class WindowsTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    private static int windows() {
        return BaseCanvas.instance.getHistory().size();
    }

    private static Screen window(int i) {
        return (Screen) BaseCanvas.instance.getHistory().elementAt(i);
    }

    private static PopupMenu menu(BrowserScreen window) throws Exception {
        Field f = BrowserScreen.class.getDeclaredField("menu");
        f.setAccessible(true);
        return (PopupMenu) f.get(window);
    }

    private static int pixel(BrowserScreen window, int x, int y) {
        Image image = Image.createImage(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        window.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Waits for a window other than before to show a loaded page. */
    private static ItemScreen newWindow(final Screen before) throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return App.screen() != before && App.screen() instanceof BrowserScreen && App.loaded(App.browser().getPage());
            }
        }, 20000));
        Thread.sleep(300);
        return App.browser().getPage();
    }

    /** Closes windows with # until count are left. */
    private static void closeTo(int count) throws Exception {
        while (windows() > count) {
            App.key(35);
        }
    }

    @Test
    public void leftSoftKeyOpensTheMenuWhichPaintsTakesKeysAndCloses() throws Exception {
        App.open(App.HOME + "/menu.html"); // a page with its own menu, then one without
        App.open(App.HOME);
        BrowserScreen window = App.browser();
        App.key(-6);
        PopupMenu menu = menu(window);
        assertTrue(menu.isSelected() && menu.isFocused());
        pixel(window, 0, 0); // the first paint picks the entries it shows
        Field shown = PopupMenu.class.getDeclaredField("visibleItems");
        shown.setAccessible(true);
        int entries = ((Vector) shown.get(menu)).size();
        // the middle of the first row of the menu, which grows up from the tool bar
        int y = ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset - entries * (ScreenMetrics.fontHeight + 4) + 2
                + ScreenMetrics.fontHeight / 2;
        assertSame("the skin's menu", BaseCanvas.instance.getItems(), menu.getItems());
        assertEquals(0x3A74D7, pixel(window, 5, y)); // the focused first entry, focusbgcolor of the skin
        App.key(-2);
        assertEquals(0xFFFFFF, pixel(window, 5, y)); // the focus went on to the second entry
        App.key(-7); // 取消
        assertFalse(menu.isSelected() || menu.isFocused());
        assertTrue(pixel(window, 5, y) != 0x3A74D7);

        App.key(-6); // opens again after closing
        assertTrue(menu.isSelected() && menu.isFocused());
        App.key(-3); // Left at the top level closes it too
        assertFalse(menu.isSelected() || menu.isFocused());

        ItemScreen before = window.getPage();
        App.key(-6);
        App.key(-6); // 选择 opens the first submenu, 页面
        App.key(-6); // and chooses its first entry, 首页
        App.waitPage(before);
    }

    @Test
    public void menuTwelveOpensTheBundledPageInANewWindowWithATabBarAndHashClosesIt() throws Exception {
        App.open(App.HOME);
        int before = windows();
        BrowserScreen first = App.browser();
        App.key(-6);
        App.key(-2);
        App.key(-2); // 窗口
        App.key(-4);
        App.key(-5); // 新窗口
        ItemScreen bundled = newWindow(first);
        BrowserScreen second = App.browser();
        assertTrue(App.text(bundled), App.text(bundled).indexOf("这是随浏览器附带的页面") >= 0);
        assertEquals(before + 1, windows());

        // Up at the top of the page reaches the tab bar, whose Left and Right switch windows
        App.key(-1);
        assertTrue(FrameTabBar.getInstance().isSelected() && FrameTabBar.getInstance().isFocused());
        App.key(-3);
        assertSame(window(windows() - 2), App.screen());
        App.key(-4);
        assertSame(second, App.screen());
        App.key(-2); // leaves the tab bar
        assertFalse(FrameTabBar.getInstance().isSelected() || FrameTabBar.getInstance().isFocused());
        App.key(-1);
        App.key(-1);
        assertTrue("Up reaches the tab bar again", FrameTabBar.getInstance().isFocused());
        App.key(-2);

        App.key(35);
        assertEquals(before, windows());
        assertNotSame(second, App.screen());
        assertSame(window(windows() - 1), App.screen());
    }

    @Test
    public void newWindowLinkOpensAWindowFiveAtMostAndMenusThirteenFourteenWrap() throws Exception {
        int before = windows();
        App.open(App.HOME);
        App.focus(new Emulator.Condition() {
            public boolean holds() {
                return App.focused() instanceof LinkItem;
            }
        });
        App.key(-4); // News in a new window, beside News
        Screen home = App.screen();
        App.key(-5);
        ItemScreen news = newWindow(home);
        assertTrue(App.text(news).indexOf("Today the sample site got a news page.") >= 0);
        assertEquals(before + 1, windows());
        assertTrue(App.text(((BrowserScreen) home).getPage()).indexOf("Welcome") >= 0);

        while (windows() < 5) {
            Screen last = App.screen();
            App.menu("新窗口");
            newWindow(last);
        }
        Screen fifth = App.screen();
        App.menu("新窗口");
        newWindow(fifth);
        assertEquals(5, windows());
        assertSame(App.screen(), window(4));
        assertFalse(BaseCanvas.instance.getHistory().contains(fifth));

        App.menu("下一窗口"); // from the last to the first
        assertSame(window(0), App.screen());
        App.menu("上一窗口"); // from the first to the last
        assertSame(window(4), App.screen());
        App.menu("上一窗口");
        assertSame(window(3), App.screen());
        App.menu("下一窗口");
        assertSame(window(4), App.screen());

        closeTo(before);
        assertSame(window(before - 1), App.screen());
    }

    @Test
    public void hashClosesTheDownloadManagerOpenedAgainAfterAnotherWindow() throws Exception {
        int before = windows();
        App.menu("下载管理");
        App.key(35);
        App.menu("书签");
        Screen bookmarks = App.screen();
        App.menu("下载管理"); // the same download manager, now in the window after the bookmarks
        App.key(35);
        assertSame(bookmarks, App.screen());
        assertSame(bookmarks, window(before));
        closeTo(before);
    }

    @Test
    public void iconStripOpensEachIconsPageInItsOwnWindow() throws Exception {
        int before = windows();
        App.open(App.HOME);
        App.focus(new Emulator.Condition() {
            public boolean holds() {
                BaseItem item = App.focused();
                return item instanceof LinkItem && item.getElement().getNext() != null
                        && String.valueOf(item.getElement().getNext().getText()).startsWith("Icon strip");
            }
        });
        Screen home = App.screen();
        App.key(-5);
        newWindow(home);
        final BrowserScreen portal = App.browser();
        assertTrue("the portal card turns its window into the strip's", portal.isDirty());
        assertEquals(before + 1, windows());

        App.key(-1); // Up at the top of the page focuses the strip
        assertTrue(Carousel.getInstance().isVisible() && Carousel.getInstance().isFocused());
        App.key(-4);
        ItemScreen form = newWindow(portal);
        BrowserScreen formWindow = App.browser();
        assertTrue(App.text(form), App.text(form).indexOf("Password:") >= 0);
        App.key('3');
        ItemScreen deck = newWindow(formWindow);
        assertTrue(App.text(deck), App.text(deck).indexOf("Send by post") >= 0);
        assertEquals("the strip's windows are not tabs", before + 1, windows());
        App.key('1');
        assertSame(formWindow, App.screen());
        App.key(-3);
        assertSame(portal, App.screen());

        App.key(-2); // leaves the strip
        assertFalse(Carousel.getInstance().isFocused());
        closeTo(before);
    }
}
