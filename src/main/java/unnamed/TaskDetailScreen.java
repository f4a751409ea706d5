package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/**
 * Details of one download task (menu 72 of the download manager): name, URL, size, bytes done and
 * local path. The task is null when no row was found; the screen then says so. The right soft key
 * returns to the download manager.
 */
public final class TaskDetailScreen extends Screen {
	private DownloadScreen parent = null;
	private Vector lines = new Vector();
	private String detailTitle = "任务详情";
	private String backLabel = "返回";

	public TaskDetailScreen(DownloadScreen parent, DownloadTask task) {
		this.parent = parent;
		String nameLabel = "文件名: ";
		String urlLabel = "网址: ";
		String sizeLabel = "大小: ";
		String doneLabel = "已下载: ";
		String pathLabel = "保存位置: ";
		String noTask = "没有选中的任务";
		if (Settings.language != 0) {
			detailTitle = "Task detail";
			backLabel = "Back";
			nameLabel = "Name : ";
			urlLabel = "Url : ";
			sizeLabel = "Size : ";
			doneLabel = "Done : ";
			pathLabel = "Path : ";
			noTask = "No task selected";
		}

		int width = ScreenMetrics.screenWidth - (ScreenMetrics.leftMargin << 1);
		if (task == null) {
			addLines(noTask, width);
		} else {
			UnitFormatter.getInstance();
			addLines(nameLabel + task.getFileName(), width);
			addLines(urlLabel + task.getUrl(), width);
			addLines(sizeLabel + UnitFormatter.formatSize(task.getTotalSize()), width);
			addLines(doneLabel + UnitFormatter.formatSize(task.getDownloaded()), width);
			addLines(pathLabel + task.getLocalUrl(), width);
		}
	}

	// Wraps one labelled value into screen-wide lines.
	private void addLines(String text, int width) {
		Vector wrapped = MenuEntry.wrapText(text, width);
		for (int i = 0; i < wrapped.size(); i++) {
			lines.addElement(wrapped.elementAt(i));
		}
	}

	protected final void paint(Graphics g) {
		ScreenPainter.getInstance();
		ScreenPainter.fillBackground(g);
		g.setColor(ColorScheme.textColor);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), ScreenMetrics.leftMargin, ScreenMetrics.barHeight + i * ScreenMetrics.fontHeight, Graphics.TOP | Graphics.LEFT);
		}

		TitleBar.title = detailTitle;
		TitleBar.paint(g);
		CommandBar.drawBackground(g);
		CommandBar.drawRightLabel(g, backLabel);
	}

	public final void onKeyPressed(int key) {
		if (key == -7) {
			BaseCanvas.instance.onScreenChanged(parent);
		}
	}

	public final void onKeyRepeated(int key) {
	}
}
