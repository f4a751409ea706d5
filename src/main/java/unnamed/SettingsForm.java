/*
 * Shows and edits the network connection settings as a form whose items depend on Settings: the
 * connect point, then the connect method when the second point is chosen, then the proxy address
 * fields. Each form displays itself from its constructor. A connect point change or Reset builds a
 * fresh form that takes over the display, while method and field changes edit this form and write
 * straight into Settings. Ok saves through StorageFacade and goes back to the shared canvas.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.qjyMainMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener, ItemStateListener {
   private ChoiceGroup connectPointGroup = null;
   private ChoiceGroup methodGroup = null;
   private TextField ipField = null;
   private TextField portField = null;
   private Command resetCommand = null;
   private Command okCommand = null;
   private String ipLabel = "代理IP : ";
   private String portLabel = "代理端口 : ";

   public SettingsForm() {
      super("");
      if(Settings.language == 0) {
         this.setTitle("接入点选择:");
      } else {
         this.setTitle("Select connect point:");
      }

      if(Settings.language != 0) {
         this.ipLabel = "surrogate ip : ";
         this.portLabel = "surrogate port : ";
      }

      String groupLabel = "网络接入点 : ";
      String firstChoice = "中国移动GPRS(cmwap)";
      String secondChoice = "互联网GRPS(cmnet)";
      if(Settings.language != 0) {
         groupLabel = "Network connect point : ";
         firstChoice = "China Mobile GPRS(cmwap)";
         secondChoice = "Internet GPRS(cmnet)";
      }

      // The index comes straight from Settings.connectPoint, so it must be 0 or 1.
      this.connectPointGroup = new ChoiceGroup(groupLabel, Choice.EXCLUSIVE);
      this.connectPointGroup.append(firstChoice, null);
      this.connectPointGroup.append(secondChoice, null);
      this.connectPointGroup.setSelectedIndex(Settings.connectPoint, true);
      this.append(this.connectPointGroup);
      // The method choice exists only for the second connect point; with the first point the proxy
      // fields appear read-only instead.
      if(Settings.connectPoint == 1) {
         groupLabel = "网络接入方式:";
         firstChoice = "直连";
         secondChoice = "代理";
         if(Settings.language != 0) {
            groupLabel = "Network connect method : ";
            firstChoice = "direct connect";
            secondChoice = "surrogate connect";
         }

         this.methodGroup = new ChoiceGroup(groupLabel, Choice.EXCLUSIVE);
         this.methodGroup.append(firstChoice, null);
         this.methodGroup.append(secondChoice, null);
         // Settings.connectMethod is used as the index here, so it must be 0 or 1 as well.
         this.methodGroup.setSelectedIndex(Settings.connectMethod, true);
         this.append(this.methodGroup);
         // Proxy fields show the stored proxy address (the one requests use) and stay editable.
         if(Settings.connectMethod == 1 && this.ipField == null && this.portField == null) {
            this.ipField = new TextField(this.ipLabel, Settings.proxyIp, 50, TextField.ANY);
            this.portField = new TextField(this.portLabel, Settings.proxyPort, 50, TextField.ANY);
            this.append(this.ipField);
            this.append(this.portField);
         }
      } else if(this.ipField == null && this.portField == null) {
         // The stored address is shown but cannot be changed here.
         this.ipField = new TextField(this.ipLabel, Settings.proxyIp, 50, TextField.UNEDITABLE);
         this.portField = new TextField(this.portLabel, Settings.proxyPort, 50, TextField.UNEDITABLE);
         this.append(this.ipField);
         this.append(this.portField);
      }

      String resetLabel = "恢复默认";
      String okLabel = "确定";
      if(Settings.language != 0) {
         resetLabel = "Reset";
         okLabel = "Ok";
      }

      this.resetCommand = new Command(resetLabel, Command.BACK, 1);
      this.okCommand = new Command(okLabel, Command.OK, 1);
      this.addCommand(this.resetCommand);
      this.addCommand(this.okCommand);
      this.setCommandListener(this);
      this.setItemStateListener(this);
      qjyMainMIDlet.instance.showDisplayable(this);
   }

   public final void itemStateChanged(Item item) {
      if(item == this.connectPointGroup) {
         if(this.connectPointGroup.getSelectedIndex() == 0) {
            Settings.connectPoint = 0;
            // The new form shows itself and replaces this one, so its method and proxy items match
            // the new choice.
            new SettingsForm();
         } else if(this.connectPointGroup.getSelectedIndex() == 1) {
            Settings.connectPoint = 1;
            new SettingsForm();
         }
      } else if(this.methodGroup != null && item == this.methodGroup) {
         if(this.methodGroup.getSelectedIndex() == 0) {
            Settings.connectMethod = 0;
            this.ipField = null;
            this.portField = null;
            // In this form the proxy fields, when present, are the last two items, so deleting the
            // last two removes them.
            this.delete(this.size() - 1);
            this.delete(this.size() - 1);
         } else if(this.methodGroup.getSelectedIndex() == 1) {
            Settings.connectMethod = 1;
            // The null test keeps the fields from being appended a second time.
            if(this.ipField == null && this.portField == null) {
               this.ipField = new TextField(this.ipLabel, Settings.proxyIp, 50, TextField.ANY);
               this.portField = new TextField(this.portLabel, Settings.proxyPort, 50, TextField.ANY);
               this.append(this.ipField);
               this.append(this.portField);
            }
         }
      } else if(this.ipField != null && item == this.ipField) {
         // Edits go into Settings at once, before Ok is pressed.
         Settings.proxyIp = this.ipField.getString();
      } else if(this.ipField != null && item == this.portField) {
         Settings.proxyPort = this.portField.getString();
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.resetCommand) {
         // Reset puts the defaults into Settings and rebuilds the form but does not save them;
         // that happens only on Ok.
         Settings.connectPoint = 0;
         Settings.connectMethod = 0;
         Settings.proxyIp = "10.0.0.172";
         Settings.proxyPort = "80";
         new SettingsForm();
      }

      if(command == this.okCommand) {
         // Saves the connect settings (StorageFacade.loadBookmarks is saveConnectSettings) and
         // returns to the main canvas.
         StorageFacade.getInstance();
         StorageFacade.saveConnectSettings();
         qjyMainMIDlet.instance.showDisplayable(BaseCanvas.instance);
      }

   }
}
