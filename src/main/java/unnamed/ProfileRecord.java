package unnamed;

public final class ProfileRecord extends PageRecord
{
    private String name = null;
    private int type2;
    private MenuEntry node = null;
    
    public final int parse(byte[] data, int pos, PageLoader context)
    {
        // Read field1 (4 bytes)
        int field1 = bytesToInt(extract4(data,  pos));
        pos += 4;
        
        // Read string: name
        int nameLength = field1;
        int nameEnd = pos + nameLength;
        StringBuffer nameBuf = new StringBuffer();
        for (int i = pos; i < nameEnd; i += 2)
        {
            int value = bytesToInt(extract2(data, i));
            char c = (char)value;
            nameBuf.append(c);
        }
        String tmp = nameBuf.toString();
        this.name = tmp;
        pos = nameEnd;
        
        // Read field2 (4 bytes)
        int field2 = bytesToInt(extract4(data, pos));
        pos += 4;
        this.setHeight(field2);
        
        // Read field3 (4 bytes)
        int field3 = bytesToInt(extract4(data, pos));
        pos += 4;
        this.setDepth(field3);
        
        // Read field4 (4 bytes)
        int field4 = bytesToInt(extract4(data, pos));
        pos += 4;
        this.setOffset(field4);
        
        // Read field5 (4 bytes)
        int field5 = bytesToInt(extract4(data, pos));
        pos += 4;
        this.type2 = field5;
        setType(81);
        int nodeId = getOffset();
        int nodeType = this.type2;
        String nodeTitle = this.name;
        boolean nodeFlag = true;

        this.node = new MenuEntry(nodeId, nodeType, nodeTitle, nodeFlag);
        ItemScreen.instance.getPainter().addItem(this.node);
        return pos;
    }
    
    public final String getTitle()
    {
        return name;
    }
}
