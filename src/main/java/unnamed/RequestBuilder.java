package unnamed;

/**
 * One page request: the link as written (query), the base URL it is relative to (path), the
 * method and the POST body. PageLoader sends it to the page server, Settings.server.
 */
public final class RequestBuilder {
    private String query = "";
    private String path = "";
    private String method = "GET";
    private String postData = null;
    private String charset = null;
    private int part = 0;
    private boolean local = false;

    public final String getQuery() {
        return query;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    /**
     * The part number of a page the server splits; 0 asks for the whole page or its first part.
     */
    public final void setPart(int part) {
        this.part = part;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getMethod() {
        return method;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final String getPostData() {
        return postData;
    }

    public final void setPostData(String postData) {
        this.postData = postData;
    }

    public final void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * A local page: a resource:// address, a jar resource or a .wml file, read without the network.
     */
    public final boolean isLocal() {
        return local;
    }

    public final void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Images are off when Settings.imagesOff is set.
     */
    public final boolean isImagesDisabled() {
        return Settings.imagesOff != 0;
    }

    /**
     * The absolute URL: an http:// query as it is, otherwise the query joined to the path.
     */
    public final String getUrl() {
        if (query.startsWith("http://")) {
            return query;
        }
        StringBuffer sb = new StringBuffer(path);
        if (query.startsWith("/")) {
            if (path.endsWith("/")) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } else if (!path.endsWith("/")) {
            sb.append("/");
        }
        return sb.append(query).toString();
    }

    /**
     * The qjyRequest header: charset=..;part=..;w=..;h=..;lang=..;img=1 (images on) or 0.
     */
    public final String buildParams() {
        StringBuffer sb = new StringBuffer();
        sb.append("charset=").append(charset == null || charset.equals("") ? "UTF-8" : charset);
        sb.append(";part=").append(part);
        sb.append(";w=").append(ScreenMetrics.screenWidth);
        sb.append(";h=").append(ScreenMetrics.screenHeight);
        sb.append(";lang=").append(Settings.language);
        sb.append(";img=").append(isImagesDisabled() ? 0 : 1);
        return sb.toString();
    }

    /**
     * The page server followed by '/'; PageLoader drops the '/' for X-Online-Host.
     */
    public final String getHost() {
        return Settings.server + "/";
    }

    /**
     * connectPoint 1 (cmnet): the page server itself, or the proxy when connectMethod is 1.
     */
    public final String buildUrl() {
        if (Settings.connectMethod == 1) {
            return buildProxyUrl();
        }
        return "http://" + getHost();
    }

    /**
     * connectPoint 0 (cmwap): the gateway at proxyIp:proxyPort, with X-Online-Host naming the server.
     */
    public final String buildProxyUrl() {
        return "http://" + Settings.proxyIp + ":" + Settings.proxyPort + "/";
    }
}
