/*
 * Keeps the shared state of a full-screen canvas: the screen on display, a history vector of
 * screens with an index into it, and vectors of variables, cards and items plus a theme value,
 * each reached through final accessors. Subclasses decide how screens join the history, how going
 * back works and how a change is shown. switchScreen shows one screen at once and hands the next
 * to a ScreenSwitcher thread, which later calls replaceScreen and repaints.
 */
package com.prirono.frame;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.ScreenMetrics;
import unnamed.ServerConfig;

public abstract class BaseCanvas extends Canvas {
	/* 负责绘图和按键操作的画面 */
 public static BaseCanvas instance = null; 

    /* 正在被显示的屏幕 */
 private Screen current = null; 

    /* 所有显示过的屏幕的列表 */
 private Vector history = new Vector(); 

    /* 当前屏的索引 */
    private int index = 0;

    /* 菜单 */
    private Vector variables = new Vector();

    /* 弹出框 */
    private Vector cards = new Vector();

    /* 声音缓冲流 */
    private ServerConfig menuTheme = null;

    public final ServerConfig getMenuTheme() {
        return menuTheme;
    }

    public final void setMenuTheme(ServerConfig value) {
        menuTheme = value;
    }

    /* 公用条目组 */
    private Vector items = new Vector();

    /**
     * 将页面加入历史列表
     * 
     */
    public abstract void onScreenAdded(Screen screen);
    
    public final Vector getItems() {
        return items;
    }

    public final Vector getCards() {
        return cards;
    }

    /**
     * 执行回退动作, 但不刷新当前页面
     * 
     */
    public abstract void goBack();

    /**
     * 切换到指定页面并刷新
     * 
     * @param screen
     *            (Screen)Screen 要显示的页面
     */
    public abstract void onScreenChanged(Screen screen);
    
    public final Screen getCurrentScreen() {
        return current;
    }

    public final void setCurrentScreen(Screen screen) {
        current = screen;
    }

    public final Vector getHistory() {
        return history;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int value) {
      index = value;
    }

    public final Vector getVariables() {
        return variables;
    }

    public BaseCanvas() {
        // Set full screen mode.
        this.setFullScreenMode(true);

        // Initialize the screen metrics.
        ScreenMetrics.init(this);
    }

    /**
     * 设置当前页面 (由后台线程调用)
     * @param screen
     *            (Screen)Screen 下一个显示的屏幕
     */
    public final void replaceScreen(Screen screen) {
        // Only swaps the field: the history, the canvas index and the screen's own index stay as
        // they are, and no repaint is asked for here.
        this.current = screen;
    }
    
    /**
     * 设置当前页面，稍后由后台线程切换到下一个页面并刷新
     * 
     * @param now
     *            (Screen)Screen 当前显示的屏幕
     * @param next
     *            (Screen)Screen 下一个显示的屏幕
     */
    public final void switchScreen(Screen now, Screen next) {
        this.current = now;
        // current is set first so the canvas can show now at once; about 100 ms later the thread
        // puts next in place and repaints.
        new Thread(new ScreenSwitcher(this,next)).start();
    }
}
