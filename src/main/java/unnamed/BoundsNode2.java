package unnamed;

/**
 * Layout node holding the bounds of its child nodes.
 */
public final class BoundsNode2 extends LayoutNode2
{
	private int x;
	private int y;
	private int width;
	private int height;

	/**
	 * Reads one record from data at index and returns the index just past it.
	 */
	public final int parse(byte[] data, int index, PageLoader loader)
	{
		int val = bytesToInt(extract4(data, index));
		index += 4;

		// Bit 1 of the flag word adds one 4-byte field, which is read and skipped.
		if ((val & 1) == 1)
		{
			extract4(data, index);
			index += 4;
		}
		if ((val & 2) == 1)
		{
			extract4(data, index);
			index += 4;
			extract4(data, index);
			index += 4;
			extract4(data, index);
			index += 4;
			extract4(data, index);
			index += 4;
			extract4(data, index);
			index += 4;
			extract4(data, index);
			index += 4;
			extract4(data, index);
			index += 4;
			extract4(data, index);
			index += 4;
		}
		if ((val & 4) == 1)
		{
			extract4(data, index);
			index += 4;
		}

		char c = (char) bytesToInt(extract2(data, index));
		StringBuffer sb = new StringBuffer();
		sb.append(c);
		index += 1;

		// offset, parent
		int offset = bytesToInt(extract4(data, index));
		index += 4;
		int parent = bytesToInt(extract4(data, index));
		index += 4;
		// Both values come from the two 4-byte fields just read; the parent is obtained from the
		// loader by id.
		setOffset(offset);
		setParent(loader.popNodeById(parent));

		return index;
	}

	/**
	 * Bounds are the union of every non-empty node reached by walking getPrev from getNext. If
	 * there are none, all four stay 0.
	 */
	public final void prepare(LineLayout layout)
	{
		// Accumulate the bounds of the child tokens.
		// First, take the next token as the start. Then loop through the
		// prev tokens until the start is reached again, comparing
		// every item with the current min and max values.
		boolean started = false;
		LayoutNode2 start, token;
		start = token = getNext();
		int l = 0, r = 0, t = 0, b = 0;
		while (token != null)
		{
			if (!token.isEmpty())
			{
				// Get the left/right/top/bottom of this item
				int left = token.getX();
				int top = token.getY();
				int right = left + token.getWidth();
				int bottom = top + token.getHeight();
				// The first non-empty item gives the initial bounds
				if (started)
				{
					// e.g. nodes (10, 5, 20 x 10) and (25, 2, 5 x 20) give x 10, y 2, width 20,
					// height 20.
					l = (left < l) ? left : l;
					r = (right > r) ? right : r;
					t = (top < t) ? top : t;
					b = (bottom > b) ? bottom : b;
				}
				else
				{
					l = left;
					r = right;
					t = top;
					b = bottom;
					started = true;
				}
			}

			token = token.getPrev();
			// Stop on returning to the start so a circular chain ends; a null link ends a linear
			// one.
			if (token == start) break;
		}

		// Set the accumulated bounds
		x = l;
		y = t;
		width = r - l;
		height = b - t;
	}

	/**
	 * @return the x
	 */
	public final int getX()
	{
		return x;
	}

	/**
	 * @param x the x to set
	 */
	public final void setX(int x)
	{
		this.x = x;
	}

	/**
	 * @return the y
	 */
	public final int getY()
	{
		return y;
	}

	/**
	 * @param y the y to set
	 */
	public final void setY(int y)
	{
		this.y = y;
	}

	/**
	 * @return the width
	 */
	public final int getWidth()
	{
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public final void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public final int getHeight()
	{
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public final void setHeight(int height)
	{
		this.height = height;
	}
}
