package unnamed;

public final class ServerConfig extends PageRecord {
	private String url = null;
	private int timeout;
	private int retries;
	private int priority;
	private int flags;
	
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
		
		// The first two ints go to height and depth, not to the timeout and retries fields.
		int timeout = bytesToInt(extract4(b, startPos));
		startPos += 4;
		setHeight(timeout);
		
		int retries = bytesToInt(extract4(b, startPos));
		startPos += 4;
		setDepth(retries);
		
		this.timeout = bytesToInt(extract4(b, startPos));
		startPos += 4;
		this.retries = bytesToInt(extract4(b, startPos));
		startPos += 4;
		this.priority = bytesToInt(extract4(b, startPos));
		startPos += 4;
		this.flags = bytesToInt(extract4(b, startPos));
		startPos += 4;
		
		int category = bytesToInt(extract4(b, startPos));
		startPos += 4;
		setOffset(category);
		
		// skipped field
		extract4(b, startPos);
		// The ignored int still advances the position.
		startPos += 4;
		setType(80);
		
		ItemScreen.instance.getPainter().setTheme(this);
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
	 * @return the timeout
	 */
	public final int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the retries
	 */
	public final int getRetries() {
		return retries;
	}

	/**
	 * @param retries the retries to set
	 */
	public final void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * @return the priority
	 */
	public final int getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public final void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * @return the flags
	 */
	public final int getFlags() {
		return flags;
	}

	/**
	 * @param flags the flags to set
	 */
	public final void setFlags(int flags) {
		this.flags = flags;
	}


}
