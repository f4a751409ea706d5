/*
 * Computes the uppercase hexadecimal MD5 digest of a string through hexDigest, the only public
 * entry, which builds a fresh instance per call. update buffers input in 64-byte blocks and hands
 * each full block to transform, which mixes it into the chaining state. hexDigest then pads,
 * appends the bit length and encodes the state. Values are held in longs, but only their low 32
 * bits reach the output.
 */
package unnamed;

public final class Md5Digest
{
	private static byte[] PADDING;

	/**
	 * The four chaining words; bits above 32 may build up, but encodeWords drops them.
	 */
	private long[] state;

	/**
	 * Message length in bits, with count[0] the low part and count[1] the high part.
	 */
	private long[] count;

	/**
	 * Bytes of the current partial block, at most 63.
	 */
	private byte[] buffer;

	private String digestHex = "";

	private byte[] digest;

	static
	{
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		PADDING = new byte[64];
		// -128 is 0x80: a single 1 bit followed by zeros, which is how MD5 padding begins.
		PADDING[0] = -128;
	}

	private Md5Digest()
	{
		state = new long[4];
		count = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
		reset();
	}

	/**
	 * Loads MD5's standard initial chaining values and clears the length.
	 */
	private void reset()
	{
		count[0] = 0L;
		count[1] = 0L;
		state[0] = 1732584193L;
		state[1] = 4023233417L;
		state[2] = 2562383102L;
		state[3] = 271733878;
	}

	private long ff(long a, long b, long c, long d, long x, long s, long ac)
	{
		a = rotateLeft(a + (b & c | ~b & d) + x + ac, s);
		a += b;
		return a;
	}

	private long gg(long a, long b, long c, long d, long x, long s, long ac)
	{
		a = rotateLeft(a + (b & d | c & ~d) + x + ac, s);
		a += b;
		return a;
	}

	private long hh(long a, long b, long c, long d, long x, long s, long ac)
	{
		a = rotateLeft(a + (b ^ c ^ d) + x + ac, s);
		a += b;
		return a;
	}

	private long ii(long a, long b, long c, long d, long x, long s, long ac)
	{
		a = rotateLeft(a + (c ^ (b | ~d)) + x + ac, s);
		a += b;
		return a;
	}

	/**
	 * index counts the bytes already waiting in buffer. If the input completes that block, the
	 * block is transformed, whole 64-byte blocks then go straight from input, and the rest is
	 * buffered. With 10 bytes buffered and 100 new ones, 54 fill the buffer, no full block
	 * remains, and 46 are buffered at position 0.
	 */
	private void update(byte[] input, int inputLen)
	{
		byte[] block = new byte[64];
		int index = ((int) (count[0] >>> 3)) & 63;
		if ((count[0] += (inputLen << 3)) < (inputLen << 3))
		{
			count[1] += 1L;
		}
		count[1] += inputLen >>> 29;
		int partLen = 64 - index;
		int i = 0;
		if (inputLen >= partLen)
		{
			copyBytes(buffer, input, index, 0, partLen);
			transform(buffer);
			i = partLen;
			while (i + 63 < inputLen)
			{
				copyBytes(block, input, 0, i, 64);
				transform(block);
				i += 64;
			}
			index = 0;
		}
		copyBytes(buffer, input, index, i, inputLen - i);
	}

	private static void copyBytes(byte[] to, byte[] from, int toOffset,
			int fromOffset, int length)
	{
		for (int i = 0; i < length; i++)
		{
			to[toOffset + i] = from[fromOffset + i];
		}
	}

	/**
	 * Reads the block as sixteen little-endian words. It mixes them through four rounds of sixteen
	 * steps, using MD5's shift amounts and constants, and adds the results to the chaining state.
	 */
	private void transform(byte[] block)
	{
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long[] x = new long[16];
		int i = 0;
		for (int j = 0; i < 64; j++)
		{
			x[j] = toUnsignedLong(block[i]) | toUnsignedLong(block[(i + 1)]) << 8
					| toUnsignedLong(block[(i + 2)]) << 16
					| toUnsignedLong(block[(i + 3)]) << 24;

			i += 4;
		}

		long S11 = 7L;
		long S12 = 12L;
		long S13 = 17L;
		long S14 = 22L;
		a = ff(a, b, c, d, x[0], S11, 3614090360L);
		d = ff(d, a, b, c, x[1], S12, 3905402710L);
		c = ff(c, d, a, b, x[2], S13, 606105819L);
		b = ff(b, c, d, a, x[3], S14, 3250441966L);
		a = ff(a, b, c, d, x[4], S11, 4118548399L);
		d = ff(d, a, b, c, x[5], S12, 1200080426L);
		c = ff(c, d, a, b, x[6], S13, 2821735955L);
		b = ff(b, c, d, a, x[7], S14, 4249261313L);
		a = ff(a, b, c, d, x[8], S11, 1770035416L);
		d = ff(d, a, b, c, x[9], S12, 2336552879L);
		c = ff(c, d, a, b, x[10], S13, 4294925233L);
		b = ff(b, c, d, a, x[11], S14, 2304563134L);
		a = ff(a, b, c, d, x[12], S11, 1804603682L);
		d = ff(d, a, b, c, x[13], S12, 4254626195L);
		c = ff(c, d, a, b, x[14], S13, 2792965006L);
		b = ff(b, c, d, a, x[15], S14, 1236535329L);
		long S21 = 5L;
		long S22 = 9L;
		long S23 = 14L;
		long S24 = 20L;
		a = gg(a, b, c, d, x[1], S21, 4129170786L);
		d = gg(d, a, b, c, x[6], S22, 3225465664L);
		c = gg(c, d, a, b, x[11], S23, 643717713L);
		b = gg(b, c, d, a, x[0], S24, 3921069994L);
		a = gg(a, b, c, d, x[5], S21, 3593408605L);
		d = gg(d, a, b, c, x[10], S22, 38016083L);
		c = gg(c, d, a, b, x[15], S23, 3634488961L);
		b = gg(b, c, d, a, x[4], S24, 3889429448L);
		a = gg(a, b, c, d, x[9], S21, 568446438L);
		d = gg(d, a, b, c, x[14], S22, 3275163606L);
		c = gg(c, d, a, b, x[3], S23, 4107603335L);
		b = gg(b, c, d, a, x[8], S24, 1163531501L);
		a = gg(a, b, c, d, x[13], S21, 2850285829L);
		d = gg(d, a, b, c, x[2], S22, 4243563512L);
		c = gg(c, d, a, b, x[7], S23, 1735328473L);
		b = gg(b, c, d, a, x[12], S24, 2368359562L);
		long S31 = 4L;
		long S32 = 11L;
		long S33 = 16L;
		long S34 = 23L;
		a = hh(a, b, c, d, x[5], S31, 4294588738L);
		d = hh(d, a, b, c, x[8], S32, 2272392833L);
		c = hh(c, d, a, b, x[11], S33, 1839030562L);
		b = hh(b, c, d, a, x[14], S34, 4259657740L);
		a = hh(a, b, c, d, x[1], S31, 2763975236L);
		d = hh(d, a, b, c, x[4], S32, 1272893353L);
		c = hh(c, d, a, b, x[7], S33, 4139469664L);
		b = hh(b, c, d, a, x[10], S34, 3200236656L);
		a = hh(a, b, c, d, x[13], S31, 681279174L);
		d = hh(d, a, b, c, x[0], S32, 3936430074L);
		c = hh(c, d, a, b, x[3], S33, 3572445317L);
		b = hh(b, c, d, a, x[6], S34, 76029189L);
		a = hh(a, b, c, d, x[9], S31, 3654602809L);
		d = hh(d, a, b, c, x[12], S32, 3873151461L);
		c = hh(c, d, a, b, x[15], S33, 530742520L);
		b = hh(b, c, d, a, x[2], S34, 3299628645L);
		long S41 = 6L;
		long S42 = 10L;
		long S43 = 15L;
		long S44 = 21L;
		a = ii(a, b, c, d, x[0], S41, 4096336452L);
		d = ii(d, a, b, c, x[7], S42, 1126891415L);
		c = ii(c, d, a, b, x[14], S43, 2878612391L);
		b = ii(b, c, d, a, x[5], S44, 4237533241L);
		a = ii(a, b, c, d, x[12], S41, 1700485571L);
		d = ii(d, a, b, c, x[3], S42, 2399980690L);
		c = ii(c, d, a, b, x[10], S43, 4293915773L);
		b = ii(b, c, d, a, x[1], S44, 2240044497L);
		a = ii(a, b, c, d, x[8], S41, 1873313359L);
		d = ii(d, a, b, c, x[15], S42, 4264355552L);
		c = ii(c, d, a, b, x[6], S43, 2734768916L);
		b = ii(b, c, d, a, x[13], S44, 1309151649L);
		a = ii(a, b, c, d, x[4], S41, 4149444226L);
		d = ii(d, a, b, c, x[11], S42, 3174756917L);
		c = ii(c, d, a, b, x[2], S43, 718787259L);
		b = ii(b, c, d, a, x[9], S44, 3951481745L);
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Writes len bytes as little-endian 32-bit words, four per input entry, so len must be a
	 * multiple of 4.
	 */
	private static void encodeWords(byte[] output, long[] input, int len)
	{
		int i = 0;
		for (int j = 0; i < len; j++)
		{
			output[i] = ((byte) (input[j] & 0xFF));
			output[(i + 1)] = ((byte) (input[j] >>> 8 & 0xFF));
			output[(i + 2)] = ((byte) (input[j] >>> 16 & 0xFF));
			output[(i + 3)] = ((byte) (input[j] >>> 24 & 0xFF));

			i += 4;
		}
	}

	/**
	 * Gives the byte as 0 to 255, so -1 becomes 255.
	 */
	private static long toUnsignedLong(byte forValue)
	{
		if (forValue >= 0)
		{
			return forValue;
		}
		return 256 + (long) forValue;
	}

	/**
	 * Rotates the low 32 bits; the int casts drop higher bits, and the result comes back
	 * sign-extended.
	 */
	private static long rotateLeft(long lValue, long iShiftBits)
	{
		return (int) lValue << (int) iShiftBits
				| (int) lValue >>> (int) (32 - iShiftBits);
	}

	public static String hexDigest(String plainText)
	{
		Md5Digest mdContext = new Md5Digest();
		mdContext.reset();
		// Uses the platform default charset, so the digest of non-ASCII text depends on that
		// charset.
		byte[] data = plainText.getBytes();
		mdContext.update(data, data.length);
		byte[] bits = new byte[8];
		// Snapshots the 64-bit length before padding changes count.
		encodeWords(bits, mdContext.count, 8);
		int index = (int) (mdContext.count[0] >>> 3) & 0x3F;
		// Pads until the length is 56 mod 64, leaving room for the 8 length bytes. For "abc",
		// index 3 gives 53 padding bytes, and 3+53+8 fills exactly one block.
		int padLen = index >= 56 ? 120 - index : 56 - index;
		mdContext.update(PADDING, padLen);
		mdContext.update(bits, 8);
		encodeWords(mdContext.digest, mdContext.state, 16);
		for (int i = 0; i < 16; i++)
		{
			mdContext.digestHex += new String(convertToHex(mdContext.digest[i]));
		}
		return mdContext.digestHex;
	}

	/**
	 * Gives two uppercase hex digits; & 0xF strips the sign extension, so -1 becomes "FF".
	 */
	private static char[] convertToHex(byte data)
	{
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };

		char[] arr = new char[2];
		int highDigit = (data >>> 4) & 0xF;
		int lowDigit = data & 0xF;
		arr[0] = hexDigits[highDigit];
		arr[1] = hexDigits[lowDigit];
		return arr;
	}
}
