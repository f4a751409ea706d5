/*
 * Page node for an image. parse reads one binary record, attaches the node to its parent box and
 * starts fetching the picture; paint places it on the current line of a LineLayout. The parent is
 * cast to ComponentBox throughout: its top, left and right serve as spacing, vertical offset and
 * area width. Until a picture arrives, a default image resource is held.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageElement extends PageRecord {

	// 图片<image>
	// <title>
	private String title = null;
	// <author>
	private String author = null;
	// <source>
	private String source = null;
	// <uri>
	private Image image = null;
	private String imagePath = null;
	// <size>
	private int size = 0;

	public final int parse(byte[] XMLStream, int offset, PageLoader loader) {
		// 默认图片
		String canNotFind = "/littleMan.png";
		setImage(ImageUtil.loadImage(canNotFind));

		// 标题
		int len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		StringBuffer buff = new StringBuffer();
		for (int i = offset; i < offset + len; i++)
			buff.append((char) XMLStream[i]);

		offset += len;
		String title2 = buff.toString();

		// 作者
		len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		buff = new StringBuffer();
		for (int i = offset; i < offset + len; i += 2)
			buff.append((char) bytesToInt(extract2(XMLStream, i)));

		offset += len;
		String author2 = buff.toString();

		// 来源
		len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		buff = new StringBuffer();
		for (int i = offset; i < offset + len; i += 2)
			buff.append((char) bytesToInt(extract2(XMLStream, i)));

		offset += len;
		String source2 = buff.toString();

		// 样式名
		int style = bytesToInt(extract4(XMLStream, offset));
		offset += 4;

		// 父元素
		int parent = bytesToInt(extract4(XMLStream, offset));
		offset += 4;

		// 跳过未使用的字段
		extract4(XMLStream, offset);
		offset += 4;

		// 图片路径
		len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		buff = new StringBuffer();
		for (int i = offset; i < offset + len; i++) {
			byte b[] = new byte[1];
			b[0] = XMLStream[i];
			buff.append((char) bytesToInt(b));
		}

		imagePath = buff.toString();
		offset += len;

		// 图片大小
		size = bytesToInt(extract4(XMLStream, offset));
		offset += 4;

		// 图片名称
		len = bytesToInt(extract4(XMLStream, offset));
		offset += 4;
		buff = new StringBuffer();
		for (int i = offset; i < offset + len; i += 2)
			buff.append((char) bytesToInt(extract2(XMLStream, i)));

		offset += len;
		// The name is decoded and dropped; reading it only moves the offset to the end of the
		// record.
		buff.toString();

		// 属性
		author = author2;
		source = source2;
		title = title2;
		// The result of this lookup is not kept.
		loader.findBaseUrlById(style);
		setParent(loader.popNodeById(parent));
		// 设置元素类型
		setType(77);
		// 高度或水平偏移
		setHeight(((ComponentBox) getParent()).getTop());
		// 宽度或正中偏移
		setDepth(((ComponentBox) getParent()).getLeft());

		// 是否显示图片
		if (!ItemScreen.instance.getRequest().isImagesDisabled()) {
			// A cache hit is shown at once. Otherwise a loader starts only if none is already
			// registered for this path.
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

	// 绘制图片
	public final void paint(LineLayout lineLayout) {
		// 水平偏移
		int space = ((ComponentBox) getParent()).getTop();
		// 垂直偏移
		int v = ((ComponentBox) getParent()).getLeft();
		// 容器宽度
		int areaWidth = ((ComponentBox) getParent()).getRight();

		// 计算容器正中偏移
		int offsetX = (lineLayout.getInitialX() % (space + areaWidth)) / 2;
		// Wraps when the item would reach or pass initialX.
		if (lineLayout.getCursorX() + areaWidth + space >= lineLayout
				.getInitialX()) {
			lineLayout.newLine();
		}
		// At the start of a line the image sits at offsetX, and the advance subtracts getExtent.
		if (lineLayout.getCursorX() == lineLayout.getExtent()) {
			setX(offsetX);
			lineLayout.advance(offsetX + space + areaWidth
					- lineLayout.getExtent(), 0);
		} else {
			setX(lineLayout.getCursorX());
			lineLayout.advance(space + areaWidth, 0);
		}

		// These fields hold layout values here: width gets the line's cursor y, height the spacing
		// and depth the vertical offset.
		setWidth(lineLayout.getCursorY());
		setHeight(space);
		setDepth(v);
		// 在游标处添加图片元素
		lineLayout.addItem(this, getDepth());
	}

	// 访问器
	public final String getImageKey() {
		return title;
	}

	public final String getAuthor() {
		return author;
	}
	
	public final void setAuthor(String author) {
		this.author = author;
	}
	
	public final String getSource() {
		return source;
	}
	
	public final void setSource(String source) {
		this.source = source;
	}

	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
		if (getParent() != null) {
			ComponentBox comp = ((ComponentBox) getParent());
			this.image = ImageUtil.scaleImage(image, comp.getBottom(), comp
					.getFlags());
		}
	}

	public final int getSize() {
		return size;
	}

}
