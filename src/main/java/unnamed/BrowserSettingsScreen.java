package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/**
 * Browser settings (menu 27): page cache level (Settings.levels[Settings.mode]), language and font,
 * each with its current value. Fire or the left soft key opens a ChoiceScreen of type 0, 4 or 5 for
 * the selected row; ChoiceScreen writes the Settings field and calls buildItems() on return. The
 * right soft key saves the settings (StorageFacade.commit) and returns to the screen it came from,
 * whose page is laid out again in the chosen font.
 */
public final class BrowserSettingsScreen extends Screen {
	private Screen previous = null;
	private String[] rows = null;
	private int selectedIndex = 0;
	private String screenTitle = null;
	private String selectLabel = null;
	private String backLabel = null;

	public BrowserSettingsScreen(Screen previous) {
		this.previous = previous;
		buildItems();
	}

	/**
	 * Builds the rows and labels from the current settings, in the current language.
	 */
	public final void buildItems() {
		String level = String.valueOf(Settings.levels[Settings.mode]);
		if (Settings.language == 0) {
			screenTitle = "浏览设置";
			selectLabel = "选择";
			backLabel = "返回";
			rows = new String[] { "页面缓存: " + level, "语言: " + Settings.languageNamesZh[Settings.language],
					"字体: " + Settings.fontNamesZh[Settings.fontIndex] };
		} else {
			screenTitle = "Browser settings";
			selectLabel = "Select";
			backLabel = "Back";
			rows = new String[] { "Page cache : " + level, "Language : " + Settings.languageNamesEn[Settings.language],
					"Font : " + Settings.fontNamesEn[Settings.fontIndex] };
		}
	}

	protected final void paint(Graphics g) {
		ScreenPainter.getInstance();
		ScreenPainter.fillBackground(g);
		for (int i = 0; i < rows.length; i++) {
			int y = ScreenMetrics.barHeight + i * ScreenMetrics.fontHeight + 3;
			if (selectedIndex == i) {
				g.setColor(ColorScheme.accentColor);
				g.fillRoundRect(0, y, ScreenMetrics.screenWidth, ScreenMetrics.fontHeight, 5, 5);
				g.setColor(ColorScheme.highlightTextColor);
			} else {
				g.setColor(ColorScheme.textColor);
			}
			g.drawString(rows[i], 5, y, Graphics.TOP | Graphics.LEFT);
		}

		TitleBar.title = screenTitle;
		TitleBar.paint(g);
		CommandBar.drawBackground(g);
		CommandBar.drawLeftLabel(g, selectLabel);
		CommandBar.drawRightLabel(g, backLabel);
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
			case -1:
			case 50:
				selectedIndex = selectedIndex <= 0 ? rows.length - 1 : selectedIndex - 1;
				break;
			case -2:
			case 56:
				selectedIndex = selectedIndex >= rows.length - 1 ? 0 : selectedIndex + 1;
				break;
			case -5:
			case 53:
			case -6:
				openChoice();
				break;
			case -7:
				StorageFacade.getInstance();
				StorageFacade.saveScanSettings();
				// the page it came from is wrapped again in the font now chosen
				if (previous instanceof BrowserScreen) {
					((BrowserScreen) previous).getPage().getLoader().rebuildLayout();
				}
				BaseCanvas.instance.onScreenChanged(previous);
				break;
		}
	}

	public final void onKeyRepeated(int keyCode) {
	}

	// Opens the choice list of the selected row: type 0 cache level, 4 language, 5 font.
	private void openChoice() {
		Vector choices = new Vector();
		int type;
		if (selectedIndex == 0) {
			type = 0;
			for (int i = 0; i < Settings.levels.length; i++) {
				choices.addElement(String.valueOf(Settings.levels[i]));
			}
		} else {
			String[] names;
			if (selectedIndex == 1) {
				type = 4;
				names = Settings.language == 0 ? Settings.languageNamesZh : Settings.languageNamesEn;
			} else {
				type = 5;
				names = Settings.language == 0 ? Settings.fontNamesZh : Settings.fontNamesEn;
			}
			for (int i = 0; i < names.length; i++) {
				choices.addElement(names[i]);
			}
		}
		BaseCanvas.instance.onScreenChanged(new ChoiceScreen(this, choices, type));
	}
}
