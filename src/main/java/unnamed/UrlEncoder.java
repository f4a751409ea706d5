/*
 * Percent-encodes strings in the style of HTML form encoding. Letters, digits and - _ . * pass
 * through and a space becomes '+'. Any other char is written through an OutputStreamWriter in the
 * requested charset and emitted as %XX per byte in uppercase hex. An unsupported charset falls
 * back to microedition.encoding, or to UTF-8 when that property is unset or blank.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {
	private static boolean[] safeChars = new boolean[256];
	private static String encoding = "";

	static {
		for (int i = 97; i <= 122; i++) {
			safeChars[i] = true;
		}

		for (int i = 65; i <= 90; i++) {
			safeChars[i] = true;
		}

		for (int i = 48; i <= 57; i++) {
			safeChars[i] = true;
		}

		safeChars[' '] = true;
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;

		if ((encoding = System.getProperty("microedition.encoding")) == null || encoding.trim().length() == 0) {
			encoding = "UTF-8";
		}

	}

	private UrlEncoder() {
	}

	// percent-encodes every character outside the safe set; spaces become '+'
	public static String encode(String input, String charset) {
		boolean modified = false;
		boolean needsEncoding = false;
		StringBuffer encoded = new StringBuffer(input.length());
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = null;

		try {
			writer = new OutputStreamWriter(byteStream, charset);
		} catch (UnsupportedEncodingException ex) {
			charset = encoding;
			try {
				writer = new OutputStreamWriter(byteStream, encoding);
			} catch (UnsupportedEncodingException ex2) {
			}
		}

		for (int i = 0; i < input.length(); ++i) {
			char c = input.charAt(i);
			if (c < 256 && safeChars[c]) {
				if (c == ' ') {
					c = '+';
					modified = true;
				}

				encoded.append(c);
				needsEncoding = true;
			} else {
				try {
					if (needsEncoding) {
						// A fresh writer follows each run of safe characters, in the charset the
						// first writer took (the fallback one for an unsupported charset).
						writer = new OutputStreamWriter(byteStream, charset);
						needsEncoding = false;
					}

					if (writer != null) {
						writer.write(c);
					}

					// A high surrogate followed by a low one is written together, so the charset
					// encodes the full code point.
					if (c >= '\ud800' && c <= '\udbff' && i + 1 < input.length()) {
						char lowSurrogate = input.charAt(i + 1);
						if (lowSurrogate >= '\udc00' && lowSurrogate <= '\udfff') {
							writer.write(lowSurrogate);
							++i;
						}
					}

					writer.flush();
				} catch (IOException ex) {
					// If writing fails, the char is dropped and its partial bytes are discarded.
					byteStream.reset();
					continue;
				}

				byte[] bytes = byteStream.toByteArray();

				for (int j = 0; j < bytes.length; ++j) {
					encoded.append('%');
					char hexChar;
					// Masking with 15 after the shift removes sign extension. Byte 0xA9 (-87)
					// gives 10 and 9, and toHexDigit yields 'a', which becomes 'A', so é in UTF-8
					// comes out as %C3%A9.
					if (isAlpha(hexChar = toHexDigit(bytes[j] >> 4 & 15, 16))) {
						hexChar = (char) (hexChar - 32);
					}

					encoded.append(hexChar);
					if (isAlpha(hexChar = toHexDigit(bytes[j] & 15, 16))) {
						hexChar = (char) (hexChar - 32);
					}

					encoded.append(hexChar);
				}

				byteStream.reset();
				modified = true;
			}
		}

		if (modified) {
			return encoded.toString();
		} else {
			// Nothing changed, so the same string object is returned.
			return input;
		}
	}

	private static boolean isAlpha(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
	}

	private static char toHexDigit(int value, int base) {
		if (value < 16 && value >= 0) {
			// Returns lowercase letters for 10–15, which the caller uppercases.
			return value < 10 ? (char) (value + 48) : (char) (value + 87);
		} else {
			return 0;
		}
	}
}
