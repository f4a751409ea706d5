/*
 * Static helpers for reading gzip-wrapped DEFLATE data, with all working state kept in arrays the
 * caller owns. Huffman codes come from assignCodes or fixedTables and are bit-reversed by
 * reverseBits. buildTree then lays them into a flat tree, and decodeSymbol walks that tree one
 * input bit at a time. skipGzipHeader moves a stream past the gzip header, and crc32Update checks
 * decoded bytes incrementally.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class GzipCodec
{
	/**
	 * Pairs per DEFLATE length code: code 257+k uses slot 2k for its extra-bit count and slot 2k+1
	 * for its base length, so code 265 reads slots 16 and 17, 1 extra bit over base 11.
	 */
	public static final int[] lengthBase = new int[58];

	/**
	 * Same pairing for distance codes: code 4 reads slots 8 and 9, 1 extra bit over base 5.
	 */
	public static final int[] distanceBase = new int[60];

	static
	{
		lengthBase[1] = 3;
		lengthBase[3] = 4;
		lengthBase[5] = 5;
		lengthBase[7] = 6;
		lengthBase[9] = 7;
		lengthBase[11] = 8;
		lengthBase[13] = 9;
		lengthBase[15] = 10;
		lengthBase[16] = 1;
		lengthBase[17] = 11;
		lengthBase[18] = 1;
		lengthBase[19] = 13;
		lengthBase[20] = 1;
		lengthBase[21] = 15;
		lengthBase[22] = 1;
		lengthBase[23] = 17;
		lengthBase[24] = 2;
		lengthBase[25] = 19;
		lengthBase[26] = 2;
		lengthBase[27] = 23;
		lengthBase[28] = 2;
		lengthBase[29] = 27;
		lengthBase[30] = 2;
		lengthBase[31] = 31;
		lengthBase[32] = 3;
		lengthBase[33] = 35;
		lengthBase[34] = 3;
		lengthBase[35] = 43;
		lengthBase[36] = 3;
		lengthBase[37] = 51;
		lengthBase[38] = 3;
		lengthBase[39] = 59;
		lengthBase[40] = 4;
		lengthBase[41] = 67;
		lengthBase[42] = 4;
		lengthBase[43] = 83;
		lengthBase[44] = 4;
		lengthBase[45] = 99;
		lengthBase[46] = 4;
		lengthBase[47] = 115;
		lengthBase[48] = 5;
		lengthBase[49] = 131;
		lengthBase[50] = 5;
		lengthBase[51] = 163;
		lengthBase[52] = 5;
		lengthBase[53] = 195;
		lengthBase[54] = 5;
		lengthBase[55] = 227;
		lengthBase[57] = 258;
		distanceBase[1] = 1;
		distanceBase[3] = 2;
		distanceBase[5] = 3;
		distanceBase[7] = 4;
		distanceBase[8] = 1;
		distanceBase[9] = 5;
		distanceBase[10] = 1;
		distanceBase[11] = 7;
		distanceBase[12] = 2;
		distanceBase[13] = 9;
		distanceBase[14] = 2;
		distanceBase[15] = 13;
		distanceBase[16] = 3;
		distanceBase[17] = 17;
		distanceBase[18] = 3;
		distanceBase[19] = 25;
		distanceBase[20] = 4;
		distanceBase[21] = 33;
		distanceBase[22] = 4;
		distanceBase[23] = 49;
		distanceBase[24] = 5;
		distanceBase[25] = 65;
		distanceBase[26] = 5;
		distanceBase[27] = 97;
		distanceBase[28] = 6;
		distanceBase[29] = 129;
		distanceBase[30] = 6;
		distanceBase[31] = 193;
		distanceBase[32] = 7;
		distanceBase[33] = 257;
		distanceBase[34] = 7;
		distanceBase[35] = 385;
		distanceBase[36] = 8;
		distanceBase[37] = 513;
		distanceBase[38] = 8;
		distanceBase[39] = 769;
		distanceBase[40] = 9;
		distanceBase[41] = 1025;
		distanceBase[42] = 9;
		distanceBase[43] = 1537;
		distanceBase[44] = 10;
		distanceBase[45] = 2049;
		distanceBase[46] = 10;
		distanceBase[47] = 3073;
		distanceBase[48] = 11;
		distanceBase[49] = 4097;
		distanceBase[50] = 11;
		distanceBase[51] = 6145;
		distanceBase[52] = 12;
		distanceBase[53] = 8193;
		distanceBase[54] = 12;
		distanceBase[55] = 12289;
		distanceBase[56] = 13;
		distanceBase[57] = 16385;
		distanceBase[58] = 13;
		distanceBase[59] = 24577;
	}

	/**
	 * Assigns canonical Huffman codes: each length's first code is the previous length's first
	 * code plus its count, doubled. Lengths {2,1,3,3} give counts [0,1,1,2] and first codes 0, 2,
	 * 6 for lengths 1 to 3, so the symbols get codes 2, 0, 6 and 7; aCode must not be longer than
	 * codeLen.
	 */
	public static final void assignCodes(int aCode[], byte codeLen[])
	{
		int n, bits, code, len;
		short codeLen_count[];
		int next_code[];
	
		bits = 0;
	
		for (int i = 0; i < codeLen.length; i++)
		{
			if ((n = codeLen[i]) > bits)
			{
				bits = n;
			}
		}
	
		bits++;
		codeLen_count = new short[bits];
	
		for (int i = 0; i < codeLen.length; i++)
		{
			codeLen_count[codeLen[i]]++;
		}
	
		code = 0;
		next_code = new int[bits];
	
		codeLen_count[0] = 0;
	
		for (int i = 1; i < bits; i++)
		{
			next_code[i] = code = (code + codeLen_count[i - 1]) << 1;
		}
	
		for (int i = 0; i < aCode.length; i++)
		{
			if ((len = codeLen[i]) != 0)
			{
				aCode[i] = next_code[len];
				next_code[len]++;
			}
		}
	}

	/**
	 * Reverses the low codeLen[i] bits of each code in place, so codes match a stream read lowest
	 * bit first. Code 6 (110) of length 3 becomes 3 (011); the loop shifts once too often, and the
	 * final >>>1 undoes it.
	 */
	public static final void reverseBits(int aCode[], byte codeLen[])
	{
		int n, ri;
	
		for (int i = 0; i < aCode.length; i++)
		{
			n = aCode[i];
			ri = 0;
	
			for (int j = 0; j < codeLen[i]; j++)
			{
				ri |= (n >>> j) & 0x01;
				ri = ri << 1;
			}
	
			aCode[i] = ri >>> 1;
		}
	}

	/**
	 * Fills DEFLATE's fixed codes, giving literal ranges lengths 8, 9, 7 and 8 and every distance
	 * code length 5, then reverses both; the literal arrays need 286 entries.
	 */
	public static final void fixedTables(int literalCodes[], byte literalCodeLen[], int distanceCodes[], byte distanceCodeLens[])
	{
		for (int i = 0; i <= 143; i++)
		{
			literalCodes[i] = 0x00000030 + i;
			literalCodeLen[i] = 8;
		}
	
		for (int i = 144; i <= 255; i++)
		{
			literalCodes[i] = 0x00000190 + (i - 144);
			literalCodeLen[i] = 9;
		}
	
		for (int i = 256; i <= 279;i++)
		{
			literalCodes[i] = 0x00000000 + (i - 256);
			literalCodeLen[i] = 7;
		}
	
		for (int i = 280; i < 286; i++)
		{
			literalCodes[i] = 0x000000C0 + (i - 280);
			literalCodeLen[i] = 8;
		}
	
		reverseBits(literalCodes, literalCodeLen);
	
		for (int i = 0; i < distanceCodes.length; i++)
		{
			distanceCodes[i] = i;
			distanceCodeLens[i] = 5;
		}
	
		reverseBits(distanceCodes, distanceCodeLens);
	}

	/**
	 * Node n's children sit at tree[2n] and tree[2n+1] and are chosen by code bits from lowest up.
	 * A leaf holds -1 and then nameTable[i]. Node 0 is the root, and new child pairs take the next
	 * node numbers, so tree needs two slots per node.
	 */
	public static final void buildTree(int aCode[], byte codeLen[], int nameTable[], short tree[])
	{
		short current_pos, at;

		current_pos = 1;

		for (int j = 0; j < tree.length; j++)
		{
			tree[j] = 0;
		}

		for (short i = 0; i < aCode.length; i++)
		{
			if (codeLen[i] == 0)
			{
				continue;
			}

			at = 0;

			for (short j = 0; j < codeLen[i]; j++)
			{
				if (tree[(at << 1) + 0] == 0)
				{
					tree[(at << 1) + 0] = current_pos;
					tree[(at << 1) + 1] = (short)(current_pos + 1);
					current_pos += 2;
				}

				at = tree[(at << 1) + ((aCode[i] >>> j) & 1)];
			}

			tree[(at << 1)] = -1;
			tree[(at << 1) + 1] = (short)nameTable[i];
		}
	}

	/**
	 * Consumes bits lowest first from state[0] and decrements the bit count in state[1], so the
	 * caller must have loaded enough bits. A node that no code passes through has both slots 0, so
	 * stepping from it yields 0 and the method throws.
	 */
	public static final int decodeSymbol(long state[], short tree[]) throws IOException
	{
		short at = 0;
		int bit;

		do
		{
			if (tree[(at << 1)] == -1)
			{
				return tree[(at << 1) + 1];
			}

			bit = (int)(state[0] & 1);
			state[0] >>>= 1;
			state[1]--;

			at = tree[(at << 1) + bit];
		} while (at != 0);
  
		throw new IOException("5");
	}

	/**
	 * Checks the magic bytes and deflate method, then skips the fixed fields and each optional
	 * field that the flags announce.
	 */
	public static final void skipGzipHeader(InputStream in) throws IOException
	{
		int flags;
	
		//read header
		if (in.read() != 0x1F || in.read() != 0x8B || in.read() != 8)
		{
			throw new IOException("0");
		}
	
		flags = in.read();
		in.skip(6);
		if ((flags & 4) == 4)
		{
			//if bit 3 set read len
			in.skip(in.read() | in.read() << 8);
		}
	
		if ((flags & 8) == 8)
		{
			//if bit 4 set skip until null found or the end
			while (in.read() > 0);
		}
	
		if ((flags & 16) == 16)
		{
			//if bit 5 set skip until null found or the end
			while (in.read() > 0);
		}
	
		if ((flags & 2) == 2)
		{
			//if bit 2 set skip 2 bytes
			in.skip(2);
		}
	}

	/**
	 * CRC-32 over the given bytes; crcTable needs 256 entries and is built on first use, detected
	 * by slot 2 still being 0. The inversions on entry and exit let a previous result be passed
	 * back as crc to continue; start from 0.
	 */
	public static final int crc32Update(int crcTable[], int crc, byte source[], int offset, int length)
	{
		int c, k;

		if (crcTable[2] == 0)
		{
			for (int n = 0; n < 256; n++)
			{
				c = n;
				k = 0;

				while (k < 8)
				{
					if ((c & 1) == 1)
					{
						c = 0xEDB88320 ^ (c >>> 1);
					}
					else
					{
						c >>>= 1;
					}

					k++;
				}

				crcTable[n] = c;
			}
		}

		c = crc ^ 0xFFFFFFFF;

		for (int n = 0; n < length; n++)
		{
			c = crcTable[(c ^ source[n + offset]) & 0xFF] ^ (c >>> 8);
		}

		return c ^ 0xFFFFFFFF;
	}
}
