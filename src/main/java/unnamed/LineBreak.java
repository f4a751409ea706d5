package unnamed;

public final class LineBreak extends PageRecord {

	/**
	 * Reads one 4-byte id and appends this node to the child ring of the node popped for it.
	 */
	public final int parse(byte[] data, int offset, PageLoader pageLoader) {
		// i32
		int id = bytesToInt(extract4(data, offset));
		offset += 4;
		
		PageRecord node = pageLoader.popNodeById(id);
		setParent(node);
		setType(32);
		return offset;
	}

	public final void paint(LineLayout t) {
		t.newLine();
	}
}
