/*
 * A select-list page record. parse reads its title, a form id, the options and a parent id from
 * the page's binary buffer and returns the offset after the record; paint places the record on the
 * current LineLayout row. Each option becomes a SelectOption, and the widest option title,
 * measured with the current font, raises maxWidth, which paint uses for the box width. The parent
 * comes from the loader's popNodeById and the content from findFormById, so the loader must
 * already hold those records.
 */
package unnamed;

import java.util.Vector;

public final class MenuGroup extends PageRecord {
	
	private Vector items;
	private String title = null;
	private String url = null;
	private PageRecord content = null;
	
	/**
	 * Starts at two character widths, so a list with short or no titles is still that wide.
	 */
	private int maxWidth 	= ScreenMetrics.charWidth << 1;

	// Strings are stored as a 4-byte length followed by 2-byte characters.
	@Override
	public final int parse(byte[] buf, int i,	PageLoader parser) {
		int length, pos = 0;
	      int len = bytesToInt(extract4(buf, i));
	      pos = i + 4;
	      StringBuffer obj = new StringBuffer();
	      // len counts bytes, so a 6-byte title gives 3 characters and the next field starts at i
	      // + 4 + 6.
	      for (pos = i + 4; pos < len + (i + 4); pos += 2){
	        obj.append((char)bytesToInt(extract2(buf, pos)));
	      }
	      String title = obj.toString();
	      pos = i + 4 + len;
	      int nodeId = bytesToInt(extract4(buf, pos)); 
	      pos += 4;
	      int itemCount = bytesToInt(extract4(buf, pos)); 
	      pos += 4;
	      Vector list = new Vector();
	      for (int item = 0; item < itemCount; item++){
	        SelectOption bookmark = new SelectOption();
	        byte[] data = extract4(buf, pos); 
	        // position marks the start of the entry's own length field, which is where chunkLen
	        // counts from.
	        int position = pos;
	        int chunkLen = bytesToInt(data);
	        pos += 4;
	        int index = bytesToInt(extract4(buf, pos));
	        pos += 4;
	        int nameLen = bytesToInt(extract4(buf, pos));
	        pos += 4;
	        StringBuffer objx = new StringBuffer();
	        for (length = pos; length < nameLen + pos; length += 2){
	          objx.append((char)bytesToInt(extract2(buf, length)));
	        }
	        bookmark.setTitle(objx.toString());
	        pos += nameLen;
	        int urlLen = bytesToInt(extract4(buf, pos));
	        pos += 4;
	        objx = new StringBuffer();
	        for (length = pos; length < urlLen + pos; length += 2){
	          objx.append((char)bytesToInt(extract2(buf, length)));
	        }
	        bookmark.setUrl(objx.toString());
	        bookmark.setSelected(index);
	        list.addElement(bookmark);
	        String str = bookmark.getTitle();
	        if (str != null) {
	          // Measures the first trim().length() characters of the untrimmed title, so trailing
	          // spaces add no width.
	          int titleLength = str.trim().length();
	          int off = 0;
	          int textWidth = ScreenMetrics.font.charsWidth(str.toCharArray(), off, titleLength);
	          if (textWidth > this.maxWidth) this.maxWidth = textWidth;
	        }
	        // each entry is skipped by its own length prefix
	        pos = position;
	        pos += chunkLen;
	      }
	      // After the options come the parent id, read into urlLen, and one more length-prefixed
	      // string.
	      int urlLen = bytesToInt(extract4(buf, pos));
	      pos += 4;
	      int nameLen = bytesToInt(extract4(buf, pos));
	      pos += 4;
	      StringBuffer objx = new StringBuffer();
	      for (length = pos; length < nameLen + pos; length += 2){
	        objx.append((char)bytesToInt(extract2(buf, length)));
	      }
	      String url1 = objx.toString();
	      pos = nameLen + pos;
	      PageRecord node = parser.popNodeById(urlLen);
	      setParent(node);
	      
	      this.items = list;
	      this.content = parser.findFormById(nodeId);
	      this.title = title;
	      setType(3);
	      return pos;    
	      
	}

	@Override
	public final void paint(LineLayout lineContext) {
		// Box width is the widest title plus 20, capped at initialX - 5. If it does not fit the
		// row a new row starts, and the box grows by one charWidth if that still ends before
		// initialX. Example: maxWidth 40, initialX 100, cursor 10 and charWidth 12 give 60, then
		// 72.
		int width 	= this.maxWidth + 20;
	    int height 	= ScreenMetrics.fontHeight;
	    if ((width) > lineContext.getInitialX()){
	      width = lineContext.getInitialX() - 5;
	    }
	    if ((width) > lineContext.getRemainingWidth()){
	      lineContext.newLine();
	    }
	    if (lineContext.getCursorX() + width + ScreenMetrics.charWidth < lineContext.getInitialX()) {
	      width += ScreenMetrics.charWidth;
	    }
	    setX(lineContext.getCursorX());
	    setWidth(lineContext.getCursorY());
	    setHeight(width);
	    setDepth(height);
	    // Registers with the row so newLine can step past its height, then moves the cursor past
	    // the box.
	    lineContext.addItem(this, getDepth());
	    lineContext.advance(width, 0);
	}

	public final String getTitle() {
		return title;
	}

	public final String getText() {
		return url;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}

	public final Vector getItems() {
		return items;
	}
	
	public final PageRecord getChild() {
		return content;
	}
	
}
