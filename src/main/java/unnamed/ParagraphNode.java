package unnamed;

/**
 * Layout node holding the bounds of its child nodes.
 */
public final class ParagraphNode extends PageRecord
{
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
		if ((val & 2) != 0)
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
		if ((val & 4) != 0)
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
		PageRecord start, token;
		start = token = getNext();
		int l = 0, r = 0, t = 0, b = 0;
		while (token != null)
		{
			if (!token.isEmpty())
			{
				// Get the left/right/top/bottom of this item
				int left = token.getX();
				int top = token.getY();
				int right = left + token.getHeight();
				int bottom = top + token.getDepth();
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

		// Set the accumulated bounds: x, top in the width slot, pixel width, pixel height
		setX(l);
		setWidth(t);
		setHeight(r - l);
		setDepth(b - t);
	}
}
