/*
 * Shows a confirmation dialog in the bottom band of the screen: a title, a wrapped message and two
 * command labels, in Chinese or English depending on Settings.language. The constructor and
 * setMessage both call layoutDialog, which sizes the band from the number of wrapped lines, and
 * paint draws inside that band. onKeyPressed either returns to the parent screen or, for key code
 * -6, runs the action chosen by kind against the parent. The parent passed in must therefore be of
 * the type that kind casts it to.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;
import com.prirono.frame.qjyMainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AlertDialog extends Screen {
	private Screen previous = null;

	private String title = "提示:";

	private int titleWidth;

	private Vector lines;

	private String okLabel;

	private String cancelLabel;

	private int dialogTop;

	private int dialogHeight;

	private int textX;

	private int textY;

	private int textWidth;

	/**
	 * Picks the key -6 action in onKeyPressed. Kinds 2 and 3 cast previous to BookmarkListScreen,
	 * 6 to TrafficScreen, and 7 and 8 to HistoryScreen. A kind outside 0–8 keeps the constructor's
	 * default geometry and draws no message.
	 */
	private int kind;

	public AlertDialog(int kindOfDialog, Screen parent) {
		okLabel = "确定";
		cancelLabel = "取消";
		if (Settings.language != 0) {
			title = "Prompt:";
			okLabel = "Ok";
			cancelLabel = "Cancel";
		}
		titleWidth = ScreenMetrics.font.stringWidth(title);
		lines = new Vector();
		textWidth = ScreenMetrics.screenWidth - (ScreenMetrics.leftMargin << 1);
		// For every listed kind, layoutDialog immediately replaces this geometry.
		dialogHeight = ScreenMetrics.screenHeight / 4;
		dialogTop = ScreenMetrics.screenHeight * 3 / 4;
		textY = dialogTop + (ScreenMetrics.bottomOffset << 1);
		textX = ScreenMetrics.leftMargin;
		kind = kindOfDialog;
		previous = parent;
		// Runs while lines is still empty, so the first layout reserves one text line until
		// setMessage supplies the real text.
		this.layoutDialog();
	}

	public final void setMessage(String msg) {
		lines = MenuEntry.wrapText(msg, textWidth);
		this.layoutDialog();
	}

	private void layoutDialog() {
		switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				int lineCount;
				if ((lineCount = lines.size()) == 0) {
					lineCount = 1;
				}

				// The band is two font rows taller than the text, plus bottomOffset twice. With 3
				// lines, fontHeight 16 and bottomOffset 4 on a 320-pixel screen, the height is 88,
				// the top is 232 and the text starts at 252, one row under the title.
				dialogHeight = ScreenMetrics.bottomOffset + ScreenMetrics.bottomOffset + (lineCount + 2) * ScreenMetrics.fontHeight;
				dialogTop = ScreenMetrics.screenHeight - dialogHeight;
				textY = dialogTop + ScreenMetrics.bottomOffset + ScreenMetrics.fontHeight;
				break;
			default:
		}

	}

	protected final void paint(Graphics g) {
		g.setColor(ColorScheme.bgColor);
		g.fillRect(0, this.dialogTop, ScreenMetrics.screenWidth, this.dialogHeight);
		if (TitleBar.backgroundImage != null) {
			g.drawImage(TitleBar.backgroundImage, 0, this.dialogTop, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(TitleBar.backgroundColor);
			g.fillRect(0, this.dialogTop, ScreenMetrics.screenWidth, ScreenMetrics.textHeight);
		}

		g.setColor(ColorScheme.highlightTextColor);
		g.drawString(this.title, (ScreenMetrics.screenWidth - this.titleWidth) / 2, this.dialogTop, Graphics.TOP | Graphics.LEFT);
		switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				g.setColor(0);
				int lineCount = this.lines.size();
				int y = this.textY;

				for (int i = 0; i < lineCount; ++i) {
					String line = (String) this.lines.elementAt(i);
					// centre every line except the last of a multi-line message
					if (lineCount == 1 || lineCount > 1 && i < lineCount - 1) {
						int lineWidth;
						if ((lineWidth = ScreenMetrics.font.stringWidth(line)) < this.textWidth) {
							// textX is a field, so a line that is not centred reuses the x of the
							// last centred line, whether from this paint or an earlier one.
							this.textX = (ScreenMetrics.screenWidth - lineWidth) / 2;
						}
					}

					g.drawString(line, this.textX, y, Graphics.TOP | Graphics.LEFT);
					y += ScreenMetrics.fontHeight;
				}
		}

		CommandBar.drawBackground(g);
		CommandBar.drawLeftLabel(g, this.okLabel);
		CommandBar.drawRightLabel(g, this.cancelLabel);
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
			case -7:
				// The right key (取消) closes every dialog that shows it; kind 0 has nothing to cancel.
				switch (kind) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						BaseCanvas.instance.replaceScreen(previous);
						break;
					default:
				}
				break;
			case -6:
				switch (kind) {
					case 0:
						BaseCanvas.instance.replaceScreen(previous);
						break;
					default:
						break;
					case 1:
						// The app is told to shut down with destroyApp(false), and the screen is
						// still switched back afterwards.
						qjyMainMIDlet.instance.destroyApp(false);
						BaseCanvas.instance.replaceScreen(previous);
						break;
					case 2:
						BookmarkListScreen bookmarks = (BookmarkListScreen) previous;
						bookmarks.deleteSelected();
						BaseCanvas.instance.onScreenChanged(bookmarks);
						break;
					case 3:
						BookmarkListScreen bookmarkList = (BookmarkListScreen) previous;
						bookmarkList.clearAll();
						BaseCanvas.instance.onScreenChanged(bookmarkList);
						break;
					case 4:
						StorageFacade.getInstance();
						StorageFacade.updateBookmark(EditBookmarkForm.current.bookmark);
						// The overwritten entry shows at once when the list is behind the dialog.
						if (previous instanceof BookmarkListScreen) {
							((BookmarkListScreen) previous).reload();
						}
						BaseCanvas.instance.onScreenChanged(previous);
						break;
					case 5:
						// Hands the display to the bookmark form itself rather than returning to
						// previous.
						qjyMainMIDlet.instance.showDisplayable(EditBookmarkForm.current);
						break;
					case 6:
						TrafficScreen traffic = (TrafficScreen) previous;
						TrafficScreen.resetStats();
						TrafficScreen.initStats();
						BaseCanvas.instance.onScreenChanged(traffic);
						break;
					case 7:
						HistoryScreen history = (HistoryScreen) previous;
						history.deleteSelected();
						BaseCanvas.instance.onScreenChanged(history);
						break;
					case 8:
						HistoryScreen historyList = (HistoryScreen) previous;
						historyList.clearAll();
						BaseCanvas.instance.onScreenChanged(historyList);
				}
				break;
			default:
				break;
		}
		// Layout is recomputed after every key, even after the screen has been switched away.
		this.layoutDialog();
	}

	public final void onKeyRepeated(int keyCode) {
		this.layoutDialog();
	}
}
