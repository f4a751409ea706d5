package com.prirono.frame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.FileStorage;
import unnamed.Settings;
import unnamed.SplashScreen;
import unnamed.StorageFacade;

/**
 * <p>Title: 显示模块MIDLET</p>
 */

public class qjyMainMIDlet extends MIDlet
{
	
	/* 本类的静态唯一实例 */
	public static qjyMainMIDlet instance = null;
	
	/* MIDLET的Display窗口*/
	private Display display = null;
	
	/* 容纳显示模块的画布 */
	private BaseCanvas canvas = null;
	
	/**
	 * instance is set before Display.getDisplay uses it.
	 */
	public qjyMainMIDlet()
	{
	    instance = this;
	    this.display = Display.getDisplay(instance);
        // Retrieve the stored folder name.
        StorageFacade.getInstance();
        String property = StorageFacade.loadDownloadDir();
        // A stored folder name overrides the default only when it is non-empty.
        if (!property.equals("")) {
            FileStorage.downloadDir = property;
        }

        // Retrieve the stored path.
        StorageFacade.getInstance();
        String path = StorageFacade.loadResourceDir();
        if (!path.equals("")) {
            FileStorage.browserDir = (path);
        }

        // Store the program version.
        Settings.version = this.getAppProperty("MIDlet-Version");

        // Store the page server's host:port when the application names one.
        String server = this.getAppProperty("qjy-Server");
        if (server != null) {
            Settings.server = server;
        }

        // Store the platform in use.
        String platform = System.getProperty("microedition.platform");

        // Spaces become underscores, so the platform name forms one token in the user agent.
        Settings.userAgentBase = platform.replace(' ', '_');
}

    /**
     * startApp also runs on resume. The splash is shown only when nothing is displayed yet, so
     * resuming keeps the current screen.
     */
    protected void startApp() {
        // Make sure to display the SplashScreen if not done yet.
        if (this.display.getCurrent() == null) {
            new SplashScreen("/qjy/loading.png",  null);
        }
    }


    public final void showDisplayable(Displayable d) {
        // Every Canvas is put in full-screen mode before it is shown.
        if (d instanceof Canvas)
        {
            ((Canvas) d).setFullScreenMode(true);
        }
        display.setCurrent(d);

    }


    protected void pauseApp() {
    }

    public void destroyApp(boolean val) {

    	try {
            // 保存当前位置记录
            StorageFacade.getInstance();
            // Saves the totals (traffic, downloads) and this session's traffic and downloads, which
            // MainCanvas.loadMonthlyTotals sums per month.
            StorageFacade.saveFlowCount(Settings.totalTraffic,
                                    Settings.totalSpare,
                                    Settings.totalDownloads,
                                    Settings.sessionTraffic,
                                    Settings.sessionSpare,
                                    Settings.sessionDownloads);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Force-exit the MIDlet, also when saving failed.
        this.notifyDestroyed();
    
    }

}
