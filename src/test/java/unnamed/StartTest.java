package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.prirono.frame.BaseCanvas;

/** J1: the MIDlet starts as the emulator starts it and shows the home page from the page server. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @Test
    public void mainWindowShowsTheHomePageWithTheSkin() throws Exception {
        ItemScreen home = App.browser().getPage();
        assertTrue(App.text(home), App.text(home).indexOf("Welcome to the sample site") >= 0);
        assertEquals("hao123 首页", home.getTitle());
        // the skin's menu and icon list were read from /qjy/profile.xml
        assertTrue(BaseCanvas.instance.getItems().size() > 20);
        assertEquals(3, Carousel.getInstance().getItems().size());
        assertEquals("星河浏览器", Settings.browserName);
        // the page's title record (303) is in the title bar
        assertEquals("hao123 首页", TitleBar.title);
    }
}
