/*
 * A full-screen text editor for the element behind a WrappedLabel. The constructor fills in the
 * element's current text, remembers the screen shown on the canvas, and displays itself. The OK
 * command stores the typed text as the element's value before closing, while cancel only closes.
 * Both commands return through close, which puts back the remembered screen and shows the canvas
 * again.
 */
package unnamed;

import com.prirono.frame.MainCanvas;
import com.prirono.frame.Screen;
import com.prirono.frame.qjyMainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InputBox extends TextBox implements CommandListener
{

    private WrappedLabel owner = null;
    private Screen previous = null;
    private Command okCommand = null;
    private Command cancelCommand = null;

    public InputBox(WrappedLabel label) {
        // The text is capped at 1000 characters and any input is allowed.
        super("", label.getElement().getText(), 1000, TextField.ANY);
        owner = label;
        setTitle("\u8bf7\u8f93\u5165: ");

        okCommand = new Command("\u786e\u5b9a", Command.CANCEL, 1);
        cancelCommand = new Command("\u53d6\u6d88", Command.OK, 2);

        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        // The current screen must be captured before showDisplayable replaces the display, because
        // close restores it.
        previous = MainCanvas.instance.getCurrentScreen();
        qjyMainMIDlet.instance.showDisplayable(this);
    }

    //
    // Commands
    //
    public final void commandAction(Command cmd, Displayable currDisplay) {
        if (cmd == okCommand) {
            final String input = getString();
            // Assumes the owner's option is an TextAreaRecord.
            TextAreaRecord opt = (TextAreaRecord) owner.getElement();
            opt.setValue(input);
            close();
        } else if (cmd == cancelCommand) {
            close();
        }
    }

    // Restores the previous screen and shows the canvas again.
    private void close() {
        MainCanvas.instance.replaceScreen(previous);
        qjyMainMIDlet.instance.showDisplayable(MainCanvas.instance);
    }
}
