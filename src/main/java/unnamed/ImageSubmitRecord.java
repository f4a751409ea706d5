/*
 * Page node for a link that carries an image. parse reads a fixed 32-byte key, two two-byte
 * strings, style and parent ids, an optional image path and a trailing string, then resolves
 * parent and form and requests the image. paint places the image on the line, or a 30-wide,
 * font-high box when no image has arrived.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSubmitRecord extends PageRecord {

	// 超链接<link>
	// <title>
	private Image image = null;
	private String title = null;
	private String author = null;
	private String code = null;
	private int indent = 0;
	private int spacing = 0;
	// <xhtml-uri>
	private PageRecord content = null;
	private String imagePath = null;

	public final int parse(byte[] XMLStream, int offset, PageLoader loader) {
		// <title>
		extract4(XMLStream, offset);
		offset += 4;
		StringBuffer buff = new StringBuffer();
		for (int i = offset; i < offset + 32; i++)
			buff.append((char) XMLStream[i]);

		offset += 32;
		String title2 = buff.toString();

		// <code>
		int len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		buff = new StringBuffer();
		for (int i = offset; i < offset + len; i += 2)
			buff.append((char) bytesToInt(extract2(XMLStream, i)));

		offset += len;
		String author2 = buff.toString();

		// <uri>
		len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		buff = new StringBuffer();
		char c;
		// Spaces are dropped while decoding, so "a b" becomes "ab".
		for (int i = offset; i < offset + len; i += 2)
			if ((c = (char) bytesToInt(extract2(XMLStream, i))) != ' ')
				buff.append(c);

		offset += len;
		String code2 = buff.toString();

		// <xhtml-uri>
		int style = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		// 父元素
		int parent = bytesToInt(extract4(XMLStream, offset));
		offset += 4;

		// 图片路径
		len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		// A zero length consumes no bytes and leaves imagePath null, which skips image loading
		// below.
		if (len > 0) {
			StringBuffer buff1 = new StringBuffer();
			for (int i = offset; i < offset + len; i++)
				buff1.append((char) XMLStream[i]);

			offset += len;
			imagePath = buff1.toString();
		}

		// 源
		len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		buff = new StringBuffer();
		for (int i = offset; i < offset + len; i += 2)
			buff.append((char) bytesToInt(extract2(XMLStream, i)));

		// The trailing string is decoded only to advance the offset.
		buff.toString();
		offset += len;

		// 节点设置
		setParent(loader.popNodeById(parent));
		title = title2;
		author = author2;
		code = code2;

		// The style id resolves to a form record, returned later by getChild.
		content = loader.findFormById(style);

		// 设置节点类型
		setType(75);

		// 不启动图片显示
		if (!ItemScreen.instance.getRequest().isImagesDisabled()) {
			if (imagePath != null && !imagePath.equals("")) {
				Image cached;
				if ((cached = ImageCache.getInstance().find(imagePath)) != null)
					setImage(cached);
				else if (!ImageLoader.containsUrl(imagePath))
					new ImageLoader(imagePath, getType(), ItemScreen.instance);
			}
		}

		return offset;
	}

	// 绘制
	public final void paint(LineLayout lineLayout) {
		int angle = 30;
		int arc = ScreenMetrics.fontHeight;
		// 图片居中
		if (getParent().getType() == 79
				&& ((ImageTextItem) getParent()).getLayoutMode() == 2
				&& image != null) {
			// The image is centred only when the parent has type 79 with layout mode 2: with
			// initialX 240 and a 100-wide image, the cursor moves to 70.
			int x1 = (lineLayout.getInitialX() - image.getWidth()) / 2;
			lineLayout.setCursorX(x1);
		}
		// 图片尺寸
		if (image != null) {
			angle = image.getWidth();
			arc = image.getHeight();
		}
		// 需要换行
		if (angle > lineLayout.getRemainingWidth()) {
			// Wraps at most once; if the item is still too wide on the new line, its width is
			// clipped to the remaining space.
			lineLayout.newLine();
			if (angle > lineLayout.getRemainingWidth())
				angle = lineLayout.getRemainingWidth();
		}

		// 属性
		setX(lineLayout.getCursorX());
		// setWidth receives the cursor y, setHeight the item's width and setDepth its height.
		setWidth(lineLayout.getCursorY());
		setHeight(angle);
		setDepth(arc);
		// 添加到游标处
		lineLayout.addItem(this, getDepth());
		// The item is added at the cursor before advance moves the cursor past it.
		lineLayout.advance(angle, 0);
	}

	// 访问器
	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final String getImageKey() {
		return title;
	}

	/**
	 * Returns the first two-byte string decoded by parse.
	 */
	public final String getTitle() {
		return author;
	}

	public final String getText() {
		return code;
	}

	public final PageRecord getChild() {
		return content;
	}

}
