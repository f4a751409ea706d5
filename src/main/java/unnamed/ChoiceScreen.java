/*
 * Shows a pick-one list in a band above the command bar for a settings screen. Up and down keys
 * move a highlight that wraps at both ends. Confirming writes the highlighted index into the
 * Settings field chosen by settingType. Both confirming and cancelling go through close, which
 * rebuilds the parent's items, so the parent must be a BrowserSettingsScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

public final class ChoiceScreen extends Screen {
	private Screen previous = null;

	private Vector items = null;

	/**
	 * Starts at 0 whatever the current setting is. The index is stored as the setting value, so
	 * the item order must match those values.
	 */
	private int selectedIndex = 0;

	private int itemCount = 0;

	private int settingType;

	private String cancelLabel = "取消";

	private String okLabel = "确定";

	private int topY = 0;

	private int listHeight = 0;

	public ChoiceScreen(Screen parent, Vector choiceItems, int type) {
		previous = parent;
		items = choiceItems;
		settingType = type;
		if (Settings.language != 0) {
			cancelLabel = "Cancel";
			okLabel = "Ok";
		}

		if (items != null) {
			itemCount = items.size();
			listHeight = itemCount * ScreenMetrics.fontHeight;
			// Leaves one font row below the list: 3 items with fontHeight 16 on a 320-pixel screen
			// give listHeight 48 and topY 256.
			topY = ScreenMetrics.screenHeight - listHeight - ScreenMetrics.fontHeight;
		}

	}

	protected final void paint(Graphics g) {
		g.setColor(ColorScheme.bgColor);
		g.fillRect(0, topY, ScreenMetrics.screenWidth, listHeight);
		g.setColor(ColorScheme.accentColor);
		g.fillRect(0, topY, ScreenMetrics.screenWidth, listHeight);
		if (items != null) {
			for (int i = 0; i < itemCount; ++i) {
				int itemY = topY + i * ScreenMetrics.fontHeight;
				if (selectedIndex == i) {
					g.setColor(928070);
					g.fillRect(0, itemY, ScreenMetrics.screenWidth, ScreenMetrics.fontHeight);
				}

				g.setColor(ColorScheme.highlightTextColor);
				g.drawString(items.elementAt(i).toString(), 10, itemY, Graphics.TOP | Graphics.LEFT);
			}
		}

		CommandBar.drawBackground(g);
		CommandBar.drawLeftLabel(g, okLabel);
		CommandBar.drawRightLabel(g, cancelLabel);
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
			case -7:
				close();
				break;
			case -6:
				this.saveAndClose();
				break;
			case -5:
				this.saveAndClose();
				return;
			case -4:
			case -3:
			default:
				break;
			case -2:
				this.selectNext();
				return;
			case -1:
				this.selectPrevious();
				return;
		}

	}

	public final void onKeyRepeated(int keyCode) {
		switch (keyCode) {
			case -2:
				selectNext();
				break;
			case -1:
				selectPrevious();
				return;
		}

	}

	private void saveAndClose() {
		switch (settingType) {
			case 0:
				Settings.mode = (byte) selectedIndex;
				break;
			case 4:
				Settings.language = (byte) selectedIndex;
				break;
			case 5:
				Settings.fontIndex = (byte) selectedIndex;
		}

		this.close();
	}

	// moves to the next item, wrapping around to the first
	private void selectNext() {
		// The comparison sees the old index. With 3 items, index 2 gives 2 >= 2 and wraps to 0,
		// while index 1 keeps the incremented value 2.
		selectedIndex = selectedIndex++ >= items.size() - 1 ? 0 : selectedIndex;
	}

	// moves to the previous item, wrapping around to the last
	private void selectPrevious() {
		selectedIndex = selectedIndex-- <= 0 ? items.size() - 1 : selectedIndex;
	}

	private void close() {
		((BrowserSettingsScreen) previous).buildItems();
		// Only type 5, which writes fontIndex, recomputes the screen metrics.
		if (settingType != 4 && settingType == 5) {
			ScreenMetrics.updateFont();
		}

		// onScreenChanged, not replaceScreen, so the layout is worked out again with the new font
		// and the screen repaints.
		BaseCanvas.instance.onScreenChanged(previous);
	}
}
