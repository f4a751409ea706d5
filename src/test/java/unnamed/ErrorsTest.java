/*
 * Makes a page load fail in three ways and checks the text of the `MessagePopup` each one shows.
 * The three ways are a missing page on the normal server, a local HTTP server that answers plain
 * HTML, and a port where nothing listens. `popupAfterOpeningThenRestore` first loads the home page
 * on the working server. It then switches `Settings.server`, opens the url and reads the popup's
 * private message. Last it switches back and proves the browser can still load a page. Each test's
 * finally block restores `Settings.server` again, so a failed assertion does not leave later tests
 * pointed at a dead server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** J22: a retry code, a non-DomData answer and no server each show their message, and the browser goes on. */
public class ErrorsTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @Test
    public void missingPageAsksToRetry() throws Exception {
        // The same server is used on both sides, so only the page itself is missing.
        assertEquals("访问网页失败，请重新请求！", popupAfterOpeningThenRestore(App.HOME + "/missing.html", Settings.server));
    }

    @Test
    public void answerThatIsNotDomDataMeansServerBusy() throws Exception {
        // Port 0 lets the system pick a free port; `getAddress` reads it back below.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] body = "<html>busy</html>".getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/html");
                // The body length is known, so the answer carries a Content-Length.
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        html.start();
        String server = Settings.server;
        try {
            Settings.server = "127.0.0.1:" + html.getAddress().getPort();
            String text = popupAfterOpeningThenRestore(App.HOME + "/news.html", server);
            assertEquals("服务器繁忙，请稍后连接！", text);
        } finally {
            Settings.server = server;
            html.stop(0);
        }
    }

    @Test
    public void noServerIsANetworkError() throws Exception {
        // Binding to port 0 and closing at once yields a port number with nothing listening, so
        // the connection is refused.
        ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        String server = Settings.server;
        try {
            Settings.server = "127.0.0.1:" + port;
            assertEquals("网络异常，请检查网络是否可用！", popupAfterOpeningThenRestore(App.HOME + "/news.html", server));
        } finally {
            Settings.server = server;
        }
    }

    /** Opens url on the server set now, and goes on with the page server named by restore. */
    private static String popupAfterOpeningThenRestore(String url, String restore) throws Exception {
        String now = Settings.server;
        // The home page is loaded on the working server, so a good page lies behind the one that
        // fails.
        Settings.server = restore;
        App.open(App.HOME);
        Settings.server = now;
        // The url is opened by a menu entry dispatched to the current browser screen. The popup
        // then appears on the emulator's thread, hence the wait.
        new MenuEntry(0, 0, "", url, 256, 0).dispatch(App.browser());
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return App.screen() instanceof MessagePopup;
            }
        }, 15000));
        // `message` is private, so reflection reads the shown text.
        java.lang.reflect.Field message = MessagePopup.class.getDeclaredField("message");
        message.setAccessible(true);
        String text = (String) message.get(App.screen());
        // The working server is put back before waiting, so the browser's next request reaches it.
        Settings.server = restore;
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return App.screen() instanceof BrowserScreen;
            }
        }, 10000));
        // Shows that the browser goes on loading pages after the error.
        assertTrue(App.text(App.open(App.HOME + "/news.html")).indexOf("news page") >= 0);
        return text;
    }
}
