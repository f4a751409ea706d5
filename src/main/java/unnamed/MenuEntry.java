/*
 * One entry of a menu tree, linked to its parent by parentId, with a title, an optional URL and an
 * integer action code. dispatch turns the action code into work on the shared BaseCanvas:
 * confirmation dialogs, reusing or adding screens in its history, opening forms, and loading pages
 * through RequestBuilder, ItemScreen and LoadingStatus. Static text helpers also live here.
 * fitLength counts how many characters fit a pixel width with the current font, wrapText splits
 * text into lines of that width, and parseColor reads hexadecimal colours.
 */
package unnamed;

import java.util.Vector;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

public class MenuEntry {
	
	private int index;
	private int parentId;
	private String title = "";
	private String url = "";
	private int action;
	private boolean hasSubmenu = false;
	private boolean disabled = false;

	public MenuEntry(int index, int parentId, String title, boolean hasSubmenu) {
		this.index = index;
		this.parentId = parentId;
		this.title = title;
		this.hasSubmenu = hasSubmenu;
	}
	
	public MenuEntry(int index, int parentId, String title, String url, int action, int target) {
		this.index = index;
		this.parentId = parentId;
		this.title = title;
		this.url = url;
		this.action = action;
		this.hasSubmenu = false;
	}	

	/**
	 * Several cases cast the current or the passed screen to BrowserScreen, so they throw
	 * ClassCastException if it is any other kind of screen.
	 */
	public final void dispatch(Screen sc) {
		BaseCanvas bc = BaseCanvas.instance;
		 switch (this.action) {
		    case 7:
		      AlertDialog ad = new AlertDialog(1, sc);
		      String str = "确定退出浏览器？";
		      // Any language value other than 0 switches to the English text.
		      if (Settings.language != 0) str = "Are you sure to exit the browser ?";
		      ad.setMessage(str);
		      bc.switchScreen(sc, ad);
		      break;
		    case 11:
		      boolean flag = false;
		      // Scans history from the top down to index 1, leaving index 0 out. An existing
		      // HistoryScreen is swapped for a fresh one in the same slot, keeping its index, so
		      // the screen is rebuilt instead of pushed twice.
		      for (int i = bc.getHistory().size() - 1; i > 0; i--) {
		        Screen screen = (Screen)bc.getHistory().elementAt(i);
		        if (!(screen instanceof HistoryScreen))
		          continue;
		        int index = screen.getIndex();
		        bc.getHistory().removeElementAt(i);
		        HistoryScreen hs = new HistoryScreen();
		        hs.setIndex(index);
		        bc.getHistory().insertElementAt(hs, i);
		        bc.onScreenChanged(hs);
		        flag = true;
		        break;
		      }
		      if (flag) 
		    	  break;
		      // No HistoryScreen was found in history, so a new one is appended and shown.
		      HistoryScreen hs = new HistoryScreen();
		      bc.onScreenAdded(hs);
		      bc.onScreenChanged(hs);
		      break;
		    case 10:
		      flag = false;
		      // Same reuse scheme as case 11, applied to the bookmark list screen.
		      for (int i = BaseCanvas.instance.getHistory().size() - 1; i > 0; i--) {
		        Screen screen = (Screen)bc.getHistory().elementAt(i);
		        if (!(screen instanceof BookmarkListScreen))
		          continue;
		        int index = screen.getIndex();
		        bc.getHistory().removeElementAt(i);
		        BookmarkListScreen bs = new BookmarkListScreen();
		        bs.setIndex(index);
		        bc.getHistory().insertElementAt(bs, i);
		        bc.onScreenChanged(bs);
		        flag = true;
		        break;
		      }
		      if (flag) 
		    	  break;
		      BookmarkListScreen bls = new BookmarkListScreen();
		      bc.onScreenAdded(bls);
		      bc.onScreenChanged(bls);
		      break;
		    case 53:
		      new EditBookmarkForm(null, bc.getCurrentScreen());
		      break;
		    case 9:
		      new UrlInputBox();
		      break;
		    case 12:
			// Opens a local resource in a new browser screen; the page is attached with setPage
			// before the screen is added and shown.
			BrowserScreen ns = new BrowserScreen(false, true);
			RequestBuilder st = new RequestBuilder();
			st.setLocal(true);
			st.setQuery("/1.bin");
			ItemScreen res = new ItemScreen(true, st, ns);
			new LoadingStatus(res);
			ns.setPage(res);
			bc.onScreenAdded(ns);
			bc.onScreenChanged(ns);
		    break;
		    case 13:
		      // wraps to the first screen after the last one
		      int index = bc.getIndex();
		      // The post-increment compares the old index: with 3 screens, index 2 gives 0 and
		      // index 0 gives 1.
		      bc.setIndex(index++ >= bc.getHistory().size() - 1 ? 0 : index);
		      bc.onScreenChanged((Screen)bc.getHistory().elementAt(bc.getIndex()));
		      break;
		    case 14:
		      // wraps to the last screen before the first one
		      index = bc.getIndex();
		      // With 3 screens, index 0 gives 2 and index 2 gives 1.
		      bc.setIndex(index-- <= 0 ? bc.getHistory().size() - 1: index);
		      bc.onScreenChanged((Screen)bc.getHistory().elementAt(bc.getIndex()));
		      break;
		    case 21: 
		      bc.onScreenChanged(new TrafficScreen(bc.getCurrentScreen()));
		      break;
		    case 23: 
		      new ClearRecordScreen(bc.getCurrentScreen());
		      break;
		    case 24: 
		      flag = false;
		      // The download screen is one shared instance: if it is already in history it is only
		      // shown, otherwise it is added once and then shown.
		      for (int i = bc.getHistory().size() - 1; i > 0; i--) {
		        Screen screen = (Screen)bc.getHistory().elementAt(i);
		        if (!(screen instanceof DownloadScreen))
		          continue;
		        flag = true;
		        bc.onScreenChanged(DownloadScreen.getInstance());
		        break;
		      }
		      if(flag) break;
		      bc.onScreenAdded(DownloadScreen.getInstance());
		      bc.onScreenChanged(DownloadScreen.getInstance());
		      break;
		    case 26:
		      new SettingsForm();
		      break;
		    case 22: 
		      // Page properties are offered only for a browser screen; on any other screen this
		      // code does nothing.
		      if (bc.getCurrentScreen() instanceof BrowserScreen) {
		        String str2 = "页面属性:";
		        if (Settings.language != 0) str2 = "Page property : ";
		        new InfoForm((byte)22, null, bc.getCurrentScreen(),  str2 );
		      }
		      break;
		    case 70: 
		      DownloadScreen.getInstance().openPlatformUrl();
		      break;
		    case 73:
		      DownloadScreen.getInstance().exitScreen();
		      break;
		    case 27: 
		      bc.onScreenChanged(new BrowserSettingsScreen(bc.getCurrentScreen()));
		      break;
		    case 71: 
		      DownloadScreen.getInstance().deleteSelectedTask();
		      break;
		    case 72: 
		      DownloadScreen.getInstance().showTaskDetail();
		      break;
		    // Cases 17 to 19 act on the current screen, which must be a BrowserScreen.
		    case 17:
		      ((BrowserScreen)bc.getCurrentScreen()).goForward();
		      break;
		    case 18:
		      ((BrowserScreen)bc.getCurrentScreen()).goBack();
		      break;
		    case 19: 
		      ((BrowserScreen)bc.getCurrentScreen()).reloadPage();
		      break;
		    case 20:
		      ElementInfo ei = new ElementInfo();
		      ItemScreen page = ((BrowserScreen)sc).getPage();
		      ei.setText(page.getTitle());
		      StringBuffer u = new StringBuffer(page.getRequest().getQuery());
		      if (!u.toString().startsWith("http://")) {
		    	  StringBuffer buf = new StringBuffer(page.getRequest().getPath());
		    	  buf.append(u);
		    	  u = buf;
		      }
		      ei.setUrl(u.toString());
		      new EditBookmarkForm(ei, sc);
		      break;
		    case 34:
		      // Clears the shared flag, then syncCursor runs on the current page; case 33 sets the
		      // flag instead.
		      Settings.enabled = false;
		      ((BrowserScreen)bc.getCurrentScreen()).getPage().syncCursor();
		      break;
		    case 33:
		      Settings.enabled = true;
		      ((BrowserScreen)bc.getCurrentScreen()).getPage().syncCursor();
		      break;
		    case 31:
		      break;
		    case 36:
		      new InfoForm((byte)6, null, bc.getCurrentScreen(), "帮助:");
		      break;
		    case 32:
		      break;
		    case 30:
		      break;
		    case 15:
		      break;
		    case 8: 
		    	  // Reuses the variable st declared in case 12. The fixed address loads into the
		    	  // given screen, which must be a BrowserScreen, and no screen switch happens
		    	  // here.
		    	  st = new RequestBuilder();
		    	  st.setQuery("http://wap.hao123.com");
		    	  ItemScreen items = new ItemScreen(true, st, (BrowserScreen)sc);
		    	  new LoadingStatus(items);
		    	  break;
		    case 50:
		      BookmarkListScreen bln = BookmarkListScreen.instance;
		      // Edits the bookmark at the list's selected index; the list instance must exist and
		      // the index must be in range.
		      ei = (ElementInfo)bln.bookmarks.elementAt(bln.selectedIndex);
		      new EditBookmarkForm(ei, bc.getCurrentScreen());
		      break;
		    case 29:
		      break;
		    case 54:
		      // The deletion prompts differ only in dialog kind (3 here, 2, 7 and 8 below). They
		      // are shown with onScreenChanged, while the exit prompts use switchScreen.
		      AlertDialog adi = new AlertDialog(3, sc);
		      String view = "确定删除？";
		      if (Settings.language != 0) view = "Are you sure to delete ? ";
		      adi.setMessage(view);
		      bc.onScreenChanged(adi);
		      break;
		    case 51:
		      adi = new AlertDialog(2, sc);
		      view = "确定删除？";
		      if (Settings.language != 0) view = "Are you sure to delete ? ";
		      adi.setMessage(view);
		      bc.onScreenChanged(adi);
		      break;
		    case 261: 
		      // The carousel instance is fetched and then cleared. A fresh browser screen then
		      // loads the entry's URL and is shown.
		      Carousel.getInstance();
		      Carousel.clearInstance();
		      BrowserScreen pageScreen = new BrowserScreen(false, false);
		      openUrl(pageScreen, this.url, true);
		      break;
		    case 260: 
		      adi = new AlertDialog(1, sc);
		      // This exit prompt has only the Chinese text, whatever the language setting.
		      adi.setMessage("确定退出浏览器？");
		      bc.switchScreen(sc, adi);
		      break;
		    case 256: 
		      // A false flag loads the URL into the given screen without switching to it.
		      openUrl(sc, this.url, false);
		      break;
		    case 257:
		      ((BrowserScreen)sc).goForward();
		      break;
		    case 258:
		      ((BrowserScreen)sc).goBack();
		      break;
		    case 259: 
		      ((BrowserScreen)sc).reloadPage();
		      break;
		    case 61: 
		      HistoryScreen hsi = HistoryScreen.instance;
		      // Reads the history record at the selected index for the info form.
		      ei = (ElementInfo)hsi.items.elementAt(hsi.selectedIndex);
		      new InfoForm((byte)61, ei, bc.getCurrentScreen(), Settings.language == 0 ? "历史记录信息:" : "History information : ");
		      break;
		    case 62: 
		      adi = new AlertDialog(7, sc);
		      view = "确定删除？";
		      if (Settings.language != 0) view = "Are you sure to delete ? ";
		      adi.setMessage(view);
		      bc.onScreenChanged(adi);
		      break;
		    case 63: 
		      adi = new AlertDialog(8, sc);
		      view = "确定删除？";
		      if (Settings.language != 0) view = "Are you sure to delete ? ";
		      adi.setMessage(view);
		      bc.onScreenChanged(adi);
		      break;
		    case 35:
		      StorageFacade.getInstance();
		  }
		
	}
	
	private static void openUrl(Screen sc, String url, boolean flag){

		BrowserScreen pageScreen = (BrowserScreen)sc;
		RequestBuilder st = new RequestBuilder();
		// When a theme is set, the theme's URL becomes the request path, set before the query.
		if (PopupMenu.instance.getTheme() != null) st.setPath(PopupMenu.instance.getTheme().getUrl());
		st.setQuery(url);
		ItemScreen item = new ItemScreen(true, st, pageScreen);
		new LoadingStatus(item);
		// The screen gets the new page and becomes current only when flag is true.
		if(flag){
			pageScreen.setPage(item);
			BaseCanvas.instance.onScreenChanged(pageScreen);
		}
	}

	public final int getParentId() {
		return parentId;
	}

	public final int getIndex() {
		return index;
	}

	public final boolean hasSubmenu() {
		return hasSubmenu;
	}
	
	public final String getTitle() {
		return title;
	}

	public final void setTitle(String name) {
		this.title = name;
	}

	public final boolean isDisabled() {
		return disabled;
	}

	public final void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	public MenuEntry() {
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final void setAction(int action) {
		this.action = action;
	}
	
	/**
	 * Cuts text into pieces that each fit maxWidth pixels. Example: for "abcdef" with 4 characters
	 * fitting, the first piece is "abcd", then from 4 the remaining 2 give "ef" and start reaches
	 * 6. Empty or all-space text gives an empty Vector.
	 */
	public static Vector wrapText(String text, int maxWidth){
	     Vector lines = new Vector();
	     // measured and cut on the same trimmed text: a trailing space counted as fitting ran the cut past its end
	     text = text.trim();
	     int end, total = text.trim().length();
	     
	       int start = 0;
	       while (start < text.trim().length()){
	         end = MenuEntry.fitLength(text, start, maxWidth);
	         // a width narrower than one character still takes one per line
	         if (end == 0) end = 1;
	         // The whole text is added in one piece only when the first cut already covers all of
	         // it; any other cut is taken with substring.
	         if (end == total) {
	           lines.addElement(text.trim());
	           break;
	         }
	         lines.addElement(text.trim().substring(start, start + end));
	         start += end;
	       }
	       
	   
	     return lines;
	   }
	   
	   // Number of characters from start that fit into maxWidth pixels.
	   public static int fitLength(String text, int start, int maxWidth){
	     int width = 0;
	     int end = text.length();
	     int curWidth = 0;
	     int i = start;
	     for (i = start; i < end; i++){
	       char ch = text.charAt(i);
	       curWidth = ScreenMetrics.font.charWidth(ch);
	       // Stops before the first character that would pass maxWidth: with 6-pixel characters
	       // and maxWidth 20 it counts 6, 12 and 18, breaks at 24 and returns 3. A start at or
	       // past the end returns 0.
	       if (width + curWidth > maxWidth) break;
	       width += curWidth;
	     }
	     
	     return i - start;
	   }
	   
	   /**
	    * null or empty gives 0. Otherwise a 0x or # prefix is dropped and the rest is read as
	    * hexadecimal, so #FF0000 gives 16711680. Integer.parseInt throws NumberFormatException on
	    * anything else that is not hex, such as an uppercase 0X prefix.
	    */
	   public static int parseColor(String color){
	     int result = 0;
	     if ((color != null) && (!(color.equals("")))){
	    	 String part = null;
	    	 if(color.startsWith("0x")){
	    		 part = color.substring(2, color.length());
	    	 } else if(color.startsWith("#")){
	    		 part = color.substring(1, color.length());
	    	 } else {
	    		 part = color;
	    	 }
	    	 result = Integer.parseInt(part, 16);
	     }
	     return result;
	   }

}
