package unnamed;

/**
 * One wrapped line of a Container's text: the slice of the text (start, length) and where it is
 * drawn (x, y, width, height in page pixels).
 */
public final class Box {
	private int start;
	private int length;
	private int x;
	private int y;
	private int width;
	private int height;

	public Box(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final int getStart() {
		return start;
	}

	public final int getLength() {
		return length;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
