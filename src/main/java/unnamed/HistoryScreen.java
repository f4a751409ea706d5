package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/**
 * Screen listing the browsing history.
 */
public final class HistoryScreen extends Screen
{
	/**
	 * Set by every constructor call, so it refers to the most recently created history screen.
	 */
	public static HistoryScreen instance = null;
	private LoadingStatus popup = null;
	private ScrollBar scrollBar = null;

	public Vector items = null;
	// The text each row shows (shortened to fit), one per entry of items.
	private Vector titles = null;
	public int selectedIndex = 0;

	private PopupMenu menu = null;

	private String leftSoftKeyLabel = "";
	private String rightSoftKeyLabel = "";

	private int itemCount = 0;
	private int contentHeight = 0;
	private int textX = 10;
	private int highlightX = 0;
	private int maxTextWidth = (ScreenMetrics.padding << 2);

	private int scrollOffset = 0;
	private int selectionY = 0;

	/**
	 * The Constructor
	 */
	public HistoryScreen()
	{
		super();

		instance = this;
		// The index equals the history size, the slot this screen takes if appended to the
		// history.
		setIndex(BaseCanvas.instance.getHistory().size());

		// Context menu entries
		String[] content = null;
		String labelText = null;
		// Settings.language must be 0 or 1; any other value leaves content null and building the
		// entries below throws NullPointerException.
		switch (Settings.language)
		{
			case 0:
			{
				labelText = "查看";
				content = new String[]
				{
					labelText, "删除", "删除全部"
				};
				break;
			}
			case 1:
			{
				labelText = "View";
				content = new String[]
				{
					labelText, "Delete", "Delete all"
				};
				break;
			}
			default:
				break;
		}
		// Ids 61 to 63 are the ones loadItems passes to setItemState.
		MenuEntry[] entries = new MenuEntry[]
		{
			new MenuEntry(61, 0, content[0], false),
			new MenuEntry(62, 0, content[1], false),
			new MenuEntry(63, 0, content[2], false)
		};
		Vector menuEntries = new Vector();
		for (int i = 0; i < entries.length; i++)
		{
			// dispatch switches on the action, which the 4-argument constructor leaves 0
			entries[i].setAction(entries[i].getIndex());
			menuEntries.addElement(entries[i]);
		}
		this.menu = new PopupMenu(this, menuEntries);
		// PopupMenu.paint reads its colours from the theme; group 0 holds the top level.
		ServerConfig menuTheme = new ServerConfig();
		menuTheme.setBgColor(MenuEntry.parseColor("0x205FA5"));
		menuTheme.setColor(MenuEntry.parseColor("0xffffff"));
		menuTheme.setFocusColor(MenuEntry.parseColor("0xFFFF00"));
		menuTheme.setFocusBgColor(MenuEntry.parseColor("0xCCCC00"));
		this.menu.setTheme(menuTheme);

		// Width available for the item text
		maxTextWidth = 
			ScreenMetrics.screenWidth - maxTextWidth
				- (ScreenMetrics.font.charWidth('>') << 1);
		// The highlight starts after "> ", so the arrow stays outside the rounded rectangle.
		highlightX = textX
			+ ScreenMetrics.font.charWidth('>')
			+ ScreenMetrics.font.charWidth(' ');

		// Must run after the menu and maxTextWidth are set. maxTextWidth is screen width minus
		// four paddings minus two '>' widths: 176 - 8 - 12 = 156 with padding 2 and a 6-pixel '>'.
		loadItems();
	}

	/**
	 * Loads the history entries from storage.
	 */
	private void loadItems()
	{
		// Read the stored history
		StorageFacade.getInstance();
		items = StorageFacade.loadBookmarks(AppStorage.HISTORY_STORE);
		selectedIndex = 0;
		// The list is shown from its top again, with the first row selected.
		scrollOffset = 0;
		// The menu entry state follows whether any history exists. With no history, itemCount,
		// contentHeight and scrollBar keep their earlier values.
		if (items == null)
		{
			menu.setItemState(61, true);
			menu.setItemState(62, true);
			menu.setItemState(63, true);
		}
		else
		{
			menu.setItemState(61, false);
			menu.setItemState(62, false);
			menu.setItemState(63, false);
		}
		if (items != null)
		{
			itemCount = items.size();
			// One row per entry: 12 entries at 14 pixels give a 168-pixel scroll range.
			contentHeight = itemCount * ScreenMetrics.fontHeight;
			scrollBar = new ScrollBar();
			scrollBar.setRange(contentHeight);

			// Reverse the stored order for display
			Vector v = items;
			items = new Vector();
			// Reverse so the last stored entry is listed first.
			for (int i = itemCount - 1; i >= 0; i--)
				items.addElement(v.elementAt(i));
			// Truncation fills titles and sets size; the entries keep their full title and URL.
			truncateItems(items);
		}
	}

	/**
	 * Checks each item in the list to ensure the string text
	 * can be displayed in the screen width provided - if it is too
	 * long, subtracts chars until it fits and adds ... to the end
	 * of the truncated string text.
	 * 
	 * @param entries the list of items to be processed.
	 */
	private void truncateItems(Vector entries)
	{
		ElementInfo item = null;
		titles = new Vector();
		int len = entries.size();
		for (int i = 0; i < len; i++)
		{
			// Look at the item text, or the name if there is no item text
			String str = (item = (ElementInfo) entries.elementAt(i)).getText();
			if (str.equals(""))
			{
				str = item.getUrl();
			}

			int truncateLength = str.length();
			// Drop characters from the end, subtracting each one's width, until the rest fits.
			int textSize = ScreenMetrics.font.charsWidth(
				str.toCharArray(), 0, truncateLength);
			while (textSize > maxTextWidth)
			{
				truncateLength--;
				char chr = str.charAt(truncateLength);

				// Subtracts the width of the current char.
				textSize -= ScreenMetrics.font.charWidth(chr);
			}

			// size will be used to set highlight rectangle width
			item.setSize(textSize);

			// Only if the string was actually shortened
			if (truncateLength != 0 && truncateLength < str.length() - 1)
			{
				// Reached only when at least two characters were dropped; one more is removed to
				// make room. A 30-char text that fits at 25 becomes 24 chars plus "...", and size
				// becomes the fitted width plus three dot widths.
				str = str.substring(0, truncateLength - 1) + "...";

				// increase size tag by width of periods
				item.setSize(item.getSize()
					+ (ScreenMetrics.font.charWidth('.') * 3));
			}
			titles.addElement(str.trim());
		}
	}

	protected final void paint(Graphics g)
	{
		ScreenPainter.getInstance();
		ScreenPainter.fillBackground(g);
		String item = null;
		int yPos = 0;
		if (items != null)
		{
			// Draw each item in the list
			for (int i = 0; i < itemCount; i++)
			{
				// Get the text
				int itemWidth = 1;
				ElementInfo elem = null;
				elem = (ElementInfo) items.elementAt(i);
				// The text truncateItems chose, the name when the entry has no title.
				item = (String) titles.elementAt(i);
				// This is the width stored by truncateItems, and it sets the highlight width.
				itemWidth = elem.getSize();
				// Set the vertical position for this item
				yPos = (ScreenMetrics.barHeight
					+ (i * ScreenMetrics.fontHeight) + 3);

				// Draw item name in blue, white for the selected item
				g.setColor(0xFF);
				if (selectedIndex == i)
				{
					// Draw rounded rect, white text
					g.setColor(ColorScheme.accentColor);
					// Rows sit at barHeight + i * fontHeight + 3, shifted by scrollOffset, which
					// becomes negative as the list scrolls down.
					g.fillRoundRect(highlightX, yPos + scrollOffset, itemWidth,
						ScreenMetrics.fontHeight, 5, 5);
					g.setColor(0xFFFFFF);
				}
				g.drawString("> " + item, textX, yPos + scrollOffset,
					Graphics.TOP | Graphics.LEFT);
			}
		}

		// Draw scroll bar if content exceeds listHeight
		if (scrollBar != null && scrollBar.getRange() > ScreenMetrics.listHeight)
			scrollBar.draw(g);

		// Set the title itself, then draw the title bar
		String txt = "历史";
		if (Settings.language != 0)
			txt = "History ";
		TitleBar.title = txt;
		TitleBar.paint(g);

		// If multiple screens active, show frame tab bar
		int count = BaseCanvas.instance.getHistory().size();
		if (count > 1) FrameTabBar.getInstance().paint(g);

		// Draw command bar background graphic
		CommandBar.drawBackground(g);

		// Draw pop-up, if one is active
		if (popup != null && !popup.isFinished()) popup.paint(g);

		// If menu open and focus on it, draw it
		if (menu != null && menu.isSelected() && menu.isFocused()) menu.paint(g);

		// Labels are recomputed on every paint before drawing.
		updateSoftKeyLabels();
		CommandBar.drawLeftLabel(g, leftSoftKeyLabel);
		CommandBar.drawRightLabel(g, rightSoftKeyLabel);
	}

	/**
	 * Updates the soft key labels depending on what elements
	 * are active or visible/open.
	 */
	private void updateSoftKeyLabels()
	{
		// No active popup
		if (popup == null || popup.isFinished())
		{
			// The left label set here is always replaced below by the menu check.
			leftSoftKeyLabel = "菜单";
			rightSoftKeyLabel = "";
		}
		else
		{
			// Popup active, right soft key cancels it
			if (Settings.language == 0)
				rightSoftKeyLabel = "取消";
			else
				rightSoftKeyLabel = "Cancel";
		}
		if (menu != null && menu.isSelected() && menu.isFocused())
		{
			if (Settings.language == 0)
			{
				leftSoftKeyLabel = "选择";
				rightSoftKeyLabel = "取消";
			}
			else
			{
				leftSoftKeyLabel = "Select";
				rightSoftKeyLabel = "Cancel";
			}
		}
		else
		{
			if (Settings.language == 0)
				leftSoftKeyLabel = "菜单";
			else
				leftSoftKeyLabel = "Menu";
		}
	}

	/**
	 * Routes the keystroke to the appropriate handler depending
	 * on what items are active/open.
	 */
	public final void onKeyPressed(int keyCode)
	{
		// Soft keys act on the current labels, which updateSoftKeyLabels refreshes after every key
		// press and paint.
		if (keyCode == -6)
		{
			// If menu softkey, show menu
			if (leftSoftKeyLabel.equals("菜单") || leftSoftKeyLabel.equals("Menu"))
			{
				if (selectedIndex < 0) selectedIndex = 0;
				menu.setSelected(true);
				menu.setFocused(true);
				// The opening key is also passed to the menu.
				menu.update(keyCode);
			}
			else if (menu.isSelected() && menu.isFocused())
			{
				// 选择/Select acts on the focused entry as fire does.
				menu.update(-5);
			}
		}
		else if (keyCode == -7)
		{
			// Clicking right soft key cancels active item
			// and returns to default state
			if ("取消".equals(rightSoftKeyLabel) || "Cancel".equals(rightSoftKeyLabel))
			{
				// An open, focused menu is cancelled before a loading popup.
				if (menu != null && menu.isSelected() && menu.isFocused())
				{
					menu.reset();
				}
				else if (popup != null && !popup.isFinished())
				{
					popup.stopLoading();
				}
			}
		}
		else
		{
			// If menu open and focus on it, let it handle
			if (menu != null && menu.isSelected() && menu.isFocused())
			{
				menu.update(keyCode);
			}
			// Else if tab bar selected, let it handle
			else if (FrameTabBar.getInstance().isSelected()
				&& FrameTabBar.getInstance().isFocused())
			{
				// A focused tab bar takes keys before the list does.
				FrameTabBar.getInstance().update(keyCode);
			}
			else
			{
				// Process any popups, if still active
				if (popup != null) popup.update(keyCode);

				// Handles all keyboard input for this screen
				switch (keyCode)
				{
					// Action / ok button, load selected link
					case -5:
					// Opens the selected entry in a new screen; items must be non-null and
					// selectedIndex in range.
					case 53: // Center (select)
					{
						if (items != null)
						{
							// Create and add a new screen
							BrowserScreen screen = new BrowserScreen(false, true);

							// Request the selected history page
							ElementInfo item = (ElementInfo) items.elementAt(selectedIndex);
							RequestBuilder request = new RequestBuilder();
							request.setQuery(item.getUrl());
							ItemScreen page = new ItemScreen(true, request, screen);

							// Show the pop-up during processing
							popup = new LoadingStatus(page);
							// The LoadingStatus popup drawn during loading is what the right soft
							// key stops.
							screen.setPage(page);

							// Added to the history first, then made current.
							BaseCanvas.instance.onScreenAdded(screen);
							BaseCanvas.instance.onScreenChanged(screen);
						}
						break;
					}
					// Up, brings focus to frame toolbar if no elements are above
					case -1:
					case 50: // Keypad 2
					{
						if (items != null)
						{
							moveToPrevious();
						}
						else if (BaseCanvas.instance.getHistory().size() > 1)
						{
							FrameTabBar.getInstance().setSelected(true);
							FrameTabBar.getInstance().setFocused(true);
						}
						break;
					}
					// Down, moves focus to the next item
					case -2:
					case 56: // Keypad 8
					{
						if (items != null)
						{
							moveToNext();
						}
						break;
					}
					default:
						break;
				}
			}
		}
		// Updates, if necessary, which soft key labels to draw
		updateSoftKeyLabels();
	}

	/**
	 * Routes the stroke depending on which elements are active/open.
	 */
	public final void onKeyRepeated(int keyCode)
	{
		// If menu open and focus on it, let it handle
		if (menu.isSelected() && menu.isFocused())
		{
			// Repeats reach the menu only when the list has entries.
			if (itemCount > 0)
			{
				menu.onKeyRepeated(keyCode);
			}
		}
		else if (FrameTabBar.getInstance().isSelected()
			&& FrameTabBar.getInstance().isFocused())
		{
			// Repeated keys are ignored while the tab bar has focus
			FrameTabBar.getInstance();
		}
		else
		{
			// Handles all keyboard input for this screen
			switch (keyCode)
			{
				// Up, brings focus to frame toolbar if no elements are above
				case -1:
				case 50: // Keypad 2
				{
					if (items != null)
					{
						moveToPrevious();
					}
					else if (BaseCanvas.instance.getHistory().size() > 1)
					{
						FrameTabBar.getInstance().setSelected(true);
						FrameTabBar.getInstance().setFocused(true);
						return;
					}
					break;
				}
				// Down, moves focus to the next item
				case -2:
				case 56: // Keypad 8
				{
					if (items != null)
					{
						moveToNext();
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Moves the focus up to the previous item, handling
	 * calculation of new positions
	 */
	private void moveToPrevious()
	{
		// Post-decrement: the test sees the old value, which is above 0 here, so the result is one
		// less, e.g. 3 becomes 2.
		if (selectedIndex > 0)
		{
			// Move up the internal tracking index
			selectedIndex = ((selectedIndex--) <= 0) ? 0 : selectedIndex;

			// If the bottom of scrollbar is pinned, unpin
			if (this.scrollBar.isPinnedBottom()) scrollBar.setPinnedBottom(false);

			// Calculate the y position of the selected item
			selectionY = ScreenMetrics.barHeight
				+ (selectedIndex * ScreenMetrics.fontHeight);

			// Scroll the content down if the selection is above the list top
			if (selectionY + scrollOffset < ScreenMetrics.barHeight)
			{
				// Shift the content down one row, bringing scrollOffset back toward 0.
				scrollOffset += ScreenMetrics.fontHeight;

				// Move the scroll bar up if the selection is above its position
				if (selectionY < scrollBar.getPosition())
				{
					scrollBar.setPosition(selectionY);
				}
			}
		}
		else
		{
			scrollBar.setPinnedTop(true);
			// Select frame tabbar
			if (BaseCanvas.instance.getHistory().size() > 1)
			{
				// Only when the tab bar takes the focus does the index drop below 0, so no row is
				// highlighted; the next Down returns it to 0 and the menu key selects row 0 again.
				selectedIndex--;
				FrameTabBar.getInstance().setSelected(true);
				FrameTabBar.getInstance().setFocused(true);
			}
		}
	}

	/**
	 * Moves the selection point down to the next item, handling
	 * calculation of new position.
	 */
	private void moveToNext()
	{
		// Post-increment: the old value is compared, so with 5 items index 2 becomes 3 and index 4
		// stays at 4.
		if (selectedIndex < itemCount)
		{
			// Move down the internal tracking index
			selectedIndex = ((selectedIndex++) >= itemCount - 1)
				? (itemCount - 1)
				: selectedIndex;

			// If the top of scrollbar is already pinned, unpin
			if (scrollBar.isPinnedTop()) scrollBar.setPinnedTop(false);

			// Calculate the y position of the selected item
			selectionY = ScreenMetrics.barHeight
				+ (selectedIndex * ScreenMetrics.fontHeight);

			// Scroll the content up if the selection is below the visible area
			if (selectionY + ScreenMetrics.fontHeight >= ScreenMetrics.screenHeight 
				- ScreenMetrics.bottomOffset - scrollOffset)
			{
				// The row's bottom has reached screenHeight - bottomOffset, adjusted for scroll,
				// so shift the content up one row.
				scrollOffset -= ScreenMetrics.fontHeight;

				// Move the scroll bar down if the selection is below its position
				if (selectionY + ScreenMetrics.fontHeight > scrollBar.getPosition())
				{
					scrollBar.setPosition(ScreenMetrics.listHeight - scrollOffset);
				}
			}

			// If selected item was the bottom of the list, adjust the scrollbar
			// so that it is pinned to the bottom
			if (selectedIndex == itemCount - 1)
				scrollBar.setPinnedBottom(true);
		}
	}

	/**
	 * Deletes all history entries and reloads the empty list
	 */
	public final void clearAll()
	{
		StorageFacade.getInstance();
		StorageFacade.clearHistory();
		// Reloading also resets the selection to the first row.
		loadItems();
	}

	/**
	 * Deletes the selected history entry
	 */
	public final void deleteSelected()
	{
		// Needs a loaded list with selectedIndex in range.
		ElementInfo item = (ElementInfo) items.elementAt(selectedIndex);
		StorageFacade.getInstance();
		StorageFacade.deleteHistory(item.getRecordId());
		if (selectedIndex == itemCount - 1) selectedIndex = itemCount - 2;
		loadItems();
	}
}
