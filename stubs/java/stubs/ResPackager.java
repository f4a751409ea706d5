/*
 * Tool for the STAND-IN page server's sample site (see stubs/README.md): packs a folder into a .res skin package in
 * the layout the browser's PackageLoader.load reads. Test/tooling code, not part of the MIDlet.
 *
 *   java -cp <classes> stubs.ResPackager stubs/skin-src/blue stubs/site/wap.hao123.com/skin/blue.res
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Each file of the folder (sorted by name) as: int32 LE name length, name bytes, int32 LE data length, data. */
public final class ResPackager {
    public static void main(String[] args) throws IOException {
        Files.write(new File(args[1]).toPath(), pack(new File(args[0])));
    }

    public static byte[] pack(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile()) {
                write(out, f.getName().getBytes(StandardCharsets.UTF_8));
                write(out, Files.readAllBytes(f.toPath()));
            }
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] data) {
        int n = data.length;
        out.write(n);
        out.write(n >> 8);
        out.write(n >> 16);
        out.write(n >> 24);
        out.write(data, 0, n);
    }
}
