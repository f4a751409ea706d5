/*
 * Lets the user type an address and open it. The box starts with the default prefix and allows up
 * to 1000 characters of URL input. Its title and command labels come from the language setting,
 * and are English whenever Settings.language is not 0. OK puts the text into a RequestBuilder as
 * the query and hands a new page to LoadingStatus; both OK and Back return the display to the
 * canvas.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.qjyMainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class UrlInputBox extends TextBox implements CommandListener {
    private Command cmdOk = null;
    private Command cmdBack = null;
    /**
     * Static, so every box starts with the same prefix text.
     */
    private static String defaultUrl = "http://";

    public UrlInputBox() {
        super("", defaultUrl, 1000, TextField.URL);
        if (Settings.language == 0) {
            this.setTitle("\u8bf7\u8f93\u5165\u60a8\u8981\u8bbf\u95ee\u7684\u7f51\u5740: ");
        } else {
            this.setTitle("Please input your url address : ");
        }

        String cmdOkText = "\u786e\u5b9a";
        String cmdBackText = "\u8fd4\u56de";
        if (Settings.language != 0) {
            cmdOkText = "Ok";
            cmdBackText = "Back";
        }

        cmdOk = new Command(cmdOkText, Command.SCREEN, 1);
        cmdBack = new Command(cmdBackText, Command.CANCEL, 1);
        this.addCommand(cmdOk);
        this.addCommand(cmdBack);
        this.setCommandListener(this);
        // 设置当前显示对象
        qjyMainMIDlet.instance.showDisplayable(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == cmdOk) {
            String url = this.getString();
            RequestBuilder rb = new RequestBuilder();
            rb.setQuery(url);
            // The current canvas screen must be a BrowserScreen for this cast to succeed.
            ItemScreen page = new ItemScreen(true, rb, ((BrowserScreen)
                    BaseCanvas.instance.getCurrentScreen()));
            new LoadingStatus(page);
            // 设置当前显示对象
            qjyMainMIDlet.instance.showDisplayable(BaseCanvas.instance);
        } else if (c == cmdBack) {
            // 设置当前显示对象
            qjyMainMIDlet.instance.showDisplayable(BaseCanvas.instance);
        }
    }
}
