package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** J9: a page's own menu (records 80-82) is the menu of its window and acts; its title (303) is in the title bar. */
public class PageMenuTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @Test
    public void thePagesMenuOpensItsSubmenuEntry() throws Exception {
        ItemScreen page = App.open(App.HOME + "/menu.html");
        Thread.sleep(300);
        assertEquals("页面菜单 Page menu", TitleBar.title);
        App.key(-6); // the menu: 本站 Site, WML deck, Refresh, Bookmarks
        App.key(-5); // into 本站 Site: Home, Forms
        App.key(-2);
        App.key(-5);

        assertEquals("表单 Forms", App.waitPage(page).getTitle());
        App.key(-7);
    }
}
