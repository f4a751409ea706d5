/*
 * A BaseItem for a BlockNode that draws nothing and ignores every update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmptyItem extends BaseItem {
	public EmptyItem(BlockNode node) {
		super(node);
	}

	public final void paint(Graphics g) {
	}

	public final void update(int arg) {
	}
}
