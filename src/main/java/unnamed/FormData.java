/*
 * Turns the form the user submitted into request parameters for the page shown by the current
 * BrowserScreen. Callers set the chosen form node with setSelected and the pressed button or image
 * title with setFilter, call buildQuery, then read the action, method, encoding type, base-URL
 * caption and query string through the getters. buildQuery and encode both cast the current screen
 * to BrowserScreen and read its page, so that screen must hold a loaded page. One shared instance
 * keeps the results between these calls.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;

import java.util.Vector;

public final class FormData {
   private static FormData instance = null;
   /**
    * The form node picked for submission, matched by identity against the page's forms and against
    * each item's getChild().
    */
   private PageRecord selected = null;
   private PageRecord form = null;
   /**
    * Title of the button or image that triggered the submit; when it is null, no button or image
    * field is sent.
    */
   private String filter = "";
   /**
    * Caption of the base-URL label that is the same object as the form's base; it keeps the last
    * value when no label matches.
    */
   private String value = "";
   private String query = "";
   private String method = "";
   private String encType = "";
   private String action = "";

   public static FormData getInstance() {
      if(instance == null) {
         instance = new FormData();
      }

      return instance;
   }

   /**
    * If no form equals selected, form, action, method and encType keep the values from the
    * previous call.
    */
   public final void buildQuery() {
      StringBuffer buffer = new StringBuffer();
      Vector items = ((BrowserScreen)BaseCanvas.instance.getCurrentScreen()).getPage().items;
      Vector forms = ((BrowserScreen)BaseCanvas.instance.getCurrentScreen()).getPage().forms;
      Vector labels = ((BrowserScreen)BaseCanvas.instance.getCurrentScreen()).getPage().baseUrls;

      int formCount = forms.size();
      for(int index = 0; index < formCount; ++index) {
         FormNode formNode = (FormNode)forms.elementAt(index);
         // Identity test, not equals: the selected node must be the very object held in the page's
         // form list.
         if(formNode == this.selected) {
            this.form = formNode.getBase();
            String text;
            // A null or empty target leaves no action: the form goes to its page's base URL.
            this.action = "";
            if(formNode.getAction() != null && !formNode.getAction().equals("")) {
               text = formNode.getAction();
               this.action = text;
            }

            // Method code 0 means GET and any other code POST; encoding codes 0 and 1 pick the two
            // form types and every other code gives text/plain.
            if(formNode.getMethod() == 0) {
               text = "GET";
               this.method = text;
            } else {
               text = "POST";
               this.method = text;
            }

            if(formNode.getEncType() == 0) {
               text = "application/x-www-form-urlencoded";
               this.encType = text;
            } else if(formNode.getEncType() == 1) {
               text = "multipart/form-data";
               this.encType = text;
            } else {
               text = "text/plain";
               this.encType = text;
            }
            break;
         }
      }

      int labelCount = labels.size();

      for(int index = 0; index < labelCount; ++index) {
         LabelRecord label = (LabelRecord)labels.elementAt(index);
         if(label == this.form) {
            this.value = label.getCaption();
            break;
         }
      }

      int itemCount = items.size();

      for(int index = 0; index < itemCount; ++index) {
         BaseItem item = (BaseItem)items.elementAt(index);
         PageRecord owner = item.getElement().getChild();
         // Only fields that belong to the selected form and have a non-empty title are sent;
         // untitled fields are skipped.
         if(owner == this.selected && !item.getElement().getTitle().equals("")) {
            ComponentRecord record;
            if(item instanceof RadioItem) {
               record = (ComponentRecord)item.getElement();
               // A radio button is sent only when its record kind is 1.
               if(record.getKind() == 1) {
                  buffer.append(encodeField(record));
               }
            } else if(item instanceof CheckBoxItem) {
               // A checkbox contributes only while it is checked (kind 1).
               if(((AttributeNode)item.getElement()).getChecked() == 1) {
                  buffer.append(encodeField(item.getElement()));
               }
            } else if(item instanceof OptionList) {
               // A multiple select sends one name=value for each option picked.
               Vector options = ((ItemListRecord)item.getElement()).getItems();
               for(int i = 0; i < options.size(); ++i) {
                  SelectOption option = (SelectOption)options.elementAt(i);
                  if(option.getSelected() != 0) {
                     buffer.append(encode(item.getElement().getTitle())).append("=").append(encode(option.getUrl())).append("&");
                  }
               }
            } else {
               String name;
               if(item instanceof ButtonWidget) {
                  name = item.getElement().getTitle();
                  if(name != null) {
                     if(this.filter != null) {
                        if(name.equals(this.filter)) {
                           buffer.append(encodeField(item.getElement()));
                        }
                     }
                  }
               } else if(item instanceof PictureItem) {
                  name = item.getElement().getTitle();
                  // Like a button, only the image that was pressed is sent.
                  if(name != null && name.equals(this.filter)) {
                     ImageSubmitRecord picture = (ImageSubmitRecord)item.getElement();
                     // No click position is kept, so both coordinates are sent as 0, e.g.
                     // "go.x=0&go.y=0&".
                     int x = 0;
                     picture = (ImageSubmitRecord)item.getElement();
                     buffer.append(name).append(".x=").append(x).append("&").append(name).append(".y=").append(0).append("&");
                  }
               } else {
                  // Every other item type sends its title and text through encodeField.
                  buffer.append(encodeField(item.getElement()));
               }
            }
         }
      }

      // Each field adds a trailing "&", so the last one is cut: "a=1&b=2&" becomes "a=1&b=2"; with
      // no fields the query stays empty.
      if(buffer.length() > 0) {
         buffer = buffer.deleteCharAt(buffer.length() - 1);
      }

      this.query = buffer.toString();
   }

   /**
    * Produces "title=text&" with both parts URL-encoded in the page's charset.
    */
   private static String encodeField(PageRecord node) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(encode(node.getTitle())).append("=").append(encode(node.getText())).append("&");
      return buffer.toString();
   }

   // A field without a value (a select without options) is sent empty.
   private static String encode(String text) {
      return UrlEncoder.encode(text == null ? "" : text, ((BrowserScreen)BaseCanvas.instance.getCurrentScreen()).getPage().getEncoding());
   }

   public final void setSelected(PageRecord selected) {
      this.selected = selected;
   }

   public final String getValue() {
      return this.value;
   }

   public final String getQuery() {
      return this.query;
   }

   public final String getMethod() {
      return this.method;
   }

   public final String getEncType() {
      return this.encType;
   }

   public final String getAction() {
      return this.action;
   }

   public final void setFilter(String filter) {
      this.filter = filter;
   }
}
