/*
 * BaseItem that stays bound to a page record but neither updates nor draws anything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankEffect extends BaseItem {
    public BlankEffect(PageRecord root) {
        super(root);
    }

    public final void update(int step) {
    }

    public final void paint(Graphics graphics) {
    }
}
