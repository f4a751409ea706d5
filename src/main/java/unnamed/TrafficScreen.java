/*
 * Shows traffic counters: the session figure taken from the parent browser page at construction,
 * plus the total and monthly figures in Settings, which initStats loads through StorageFacade. Key
 * -6 opens an AlertDialog asking to confirm a reset, and key -7 returns to the parent screen.
 * resetStats clears the stored counts and zeroes the Settings fields and the session figure.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;

public final class TrafficScreen extends Screen
{
  private Screen parent = null;
  private String flowTitle = "流量统计";
  private String backLabel = "返回";
  private String resetLabel = "清零";
  /**
   * Static, so all instances share it. It is overwritten only when the parent is a BrowserScreen;
   * otherwise the last captured or reset value is shown.
   */
  private static int baseFlow = 0;  
  private int offset = 0;           
  
  public TrafficScreen(Screen m)
  { 
    parent = m;
    if (m instanceof BrowserScreen)
    {
      TrafficScreen.baseFlow = ((BrowserScreen)m).getPage().getLoader().getReceivedBytes();
    }
    if (Settings.language != 0)
    {
      flowTitle = "Count flow ";
      resetLabel = "Reset";
      backLabel = "Back";
    }
    // The stored counts are reloaded on every construction, before the first paint reads Settings.
    TrafficScreen.initStats();
  }
  
  public static void initStats()
  {
    StorageFacade.getInstance();
    StorageFacade.loadFlowCounts();
  }
  
  protected final void paint(Graphics g)
  {
    ScreenPainter.getInstance();
    ScreenPainter.fillBackground(g);
    TitleBar.title = flowTitle;
    TitleBar.paint(g);
    CommandBar.drawBackground(g);
    g.setColor(0x0000ff);
    String flowLabel = "本次流量: ";
    String totalLabel = "总流量: ";
    String totalDownloadLabel = "总下载: ";
    String monthLabel = "月流量: ";
    String monthDownloadLabel = "月下载: ";
    if (Settings.language != 0)
    {
      flowLabel = "This time flow : ";
      totalLabel = "Total flow : ";
      totalDownloadLabel = "Total download : ";
      monthLabel = "Month flow : ";
      monthDownloadLabel = "Month download : ";
    }
    // Rows are one font height apart, starting at y equal to fontHeight. The two download rows are
    // indented to x 15 under their traffic rows.
    g.drawString(new StringBuffer(flowLabel).append(UnitFormatter.getInstance().formatSize(baseFlow)).toString(),5,0 + ScreenMetrics.fontHeight,Graphics.TOP | Graphics.LEFT);
    g.drawString(new StringBuffer(totalLabel).append(UnitFormatter.getInstance().formatSize(Settings.totalTraffic)).toString(),5,0 + (ScreenMetrics.fontHeight << 1),Graphics.TOP | Graphics.LEFT);
    g.drawString(new StringBuffer(totalDownloadLabel).append(UnitFormatter.getInstance().formatSize(Settings.totalDownloads)).toString(),15,0 + ScreenMetrics.fontHeight * 3,Graphics.TOP | Graphics.LEFT);
    g.drawString(new StringBuffer(monthLabel).append(UnitFormatter.getInstance().formatSize(Settings.monthTraffic)).toString(),5,0 + (ScreenMetrics.fontHeight << 2),Graphics.TOP | Graphics.LEFT);
    g.drawString(new StringBuffer(monthDownloadLabel).append(UnitFormatter.getInstance().formatSize(Settings.monthDownloads)).toString(),15, 0 + ScreenMetrics.fontHeight * 5,Graphics.TOP | Graphics.LEFT);
    CommandBar.drawLeftLabel(g, resetLabel);
    CommandBar.drawRightLabel(g, backLabel);
  }
  
  public final void onKeyPressed(int key)
  {
    switch(key)
    {
      default:
        break;
      // Key -6 pairs with the reset label drawn on the left, and -7 with the back label on the
      // right.
      case -6:
        // The dialog is handed this screen and replaces it through onScreenChanged. No counters
        // change until the dialog is answered.
        AlertDialog trafficModel = new AlertDialog(6, this);
        String message = "确定将流量清零吗？";
        if (Settings.language != 0)
          message = "Are you sure to reset ? ";
        trafficModel.setMessage(message);
        BaseCanvas.instance.onScreenChanged(trafficModel);
        break;
      case -7:
        BaseCanvas.instance.onScreenChanged(parent);
        break;
    }
  }
  
  public final void onKeyRepeated(int key)
  {

  }
  
  /**
   * The stored counts are cleared first and then the in-memory fields are zeroed, so the next
   * paint shows zero for every row. This also zeroes the spare and session fields, which this
   * screen does not display.
   */
  public static void resetStats()
  {
    StorageFacade.getInstance().clearFlowCounts();
    baseFlow = 0;
    Settings.totalTraffic = 0;
    Settings.totalSpare = 0;
    Settings.totalDownloads = 0;
    Settings.monthTraffic = 0;
    Settings.monthDownloads = 0;
    Settings.sessionTraffic = 0;
    Settings.sessionSpare = 0;
    Settings.sessionDownloads = 0;
  }
}
