package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;

/**
 * One row in the download list that also runs its own transfer thread; the owner screen holds the
 * pending and finished lists this row moves between.
 */
public final class DownloadTask extends BaseItem implements Runnable {

	// 内容连接
	private HttpConnection	connection		= null;

	// 任务索引
	private int				index			= 0;

	// 缓冲区大小
	private int				bufferSize		= 0x41D8;

	// 显示进度
	private boolean			showProgress	= true;

	// 是否有效
	private boolean			active			= true;

	// 是否停止下载
	private boolean			stopped			= false;

	// 是否正在执行
	private boolean			downloading		= true;

	// 取消下载是否删除文件
	private boolean			deleteOnCancel	= false;

	// 远程连接地址
	private String			url				= "";

	// 本地存储地址
	private String			localPath		= "";

	// 下载内容大小
	private int				totalSize		= 0;

	// 已下载大小
	private int				downloaded		= 0;

	// 文件名
	private String			fileName		= "";

	// 内容大小格式化
	private String			sizeText		= "";

	// 本地下载链接
	private String			localUrl		= "";

	// 坐标点
	private int				y				= 0;

	// 高度
	private int				height			= 0;

	// 父级容器
	private DownloadScreen	owner			= null;

	// 任务构造器
	public DownloadTask() {
		super(null);
	}

	// 任务构造器
	public DownloadTask(HttpConnection connection) {
		super(null);
		this.connection = connection;
		(new Thread(this)).start();
	}

	// 任务构造器
	public DownloadTask(HttpConnection connection, DownloadScreen screen, String url) {
		super(null);
		this.owner = screen;
		this.connection = connection;
		this.url = url;
		// The task is registered as pending before its thread starts, so the row is listed while
		// bytes arrive; later removals look it up by index.
		screen.addPendingTask(this);
		(new Thread(this)).start();
	}

	// 下载线程执行方法
	public final void run() {
		// The outer loop ends only once stopped is set, which completion, failure and cancel all
		// do.
		while (true) {
			if (stopped) {
				return;
			}
			HttpConnection connection = this.connection;
			// The long content length is narrowed to int; -1 means the server sent no length.
			this.totalSize = (int) connection.getLength();
			UnitFormatter.getInstance();
			this.sizeText = UnitFormatter.formatSize(this.totalSize);
			FileConnection fileConnection = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				String mimeType = connection.getType();
				// "text/plain" gives "plain"; with no slash, indexOf is -1 and the whole type is
				// kept.
				String contentType = mimeType.substring(mimeType.indexOf("/") + 1);
				String sourceUrl = this.url;
				String fileName = sourceUrl.substring(sourceUrl.lastIndexOf('/') + 1);
				if (fileName.indexOf("?") != -1) {
					fileName = fileName.substring(0, fileName.indexOf("?"));
				}
				// Everything after the first dot counts as the extension, so "a.tar.gz" gives
				// "tar.gz"; a name with no dot yields itself.
				String extension = fileName.substring(fileName.indexOf(".") + 1);
				// 按内容类型修正文件扩展名
				String[][] mimeMap;
				// Rows are {extension, subtype}. The first row whose subtype matches wins: the
				// name is kept if its extension already matches, otherwise everything after the
				// first dot is replaced by the row's extension (a name with no dot gets a dot and
				// the extension appended).
				int mimeMapLen = (mimeMap = MimeTypes.mapping).length;
				int i = 0;
				while (true) {
					if (i < mimeMapLen) {
						if (contentType.equals(mimeMap[i][1])) {
							if (extension.equals(mimeMap[i][0])) {
								break;
							}
							fileName = (fileName.indexOf(".") == -1 ? fileName.concat(".") : fileName.substring(0, fileName.indexOf(".") + 1)).concat(mimeMap[i][0]);
							break;
						}
						i++;
						continue;
					}
					break;
				}
				this.fileName = fileName;
				StringBuffer stringBuffer;
				(stringBuffer = new StringBuffer(FileStorage.getInstance().getDownloadDir())).append(this.fileName);
				this.localPath = stringBuffer.toString();
				StringBuffer fileUrl;
				// "file://localhost/c/qjyDownload/a.jar" gives "file:///c/qjyDownload/a.jar": the '/'
				// after the host is kept.
				(fileUrl = new StringBuffer("file://")).append(this.localPath.substring(this.localPath.indexOf("localhost/") + "localhost".length()));
				this.localUrl = fileUrl.toString();
				// As in FileStorage.writeFile, an existing file is deleted first (create() throws on an
				// existing file), then the file is created afresh.
				if ((fileConnection = (FileConnection) Connector.open(stringBuffer.toString(), Connector.READ_WRITE, true)).exists()
						&& fileConnection.availableSize() > 0x0L) {
					fileConnection.delete();
				}
				fileConnection.create();
				byte[] databuffer = new byte[this.bufferSize];
				int byteswritten = 0;
				int bytesread = 0;
				inputStream = connection.openDataInputStream();
				outputStream = fileConnection.openOutputStream();
				while (true) {
					if ((bytesread = inputStream.read(databuffer, 0, this.bufferSize)) == -1) {
						// With no content length (-1) or an empty one, the end of the stream is the
						// end of the file: the total becomes the count and the check below
						// completes the task.
						if (this.totalSize > 0 || !this.downloading) {
							break;
						}
						this.totalSize = this.downloaded;
						bytesread = 0;
					}
					// After cancel, the remaining data is still read but not written, and each
					// such chunk deletes the file again when deleteOnCancel is set.
					if (!this.downloading) {
						if (this.deleteOnCancel) {
							try {
								fileConnection.delete();
							} catch (IOException ex) {
							}
						}
						continue;
					}
					byte[] t = new byte[bytesread];
					System.arraycopy(databuffer, 0, t, 0, bytesread);
					outputStream.write(t, 0, t.length);
					byteswritten = byteswritten + bytesread;
					this.downloaded = byteswritten;
					// Traffic counts (TrafficScreen): total downloads, this month's, this session's.
					Settings.totalDownloads += bytesread;
					Settings.monthDownloads += bytesread;
					Settings.sessionDownloads += bytesread;
					// Completion is decided by the byte count reaching the content length (by end of
					// stream when there is none); the task then moves from pending to finished, and
					// ".res" files are loaded at once.
					if (this.totalSize >= 0 && this.downloaded >= this.totalSize) {
						this.stopped = true;
						this.downloading = false;
						this.active = true;
						this.showProgress = false;
						this.owner.removeTask(this.owner.getPendingTasks(), this.index);
						this.owner.addFinishedTask(this);
						if (this.fileName.trim().endsWith(".res")) {
							PackageLoader.getInstance().load(this.localPath);
						}
						break;
					}
					BaseCanvas.instance.repaint();
				}
			} catch (Exception ex) {
				// stopped is set first so the outer loop ends after cleanup; cancel then takes the
				// row off the pending list.
				ex.printStackTrace();
				this.stopped = true;
				BaseCanvas.instance.onScreenChanged(new MessagePopup(BaseCanvas.instance.getCurrentScreen(), "下载失败!"));
				cancel();
			} finally {
				// Closes run output, input, HTTP, then file; an IOException from one skips closing
				// the rest.
				try {
					if (outputStream != null) {
						outputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
					if (connection != null) {
						connection.close();
					}
					if (fileConnection != null) {
						fileConnection.close();
					}
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * While downloading, the bar width is downloaded/total of the screen: 3000 of 12000 bytes on a
	 * 240-pixel screen fills 60 pixels. Rows that are done but inactive draw only their
	 * background.
	 */
	public final void paint(Graphics g) {
		// DownloadScreen marks the chosen row with setSelected.
		if (isSelected()) {
			g.setColor(3830999);
		} else {
			g.setColor(12242932);
		}
		g.fillRect(0, this.y, ScreenMetrics.screenWidth, this.height);
		UnitFormatter.getInstance();
		String sizes = UnitFormatter.formatSize(this.downloaded);
		if (this.showProgress) {
			g.setColor(3830999);
			if (this.totalSize > 0) {
				// Skipped when the length is zero or unknown, so no bar is drawn without a total.
				g.fillRect(0, this.y, (int) (((double) this.downloaded / (double) this.totalSize) * ScreenMetrics.screenWidth), this.height);
			}
			g.setColor(16777215);
			g.drawString(this.fileName, ScreenMetrics.leftMargin, this.y, Graphics.TOP | Graphics.LEFT);
			StringBuffer stringBuffer;
			(stringBuffer = new StringBuffer(sizes)).append(" / ");
			stringBuffer.append(this.sizeText);
			g.drawString(stringBuffer.toString(), (ScreenMetrics.screenWidth - ScreenMetrics.font.stringWidth(stringBuffer.toString())) / 2, this.y + ScreenMetrics.fontHeight, Graphics.TOP | Graphics.LEFT);
		} else {
			if (!this.active) {
				return;
			}
			g.setColor(255);
			int tw = ScreenMetrics.screenWidth - ScreenMetrics.padding - ScreenMetrics.font.stringWidth(sizes);
			String af = this.fileName;
			if (ScreenMetrics.font.stringWidth(af) > tw - ScreenMetrics.leftMargin) {
				af = (String) MenuEntry.wrapText(af, tw - ScreenMetrics.leftMargin).elementAt(0);
				// A name too wide for the space left of the size keeps its first wrapped line,
				// with the last two characters replaced by "...".
				af = new StringBuffer(String.valueOf(af.substring(0, af.length() - 2))).append("...").toString();
			}
			g.drawString(af, ScreenMetrics.leftMargin, this.y + ScreenMetrics.leftMargin, Graphics.TOP | Graphics.LEFT);
			g.drawString(sizes, tw, this.y + ScreenMetrics.leftMargin, Graphics.TOP | Graphics.LEFT);
		}
	}

	// 更新状态
	public final void update(int id) {
	}

	// 取消任务
	public final void cancel() {
		// Also reached from the failure path; the thread sees downloading turn false and stops
		// writing.
		this.downloading = false;
		this.downloaded = 0;
		this.stopped = true;
		this.active = false;
		this.showProgress = false;
		this.deleteOnCancel = true;
		this.owner.removeTask(this.owner.getPendingTasks(), this.index);
	}

	// 获取文件名
	public final String getFileName() {
		return this.fileName;
	}

	// 设置文件名
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	// 获取内容大小
	public final int getTotalSize() {
		return this.totalSize;
	}

	// 设置内容大小
	public final void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	// 获取已下载大小
	public final int getDownloaded() {
		return this.downloaded;
	}

	// 设置已下载大小
	public final void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	// 获取索引
	public final int getIndex() {
		return this.index;
	}

	// 设置索引
	public final void setIndex(int index) {
		this.index = index;
	}

	// 隐藏进度条
	public final void hideProgress(boolean flag) {
		// The flag argument is ignored; progress is always hidden.
		this.showProgress = false;
	}

	// 获取是否有效
	public final boolean isActive() {
		return this.active;
	}

	// 设置是否有效
	public final void setActive(boolean isValid) {
		this.active = isValid;
	}

	// 获取本地连接
	public final String getLocalUrl() {
		return this.localUrl;
	}

	// 设置本地连接
	public final void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	// 获取远程连接
	public final String getUrl() {
		return this.url;
	}

	// 设置远程连接
	public final void setUrl(String url) {
		this.url = url;
	}

	// 获取Y轴
	public final int getY() {
		return this.y;
	}

	// 设置Y轴
	public final void setY(int y) {
		this.y = y;
	}

	// 获取高度
	public final int getHeight() {
		return this.height;
	}

	// 设置高度
	public final void setHeight(int height) {
		this.height = height;
	}
}
