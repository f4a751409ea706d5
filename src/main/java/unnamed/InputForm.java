/*
 * Edits the owner's element in a text field pre-filled with its current text, then hands control
 * back to the canvas.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.Screen;
import com.prirono.frame.qjyMainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Text entry for a TextInputItem's item. Confirming stores the text, and both commands return to the
 * screen that was active when the form opened.
 */
public final class InputForm extends Form implements CommandListener
{
	private TextInputItem owner = null;
	private Screen previousScreen = null;
	private TextField input = null;
	private Command okCommand = null;
	private Command cancelCommand = null;

	public InputForm(TextInputItem owner)
	{
		super("");
		this.owner = owner;
        setTitle("请输入: ");
        okCommand = new Command("确定", Command.OK, 1);
        cancelCommand = new Command("取消", Command.CANCEL, 2);
        addCommand(okCommand);
        addCommand(cancelCommand);
        // Holds at most 100 characters; MIDP rejects longer initial text with an
        // IllegalArgumentException.
        input = new TextField("", owner.getElement().getText(), 100, TextField.ANY);
        append(input);
        setCommandListener(this);
        // Captured before this form is shown, so close restores the screen the user came from.
        previousScreen = BaseCanvas.instance.getCurrentScreen();
        qjyMainMIDlet.instance.showDisplayable(this);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == okCommand)
        {
			String string = input.getString();
			((KeyValueItem)owner.getElement()).setValue(string);
			close();
        }
		else if (c == cancelCommand)
		{
			close();
		}
	}
	
	private void close()
	{
		BaseCanvas.instance.replaceScreen(previousScreen);
        qjyMainMIDlet.instance.showDisplayable(BaseCanvas.instance);
	}
}
