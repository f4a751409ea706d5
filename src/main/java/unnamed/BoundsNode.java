/*
 * Reads a node record holding an offset and a parent id, then in prepare sizes itself to the box
 * that encloses all non-empty records reachable from its next link. parse must run first, since it
 * links the parent and sets type 31. prepare starts at getNext() and walks backward through
 * getPrev() until it returns to the start or reaches null. Throughout, the y coordinate travels in
 * the width slot, and the horizontal and vertical extents travel in the height and depth slots.
 */
package unnamed;

public final class BoundsNode extends PageRecord {
    /**
     * Consumes 16 bytes (two skipped ints, the offset and the parent id) and returns the offset
     * just past them.
     */
    public final int parse(byte[] data, int offset, PageLoader loader) {
        // 跳过两个未使用的字段
        extract4(data, offset);
        offset += 4;
        extract4(data, offset);
        offset += 4;
        // 获取偏移量
        int nodeOffset = bytesToInt(extract4(data, offset));
        offset += 4;
        // 获取父节点id
        int parentId = bytesToInt(extract4(data, offset));
        offset += 4;

        // 设置偏移量、父节点、类型
        this.setOffset(nodeOffset);
        this.setParent(loader.popNodeById(parentId));
        this.setType(31);
        return offset;
    }

    public final void prepare(LineLayout layout) {
        PageRecord first = this.getNext();
        PageRecord node = first;
        // 记录所有节点的左、右、上、下边界
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        // If every node is empty, started stays false and the box ends at 0,0 with zero size.
        boolean started = false;

        // 沿环形链表遍历节点，回到起点时结束
        while(node != null) {
            // 跳过空节点
            if(!node.isEmpty()) {
                int x = node.getX();
                // Here getWidth yields the node's y, while getHeight and getDepth yield its
                // horizontal and vertical extents, the same slots that are set at the end.
                int y = node.getWidth();
                int nodeRight = x + node.getHeight();
                int nodeBottom = y + node.getDepth();
                // 第一个非空节点给出初始边界，之后扩展边界以包含当前节点
                if(!started) {
                    left = x;
                    right = nodeRight;
                    top = y;
                    bottom = nodeBottom;
                    started = true;
                }
                if(x < left) {
                    left = x;
                }

                if(nodeRight > right) {
                    right = nodeRight;
                }

                if(y < top) {
                    top = y;
                }

                if(nodeBottom > bottom) {
                    bottom = nodeBottom;
                }
            }

            // Ends when the backward walk comes back to the first node, so a circular list is
            // visited once; a null link also ends the walk.
            if((node = node.getPrev()) == first) {
                break;
            }
        }

        // 使用合并后的边界设置当前节点的位置和大小
        this.setX(left);
        this.setWidth(top);
        // Example: nodes at x 10 with extent 20 and at x 5 with extent 10 give left 5 and right
        // 30, so the extent is 25.
        this.setHeight(right - left);
        this.setDepth(bottom - top);
    }
}
