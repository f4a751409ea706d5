/*
 * Advances a Marquee's scroll offset by one step each time the timer fires, then repaints the
 * marquee's area of the canvas. Each run first sleeps 80 ms; if the marquee is finished, it is
 * repainted and held for 5 seconds before its finished flag is cleared.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import com.prirono.frame.BaseCanvas;

final class RepaintTask extends TimerTask
{
    private Marquee owner;

    private RepaintTask(final Marquee marquee, final byte b)
    {
        this.owner = marquee;
    }

    public final void run()
    {
        try
        {
            Thread.sleep(80L);

            if (Marquee.isFinished(this.owner))
            {
                ((Canvas) BaseCanvas.instance).repaint(Marquee.getX(this.owner), Marquee.getY(this.owner), Marquee.getMaxWidth(this.owner), Marquee.getSpeed(this.owner));
                Thread.sleep(5000L);
                Marquee.setFinished(this.owner, false);
            }
        }
        catch (InterruptedException ex)
        {
        }

        // If a sleep is interrupted, the rest of the pause is skipped, but the offset still
        // advances.
        Marquee.setOffset(this.owner, Marquee.getOffset(this.owner) + 1);

        ((Canvas) BaseCanvas.instance).repaint(Marquee.getX(this.owner), Marquee.getY(this.owner), Marquee.getMaxWidth(this.owner), Marquee.getSpeed(this.owner));
    }

    RepaintTask(final Marquee marquee)
    {
        this(marquee, (byte) 0);
    }
}
