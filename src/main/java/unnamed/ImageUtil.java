package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageUtil {

	public static synchronized Image loadImage(String url) {
		Image image = null;
		try {
			if (url != null && !url.equals("")) {
				String resourcePrefix = "resource://";
				// 从浏览器目录读取图片
				if (url.startsWith(resourcePrefix)) {
					String filename = url.substring(resourcePrefix.length(), url
							.length());
					StringBuffer containPath = new StringBuffer(FileStorage
							.getInstance().getBrowserDir());
					containPath.append(filename);

					// 读取文件
					byte[] data = FileStorage.getInstance().readFile(
							containPath.toString());
					// 创建图片
					image = Image.createImage(data, 0, data.length);
				} else if (url.startsWith("/")) {
					image = Image.createImage(url);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return image;
	}
	
	/**
	 * If scaling throws, the unscaled image, or null, is returned.
	 */
	public static synchronized Image loadImage(String url, int width, int height) {
		Image image = loadImage(url);
		
		try {
			if (image != null
					&& (image.getWidth() != width || image.getHeight() != height)) {
				image = scaleImage(image, width, height);
			}
		} catch (Exception e) {
		}
		return image;
	}

	public static Image scaleImage(Image image, int width, int height) {
		Image scaledImage = image;
		// 判断图片及宽高
		if (image == null || width <= 0 || height <= 0
				|| image.getWidth() == width && image.getHeight() == height) {
			return scaledImage;
		}

		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		int[] rgb = new int[imageWidth * imageHeight];
		image.getRGB(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);

		// newRows and newCol map each output row and column to a source index by accumulating
		// error terms. For example, 4 source rows scaled to 2 map to rows 1 and 3.
		int[] newRows = new int[height];
		int[] newCol = new int[width];

		int indexY = 0;
		int indexX = 0;
		int rowRatio = 0;
		int colRatio = 0;
		int maxRatio = (imageHeight > height) ? imageHeight : height;
		for (int j = 0; j <= maxRatio; j++) {
			newRows[indexY] = indexX;
			rowRatio += imageHeight;
			colRatio += height;
			if (rowRatio > maxRatio) {
				rowRatio -= maxRatio;
				indexX++;
			}
			if (colRatio > maxRatio) {
				colRatio -= maxRatio;
				indexY++;
			}
		}
		indexY = 0;
		indexX = 0;
		rowRatio = 0;
		colRatio = 0;
		maxRatio = (imageWidth > width) ? imageWidth : width;
		for (int j = 0; j <= maxRatio; j++) {
			newCol[indexY] = (short) indexX;
			rowRatio += imageWidth;
			colRatio += width;
			if (rowRatio > maxRatio) {
				rowRatio -= maxRatio;
				indexX++;
			}
			if (colRatio > maxRatio) {
				colRatio -= maxRatio;
				indexY++;
			}
		}

		int[] tempPixels = new int[width * height];
		indexY = 0;
		indexX = 0;
		int lastRow = -1;
		for (int k = 0; k < height; k++) {
			// When consecutive output rows share a source row, the previous output row is copied
			// instead of sampled again.
			if (lastRow != newRows[k]) {
				indexX = newRows[k] * imageWidth;
				int u = 0;
				for (int l = 0; l < width; l++) {
					tempPixels[indexY + u] = rgb[indexX + newCol[l]];
					u++;
				}
			} else {
				System.arraycopy(tempPixels, indexY - width, tempPixels,
						indexY, width);
			}
			lastRow = newRows[k];
			indexY += width;
		}
		// Alpha is kept, so transparent pixels stay transparent.
		scaledImage = Image.createRGBImage(tempPixels, width, height, true);
		return scaledImage;
	}

}
