/*
 * Draws the loading line at the bottom of the screen. A background thread drives it, started by
 * the constructor after it registers this item on host.context. run polls the host's loader every
 * 200 ms, repainting a strip and cycling a dot animation. Once data has arrived and the host has
 * items, it commits the page to cache and hands it to host.context; it gives up after the timeout.
 * paint reads fields that the thread writes, and stopLoading aborts the session only while the
 * status is still shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;

public final class LoadingStatus extends BaseItem implements Runnable {
	private ItemScreen host = null;

	private PageLoader session = null;

	private String dotsText = "";

	private int timeoutMs = 600000;

	private int elapsedMs = 0;

	private boolean done = false;

	private boolean needsData = true;

	private boolean showStatus = true;

	private String statusText = "正在联网";

	public LoadingStatus(ItemScreen parent) {
		super(null);
		host = parent;
		host.context.loadingStatus = this;

		session = host.getLoader();
		this.setSelected(true);
		this.setFocused(true);
		new Thread(this).start();
	}

	public final void paint(Graphics g) {
		g.setColor(ColorScheme.highlightTextColor);
		StringBuffer sb = new StringBuffer();
		if (showStatus) {
			sb.append(statusText);
			if (host.getLoader().getReceivedBytes() > 0) {
				sb.append(UnitFormatter.getInstance().formatSize(host.getLoader().getReceivedBytes()));
			}

			sb.append(dotsText);
		}

		String displayText = statusText;
		// x is centred on statusText alone, while the drawn string also holds the size and the
		// dots, so longer text runs further right.
		int textW = ScreenMetrics.font.stringWidth(displayText);
		int x = (ScreenMetrics.screenWidth - textW - (ScreenMetrics.charWidth << 1)) / 2;
		g.drawString(sb.toString(), x, ScreenMetrics.screenHeight - ScreenMetrics.bottomOffset, Graphics.TOP | Graphics.LEFT);
	}

	public final void update(int action) {
	}

	public final void stopLoading() {
		if (showStatus) {
			if (session != null) {
				session.abort(true);
				session.markDone(true);
			}

			host.setActive(false);
			needsData = false;
			done = true;
		}
	}

	public final void run() {
		try {
			while (!done) {
				StringBuffer dots = new StringBuffer();
				// animate a row of dots while the page is loading
				for (int count = 0; session != null && !session.isDone(); ) {
					BaseCanvas.instance.repaint(55,
							ScreenMetrics.screenHeight - ScreenMetrics.fontHeight,
							ScreenMetrics.screenWidth - ScreenMetrics.charWidth * 6, ScreenMetrics.fontHeight);
					// dotsText takes the buffer before the append, so it cycles from no dots up to
					// five before the reset at six.
					dotsText = dots.toString();
					dots.append(".");

					try {
						++count;
						Thread.sleep(200L);
					} catch (InterruptedException ex) {
					}

					if (count >= 6) {
						dots = new StringBuffer("");
						count = 0;
					}

					if (session != null && !session.isCancelled()) {
						if (session.isLoaded()) {
							// needsData makes the commit happen once, and it waits until the host
							// has items.
							if (needsData && host.items.size() > 0) {
								statusText = "正在接收数据";
								session.commitToCache();
								host.context.setPage(host);
								needsData = false;
							}

							// After loading finishes, showStatus clears, so paint draws an empty
							// string and stopLoading no longer acts.
							if (session.isDone()) {
								this.setSelected(false);
								this.setFocused(false);
								showStatus = false;
							}
						} else {
							// Each pass sleeps 200 ms. The 600000 limit is passed after 3001
							// passes, about 600 s.
							elapsedMs += 200;
							if (elapsedMs > timeoutMs) {
								session.abort(true);
								session.setLoaded(false);
								session.markDone(true);
								host.setActive(false);
								ItemScreen.instance.getLoader().markDone(true);
								needsData = false;
								done = true;
							}
						}
					}
				}

				// This is reached when the session is null or done, so the outer loop runs only
				// once. A load that finished before the first poll (a local page) is committed and
				// shown here.
				if (session != null && needsData && session.isLoaded() && host.items.size() > 0) {
					session.commitToCache();
					host.context.setPage(host);
					needsData = false;
				}
				this.setSelected(false);
				this.setFocused(false);
				done = true;
				BaseCanvas.instance.repaint();
			}
		} catch (Exception e) {
			// Any exception ends the thread with the item deselected and repaints only the status
			// row.
			this.setSelected(false);
			this.setFocused(false);
			done = true;
			BaseCanvas.instance.repaint(0,
					ScreenMetrics.screenHeight - ScreenMetrics.fontHeight,
					ScreenMetrics.screenWidth, ScreenMetrics.fontHeight);
		}
	}

	public final boolean isFinished() {
		return done;
	}
}
