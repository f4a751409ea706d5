/*
 * Paints a block's background at the frame's position shifted by this item's left and offset. It
 * draws the frame's image if there is one, or else a rectangle coloured from the frame's non-zero
 * id. When the item is visible, a rectangle in the frame's back colour is drawn over it. Key input
 * is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BackgroundItem extends BaseItem
{
  private ImageTextItem frame = null;
  
  public BackgroundItem(ImageTextItem frame)
  {
    super(frame);
    this.frame = frame;
  }
  
  public final void paint(Graphics g)
  {
    int posX = frame.getX() + this.getLeft();
    int posY = this.getOffset() + frame.getY();
    if (frame.getImage() != null)
      g.drawImage(frame.getImage(), posX, posY, Graphics.TOP|Graphics.LEFT);
    else if (frame.getId() != 0)
    {
      ScreenPainter.getInstance();
      ScreenPainter.setColorFromHex(frame.getId(), g);
      // The rectangle takes the frame's height slot as its pixel width and the depth slot as its
      // pixel height.
      int width = frame.getHeight();
      int height =  frame.getDepth();
      g.fillRect(posX, posY, width, height);
    }
    
    if (this.isVisible())
    {
      posX = frame.getX() + this.getLeft();
      posY = this.getOffset() + frame.getY();
      int width = frame.getHeight();
      int height = frame.getDepth();
      g.setColor(frame.getBackColor());
      g.fillRect(posX, posY, width, height);
    }
  }
  
  public final void update(int key)
  {

  }
}
