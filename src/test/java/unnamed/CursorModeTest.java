package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** J21: menu 34 shows the free cursor, the arrows move it, fire acts on the item under it; menu 33 goes back. */
public class CursorModeTest {
    private static final String NEWS = "Today the sample site got a news page.";

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @Test
    public void cursorStartsOnTheFocusedLinkAndFireFollowsIt() throws Exception {
        ItemScreen home = App.open(App.HOME);
        App.focus(new Emulator.Condition() {
            public boolean holds() {
                return App.focused() instanceof LinkItem;
            }
        });
        try {
            App.menu("光标模式");
            assertFalse(Settings.enabled);
            App.key(-5);
            ItemScreen news = App.waitPage(home);
            assertTrue(App.text(news), App.text(news).indexOf(NEWS) >= 0);
        } finally {
            App.menu("焦点模式");
        }
        assertTrue(Settings.enabled);
    }

    @Test
    public void arrowsMoveTheCursorAndFireActsOnlyOnALinkUnderIt() throws Exception {
        ItemScreen news = App.open(App.HOME + "/news.html");
        try {
            App.menu("光标模式");
            App.key(-4);
            App.key(-3); // back where it started, left of the text
            // down the page, line by line: fire on text and images does nothing, on the Home link it follows it
            for (int i = 0; i < 20 && App.browser().getPage() == news; i++) {
                App.key(-5);
                Thread.sleep(100);
                App.key(-2);
            }
            ItemScreen home = App.waitPage(news);
            assertTrue(App.text(home), App.text(home).indexOf("Welcome") >= 0);
        } finally {
            App.menu("焦点模式");
        }
    }
}
