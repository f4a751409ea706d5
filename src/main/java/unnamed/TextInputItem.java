/*
 * Draws a rounded text box for a key/value model and opens an input form when a key reaches it.
 * The box's position is the item's left and offset plus the model's x and y; its width is the
 * model's height and its height is the model's depth. A visible item gets the selected colours and
 * a second border one pixel inside. The model's text is then cut to what fits the width, and empty
 * or null text draws the box alone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInputItem extends BaseItem
{
  private KeyValueItem model = null;
  
  public static int bgColor = 0xffffff;
  public static int selectedBgColor = 0xcccccc;
  public static int borderColor = 0x999999;
  public static int selectedBorderColor = 0x3A74D7;
  public static int textColor = 0x999999;
  public static int selectedTextColor = 0xffffff; 
  
  public TextInputItem(KeyValueItem model)
  {
    super(model);
    this.model = model;
  }
  
  public final void paint(Graphics g)
  {
    int posX = this.getLeft() + model.getX();
    int posY = this.getOffset() + model.getY();

    if (this.isVisible())
    {
      g.setColor(this.selectedBgColor);
      int arcWidth = 5;
      int arcHeight = 5;
      g.fillRoundRect(posX, posY, model.getHeight(), model.getDepth(), arcWidth, arcHeight);
      g.setColor(this.selectedBorderColor);
      g.drawRoundRect(posX+1, posY+1, model.getHeight()-2, model.getDepth()-2, arcWidth, arcHeight);
      g.drawRoundRect(posX, posY, model.getHeight(), model.getDepth(), arcWidth, arcHeight);
      g.setColor(this.selectedTextColor);
    }
    else
    {
      g.setColor(this.bgColor);
      int arcWidth = 5;
      int arcHeight = 5;
      g.fillRoundRect(posX, posY, model.getHeight(),model.getDepth(), arcWidth, arcHeight);
      g.setColor(this.borderColor);
      g.drawRoundRect(posX, posY, model.getHeight(), model.getDepth(), arcWidth, arcHeight);
      g.setColor(this.textColor);
    }
    if (model.getText() == null || model.getText().equals(""))
    {
        return;
    }
    int titleWidth = 0;
    String title = model.getText();
    int titleHit = 0;
    int i;
    // Cut the label to the characters that fit into the button width
    for (i = 0; i < title.length(); i++) {
      char ch = title.charAt(i);
      if ((titleWidth + ScreenMetrics.font.charWidth(ch)) > model.getHeight())
      {
        break;
      }
      titleHit = i;
      titleWidth += ScreenMetrics.font.charWidth(ch);
    }
    if (titleHit != 0) {
      title = title.substring(0, titleHit + 1);
    }
    g.drawString(title, posX + 2, posY + 1, Graphics.TOP | Graphics.LEFT);
  }
  
  public final void update(int key)
  {
    // The key code is not used: any key that reaches this item opens the form.
    new InputForm(this);
  }
}
