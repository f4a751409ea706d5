/*
 * Holds screen and font metrics in static fields read across the program. init records the canvas
 * size and content width once and loads the font. updateFont reloads the font from
 * Settings.fontIndex and resets the text heights. The layout methods derive bar and list heights
 * from those values, so they must run after init and again after any font change.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public final class ScreenMetrics {
	
	private static ScreenMetrics instance = null;
	
	public static int screenWidth;
	public static int screenHeight;
	
	public static int charWidth;
	public static int fontHeight;
	
	public static Font font;
	
	public static int padding = 5;
	public static int listHeight;
	public static int barTop;
	public static int leftMargin = 3;
	public static int rightMargin = 3;
	public static int contentWidth;
	
	private ScreenMetrics(Canvas canvas) {
		screenWidth = ((Displayable) canvas).getWidth();
		screenHeight = ((Displayable) canvas).getHeight();
		// A 240-pixel screen gives 240 - 3 - 5 = 232.
		contentWidth = screenWidth - leftMargin - padding;
		updateFont();
	}
	
	public static void init(Canvas c) {
		if (instance == null) {
			instance = new ScreenMetrics(c);
		}
	}
	
	public static void updateFont() {
	    // Indexes 0, 1 and 2 pick the large, medium and small system font; any other value keeps
	    // the previous font.
	    switch (Settings.fontIndex){
	      case 0:
		        font = Font.getFont(0, 0, 16);
		        break;
		    case 2:
		        font = Font.getFont(0, 0, 8);
		        break;
		    case 1:
		        font = Font.getFont(0, 0, 0);
		        break;
	    }
	    // Character width is taken from a wide CJK glyph, so charWidth fits Chinese text.
	    charWidth = font.charWidth('中');
	    fontHeight = font.getHeight();
	    textHeight = fontHeight;
	    rowHeight = fontHeight;
	    bottomOffset = fontHeight;
	}
	
	public static int textHeight;
	
	public static int itemGap = 3;
	public static int barPadding = 40;
	
	public static int rowHeight = 0;
	
	public static int barHeight;
	
	public static int bottomOffset;
	
	  public static void layoutSingle(){
	    barHeight = textHeight + barPadding;
	    rowHeight = textHeight;
	    // The list area is what the bar and bottom offset leave: screen height 320 and text height
	    // 16 give a bar of 56 and a list of 248.
	    listHeight = screenHeight - barHeight - bottomOffset;
	    barTop = barHeight;
	  }
	  
	  public static void layoutWithGap(){
	    barHeight = textHeight + itemGap + barPadding;
	    rowHeight = textHeight + itemGap;
	    listHeight = screenHeight - barHeight - bottomOffset;
	    barTop = barHeight;
	  }
	  
	  public static void layoutMinimal(){
	    barHeight = textHeight;
	    listHeight = screenHeight - barHeight - bottomOffset;
	    barTop = barHeight;
	  }
	  
	  public static void layoutCompact(){
	    barHeight = textHeight + itemGap;
	    listHeight = screenHeight - barHeight - bottomOffset;
	    barTop = barHeight;
	  }
	
}
