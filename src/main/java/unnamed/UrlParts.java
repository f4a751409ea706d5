package unnamed;

/**
 * Helper class to decompose a URL into host and path parts, used for
 * relative link loading.
 */
public final class UrlParts {
	private String host = "";
	private String path = "";
	
	/**
	 * Sets host and path from provided URL.  The path contains no filename, query parameters,
	 * and no trailing '/' unless it is the root path.
	 * 
	 * @param url
	 */
	public final void setUrl(String url) {
		// Other URLs leave host and path as they were, which is initially empty.
		if(url.startsWith("http://")) {
			//Cut off this protocol identifier
			String trimmed = url.trim();
			String access = trimmed.substring(7, trimmed.length());
			
			int pos = access.indexOf("/");
			if(pos > -1) {
				this.host = access.substring(0, pos);
			
				StringBuffer path = new StringBuffer();
				path.append("/");
				
				access = access.substring(pos+1, access.length());
				// A period signifies a filename is possibly requested
				pos = access.indexOf(".");
				if(pos > -1) {
					access = access.substring(0, pos);
				}
				else {
					// No period: cut off any query parameters.
					pos = access.indexOf("?");
					if(pos > -1) {
						access = access.substring(0, pos);
					}
					else {
						pos = access.indexOf("&");
						if(pos > -1) {
							access = access.substring(0, pos);
						}
					}
				}
				
				// Keep only the directory parts ending with '/'
				pos = access.indexOf("/");
				// Only segments ending in '/' are kept, and the last segment is dropped.
				while(access != "" && pos > -1) {
					if(pos > -1) {
						path.append(access.substring(0, pos+1));
						access = access.substring(pos+1, access.length());
					}
					pos = access.indexOf("/");
				}
				
				String ret = path.toString();
				///////////////////////////////////////////////
				// Remove final '/' character from the path. //
				///////////////////////////////////////////////
				if(ret.length() > 1)
					ret = ret.substring(0, ret.length()-1);
				this.path = ret;
			}
			else {
				this.host = access;
				this.path = "/";
			}
		}
	}
	
	/**
	 * @return The host part of the URL.
	 */
	public final String getHost() {
		return host;
	}

	/**
	 * @return The path part of the URL.
	 */
	public final String getPath() {
		return path;
	}
}
