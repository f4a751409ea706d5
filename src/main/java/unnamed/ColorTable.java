/*
 * Loads a table of named colours from a resource on the first getInstance call and turns style
 * strings into packed 0xRRGGBB ints. Each resource line "name;value" maps a name to a
 * colon-separated triple of decimal components. getBackgroundColor splits a style string on ';'
 * into key:value pairs and passes the first "bgcolor" value to parseColor. parseColor reads "#hex"
 * directly or looks a name up in the table.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ColorTable {
	private static ColorTable instance = null;
	private Hashtable colors = new Hashtable();
	
	private ColorTable() {
		loadColors();
	}
	
	/**
	 * Builds and loads the table on the first call; later calls return that same instance.
	 */
	public static ColorTable getInstance() {
		if(instance == null)
			instance = new ColorTable();
		return instance;
	}
	
	private void loadColors() {
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		
		try {
			in = this.getClass().getResourceAsStream("/qjy/color.txt");
			baos = new ByteArrayOutputStream();
			
			byte[] buf = new byte[1024];
			int bytesRead;
			while((bytesRead = in.read(buf)) != -1) {
				baos.write(buf, 0, bytesRead);
			}
			// The bytes are decoded with the platform default charset, and lines are separated
			// only by CRLF.
			Vector data = split(new String(baos.toByteArray()), new Vector(), "\r\n");
			
			for(int i=0; i < data.size(); i++) {
				String line = (String) data.elementAt(i);
				// The key is the text before the first ';' and the value is everything after it,
				// so "white;255:255:255" maps "white" to "255:255:255".
				int pos = line.indexOf(";");
				// a blank line, or the one after a final line break, names no colour
				if(pos != -1)
					colors.put(line.substring(0, pos), line.substring(pos+";".length()));
			}
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			try {
				if(in != null)
					in.close();
				if(baos != null)
					baos.close();
			}
			catch(IOException close) {
			}
		}
	}
	
	/**
	 * The last piece is always added, even when it is empty: "a;b;" gives "a", "b", "". A string
	 * without the delimiter gives one token.
	 */
	private Vector split(String originalStr,
			Vector tokens, String delimiter) {
		while (originalStr != null) {
			String immediateToken = null;

			int idx = originalStr.indexOf(delimiter);
			if (idx == -1) {
				immediateToken = originalStr;
				tokens.addElement(immediateToken);
				break;
			}

			immediateToken = originalStr.substring(0, idx);
			originalStr = originalStr.substring(idx + delimiter.length());
			tokens.addElement(immediateToken);
		}

		return tokens;
	}
	
	public final int getBackgroundColor(String s) {
		int bgcolor = 0;
		// Null input, or input with no "bgcolor" entry, yields 0.
		if(s == null)
			return bgcolor;
		
		Vector temp = new Vector();

		if(s != null) {
			Vector data = split(s, new Vector(), ";");
			for (int i = 0; i < data.size(); i++) {
				String entry = (String) data.elementAt(i);
				// Entries without ':' are dropped, and the key ends at the first ':'.
				int pos = entry.indexOf(':');
				if (pos != -1) {
					KeyValue tp = new KeyValue();
					tp.setKey(entry.substring(0, pos));
					tp.setValue(entry.substring(pos + 1));
					temp.addElement(tp);
				}
			}
		}
		for(int i=0; i < temp.size(); i++) {
			KeyValue kv = (KeyValue) temp.elementAt(i);
			// Keys must match exactly, and the first matching entry wins.
			if(kv.getKey().equals("bgcolor")) {
				bgcolor = parseColor(kv.getValue());
				break;
			}
		}
		return bgcolor;
	}
	
	/*
	 * Colors come in the form "#RRGGBB" where R, G and B are hex color values,
	 * or as a color name that is looked up in the color table.
	 */
	private int parseColor(String value) {
		if(!value.startsWith("#")) {
			String val = (String) colors.get(value);
			if(val == null)
				return 0;
			
			//E.g. 255:255:255
			Vector t = split(val, new Vector(), ":");
			StringBuffer sb = new StringBuffer();
			for(int i=0; i < t.size(); i++) {
				// Each decimal component becomes two hex digits, so 255:0:8 gives "ff", "00" and
				// "08", which is 0xff0008.
				String k = Integer.toHexString(Integer.parseInt((String) t.elementAt(i)));
				if(k.length() == 1)
					sb.append("0");
				sb.append(k);
			}
			return Integer.parseInt(sb.toString(), 16);
		}
		else {
			// "#ff0000" parses to 0xff0000 (16711680).
			return Integer.parseInt(value.substring(1), 16);
		}
	}
}
