package unnamed;

import java.util.Vector;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/**
 * A stack of transitions that holds the navigation history of the canvas.  Once the number
 * of live screens exceeds the limit in <code>Settings</code>, the oldest live screen is released
 * and only its request data is kept.
 */
public final class ScreenStack {
	private Vector items = null;

	/**
	 * Instantiates a new <code>ScreenStack</code> object.
	 */
	public ScreenStack() {
		items = new Vector();
	}

	/**
	 * Pushes a <code>Transition</code> onto the stack.
	 * @param dr A navigation history
	 * @param item A <code>Transition</code>
	 */
	public final void push(ScreenStack dr, Transition item) {
		// The item is added before counting, so it counts toward the limit.
		items.addElement(item);

		int count = 0;
		if (!this.isEmpty()) {
			// count the live screens at the top of the stack
			for (int i = this.items.size() - 1; i >= 0
					&& ((Transition) this.items.elementAt(i)).getScreen() != null; i--) {
				count++;
			}
		}

		// The current screen must be a BrowserScreen. Pushing onto its forward history counts one
		// extra screen.
		if (dr.equals(((BrowserScreen) BaseCanvas.instance.getCurrentScreen())
				.getForwardHistory())) {
			count++;
		}

		// cleanup
		if (count > Settings.levels[Settings.mode]) {
			for (int i = 0; i < this.items.size(); i++) {
				Transition stackItem = (Transition) this.items.elementAt(i);
				if (stackItem.getScreen() != null) {
					ItemScreen item2 = (ItemScreen) stackItem
							.getScreen();
					stackItem.setScreen((Screen) null);
					stackItem.setRequest(item2.getRequest());
					break;
				}
			}
		}
	}

	/**
	 * Peeks at the top of the stack and returns the <code>Transition</code>.
	 * @return A <code>Transition</code>
	 */
	public final Transition peek() {
		Transition fd = null;
		// Returns null on an empty stack.
		if (!isEmpty()) {
			fd = (Transition) this.items
					.elementAt(this.items.size() - 1);
		}

		return fd;
	}

	/**
	 * Pops the top item off the stack.
	 */
	public final void pop() {
		if (!isEmpty())
			this.items.removeElementAt(this.items.size() - 1);
	}

	/**
	 * Gets the size of the <code>Vector</code>
	 * @return Size of the <code>Vector</code>
	 */
	public final int size() {
		return items.size();
	}

	/**
	 * Checks if the Vector is empty.
	 * @return true if the Vector is empty otherwise false
	 */
	public final boolean isEmpty() {
		return items.size() == 0;
	}

	/**
	 * Clears the Vector.
	 */
	public final void clear() {
		// Screens in the dropped transitions are not released here.
		items = new Vector();
	}

	/**
	 * Releases all ItemScreen resources in the stack.
	 */
	public final void releaseAll() {

		for (int i = 0; i < items.size(); i++) {
			Transition item = (Transition) items.elementAt(i);
			if (item.getScreen() != null) {
				ItemScreen data = (ItemScreen) item.getScreen();
				data.getLoader().abort(true);
			}
		}		
	}
}
