/*
 * Shows one loaded page as a list of positioned items, drawn under a bar with an optional
 * background, options list, scroll bar and free cursor, and moves focus or the cursor in response
 * to keys. Each item's element supplies a top (getWidth), a height (getDepth), a left edge (getX)
 * and a horizontal extent (getHeight). paint, the key handlers and the two binary searches all
 * compare those values with scrollOffset. Settings.enabled chooses between focus mode, where
 * Up/Down move by rows and Left/Right step through items, and cursor mode, where arrows move
 * cursorX/cursorY and Fire selects the item under the cursor. focusIndex holds the focused item or
 * -1, and canPassItem both tests whether an item can be skipped and highlights focusable ones.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

public final class ItemScreen extends Screen {
	/**
	 * The first two constructors store themselves in the static instance and the third in
	 * secondaryInstance, so each field refers to the most recently built screen of its kind.
	 */
	public static ItemScreen secondaryInstance;
	private PageLoader loader;
	private DelayedTask timer;
	private OptionWidget optionWidget;
	private String label;
	private Image background;
	private int backgroundColor;
	private String encoding;
	private String cardId;
	private boolean active;
	private boolean wmlCard;
	private boolean compact;
	private String title;
	private boolean optionsOpen;
	private ScrollBar scroller;
	private PopupMenu menu;
	private RequestBuilder request;
	public Vector items;
	public Vector forms;
	public Vector tasks;
	public Vector nodeStack;
	public Vector baseUrls;
	public Vector events;
	public Vector timers;
	public BrowserScreen context;
	public static ItemScreen instance;
	/**
	 * scrollOffset is the content y shown at the top of the list area. paint shifts every item by
	 * barHeight minus this value, and the key handlers clamp it at 0.
	 */
	private int scrollOffset;
	/**
	 * cursorX and cursorY are the free cursor's position in screen coordinates, used only while
	 * Settings.enabled is false. The cursor starts at (20, 30).
	 */
	private int cursorX;
	private int cursorY;
	/**
	 * focusIndex is an index into items, or -1 for none. When it equals
	 * DefaultState.DEFAULT_STATE, the arrow handlers first recompute it from the visible area.
	 */
	private int focusIndex;
	private BaseItem focused;
	private boolean animate;
	private int anchor;

	/**
	 * Unlike the other constructors, this one takes active and compact from the caller and leaves
	 * context.direction unchanged.
	 */
	public ItemScreen(final boolean active, final boolean compact, final RequestBuilder request, final BrowserScreen context) {
		this.label = "";
		this.encoding = "UTF-8";
		this.cardId = "";
		this.compact = false;
		this.title = Settings.browserName;
		this.focusIndex = -1;
		this.anchor = 0;
		this.cursorX = 20;
		this.cursorY = 30;
		this.animate = true;
		ItemScreen.instance = this;
		this.context = context;
		this.compact = compact;
		this.active = active;
		this.request = request;
		// context must be assigned before this call because initialize() reads its history.
		// loader is still null while initialize() runs.
		this.initialize();
		this.loader = new PageLoader(this, true);
	}
	
	/**
	 * This constructor ignores its active argument and always marks the screen active. It sets
	 * context.direction to "in" before initialize runs.
	 */
	public ItemScreen(final boolean active, final RequestBuilder request, final BrowserScreen context) {
		this.label = "";
		this.encoding = "UTF-8";
		this.cardId = "";
		this.compact = false;
		this.title = Settings.browserName;
		this.focusIndex = -1;
		this.anchor = 0;
		this.cursorX = 20;
		this.cursorY = 30;
		this.animate = true;
		ItemScreen.instance = this;
		this.context = context;
		this.active = true;
		this.request = request;
		context.direction = "in";
		this.initialize();
		this.loader = new PageLoader(this, true);
	}

	/**
	 * This constructor registers as secondaryInstance instead of instance, leaves active false and
	 * builds its loader with false instead of true.
	 */
	public ItemScreen(final RequestBuilder request, final BrowserScreen context) {
		this.label = "";
		this.encoding = "UTF-8";
		this.cardId = "";
		this.compact = false;
		this.title = Settings.browserName;
		this.focusIndex = -1;
		this.anchor = 0;
		this.cursorX = 20;
		this.cursorY = 30;
		this.animate = true;
		ItemScreen.secondaryInstance = this;
		this.context = context;
		this.request = request;
		this.initialize();
		this.loader = new PageLoader(this, false);
	}

	/**
	 * Creates the popup menu, the scroll bar and the empty vectors. Every paint and key handler
	 * reads items, so each constructor calls this before the screen can be used.
	 */
	private void initialize() {
		// The page's position is the window's history count plus one, so 2 entries give 3.
		this.setIndex(this.context.getHistory().size() + 1);
		this.menu = new PopupMenu(this);
		this.scroller = new ScrollBar();
		this.items = new Vector();
		this.forms = new Vector();
		this.tasks = new Vector();
		this.nodeStack = new Vector();
		this.baseUrls = new Vector();
		new Vector();
		this.events = new Vector();
		this.timers = new Vector();
	}

	/**
	 * Draws the background, then the visible items, then the options list, scroll bar and cursor,
	 * so later layers cover earlier ones.
	 */
	protected final void paint(final Graphics graphics) {
		if (this.background != null) {
			// The image is rescaled only when both its width and its height differ from the list
			// area. The scaled copy replaces the stored one, so later paints reuse it.
			if (this.background.getWidth() != ScreenMetrics.screenWidth && this.background.getHeight() != ScreenMetrics.listHeight) {
				this.background = ImageUtil.scaleImage(this.background, ScreenMetrics.screenWidth, ScreenMetrics.listHeight);
			}
			graphics.drawImage(this.background, 0, ScreenMetrics.barTop, Graphics.TOP | Graphics.LEFT);
		} else if (this.backgroundColor != 0) {
			graphics.setColor(this.backgroundColor);
			graphics.fillRect(0, ScreenMetrics.barTop, ScreenMetrics.screenWidth, ScreenMetrics.listHeight);
		}
		if (this.items.size() > 0) {
			for (int i = 0; i < this.items.size(); ++i) {
				final BaseItem baseItem;
				final int width = (baseItem = (BaseItem) this.items.elementAt(i)).getElement().getWidth();
				final int bottom = width + baseItem.getElement().getDepth();
				// Items whose bottom lies above scrollOffset are skipped. With scrollOffset 100
				// and screenHeight 320, an item at top 50 with depth 40 (bottom 90) is skipped,
				// and the loop stops at the first item whose top exceeds 420.
				if (bottom >= this.scrollOffset) {
					// items are ordered by position, so the rest is below the screen
					if (width > this.scrollOffset + ScreenMetrics.screenHeight) {
						break;
					}
					// Each drawn item gets its on-screen y as barHeight minus scrollOffset, and
					// its x as leftMargin, before it paints itself.
					baseItem.setOffset(-this.scrollOffset + ScreenMetrics.barHeight);
					baseItem.setLeft(0 + ScreenMetrics.leftMargin);
					baseItem.paint(graphics);
				}
			}
		}
		if (this.optionsOpen) {
			new ScrollList(this.optionWidget).paintItems(graphics, this.scrollOffset);
		}
		// The scroll bar is drawn only when the content range is taller than the list area.
		if (this.scroller != null && this.scroller.getRange() > ScreenMetrics.listHeight) {
			this.scroller.draw(graphics);
		}
		if (!Settings.enabled) {
			// The cursor is drawn only in cursor mode, that is, while Settings.enabled is false.
			new CursorImages().drawCursor(graphics, this.cursorX, this.cursorY, this.animate);
		}
	}

	public final void onKeyPressed(final int n) {
	}

	public final void onKeyRepeated(final int n) {
	}

	/**
	 * In focus mode the fire key goes straight to the focused item as key code -5. In cursor mode,
	 * focus first moves to the item under the cursor, and nothing happens if no focusable item is
	 * there.
	 */
	public final void onFireKey(final int n) {
		if (Settings.enabled) {
			this.dispatchKey(-5);
		} else {
			// Cursor mode: the item under the cursor takes the focus and gets the key.
			final int index = this.findItemAtCursor();
			if (index != -1) {
				// The old focus is hidden only when focusIndex is in range, so -1 or an
				// out-of-range index is ignored.
				if (this.focusIndex >= 0 && this.focusIndex < this.items.size()) {
					((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(false);
				}
				this.focusIndex = index;
				((BaseItem) this.items.elementAt(index)).setVisible(true);
				this.dispatchKey(-5);
			}
		}
	}

	/**
	 * The first item that takes focus whose rectangle on the screen (as paint places it) holds the
	 * cursor's tip, or -1.
	 */
	private int findItemAtCursor() {
		for (int i = 0; i < this.items.size(); ++i) {
			final BaseItem baseItem = (BaseItem) this.items.elementAt(i);
			final int left = ScreenMetrics.leftMargin + baseItem.getElement().getX();
			final int top = ScreenMetrics.barHeight - this.scrollOffset + baseItem.getElement().getWidth();
			// canPassItem runs last, and only for an item under the cursor. For a focusable type
			// it also marks the item visible; for type 42 it moves focusIndex to items.size().
			if (this.cursorX >= left && this.cursorX < left + baseItem.getElement().getHeight() && this.cursorY >= top
					&& this.cursorY < top + baseItem.getElement().getDepth() && !this.canPassItem(baseItem)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * While an item reports itself focused, that item takes the arrow key. Otherwise, in focus
	 * mode, Up moves focus to the nearest focusable item in the row above and scrolls by at most
	 * two font heights per press. With no focus left at the top, it brings up the carousel or the
	 * tab bar.
	 */
	public final void onKeyUp(final int n) {
		if (this.items.size() > 0) {
			if (this.isAnyItemActive()) {
				this.dispatchKey(n);
				return;
			}
			if (Settings.enabled) {
				boolean reachedTop = false;
				BaseItem baseItem = null;
				boolean passable = true;
				// startIndex lets a press that only scrolls put the focus back where it was.
				final int startIndex = this.focusIndex;
				// previousTop starts at 300 and is overwritten from the current item whenever
				// focus is past index 0.
				int previousTop = 300;
				int previousLeft = 0;
				int previousRight = 0;
				if (this.scroller.isPinnedBottom()) {
					this.scroller.setPinnedBottom(false);
				}
				// An unknown focus is first resolved to the item near the bottom of the visible
				// area.
				if (this.focusIndex == DefaultState.DEFAULT_STATE) {
					this.focusIndex = this.findFocusIndexAtBottom();
				}
				// From item 0, Up leaves the page items: focus becomes -1 and the top handling
				// below runs.
				if (this.focusIndex == 0) {
					baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
					baseItem.setVisible(false);
					this.focusIndex = -1;
				}
				if (this.focusIndex != -1) {
					BaseItem current;
					(current = (BaseItem) this.items.elementAt(this.focusIndex)).setVisible(false);
					// Items with top 0 carry no position, so the current index is moved back past
					// them. The expression focusIndex = focusIndex-- <= 0 ? 0 : focusIndex
					// decrements with a floor of 0, turning 3 into 2 and 0 into 0.
					while (current.getElement().getWidth() == 0) {
						this.focusIndex = this.focusIndex-- <= 0 ? 0 : this.focusIndex;
						current = (BaseItem) this.items.elementAt(this.focusIndex);
						if (this.focusIndex == 0) {
							break;
						}
					}
					if (this.focusIndex != 0) {
						previousTop = current.getElement().getWidth();
						previousLeft = current.getElement().getX();
						previousRight = current.getElement().getHeight();
					}
					// The search starts one item before the current one and walks back until it
					// finds a positioned, focusable item whose top is above previousTop.
					this.focusIndex = this.focusIndex-- <= 0 ? 0 : this.focusIndex;
					baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
					while (this.focusIndex >= 0 && passable) {
						// Items in the same row, or with top 0, fall through to the step at the
						// end of the loop. Reaching index 0 there ends with no focus.
						if (previousTop > baseItem.getElement().getWidth() && baseItem.getElement().getWidth() != 0) {
							// Passable items are skipped. Running past index 0 leaves focusIndex
							// at -1.
							if (passable = this.canPassItem(baseItem)) {
								this.focusIndex--;
								if (this.focusIndex >= 0) {
									baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
									continue;
								}
								break;
							}
							// pick the focusable item of this row closest to the previous horizontal center
							int bestIndex = this.focusIndex;
							baseItem.setVisible(false);
							// With previousLeft 40 and previousRight 100 the center is 70. A row
							// item with getX 0 and getHeight 60 has center 30 (distance 40); one
							// with 80 and 120 has center 100 (distance 30) and wins. Candidates
							// are hidden after canPassItem highlights them, so only the winner
							// stays visible.
							final int center = (previousLeft + previousRight) / 2;
							final int rowTop = baseItem.getElement().getWidth();
							int bestDistance = Math.abs(center - (baseItem.getElement().getX() + baseItem.getElement().getHeight()) / 2);
							// Scans backwards while items share rowTop or lie below it, stopping
							// at the first item above the row.
							while (this.focusIndex > 0) {
								this.focusIndex = this.focusIndex-- <= 0 ? 0 : this.focusIndex;
								final BaseItem candidate;
								if ((candidate = (BaseItem) this.items.elementAt(this.focusIndex)).getElement().getWidth() < rowTop) {
									break;
								}
								if (!this.canPassItem(candidate)) {
									candidate.setVisible(false);
									final int candidateCenter = (candidate.getElement().getX() + candidate.getElement().getHeight()) / 2;
									if (bestDistance > Math.abs(center - candidateCenter)) {
										bestDistance = Math.abs(center - candidateCenter);
										bestIndex = this.focusIndex;
									}
								}
							}
							this.focusIndex = bestIndex;
							(baseItem = (BaseItem) this.items.elementAt(this.focusIndex)).setVisible(true);
							break;
						}
						this.focusIndex = this.focusIndex-- <= 0 ? 0 : this.focusIndex;
						baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
						if (this.focusIndex == 0) {
							this.focusIndex = -1;
							break;
						}
					}
				} else {
					reachedTop = true;
					this.scrollOffset = 0;
				}
				if (this.focusIndex == -1) {
					reachedTop = true;
					this.scrollOffset = 0;
				} else {
					final int top;
					// If the new item's top is above the view and the gap exceeds two font
					// heights, the view scrolls up by just that much and the old focus is
					// restored, so a far target takes several presses. A smaller gap scrolls to
					// the item's top. With fontHeight 12, scrollOffset 200 and top 150, the gap of
					// 50 exceeds 24 and scrollOffset becomes 176.
					if ((top = baseItem.getElement().getWidth()) - this.scrollOffset <= 0) {
						if (this.scrollOffset - top > ScreenMetrics.fontHeight << 1) {
							this.scrollOffset -= ScreenMetrics.fontHeight << 1;
							((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(false);
							this.focusIndex = startIndex;
							if (startIndex >= 0) {
								((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(true);
							}
							this.scroller.setPosition(this.scrollOffset);
						} else {
							this.scrollOffset = top;
							if (top < this.scroller.getPosition()) {
								this.scroller.setPosition(top);
							}
						}
					}
				}
				// Any offset at or below 0 is clamped to 0 and pins the scroll bar to the top.
				if (this.scrollOffset <= 0) {
					reachedTop = true;
					this.scrollOffset = 0;
					this.scroller.setPinnedTop(true);
				}
				// With the view at the top and no focus, a dirty context shows the carousel first.
				// A further Up then switches to the tab bar if the canvas history holds more than
				// one entry. A clean context goes straight to the tab bar under the same history
				// condition.
				if (reachedTop && this.scrollOffset == 0 && this.focusIndex == -1) {
					if (this.context.isDirty()) {
						if (!Carousel.getInstance().isVisible() && !FrameTabBar.getInstance().isVisible()) {
							Carousel.getInstance().setVisible(true);
							Carousel.getInstance().setFocused(true);
							return;
						}
						if (Carousel.getInstance().isVisible() && !FrameTabBar.getInstance().isVisible() && BaseCanvas.instance.getHistory().size() > 1) {
							Carousel.getInstance().setVisible(false);
							Carousel.getInstance().setFocused(false);
							FrameTabBar.getInstance().setVisible(true);
							FrameTabBar.getInstance().setFocused(true);
							return;
						}
					} else if (BaseCanvas.instance.getHistory().size() > 1) {
						FrameTabBar.getInstance().setVisible(true);
						FrameTabBar.getInstance().setFocused(true);
					}
				}
			} else {
				// Cursor mode moves by Settings.lineHeight and is clamped at 0, as Left does.
				this.cursorY -= Settings.lineHeight;
				if (this.cursorY < 0) {
					this.cursorY = 0;
				}
			}
		}
	}

	/**
	 * Mirrors onKeyUp: Down moves focus to the nearest focusable item in the next row below,
	 * scrolls down by at most two font heights per press, and pins the scroll bar at the last
	 * item.
	 */
	public final void onKeyDown(final int n) {
		if (this.items.size() > 0) {
			if (this.isAnyItemActive()) {
				this.dispatchKey(n);
				return;
			}
			if (Settings.enabled) {
				boolean passable = true;
				boolean reachedEnd = false;
				final int startIndex = this.focusIndex;
				// A previousTop of -1 makes every positioned item count as below when there is no
				// current focus, so the search begins at item 0.
				int previousTop = -1;
				int previousLeft = 0;
				int previousRight = 0;
				if (this.scroller.isPinnedTop()) {
					this.scroller.setPinnedTop(false);
				}
				if (this.focusIndex == DefaultState.DEFAULT_STATE) {
					this.focusIndex = this.findFocusIndex();
				}
				if (this.focusIndex > -1) {
					BaseItem current;
					(current = (BaseItem) this.items.elementAt(this.focusIndex)).setVisible(false);
					// Moves forward past unpositioned items. The expression focusIndex =
					// focusIndex++ >= size - 1 ? size - 1 : focusIndex increments with a ceiling
					// at the last index, so with 5 items 2 becomes 3 and 4 stays 4. The focusIndex
					// != 0 test keeps item 0 in place.
					while (current.getElement().getWidth() == 0 && this.focusIndex != 0) {
						this.focusIndex = this.focusIndex++ >= this.items.size() - 1 ? this.items.size() - 1 : this.focusIndex;
						current = (BaseItem) this.items.elementAt(this.focusIndex);
						if (this.focusIndex == this.items.size() - 1) {
							break;
						}
					}
					previousTop = current.getElement().getWidth();
					previousLeft = current.getElement().getX();
					previousRight = current.getElement().getHeight();
				}
				this.focusIndex = this.focusIndex++ >= this.items.size() - 1 ? this.items.size() - 1 : this.focusIndex;
				BaseItem baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
				while (this.focusIndex != this.items.size() && passable) {
					// Items whose top is not below previousTop belong to the current row and are
					// stepped over. Doing so at the last item marks the end.
					if (previousTop >= baseItem.getElement().getWidth()) {
						if (this.focusIndex != this.items.size() - 1) {
							this.focusIndex = this.focusIndex++ >= this.items.size() - 1 ? this.items.size() - 1 : this.focusIndex;
							baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
							continue;
						}
						reachedEnd = true;
					} else {
						passable = this.canPassItem(baseItem);
						// An empty element is stepped over even when its type is focusable.
						if (baseItem.getElement().isEmpty()) {
							passable = true;
						}
						if (!passable) {
							// pick the focusable item of this row closest to the previous horizontal center
							int bestIndex = this.focusIndex;
							baseItem.setVisible(false);
							final int center = (previousLeft + previousRight) / 2;
							final int rowTop = baseItem.getElement().getWidth();
							int bestDistance = Math.abs(center - (baseItem.getElement().getX() + baseItem.getElement().getHeight()) / 2);
							// Scans forward through items whose top does not exceed rowTop,
							// choosing the one whose horizontal center is closest to the previous
							// item's, as onKeyUp does.
							while (this.focusIndex < this.items.size() - 1) {
								this.focusIndex = this.focusIndex++ >= this.items.size() - 1 ? this.items.size() - 1 : this.focusIndex;
								final BaseItem candidate;
								if ((candidate = (BaseItem) this.items.elementAt(this.focusIndex)).getElement().getWidth() > rowTop) {
									break;
								}
								if (!this.canPassItem(candidate)) {
									candidate.setVisible(false);
									final int candidateCenter = (candidate.getElement().getX() + candidate.getElement().getHeight()) / 2;
									if (bestDistance > Math.abs(center - candidateCenter)) {
										bestDistance = Math.abs(center - candidateCenter);
										bestIndex = this.focusIndex;
									}
								}
							}
							this.focusIndex = bestIndex;
							(baseItem = (BaseItem) this.items.elementAt(this.focusIndex)).setVisible(true);
							break;
						}
						// Stepping past the last item leaves focusIndex equal to items.size(),
						// which ends the loop and is handled just after it.
						this.focusIndex++;
						if (this.focusIndex < this.items.size()) {
							baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
							continue;
						}
					}
					break;
				}
				if (this.focusIndex == this.items.size()) {
					reachedEnd = true;
					this.focusIndex = this.items.size() - 1;
					baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
				}
				final int width = baseItem.getElement().getWidth();
				final int depth = baseItem.getElement().getDepth();
				// Scrolls when the item's bottom reaches the bottom of the list area. With
				// listHeight 280, fontHeight 12, scrollOffset 0, top 300 and depth 20, the
				// overflow is 40, above 24, so scrollOffset becomes 24 and focus returns to
				// startIndex. A smaller overflow scrolls until the bottom sits bottomOffset above
				// the edge.
				if (width + depth - this.scrollOffset >= ScreenMetrics.listHeight) {
					if (width + depth - ScreenMetrics.listHeight - this.scrollOffset > ScreenMetrics.fontHeight << 1) {
						this.scrollOffset += ScreenMetrics.fontHeight << 1;
						((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(false);
						this.focusIndex = startIndex;
						if (startIndex >= 0) {
							((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(true);
						}
						this.scroller.setPosition(this.scrollOffset + ScreenMetrics.listHeight);
					} else {
						this.scrollOffset = width + depth - ScreenMetrics.listHeight + ScreenMetrics.bottomOffset;
						if (width + depth > this.scroller.getPosition()) {
							this.scroller.setPosition(width + depth);
						}
					}
				}
				// This bottom pin is released by the next Up or Left press.
				if (this.focusIndex == this.items.size() - 1) {
					this.scroller.setPinnedBottom(true);
				}
				// At the end of the list, focus returns to the item held before the key press, if any.
				if (reachedEnd && this.focusIndex == this.items.size() - 1) {
					this.focusIndex = startIndex;
					if (startIndex >= 0) {
						((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(true);
					}
				}
			} else {
				// The cursor stops above the tool bar, the way Right stops it inside the screen.
				this.cursorY += Settings.lineHeight;
				if (this.cursorY > ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset - (ScreenMetrics.padding << 1)) {
					this.cursorY = ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset - (ScreenMetrics.padding << 1);
				}
			}
		}
	}

	/**
	 * Left steps focus to the previous focusable item in list order, ignoring rows. It scrolls up
	 * as onKeyUp does, but at the top with no focus it always shows and focuses the carousel.
	 */
	public final void onKeyLeft(final int n) {
		if (this.items.size() > 0) {
			if (this.isAnyItemActive()) {
				this.dispatchKey(n);
				return;
			}
			if (Settings.enabled) {
				boolean reachedTop = false;
				BaseItem baseItem = null;
				boolean passable = true;
				final int startIndex = this.focusIndex;
				if (this.scroller.isPinnedBottom()) {
					this.scroller.setPinnedBottom(false);
				}
				if (this.focusIndex == DefaultState.DEFAULT_STATE) {
					this.focusIndex = this.findFocusIndexAtBottom();
				}
				if (this.focusIndex == 0) {
					baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
					baseItem.setVisible(false);
					this.focusIndex = -1;
				}
				if (this.focusIndex != -1) {
					((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(false);
					// Walks back from the item before the current one until canPassItem reports a
					// focusable item. If every earlier item is passable, focusIndex ends at -1.
					this.focusIndex = this.focusIndex-- <= 0 ? 0 : this.focusIndex;
					do {
						baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
						if (this.focusIndex < 0 || !passable || !(passable = this.canPassItem(baseItem))) {
							break;
						}
						this.focusIndex--;
					} while (this.focusIndex >= 0);
				} else {
					reachedTop = true;
					this.scrollOffset = 0;
				}
				if (this.focusIndex == -1) {
					reachedTop = true;
				} else {
					final int top;
					if ((top = baseItem.getElement().getWidth()) - this.scrollOffset <= 0) {
						if (this.scrollOffset - top > ScreenMetrics.fontHeight << 1) {
							this.scrollOffset -= ScreenMetrics.fontHeight << 1;
							((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(false);
							this.focusIndex = startIndex;
							if (startIndex >= 0) {
								((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(true);
							}
							this.scroller.setPosition(this.scrollOffset);
						} else {
							this.scrollOffset = top;
							if (top < this.scroller.getPosition()) {
								this.scroller.setPosition(top);
							}
						}
					}
				}
				if (this.scrollOffset <= 0) {
					reachedTop = true;
					this.scrollOffset = 0;
					this.scroller.setPinnedTop(true);
				}
				if (reachedTop && this.scrollOffset == 0 && this.focusIndex == -1) {
					Carousel.getInstance().setVisible(true);
					Carousel.getInstance().setFocused(true);
				}
			} else {
				// In cursor mode the cursor moves left by Settings.lineHeight and stops at 0.
				this.cursorX -= Settings.lineHeight;
				if (this.cursorX < 0) {
					this.cursorX = 0;
				}
			}
		}
	}

	/**
	 * Right steps focus to the next focusable item in list order, starting at item 0 when there is
	 * no focus. Scrolling follows onKeyDown, and when the scan runs off the end the earlier focus
	 * is restored.
	 */
	public final void onKeyRight(final int n) {
		if (this.items.size() > 0) {
			if (this.isAnyItemActive()) {
				this.dispatchKey(n);
				return;
			}
			if (Settings.enabled) {
				boolean passable = true;
				final int startIndex = this.focusIndex;
				boolean reachedEnd = false;
				if (this.scroller.isPinnedTop()) {
					this.scroller.setPinnedTop(false);
				}
				if (this.focusIndex == DefaultState.DEFAULT_STATE) {
					this.focusIndex = this.findFocusIndex();
				}
				if (this.focusIndex != -1) {
					((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(false);
				}
				this.focusIndex = this.focusIndex++ >= this.items.size() - 1 ? this.items.size() - 1 : this.focusIndex;
				BaseItem baseItem;
				do {
					baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
					// The scan stops at the first item canPassItem reports as focusable, leaving
					// that item highlighted.
					if (this.focusIndex >= this.items.size() || !passable || !(passable = this.canPassItem(baseItem))) {
						break;
					}
					this.focusIndex++;
				} while (this.focusIndex < this.items.size());
				if (this.focusIndex == this.items.size()) {
					reachedEnd = true;
					this.focusIndex = this.items.size() - 1;
					baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
				}
				final int width = baseItem.getElement().getWidth();
				final int depth = baseItem.getElement().getDepth();
				if (width + depth - this.scrollOffset >= ScreenMetrics.listHeight) {
					if (width + depth - ScreenMetrics.listHeight - this.scrollOffset > ScreenMetrics.fontHeight << 1) {
						this.scrollOffset += ScreenMetrics.fontHeight << 1;
						((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(false);
						this.focusIndex = startIndex;
						if (startIndex >= 0) {
							((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(true);
						}
						this.scroller.setPosition(this.scrollOffset + ScreenMetrics.listHeight);
					} else {
						this.scrollOffset = width + depth - ScreenMetrics.listHeight + ScreenMetrics.bottomOffset;
						if (width > this.scroller.getPosition()) {
							this.scroller.setPosition(width + depth);
						}
					}
				}
				if (reachedEnd) {
					this.focusIndex = startIndex;
					if (startIndex >= 0) {
						((BaseItem) this.items.elementAt(this.focusIndex)).setVisible(true);
					}
				}
			} else {
				// In cursor mode the cursor moves right by Settings.lineHeight and stops 2 *
				// padding short of the screen's right edge.
				this.cursorX += Settings.lineHeight;
				if (this.cursorX > ScreenMetrics.screenWidth - (ScreenMetrics.padding << 1)) {
					this.cursorX = ScreenMetrics.screenWidth - (ScreenMetrics.padding << 1);
				}
			}
		}
	}

	/**
	 * Forwards a key code to the focused item. With focusIndex -1 or out of range, nothing
	 * happens.
	 */
	private void dispatchKey(final int n) {
		BaseItem update = null;
		if (this.focusIndex >= 0 && this.focusIndex < this.items.size()) {
			update = (BaseItem) this.items.elementAt(this.focusIndex);
		}
		if (update != null) {
			update.update(n);
		}
	}

	/**
	 * Returns true when any item reports isFocused. The arrow handlers then pass their key to the
	 * item at focusIndex instead of moving focus.
	 */
	public final boolean isAnyItemActive() {
		for (int i = 0, size = this.items.size(); i < size; ++i) {
			if (((BaseItem) this.items.elementAt(i)).isFocused()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether navigation may skip an item. The listed focusable types return false and are
	 * marked visible, which callers use as the focus highlight and undo with setVisible(false)
	 * when they only probe. Type 42 returns true and also sets focusIndex to items.size(); every
	 * other type returns true.
	 */
	private boolean canPassItem(final BaseItem baseItem) {
		boolean b = true;
		switch (baseItem.getElement().getType()) {
		case 20:
		case 22:
		case 23:
		case 24:
		case 26:
		case 45:
		case 75:
		case 77:
		case 304:
			baseItem.setVisible(true);
			b = false;
			break;
		case 10:
		case 11:
			baseItem.setVisible(true);
			b = false;
			break;
		case 3:
			baseItem.setVisible(true);
			b = false;
			break;
		case 2:
			baseItem.setVisible(true);
			b = false;
			break;
		case 42:
			this.focusIndex = this.items.size();
			b = true;
			break;
		default:
			b = true;
			break;
		}
		return b;
	}

	// binary search for the item at the top of the visible area
	private int findFocusIndex() {
		if (this.scrollOffset > 0) {
			int low = 0;
			int high = this.items.size();
			int middle = (high + 0) / 2;
			while (low < high) {
				probe: {
					BaseItem baseItem;
					final int width;
					// A probe that lands on an unpositioned item (top 0) steps forward to the next
					// positioned one. skipped counts those steps so high can move back past them.
					// With none up to the end, the search goes on before the probe.
					if ((width = (baseItem = (BaseItem) this.items.elementAt(middle)).getElement().getWidth()) == 0) {
						int skipped = 0;
						BaseItem next;
						int nextWidth;
						do {
							if (middle >= this.items.size() - 1) {
								high = middle - skipped;
								break probe;
							}
							middle++;
							skipped++;
						} while ((nextWidth = (next = (BaseItem) this.items.elementAt(middle)).getElement().getWidth()) == 0);
						final int depth = next.getElement().getDepth();
						if (nextWidth > this.scrollOffset && nextWidth - depth > this.scrollOffset) {
							high = middle - skipped - 1;
						} else if (nextWidth < this.scrollOffset && nextWidth + depth < this.scrollOffset) {
							low = middle;
						} else {
							if (nextWidth < this.scrollOffset) {
								this.focusIndex = middle;
								final int limit = nextWidth;
								while (this.focusIndex != this.items.size() - 1 && limit >= next.getElement().getWidth()) {
									this.focusIndex = this.focusIndex++ >= this.items.size() - 1 ? this.items.size() - 1 : this.focusIndex;
									next = (BaseItem) this.items.elementAt(this.focusIndex);
									if (this.focusIndex == this.items.size() - 1) {
										break;
									}
								}
							} else {
								this.focusIndex = middle;
							}
							low = high;
						}
					} else {
						final int depth = baseItem.getElement().getDepth();
						// An item that ends above scrollOffset sends the search to later items.
						if (width < this.scrollOffset && width + depth < this.scrollOffset) {
							low = middle;
						} else {
							// An item overlapping the top edge is the answer. When it starts above
							// the edge, focus moves forward past items sharing its top. With tops
							// 80, 80 and 120, depth 30 and scrollOffset 100, a probe at the first
							// 80 yields the item at 120.
							if (width <= this.scrollOffset || width - depth <= this.scrollOffset) {
								if (width < this.scrollOffset) {
									this.focusIndex = middle;
									final int limit = width;
									while (this.focusIndex != this.items.size() - 1 && limit >= baseItem.getElement().getWidth()) {
										this.focusIndex = this.focusIndex++ >= this.items.size() - 1 ? this.items.size() - 1 : this.focusIndex;
										baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
										if (this.focusIndex == this.items.size() - 1) {
											break;
										}
									}
									break;
								}
								this.focusIndex = middle;
								break;
							}
							// Otherwise the item lies below the edge and the search continues
							// before it.
							high = middle;
						}
					}
				}
				// When only one index remains between low and high, low is the answer.
				if (low == high - 1) {
					this.focusIndex = low;
					break;
				}
				if (low != high) {
					middle = (low + high) / 2;
				}
			}
		} else {
			this.focusIndex = -1;
		}
		return this.focusIndex;
	}

	// binary search for the item at the bottom of the visible area
	private int findFocusIndexAtBottom() {
		if (this.scrollOffset + ScreenMetrics.screenHeight < this.scroller.getRange()) {
			int low = 0;
			int high = this.items.size();
			// depth keeps the height of the last positioned probe and is reused when a probe lands
			// on unpositioned items.
			int depth = 0;
			int middle = (high + 0) / 2;
			// With scrollOffset 100, screenHeight 320 and fontHeight 12, limit is 408.
			final int limit = this.scrollOffset + ScreenMetrics.screenHeight - ScreenMetrics.fontHeight;
			while (low < high) {
				probe: {
					BaseItem baseItem;
					final int width;
					if ((width = (baseItem = (BaseItem) this.items.elementAt(middle)).getElement().getWidth()) == 0) {
						int skipped = 0;
						BaseItem next;
						int nextWidth;
						do {
							if (middle >= this.items.size() - 1) {
								high = middle - skipped;
								break probe;
							}
							middle++;
							skipped++;
							nextWidth = (next = (BaseItem) this.items.elementAt(middle)).getElement().getWidth();
						} while (next.getElement().getWidth() == 0);
						if (nextWidth > limit) {
							high = middle - skipped - 1;
						} else if (nextWidth + depth < limit) {
							low = middle;
						} else {
							if (nextWidth < limit) {
								this.focusIndex = middle;
								while (limit <= next.getElement().getWidth() + depth || next.getElement().getWidth() == 0) {
									this.focusIndex = this.focusIndex-- <= 0 ? 0 : this.focusIndex;
									next = (BaseItem) this.items.elementAt(this.focusIndex);
									if (this.focusIndex == 0) {
										break;
									}
								}
							} else {
								this.focusIndex = middle;
							}
							low = high;
						}
					} else {
						depth = baseItem.getElement().getDepth();
						if (width + depth < limit) {
							low = middle;
						} else {
							if (width <= limit) {
								if (width < limit) {
									this.focusIndex = middle;
									do {
										// Walks back from the found item until it reaches a
										// positioned one whose top sits more than a font height
										// above limit, or index 0.
										if (limit > baseItem.getElement().getWidth() + ScreenMetrics.fontHeight && baseItem.getElement().getWidth() != 0) {
											break;
										}
										this.focusIndex = this.focusIndex-- <= 0 ? 0 : this.focusIndex;
										baseItem = (BaseItem) this.items.elementAt(this.focusIndex);
									} while (this.focusIndex != 0);
									break;
								}
								this.focusIndex = middle;
								break;
							}
							high = middle;
						}
					}
				}
				// Unlike findFocusIndex, this search returns the upper bound when one index
				// remains.
				if (low == high - 1) {
					this.focusIndex = high;
					break;
				}
				if (low != high) {
					middle = (low + high) / 2;
				}
			}
		} else {
			this.focusIndex = this.items.size() - 1;
		}
		return this.focusIndex;
	}

	/**
	 * Moves the free cursor to the focused item's left edge and top where paint draws it (the
	 * cursor is drawn in screen coordinates). With no focus (-1) the cursor is left alone.
	 */
	public final void syncCursor() {
		if (this.focusIndex != -1) {
			final BaseItem baseItem;
			this.cursorX = ScreenMetrics.leftMargin + (baseItem = (BaseItem) this.items.elementAt(this.focusIndex)).getElement().getX();
			this.cursorY = ScreenMetrics.barHeight - this.scrollOffset + baseItem.getElement().getWidth();
		}
	}

	public final void onHide() {
	}
	
	/**
	 * Returns the scroll bar created in initialize. The key handlers pin it and move its position
	 * as scrollOffset changes.
	 */
	public final ScrollBar getScroller() {
		return this.scroller;
	}

	/**
	 * While this is true, paint draws a ScrollList of optionWidget over the items at the current
	 * scrollOffset.
	 */
	public final boolean getOptionsOpen() {
		return this.optionsOpen;
	}

	public final void setOptionsOpen(final boolean optionsOpen) {
		this.optionsOpen = optionsOpen;
	}

	public final OptionWidget getOptionWidget() {
		return this.optionWidget;
	}

	/**
	 * paint reads this widget whenever optionsOpen is true.
	 */
	public final void setOptionWidget(final OptionWidget optionWidget) {
		this.optionWidget = optionWidget;
	}

	public final boolean getActive() {
		return this.active;
	}

	public final void setActive(final boolean active) {
		this.active = active;
	}

	public final boolean isWmlCard() {
		return this.wmlCard;
	}

	public final void setWmlCard(final boolean wmlCard) {
		this.wmlCard = true;
	}

	public final PageLoader getLoader() {
		return this.loader;
	}

	/**
	 * cardId and label start as empty strings, and title starts as Settings.browserName.
	 */
	public final String getCardId() {
		return this.cardId;
	}

	public final void setCardId(final String cardId) {
		this.cardId = cardId;
	}

	public final DelayedTask getTimer() {
		return this.timer;
	}

	public final void setTimer(final DelayedTask timer) {
		this.timer = timer;
	}

	public final RequestBuilder getRequest() {
		return this.request;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * The encoding stays "UTF-8" until a caller replaces it.
	 */
	public final String getEncoding() {
		return this.encoding;
	}

	public final void setEncoding(final String encoding) {
		this.encoding = encoding;
	}

	/**
	 * compact is false unless the first constructor or this setter sets it.
	 */
	public final boolean getCompact() {
		return this.compact;
	}

	public final void setCompact(final boolean compact) {
		this.compact = compact;
	}

	public final String getLabel() {
		return this.label;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	public final Image getBackground() {
		return this.background;
	}

	/**
	 * paint may replace the stored image with a copy scaled to the list area, so getBackground can
	 * return a different Image from the one set here.
	 */
	public final void setBackground(final Image background) {
		this.background = background;
	}

	/**
	 * A value of 0 means no fill. paint ignores the color while a background image is set.
	 */
	public final void setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Returns the popup menu built for this screen in initialize.
	 */
	public final PopupMenu getMenu() {
		return this.menu;
	}
}
