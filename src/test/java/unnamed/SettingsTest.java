package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.prirono.frame.Screen;
import com.sun.net.httpserver.HttpServer;

import stubs.PageServer;

/** J14 browser settings (menu 27) and J15 network settings (menu 26). */
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    static void paint(BrowserSettingsScreen screen) {
        screen.paint(Image.createImage(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight).getGraphics());
    }

    @Test
    public void browserSettingsShowAtOnceAndAreSaved() throws Exception {
        Screen window = App.screen();
        int mediumHeight = ScreenMetrics.fontHeight;
        PageRecord last = ((BaseItem) App.browser().getPage().items.lastElement()).getElement();
        int lastTop = last.getY();
        try {
            App.menu("浏览设置");
            BrowserSettingsScreen settings = (BrowserSettingsScreen) App.screen();
            // page cache: fire lists the levels; Down and fire pick 3 (levels[1])
            App.key(-5);
            assertTrue(App.screen() instanceof ChoiceScreen);
            App.key(-2);
            App.key(-5);
            assertSame(settings, App.screen());
            assertEquals(1, Settings.mode);
            // font: 小字体, used at once
            App.key(-2);
            App.key(-2);
            App.key(-5);
            App.key(-2);
            App.key(-2);
            App.key(-5);
            assertEquals(2, Settings.fontIndex);
            assertTrue(ScreenMetrics.fontHeight < mediumHeight);
            // language: English, the screen's labels change at once and its soft keys act in English
            App.key(-1);
            App.key(-5);
            App.key(-2);
            App.key(-5);
            assertEquals(1, Settings.language);
            paint(settings);
            assertEquals("Browser settings", TitleBar.title);
            App.key(-6); // Select
            assertTrue(App.screen() instanceof ChoiceScreen);
            App.key(-7); // Cancel
            assertSame(settings, App.screen());
            App.key(-7); // Back saves
            assertSame(window, App.screen());
            assertTrue("the page is wrapped again in the small font", last.getY() < lastTop);
            // what the next start reads back (MainCanvas: mode, network, extra, debug, language, font)
            byte[] saved = StorageFacade.loadScanSettings();
            assertEquals(1, saved[0]);
            assertEquals(1, saved[4]);
            assertEquals(2, saved[5]);
        } finally {
            Settings.mode = 2;
            Settings.language = 0;
            Settings.fontIndex = 1;
            ScreenMetrics.updateFont();
            StorageFacade.saveScanSettings();
            App.browser().getPage().getLoader().rebuildLayout();
        }
    }

    /** The single-record stores keep record 1: a value saved twice reads back the second time's. */
    @Test
    public void aSettingSavedTwiceReadsBackTheSecond() throws Exception {
        StorageFacade.getInstance();
        String downloadDir = StorageFacade.loadDownloadDir(), resourceDir = StorageFacade.loadResourceDir();
        try {
            Settings.language = 1;
            StorageFacade.saveScanSettings();
            Settings.language = 0;
            StorageFacade.saveScanSettings();
            assertEquals(0, StorageFacade.loadScanSettings()[4]);

            Settings.proxyPort = "81";
            StorageFacade.saveConnectSettings();
            Settings.proxyPort = "80";
            StorageFacade.saveConnectSettings();
            assertEquals("80", connectSettings()[3]);

            StorageFacade.saveDownloadDir("first/");
            StorageFacade.saveDownloadDir("second/");
            assertEquals("second/", StorageFacade.loadDownloadDir());
            StorageFacade.saveResourceDir("first/");
            StorageFacade.saveResourceDir("second/");
            assertEquals("second/", StorageFacade.loadResourceDir());
        } finally {
            StorageFacade.saveDownloadDir(downloadDir);
            StorageFacade.saveResourceDir(resourceDir);
        }
    }

    /** The stored connect record as MainCanvas reads it: method, point, proxy IP, proxy port. */
    static String[] connectSettings() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(StorageFacade.loadConnectSettings()));
        return new String[] {String.valueOf(in.readInt()), String.valueOf(in.readInt()), in.readUTF(), in.readUTF()};
    }

    static SettingsForm form() {
        return (SettingsForm) App.display().getCurrent();
    }

    /** Picks a choice as a user does: the choice is selected and the form hears of the change. */
    static void choose(int item, int choice) throws Exception {
        SettingsForm form = form();
        ((ChoiceGroup) form.get(item)).setSelectedIndex(choice, true);
        form.itemStateChanged(form.get(item));
        Thread.sleep(300); // a new access point shows a new form
    }

    static void type(int item, String text) {
        SettingsForm form = form();
        ((TextField) form.get(item)).setString(text);
        form.itemStateChanged(form.get(item));
    }

    @Test
    public void networkSettingsSendTheNextRequestTheirWay() throws Exception {
        // a second stand-in server on this machine as the proxy, with a home page of its own
        File site = Files.createTempDirectory("qjy-proxy").toFile();
        new File(site, "wap.hao123.com").mkdir();
        Files.write(new File(site, "wap.hao123.com/index.html").toPath(),
                "<html><head><title>Proxy</title></head><body><p>Through the proxy</p></body></html>".getBytes("UTF-8"));
        HttpServer proxy = PageServer.start(0, site);
        String port = String.valueOf(proxy.getAddress().getPort());
        try {
            // cmnet, by proxy at 127.0.0.1
            App.menu("网络设置");
            choose(1, 1);
            assertEquals(4, form().size());
            type(2, "127.0.0.1");
            type(3, port);
            App.command("确定");
            assertTrue(App.text(App.open(App.HOME)).indexOf("Through the proxy") >= 0);
            assertEquals("1", connectSettings()[0]);
            assertEquals("1", connectSettings()[1]);
            assertEquals("127.0.0.1", connectSettings()[2]);
            assertEquals(port, connectSettings()[3]);

            // cmwap: the proxy address is shown as stored and requests go there too
            App.menu("网络设置");
            assertEquals(port, ((TextField) form().get(3)).getString());
            choose(0, 0);
            assertEquals("127.0.0.1", ((TextField) form().get(1)).getString());
            App.command("确定");
            assertTrue(App.text(App.open("http://wap.hao123.com/")).indexOf("Through the proxy") >= 0);
            assertEquals("0", connectSettings()[1]);

            // 恢复默认 gives cmwap by 10.0.0.172:80 (no request is made before cmnet direct is chosen again)
            App.menu("网络设置");
            resetAndBackToCmnet();
            assertEquals(2, form().size());
            App.command("确定");
            assertTrue(App.text(App.open(App.HOME)).indexOf("Welcome to the sample site") >= 0);
            assertEquals("0", connectSettings()[0]);
            assertEquals("1", connectSettings()[1]);
        } finally {
            proxy.stop(0);
            Settings.connectPoint = 1;
            Settings.connectMethod = 0;
            StorageFacade.saveConnectSettings();
            App.display().setCurrent(com.prirono.frame.BaseCanvas.instance);
        }
    }

    /** Chooses 恢复默认 and, at once, cmnet in the form it shows, checking the defaults it had set. */
    static void resetAndBackToCmnet() throws Exception {
        SettingsForm form = form();
        Command reset = null;
        java.lang.reflect.Field f = SettingsForm.class.getDeclaredField("resetCommand");
        f.setAccessible(true);
        reset = (Command) f.get(form);
        form.commandAction(reset, form);
        byte point = Settings.connectPoint, method = Settings.connectMethod;
        String ip = Settings.proxyIp, port = Settings.proxyPort;
        choose(0, 1);
        assertEquals(0, point);
        assertEquals(0, method);
        assertEquals("10.0.0.172", ip);
        assertEquals("80", port);
    }

    /** In English the list menus' Select key acts, and the confirm dialogs (with English texts) open and cancel. */
    @Test
    public void inEnglishTheSoftKeysAct() throws Exception {
        Screen window = App.screen();
        Settings.language = 1;
        try {
            StorageFacade.addHistory("http://wap.hao123.com/news.html", "News");
            App.menu("历史记录");
            HistoryScreen history = (HistoryScreen) App.screen();
            App.key(-6); // Menu
            App.key(-2);
            App.key(-6); // Select on Delete
            assertTrue(App.screen() instanceof AlertDialog);
            App.key(-7); // Cancel
            assertSame(history, App.screen());
            App.key(35);

            App.menu("流量统计");
            TrafficScreen traffic = (TrafficScreen) App.screen();
            App.key(-6); // Reset
            assertTrue(App.screen() instanceof AlertDialog);
            App.key(-7); // Cancel
            assertSame(traffic, App.screen());
            App.key(-7); // Back
            assertSame(window, App.screen());
        } finally {
            Settings.language = 0;
        }
    }
}
