/*
 * Holds the data for one menu entry: its position, its normal and selected icons, its label and
 * hint, and the Screen it leads to.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import com.prirono.frame.Screen;

public final class ItemInfo
{
    /**
     * index has no initializer, so it is 0 until setIndex is called.
     */
    private int index;
    private Image icon = null;
    private Image iconSelected = null;
    /**
     * Label and hint start as empty strings, so they can be read before they are set; the icons
     * and target start as null.
     */
    private String label = "";
    private String hint = "";
    private Screen target = null;

    public final int getIndex()
    {
        return this.index;
    }

    public final void setIndex(final int itemIndex)
    {
        this.index = itemIndex;
    }

    public final Image getIcon()
    {
        return this.icon;
    }

    public final void setIcon(final Image menuIcon)
    {
        this.icon = menuIcon;
    }

    public final Image getIconSelected()
    {
        return this.iconSelected;
    }

    public final void setIconSelected(final Image selectedIcon)
    {
        this.iconSelected = selectedIcon;
    }

    public final String getLabel()
    {
        return this.label;
    }

    public final void setLabel(final String itemLabel)
    {
        this.label = itemLabel;
    }

    public final String getHint()
    {
        return this.hint;
    }

    public final void setHint(final String itemHint)
    {
        this.hint = itemHint;
    }

    public final Screen getTarget()
    {
        return this.target;
    }

    public final void setTarget(final Screen cls)
    {
        this.target = cls;
    }
}
