package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/** J8: cookies a site sets are kept in the record store and sent back at and below the folder that set them. */
public class CookiesTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    private static String text(String url) throws Exception {
        return App.text(App.open(App.HOME + url));
    }

    @Test
    public void cookiesGoBackToTheirFolderAndBelowOnly() throws Exception {
        text("/cookie/set.html"); // visitor and theme
        text("/cookie/more.html"); // lang, from the same folder
        String below = text("/cookie/sub/show.html");
        assertTrue(below, below.indexOf("visitor = guesttheme = bluelang = zh") >= 0);
        String root = text("/cookies.html");
        assertTrue(root, root.indexOf("visitor = theme = lang = Home") >= 0);
    }

    private static UrlParts at(String url) {
        UrlParts parts = new UrlParts();
        parts.setUrl(url);
        return parts;
    }

    @Test
    public void theStoreMatchesPathsAndKeepsEarlierCookies() throws Exception {
        StorageFacade.getInstance();
        StorageFacade.saveCookies(at("http://rules.test/index.html"), CookieStore.parseSetCookie("a=1; path=/\u000b"));
        StorageFacade.saveCookies(at("http://rules.test/d/page.html"), CookieStore.parseSetCookie("b=2\u000bc=3\u000b"));
        StorageFacade.saveCookies(at("http://rules.test/d/other.html"), CookieStore.parseSetCookie("c=4\u000b"));

        String header = StorageFacade.getCookieString(at("http://rules.test/d/e/f.html"));
        // a cookie set at / goes to /d/e; the folder's second answer kept b and replaced c
        assertEquals("a=1;c=4;b=2;", header);
        assertEquals("a=1", StorageFacade.getCookieString(at("http://rules.test/x.html")));
        assertEquals("", StorageFacade.getCookieString(at("http://other.test/d/page.html")));
    }

    /** expires is given in GMT: a cookie that runs out in four hours is kept and sent. */
    @Test
    public void aCookieExpiringLaterIsKept() throws Exception {
        SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expires = gmt.format(new Date(System.currentTimeMillis() + 4 * 3600 * 1000L));
        StorageFacade.getInstance();
        StorageFacade.saveCookies(at("http://expiry.test/"), CookieStore.parseSetCookie("a=1; expires=" + expires + "\u000b"));
        assertEquals("a=1", StorageFacade.getCookieString(at("http://expiry.test/x.html")));
    }

    /** Attribute names in any case (Expires, Domain, Max-Age) are attributes, not the cookie's name and value. */
    @Test
    public void capitalisedAttributesAreKnown() throws Exception {
        StorageFacade.getInstance();
        StorageFacade.saveCookies(at("http://case.test/"), CookieStore.parseSetCookie(
                "a=1; Domain=case.test; Max-Age=600; Expires=Fri, 01 Jan 2100 00:00:00 GMT\u000b"));
        assertEquals("a=1", StorageFacade.getCookieString(at("http://case.test/x.html")));
    }
}
