/*
 * Shows a form for editing a password field's text. The constructor fills a text field with the
 * owner's current text, remembers the screen the canvas was showing and switches the display to
 * the form. OK writes the typed text back into the owner's element, and both OK and Cancel restore
 * the remembered screen and hand the display back to the canvas.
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

public final class TextInputForm extends Form implements CommandListener { 
	// 目标菜单项 
	private PasswordField owner = null;
	// 输入域
	private TextField inputField = null;
	// 前一个屏幕对象
	private Screen previousScreen = null;
	// OK许可
	private Command cmdOk = null;
	// 取消许可
	private Command cmdCancel = null;
	/**
	 * The owner's current text must fit the 100-character field limit, or the TextField
	 * constructor throws.
	 */
	public TextInputForm(PasswordField owner) {
		super("");
		this.owner = owner;
		// 标题
		this.setTitle("\u8bf7\u8f93\u5165: ");
		// ok许可
		this.cmdOk = new Command("\u786e\u5b9a", Command.OK, 1);
		// 取消许可
		this.cmdCancel = new Command("\u53d6\u6d88", Command.CANCEL, 2);
		// 添加OK许可
		this.addCommand(this.cmdOk);
		// 添加取消许可
		this.addCommand(this.cmdCancel);
		// 创建输入域
		this.inputField = new TextField("", this.owner.getElement().getText(),
				100, TextField.ANY);
		// 添加控件
		this.append(this.inputField);
		// 注册当前窗体
		this.setCommandListener(this);
		// 设置前一个屏幕对象
		this.previousScreen = BaseCanvas.instance.getCurrentScreen();
		// 设置当前显示对象
		qjyMainMIDlet.instance.showDisplayable(this);
	} 
	/**
	 * The owner's element must be a PasswordRecord for the cast on OK to succeed.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == this.cmdOk) {
			// 获取输入的字符
			String text = this.inputField.getString();
			// 向菜单项设置值
			((PasswordRecord) this.owner.getElement()).setValue(text);
			// 返回处理
			this.returnToPrevious();
		} else if (c == this.cmdCancel) {
			// 返回处理
			this.returnToPrevious();
		}
	} 
	// 返回处理
	private void returnToPrevious() { 
		// 恢复之前显示对象
		BaseCanvas.instance.replaceScreen(this.previousScreen); 
		// 设置当前显示对象
		qjyMainMIDlet.instance.showDisplayable(BaseCanvas.instance);
	} 
}
