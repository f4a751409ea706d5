package unnamed;

import com.prirono.frame.BaseCanvas;

import javax.microedition.lcdui.Graphics;

public final class LinkItem extends BaseItem
{
	private LinkRecord model = null;
	
	public LinkItem(LinkRecord model)
	{
		super(model);
		this.model = model;
	}
	
    public final void paint(Graphics g) {}

    /**
     * Acts only on key code -5 and ignores every other key.
     */
    public final void update(int keyState)
	{
    	if (keyState == -5)
    	{
    		BrowserScreen browser = (BrowserScreen)BaseCanvas.instance.getCurrentScreen();
    		// The base for relative requests is the caption of the base record when present, otherwise the
    		// current page's URL.
    		LabelRecord labelRecord = (LabelRecord)model.getBase();
    		String url3 = null;
    		
    		if (labelRecord != null)
    		{
    			url3 = labelRecord.getCaption();
    		}
    		else
    		{
    			url3 = browser.getPage().getRequest().getUrl();
    		}
    		
    		String url2 = model.getUrl();
    		
    		// A "#name" target jumps to the card whose id equals name and sends no request.
    		if (url2.startsWith("#"))
    		{
    			showCard(browser, url2.substring(1));
    			return;
    		}
    		
    		url2 = model.getUrl();
    		
			RequestBuilder requestBuilder = new RequestBuilder();
	
			requestBuilder.setQuery(url2);

			BrowserScreen browserScreen = browser;
			// Kind 1 opens a fresh browser without a base path or charset. Other kinds resolve
			// against url3 using the current page's encoding.
			if (model.getKind() == 1)
			{
				browserScreen = new BrowserScreen(false, true);
			}
			else
			{
				requestBuilder.setPath(url3);

				requestBuilder.setCharset(browser.getPage().getEncoding());
			}
			
			ItemScreen item = new ItemScreen(true, requestBuilder, browserScreen);
			
			// Constructed for its effect, and the reference is not kept.
			new LoadingStatus(item);
			
			// The new browser is registered and made current only after the request is set up.
			if (model.getKind() == 1)
			{
				browserScreen.setPage(item);
				BaseCanvas.instance.onScreenAdded(browserScreen);
		        BaseCanvas.instance.onScreenChanged(browserScreen);
			}
    	}
    }

    /**
     * Shows the card whose id equals name as a forward move, so its enter-forward task
     * and timer run; the newest deck's card wins. With no match it falls back to the first card,
     * so at least one card must exist.
     */
    static void showCard(BrowserScreen browser, String name)
    {
		int cardCount = BaseCanvas.instance.getCards().size();
		int i = cardCount - 1;
		browser.direction = "go";
		for (; i >= 0; i--)
		{
			ItemScreen item = (ItemScreen)BaseCanvas.instance.getCards().elementAt(i);
			
			if (item != null)
			{
				if (name.equals(item.getCardId()))
				{
					browser.navigate(item);
					browser.setPage(item);
					break;
				}
			}
		}
		
		if (i < 0)
		{
			ItemScreen item = (ItemScreen)BaseCanvas.instance.getCards().elementAt(0);
			browser.setPage(item);
			browser.navigate(item);
		}
    }

    public final void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (model != null)
		{
		    // A null first node ends the walk at once. Types 4, 21 and 79 are cast to Container,
		    // InlineImage and ImageTextItem, and other types are left alone.
		    PageRecord q = model.getNext();
		    PageRecord node = q;
		    
		    // the child nodes form a ring; visit each one once
		    do
		    {
		        if (node == null)
		        {
		            return;
		        }
		        if (node.getType() != 4)
		        {
		            if (node.getType() == 21)
		            {
		                ((InlineImage)node).setVisible(visible);
		            }
		            else if (node.getType() == 79)
		            {
		            	((ImageTextItem)node).getOwner().setVisible(visible);
		                String bgColor = model.getStyle();
		                if (bgColor != null)
		                {
		                    int color = ColorTable.getInstance().getBackgroundColor(model.getStyle());
		                    ((ImageTextItem)node).setBackColor(color);
		                }
		            }
		        }
		        else
		        {
		        	((Container)node).setVisible(visible);
		        	((Container)node).setColor(0xFF0000);
		        }
		    } while ((node = node.getPrev()) != q);
		}
	}
}
