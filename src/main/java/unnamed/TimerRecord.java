package unnamed;

public final class TimerRecord extends PageRecord
{
	/**
	 * Reads two 4-byte ints, the second the id of the node whose child ring it joins, and returns index plus 8.
	 */
	public final int parse(byte[] bytes, int index, PageLoader context)
	{
		int parentId, value;
		value = bytesToInt(extract4(bytes, index));
		index += 4;
		parentId = bytesToInt(extract4(bytes, index));
		index += 4;
		
		setParent(context.popNodeById(parentId));
		
		StringHolder holder = new StringHolder();
		// The first value times 100 is queued as a string, so 7 gives "700".
		holder.setValue(String.valueOf(value * 100));
		ItemScreen.instance.timers.addElement(holder);
		
		return index;
	}
}
