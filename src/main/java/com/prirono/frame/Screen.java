package com.prirono.frame;

import javax.microedition.lcdui.Graphics;

/**
 * Base for pages hosted by a canvas. The index starts at -1, meaning no history position yet;
 * onScreenChanged then gives such a page the canvas index instead of moving the canvas to it.
 */
public abstract class Screen {
	
    /* 本页面所处的位置 */
    private int index = -1; 
 
    /* 页面是否需要重绘 */
    private boolean dirty = false; 


	/* 绘制页面 */
	protected abstract void paint(Graphics gc);
	
	/*按键按下*/
	public abstract void onKeyPressed(int keyCode);

	/*按键重复*/
	public abstract void onKeyRepeated(int keyCode);
	
    /**
     * 获取当前页面的位置
     * 
     * @return (int)index
     */
    public final int getIndex() {
        return index;
    }

    /**
     * 设置当前页面的位置
     * 
     * @param index
     *            (int)index 要修改的位置
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * 页面是否处于需要重绘的状态
     * 
     * @return (bool)dirty
     */
    public final boolean isDirty() {
        return dirty;
    }

    /**
     * 设置页面dirty状态
     * 
     * @param dirty
     *            (bool)dirty 页面dirty状态
     */
    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
