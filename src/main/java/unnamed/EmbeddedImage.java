/*
 * Holds an embedded image record, which parse turns into type 301. It skips a 4-byte field, then
 * reads a 32-byte name at one byte per character, a 4-byte length, and that many image bytes. It
 * returns the offset just past those bytes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class EmbeddedImage extends PageRecord {

	private Image image = null;
	private String name = null;

	public EmbeddedImage() {
	}

	public final int parse(byte[] buf, int offset, PageLoader loader) {
		int pos = offset;

		extract4(buf, pos);
		pos = pos + 4;


		StringBuffer strBuf = new StringBuffer();

		int end = pos + 32;

		for (int i = pos; i < end; i++) {
			byte byteVal = buf[i];
			strBuf.append((char) byteVal);
		}

		pos += 32;

		int valueLen = bytesToInt(extract4(buf, pos));
		pos = pos + 4;

		byte[] imgBuf = new byte[valueLen];

		for (int i = 0; i < valueLen; i++) {
			imgBuf[i] = buf[pos];
			pos++;
		}

		// Image.createImage throws on bytes it cannot decode, so parse then returns no offset.
		Image img = Image.createImage(
				imgBuf, 0, valueLen);
		this.image = img;

		this.name = strBuf.toString();

		img.getHeight();
		img.getWidth();

		this.setType(301);

		return pos;
	}

	public final Image getImage() {
		return this.image;
	}

	public final String getName() {
		return this.name;
	}
}
