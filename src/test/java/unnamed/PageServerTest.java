package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 5: the stand-in page server (stubs/) answers as the browser's page server does: each sample page as DomData
 * that PageLoader parses, and input (fields, cookies, part number) and files change the answer.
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

    /** The text of the body's text runs (4), in order. */
    private static String text(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int[] r : records(b)) {
            if (r[0] == 4) {
                sb.append(s(b, r[1])).append('\n');
            }
        }
        return sb.toString();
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

    @Test
    public void aPageComesAsDomDataStraightOrThroughAProxyAndGzippedWhenAsked() throws Exception {
        HttpURLConnection plain = ask("news.html", "part=0;w=176", null, null);
        byte[] page = body(plain);
        assertEquals("DomData", plain.getContentType().substring(0, plain.getContentType().indexOf('/')));
        assertEquals(SITE + "news.html", plain.getHeaderField("RequestURL"));
        assertEquals("UTF-8", plain.getHeaderField("Charset"));
        assertEquals(SITE + "news.html", s(page, 4));
        assertTrue(text(page).contains("Today the sample site got a news page."));

        HttpURLConnection zipped = ask("news.html", "part=0;w=176", null, null);
        zipped.setRequestProperty("Accept-Encoding", "gzip,deflate");
        assertEquals("gzip", zipped.getHeaderField("Content-Encoding"));
        assertArrayEquals(page, body(zipped));

        // the cmwap gateway or a proxy: the request line names the page, X-Online-Host the server
        HttpURLConnection proxied = (HttpURLConnection) new URL(SITE + "news.html").openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", App.server.getAddress().getPort())));
        proxied.setRequestProperty("X-Online-Host", Settings.server);
        assertArrayEquals(page, body(proxied));
    }

    @Test
    public void fieldsCookiesAndThePartNumberChangeTheAnswer() throws Exception {
        assertTrue(text(body(ask("answer.html?user=Tom&news=yes", "", null, null))).contains("user = Tom"));
        assertTrue(text(body(ask("answer.html", "", null, "q=a+b%26c+%E4%B8%AD%E6%96%87&send=Post"))).contains("q = a b&c 中文"));

        HttpURLConnection set = ask("cookie/set.html", "", null, null);
        assertEquals("visitor=guest\u000Btheme=blue", set.getHeaderField("Set-Cookie"));
        assertTrue(text(body(ask("cookie/sub/show.html", "", "visitor=guest; theme=blue", null))).contains("visitor = guest"));

        byte[] first = body(ask("long.html", "part=0", null, null));
        byte[] second = body(ask("long.html", "part=2", null, null));
        assertTrue(text(first).contains("Paragraph 1.") && !text(second).contains("Paragraph 1."));
        int[] buttons = null;
        for (int[] r : records(second)) {
            buttons = r[0] == 304 ? new int[] {i(second, r[1]), i(second, r[1] + 4)} : buttons;
        }
        assertArrayEquals(new int[] {1, 3}, buttons);
    }

    @Test
    public void aFileAnswers700WithItsRawCopyAndAMissingPage701() throws Exception {
        HttpURLConnection file = ask("files/readme.txt", "", null, null);
        assertEquals("700", file.getHeaderField("ErrorCode"));
        String raw = file.getHeaderField("RequestURL");
        assertEquals(server() + "/raw/wap.hao123.com/files/readme.txt", raw);
        HttpURLConnection copy = (HttpURLConnection) new URL(raw).openConnection();
        byte[] want = Files.readAllBytes(new File("stubs/site/wap.hao123.com/files/readme.txt").toPath());
        assertArrayEquals(want, body(copy));
        assertEquals("text/plain", copy.getContentType());
        assertEquals(want.length, copy.getContentLength());
        HttpURLConnection skin = (HttpURLConnection) new URL(ask("skin/blue.res", "", null, null).getHeaderField("RequestURL")).openConnection();
        assertEquals("application/x-qjy-res", skin.getContentType());

        HttpURLConnection missing = ask("missing.html", "", null, null);
        assertEquals("701", missing.getHeaderField("ErrorCode"));
        assertNull(ask("news.html", "", null, null).getHeaderField("ErrorCode"));
    }
}
