package unnamed;

import java.util.Vector;

/**
 * A plain mutable holder with no defaults, so title and children stay null until set.
 */
public final class ItemData 
{
	private int size;
	private String title;
	private int level;
	private Vector children;
	
	public final int getSize() { return size; }
	public final void setSize(int size) { this.size = size; }
	public final String getTitle() { return title; }
	public final void setTitle(String title) { this.title = title; }
	public final int getLevel() { return level; }
	public final void setLevel(int level) { this.level = level; }
	public final Vector getChildren() { return children; }
	public final void setChildren(Vector children) { this.children = children; }
}
