/*
 * Decodes a record holding a UTF-16 name and four integers. Height, depth and offset are stored on
 * the base record, and a MenuEntry built from offset, group and name is added to the ItemScreen
 * menu. parse returns the position after the record, and each call adds one more menu entry.
 */
package unnamed;

public final class ProfileRecord extends PageRecord
{
    private String name = null;
    private int group;
    private MenuEntry node = null;
    
    public final int parse(byte[] data, int pos, PageLoader context)
    {
        int nameLength = bytesToInt(extract4(data,  pos));
        pos += 4;
        
        // The name length counts bytes of 2-byte units, so a length of 10 gives a five-character
        // name.
        int nameEnd = pos + nameLength;
        StringBuffer nameBuf = new StringBuffer();
        for (int i = pos; i < nameEnd; i += 2)
        {
            int value = bytesToInt(extract2(data, i));
            char c = (char)value;
            nameBuf.append(c);
        }
        this.name = nameBuf.toString();
        pos = nameEnd;
        
        this.setHeight(bytesToInt(extract4(data, pos)));
        pos += 4;
        
        this.setDepth(bytesToInt(extract4(data, pos)));
        pos += 4;
        
        this.setOffset(bytesToInt(extract4(data, pos)));
        pos += 4;
        
        this.group = bytesToInt(extract4(data, pos));
        pos += 4;
        setType(81);

        this.node = new MenuEntry(getOffset(), this.group, this.name, true);
        ItemScreen.instance.getMenu().addItem(this.node);
        return pos;
    }
    
    public final String getTitle()
    {
        return name;
    }
}
