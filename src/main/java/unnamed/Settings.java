/*
 * Holds the application-wide settings and traffic counters in static fields that other classes
 * read and change directly, and builds the user-agent string from them. SettingsForm edits the
 * connect point, connect method and proxy fields, using connectPoint and connectMethod as choice
 * indexes.
 */
package unnamed;

public final class Settings {
    public static String browserName = "星河浏览器";
    /**
     * Index of the connect point choice, 0 or 1; it starts at 1, while Reset in SettingsForm sets
     * 0.
     */
    public static byte connectPoint = 1;
    /**
     * In SettingsForm 0 is direct and 1 is proxy; the proxy fields are editable there only with 1.
     */
    public static byte connectMethod = 0;
    public static String proxyIp = "10.0.0.172";
    public static String proxyPort = "80";
    /**
     * host:port of the page server, from the application property qjy-Server.
     */
    public static String server = "127.0.0.1:8090";
    public static byte mode = 2;
    public static int[] levels = new int[]{1, 3, 5, 7};
    public static byte networkFlag = 0;
    public static byte imagesOff = 0;
    public static byte debugFlag = 1;
    /**
     * 0 selects the Chinese texts in SettingsForm, and any other value the English ones.
     */
    public static byte language = 0;
    public static String[] languageNamesZh = new String[]{"中文", "英文"};
    public static String[] languageNamesEn = new String[]{"Chinese", "English"};
    public static byte fontIndex = 1;
    public static String[] fontNamesZh = new String[]{"大字体", "中字体", "小字体"};
    public static String[] fontNamesEn = new String[]{"Large Font", "Medium Font", "Small Font"};
    public static boolean enabled = true;
    public static int lineHeight = 12;
    public static int totalTraffic = 0;
    public static int totalSpare = 0;
    public static int totalDownloads = 0;
    public static int monthTraffic = 0;
    public static int monthDownloads = 0;
    public static int sessionTraffic = 0;
    public static int sessionSpare = 0;
    public static int sessionDownloads = 0;
    public static String userAgentBase = "";
    public static String version = "";

    /**
     * Everything from the last '/' is cut when that '/' is not the first char, and the cut value
     * is written back, e.g. "Phone/2.0" becomes "Phone" and a 240x320 screen gives "Phone Java/1.6
     * XH/<version> 240x320 WAP2.0 ...".
     */
    public static String buildUserAgent() {
        if (userAgentBase.lastIndexOf('/') > 0) {
            userAgentBase = userAgentBase.substring(0, userAgentBase.lastIndexOf('/'));
        }

        StringBuffer buffer = new StringBuffer(userAgentBase);
        buffer.append(" ").append("Java/1.6").append(" ").append("XH/").append(version).append(" ").append(ScreenMetrics.screenWidth).append("x").append(ScreenMetrics.screenHeight).append(" ").append("WAP2.0 Profile/MIDP2.0 Configuration/CLDC1.1 4.0");
        return buffer.toString();
    }
}
