package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletContext;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/** J23: the right soft key 退出 and menu 7 ask to confirm; Cancel returns, OK saves the traffic and ends the MIDlet. */
public class ExitTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    private static Screen waitDialog() throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return App.screen() instanceof AlertDialog;
            }
        }, 5000));
        return App.screen();
    }

    @Test
    public void rightSoftKeyAsksToConfirmAndCancelReturns() throws Exception {
        int windows = BaseCanvas.instance.getHistory().size();
        final Screen before = App.screen();
        App.menu("新窗口"); // a window with one page, so the right soft key is 退出
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return App.screen() != before && App.loaded(App.browser().getPage());
            }
        }, 20000));
        BrowserScreen window = App.browser();
        window.paint(Image.createImage(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight).getGraphics()); // labels
        App.key(-7);
        waitDialog();
        App.key(-7); // 取消
        assertSame(window, App.screen());
        App.key(35);
        assertEquals(windows, BaseCanvas.instance.getHistory().size());
    }

    /**
     * OK ends the MIDlet through the emulator; the emulator is stood in for while OK runs, so the MIDlet all the
     * tests share goes on.
     */
    @Test
    public void menuSevenInEnglishAndOkSavesTheTrafficAndEndsTheMidlet() throws Exception {
        final MIDletContext[] ended = App.standInForTheEnd();
        Vector saved = StorageFacade.loadFlowCounts();
        int records = saved == null ? 0 : saved.size();
        Screen window = App.screen();
        Settings.language = 1;
        try {
            App.menu("退出");
            waitDialog();
            DisplayAccess display = App.display(); // OK takes the MIDlet out of the bridge until it is put back below
            display.keyPressed(-6); // Ok
            display.keyReleased(-6);
            assertTrue("notifyDestroyed", Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return ended[0] != null;
                }
            }, 5000));
            Vector now = StorageFacade.loadFlowCounts();
            assertEquals(records + 1, now.size());
            assertEquals(Settings.sessionTraffic, ((Metrics) now.lastElement()).getLeftMargin());
            assertSame(window, App.screen());
        } finally {
            Settings.language = 0;
            App.endStandIn(ended);
            // the test's traffic record is taken out again
            RecordStore store = RecordStore.openRecordStore("flowCount", true);
            if (store.getNumRecords() > records) {
                store.deleteRecord(store.getNextRecordID() - 1);
            }
            store.closeRecordStore();
        }
    }
}
