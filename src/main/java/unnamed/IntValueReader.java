package unnamed;

public final class IntValueReader extends LayoutNode {

	/**
	 * Reads one 4-byte id and links the node popped for it as prev.
	 */
	public final int parse(byte[] data, int offset, PageLoader pageLoader) {
		// i32
		int id = bytesToInt(extract4(data, offset));
		offset += 4;
		
		LayoutNode node = pageLoader.popNodeById(id);
		setPrev(node);
		setType(32);
		return offset;
	}

	public final void paint(LineLayout t) {
		t.newLine();
	}
}
