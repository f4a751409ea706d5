package unnamed;

import java.util.Vector;

public final class ConfigRecord extends PageRecord
{
    private int kind;
    private String title = null;
    private String summary = null;
    private Vector items;
    
    public final int parse(byte[] data, int pos, PageLoader context)
    {
        // Read field1 (4 bytes)
        int field1 = bytesToInt(extract4(data,  pos));
        pos += 4;
        
        // Read field2 (4 bytes, skipped)
        extract4(data, pos);
        pos += 4;
        
        // Read field3 (4 bytes)
        int field3 = bytesToInt(extract4(data,  pos));
        pos += 4;
        
        // Conditional block: field3 == 0
        if (field3 == 0)
        {
            // Read field4 (4 bytes)
            int field4 = bytesToInt(extract4(data,  pos));
            pos += 4;
            
            // Read string: title
            int titleLength = field4;
            int titleEnd = pos + titleLength;
            StringBuffer titleBuf = new StringBuffer();
            for (int i = pos; i < titleEnd; i += 2)
            {
                int value = bytesToInt(extract2(data, i));
                char c = (char)value;
                titleBuf.append(c);
            }
            String tmp = titleBuf.toString();
            this.title = tmp;
            pos = titleEnd;
            
            // Read field5 (4 bytes)
            int field5 = bytesToInt(extract4(data, pos));
            pos += 4;
            this.kind = field5;
            
            // Read field6 (4 bytes)
            int field6 = bytesToInt(extract4(data, pos));
            pos += 4;
            
            // Read string: summary
            int summaryLength = field6;
            int summaryEnd = pos + summaryLength;
            StringBuffer summaryBuf = new StringBuffer();
            for (int i = pos; i < summaryEnd; i += 2)
            {
                int value = bytesToInt(extract2(data, i));
                char c = (char)value;
                summaryBuf.append(c);
            }
            String tmp2 = summaryBuf.toString();
            this.summary = tmp2;
            pos = summaryEnd;
            
            // Read pair count (4 bytes)
            int pairCount = bytesToInt(extract4(data,  pos));
            pos += 4;
            
            // Loop: pairs read into a local list that is not kept
            Vector localPairs = new Vector();
            for (int idx = 0; idx < pairCount; idx++)
            {
                TextPair pair = new TextPair();
                
                // Read key (length + string)
                int keyLen = bytesToInt(extract4(data,  pos));
                pos += 4;
                StringBuffer keyBuf = new StringBuffer();
                for (int i = pos; i < pos + keyLen; i += 2)
                {
                    int value = bytesToInt(extract2(data, i));
                    char c = (char)value;
                    keyBuf.append(c);
                }
                String key = keyBuf.toString();
                pos += keyLen;
                
                // Read value (length + string)
                int valLen = bytesToInt(extract4(data,  pos));
                pos += 4;
                StringBuffer valBuf = new StringBuffer();
                for (int i = pos; i < pos + valLen; i += 2)
                {
                    int value = bytesToInt(extract2(data, i));
                    char c = (char)value;
                    valBuf.append(c);
                }
                String value = valBuf.toString();
                pos += valLen;
                
                pair.setKey(key);
                pair.setValue(value);
                localPairs.addElement(pair);
            }
        }
        
        // Read items count (4 bytes)
        int itemsCount = bytesToInt(extract4(data,  pos));
        pos += 4;
        
        // Loop: items
        items = new Vector();
        for (int idx = 0; idx < itemsCount; idx++)
        {
            TextPair pair = new TextPair();
            
            // Read key (length + string)
            int keyLen = bytesToInt(extract4(data,  pos));
            pos += 4;
            StringBuffer keyBuf = new StringBuffer();
            for (int i = pos; i < pos + keyLen; i += 2)
            {
                int value = bytesToInt(extract2(data, i));
                char c = (char)value;
                keyBuf.append(c);
            }
            String key = keyBuf.toString();
            pos += keyLen;
            
            // Read value (length + string)
            int valLen = bytesToInt(extract4(data,  pos));
            pos += 4;
            StringBuffer valBuf = new StringBuffer();
            for (int i = pos; i < pos + valLen; i += 2)
            {
                int value = bytesToInt(extract2(data, i));
                char c = (char)value;
                valBuf.append(c);
            }
            String value = valBuf.toString();
            pos += valLen;
            
            pair.setKey(key);
            pair.setValue(value);
            items.addElement(pair);
        }
        
        // Read parent ID (4 bytes)
        int parentId = bytesToInt(extract4(data,  pos));
        pos += 4;
        setParent(context.popNodeById(parentId));
        setType(53);
        
        // Switch 1: field1
        switch (field1)
        {
            case 0:
                // Switch 2: field3
                switch (field3)
                {
                    case 0:
                        updateRule(0, 0);
                        break;
                    case 1:
                        updateRule(0, 1);
                        break;
                    case 2:
                        updateRule(0, 2);
                        break;
                    case 3:
                        updateRule(0, 3);
                        break;
                    default:
                        break;
                }
                break;
                
            case 1:
                // Switch 3: field3
                switch (field3)
                {
                    case 0:
                        updateRule(1, 0);
                        break;
                    case 1:
                        updateRule(1, 1);
                        break;
                    case 2:
                        updateRule(1, 2);
                        break;
                    case 3:
                        updateRule(1, 3);
                        break;
                    default:
                        break;
                }
                break;
                
            case 2:
                // Switch 4: field3
                switch (field3)
                {
                    case 0:
                        updateRule(2, 0);
                        break;
                    case 1:
                        updateRule(2, 1);
                        break;
                    case 2:
                        updateRule(2, 2);
                        break;
                    case 3:
                        updateRule(2, 3);
                        break;
                    default:
                        break;
                }
                break;
                
            default:
                break;
        }
        
        return pos;
    }

    private void updateRule(int set, int rule)
    {
        int notFound = 1;
        int count = ItemScreen.instance.removed.size();
        int idx = 0;
        Object rulesObj;
        while (true)
        {
            if (idx >= count)
            {
                break;
            }
            rulesObj = ItemScreen.instance.removed.elementAt(idx);
            ItemData rules = (ItemData)rulesObj;
            if (rules.getSize() != set)
            {
                idx++;
                continue;
            }
            notFound = 0;
            if ((rules.getLevel() == 0) && (rules.getSize() == 0))
            {
                new Notifier();
            }
            if (rules.getSize() != 2)
            {
                rules.setTitle(title);
            }
            rules.setChildren(items);
            rules.setLevel(rule);
            break;
        }
        if (notFound != 0)
        {
            ItemData rules;
            rules = new ItemData();
            rules.setSize(set);
            rules.setTitle(title);
            rules.setLevel(rule);
            rules.setChildren(items);
            if ((rules.getLevel() == 0) && (rules.getSize() == 0))
            {
                new Notifier();
            }
            ItemScreen.instance.removed.addElement(rules);
        }
    }
}
