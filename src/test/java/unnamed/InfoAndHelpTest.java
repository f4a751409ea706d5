/*
 * Drives the running app through the 页面信息 and 帮助 menu entries and reads the StringItem lines of
 * the Form each one shows. It then checks that the cancel command returns the display to the
 * canvas with the same window, and for page info the same page, still current. The app is started
 * once for the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import com.prirono.frame.BaseCanvas;

/** J17: menu 22 page info and menu 36 help, and Back to the page. */
public class InfoAndHelpTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    private static String line(Form form, int i) {
        return ((StringItem) form.get(i)).getText();
    }

    @Test
    public void pageInfoShowsTitleUrlAndSizeAndCancelReturns() throws Exception {
        ItemScreen news = App.open(App.HOME + "/news.html");
        BrowserScreen window = App.browser();
        App.menu("页面信息");
        Form info = (Form) App.display().getCurrent();
        assertEquals("页面属性:", info.getTitle());
        assertEquals("标题 : 新闻 News\n", line(info, 0));
        assertEquals("网址 : http://wap.hao123.com/news.html\n", line(info, 1));
        // The size line is expected to be the loaded page's byte count, formatted by the same
        // UnitFormatter call.
        int size = news.getLoader().getData().length;
        assertTrue(size > 100);
        assertEquals("大小 : " + UnitFormatter.formatSize(size), line(info, 2));

        App.command("取消");
        assertSame(BaseCanvas.instance, App.display().getCurrent());
        assertSame(window, App.screen());
        assertSame(news, App.browser().getPage());
    }

    @Test
    public void helpInEnglishShowsTheKeysAndCancelReturns() throws Exception {
        BrowserScreen window = App.browser();
        Settings.language = 1;
        try {
            App.menu("帮助");
            Form help = (Form) App.display().getCurrent();
            assertEquals("帮助:", help.getTitle());
            assertEquals("    #: 关闭当前标签\n", line(help, 12));
            App.command("Cancel");
            assertSame(BaseCanvas.instance, App.display().getCurrent());
            assertSame(window, App.screen());
        } finally {
            Settings.language = 0;
        }
    }
}
