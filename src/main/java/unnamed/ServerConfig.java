package unnamed;

public final class ServerConfig extends PageRecord {
	private String url = null;
	private int bgColor;
	private int color;
	private int focusBgColor;
	private int focusColor;
	
	/**
	 * Returns the position just past this record. The record holds a string prefixed with its byte
	 * length, then seven 4-byte ints, then one ignored int.
	 */
	public final int parse(byte[] b, int startPos, PageLoader loader) {
		int length = bytesToInt(extract4(b, startPos));
		startPos += 4;
		StringBuffer sb = new StringBuffer();
		// Each char takes two bytes, so a length of 10 yields 5 chars.
		for(int i=startPos; i < startPos + length; i+=2) {
			sb.append((char)bytesToInt(extract2(b, i)));
		}
		setUrl(sb.toString());
		startPos += length;
		
		// The first two ints go to height and depth, not to the colour fields.
		int height = bytesToInt(extract4(b, startPos));
		startPos += 4;
		setHeight(height);
		
		int depth = bytesToInt(extract4(b, startPos));
		startPos += 4;
		setDepth(depth);
		
		this.bgColor = bytesToInt(extract4(b, startPos));
		startPos += 4;
		this.color = bytesToInt(extract4(b, startPos));
		startPos += 4;
		this.focusBgColor = bytesToInt(extract4(b, startPos));
		startPos += 4;
		this.focusColor = bytesToInt(extract4(b, startPos));
		startPos += 4;
		
		int category = bytesToInt(extract4(b, startPos));
		startPos += 4;
		setOffset(category);
		
		// skipped field
		extract4(b, startPos);
		// The ignored int still advances the position.
		startPos += 4;
		setType(80);
		
		ItemScreen.instance.getMenu().setTheme(this);
		return startPos;
	}
	
	public final String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public final void setUrl(String url) {
		if(!url.startsWith("http://")) {
			StringBuffer sb = new StringBuffer("http://");
			sb.append(url);
			this.url = sb.toString();
		}
		else {
			this.url = url;
		}
	}

	/**
	 * @return the bgColor
	 */
	public final int getBgColor() {
		return bgColor;
	}

	/**
	 * @param bgColor the bgColor to set
	 */
	public final void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * @return the color
	 */
	public final int getColor() {
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public final void setColor(int color) {
		this.color = color;
	}

	/**
	 * @return the focusBgColor
	 */
	public final int getFocusBgColor() {
		return focusBgColor;
	}

	/**
	 * @param focusBgColor the focusBgColor to set
	 */
	public final void setFocusBgColor(int focusBgColor) {
		this.focusBgColor = focusBgColor;
	}

	/**
	 * @return the focusColor
	 */
	public final int getFocusColor() {
		return focusColor;
	}

	/**
	 * @param focusColor the focusColor to set
	 */
	public final void setFocusColor(int focusColor) {
		this.focusColor = focusColor;
	}


}
