package unnamed;

/**
 * Names a downloaded file by the Content-Type of its download (DownloadTask.run). Each row is
 * {extension, MIME subtype}: the part of the type after "/" is looked up in the second column and
 * the first row that matches gives the extension. A subtype not listed here keeps the name the URL
 * gave, so a .res package served as application/octet-stream stays .res.
 */
public final class MimeTypes {
	public static String[][] mapping = {
		{ "jar", "java-archive" },
		{ "jar", "x-java-archive" },
		{ "jad", "vnd.sun.j2me.app-descriptor" },
		{ "res", "x-qjy-res" },
		{ "png", "png" },
		{ "gif", "gif" },
		{ "jpg", "jpeg" },
		{ "jpg", "jpg" },
		{ "bmp", "bmp" },
		{ "wbmp", "vnd.wap.wbmp" },
		{ "mid", "midi" },
		{ "mid", "mid" },
		{ "mp3", "mpeg" },
		{ "mp3", "mp3" },
		{ "amr", "amr" },
		{ "wav", "x-wav" },
		{ "wav", "wav" },
		{ "txt", "plain" },
		{ "zip", "zip" },
		{ "zip", "x-zip-compressed" }
	};
}
