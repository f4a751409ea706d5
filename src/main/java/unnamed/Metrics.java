/*
 * Holds a box's position, size, left margin, padding and spacing as plain mutable values without
 * checks. Each getter returns exactly what the matching setter last stored.
 */
package unnamed;

public final class Metrics
{
    /**
     * All fields start at 0, and any value, including a negative one, is stored as given.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private int leftMargin;
    private int padding;
    private int spacing;

    public final int getX()
    {
        return this.x;
    }

    public final void setX(final int x)
    {
        this.x = x;
    }

    public final int getY()
    {
        return this.y;
    }

    public final void setY(final int y)
    {
        this.y = y;
    }

    public final int getWidth()
    {
        return this.width;
    }

    public final void setWidth(final int width)
    {
        this.width = width;
    }

    public final int getHeight()
    {
        return this.height;
    }

    public final void setHeight(final int height)
    {
        this.height = height;
    }

    public final int getLeftMargin()
    {
        return this.leftMargin;
    }

    public final void setLeftMargin(final int lMargin)
    {
        this.leftMargin = lMargin;
    }

    public final void setPadding(final int pad)
    {
        this.padding = pad;
    }

    public final int getSpacing()
    {
        return this.spacing;
    }

    public final void setSpacing(final int newSpacing)
    {
        this.spacing = newSpacing;
    }
}
