/*
 * Waits about 100 ms on its own thread, then makes one screen the canvas's current one through
 * replaceScreen and repaints; BaseCanvas.switchScreen starts it.
 */
package com.prirono.frame;


final class ScreenSwitcher implements Runnable {
    /* 准备显示的页面 */
    private Screen screen;

    /* 页面切换器持有的画布 */
    private BaseCanvas canvas;

    /* 页面切换器是否在工作 */
    private boolean running;


    public ScreenSwitcher(BaseCanvas canvas, Screen screen) {
        this.canvas = canvas;
        running = true;
        this.screen = screen;
    }


   public final void run() {
        while (running) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {

            }

            canvas.replaceScreen(screen);
            canvas.repaint();

            // Clearing the flag ends the loop after one pass.
            running = false;
        }
    }


}
