package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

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
                return App.focused() instanceof NewItemScreen
                        && ((ContainerElement) App.focused().getElement()).getText5().endsWith(path);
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

    @Test
    public void aFileLinkIsDownloadedIntoTheManager() throws Exception {
        byte[] bytes = Files.readAllBytes(README.toPath());
        int total = Settings.pageIndex, month = Settings.loadCount, session = Settings.bookmarkIndex;
        StorageFacade.getInstance();
        int stored = StorageFacade.getItems().size();
        int before = finished().size();

        followLink("files/readme.txt");
        DownloadTask task = waitFinished("readme.txt", before);

        // saved under qjyDownload/ on the last root, at the address the manager shows and opens
        assertEquals("file:///e/qjyDownload/readme.txt", task.getLocalUrl());
        assertArrayEquals(bytes, Files.readAllBytes(new File(App.fileSystem(), "e/qjyDownload/readme.txt").toPath()));
        assertArrayEquals(bytes, FileStorage.getInstance().readFile(task.getLocalUrl()));
        // the download's bytes count in the traffic: total, this month, this session
        assertEquals(total + bytes.length, Settings.pageIndex);
        assertEquals(month + bytes.length, Settings.loadCount);
        assertEquals(session + bytes.length, Settings.bookmarkIndex);
        // dlHistory holds it for the next start
        Vector history = StorageFacade.getItems();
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
}
