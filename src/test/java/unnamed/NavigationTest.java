/*
 * Exercises navigation in the running app: following a focused link, going back with the right
 * soft key, then the 前进, 刷新 and 首页 menu entries, and loading an address typed into the 输入网址 box. A
 * further test checks that a page released from a window's history is fetched again on back. Pages
 * load asynchronously, so each step waits through App.waitPage or Emulator.waitFor, the latter for
 * up to 10 seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** J3 links, back, forward, reload, home; J4 an address typed in. */
public class NavigationTest {
    private static final String NEWS = "Today the sample site got a news page.";

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    private static boolean shows(ItemScreen page, String text) {
        return App.text(page).indexOf(text) >= 0;
    }

    @Test
    public void linkBackForwardReloadHome() throws Exception {
        ItemScreen home = App.open(App.HOME);
        // Focus moves until the focused item is a LinkItem, so the fire key (-5) then follows a
        // link.
        App.focus(new Emulator.Condition() {
            public boolean holds() {
                return App.focused() instanceof LinkItem;
            }
        });
        App.key(-5);
        ItemScreen news = App.waitPage(home);
        assertTrue(App.text(news), shows(news, NEWS));

        App.key(-7); // the right soft key, labelled 后退
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The page can be null while the previous one is being fetched again, so it is
                // checked before its text is read.
                return App.browser().getPage() != null && shows(App.browser().getPage(), "Welcome");
            }
        }, 10000));

        App.menu("前进");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return shows(App.browser().getPage(), NEWS);
            }
        }, 10000));
        ItemScreen shown = App.browser().getPage();

        App.menu("刷新");
        ItemScreen reloaded = App.waitPage(shown);
        assertTrue(shows(reloaded, NEWS));
        // A reload must request the same URL as the page it replaces.
        assertEquals("http://wap.hao123.com/news.html", reloaded.getLoader().requestUrl);

        App.menu("首页");
        assertTrue(shows(App.waitPage(reloaded), "Welcome"));
    }

    /** Pages past levels[mode] are released and fetched again, with their request, when the user goes back. */
    @Test
    public void backFetchesAReleasedPageAgain() throws Exception {
        // The user's mode is saved here and restored in the finally, so the other tests keep their
        // page retention.
        byte mode = Settings.mode;
        Settings.mode = 0; // keeps one page live
        BrowserScreen window = App.browser();
        App.menu("新窗口"); // a window with a history of its own
        // Waits for the new window's own page, which differs from the old window's page.
        App.waitPage(window.getPage());
        try {
            App.open(App.HOME + "/news.html");
            ItemScreen form = App.open(App.HOME + "/form.html");
            App.open(App.HOME + "/long.html");
            // Back from long.html to form.html; the page shows its Password: field again but is a
            // new ItemScreen, so it was fetched anew rather than kept.
            App.key(-7);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return App.text(App.browser().getPage()).indexOf("Password:") >= 0;
                }
            }, 10000));
            assertNotSame(form, App.browser().getPage());
        } finally {
            Settings.mode = mode;
            // '#' closes the current tab, per the help text's line for that key, so the window
            // opened above does not linger for later tests.
            App.key('#');
        }
    }

    @Test
    public void typedAddressLoadsInTheCurrentWindow() throws Exception {
        ItemScreen before = App.open(App.HOME);
        App.menu("输入网址");
        assertTrue(App.display().getCurrent() instanceof TextBox);
        ((TextBox) App.display().getCurrent()).setString("http://wap.hao123.com/news.html");
        App.command("确定");
        ItemScreen news = App.waitPage(before);
        assertTrue(shows(news, NEWS));
    }
}
