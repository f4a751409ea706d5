/*
 * Tests the helpers behind page loading and naming. GzipDecoder.gunzip must give back the exact
 * bytes GZIPOutputStream compressed, at the highest level and at no compression, and must return a
 * non-gzip array as that same object. UrlParts must split a URL into host and folder.
 * DeflateInputStream.skip must consume only the bytes asked for. Md5Digest.hexDigest must match
 * MessageDigest's MD5. The gzip helper builds every compressed input, and no test depends on
 * another.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class GzipDecoderTest {

    private static byte[] gzip(byte[] data, final int level) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The anonymous subclass's instance initializer reaches the protected deflater before any
        // data is written, so the chosen level applies to the whole body.
        GZIPOutputStream gz = new GZIPOutputStream(out) {
            {
                def.setLevel(level);
            }
        };
        gz.write(data);
        // close finishes the deflate stream and appends the gzip CRC and size trailer; reading the
        // buffer before this would give a truncated stream.
        gz.close();
        return out.toByteArray();
    }

    /** A page body as PageLoader.readStream hands it over: repeated runs use length/distance codes. */
    @Test
    public void gzipBodyInflatesToTheSentBytes() throws Exception {
        StringBuffer sb = new StringBuffer();
        // The fixed seed makes the page identical on every run, and the repeated markup and i % 13
        // give the compressor long repeats, while the CJK characters make multibyte UTF-8.
        Random r = new Random(7);
        for (int i = 0; i < 3000; i++) {
            sb.append("<p>第").append(r.nextInt(50)).append("段 text run ").append(i % 13).append("</p>");
        }
        byte[] page = sb.toString().getBytes("UTF-8");
        assertArrayEquals(page, GzipDecoder.gunzip(gzip(page, Deflater.BEST_COMPRESSION), 1));
        // NO_COMPRESSION produces stored blocks, which are a separate decoding path from the
        // length/distance codes above.
        assertArrayEquals(page, GzipDecoder.gunzip(gzip(page, Deflater.NO_COMPRESSION), 1));
    }

    @Test
    public void plainBodyIsReturnedAsItIs() throws Exception {
        // These bytes do not begin with the gzip signature 0x1F 0x8B, and assertSame demands the
        // very same array back, not an equal copy.
        byte[] plain = {1, 0, 0, 0, 8, 0, 0, 0};
        assertSame(plain, GzipDecoder.gunzip(plain, 1));
    }

    @Test
    public void urlPartsKeepHostAndFolder() {
        UrlParts parts = new UrlParts();
        parts.setUrl("http://wap.example.com/news/today/page.html?id=3");
        assertEquals("wap.example.com", parts.getHost());
        assertEquals("/news/today", parts.getPath());
        parts.setUrl("http://wap.example.com");
        assertEquals("wap.example.com", parts.getHost());
        // With no path after the host, the folder falls back to "/"; above, the file name and
        // query are dropped.
        assertEquals("/", parts.getPath());
    }

    @Test
    public void skipPassesOverTheBytesAskedOnly() throws Exception {
        byte[] data = "0123456789abcdefghij".getBytes("UTF-8");
        DeflateInputStream in = new DeflateInputStream(new ByteArrayInputStream(gzip(data, Deflater.DEFAULT_COMPRESSION)), 0x400, 1, true);
        // Ten bytes skipped from "0123456789abcdefghij" leave 'a' as the next byte, so skipping
        // too many or too few fails the read check.
        assertEquals(10, in.skip(10));
        assertEquals('a', in.read());
    }

    /** An image name or URL with Chinese text: every encoded byte is hashed. */
    @Test
    public void md5HashesEveryByteOfChineseText() throws Exception {
        String name = "图片/新闻.png";
        StringBuffer hex = new StringBuffer();
        // The expected digest hashes name.getBytes() in the default charset, so hexDigest must
        // hash those same bytes.
        for (byte b : MessageDigest.getInstance("MD5").digest(name.getBytes())) {
            // b & 0xFF turns the signed byte into 0..255 so %02X prints two digits, for example
            // byte -1 as FF.
            hex.append(String.format("%02X", b & 0xFF));
        }
        assertEquals(hex.toString(), Md5Digest.hexDigest(name));
    }
}
