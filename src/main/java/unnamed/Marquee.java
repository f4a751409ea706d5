/*
 * A lazily created singleton that holds one scrolling text and where it is drawn. Creating it
 * starts a Timer that runs a RepaintTask after 500 ms and then every 300 ms. start sets the text
 * and geometry, and nextSegment returns the slice from the current offset that fits maxWidth. The
 * static accessors let other code read the geometry and move the offset.
 */
package unnamed;

import java.util.Timer;

public final class Marquee {
	
	  public static Marquee instance = null;
	  
	  /**
	   * Static, so start replaces the text of the single instance; nextSegment needs start to have
	   * run first.
	   */
	  private static String text = null;
	  
	  private Timer timer = null;
	  
	  private int x;
	  private int y;
	  private int maxWidth;
	  private int speed;
	  private int offset = 0;
	  private boolean finished = false;
	  
	  private Marquee() {
	    this.timer = new Timer();
	    this.timer.schedule(new RepaintTask(this), 500L, 300L);
	  }
	  
	  public static Marquee getInstance() {
	    if (instance == null) {
	      instance = new Marquee();
	    }
	    return instance;
	  }
	  
	  public final void start(String text, int x, int y, int maxWidth, int speed) {
	    Marquee.text = text;
	    this.x = x;
	    this.y = y;
	    this.maxWidth = maxWidth;
	    this.speed = speed;
	  }
	  
	  public final String nextSegment() {
		int length = MenuEntry.fitLength(text, this.offset, this.maxWidth);
	    // When the slice would reach the end, scrolling restarts at 0 and finished is set: with 10
	    // characters, offset 6 and 5 fitting, 11 >= 10 wraps.
	    if (this.offset + length >= text.length()) {
	      this.offset = 0;
	      this.finished = true;
	      length = MenuEntry.fitLength(text, this.offset, this.maxWidth);
	    }
	    return text.substring(this.offset, this.offset + length);
	  }

	
	static boolean isFinished(Marquee marquee) {
		return marquee.finished;
	}

	// Always clears the flag; the argument is not used.
	static void setFinished(Marquee marquee, boolean finished) {
		marquee.finished = false;
	}

	static int getX(Marquee marquee) {
		return marquee.x;
	}

	static int getY(Marquee marquee) {
		return marquee.y;
	}

	static int getMaxWidth(Marquee marquee) {
		return marquee.maxWidth;
	}

	static int getSpeed(Marquee marquee) {
		return marquee.speed;
	}
	  
	static int getOffset(Marquee marquee) {
		return marquee.offset;
	}

	
	static void setOffset(Marquee marquee, int offset) {
		marquee.offset = offset;
	}

}
