/*
 * Builds a read-only Form whose text depends on what. Value 6 shows a fixed key and contact
 * listing, 22 describes the current page of a BrowserScreen parent, and 61 shows the text and URL
 * of the given element. Labels are Chinese when Settings.language is 0 and English otherwise,
 * except the fixed listing, which is always Chinese. The constructor shows the form itself, and
 * the Cancel command switches the display to BaseCanvas.instance.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;
import com.prirono.frame.qjyMainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class InfoForm extends Form implements CommandListener
{
  private Screen parent = null;
  private Command cancelCommand = null;
  
 
  /**
   * For what 22, parent must be a BrowserScreen or the cast throws ClassCastException. For 61,
   * information is dereferenced. Any other value leaves the form empty apart from Cancel.
   */
  public InfoForm(byte what, ElementInfo information, Screen parent, String title)
  { 
    super(title);
    this.parent = parent;
    String titleLabel = "标题 : ";
    String urlLabel = "网址 : ";
    String sizeLabel = "大小 : ";
    String cancelLabel = "取消";
    if (Settings.language != 0)
    {
      titleLabel = "Title : ";
      urlLabel = "Url : ";
      sizeLabel = "Size : ";
      cancelLabel = "Cancel";
    }
    StringBuffer infoBuf = new StringBuffer();
    
    switch(what)
    {
      default:
        break;
        
      case 6:
      {
        append("快捷键设置:\n");
        append("    0: 默认主页\n");
        append("    1: 向上翻屏\n");
        append("    2: 光标上移\n");
        append("    3: 向下翻屏\n");
        append("    4: 光标左移\n");
        append("    5: 确定\n");
        append("    6: 光标右移\n");
        append("    7: 后退\n");
        append("    8: 光标下移\n");
        append("    9: 前进\n");
        append("    *: 刷新\n");
        append("    #: 关闭当前标签\n");
        append("联系方式:\n");
        append("    电话: 000-00000000\n");
        append("    传真: 000-00000000\n");
        append("邮政编码: 000000\n");
        append("技术支持: Support@vendor.example\n");
        append("    地址: 示例市示例区示例路1号\n");
        append("Copyright 2006 - 2008 Example Soft All Rights Reserved\n");
        append("示例科技公司 @版权所有  公司网址: www.vendor.example\n");
        break;
      }
      
      case 22: 
      {
       BrowserScreen np = (BrowserScreen)parent;
        String pageTitle = np.getPage().getTitle();
        String url = np.getPage().getRequest().getUrl();
        StringBuffer tag = new StringBuffer(titleLabel);
        tag.append(pageTitle).append("\n");
        append(tag.toString());
        StringBuffer href = new StringBuffer(urlLabel);
        href.append(url);
        if (!url.startsWith("http://"))
        {
          href = new StringBuffer(urlLabel);
          href.append(np.getPage().getRequest().getPath());
          href.append(url);
        }
        href.append("\n");
        append(href.toString());
        // The size shown is the byte length of the loader's data array, formatted by
        // UnitFormatter.
        String size = UnitFormatter.getInstance().formatSize(np.getPage().getLoader().getData().length);
        append(new StringBuffer(sizeLabel).append(size).toString());
        break;
      }
        
      case 61:
      {
        infoBuf.append(titleLabel).append(information.getText()).append("\n");
        append(infoBuf.toString());
        StringBuffer urlStr = new StringBuffer(urlLabel);
        urlStr.append(information.getUrl());
        append(urlStr.toString());
        break;
      }
    }
    cancelCommand = new Command(cancelLabel, Command.CANCEL, 1);
    addCommand(cancelCommand);
    setCommandListener(this);
    // The form is displayed as soon as it is built, so callers only construct it.
    qjyMainMIDlet.instance.showDisplayable(this);
  }
  
  public final void commandAction(Command cmd, Displayable disp)
  {
    // Commands other than Cancel are ignored. Cancel goes to BaseCanvas.instance, not back to
    // parent.
    if (cmd == cancelCommand)
    {
      qjyMainMIDlet.instance.showDisplayable(BaseCanvas.instance);
      return;
    }
  }
}
