package unnamed;

import com.prirono.frame.MainCanvas;
import com.prirono.frame.qjyMainMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Shows the splash image if it exists and moves on to the next Displayable
 * (MainCanvas by default) on a key or pointer press or when the timer task dismisses it.
 */
public final class SplashScreen extends Canvas {
	private Displayable nextDisplayable = null;
	private Timer timer = new Timer();
	private Image splash = null;
	private int countdown = 3;
	
	private SplashScreen(String name) {
		this.setFullScreenMode(true);
		ScreenMetrics.init(this);
		splash = ImageUtil.loadImage(name, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	}
	
	/**
	 * Instantiates a new <code>SplashScreen</code> object with the image source and the next <code>Displayable</code>
	 * to show.
	 * @param image Image resource
	 * @param next Next <code>Displayable</code> object
	 */
	public SplashScreen(String image, Displayable next) {
		this(image);
		this.nextDisplayable = next;
		// Without an image the splash is never shown, and the next screen appears at once.
		if(splash == null)
			dismiss();
		else
			qjyMainMIDlet.instance.showDisplayable(this);
	}
	
	protected final void paint(Graphics g) {
		ScreenPainter.getInstance().fillBackground(g);
		g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	protected final void showNotify() {
		// The task first runs after 800 ms, then every 400 ms.
		timer.schedule(new AnimatorTask(this), 800L, 400L);
	}
	
	protected final void keyPressed(int keyCode) {
		dismiss();
	}

	protected final void pointerPressed(int x, int y) {
		dismiss();
	}

	private void dismiss() {
		// Cancelling stops the timer task so it cannot dismiss again.
		timer.cancel();
		if(nextDisplayable == null)
			nextDisplayable = new MainCanvas();
		qjyMainMIDlet.instance.showDisplayable(nextDisplayable);
	}

	/**
	 * These static accessors expose private state to other classes in the package.
	 */
	static int getCountdown(SplashScreen screen) {
		return screen.countdown;
	}

	static void setCountdown(SplashScreen screen, int countdown) {
		screen.countdown = countdown;
	}

	static void dismiss(SplashScreen screen) {
		screen.dismiss();
	}
}
