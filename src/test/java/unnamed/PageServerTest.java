package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 5: the stand-in page server (stubs/) answers as the browser's page server does: each sample page as DomData
 * that PageLoader parses. (Fields, cookies, parts, files and errors are tested through the MIDlet: FormsTest,
 * CookiesTest, PagePartsTest, DownloadsTest, ErrorsTest.)
 */
public class PageServerTest {
    private static final String SITE = "http://wap.hao123.com/";

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @AfterClass
    public static void home() throws Exception {
        App.open(App.HOME);
    }

    private static String server() {
        return "http://127.0.0.1:" + App.server.getAddress().getPort();
    }

    /** A request as PageLoader makes it: the link and its base in the qjy headers. */
    private static HttpURLConnection ask(String link, String params, String cookie, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server() + "/").openConnection();
        c.setRequestProperty("qjyBaseUrl", SITE);
        c.setRequestProperty("qjyRequestUrl", link);
        c.setRequestProperty("qjyRequest", params);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStream os = c.getOutputStream();
            os.write(post.getBytes(StandardCharsets.UTF_8));
            os.close();
        }
        return c;
    }

    private static byte[] body(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        if ("gzip".equals(c.getHeaderField("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int i(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static String s(byte[] b, int at) {
        return new String(b, at + 4, i(b, at), StandardCharsets.UTF_16LE);
    }

    /** The records of a body after its header ({tag, payload offset}); each record must end where the next begins. */
    private static List<int[]> records(byte[] b) {
        assertEquals(1, i(b, 0));
        List<int[]> list = new ArrayList<int[]>();
        int at = 8 + i(b, 4);
        while (at < b.length) {
            list.add(new int[] {i(b, at), at + 8});
            assertTrue(i(b, at + 4) >= 8);
            at += i(b, at + 4);
        }
        assertEquals(b.length, at);
        return list;
    }

    @Test
    public void eachKindOfSamplePageLoadsThroughPageLoader() throws Exception {
        String[] pages = {"", "news.html", "form.html", "answer.html", "deck.wml", "reply.wml", "cookies.html", "long.html",
                "menu.html", "bundled.html"};
        for (String path : pages) {
            byte[] b = body(ask(path, "part=0", null, null));
            String title = null;
            String first = null;
            for (int[] r : records(b)) {
                title = r[0] == 303 && title == null ? s(b, r[1]) : title;
                first = r[0] == 4 && first == null ? s(b, r[1]) : first;
            }
            ItemScreen page = App.open(SITE + path);
            assertEquals(path, title, page.getTag());
            assertTrue(path, App.text(page).startsWith(first));
        }
    }
}
