/*
 * Static pass-through to AppStorage for bookmarks, history, connection and scan settings, traffic
 * counts, cookies, the download directory and history, and the resource directory. Every method
 * forwards to the store field, which only the first getInstance call fills. getInstance must
 * therefore run before any other method, or that call throws NullPointerException. None of the
 * methods adds logic, so results come straight from AppStorage.
 */
package unnamed;

import java.util.Vector;

public final class StorageFacade {

	// 外观类
	// 主要管理对应用程序数据的读取、持久化
	private static StorageFacade instance = null;
	private static AppStorage store = null;

	// 实例化单例
	public static StorageFacade getInstance() {
		// The first call creates the facade and fetches the AppStorage instance; later calls
		// return the same object.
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
	
	public static void updateBookmark(ElementInfo bookmark) {
		store.updateBookmark(bookmark);
	}
	
	// 删除书签
	public static void deleteBookmark(int index) {
		store.deleteBookmark(index);
	}
	
	// 删除所有书签
	public static void clearBookmarks() {
		store.clearBookmarks();
	}
	
	// 删除所有历史记录
	public static void clearHistory() {
		store.clearHistory();
	}
	
	// 添加历史记录 (url, 标题)
	public static void addHistory(String url, String title) {
		store.saveHistory(url, title);
	}
	
	// 删除<index>号历史记录
	public static void deleteHistory(int index) {
		store.deleteHistory(index);
	}
	
	// 获取所有书签
	public static Vector loadBookmarks(String bookmarkStore) {
		// The store name is passed through unchanged, for example AppStorage.BOOKMARK_STORE from
		// the bookmark form.
		return store.loadBookmarks(bookmarkStore);
	}
	
	public static void saveConnectSettings() {
		store.saveConnectSettings();
	}
	
	public static byte[] loadConnectSettings() {
		return store.loadConnectSettings();
	}
	
	public static void saveScanSettings() {
		store.saveScanSettings();
	}

	public static byte[] loadScanSettings() {
		return store.loadScanSettings();
	}

	// 添加流量记录
	public static void saveFlowCount(int totalTraffic, int totalSpare, int totalDownloads,
			int sessionTraffic, int sessionSpare, int sessionDownloads) {
		// The six counts are forwarded in the same order they arrive.
		store.saveFlowCount(totalTraffic, totalSpare, totalDownloads, sessionTraffic, sessionSpare,
				sessionDownloads);
	}
	
	// 删除所有流量记录
	public static void clearFlowCounts() {
		store.clearFlowCounts();
	}
	
	// 删除索引流量记录
	public static void deleteFlowCount(int index) {
		store.deleteFlowCount(index);
	}
	
	// 获取所有流量记录
	public static Vector loadFlowCounts() {
		return store.loadFlowCounts();
	}
	
	// 添加Cookie记录
	public static void saveCookies(UrlParts urlParts, Vector cookies) {
		store.saveCookies(urlParts, cookies);
	}
	
	// 获取Cookie记录
	public static String getCookieString(UrlParts urlParts) {
		// Returns whatever string AppStorage builds for these URL parts.
		return store.getCookieString(urlParts);
	}
	
	// 删除所有Cookie记录
	public static void clearCookies() {
		store.clearCookies();
	}
	
	// 添加下载目录记录
	public static void saveDownloadDir(String dir) {
		store.saveDownloadDir(dir);
	}
	
	// 获取下载目录记录
	public static String loadDownloadDir() {
		return store.loadDownloadDir();
	}
	
	/**
	 * Stores a download history entry.
	 */
	public static void saveDownloadHistory(DownloadTask task) {
		store.saveDownloadHistory(task);
	}
	
	public static Vector loadDownloadHistory() {
		return store.loadDownloadHistory();
	}

	public static void saveResourceDir(String dir) {
		store.saveResourceDir(dir);
	}
	
	public static String loadResourceDir() {
		return store.loadResourceDir();
	}
}
