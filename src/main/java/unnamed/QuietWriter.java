/*
 * Wraps another Writer and forwards each call to it while discarding any IOException, so callers
 * never handle I/O failures. Helpers build on write(String) to emit a char, a string with null
 * printed as "null", a '>' tag end, and newline-terminated lines.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public final class QuietWriter extends Writer {
    private Writer out;

    public QuietWriter(Writer out) {
        super(out);
        this.out = out;
    }

    public final void close() {
        try {
            this.out.close();
        } catch (IOException e) {
        }

    }

    public final void flush() {
        try {
            this.out.flush();
        } catch (IOException e) {
        }

    }

    public final void write(int c) {
        try {
            this.out.write(c);
        } catch (IOException e) {
        }

    }

    public final void write(char[] chars, int off, int len) {
        try {
            this.out.write(chars, off, len);
        } catch (IOException e) {
        }

    }

    public final void write(String s) {
        try {
            this.out.write(s, 0, s.length());
        } catch (IOException e) {
        }

    }

    public final void writeChar(char c) {
        this.write(String.valueOf(c));
    }

    public final void writeString(String s) {
        // A null string is written as the four characters "null" rather than failing.
        if(s == null) {
            s = "null";
        }

        this.write(s);
    }

    /**
     * Ignores its argument and always writes '>' followed by a newline.
     */
    public final void writeTagEnd(char c) {
        this.writeChar('>');
        this.write('\n');
    }

    public final void writeLine(String s) {
        this.writeString(s);
        this.write('\n');
    }
}
