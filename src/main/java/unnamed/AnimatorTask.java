/*
 * A timer task that, on each run, steps a phase counter, sleeps 50 ms, then lowers the owning
 * splash screen's countdown by one and dismisses the screen on the run that brings the count to
 * exactly 0.
 */
package unnamed;

import java.util.TimerTask;

/**
 * 动画任务类，用于控制启动画面的动画效果
 * 当计数器归零时触发关闭启动画面的操作
 */
final class AnimatorTask extends TimerTask {

    private SplashScreen owner;
    private int phase;

    /**
     * 构造函数
     * @param screen 启动画面实例
     */
    private AnimatorTask(SplashScreen screen, byte unused) {
        this.owner = screen;
        this.phase = 0;
    }

    /**
     * 执行动画逻辑
     * 控制读秒并在结束时关闭启动画面
     */
    public final void run() {
        try {
            phase++;
            Thread.sleep(50);
        } catch (InterruptedException e) {
        }

        // Wraps phase back to 0 after 3, so it stays within 0 to 3 between runs.
        if (phase > 3) {
            phase = 0;
        }

        SplashScreen.setCountdown(
                owner,
                SplashScreen.getCountdown(owner) - 1);

        // 计数归零时关闭启动画面
        if (SplashScreen.getCountdown(owner) ==
                0) {
            SplashScreen.dismiss(owner);
        }
    }

    AnimatorTask(SplashScreen screen) {
        this(screen, (byte) 0);
    }
}
