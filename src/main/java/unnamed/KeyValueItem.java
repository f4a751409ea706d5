/*
 * Parses a named input field whose key and value are shared with the canvas-wide variable list,
 * then lays it out as a one-line box. parse reads the key, value, target id, parent id, width in
 * characters and one further string in that order, binds the target form and parent, and sets type
 * 23. On a WML card, a variable already stored under the key overrides the parsed value; otherwise
 * the pair is added. setValue later writes user input back to every variable with that key.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;

public final class KeyValueItem extends PageRecord {
    /**
     * Name matched against the shared variables in both parse and setValue.
     */
    private String key = null;
    private String value  = null;
    private PageRecord target = null;
    /**
     * Field width in characters; 0, or a value too wide for the line, falls back to a default in
     * paint.
     */
    private int cellWidth;

    public final int parse(byte[] data, int offset, PageLoader loader) {
        // 跳过一个未使用的字段
        extract4(data, offset);
        offset += 4;

        // 获取key的字节数组长度
        int length = bytesToInt(extract4(data, offset));
        offset += 4;

        // 使用key的字节数组长度加载key的字节数组数据
        StringBuffer buffer = new StringBuffer();

        int pos;
        // Lengths are byte counts with two bytes per char, so a length of 6 yields three
        // characters.
        for(pos = offset; pos < offset + length; pos += 2) {
            buffer.append((char)bytesToInt(extract2(data, pos)));
        }

        String text = buffer.toString();
        this.key = text;
        offset += length;

        // 获取value的字节数组长度
        length = bytesToInt(extract4(data, offset));
        offset += 4;

        // 使用value的字节数组长度加载value的字节数组数据
        buffer = new StringBuffer();

        for(pos = offset; pos < offset + length; pos += 2) {
            buffer.append((char)bytesToInt(extract2(data, pos)));
        }

        text = buffer.toString();
        this.value = text;
        offset += length;

        // 获取target的id和父节点id
        int targetId = bytesToInt(extract4(data, offset));
        offset += 4;
        int parentId = bytesToInt(extract4(data, offset));
        offset += 4;

        // 获取cellWidth
        int width = bytesToInt(extract4(data, offset));
        offset += 4;
        this.cellWidth = width;

        // 获取text的字节数组长度
        length = bytesToInt(extract4(data, offset));
        offset += 4;

        // 读取text（未使用）
        StringBuffer textBuffer = new StringBuffer();

        int index;
        for(index = offset; index < offset + length; index += 2) {
            textBuffer.append((char)bytesToInt(extract2(data, index)));
        }

        text = textBuffer.toString();
        offset += length;

        // 查找并设置target
        PageRecord targetNode = loader.findFormById(targetId);
        this.target = targetNode;

        // 查找并设置父节点
        this.setParent(loader.popNodeById(parentId));
        this.setType(23);

        // 已保存过相同的key时取回其值，否则保存当前的key和value
        if(ItemScreen.instance.isWmlCard()) {
            TextPair pair;
            for(index = 0; index < BaseCanvas.instance.getVariables().size(); ++index) {
                pair = (TextPair)BaseCanvas.instance.getVariables().elementAt(index);
                if(pair.getKey().equals(this.key)) {
                    this.value = pair.getValue();
                    return offset;
                }
            }

            pair = new TextPair();
            pair.setKey(this.key);
            pair.setValue(this.value);
            BaseCanvas.instance.getVariables().addElement(pair);
        }

        return offset;
    }

    public final void paint(LineLayout layout) {
        // Example: charWidth 6 and cellWidth 10 give 63 pixels; a cellWidth of 0 gives exactly 3,
        // which triggers the fallback of the layout's initial x minus two character widths.
        int width = ScreenMetrics.charWidth * this.cellWidth + 3;
        if(width <= 3 || width > layout.getInitialX()) {
            width = layout.getInitialX() - (ScreenMetrics.charWidth << 1);
        }
        int height = ScreenMetrics.fontHeight;
        // Wraps before placing when the box doesn't fit in what is left of the current line.
        if(width > layout.getRemainingWidth()) {
            layout.newLine();
        }

        this.setX(layout.getCursorX());
        // The y position goes into the width slot, as the other records do.
        this.setWidth(layout.getCursorY());
        this.setHeight(width);
        this.setDepth(height);
        layout.addItem(this, this.getDepth());
        // Leaves a 2-pixel gap after the field.
        layout.advance(width + 2, 0);
    }

    public final String getTitle() {
        return this.key;
    }

    public final String getText() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
        // the WML variable of the same name follows what the user enters
        for(int index = 0; index < BaseCanvas.instance.getVariables().size(); ++index) {
            TextPair pair = (TextPair)BaseCanvas.instance.getVariables().elementAt(index);
            if(pair.getKey().equals(this.key)) {
                pair.setValue(value);
            }
        }
    }

    public final PageRecord getChild() {
        return this.target;
    }
}
