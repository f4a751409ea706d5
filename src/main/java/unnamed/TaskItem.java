package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.prirono.frame.BaseCanvas;

public final class TaskItem extends BaseItem {
	private ItemGroup owner = null;

	public TaskItem(ItemGroup qr) {
		super(qr);
		this.owner = qr;
	}

	public final void paint(Graphics g) {
	}

	public final void update(int keyCode) {
		// Only key -5 acts. The button kind picks submit (0), back (1), reload (2) or nothing (3).
		switch (keyCode) {
		case -5:
			ItemGroup fq = owner;
			
			// Act on the kind of button that was clicked
			switch (fq.getKind()) {
			case 0: {
				fq.getOwner().setVisible(false);
				// Mark the text elements of the form in red
				PageRecord p = ((PageRecord) fq).getNext();
				if (p != null) {
					PageRecord first = p;
					do {
						if (p.getType() == 4) {
							Container fc = (Container) p;
							fc.setCustomColor(true);
							fc.setColor(0xff0000);
						}

						p = p.getPrev();
					} while (p != null && p != first);
				}

				// The task's setvars run first; a "#card" target shows that card of the deck
				// without a request.
				Vector vars = fq.getSetvars();
				for (int i = 0; vars != null && i < vars.size(); i++) {
					TextPair t = (TextPair) vars.elementAt(i);
					setVariable(t.getKey(), t.getValue());
				}
				String label = fillVariables(fq.getLabel());
				if (label.startsWith("#")) {
					LinkItem.showCard((BrowserScreen) BaseCanvas.instance.getCurrentScreen(), label.substring(1));
					break;
				}

				// Assemble URL
				String query = "";
				String url = "";
				String method = "";

				// The action URL comes from the caption. Index 1 means POST, and anything else
				// GET.
				LabelRecord cr = (LabelRecord) fq.getBase();
				if (cr != null) {
					url = cr.getCaption();
				}
				if (fq.getIndex() == 1)
					method = "POST";

				RequestBuilder request = new RequestBuilder();
				request.setPath(url);

				StringBuffer sb = new StringBuffer();
				Vector v = fq.getItems();
				for (int i = 0, len = v.size(); i < len; i++) {
					TextPair t = (TextPair) v.elementAt(i);
					String value = t.getValue();
					// "$(name)" and "$name" are replaced from the page variables (getVariables), and an unknown
					// name gives "". Values are UTF-8 URL-encoded, but keys are not.
					if (t.getValue().startsWith("$(")) {
						value = resolveVariable(t.getValue().substring(
								2,
								t.getValue().length() - 1));
					} else if (t.getValue().startsWith("$")) {
						value = resolveVariable(t.getValue().substring(1));
					}
					sb.append(t.getKey()).append("=").append(
							UrlEncoder.encode(value, "UTF-8"));
					sb.append("&");
				}
				// Drops the trailing '&', giving e.g. "a=1&b=2".
				if (sb.length() > 0)
					sb.deleteCharAt(sb.length() - 1);
				query = sb.toString();

				// For POST the label goes to setQuery and the form data to setPostData. For GET it
				// is "label?query" ('&' when the label has a query already), the label alone when
				// there are no items. $(name) in the label is filled in.
				if (method != "" && method.equals("POST")) {
					request.setMethod("POST");
					request.setQuery(label);
					request.setPostData(query);
				} else {
					sb = new StringBuffer();
					sb.append(label);
					if (query.length() > 0) {
						sb.append(label.indexOf('?') < 0 ? "?" : "&").append(query);
					}
					request.setQuery(sb.toString());
				}
				
				BrowserScreen screen = (BrowserScreen) BaseCanvas
						.instance.getCurrentScreen();
				ItemScreen data = new ItemScreen(
						true, request, screen);

				new LoadingStatus(data);

				break;
			}
			case 1:
				if (((BrowserScreen) BaseCanvas.instance
						.getCurrentScreen()).getHistory().size() > 1) {
					((BrowserScreen) BaseCanvas.instance
							.getCurrentScreen()).goBack();
				}
				break;

			case 2:
				((BrowserScreen) BaseCanvas.instance
						.getCurrentScreen()).reloadPage();
				break;

			case 3:
				break;
			}
			break;
		}
	}

	private static String resolveVariable(String key) {
		String result = "";

		for (int i = 0, len = BaseCanvas.instance.getVariables().size(); i < len; i++) {
			TextPair t = (TextPair) BaseCanvas.instance
					.getVariables().elementAt(i);
			if (key.equals(t.getKey())) {
				result = t.getValue();
				break;
			}
		}

		return result;
	}

	/**
	 * Sets a page variable (setvar), adding it when there is none of that name.
	 */
	static void setVariable(String key, String value) {
		for (int i = 0, len = BaseCanvas.instance.getVariables().size(); i < len; i++) {
			TextPair t = (TextPair) BaseCanvas.instance.getVariables().elementAt(i);
			if (key.equals(t.getKey())) {
				t.setValue(value);
				return;
			}
		}
		TextPair t = new TextPair();
		t.setKey(key);
		t.setValue(value);
		BaseCanvas.instance.getVariables().addElement(t);
	}

	/**
	 * Replaces each "$(name)" in a task's URL with the variable's value, UTF-8 URL-encoded.
	 */
	private static String fillVariables(String url) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int open;
		while ((open = url.indexOf("$(", start)) >= 0 && url.indexOf(')', open) > 0) {
			int close = url.indexOf(')', open);
			sb.append(url.substring(start, open));
			sb.append(UrlEncoder.encode(resolveVariable(url.substring(open + 2, close)), "UTF-8"));
			start = close + 1;
		}
		return sb.append(url.substring(start)).toString();
	}

	/**
	 * Shows or hides type 4 and 21 nodes with the same ring walk as submission.
	 */
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		if(owner != null) {
			PageRecord p = ((PageRecord) owner).getNext();
			if (p != null) {
				PageRecord first = p;
				do {
					if(p.getType() == 4)
						((Container)p).setVisible(visible);
					else if(p.getType() == 21)
						((InlineImage)p).setVisible(visible);
					p = p.getPrev();
				} while (p != null && p != first);
			}
		}
	}
}
