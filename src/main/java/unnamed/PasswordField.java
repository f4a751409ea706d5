/*
 * Draws a password input box for a PasswordRecord with its text shown as asterisks, and opens a
 * TextInputForm on update whatever the action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PasswordField extends BaseItem {

	private PasswordRecord model = null;

	public PasswordField(PasswordRecord attrs) {
		super(attrs);
		this.model = attrs;
	}

	public final void paint(Graphics g) {
		int x = this.getLeft() + model.getX();
		int y = this.getOffset() + model.getY();
		// While isVisible is true, the selected colours and a second inner border are used. The
		// box takes its horizontal size from getHeight and its vertical size from getDepth.
		if (isVisible()) {
			g.setColor(TextInputItem.selectedBgColor);
			g.fillRoundRect(x, y, model.getHeight(), model.getDepth(), 5, 5);
			g.setColor(TextInputItem.selectedBorderColor);
			g.drawRoundRect(x + 1, y + 1, model.getHeight() - 2, model.getDepth() - 2, 5, 5);
			g.drawRoundRect(x, y, model.getHeight(), model.getDepth(), 5, 5);
			g.setColor(TextInputItem.selectedTextColor);
		} else {
			g.setColor(TextInputItem.bgColor);
			g.fillRoundRect(x, y, model.getHeight(), model.getDepth(), 5, 5);
			g.setColor(TextInputItem.borderColor);
			g.drawRoundRect(x, y, model.getHeight(), model.getDepth(), 5, 5);
			g.setColor(TextInputItem.textColor);
		}
		if ((this.model.getText() == null) || this.model.getText().equals("")) return;
		int areaWidth = model.getHeight();
		int intv = ScreenMetrics.font.charWidth('*');
		// One asterisk per character, up to as many as fit: a 50-pixel box with 6-pixel asterisks
		// shows at most 8, so a 12-character password shows 8.
		int roomNum = areaWidth / intv;
		int pwdLen = this.model.getText().length();
		int tempInt = roomNum;
		if (this.model.getText().length() <= roomNum) tempInt =  pwdLen;
		pwdLen = tempInt;
		StringBuffer pwdSBuffer = new StringBuffer();
		for (int i = 0; i < pwdLen; i++) {
			pwdSBuffer.append("*");
		}
		String str = pwdSBuffer.toString();
		// 0x14 is TOP | LEFT anchoring.
		g.drawString(str, x + 2, y + 2, 0x14);
	}

	public final void update(int action) {
		new TextInputForm(this);
	}

}
