/*
 * Decodes a block of key/value text pairs from a byte array and merges them into the shared
 * variable list held by BaseCanvas.instance. The block starts with a 4-byte count, and each pair
 * is two strings, each a 4-byte length followed by that many bytes read as 2-byte characters. A
 * key already in the list has its first matching entry's value overwritten in place, and a new key
 * is appended.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;

public final class EntryParser
extends PageRecord {
    /**
     * Returns the index just past the last pair consumed, so the caller can continue reading from
     * there; with a count of zero that is offset + 4.
     */
    public final int parse(byte[] data, int offset, PageLoader pageLoader) {
        int pos;
        byte[] field = PageRecord.extract4(data,offset);
        pos = offset + 4;
        int count = PageRecord.bytesToInt(field);
        int i = 0;
        while (i < count) {
            byte[] charBytes;
            TextPair textPair = new TextPair();
            field = PageRecord.extract4(data,pos);
            int start = pos + 4;
            int length = PageRecord.bytesToInt(field);
            StringBuffer stringBuffer = new StringBuffer();
            int j = start;
            // The length counts bytes, not characters, hence the step of 2: a length of 6 yields
            // three characters.
            while (j < start + length) {
                charBytes = PageRecord.extract2(data,j);
                int ch = PageRecord.bytesToInt(charBytes);
                stringBuffer.append((char)ch);
                j += 2;
            }
            String key = stringBuffer.toString();
            pos = start + length;
            field = PageRecord.extract4(data,pos);
            start = pos + 4;
            length = PageRecord.bytesToInt(field);
            stringBuffer = new StringBuffer();
            j = start;
            while (j < start + length) {
                charBytes = PageRecord.extract2(data,j);
                int ch = PageRecord.bytesToInt(charBytes);
                stringBuffer.append((char)ch);
                j += 2;
            }
            String value = stringBuffer.toString();
            pos = start + length;
            textPair.setKey(key);
            textPair.setValue(value);
            // An empty list has nothing to match, so the pair is appended without searching.
            if (BaseCanvas.instance.getVariables().size() == 0) {
                BaseCanvas.instance.getVariables().addElement(textPair);
            } else {
                // update an existing entry with the same key, otherwise append
                boolean isNew = true;
                int k = 0;
                while (k < BaseCanvas.instance.getVariables().size()) {
                    TextPair existing = (TextPair)BaseCanvas.instance.getVariables().elementAt(k);
                    if (existing.getKey().equals(key)) {
                        isNew = false;
                        existing.setValue(value);
                        break;
                    }
                    ++k;
                }
                if (isNew) {
                    BaseCanvas.instance.getVariables().addElement(textPair);
                }
            }
            ++i;
        }
        return pos;
    }


}
