package unnamed;

import java.io.File;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;
import com.prirono.frame.qjyMainMIDlet;
import com.sun.net.httpserver.HttpServer;

import stubs.PageServer;

/**
 * Test support: the MIDlet started once per JVM as the emulator starts it, against the stand-in page server on this
 * machine, and driven by keys as a user drives it.
 */
public final class App {
    public static final String HOME = "http://wap.hao123.com";
    public static HttpServer server;
    public static qjyMainMIDlet midlet;

    private App() {
    }

    private static File fsRoot;

    /**
     * MicroEmulator's JSR-75 file system (run.sh's --impl org.microemu.cldc.file.FileSystem) with its roots c/ and e/ in a
     * fresh temporary folder, registered once per JVM; call it before anything lists the roots. Returns that folder.
     */
    public static synchronized File fileSystem() throws Exception {
        if (fsRoot == null) {
            File dir = java.nio.file.Files.createTempDirectory("qjy-fs").toFile();
            new File(dir, "c").mkdir();
            new File(dir, "e").mkdir();
            java.util.Map config = new java.util.HashMap();
            config.put("fsRoot", dir.getPath());
            new org.microemu.cldc.file.FileSystem().registerImplementation(config);
            fsRoot = dir;
        }
        return fsRoot;
    }

    public static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        Emulator.setUp();
        fileSystem();
        server = PageServer.start(0, new File("stubs/site"));
        Settings.server = "127.0.0.1:" + server.getAddress().getPort();
        midlet = new qjyMainMIDlet();
        Emulator.register(midlet);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        if (!Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // the home page is in the window's history too (LoadingStatus commits it a little later)
                return BaseCanvas.instance != null && BaseCanvas.instance.getCurrentScreen() instanceof BrowserScreen
                        && loaded(browser().getPage()) && browser().getHistory().size() > 0;
            }
        }, 30000)) {
            throw new AssertionError("the home page did not load");
        }
    }

    private static org.microemu.MicroEmulator emulator;

    /**
     * Stands in for the emulator while the MIDlet ends (notifyDestroyed is recorded, not carried out), so the MIDlet all
     * the tests share goes on. Returns the holder of the ended context; endStandIn puts the emulator back.
     */
    public static org.microemu.MIDletContext[] standInForTheEnd() {
        emulator = MIDletBridge.getMicroEmulator();
        final org.microemu.MIDletContext[] ended = new org.microemu.MIDletContext[1];
        MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
                org.microemu.MicroEmulator.class.getClassLoader(), new Class[] {org.microemu.MicroEmulator.class},
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("notifyDestroyed")) {
                            ended[0] = (org.microemu.MIDletContext) args[0];
                            return null;
                        }
                        return m.getName().equals("destroyMIDletContext") ? null : m.invoke(emulator, args);
                    }
                }));
        return ended;
    }

    public static void endStandIn(org.microemu.MIDletContext[] ended) throws Exception {
        MIDletBridge.setMicroEmulator(emulator);
        if (ended[0] != null) {
            MIDletBridge.registerMIDletContext(ended[0]);
        }
        java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        destroyed.setBoolean(midlet, false);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key on the current displayable, then lets the event thread run. */
    public static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    public static Screen screen() {
        return BaseCanvas.instance.getCurrentScreen();
    }

    public static BrowserScreen browser() {
        return (BrowserScreen) screen();
    }

    public static boolean loaded(ItemScreen page) {
        return page != null && page.getLoader() != null && page.getLoader().isDone() && page.items.size() > 0;
    }

    /** Opens url in the current window the way a skin menu entry with event:goto does. */
    public static ItemScreen open(String url) throws Exception {
        final ItemScreen before = browser().getPage();
        new MenuEntry(0, 0, "", url, 256, 0).dispatch(browser());
        return waitPage(before);
    }

    /** Chooses the command with this label on the current form or box, as its soft key does. */
    public static void command(String label) throws Exception {
        javax.microedition.lcdui.Displayable shown = display().getCurrent();
        for (Class c = shown.getClass(); c != null; c = c.getSuperclass()) {
            java.lang.reflect.Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType() == javax.microedition.lcdui.Command.class) {
                    fields[i].setAccessible(true);
                    javax.microedition.lcdui.Command cmd = (javax.microedition.lcdui.Command) fields[i].get(shown);
                    if (cmd != null && label.equals(cmd.getLabel())) {
                        display().commandAction(cmd, shown);
                        Thread.sleep(200);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }

    /** Types text into the open text editor (a form's field or a box) and confirms it with its 确定 soft key. */
    public static void enter(String text) throws Exception {
        javax.microedition.lcdui.Displayable shown = display().getCurrent();
        if (shown instanceof javax.microedition.lcdui.TextBox) {
            ((javax.microedition.lcdui.TextBox) shown).setString(text);
        } else {
            ((javax.microedition.lcdui.TextField) ((javax.microedition.lcdui.Form) shown).get(0)).setString(text);
        }
        command("\u786e\u5b9a");
    }

    /** Picks the skin menu's entry with this name (profile.xml), as the menu does when a user chooses it. */
    public static void menu(String name) throws Exception {
        for (int i = 0; i < BaseCanvas.instance.getItems().size(); i++) {
            MenuEntry entry = (MenuEntry) BaseCanvas.instance.getItems().elementAt(i);
            if (name.equals(entry.getTitle())) {
                entry.dispatch(screen());
                Thread.sleep(200);
                return;
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** Waits until the current window shows a loaded page other than before. */
    public static ItemScreen waitPage(final ItemScreen before) throws Exception {
        if (!Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return screen() instanceof BrowserScreen && browser().getPage() != before && loaded(browser().getPage());
            }
        }, 20000)) {
            throw new AssertionError("no page arrived; screen " + screen());
        }
        Thread.sleep(300);
        return browser().getPage();
    }

    /** The text of the page's text runs, in order. */
    public static String text(ItemScreen page) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < page.items.size(); i++) {
            PageRecord node = ((BaseItem) page.items.elementAt(i)).getElement();
            if (node != null && node.getType() == 4) {
                sb.append(node.getText());
            }
        }
        return sb.toString();
    }

    /** Moves the focus down until it rests on an item whose node satisfies the test, as a user does with Down. */
    public static BaseItem focus(Emulator.Condition onItem) throws Exception {
        for (int i = 0; i < 60; i++) {
            if (onItem.holds()) {
                return focused();
            }
            key(-2);
        }
        throw new AssertionError("the focus never reached the item");
    }

    public static BaseItem focused() {
        ItemScreen page = browser().getPage();
        for (int i = 0; i < page.items.size(); i++) {
            BaseItem item = (BaseItem) page.items.elementAt(i);
            if (item.isVisible()) {
                return item;
            }
        }
        return null;
    }
}
