package com.prirono.frame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.BrowserScreen;
import unnamed.Carousel;
import unnamed.ClockTask;
import unnamed.LoadingStatus;
import unnamed.ItemScreen;
import unnamed.Metrics;
import unnamed.RequestBuilder;
import unnamed.ScreenMetrics;
import unnamed.Settings;
import unnamed.SkinTagParser;
import unnamed.StorageFacade;

/**
 * Top canvas. It restores saved settings, starts the clock, builds the first page and routes keys
 * to the current page.
 */
public final class MainCanvas extends BaseCanvas {
    /**
     * 读取保存的设置, 加载首页资源并显示首页
     * 
     */
    public MainCanvas() {
        // Expose the static instance of the MainCanvas.
        BaseCanvas.instance = this;

        StorageFacade.getInstance();
        // Record layout: two ints, each cut to a byte, then two UTF strings. On short data the
        // exception is printed; fields read before it keep their new values and the rest keep
        // their defaults.
        byte[] data = StorageFacade.loadConnectSettings();
        if (data != null) {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            try {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                Settings.connectMethod = (byte)dis.readInt();
                Settings.connectPoint = (byte)dis.readInt();
                Settings.proxyIp = dis.readUTF();
                Settings.proxyPort = dis.readUTF();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (dis != null)
                        dis.close();
                    if (bais != null)
                        bais.close();
                } catch (IOException e) {
                }
            }
        }
        StorageFacade.getInstance();
        // Six single bytes in this fixed order. Reordering the reads misassigns settings from data
        // already saved.
        data = StorageFacade.loadScanSettings();
        if (data != null) {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            try {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                Settings.mode = dis.readByte();
                Settings.networkFlag = dis.readByte();
                Settings.imagesOff = dis.readByte();
                Settings.debugFlag = dis.readByte();
                Settings.language = dis.readByte();
                Settings.fontIndex = dis.readByte();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (dis != null)
                        dis.close();
                    if (bais != null)
                        bais.close();
                } catch (IOException e) {
                }
            }
        }
        // The saved font replaces the one ScreenMetrics.init chose.
        ScreenMetrics.updateFont();
        // 读取字节流月份表
        loadMonthlyTotals();
        // 开始计时
        new Thread(new ClockTask()).start();

        // Load the theme elements.

        new SkinTagParser(true, "/qjy/profile.xml");

        // Runs after the skin profile has been parsed.
        Carousel.getInstance().layout();

        BrowserScreen browserScreen = new BrowserScreen(false, true);

        RequestBuilder request = new RequestBuilder();
        request.setQuery("http://wap.hao123.com");

        ItemScreen itemScreen = new ItemScreen(true, request, browserScreen);
        // Start the connection logic.
        new LoadingStatus(itemScreen);

        browserScreen.setPage(itemScreen);
        // Added to the history before it is shown, so onScreenChanged sees one entry and picks the
        // single-page layout.
        onScreenAdded(browserScreen);

        onScreenChanged(browserScreen);
    }
    
    /**
     * The history holds at most 5 pages. When full, the newest entry is dropped and the new page
     * takes its slot, index 4. Below 5, the new page takes the next slot.
     */
    public final void onScreenAdded(Screen screen) {
        if (this.getHistory().size() >= 5) {
            // If it is full then, remove the last one and add this one.
            this.getHistory().removeElementAt(this.getHistory().size() - 1);
        }
        // Assign the index of the screen added (a page added again may hold an old one).
        screen.setIndex(this.getHistory().size() );
        // Add the new screen to the history.
        this.getHistory().addElement(screen);
    }

    /**
     * The history size and the dirty flag together choose one of four layouts: more than one entry
     * gives gap or compact, one entry gives single or minimal.
     */
    public final void onScreenChanged(Screen screen) {
        this.setCurrentScreen(screen);

        // Set the index of the screen.
        if (screen.getIndex() != -1) {
            // A page that already has a position moves the canvas index back to it.
            this.setIndex(screen.getIndex());
        } else {
            screen.setIndex(this.getIndex());
        }

        // Apply the layout for the screen.
        if (screen.isDirty()) {
            if (this.getHistory().size() > 1) {
                ScreenMetrics.layoutWithGap();
            } else {
                ScreenMetrics.layoutSingle();
            }
        } else {
            if (this.getHistory().size() > 1) {
                ScreenMetrics.layoutCompact();
            } else {
                ScreenMetrics.layoutMinimal();
            }
        }

        this.repaint();
    }


/**
 * Sums left margin and spacing over the current month's entries and skips the others. Example:
 * months [cur, other, cur] with margins 10, 5, 20 give monthTraffic 30.
 * A record's y and height hold the total traffic and downloads when it was saved, its left margin
 * and spacing the traffic and downloads of that session.
 */
private static void loadMonthlyTotals() {
        Vector itemsMonth;
        StorageFacade.getInstance();
        itemsMonth = StorageFacade.loadFlowCounts();
        if (itemsMonth != null) {
            int currentMonth = Calendar.getInstance().get(
                    Calendar.MONTH);
            int monthTraffic = 0;
            int monthDownloads = 0;
            int len = itemsMonth.size();

            for (int i = 0; i < len; i++) {
                Metrics item = (Metrics) itemsMonth.elementAt(i);
                // Get several attributes.
                int month = item.getX();
                int totalTraffic = item.getY();
                int totalSpare = item.getWidth();
                int totalDownloads = item.getHeight();
                int sessionTraffic = item.getLeftMargin();
                int sessionDownloads = item.getSpacing();

                // Keep the totals of the record with the most traffic.
                if (totalTraffic > Settings.totalTraffic) {
                    // Runs before the month check, so every entry can set the totals.
                    Settings.totalTraffic = totalTraffic;
                    Settings.totalSpare = totalSpare;
                    Settings.totalDownloads = totalDownloads;
                }

                // Entries of other months are not counted.
                if (month != currentMonth) {
                    continue;
                }

                // Aggregate monthly totals.
                monthTraffic += sessionTraffic;
                monthDownloads += sessionDownloads;
            }

            Settings.monthTraffic = monthTraffic;
            Settings.monthDownloads = monthDownloads;

        }
    }

    /**
     * Needs at least two pages, so one always remains. There is no repaint here; keyPressed
     * repaints after calling it.
     */
    public final void goBack() {
        // Remove the current screen from the history.
        if ((this.getHistory().size() > 1) && (this.getIndex() >= 0)) {
            this.getHistory().removeElementAt(this.getIndex());
            this.setIndex(this.getIndex() - 1);
            // Pages after the removed slot shift down one position, so their stored indexes drop
            // by one.
            for (int i = this.getHistory().size() - 1; i > this.getIndex(); i--) {
                Screen screen;
                screen = (Screen)this.getHistory().elementAt(i);
                screen.setIndex(screen.getIndex() - 1);
            }

            // Removing the first page leaves index -1, which is clamped back to 0.
            if (this.getIndex() < 0) {
                this.setIndex(this.getIndex() + 1);
            }
            
            this.setCurrentScreen((Screen)this.getHistory().elementAt(this.getIndex()));
        }
    }

    /**
     * 按键事件，调用相应页面的按键函数
     * 
     * @param keyCode
     *            (int)keyCode 按键码
     */

    protected final void keyPressed(int keyCode) {
        try {
            // 35 is Canvas.KEY_POUND. It goes back instead of reaching the page.
            if (keyCode == 35) {
                goBack();

            } else {
                // Any exception, including a null current page, is swallowed and also skips the
                // repaint.
                this.getCurrentScreen().onKeyPressed(keyCode);
             }

            this.repaint();
        }    catch (Exception ignored) {
        }
    }

    protected final void keyReleased(int keyCode)
    {
    	
    }
    protected final void keyRepeated(int keyCode) {
        try {
            // Repeats of key code -5 are dropped before reaching the page.
            if (keyCode == -5) {
                return;
            }
            this.getCurrentScreen().onKeyRepeated(keyCode);
            this.repaint();

        }           catch (Exception ignored) {
        }
    }

    protected final void paint(Graphics gc) {
        try {
            // Set on every paint, so every page draws with ScreenMetrics.font unless it changes
            // the font.
            gc.setFont(ScreenMetrics.font);
            this.getCurrentScreen().paint(gc);
        }            catch (Exception ignored) {
        }
    }
}
