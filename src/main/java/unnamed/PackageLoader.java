package unnamed;

public final class PackageLoader {

    private static PackageLoader instance = null;
    /**
     * Caps each entry's name length, not the number of entries. A name of 256 bytes or more, or a
     * negative name length, ends the load.
     */
    private static int maxEntries = 256;
    private static int entryCount = 0;

    private PackageLoader() {
    }

    public static PackageLoader getInstance() {
        if (instance == null) {
            instance = new PackageLoader();
        }
        return instance;
    }

    // Unpacks a package of (name length, name, value length, value) records into storage.
    public final void load(String fileName) {
        final byte[] data = FileStorage.getInstance().readFile(fileName);
        int n = 0;
        while (n < data.length) {
            byte[] temp = readWord(data, n);
            n += 4;

            final int nameLen = toInt(temp);
            if (nameLen < 0 || nameLen >= maxEntries) {
                break;
            }

            byte[] name = readBytes(data, n, nameLen);
            n += nameLen;

            temp = readWord(data, n);
            n += 4;

            final int valueLen = toInt(temp);
            // A negative value length ends the load. A zero length stores a null value.
            if (valueLen < 0) {
                break;
            }

            byte[] value = null;
            if (valueLen > 0) {
                value = readBytes(data, n, valueLen);
                n += valueLen;
            }

            final String entryName = new String(name);
            // Rejected entries are still consumed, so the records after them stay aligned.
            if (isRelativeName(entryName)) {
                FileStorage.getInstance().writeFile(entryName, value);
            }
        }

        // Parsed only after every entry is written, so a description.xml from the package is the
        // one read.
        StringBuffer sb = new StringBuffer(FileStorage.getInstance().getBrowserDir());
        sb.append("description.xml");
        new SkinTagParser(false, sb.toString());
        // As after the skin profile at start (MainCanvas): the icon strip takes its new icons' count
        // and sizes.
        Carousel.getInstance().layout();
    }

    // Accepts names that neither start at a root nor contain a ".." segment.
    private static boolean isRelativeName(String name) {
        // Backslashes are folded to slashes so both separators are checked. Only whole segments
        // count: "a/../b" is rejected and "..a" is accepted.
        final String path = name.replace('\\', '/');
        if (path.startsWith("/")) {
            return false;
        }
        int start = 0;
        while (start <= path.length()) {
            int end = path.indexOf('/', start);
            if (end < 0) {
                end = path.length();
            }
            if (path.substring(start, end).equals("..")) {
                return false;
            }
            start = end + 1;
        }
        return true;
    }

    // Reads four bytes in reversed order.
    private static byte[] readWord(byte[] src, int i) {
        byte[] word = new byte[4];
        for (int j = 0; j < 4; ++j) {
            word[j] = src[i + 3 - j];
        }
        return word;
    }

    private static int toInt(byte[] src) {
        int n = 0;
        final int length = src.length;
        for (int i = 0; i < length; ++i) {
            // Each byte is shifted by (length - i - 1) * 8 bits.
            n |= (src[i] & 0xFF) << (length - (i + 1) << 3);
        }
        return n;
    }

    private static byte[] readBytes(byte[] src, int i, int size) {
        final byte[] newSrc = new byte[size];
        System.arraycopy(src, i, newSrc, 0, size);
        return newSrc;
    }
}
