package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** J2: a page shows wrapped to the screen, with its images (fetched, cached or embedded) and its title. */
public class PageViewTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    private static Vector images(ItemScreen page) {
        Vector found = new Vector();
        for (int i = 0; i < page.items.size(); i++) {
            PageRecord node = ((BaseItem) page.items.elementAt(i)).getElement();
            if (node != null && node.getType() == 21) {
                found.addElement(node);
            }
        }
        return found;
    }

    @Test
    public void homePageShowsWrappedTextImagesAndTitle() throws Exception {
        final ItemScreen home = App.open(App.HOME);
        assertEquals("hao123 首页", home.getTitle());
        assertEquals(2, images(home).size());
        // the logo is fetched from the server, the dot comes inside the page (301)
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Vector all = images(home);
                for (int i = 0; i < all.size(); i++) {
                    if (((InlineImage) all.elementAt(i)).getImage() == null) {
                        return false;
                    }
                }
                return true;
            }
        }, 10000));
        for (int i = 0; i < home.items.size(); i++) {
            PageRecord node = ((BaseItem) home.items.elementAt(i)).getElement();
            if (node != null && node.getType() == 4) {
                assertTrue(node.getText(), node.getX() + node.getHeight() <= ScreenMetrics.screenWidth);
            }
        }
        // a second visit takes the fetched image from the cache
        InlineImage logo = (InlineImage) images(App.open(App.HOME)).elementAt(0);
        assertNotNull(logo.getImage());
        assertTrue(logo.getImage() == ((InlineImage) images(home).elementAt(0)).getImage());
    }

    @Test
    public void downMovesTheFocusAndScrollsThePage() throws Exception {
        ItemScreen home = App.open(App.HOME);
        BaseItem first = App.focus(new Emulator.Condition() {
            public boolean holds() {
                return App.focused() != null;
            }
        });
        for (int i = 0; i < 12; i++) {
            App.key(-2);
        }
        BaseItem later = App.focused();
        assertTrue(later.getElement().getWidth() > first.getElement().getWidth());
        assertTrue(home.getScroller().getPosition() > ScreenMetrics.listHeight);
    }

    @Test
    public void downScrollsAPageWithNothingFocused() throws Exception {
        // the long page's first part has its only buttons at its end, below the screen
        ItemScreen part = App.open(App.HOME + "/long.html");
        App.key(-2);
        assertNull(App.focused());
        // two lines further down: the bar's position is the bottom of the part shown
        assertEquals((ScreenMetrics.fontHeight << 1) + ScreenMetrics.listHeight, part.getScroller().getPosition());
    }
}
