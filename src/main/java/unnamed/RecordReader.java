package unnamed;

public final class RecordReader extends LayoutNode2
{
	/**
	 * Reads two 4-byte ints, the second choosing the reference, and returns index plus 8.
	 */
	public final int parse(byte[] bytes, int index, Context context)
	{
		int tmpColor, color;
		color = bytesToInt(extract4(bytes, index));
		index += 4;
		tmpColor = bytesToInt(extract4(bytes, index));
		index += 4;
		
		setReference(context.getEntry(tmpColor));
		
		StringHolder holder = new StringHolder();
		// The first value times 100 is queued as a string, so 7 gives "700".
		holder.setValue(String.valueOf(color * 100));
		ItemScreen.instance.overlays.addElement(holder);
		
		return index;
	}
}
