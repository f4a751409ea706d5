/*
 * Runs one deferred navigation on its own thread, started by the constructor. After sleeping the
 * given milliseconds it either shows the card named after "#" in the query or loads the request
 * into a new page through LoadingStatus; a stop call before then cancels it.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;

public final class DelayedTask implements Runnable {
    private RequestBuilder task = null;
    /**
     * Volatile so that a stop call made on another thread is seen when the sleeping thread wakes.
     */
    private volatile boolean running = true;
    private int delay;
    
    public DelayedTask(RequestBuilder task, int delay) {
        this.task = task;
        this.delay = delay;
        new Thread(this).start();
    }
    
    public final void run() {
        while (running) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {}
            if (!running) break;
            // Clearing the flag ends the loop after this pass, so the task fires at most once.
            running = false;
            
            // a "#card" task shows that card of the deck without a request
            if (task.getQuery().startsWith("#")) {
                LinkItem.showCard((BrowserScreen) BaseCanvas.instance.getCurrentScreen(), task.getQuery().substring(1));
                BaseCanvas.instance.repaint();
                break;
            }
            ItemScreen _is = new ItemScreen(true, task, ((BrowserScreen)
                    BaseCanvas.instance.getCurrentScreen()));
            LoadingStatus cs = new LoadingStatus(_is);
        }
    }
    
    public final void stop(boolean running) {
        this.running = false;
    }
}
