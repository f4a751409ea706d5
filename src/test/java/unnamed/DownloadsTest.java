package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** J19 downloads: a link to a file, the download manager (menu 24), the saved file and the finished list. */
public class DownloadsTest {
    private static final File README = new File("stubs/site/wap.hao123.com/files/readme.txt");

    @BeforeClass
    public static void start() throws Exception {
        App.fileSystem();
        App.start();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Fires the home page's link whose address ends with path, as a user does with Down and fire. */
    static void followLink(final String path) throws Exception {
        App.open(App.HOME);
        App.focus(new Emulator.Condition() {
            public boolean holds() {
                return App.focused() instanceof LinkItem
                        && ((LinkRecord) App.focused().getElement()).getUrl().endsWith(path);
            }
        });
        App.key(-5);
    }

    static Vector finished() throws Exception {
        return (Vector) field(DownloadScreen.getInstance(), "finishedTasks");
    }

    /** Waits for the download manager to list a finished task with this name that was not there before. */
    static DownloadTask waitFinished(final String name, final int before) throws Exception {
        assertTrue("the download did not finish", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                return App.screen() instanceof DownloadScreen && finished().size() > before
                        && name.equals(((DownloadTask) finished().lastElement()).getFileName());
            }
        }, 20000));
        return (DownloadTask) finished().lastElement();
    }

    /** Moves the manager's selection down to the task's row. */
    static void select(DownloadTask task) throws Exception {
        for (int i = 0; i < 30 && !task.isSelected(); i++) {
            App.key(-2);
        }
        assertTrue(task.isSelected());
    }

    /** Opens the manager's menu and picks its entry at this position (打开文件, 删除任务, 任务详情, 退出管理). */
    static void managerMenu(int entry) throws Exception {
        App.key(-6);
        for (int i = 0; i < entry; i++) {
            App.key(-2);
        }
        App.key(-5);
    }

    static void leaveManager() throws Exception {
        managerMenu(3);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return App.screen() instanceof BrowserScreen;
            }
        }, 5000));
    }

    private static final byte[] BODY = new byte[40000];
    private static final Map<String, CountDownLatch> HELD = new ConcurrentHashMap<String, CountDownLatch>();
    private static HttpServer files;

    /**
     * A file server of the tests' own: any path answers BODY as text/plain, in two halves; "?nolength" sends no
     * Content-Length, "?hold" holds the second half back until held(path) counts down.
     */
    static String files() throws Exception {
        if (files == null) {
            Arrays.fill(BODY, (byte) 'x');
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            files.createContext("/", x -> {
                String query = String.valueOf(x.getRequestURI().getQuery());
                x.getResponseHeaders().set("Content-Type", "text/plain");
                x.sendResponseHeaders(200, query.equals("nolength") ? 0 : BODY.length);
                OutputStream out = x.getResponseBody();
                out.write(BODY, 0, BODY.length / 2);
                out.flush();
                try {
                    if (query.equals("hold")) {
                        held(x.getRequestURI().getPath().substring(1)).await();
                    }
                } catch (InterruptedException e) {
                }
                out.write(BODY, BODY.length / 2, BODY.length / 2);
                out.close();
            });
            files.setExecutor(Executors.newCachedThreadPool());
            files.start();
        }
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/";
    }

    static CountDownLatch held(String path) {
        return HELD.computeIfAbsent(path, k -> new CountDownLatch(1));
    }

    /** Starts a download of files()'s path as the page loader does for a file, and returns its task. */
    static DownloadTask download(String path) throws Exception {
        final String url = files() + path;
        final DownloadTask[] task = new DownloadTask[1];
        new UpdateChecker(url, false, true, false);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                Vector all = new Vector(DownloadScreen.getInstance().getPendingTasks());
                all.addAll(finished());
                for (int i = 0; i < all.size(); i++) {
                    if (url.equals(((DownloadTask) all.elementAt(i)).getUrl())) {
                        task[0] = (DownloadTask) all.elementAt(i);
                    }
                }
                return task[0] != null;
            }
        }, 10000));
        return task[0];
    }

    static void waitFinished(final DownloadTask task) throws Exception {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                return finished().contains(task);
            }
        }, 20000));
    }

    /** Lets the held downloads go, waits for the pending rows to empty (which drops the selection) and leaves. */
    static void release(String... paths) throws Exception {
        for (int i = 0; i < paths.length; i++) {
            held(paths[i]).countDown();
        }
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return DownloadScreen.getInstance().getPendingTasks().isEmpty();
            }
        }, 20000));
        leaveManager();
    }

    /** Shows the manager with two held downloads NAME1.txt and NAME2.txt, the first then finished; returns the second. */
    static DownloadTask secondOfTwoPending(String name) throws Exception {
        App.menu("下载管理");
        DownloadTask first = download(name + "1.txt?hold"), second = download(name + "2.txt?hold");
        held(name + "1.txt").countDown();
        waitFinished(first);
        return second;
    }

    @Test
    public void aFileLinkIsDownloadedIntoTheManager() throws Exception {
        byte[] bytes = Files.readAllBytes(README.toPath());
        int total = Settings.totalDownloads, month = Settings.monthDownloads, session = Settings.sessionDownloads;
        StorageFacade.getInstance();
        int stored = StorageFacade.loadDownloadHistory().size();
        int before = finished().size();

        followLink("files/readme.txt");
        DownloadTask task = waitFinished("readme.txt", before);

        // saved under qjyDownload/ on the last root, at the address the manager shows and opens
        assertEquals("file:///e/qjyDownload/readme.txt", task.getLocalUrl());
        assertArrayEquals(bytes, Files.readAllBytes(new File(App.fileSystem(), "e/qjyDownload/readme.txt").toPath()));
        assertArrayEquals(bytes, FileStorage.getInstance().readFile(task.getLocalUrl()));
        // the download's bytes count in the traffic: total, this month, this session
        assertEquals(total + bytes.length, Settings.totalDownloads);
        assertEquals(month + bytes.length, Settings.monthDownloads);
        assertEquals(session + bytes.length, Settings.sessionDownloads);
        // dlHistory holds it for the next start
        Vector history = StorageFacade.loadDownloadHistory();
        assertEquals(stored + 1, history.size());
        assertEquals(task.getLocalUrl(), ((DownloadTask) history.lastElement()).getLocalUrl());

        select(task);
        managerMenu(2); // 任务详情
        assertTrue(App.screen() instanceof TaskDetailScreen);
        StringBuffer shown = new StringBuffer();
        Vector lines = (Vector) field(App.screen(), "lines");
        for (int i = 0; i < lines.size(); i++) {
            shown.append(lines.elementAt(i));
        }
        assertTrue(shown.toString(), shown.toString().indexOf("file:///e/qjyDownload/readme.txt") >= 0);
        App.key(-7);
        assertTrue(App.screen() instanceof DownloadScreen);
        leaveManager();

        // a second download, then the first deleted: a third one selects alone, not the second with it
        before = finished().size();
        followLink("files/readme.txt");
        DownloadTask second = waitFinished("readme.txt", before);
        select(task);
        managerMenu(1); // 删除任务
        assertFalse(finished().contains(task));
        leaveManager();
        before = finished().size();
        followLink("files/readme.txt");
        select(waitFinished("readme.txt", before));
        assertFalse(second.isSelected());
        leaveManager();
    }

    /** A file already saved under the name is replaced, not added to; one that cannot be written shows 下载失败!. */
    @Test
    public void anExistingFileIsReplacedAndAnUnwritableOneFails() throws Exception {
        byte[] bytes = Files.readAllBytes(README.toPath());
        File saved = new File(App.fileSystem(), "e/qjyDownload/readme.txt");
        saved.getParentFile().mkdirs();
        saved.delete();
        Files.write(saved.toPath(), new byte[bytes.length * 2]);
        int before = finished().size();
        followLink("files/readme.txt");
        waitFinished("readme.txt", before);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        leaveManager();

        // a folder (not empty) holds the name: the file can't be made
        saved.delete();
        new File(saved, "in-the-way").mkdirs();
        try {
            before = finished().size();
            followLink("files/readme.txt");
            assertTrue("no failure message", Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return App.screen() instanceof MessagePopup && "下载失败!".equals(field(App.screen(), "message"));
                }
            }, 10000));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return App.screen() instanceof DownloadScreen;
                }
            }, 5000));
            assertEquals(0, DownloadScreen.getInstance().getPendingTasks().size());
            assertEquals(before, finished().size());
        } finally {
            new File(saved, "in-the-way").delete();
            saved.delete();
        }
        leaveManager();
    }

    @Test
    public void aPendingTaskIsDeletedByItsRow() throws Exception {
        DownloadTask second = secondOfTwoPending("del");
        try {
            select(second);
            managerMenu(0); // 删除任务, the first entry a pending row leaves open
            assertFalse(DownloadScreen.getInstance().getPendingTasks().contains(second));
        } finally {
            release("del2.txt");
        }
    }

    @Test
    public void aPendingTaskAddedAfterAnotherFinishedHasARowOfItsOwn() throws Exception {
        DownloadTask second = secondOfTwoPending("add");
        try {
            DownloadTask third = download("add3.txt?hold");
            select(third);
            assertFalse(second.isSelected());
        } finally {
            release("add2.txt", "add3.txt");
        }
    }

    @Test
    public void firingOnAPendingRowOpensNoFile() throws Exception {
        App.menu("下载管理");
        waitFinished(download("done.txt"));
        final Vector opened = new Vector();
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, m, args) -> {
                    if (m.getName().equals("platformRequest")) {
                        opened.addElement(args[0]);
                        return false;
                    }
                    return m.invoke(emulator, args);
                }));
        try {
            select(download("open.txt?hold"));
            App.key(-5);
            assertEquals(new Vector(), opened);
        } finally {
            MIDletBridge.setMicroEmulator(emulator);
            release("open.txt");
        }
    }

    @Test
    public void aFileWithNoLengthIsSavedWhole() throws Exception {
        App.menu("下载管理");
        DownloadTask task = download("whole.txt?nolength");
        waitFinished(task);
        assertArrayEquals(BODY, FileStorage.getInstance().readFile(task.getLocalUrl()));
        leaveManager();
    }

    @Test
    public void aNameWithNoDotGetsTheExtension() throws Exception {
        App.menu("下载管理");
        DownloadTask task = download("notes");
        waitFinished(task);
        assertEquals("notes.txt", task.getFileName());
        leaveManager();
    }

    @Test
    public void movingUpBringsARowUnderTheTopBarIntoView() throws Exception {
        App.menu("下载管理");
        for (int i = finished().size(); i < 20; i++) {
            waitFinished(download("row" + i + ".txt"));
        }
        select((DownloadTask) finished().lastElement()); // the list scrolls up under the top bar
        for (int i = finished().size() - 2; i >= 0; i--) {
            DownloadTask task = (DownloadTask) finished().elementAt(i);
            boolean under = task.getY() < ScreenMetrics.barHeight;
            App.key(-1);
            if (under) { // scrolled down by the hidden part and the margin
                assertEquals(ScreenMetrics.barHeight + ScreenMetrics.leftMargin, task.getY());
            }
        }
        leaveManager();
    }
}
