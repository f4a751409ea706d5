package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

/**
 * A simple message supplying either error or information to the user.
 * User can choose to dismiss the message with a soft or navigation key.  Otherwise
 * the message closes itself after a short countdown unless it was paused.
 *
 */
public final class MessagePopup extends Screen implements Runnable {
	private Screen previous = null;
	/**
	 * Decremented every 500 ms, so an unpaused popup closes after about 1.5 s.
	 */
	private int countdown = 3;
	private String title = "提示:";
	private String message = "";
	private Vector lines = null;
	private volatile boolean finished = false;
	private boolean paused = false;
	private String doneText = "Done";
	
	private int boxWidth = 0;
	private int boxHeight = 0;
	private int boxX = 0;
	private int boxY = 0;
	
	private Image icon = null;
	
	/**
	 * Instantiates a new <code>MessagePopup</code> screen.
	 * @param previous The previous screen so events can propagate back to it
	 * @param message The message to show the user
	 */
	public MessagePopup(Screen previous, String message) {
		this.previous = previous;
		this.message = message;
		layout();
	}
	
	/**
	 * Instantiates a new <code>MessagePopup</code> screen.
	 * @param previous The previous screen so events can propagate back to it
	 * @param title The title to show the user
	 * @param message The message to show the user
	 * @param icon The icon to display superimposed on the dialog
	 */
	public MessagePopup(Screen previous, String title, String message, Image icon) {
		this.previous = previous;
		this.title = title;
		this.message = message;
		
		if(icon != null)
			this.icon = icon;
		
		layout();
	}
	
	/**
	 * The box is two thirds of the screen wide and starts at one sixth, so a 240 px screen gives
	 * width 160 at x 40. Text wraps 3 px inside each side.
	 */
	private void layout() {
		boxWidth = (2 * ScreenMetrics.screenWidth) / 3;
		lines = MenuEntry.wrapText(message, boxWidth - 6);
		
		// One line needs title, separator and text. With a 12 px font, 3 lines give (3+1)*12+13 =
		// 61.
		if(lines.size() <= 1) {
			boxHeight = (3 * ScreenMetrics.fontHeight) + 6;
		}
		else {
			boxHeight = ((lines.size() + 1) * ScreenMetrics.fontHeight) + 13;
		}
		
		if(icon != null)
			boxHeight += (icon.getHeight() + 3);
		
		boxX = ScreenMetrics.screenWidth / 6;
		// A box taller than the screen gets a negative y.
		boxY = (ScreenMetrics.screenHeight - boxHeight) / 2;
		
		// Each constructor call starts its own countdown thread.
		new Thread(this).start();
	}
	
	protected final void paint(Graphics g) {
		// The bottom strip, one font height tall, is left for the command bar.
		ScreenPainter.getInstance().drawTranslucentArea(g, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - ScreenMetrics.fontHeight);
		
		g.setColor(0x000000);
		g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);
		g.setColor(0xffffff);
		g.drawRoundRect(boxX-1, boxY-1, boxWidth + 2, boxHeight + 2, 10, 10);
		
		g.setColor(ColorScheme.highlightTextColor);
		int titleX = boxX + ((boxWidth - ScreenMetrics.font.stringWidth(title))/2);
		g.drawString(title, titleX, (boxY+3), Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0xffffff);
		int separatorY = boxY + 6 + ScreenMetrics.fontHeight;
		g.drawLine(boxX, separatorY, boxX + boxWidth, separatorY);
		
		// draw icon if available
		int imgY = separatorY;
		if(icon != null) {
			int drawIconX = boxX;
			if(boxWidth > icon.getWidth())
				drawIconX = boxX+((boxWidth-icon.getWidth())/2);
			
			g.drawImage(icon, drawIconX, (imgY+6), Graphics.TOP | Graphics.LEFT);
			imgY += 6 + icon.getHeight();
		}
		
		g.setColor(ColorScheme.highlightTextColor);
		int lineY = imgY + 3;
		int lineX = boxX + 3;
		int textLen = lines.size();
		
		//if single line message center horizontally
		for(int i=0; i < textLen; i++) {
			if(textLen == 1) {
				int textWidth = ScreenMetrics.font.stringWidth((String) lines.elementAt(i));
				if(textWidth < boxWidth)
					lineX = boxX + ((boxWidth-textWidth)/2);
			}
			g.drawString((String) lines.elementAt(i), lineX, lineY, Graphics.TOP | Graphics.LEFT);
			lineY += ScreenMetrics.fontHeight;
		}
		
		CommandBar.drawBackground(g);
		CommandBar.drawLeftLabel(g, doneText);
	}
	
	/**
	 * Only key codes -1 to -7 close the popup, and other keys are ignored. Setting finished stops
	 * the countdown thread after its next sleep.
	 */
	public final void onKeyPressed(int keyCode) {
		switch(keyCode) {
			case -7:
			case -6:
			case -5:
			case -4:
			case -3:
			case -2:
			case -1:
				finished = true;
				BaseCanvas.instance.replaceScreen(previous);
				BaseCanvas.instance.repaint();
				break;
		}
	}

	public final void onKeyRepeated(int keyCode) {
	}
	
	public final void run() {
		
		try {
			while(!finished) {
				try { Thread.sleep(500); } catch(InterruptedException ie) { ie.printStackTrace(); }
				// A paused popup keeps looping without counting down.
				if(paused)
					continue;
				countdown--;
				if(countdown == 0 && !finished) {
					finished = true;
					BaseCanvas.instance.replaceScreen(previous);
					BaseCanvas.instance.repaint();
				}
			}
		}
		catch(Exception e) {
			return;
		}
	}
	
	public final void pause(boolean pause) {
		// Nothing here clears paused, so once paused only a key closes the popup.
		this.paused = true;
	}
}
