package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/** J20: a downloaded .res skin package re-skins the browser; its resource:// local WML page shows its icon lists. */
public class SkinPackageTest {
    private static final File SKIN = new File("stubs/skin-src/blue");

    @BeforeClass
    public static void start() throws Exception {
        App.fileSystem();
        App.start();
    }

    /** Puts the jar's skin back, as the MIDlet reads it at start (MainCanvas), for the tests that follow. */
    @AfterClass
    public static void restoreSkin() throws Exception {
        new SkinTagParser(true, "/qjy/profile.xml");
        Carousel.getInstance().layout();
        // the skin's title stands in the title bar until the page's title is painted again
        BaseCanvas.instance.repaint();
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return App.browser().getPage().getTitle().equals(TitleBar.title);
            }
        }, 5000);
    }

    @Test
    public void aSkinPackageReskinsTheBrowserAndOpensItsLocalPage() throws Exception {
        int before = DownloadsTest.finished().size();
        DownloadsTest.followLink("skin/blue.res");
        DownloadsTest.waitFinished("blue.res", before);
        // the package is applied after its task is listed: wait until the strip is laid out for its icons
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Carousel.getInstance().getItems().size() == 2
                        && "Local page".equals(((ItemInfo) Carousel.getInstance().getItems().elementAt(1)).getHint())
                        && Carousel.highlight.getWidth() == Carousel.itemWidth + 2 * Carousel.padding;
            }
        }, 10000));
        // unpacked into qjyBrowser/ and its description.xml applied
        String[] names = SKIN.list();
        for (int i = 0; i < names.length; i++) {
            assertArrayEquals(names[i], Files.readAllBytes(new File(SKIN, names[i]).toPath()),
                    Files.readAllBytes(new File(App.fileSystem(), "e/qjyBrowser/" + names[i]).toPath()));
        }
        assertEquals(0x1E3C8C, TitleBar.backgroundColor);
        assertEquals(0xFFFF00, CommandBar.textColor);
        assertEquals("Blue skin", Settings.browserName);
        ItemInfo local = (ItemInfo) Carousel.getInstance().getItems().elementAt(1);
        assertNotNull(local.getIcon()); // resource://blue_icon2.png
        // the folders the MIDlet's constructor takes back at the next start
        StorageFacade.getInstance();
        assertEquals("file://localhost/e/qjyBrowser/", StorageFacade.loadResourceDir());
        assertEquals("file://localhost/e/qjyDownload/", StorageFacade.loadDownloadDir());
        DownloadsTest.leaveManager();

        // the strip's second icon (res://resource://local.wml) opens the local page in its own window
        Screen main = App.screen();
        Carousel.getInstance().setVisible(true);
        Carousel.getInstance().setFocused(true);
        Carousel.getInstance().update(-4);
        try {
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return App.screen() == local.getTarget() && App.loaded(App.browser().getPage());
                }
            }, 10000));
            // the window paints whole, with the package's icon strip over the page
            App.browser().paint(Image.createImage(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight).getGraphics());
            ItemScreen page = App.browser().getPage();
            // both icon lists' icons, each its own item, with its resource:// image and link
            String[] hrefs = { App.HOME + "/", App.HOME + "/news.html", App.HOME + "/deck.wml" };
            assertEquals(3, page.items.size());
            for (int i = 0; i < 3; i++) {
                ImageElement icon = (ImageElement) ((BaseItem) page.items.elementAt(i)).getElement();
                assertEquals(hrefs[i], icon.getAuthor());
                assertNotNull(icon.getImage());
            }
            PageRecord lastIcon = ((BaseItem) page.items.elementAt(2)).getElement();
            PageRecord firstList = ((BaseItem) page.items.elementAt(0)).getElement().getParent();
            assertTrue(lastIcon.getParent() instanceof ComponentBox);
            assertFalse(lastIcon.getParent() == firstList);
            assertSame(firstList.getParent(), lastIcon.getParent().getParent()); // the card
            assertNull(lastIcon.getParent().getOwner()); // the second list is no icon's item
        } finally {
            BaseCanvas.instance.onScreenChanged(main);
        }
    }

    private static void entry(ByteArrayOutputStream out, String name, byte[] data) {
        int[] lengths = { name.length(), data.length };
        byte[][] parts = { name.getBytes(), data };
        for (int p = 0; p < 2; p++) {
            for (int i = 0; i < 4; i++) {
                out.write(lengths[p] >> (8 * i));
            }
            out.write(parts[p], 0, parts[p].length);
        }
    }

    /** Entries go under qjyBrowser/ with their folders made; names that leave it are skipped. */
    @Test
    public void packageEntriesStayInTheBrowserFolder() throws Exception {
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        entry(res, "../outside.txt", "x".getBytes());
        entry(res, "/absolute.txt", "x".getBytes());
        entry(res, "deep/er/inside.txt", "kept".getBytes());
        entry(res, "description.xml", Files.readAllBytes(new File(SKIN, "description.xml").toPath()));
        File root = App.fileSystem();
        new File(root, "e/qjyDownload").mkdirs();
        Files.write(new File(root, "e/qjyDownload/rules.res").toPath(), res.toByteArray());

        PackageLoader.getInstance().load("file://localhost/e/qjyDownload/rules.res");

        assertEquals("kept", new String(Files.readAllBytes(new File(root, "e/qjyBrowser/deep/er/inside.txt").toPath())));
        assertFalse(new File(root, "e/outside.txt").exists());
        assertFalse(new File(root, "e/qjyBrowser/absolute.txt").exists());
        assertFalse(new File(root, "e/absolute.txt").exists());
    }
}
