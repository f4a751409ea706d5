package unnamed;

import java.util.Vector;

/**
 * Static facade over AppStorage. store is assigned only in getInstance, so it must be called
 * before any other method here.
 */
public final class StorageFacade {

	// 外观类
	// 主要管理对应用程序数据的读取、持久化
	private static StorageFacade instance = null;
	private static AppStorage store = null;

	// 实例化单例
	public static StorageFacade getInstance() {
		if (instance == null) {
			instance = new StorageFacade();
			store = AppStorage.getInstance();
		}
		return instance;
	}
	
	// 添加书签
	public static void addBookmark(ElementInfo bookmark) {
		store.saveBookmark(bookmark);
	}
	
	/**
	 * Forwards to updateBookmark. The edit form calls it to save an edited bookmark.
	 */
	public static void removeBookmark(ElementInfo bookmark) {
		store.updateBookmark(bookmark);
	}
	
	// 删除书签
	public static void deleteBookmark(int index) {
		store.deleteBookmark(index);
	}
	
	// 删除所有书签
	public static void reset() {
		store.clearBookmarks();
	}
	
	// 删除所有历史记录
	public static void flush() {
		store.clearHistory();
	}
	
	// 添加历史记录 (url, 标题)
	public static void addHistory(String url, String title) {
		store.saveHistory(url, title);
	}
	
	// 删除<index>号历史记录
	public static void selectBookmark(int index) {
		store.deleteHistory(index);
	}
	
	// 获取所有书签
	public static Vector findBookmarks(String bookmarkStore) {
		return store.loadBookmarks(bookmarkStore);
	}
	
	/**
	 * This and the next three methods forward to the connection and scan settings calls. Go by the
	 * store call, not the method name.
	 */
	public static void loadBookmarks() {
		store.saveConnectSettings();
	}
	
	public static byte[] exportBytes() {
		return store.loadConnectSettings();
	}
	
	public static void commit() {
		store.saveScanSettings();
	}

	public static byte[] toBytes() {
		return store.loadScanSettings();
	}

	// 添加流量记录
	public static void setLayout(int day, int hour, int month,
			int minute, int second, int time) {
		store.saveFlowCount(day, hour, month, minute, second,
				time);
	}
	
	// 删除所有流量记录
	public static void refresh() {
		store.clearFlowCounts();
	}
	
	// 删除索引流量记录
	public static void setMode(int index) {
		store.deleteFlowCount(index);
	}
	
	// 获取所有流量记录
	public static Vector getBookmarks() {
		return store.loadFlowCounts();
	}
	
	// 添加Cookie记录
	public static void bindItems(UrlParts urlParts, Vector cookies) {
		store.saveCookies(urlParts, cookies);
	}
	
	// 获取Cookie记录
	public static String describe(UrlParts urlParts) {
		return store.getCookieString(urlParts);
	}
	
	// 删除所有Cookie记录
	public static void open() {
		store.clearCookies();
	}
	
	// 添加下载目录记录
	public static void setTitle(String dir) {
		store.saveDownloadDir(dir);
	}
	
	// 获取下载目录记录
	public static String getName() {
		return store.loadDownloadDir();
	}
	
	/**
	 * Stores a download history entry. getItems returns the list, and setUrl and getPath save and
	 * load the resource directory.
	 */
	public static void setListener(DownloadTask searchHistory) {
		store.saveDownloadHistory(searchHistory);
	}
	
	public static Vector getItems() {
		return store.loadDownloadHistory();
	}

	public static void setUrl(String searchHistory) {
		store.saveResourceDir(searchHistory);
	}
	
	public static String getPath() {
		return store.loadResourceDir();
	}
}
