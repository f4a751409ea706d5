package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

// GZIP解码器
public final class GzipDecoder {

	/**
	 * Bit state is static, so concurrent calls to gunzip would disturb each other.
	 */
	private static int	bytePos;
	private static int	bitBuffer;
	private static int	bitCount;

	// 解压缩
	public static byte[] gunzip(byte[] data, int offset) throws IOException {
		bitCount = 0;
		bitBuffer = 0;
		bytePos = 0;
		// Checks the gzip magic (bytes 0x1f 0x8b, read low byte first as 0x8b1f) and method 8
		// (deflate); any other input, one under three bytes too, is returned unchanged.
		if (data.length < 3 || readBits(data, 16) != 0x8b1f || readBits(data, 8) != 0x8) return data;
		byte[] buf = new byte[0x400];
		DeflateInputStream dis = new DeflateInputStream(new ByteArrayInputStream(data), 0x400, 0x1, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(0x400);
		int l;
		while ((l = dis.read(buf)) > 0) {
			baos.write(buf, 0, l);
		}
		return baos.toByteArray();
	}

	// 读取指定位数
	private static int readBits(byte[] data, int numOfBits) {
		int bits;
		if (bitCount == 0) {
			int next = data[bytePos++] & 0xFF;
			bitBuffer = next;
			bits = next;
		} else {
			bits = bitBuffer >> bitCount;
		}
		for (int i = 8 - bitCount; i < numOfBits; i += 8) {
			int next = data[bytePos++] & 0xFF;
			bitBuffer = next;
			bits |= next << i;
		}
		// Keeps the bit position within the current byte: reading 16 bits from position 0 leaves
		// it at 0.
		bitCount = (bitCount + numOfBits) & 0x7;
		return bits & ((1 << numOfBits) - 1);
	}
}
