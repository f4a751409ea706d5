/*
 * Decodes a deflate stream from an underlying InputStream into a 1324-byte output buffer that
 * read, skip and available drain. decodeBlocks drives a state machine: INIT_BLOCK reads a block
 * header and builds Huffman lookup tables with GzipCodec, READ_LEN emits literals, back-references
 * or stored bytes, CHECK reads a four-byte CRC-32 and a four-byte length trailer, and END stops
 * decoding. Bits arrive least significant first through a 64-bit buffer that refillBits tops up
 * from the source, and a 32 KB circular window keeps recent output for back-references. Each
 * decodeBlocks call compacts unread bytes to the buffer start, then decodes until at most 300
 * bytes are free.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that inflates deflate data, optionally skipping a gzip header
 * first and checking the trailer at the end.
 * 
 */
public final class DeflateInputStream
    extends InputStream {

    /**
     * Format value whose header is skipped on construction.
     */
    static final int GZIP_MODE = 1;

    /**
     * The deflate state.
     */
    static final byte DEFLATE_INIT_BLOCK = 0;

    /**
     * Decoding the body of the current block; it stays here until the end-of-block symbol or until
     * a stored block's bytes are used up.
     */
    static final byte DEFLATE_READ_LEN = 1;

    /**
     * Reached after the last block ends; the next loop pass reads and checks the trailer.
     */
    static final byte DEFLATE_CHECK = 2;

    /**
     * Terminal state; the decode loop and skip both stop once it is reached.
     */
    static final byte DEFLATE_END = 3;

    /**
     * Count of distance symbols; dynamic headers naming more are rejected, and every decoded
     * distance code must fall below it.
     */
    static final short DISTANCE_EXTRABITS_LENGTH = 30;

    /**
     * 32768, a power of two, so positions wrap with & (length - 1): 32767 + 1 gives 0.
     */
    static final int MAX_WINDOW_SIZE = 0x8000;

    /*
     * Decoding stops while fewer than that many bytes are free in the output
     * buffer
     */
    static final int MAX_DECODED_REQUEST = 300;

    private InputStream source;

    /**
     * Set once the source returns -1; refillBits then reads nothing, and read() can report end of
     * stream.
     */
    private boolean sourceEnded;
    private byte state;
    /**
     * Set to true in the constructor whatever the argument, so the CRC is computed and compared
     * with the trailer.
     */
    private boolean verify;
    private boolean checksumOk;
    /**
     * Running CRC-32 over all decoded bytes, fed to GzipCodec.crc32Update one decodeBlocks call at
     * a time.
     */
    private int checksum;

    private int[] crcTable = new int[256];

    private int format;
    private boolean lastBlock;
    /**
     * Type from the current block header: 0 stored, 1 fixed codes, 2 dynamic codes; 3 is rejected.
     */
    private int blockType;

    /* circular buffer of the last decoded bytes */
    private byte[] window = new byte[MAX_WINDOW_SIZE];
    /**
     * Next write position in window, kept in 0..32767 by masking after every advance.
     */
    private int windowPos = 0;

    /**
     * Decoded byte count kept modulo 2^32 by masking with 0xFFFFFFFF, so it can match the
     * four-byte length in the trailer.
     */
    private long totalOut = 0L;

    private byte[] outBuf;
    private int bufSize;

    /**
     * One past the last decoded byte in outBuf; the bytes from outStart up to here are ready to
     * read.
     */
    private int outEnd = 0;

    /* start of the bytes decoded in the current decodeBlocks() call */
    private int available = 0;

    /**
     * Next byte handed to a reader; decodeBlocks moves it back to 0 when it compacts the buffer.
     */
    private int outStart = 0;

    /**
     * Bytes still to copy from the current stored block; while above zero the decode loop keeps
     * running even with an empty bit buffer.
     */
    private int storedLeft;

    // bit buffer: [0] = bits, [1] = number of bits held
    private long[] bitBuf = new long[2];

    /**
     * Literal/length lookup table filled by GzipCodec.buildTree and read by
     * GzipCodec.decodeSymbol; distTable plays the same role for distance codes.
     */
    private short[] litLenTable;

    private short[] distTable;

    /*
     * for the source stream
     */
    private byte[] readBuf = new byte[8];

    /**
     * Initializes a DeflateInputStream object using an underlying input stream
     * as the source. The offset and verify arguments are not used.
     */
    public DeflateInputStream(InputStream source, int offset, int format, boolean verify)
            throws IOException {
        this.source = source;
        sourceEnded = false;
        state = DEFLATE_INIT_BLOCK;
        this.verify = true;
        this.format = format;

        bitBuf = new long[2];
        litLenTable = new short[1152];
        distTable = new short[128];
        bufSize = 1024;
        // 1324 is bufSize 1024 plus MAX_DECODED_REQUEST 300, so available() and read(byte[], int,
        // int) decode more whenever fewer than 1024 bytes wait.
        outBuf = new byte[1324];

        if (this.format == GZIP_MODE) {
            // The header is consumed straight from the source before any bits are buffered, so bit
            // reading begins wherever the header skip left the source.
            GzipCodec.skipGzipHeader(source);
        }

        checksum = 0;
    }

    public final void close()
        throws IOException {
        source.close();
        bitBuf = null;
        litLenTable = null;
        distTable = null;
    }

    /**
     * Copies len bytes from the circular window, starting at start, into dest.
     * 
     * @param start
     *            start position in the window
     * @param len
     *            number of bytes to copy
     * @param dest
     *            destination buffer
     * @param destIdx
     *            start position in dest
     */
    private void copyFromWindow(final int start,
                                final int len,
                                final byte[] dest,
                                int destIdx) {
      final byte[] window = this.window;

        // Without wrapping, for example start 100 and len 20, one span is copied. Otherwise, for
        // example start 32760 and len 20, 8 bytes come from the tail and 12 from index 0.
        if (start + len < window.length) {
            System.arraycopy(window, start, dest, destIdx + 0, len);
        } else {
            System.arraycopy(window,
                             start,
                             dest,
                             destIdx + 0,
                             window.length - start);
            System.arraycopy(window,
                             0,
                             dest,
                             destIdx + window.length - start,
                             len - (window.length - start));
        }
    }

    /**
     * Copies len bytes from source into the circular window, starting at
     * start.
     * 
     * @param start
     *            start position in the window
     * @param len
     *            number of bytes to copy
     * @param source
     *            source buffer
     * @param sourceIdx
     *            start position in source
     */
    private void copyToWindow(final int start,
                              final int len,
                              final byte[] source,
                              final int sourceIdx) {
        // Same split as copyFromWindow, but writing into the window; len must not exceed the
        // window size or the second copy overruns it.
        if (len + start < window.length) {
            System.arraycopy(source,
                             sourceIdx,
                             window,
                             start,
                             len);
        } else {
            System.arraycopy(source,
                             sourceIdx,
                             window,
                             start,
                             window.length - start);
            System.arraycopy(source,
                             sourceIdx + (window.length - start),
                             window,
                             0,
                             len - (window.length - start));
        }
    }

    private void decodeBlocks()
        throws IOException {
        final byte[] window = this.window;
        final byte[] outBuf = this.outBuf;

        // Move the unread bytes to the start of the output buffer.
        System.arraycopy(outBuf, outStart, outBuf, 0, outEnd - outStart);
        // Example: outStart 900 and outEnd 1000 leave the 100 unread bytes at 0..99 with outEnd
        // 100.
        outEnd -= outStart;
        outStart = 0;
        available = outEnd;

        // Bytes of a stored block in progress come straight from the source, so the bit buffer is
        // refilled only when none are pending.
        if (storedLeft == 0) {
            if (bitBuf[1] < 15) {
                refillBits();
            }
        }

        // Runs while more than 300 bytes are free, input remains in the bit buffer or in a stored
        // block, and the trailer has not been handled; one pass may read a header and then one
        // symbol or one stored chunk.
        while ((outBuf.length - outEnd > MAX_DECODED_REQUEST)
               && ((bitBuf[1] > 0) || (storedLeft > 0))
               && (state != DEFLATE_END)) {

            if (state == DEFLATE_INIT_BLOCK) {
                int[] distCharCode = new int[DISTANCE_EXTRABITS_LENGTH];
                int[] distSymbolBases = new int[DISTANCE_EXTRABITS_LENGTH];
                byte[] distCodeLength = new byte[DISTANCE_EXTRABITS_LENGTH];
                int[] charCode = new int[286];
                int[] symbolBases = new int[286];
                byte[] codeLength = new byte[286];

                // decode block headers
                lastBlock = (readBits(1) == 1);
                blockType = readBits(2);

                // 0b11 is reserved
                if (blockType == 3) {
                    throw new IllegalArgumentException();
                }

                if (blockType == 0x01) { // fixed Huffman codes
                    // GzipCodec.fixedTables fills the codes and lengths; each symbol maps to
                    // itself, so the bases are the identity.
                    GzipCodec.fixedTables(charCode, codeLength, distCharCode, distCodeLength);

                    for (int j = 0; j < 286; j++) {
                        symbolBases[j] = j;
                    }

                    for (int j = 0; j < DISTANCE_EXTRABITS_LENGTH; j++) {
                        distSymbolBases[j] = j;
                    }

                    GzipCodec.buildTree(charCode,
                                        codeLength,
                                        symbolBases,
                                        litLenTable);

                    GzipCodec.buildTree(distCharCode,
                                        distCodeLength,
                                        distSymbolBases,
                                        distTable);
                } else if (blockType == 0x02) { // dynamic Huffman codes
                    // These give 257 + HLIT literal/length lengths, 1 + HDIST distance lengths and
                    // 4 + HCLEN code-length code lengths. Example: HLIT 29 gives 286, the most the
                    // arrays hold; HLIT 30 gives 287 and raises "1".
                    int HLIT = readBits(5);
                    int HDIST = readBits(5);
                    int HCLEN = readBits(4);

                    if ((HLIT + 257 > codeLength.length)
                        || (HDIST + 1 > distCodeLength.length)) {
                        throw new IOException("1");
                    }

                    // Code-length code lengths arrive in this fixed order; entries that are not
                    // sent stay 0 in oRepr.
                    int[] order = {
                            16, 17, 18, 0, 8, 7, 9, 6, 10, 5,
                            11, 4, 12, 3, 13, 2, 14, 1, 15
                    };

                    int[] orderToSymbol = {
                            0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                            10, 11, 12, 13, 14, 15, 16, 17, 18
                    };

                    byte[] oRepr = new byte[19];
                    int[] bitlenCharCode = new int[19];

                    // Each code-length code length is 3 bits.
                    for (int i = 0; i < HCLEN + 4; i++) {
                        oRepr[order[i]] = (byte)readBits(3);
                    }

                    GzipCodec.assignCodes(bitlenCharCode, oRepr);
                    // Codes are bit-reversed because readBits and decodeSymbol take bits least
                    // significant first.
                    GzipCodec.reverseBits(bitlenCharCode, oRepr);

                    // build the bitlen symbol -> charcode table
                    short[] bitlenTable = new short[76];

                    GzipCodec.buildTree(bitlenCharCode,
                                        oRepr,
                                        orderToSymbol,
                                        bitlenTable);

                    for (int i = 0; i < codeLength.length; i++) {
                    	codeLength[i]= 0;
                    }

                    for (int i = 0; i < distCodeLength.length; i++) {
                    	distCodeLength[i]= 0;
                    }

                    // read code lengths for all literal/length and distance codes
                    byte b = 0;
                    // i walks one sequence that covers the literal/length lengths and then the
                    // distance lengths.
                    int i = 0;

                    while (i < HLIT + 257 + HDIST + 1) {
                        if (bitBuf[1] < 15) {
                            refillBits();
                        }

                        int character =
                            GzipCodec.decodeSymbol(bitBuf,
                                                   bitlenTable);
                        int incr = character;

                        // Symbols 0-15 are a length used once and remembered in b; 16 repeats b
                        // 3-6 times; 17 writes 3-10 zeros and 18 writes 11-138 zeros, both
                        // resetting b to 0. Example: 8 followed by 16 with extra bits 2 gives six
                        // lengths of 8.
                        if (character < 16) {
                            incr = 1;
                            b = (byte)character;
                        } else if (character == 16) {
                            // A 16 before any plain length repeats b's starting value, 0.
                            incr = readBits(2) + 3;
                        } else if (character == 17) {
                            b = 0;
                            incr = readBits(3) + 3;
                        } else if (character == 18) {
                            b = 0;
                            incr = readBits(7) + 11;
                        } else {
                            throw new IOException("1");
                        }

                        // A negative result from decodeSymbol went through the first branch with
                        // incr 1 and is rejected here, as is a run past the end, before anything
                        // is written.
                        if ((character < 0)
                            || (i + incr > HLIT + 257 + HDIST + 1)) {
                            throw new IOException("1");
                        }

                        for (int k = 0; k < incr; k++) {
                            // Indexes past the literal/length count spill into the distance table,
                            // so one run can end one table and start the other; with HLIT 0, index
                            // 257 is distance code 0.
                            if (i < HLIT + 257) {
                                codeLength[i] = b;
                            } else {
                                distCodeLength[i - (HLIT + 257)] = b;
                            }

                            i++;
                        }
                    }

                    // build the litlen huffman tree and reverse bit order
                    GzipCodec.assignCodes(charCode, codeLength);

                    for (int j = 0; j < symbolBases.length; j++) {
                        symbolBases[j] = j;
                    }

                    GzipCodec.reverseBits(charCode,
                                          codeLength);

                    GzipCodec.buildTree(charCode,
                                        codeLength,
                                        symbolBases,
                                        litLenTable);

                    for (int j = 0; j < distCharCode.length; j++) {
                        distSymbolBases[j] = j;
                    }

                    GzipCodec.assignCodes(distCharCode,
                                          distCodeLength);

                    GzipCodec.reverseBits(distCharCode,
                                          distCodeLength);

                    GzipCodec.buildTree(distCharCode,
                                        distCodeLength,
                                        distSymbolBases,
                                        distTable);
                } else { // stored block
                    // The stored header starts on a byte boundary; the bit buffer only gains whole
                    // bytes, so bitBuf[1] & 7 is the bits left in the current partial byte.
                    // Example: 13 bits held drops 5.
                    readBits(bitBuf[1] & 7);
                    storedLeft = readBits(8) | (readBits(8) << 8);

                    if (bitBuf[1] < 15) {
                        refillBits();
                    }

                    // LEN and NLEN are little-endian 16-bit values; LEN 5 needs NLEN 65530.
                    int Nstored = readBits(8) | (readBits(8) << 8);

                    // LEN and NLEN must be complements
                    if (storedLeft + Nstored != 65535) {
                        throw new IOException("3");
                    }

                    // Whole bytes already pulled into the bit buffer belong to the stored data, so
                    // they are copied out first; the rest comes straight from the source in
                    // READ_LEN.
                    while ((bitBuf[1] != 0) && storedLeft > 0) {
                        int i2 = readBits(8);
                        this.window[windowPos] = (byte)i2;
                        windowPos++;
                        windowPos &= this.window.length - 1;

                        this.outBuf[outEnd] = (byte)i2;
                        outEnd++;

                        storedLeft--;
                    }
                }

                state = DEFLATE_READ_LEN;
            }

            if (state == DEFLATE_READ_LEN) {
                if (blockType == 0) {
                    // no compression
                    if (storedLeft > 0) {
                        // Takes the smaller of storedLeft and the free space in outBuf.
                        int i = outBuf.length - outEnd > storedLeft ? storedLeft
                                                                    : outBuf.length
                                                                      - outEnd;
                        int read = source.read(outBuf, outEnd, i);
                        if (read < 0) {
                            // A stored block cut short by the end of input raises "3".
                            throw new IOException("3");
                        }
                        // Runs before outEnd advances, so the window receives exactly the bytes
                        // just read.
                        copyToWindow(windowPos, read, outBuf, outEnd);
                        outEnd += read;
                        windowPos += read;
                        windowPos &= window.length - 1;

                        storedLeft -= read;
                    } else {
                        // Stored data used up: the next state is chosen as after an end-of-block
                        // symbol.
                        if (lastBlock) {
                            state = DEFLATE_CHECK;
                        } else {
                            state = DEFLATE_INIT_BLOCK;
                        }

                        if (bitBuf[1] < 15) {
                            refillBits();
                        }
                    }
                } else {
                    if (bitBuf[1] < 15) {
                        refillBits();
                    }

                    int character = GzipCodec.decodeSymbol(bitBuf,
                                                           litLenTable);

                    if (character < 256) {
                        // literal 0..255
                        window[windowPos] = (byte)character;
                        windowPos++;
                        windowPos &= window.length - 1;

                        outBuf[outEnd] = (byte)character;
                        outEnd++;
                    } else if (character != 256) {
                        // Only 257-285 are length symbols; 256, end of block, is handled below.
                        if (character > 285) {
                            throw new IOException("1");
                        }

                        // lengthBase holds a pair per length symbol, extra-bit count then base, so
                        // symbol 257 uses entries 0 and 1 and symbol 260 entries 6 and 7.
                        int len =
                            readBits(GzipCodec.lengthBase[(character - 257) << 1])
                            + GzipCodec.lengthBase[((character - 257) << 1) + 1];

                        if (bitBuf[1] < 15) {
                            refillBits();
                        }

                        int distCode = GzipCodec.decodeSymbol(bitBuf,
                                                              distTable);

                        if ((distCode < 0)
                            || (distCode >= DISTANCE_EXTRABITS_LENGTH)) {
                            throw new IOException("1");
                        }

                        // distanceBase uses the same pair layout; distCode 4 reads entries 8 and
                        // 9.
                        int distance =
                            readBits(GzipCodec.distanceBase[distCode << 1])
                            + GzipCodec.distanceBase[(distCode << 1) + 1];

                        // A distance above 32768 would reach past the window.
                        if ((distance <= 0) || (distance > window.length)
                            || (len < 0)) {
                            throw new IOException("1");
                        }

                        // The source start wraps into the window: windowPos 10 and distance 20
                        // give 32758.
                        int windowCpy = windowPos - distance;

                        if (windowCpy < 0) {
                            windowCpy += window.length;
                        }

                        // copy whole periods of distance bytes, then the rest
                        int copies = len / distance;
                        // A match may overlap the bytes it produces, so it is copied one
                        // distance-long span at a time, each already complete in the window; the
                        // output repeats with period distance, so reusing windowCpy stays right.
                        // Example: distance 3, len 7 gives two spans of 3 and a rest of 1.
                        int rest = len - distance * copies;

                        for (int i = 0; i < copies; i++) {
                            copyFromWindow(windowCpy,
                                           distance,
                                           outBuf,
                                           outEnd);
                            copyToWindow(windowPos,
                                         distance,
                                         outBuf,
                                         outEnd);
                            outEnd += distance;
                            windowPos += distance;
                            windowPos &= window.length - 1;
                        }

                        copyFromWindow(windowCpy, rest, outBuf, outEnd);
                        copyToWindow(windowPos, rest, outBuf, outEnd);
                        outEnd += rest;
                        windowPos += rest;
                        windowPos &= window.length - 1;
                    } else if (lastBlock) {
                        state = DEFLATE_CHECK;
                    } else {
                        state = DEFLATE_INIT_BLOCK;
                    }

                    // Each symbol is followed by a refill so the next decode has at least 15 bits
                    // when input allows.
                    if (bitBuf[1] < 15) {
                        refillBits();
                    }
                }
            }

            if (state == DEFLATE_CHECK) {
                state = DEFLATE_END;

                // Adds this call's new bytes before the trailer is read; the step after the loop
                // skips the END state, so these bytes are counted once.
                totalOut = (totalOut + outEnd - available) & 0xFFFFFFFFL;

                if (verify) {
                    checksum = GzipCodec.crc32Update(crcTable,
                                                     checksum,
                                                     outBuf,
                                                     available,
                                                     outEnd - available);
                }

                // The trailer starts on a byte boundary, so the leftover bits of the last byte are
                // dropped.
                readBits(bitBuf[1] & 7);

                // CRC-32 from the trailer, four bytes, lowest first; the uncompressed length
                // follows in the same layout.
                int storedChecksum = readBits(8)
                                     | (readBits(8) << 8)
                                     | (readBits(8) << 16)
                                     | (readBits(8) << 24);

                checksumOk = (readBits(8)
                              | (readBits(8) << 8)
                              | (readBits(8) << 16)
                              | (readBits(8) << 24)) == totalOut;

                if (verify) {
                    checksumOk &= checksum == storedChecksum;
                }

                if (!checksumOk) {
                    // The failure raises "2" after state is already END, so later calls decode
                    // nothing more.
                    throw new IOException("2");
                }
            }
        }

        if (state != DEFLATE_END) {
            // Bytes decoded in this call join the running length and CRC, counted from available,
            // where this call's output began.
            totalOut = (totalOut + outEnd - available) & 0xFFFFFFFFL;

            if (verify) {
                checksum = GzipCodec.crc32Update(crcTable,
                                                 checksum,
                                                 outBuf,
                                                 available,
                                                 outEnd - available);
            }
        }
    }

    /**
     * Takes the lowest bits first and shifts them out; for example, holding 0b1011 with count 4,
     * readBits(2) returns 3 and leaves 0b10 with count 2.
     */
    private int readBits(final long bits)
        throws IOException {
        // A zero-width read, as in alignment with no spare bits, returns 0 without touching the
        // buffer.
        if (bits == 0) {
            return 0;
        }

        if (bitBuf[1] < bits) {
            refillBits();
        }

        int value = (int)(bitBuf[0] & ((1 << (int)bits) - 1));
        bitBuf[0] >>>= (int)bits;
        bitBuf[1] -= bits;

        return value;
    }

    private void refillBits()
        throws IOException {
        if (!sourceEnded) {
            // Reads only as many whole bytes as keep the buffer under 64 bits: with 10 bits held,
            // 8 - 1 - 1 = 6 bytes give 58; with none held, 7 bytes give 56.
            int amountToRead = (int)(8L - bitBuf[1] / 8L - 1L);
            int read;

            // On -1 the source is marked ended, and the loop below copies nothing.
            if ((read = source.read(readBuf, 0, amountToRead)) == -1) {
                sourceEnded = true;
            }

            for (int i = 0; i < read; i++) {
                // Clears the 8-bit slot at the current count before the byte is ORed in.
                bitBuf[0] &= ~(255L << (int)bitBuf[1]);

                // Adding 256 turns a negative signed byte into 128..255, so no sign bits spill
                // into the buffer.
                if (readBuf[i] < 0) {
                    bitBuf[0] |= (long)(readBuf[i] + 256) << (int)bitBuf[1];
                } else {
                    bitBuf[0] |= (long)readBuf[i] << (int)bitBuf[1];
                }

                bitBuf[1] += 8L;
            }
        }
    }

    /**
     * Decodes more data if needed and returns the number of buffered bytes.
     */
    public final int available()
        throws IOException {
        // Decodes more once fewer than 1024 bytes wait.
        if ((outEnd - outStart) < (outBuf.length - MAX_DECODED_REQUEST)) {
            decodeBlocks();
        }

        return outEnd - outStart;
    }

    /**
     * Skips bytes by reading them until toSkip bytes are read or the stream
     * ends.
     */
    public final long skip(final long toSkip)
        throws IOException {
        long skipped = 0;

        byte[] bytes = new byte[bufSize];

        // Reads in chunks of at most bufSize bytes and stops once the end state is reached.
        while ((skipped < toSkip) && (state != DEFLATE_END)) {
            skipped += read(bytes, 0, (int)Math.min(toSkip - skipped, bufSize));
        }

        return skipped;
    }

    /**
     * Overrides InputStream.read.
     * 
     * @return the next byte in the stream, or -1 if the end of the stream is
     *         reached.
     */
    public final int read()
        throws IOException {
        // Decodes only when nothing is buffered, so most calls just take the next byte.
        if ((outEnd - outStart) == 0) {
            decodeBlocks();
        }

        if (((outEnd - outStart) == 0) && sourceEnded) {
            return -1;
        } else {
            // Since + binds before &, (b + 256) & 0xff maps the signed byte to 0..255.
            return ((int)outBuf[outStart++]) + 256 & 0xff;
        }
    }

    /**
     * Overrides InputStream.read.
     * 
     * @param output
     *            a byte array that receives the bytes read.
     * 
     * @return number of bytes read from the stream or -1 if no bytes were
     *         read.
     */
    public final int read(final byte[] output)
        throws IOException {
        return read(output, 0, output.length);

    }

    /**
     * Overrides InputStream.read.
     * 
     * @param output
     *            a byte array that receives the bytes read.
     * @param offset
     *            offset in the output array to write to.
     * @param length
     *            the maximum number of bytes to read.
     * 
     * @return number of bytes read from the stream, or -1 if no bytes were
     *         read.
     */
    public final int read(byte[] output, int offset, int length)
        throws IOException {
        if ((outEnd - outStart) < (outBuf.length - MAX_DECODED_REQUEST)) {
            decodeBlocks();
        }

        // available() may decode again before the count is taken.
        int availableBytes = available();

        int countToCopy = (length > availableBytes ? availableBytes : length);
        System.arraycopy(outBuf, outStart, output, offset, countToCopy);
        outStart += countToCopy;

        // When no bytes are copied, even for a zero-length request, the result is -1.
        return (countToCopy != 0 ? countToCopy : -1);
    }
}
