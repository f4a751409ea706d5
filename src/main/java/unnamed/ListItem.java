/*
 * A page record of type 304 that wraps a TextButton built over itself, with a settable label and
 * an id fixed at construction.
 */
package unnamed;

public final class ListItem extends PageRecord {

	private TextButton	content	=	null;
	private String		label	=	null;
	private int			id;

	public ListItem(PageNavigationNode parent, int id) {
		this.setType(304);
		this.content = new TextButton(this);
		this.id = id;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return this.label;
	}

	public final void setBounds(int x, int y, int w, int h) {
		setX(x);
		setWidth(y);
		setHeight(w);
		setDepth(h);
	}

	public final TextButton getContent() {
		return this.content;
	}

	/**
	 * Returns 0 without reading the markup, offset or loader.
	 */
	public final int parse(byte[] markup, int offset, PageLoader loader) {
		return 0;
	}

	public final int getId() {
		return this.id;
	}
}
