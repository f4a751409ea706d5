package unnamed;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/**
 * Clear records (menu 23). Shows itself on construction with one row per record kind: bookmarks,
 * history, cookies and traffic. Up/down move, fire ticks or unticks a row, the left soft key clears
 * the ticked kinds and the right one returns to the screen it came from without clearing.
 */
public final class ClearRecordScreen extends Screen {
	private Screen previous = null;
	private String[] names = { "书签", "历史记录", "Cookies", "流量统计" };
	private boolean[] checked = new boolean[4];
	private int selectedIndex = 0;
	private String screenTitle = "清除记录";
	private String clearLabel = "清除";
	private String backLabel = "返回";

	public ClearRecordScreen(Screen previous) {
		this.previous = previous;
		if (Settings.language != 0) {
			names = new String[] { "Bookmarks", "History", "Cookies", "Traffic" };
			screenTitle = "Clear records";
			clearLabel = "Clear";
			backLabel = "Back";
		}
		BaseCanvas.instance.onScreenChanged(this);
	}

	protected final void paint(Graphics g) {
		ScreenPainter.getInstance();
		ScreenPainter.fillBackground(g);
		int boxSize = ScreenMetrics.fontHeight - 4;
		for (int i = 0; i < names.length; i++) {
			int y = ScreenMetrics.barHeight + i * ScreenMetrics.fontHeight + 3;
			if (selectedIndex == i) {
				g.setColor(ColorScheme.accentColor);
				g.fillRoundRect(0, y, ScreenMetrics.screenWidth, ScreenMetrics.fontHeight, 5, 5);
				g.setColor(ColorScheme.highlightTextColor);
			} else {
				g.setColor(ColorScheme.textColor);
			}
			g.drawRect(5, y + 2, boxSize, boxSize);
			if (checked[i]) {
				g.fillRect(8, y + 5, boxSize - 5, boxSize - 5);
			}
			g.drawString(names[i], 10 + boxSize, y, Graphics.TOP | Graphics.LEFT);
		}

		TitleBar.title = screenTitle;
		TitleBar.paint(g);
		CommandBar.drawBackground(g);
		CommandBar.drawLeftLabel(g, clearLabel);
		CommandBar.drawRightLabel(g, backLabel);
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
			case -1:
			case 50:
				selectedIndex = selectedIndex <= 0 ? names.length - 1 : selectedIndex - 1;
				break;
			case -2:
			case 56:
				selectedIndex = selectedIndex >= names.length - 1 ? 0 : selectedIndex + 1;
				break;
			case -5:
			case 53:
				checked[selectedIndex] = !checked[selectedIndex];
				break;
			case -6:
				clearChecked();
				BaseCanvas.instance.onScreenChanged(previous);
				break;
			case -7:
				BaseCanvas.instance.onScreenChanged(previous);
				break;
		}
	}

	public final void onKeyRepeated(int keyCode) {
	}

	// Clears each ticked kind through the storage facade.
	private void clearChecked() {
		StorageFacade.getInstance();
		if (checked[0]) {
			StorageFacade.clearBookmarks();
		}
		if (checked[1]) {
			StorageFacade.clearHistory();
		}
		if (checked[2]) {
			StorageFacade.clearCookies();
		}
		if (checked[3]) {
			// Also zeroes the counters in memory, so the next exit does not write them back.
			TrafficScreen.resetStats();
		}
	}
}
