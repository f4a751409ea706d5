/*
 * Handles a layout block that groups the nodes linked after it and moves the line layout's cursor,
 * margins and base position around them. parse reads the block's mode, set width, offset and
 * parent. paint saves or adjusts the layout state. prepare, which must follow paint, measures the
 * bounding box of the children and then restores or advances the layout; in mode 1 it can also
 * move the children right through shiftDescendants. Neither paint nor prepare does anything for a
 * block with no children.
 */
package unnamed;

import java.util.Vector;

public final class BlockNode extends PageRecord
{
    /**
     * Modes 0 and 1 select the branches in paint and prepare; with any other value paint does
     * nothing and prepare only measures.
     */
    private int mode = 0;
    /**
     * Width of the children's bounding box, set by prepare only when the block has no set width
     * (getHeight() == 0).
     */
    private int extent = 0;

    public final int parse(final byte[] data, final int pos, final PageLoader pageLoader)
    {
        int offset = pos;

        final int mode = bytesToInt(extract4(data, offset));
        offset += 4;

        // Stored through setHeight, which holds the block's set width; 0 means the width is
        // measured from the children.
        final int height = bytesToInt(extract4(data, offset));
        offset += 4;

        final int cur_offset = bytesToInt(extract4(data, offset));
        offset += 4;

        final int parent_id = bytesToInt(extract4(data, offset));
        offset += 4;

        this.mode = mode;
        this.setHeight(height);
        this.setOffset(cur_offset);
        this.setParent(pageLoader.popNodeById(parent_id));
        this.setType(78);

        // Four 4-byte fields, so the returned offset is pos + 16.
        return offset;
    }

    public final void paint(final LineLayout lineLayout)
    {
        if (this.getNext() == null)
        {
            return;
        }

        // Mode 1 saves cursorX in marginBottom and the extent in marginLeft, and prepare restores
        // them, so paint must run before prepare for the same block. A set width is the width of
        // the lines inside the block. Under a type 79 parent,
        // cursorY is reset to marginTop first.
        if (this.mode == 1)
        {
            if (this.getParent().getType() == 79)
            {
                lineLayout.setCursorY(lineLayout.getMarginTop());
                lineLayout.setMarginBottom(lineLayout.getCursorX());
                lineLayout.setMarginLeft(lineLayout.getExtent());

                if (this.getHeight() > 0)
                {
                    lineLayout.setCursorX(lineLayout.getBaseX() - this.getHeight());
                    lineLayout.setExtent(lineLayout.getCursorX());
                    lineLayout.setStartX(this.getHeight());
                }
            }
            else
            {
                lineLayout.setMarginBottom(lineLayout.getCursorX());
                lineLayout.setMarginLeft(lineLayout.getExtent());

                if (this.getHeight() > 0)
                {
                    lineLayout.setCursorX(lineLayout.getBaseX() - this.getHeight());
                    lineLayout.setExtent(lineLayout.getCursorX());
                    lineLayout.setStartX(this.getHeight());
                }
            }
        }
        else if (this.mode == 0)
        {
            if (this.getHeight() > 0)
            {
                // A set width larger than startX puts the block on a fresh row: marginTop takes
                // the current y, extent and cursorX drop to 0, and startX is left unchanged.
                if (lineLayout.getStartX() < this.getHeight())
                {
                    lineLayout.setMarginTop(lineLayout.getCursorY());
                    lineLayout.setExtent(0);
                    lineLayout.setCursorX(lineLayout.getExtent());

                    return;
                }

                // Otherwise startX is narrowed to the set width.
                lineLayout.setStartX(this.getHeight());

                if (this.getParent().getType() == 79)
                {
                    lineLayout.setCursorY(lineLayout.getMarginTop());
                }
            }
            else if (this.getParent().getType() == 79)
            {
                lineLayout.setCursorY(lineLayout.getMarginTop());
            }
        }
    }

    public final void prepare(final LineLayout lineLayout)
    {
        PageRecord node;
        if ((node = this.getNext()) == null)
        {
            return;
        }

        // The children form a ring that starts at getNext and is walked backward through getPrev
        // until the walk comes back to the first child or reaches null.
        final PageRecord startNode = node = this.getNext();
        boolean foundNonEmpty = false;
        int minX = 0, maxX = 0, minY = 0, maxY = 0;
        while (node != null)
        {
            // Empty nodes are skipped, and the first non-empty node sets all four bounds, so a
            // block whose children are all empty ends with a zero box at 0, 0.
            if (!node.isEmpty())
            {
                // Here getWidth is the y position, getHeight the width and getDepth the height.
                final int x = node.getX();
                final int y = node.getWidth();
                final int x2 = x + node.getHeight();
                final int y2 = y + node.getDepth();

                if (foundNonEmpty)
                {
                    if (x < minX)
                    {
                        minX = x;
                    }

                    if (x2 > maxX)
                    {
                        maxX = x2;
                    }

                    if (y < minY)
                    {
                        minY = y;
                    }

                    if (y2 > maxY)
                    {
                        maxY = y2;
                    }
                }
                else
                {
                    minX = x;
                    maxX = x2;
                    minY = y;
                    maxY = y2;
                    foundNonEmpty = true;
                }
            }

            if ((node = node.getPrev()) == startNode)
            {
                break;
            }
        }

        this.setX(minX);
        this.setWidth(minY);

        if (this.getHeight() == 0)
        {
            // For example, children at x 10 with width 30 and at x 50 with width 20 give minX 10,
            // maxX 70 and extent 60.
            this.extent = maxX - minX;
        }

        this.setDepth(maxY - minY);

        // Mode 1 subtracts its width from baseX, right-aligns the children when the width was
        // measured, and then restores cursorX and extent from the marginBottom and marginLeft
        // values that paint saved.
        if (this.mode == 1)
        {
            if (this.getHeight() > 0)
            {
                lineLayout.setBaseX(lineLayout.getBaseX() - this.getHeight());
            }
            else
            {
                this.shiftDescendants(lineLayout, this, this.extent, lineLayout.getStartX());
                lineLayout.setBaseX(lineLayout.getBaseX() - this.extent);
            }

            lineLayout.setStartX(lineLayout.getBaseX());
            lineLayout.setCursorX(lineLayout.getMarginBottom());
            lineLayout.setExtent(lineLayout.getMarginLeft());
        }
        else if (this.mode == 0)
        {
            // Mode 0 adds its width to extent, which becomes the new cursorX; startX becomes
            // initialX minus extent, and the line height is reset to one font height.
            if (this.getHeight() > 0)
            {
                lineLayout.setExtent(lineLayout.getExtent() + this.getHeight());
            }
            else
            {
                lineLayout.setExtent(lineLayout.getExtent() + this.extent);
            }

            lineLayout.setStartX(lineLayout.getInitialX() - lineLayout.getExtent());
            lineLayout.setCursorX(lineLayout.getExtent());
            lineLayout.setLineHeight(ScreenMetrics.fontHeight);
        }
    }

    /**
     * Shifts each descendant of accum to the right: with blockWidth 0 a node moves by boundWidth
     * minus its own width, otherwise by boundWidth minus blockWidth. For example, with boundWidth
     * 100, a node at x 5 with width 30 ends at x 75 when blockWidth is 0, or at x 45 when
     * blockWidth is 60.
     */
    private void shiftDescendants(final LineLayout lineLayout, final PageRecord accum, final int blockWidth, int boundWidth)
    {
        int k = 0;

        PageRecord node;
        final PageRecord start = node = accum.getNext();
        while (node != null)
        {
            // A nested block is not moved itself; its children are shifted using its set or
            // measured width as the bound. When it has a single child (one whose getPrev is
            // itself), that child is shifted by its own width instead of by the block's extent.
            if (node.getType() == 78)
            {
                if (node.getNext() != null)
                {
                    int nestedWidth = node.getHeight();

                    if (node.getHeight() == 0)
                    {
                        nestedWidth = ((BlockNode) node).extent;
                    }

                    if (node.getNext().getPrev() == node.getNext())
                    {
                        this.shiftDescendants(lineLayout, node, 0, nestedWidth);
                    }
                    else
                    {
                        this.shiftDescendants(lineLayout, node, ((BlockNode) node).extent, nestedWidth);
                    }
                }
            }
            else if (node.getType() == 4)
            {
                // A container moves its boxes rather than itself; a null box list returns from
                // this call without shifting the remaining nodes.
                final Vector boxes = ((Container) node).getBoxes();
                if (boxes == null)
                {
                    return;
                }

                for (k = boxes.size() - 1; k >= 0; --k)
                {
                    final Box box;
                    if ((box = (Box) boxes.elementAt(k)) != null)
                    {
                        if (blockWidth == 0)
                        {
                            box.setBounds(box.getX() + boundWidth - box.getWidth(), box.getY(), box.getWidth(), box.getHeight());
                        }
                        else
                        {
                            box.setBounds(box.getX() + boundWidth - blockWidth, box.getY(), box.getWidth(), box.getHeight());
                        }
                    }
                }
            }
            else
            {
                if (blockWidth == 0)
                {
                    node.setX(node.getX() + boundWidth - node.getHeight());
                }
                else
                {
                    node.setX(node.getX() + boundWidth - blockWidth);
                }

                // Other nodes move themselves and then pass the same widths down to their own
                // children.
                this.shiftDescendants(lineLayout, node, blockWidth, boundWidth);
            }

            if ((node = node.getPrev()) == start)
            {
                break;
            }
        }
    }

    public final int getExtent()
    {
        return this.extent;
    }
}
