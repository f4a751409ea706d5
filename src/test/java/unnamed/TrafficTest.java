package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletContext;

import com.prirono.frame.MainCanvas;
import com.prirono.frame.Screen;

/** J16 traffic (menu 21): this page's bytes, totals and this month's counts of pages and downloads, kept, 清零. */
public class TrafficTest {
    @BeforeClass
    public static void start() throws Exception {
        App.fileSystem();
        App.start();
    }

    /** Runs destroyApp as OK on the exit dialog does; the emulator's end is stood in for so the shared MIDlet goes on. */
    static void exit() throws Exception {
        MIDletContext[] ended = App.standInForTheEnd();
        try {
            App.midlet.destroyApp(false);
        } finally {
            App.endStandIn(ended);
        }
    }

    /** What a new start has: counts at 0, then MainCanvas's load of the traffic records. */
    static void restart() throws Exception {
        Settings.totalTraffic = Settings.totalSpare = Settings.totalDownloads = Settings.monthTraffic = Settings.monthDownloads = 0;
        Settings.sessionTraffic = Settings.sessionSpare = Settings.sessionDownloads = 0;
        Method load = MainCanvas.class.getDeclaredMethod("loadMonthlyTotals");
        load.setAccessible(true);
        load.invoke(null);
    }

    static TrafficScreen openTraffic() throws Exception {
        App.menu("流量统计");
        assertTrue(App.screen() instanceof TrafficScreen);
        return (TrafficScreen) App.screen();
    }

    static int thisPage() throws Exception {
        Field f = TrafficScreen.class.getDeclaredField("baseFlow");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** 清零 and its 确定. */
    static void reset(TrafficScreen traffic) throws Exception {
        App.key(-6);
        assertTrue(App.screen() instanceof AlertDialog);
        App.key(-6);
        assertSame(traffic, App.screen());
    }

    @Test
    public void pagesAndDownloadsCountAreKeptAndClear() throws Exception {
        Screen window = App.screen();
        reset(openTraffic());
        App.key(-7);

        ItemScreen page = App.open("http://wap.hao123.com/news.html");
        int bytes = page.getLoader().getReceivedBytes();
        assertTrue(bytes > 0);
        assertEquals(bytes, Settings.totalTraffic);
        assertEquals(bytes, Settings.monthTraffic);
        int before = DownloadsTest.finished().size();
        DownloadsTest.followLink("files/readme.txt");
        int file = DownloadsTest.waitFinished("readme.txt", before).getTotalSize();
        DownloadsTest.leaveManager();
        int pages = Settings.totalTraffic;
        assertTrue(pages > bytes);
        assertEquals(file, Settings.totalDownloads);
        assertEquals(file, Settings.monthDownloads);

        // menu 21: this page's bytes; the totals are the counts above
        int home = App.browser().getPage().getLoader().getReceivedBytes();
        TrafficScreen traffic = openTraffic();
        assertEquals(home, thisPage());

        // kept across a restart: the exit saves them, the next start reads them back
        exit();
        restart();
        assertEquals(pages, Settings.totalTraffic);
        assertEquals(pages, Settings.monthTraffic);
        assertEquals(file, Settings.totalDownloads);
        assertEquals(file, Settings.monthDownloads);

        // 清零 clears them and their records
        reset(traffic);
        assertEquals(0, Settings.totalTraffic);
        assertEquals(0, Settings.monthDownloads);
        assertNull(StorageFacade.loadFlowCounts());
        restart();
        assertEquals(0, Settings.totalDownloads);
        App.key(-7);
        assertSame(window, App.screen());
    }

    /**
     * A start reads the totals from the latest record (the largest) and sums this month's counts over the sessions
     * of this month only.
     */
    @Test
    public void aStartSumsOnlyThisMonthsSessions() throws Exception {
        StorageFacade.clearFlowCounts();
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // a session of another month: month, total traffic, -, total downloads, its traffic, -, its downloads
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[] other = {(month + 11) % 12, 500, 0, 50, 500, 0, 50};
        for (int i = 0; i < other.length; i++) {
            out.writeInt(other[i]);
        }
        RecordStore store = RecordStore.openRecordStore("flowCount", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        StorageFacade.saveFlowCount(900, 0, 80, 400, 0, 30);
        StorageFacade.saveFlowCount(1200, 0, 100, 300, 0, 20);

        restart();
        assertEquals(1200, Settings.totalTraffic);
        assertEquals(100, Settings.totalDownloads);
        assertEquals(700, Settings.monthTraffic);
        assertEquals(50, Settings.monthDownloads);
        assertEquals(0, Settings.sessionTraffic);

        StorageFacade.clearFlowCounts();
        restart();
    }
}
