package unnamed;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/**
 * Browser frame holding the current page, its menu, and back/forward stacks of Transition entries.
 * Soft key labels are recomputed after every paint and key, and key handling compares against
 * these label strings, so the labels act as state.
 */
public final class BrowserScreen extends Screen {
    private ItemScreen page = null;
    private PopupMenu menu = null;
    public LoadingStatus loadingStatus = null;
    private ScreenStack history = new ScreenStack();
    private ScreenStack forwardHistory = new ScreenStack();
    private Transition currentEntry = null;
    public String direction = "in";
    private String leftSoftKeyLabel = "";
    private String rightSoftKeyLabel = "";
    private boolean isFirstBack = true;

    /**
     * The carousel flag becomes the dirty flag, which selects the layout and whether the carousel
     * is painted. A new tab takes the index of the next slot in the canvas history.
     */
    public BrowserScreen(boolean showCarousel, boolean newTab) {
        setDirty(showCarousel);
        if (newTab) {
            setIndex(BaseCanvas.instance.getHistory().size());
        }
    }

    public final void setPage(ItemScreen page) {
        // When direction is "in" the page is always replaced. For other directions, the old page
        // is kept when CookieStore.handleNavigation returns true.
        if (direction.equals("in") || !CookieStore.handleNavigation(page)) {
            this.page = page;
        }

        // One of four layouts is chosen from the dirty flag and whether BaseCanvas history holds
        // more than one frame.
        if (isDirty()) {
            if (BaseCanvas.instance.getHistory().size() > 1) {
                ScreenMetrics.layoutWithGap();
            } else {
                ScreenMetrics.layoutSingle();
            }
        } else {
            if (BaseCanvas.instance.getHistory().size() > 1) {
                ScreenMetrics.layoutCompact();
            } else {
                ScreenMetrics.layoutMinimal();
            }
        }

        // With no page menu, theme or items, a shared fallback menu is built once and reused; it is
        // built again when the menu was the previous page's own. Otherwise the page's own menu
        // becomes the menu.
        if (this.page.getMenu() == null ||
                this.page.getMenu().getTheme() == null ||
                this.page.getMenu().getItems().size() <= 0) {
            if (menu == null || menu.getItems() != BaseCanvas.instance.getItems()) {
                menu = new PopupMenu(this, BaseCanvas.instance.getItems());
                menu.setTheme(BaseCanvas.instance.getMenuTheme());
            }
            updateSoftKeys();
        } else {
            menu = this.page.getMenu();
            updateSoftKeys();
        }
    }

    /**
     * Paint order sets the stacking: the page, then bars, then the loading status or the clock, then
     * the open menu. Labels are drawn last so they match the state just painted.
     */
    protected final void paint(Graphics graphics) {
        ScreenPainter.getInstance().fillBackground(graphics);

        page.paint(graphics);
        TitleBar.title = page.getTitle();
        TitleBar.paint(graphics);
        if (isDirty()) {
            Carousel.getInstance().paint(graphics);
        }
        if (BaseCanvas.instance.getHistory().size() > 1) {
            FrameTabBar.getInstance().paint(graphics);
        }
        CommandBar.drawBackground(graphics);
        if (loadingStatus != null && !loadingStatus.isFinished()) {
            loadingStatus.paint(graphics);
        } else {
            CommandBar.drawClock(graphics);
        }
        if (menu != null) {
            if (menu.isSelected() && menu.isFocused()) {
                menu.paint(graphics);
            }
        }

        updateSoftKeys();

        CommandBar.drawLeftLabel(graphics, leftSoftKeyLabel);
        CommandBar.drawRightLabel(graphics, rightSoftKeyLabel);
    }

    /**
     * Precedence runs: a loading status, then history depth, then open options, then an open
     * menu, which overrides both labels. onKeyPressed compares against these literals, Chinese and
     * English, so those texts must stay identical in both places.
     */
    private void updateSoftKeys() {
        if (loadingStatus != null && !loadingStatus.isFinished()) {
            if(Settings.language == 0) {
                rightSoftKeyLabel = "\u53d6\u6d88"; // "取消"
            } else {
                rightSoftKeyLabel = "Cancel";
            }
        } else {
            leftSoftKeyLabel = "\u83dc\u5355"; // "菜单"
            // History includes the current entry, so a size above 1 means there is a page to go
            // back to.
            if (history.size() > 1) {
                if (page.isAnyItemActive() || menu == null || menu.isFocused()) {
                    rightSoftKeyLabel = Settings.language == 0 ? "\u9000\u51fa" : "Exit"; // "退出"
                } else if(Settings.language == 0) {
                    rightSoftKeyLabel = "\u540e\u9000"; // "后退"
                } else {
                    rightSoftKeyLabel = "Back";
                }
            } else {
                rightSoftKeyLabel = Settings.language == 0 ? "\u9000\u51fa" : "Exit"; // "退出"
            }
            if (page.getOptionsOpen()) {
                if(Settings.language == 0) {
                    rightSoftKeyLabel = "\u53d6\u6d88"; // "取消"
                } else {
                    rightSoftKeyLabel = "Cancel";
                }
            }
        }
        if (menu != null) {
            if (menu.isSelected() && menu.isFocused()) {
                if(Settings.language == 0) {
                    leftSoftKeyLabel = "\u9009\u62e9"; // "选择"
                    rightSoftKeyLabel = "\u53d6\u6d88"; // "取消"
                } else {
                    leftSoftKeyLabel = "Select";
                    rightSoftKeyLabel = "Cancel";
                }
            } else if(Settings.language == 0) {
                leftSoftKeyLabel = "\u83dc\u5355"; // "菜单"
            } else {
                leftSoftKeyLabel = "Menu";
            }
        } else if(Settings.language == 0) {
            leftSoftKeyLabel = "\u83dc\u5355"; // "菜单"
        } else {
            leftSoftKeyLabel = "Menu";
        }
    }

    /**
     * A new navigation clears forward history and stops the timer of the page being left before
     * the new entry is pushed.
     */
    public final void navigate(Screen screen) {
        while (!forwardHistory.isEmpty()) {
            forwardHistory.pop();
        }
        if (!history.isEmpty()) {
            currentEntry = (Transition) history.peek();
            if (currentEntry.getScreen() != null) {
                ItemScreen itemPage = (ItemScreen) currentEntry.getScreen();
                if (itemPage.getTimer() != null) {
                    itemPage.getTimer().stop(false);
                }
            }
        }
        currentEntry = new Transition();
        currentEntry.setScreen(screen);
        history.push(history, currentEntry);
        if (screen instanceof ItemScreen && !((ItemScreen) screen).getRequest().isLocal()) {
            StorageFacade.getInstance();
            StorageFacade.addHistory(((ItemScreen) screen).getRequest().getUrl(), ((ItemScreen) screen).getTitle());
        }
    }

    /**
     * Moves the top forward entry back onto history. An entry without a screen is rebuilt from its
     * stored request and loaded through LoadingStatus, without calling setPage here.
     */
    public final void goForward() {
        if (!forwardHistory.isEmpty()) {
            // Get forward entry
            currentEntry = (Transition) forwardHistory.peek();
            forwardHistory.pop();
            // Get its page
            page = (ItemScreen) currentEntry.getScreen();
            // If the entry has no page
            if (page == null) {
                // Build request
                RequestBuilder request = currentEntry.getRequest();
                // Build the page and load it
                page = new ItemScreen(false, false, request, this);
                page.setCompact(false);
                new LoadingStatus(page);
                // Set the page
                currentEntry.setScreen(page);
                history.push(history, currentEntry);
            } else {
                // Push back on history
                history.push(history, currentEntry);
                // Go forward to it
                direction = "go";
                setPage(page);
            }
        }
    }

    /**
     * Needs at least two entries. The current entry moves to the forward stack. The previous entry
     * is popped and pushed back, so history shrinks by exactly one.
     */
    public final void goBack() {
        if (history.size() > 1) {
            currentEntry = (Transition) history.peek();
            history.pop();
            if (isFirstBack) {
                if (currentEntry.getScreen() != null) {
                    ItemScreen itemPage = (ItemScreen) currentEntry.getScreen();
                    if (itemPage.getTimer() != null) {
                        itemPage.getTimer().stop(false);
                    }
                }
                // Push on forward stack
                forwardHistory.push(forwardHistory, currentEntry);
            } else {
                isFirstBack = true;
            }
            currentEntry = (Transition) history.peek();
            // Pop again
            history.pop();
            // Get the page
            page = (ItemScreen) currentEntry.getScreen();
            // If the entry has no page
            if (page == null) {
                // Build request
                RequestBuilder request = currentEntry.getRequest();
                // Build the page and load it
                page = new ItemScreen(false, false, request, this);
                new LoadingStatus(page);
                // Set the page
                currentEntry.setScreen(page);
                history.push(history, currentEntry);
            } else {
                // Push back on history
                history.push(history, currentEntry);
                // Go back to it
                direction = "back";
                setPage(page);
            }
        }
    }

    public final void reloadPage() {
        ItemScreen current = page;
        RequestBuilder request = current.getRequest();

        // If the url is filled,
        if (!current.getLoader().requestUrl.equals("")) {
            // And it's an http address
            if (current.getLoader().requestUrl.startsWith("http://")) {
                // Set request to it
                request.setQuery(current.getLoader().requestUrl);
            } else {
                // Otherwise, use the page's request
                request = current.getRequest();
            }
        }

        ItemScreen reloaded = new ItemScreen(false, this.page.getCompact(), request, this);
        new LoadingStatus(reloaded);
        // Replace the current history entry
        history.pop();
        currentEntry = new Transition();
        currentEntry.setScreen(reloaded);
        history.push(history, currentEntry);
    }

    /**
     * Dispatch priority runs: -6 and -7 act on the left and right labels, then the open menu, the
     * tab bar, the carousel, and finally the page.
     */
    public final void onKeyPressed(int keyCode) {
        if (keyCode == -6) {
            // The menu opens only when no page item is active.
            if ((leftSoftKeyLabel.equals("\u83dc\u5355") || leftSoftKeyLabel.equals("Menu")) && menu != null) { // "菜单"
                if (!page.isAnyItemActive()) {
                    menu.setSelected(true);
                    menu.setFocused(true);
                    menu.update(keyCode);
                }
            } else if (menu != null && menu.isSelected() && menu.isFocused()) {
                // 选择 (Select) chooses the focused entry, as fire does.
                menu.update(-5);
            }
        } else if (keyCode == -7) {
            if (rightSoftKeyLabel.equals("\u9000\u51fa") || rightSoftKeyLabel.equals("Exit")) { // "退出"
                AlertDialog dialog = new AlertDialog(1,
                        BaseCanvas.instance.getCurrentScreen());
                dialog.setMessage(Settings.language == 0 ? "\u786e\u5b9a\u9000\u51fa\u6d4f\u89c8\u5668\uff1f" : "Are you sure to exit the browser ?"); // "确定退出浏览器？"
                // Only swapped in, as menu 7 does: onScreenChanged would lay the canvas out for a window
                // without the icon strip, and Cancel (replaceScreen) does not lay it out again.
                BaseCanvas.instance.replaceScreen(dialog);
            } else if (rightSoftKeyLabel.equals("\u540e\u9000") || rightSoftKeyLabel.equals("Back")) { // "后退"
                if (history.size() > 1) {
                    goBack();
                }
            } else if ("\u53d6\u6d88".equals(rightSoftKeyLabel) || "Cancel".equals(rightSoftKeyLabel)) { // "取消"
                // With a select's options open, Cancel closes them and its widget. Otherwise it
                // closes the menu, or stops a loading page.
                if (!page.getOptionsOpen()) {
                    if (menu != null && menu.isSelected() && menu.isFocused()) {
                        menu.reset();
                    } else if (loadingStatus != null && !loadingStatus.isFinished()) {
                        loadingStatus.stopLoading();
                    }
                } else {
                    page.setOptionsOpen(false);
                    page.getOptionWidget().setSelected(false);
                    page.getOptionWidget().setFocused(false);
                }
            }
        } else if (menu != null && menu.isSelected() && menu.isFocused()) {
            menu.update(keyCode);
        } else if ((FrameTabBar.getInstance().isSelected()
                && FrameTabBar.getInstance().isFocused())) {
            FrameTabBar.getInstance().update(keyCode);
        } else if (isDirty()
                && (Carousel.getInstance().isVisible()
                && Carousel.getInstance().isFocused())) {
            Carousel.getInstance().update(keyCode);
        } else {
            // The loading status sees the key first, but the page still receives it.
            if (loadingStatus != null) {
                loadingStatus.update(keyCode);
            }
            page.onHide();
            switch (keyCode) {
                case -1:
                    page.onKeyUp(keyCode);
                    break;
                case -2:
                    page.onKeyDown(keyCode);
                    break;
                case -3:
                    page.onKeyLeft(keyCode);
                    break;
                case -4:
                    page.onKeyRight(keyCode);
                    break;
                case -5:
                    page.onFireKey(keyCode);
                    break;
                // Keys '1' and '3' open and focus the carousel whether or not the dirty flag is
                // set.
                case '1':
                    Carousel.getInstance().setVisible(true);
                    Carousel.getInstance().setFocused(true);
                    break;
                case '3':
                    Carousel.getInstance().setVisible(true);
                    Carousel.getInstance().setFocused(true);
                    break;
            }
        }

        // Labels are refreshed after every key so the next press is compared against the current
        // state.
        updateSoftKeys();
    }

    /**
     * Only the four direction keys repeat on the page; fire and digit keys are not repeated.
     */
    public final void onKeyRepeated(int keyCode) {
        if (menu != null && menu.isSelected() && menu.isFocused()) {
            menu.onKeyRepeated(keyCode);
        } else if (isDirty()
                && (Carousel.getInstance().isVisible()
                && Carousel.getInstance().isFocused())) {
            Carousel.getInstance();
        } else {
            page.onHide();
            switch (keyCode) {
                case -1:
                    page.onKeyUp(keyCode);
                    break;
                case -2:
                    page.onKeyDown(keyCode);
                    break;
                case -3:
                    page.onKeyLeft(keyCode);
                    break;
                case -4:
                    page.onKeyRight(keyCode);
                    break;
            }
        }

        updateSoftKeys();
    }

    public final ItemScreen getPage() {
        return page;
    }

    public final ScreenStack getHistory() {
        return history;
    }

    public final ScreenStack getForwardHistory() {
        return forwardHistory;
    }
}
