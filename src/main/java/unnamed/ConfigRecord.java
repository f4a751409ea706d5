/*
 * Decodes one binary record from a byte buffer into a title, a kind, a summary and a list of
 * key/value pairs, then merges the result into the shared event list held by ItemScreen.instance.
 * parse reads the fields in a fixed order, moving pos past each one, and returns the position just
 * after the record so the caller can go on to the next. The first and third header integers choose
 * which entry updateRule touches and what task it gets. updateRule must run after parse has filled
 * title and items, because it copies those fields into the entry.
 */
package unnamed;

import java.util.Vector;

public final class ConfigRecord extends PageRecord
{
    /**
     * Read only when the task field is 0; otherwise it keeps its earlier value, or its default of
     * 0 on a fresh object.
     */
    private int kind;
    private String title = null;
    private String summary = null;
    private Vector items;
    
    /**
     * Returns the offset of the first byte after this record. Each string is a 4-byte length in
     * bytes followed by 2-byte code units. A length of 6 therefore yields three characters, and
     * lengths are expected to be even.
     */
    public final int parse(byte[] data, int pos, PageLoader context)
    {
        int event = bytesToInt(extract4(data,  pos));
        pos += 4;
        
        // The second header integer is not used, but pos still has to move past it so the later
        // fields line up.
        extract4(data, pos);
        pos += 4;
        
        int task = bytesToInt(extract4(data,  pos));
        pos += 4;
        
        // The title, kind, summary and pair block are present only when task is 0. For any other
        // task the item count follows the 12-byte header directly.
        if (task == 0)
        {
            int titleLength = bytesToInt(extract4(data,  pos));
            pos += 4;
            
            // Example: pos 12 after the header and a length of 8 give titleEnd 20 and a
            // four-character title.
            int titleEnd = pos + titleLength;
            StringBuffer titleBuf = new StringBuffer();
            for (int i = pos; i < titleEnd; i += 2)
            {
                int value = bytesToInt(extract2(data, i));
                char c = (char)value;
                titleBuf.append(c);
            }
            this.title = titleBuf.toString();
            pos = titleEnd;
            
            this.kind = bytesToInt(extract4(data, pos));
            pos += 4;
            
            int summaryLength = bytesToInt(extract4(data, pos));
            pos += 4;
            
            int summaryEnd = pos + summaryLength;
            StringBuffer summaryBuf = new StringBuffer();
            for (int i = pos; i < summaryEnd; i += 2)
            {
                int value = bytesToInt(extract2(data, i));
                char c = (char)value;
                summaryBuf.append(c);
            }
            this.summary = summaryBuf.toString();
            pos = summaryEnd;
            
            // Each of the pairCount pairs is laid out as key length, key units, value length,
            // value units, so this block must be consumed in full before the item count can be
            // read.
            int pairCount = bytesToInt(extract4(data,  pos));
            pos += 4;
            
            // The pairs go to a local list that is not kept.
            Vector localPairs = new Vector();
            for (int idx = 0; idx < pairCount; idx++)
            {
                TextPair pair = new TextPair();
                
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
        
        // The item list is read for every task value and replaces any earlier list, so repeated
        // parse calls on one object do not add up.
        int itemsCount = bytesToInt(extract4(data,  pos));
        pos += 4;
        
        items = new Vector();
        for (int idx = 0; idx < itemsCount; idx++)
        {
            TextPair pair = new TextPair();
            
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
        
        // The parent id is the last field of the record. It is resolved through the loader's
        // popNodeById before the record is tagged with type 53.
        int parentId = bytesToInt(extract4(data,  pos));
        pos += 4;
        setParent(context.popNodeById(parentId));
        setType(53);
        
        // Only event values 0 to 2 and task values 0 to 3 reach updateRule, and each pair is
        // passed on unchanged. For example, event 1 with task 2 calls updateRule(1, 2). Any other
        // combination leaves the event list untouched.
        switch (event)
        {
            case 0:
                switch (task)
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
                switch (task)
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
                switch (task)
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

    /**
     * Updates the first entry in ItemScreen.instance.events whose event equals set, or appends a
     * new entry if none matches. Only the first match is changed; later entries with the same
     * event stay as they are.
     */
    private void updateRule(int set, int rule)
    {
        int notFound = 1;
        int count = ItemScreen.instance.events.size();
        int idx = 0;
        Object rulesObj;
        while (true)
        {
            if (idx >= count)
            {
                break;
            }
            rulesObj = ItemScreen.instance.events.elementAt(idx);
            ItemData rules = (ItemData)rulesObj;
            if (rules.getEvent() != set)
            {
                idx++;
                continue;
            }
            notFound = 0;
            // The Notifier check uses the matched entry's stored task, which is tested before
            // setTask overwrites it with rule.
            if ((rules.getTask() == 0) && (rules.getEvent() == 0))
            {
                new Notifier();
            }
            // Entries for event 2 keep their URL. Every other event takes title, which is still
            // null unless a task-0 record was parsed into this object.
            if (rules.getEvent() != 2)
            {
                rules.setUrl(title);
            }
            // The entry holds this record's items Vector itself, not a copy.
            rules.setChildren(items);
            rules.setTask(rule);
            break;
        }
        if (notFound != 0)
        {
            ItemData rules;
            rules = new ItemData();
            rules.setEvent(set);
            rules.setUrl(title);
            rules.setTask(rule);
            rules.setChildren(items);
            // For a new entry the check sees the values just set, so set 0 with rule 0 creates a
            // Notifier.
            if ((rules.getTask() == 0) && (rules.getEvent() == 0))
            {
                new Notifier();
            }
            ItemScreen.instance.events.addElement(rules);
        }
    }
}
