package unnamed;

import java.util.Vector;

/**
 * One WML card event: event 0 onenterforward, 1 onenterbackward, 2 ontimer; task 0 go, 1 prev,
 * 2 refresh, 3 noop; the url of a go and the setvars (TextPair) in children. A plain mutable holder
 * with no defaults, so url and children stay null until set.
 */
public final class ItemData 
{
	private int event;
	private String url;
	private int task;
	private Vector children;
	
	public final int getEvent() { return event; }
	public final void setEvent(int event) { this.event = event; }
	public final String getUrl() { return url; }
	public final void setUrl(String url) { this.url = url; }
	public final int getTask() { return task; }
	public final void setTask(int task) { this.task = task; }
	public final Vector getChildren() { return children; }
	public final void setChildren(Vector children) { this.children = children; }
}
