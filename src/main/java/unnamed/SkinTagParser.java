/*
 * Applies a skin description to the user interface. Each opening tag is matched by name without
 * regard to case, and its attributes are walked. Recognised keys go into static colour and image
 * fields of the title bar, scroll bar, carousel, command bar and form widgets, or become carousel
 * icons and menu entries. Colours pass through MenuEntry.parseColor, and images go through the
 * widgets' own loaders or ImageUtil. Closing tags and the end of input do nothing, so every change
 * happens in document order as opening tags arrive.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;
import java.util.Enumeration;

public class SkinTagParser extends XmlHandler {

	/**
	 * Only forwards the namespace flag and default value to the base handler's configure; the
	 * parser keeps no fields of its own.
	 */
	public SkinTagParser(boolean ns, String defaultValue) {
		configure(ns, defaultValue);
	}

	/**
	 * Nothing is buffered between tags, so the end of input needs no work.
	 */
	@Override
	public final void finish() {

	}

	/**
	 * Every setting comes from an opening tag's attributes, so closing tags are ignored.
	 */
	@Override
	public final void endElement(Tag tag) {

	}

	/**
	 * Tries the tag names in turn and returns after the first branch that matches, so each tag
	 * touches only its own widget's fields. A tag name that matches no branch falls through and
	 * changes nothing.
	 */
	@SuppressWarnings("unused")
	@Override
	public final void startElement(Tag tag) {
		String tagName = tag.getName();
		Enumeration attrNames = tag.getAttributes();

		if (tagName.equalsIgnoreCase("sn")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("value")) {

				}
			}
			return;
		}

		// The title bar loads its background image through its own loader and stores its
		// background and text colours as parsed values.
		if (tagName.equalsIgnoreCase("titlebar")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("background")) {
					TitleBar.loadBackground(strValue);
				} else if (key.equalsIgnoreCase("bgcolor")) {
					TitleBar.backgroundColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("color")) {
					TitleBar.textColor = MenuEntry.parseColor(strValue);
				}
			}
			return;
		}

		// The logo's src is loaded as the title bar icon.
		if (tagName.equalsIgnoreCase("logo")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("src")) {
					TitleBar.loadIcon(strValue);
				} else if (key.equalsIgnoreCase("location")) {
				}
			}
			return;
		}

		// One value feeds both the stored browser name and the text shown in the title bar.
		if (tagName.equalsIgnoreCase("title")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("value")) {
					Settings.browserName = strValue;
					TitleBar.title = strValue;
				} else if (key.equalsIgnoreCase("location")) {
				}
			}
			return;
		}

		// The timer's location string is stored as the title bar's status text.
		if (tagName.equalsIgnoreCase("timer")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("location")) {
					TitleBar.statusText = strValue;
				}
			}
			return;
		}

		// Sets the scroll bar's track and thumb colours.
		if (tagName.equalsIgnoreCase("scrollbar")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("background")) {
					ScrollBar.trackColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("thumb")) {
					ScrollBar.thumbColor = MenuEntry.parseColor(strValue);
				}
			}
			return;
		}

		// Clears the carousel before reading attributes, so the icon tags that follow build a
		// fresh list. The item width and height set here are what later icon tags scale their
		// images to.
		if (tagName.equalsIgnoreCase("iconlist")) {
			Carousel.getInstance().reset();
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("icon-value")) {

				} else if (key.equalsIgnoreCase("icon-width")) {
					// Values are trimmed before Integer.parseInt, so " 32 " gives 32. A
					// non-numeric value throws NumberFormatException out of startElement and skips
					// the remaining attributes.
					Carousel.itemWidth = Integer.parseInt(strValue.trim());
				} else if (key.equalsIgnoreCase("icon-height")) {
					Carousel.itemHeight = Integer.parseInt(strValue.trim());
				} else if (key.equalsIgnoreCase("icon-space")) {
					Carousel.padding = Integer.parseInt(strValue.trim());
				} else if (key.equalsIgnoreCase("background")) {
					// The background, the arrow overlays and the focus highlight are each loaded
					// as images from the given path.
					Carousel.background = ImageUtil.loadImage(strValue);
				} else if (key.equalsIgnoreCase("left-icon")) {
					Carousel.leftOverlay = ImageUtil.loadImage(strValue);
				} else if (key.equalsIgnoreCase("right-icon")) {
					Carousel.rightOverlay = ImageUtil.loadImage(strValue);
				} else if (key.equalsIgnoreCase("iconfocusbg")) {
					Carousel.highlight = ImageUtil.loadImage(strValue);
				} else if (key.equalsIgnoreCase("color")) {
					MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("bgcolor")) {
					Carousel.backColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("display")) {
				}
			}
			return;
		}

		// Builds one carousel entry. The src and focus images are scaled to Carousel.itemWidth and
		// itemHeight as they stand when this tag is reached. href becomes the label and value
		// becomes the hint.
		if (tagName.equalsIgnoreCase("icon")) {
			ItemInfo item = new ItemInfo();
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("src")) {
					item.setIcon(ImageUtil.loadImage(strValue, Carousel.itemWidth, Carousel.itemHeight));
				} else if (key.equalsIgnoreCase("focus")) {
					item.setIconSelected(ImageUtil.loadImage(strValue, Carousel.itemWidth,Carousel.itemHeight));
				} else if (key.equalsIgnoreCase("connect")) {
				} else if (key.equalsIgnoreCase("href")) {
					item.setLabel(strValue);
				} else if (key.equalsIgnoreCase("value")) {
					item.setHint(strValue);
				}
			}
			// The index is the list size before the append, so after an iconlist reset the icons
			// get 0, 1, 2 in document order.
			item.setIndex(Carousel.getInstance().getItems().size());
			Carousel.getInstance().getItems().addElement(item);
			return;
		}
		// The toolbar's background image goes through CommandBar's loader, and bgcolor and color
		// become its fill and text colours.
		if (tagName.equalsIgnoreCase("toolbar")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("background")) {
					CommandBar.loadBackground(strValue);
				} else if (key.equalsIgnoreCase("bgcolor")) {
					CommandBar.backgroundColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("bdcolor")) {
					MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("color")) {
					CommandBar.textColor = MenuEntry.parseColor(strValue);
				}
			}
			return;
		}
		// Buttons, radios, checkboxes and the input widgets below share one key scheme: plain keys
		// style the normal state and focus-prefixed keys the focused state. background and
		// focusbackground are images, while bgcolor, bdcolor and color are fill, border and text
		// colours.
		if (tagName.equalsIgnoreCase("button")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("background")) {
					ButtonWidget.loadNormalImage(strValue);
				} else if (key.equalsIgnoreCase("focusbackground")) {
					ButtonWidget.loadFocusedImage(strValue);
				} else if (key.equalsIgnoreCase("bgcolor")) {
					ButtonWidget.normalFill = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbgcolor")) {
					ButtonWidget.focusFill = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("bdcolor")) {
					ButtonWidget.normalBorder = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbdcolor")) {
					ButtonWidget.focusBorder = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("color")) {
					ButtonWidget.normalText = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focuscolor")) {
					ButtonWidget.focusText = MenuEntry.parseColor(strValue);
				}
			}
			return;
		}
		// Radio images use loadIcon and loadAltIcon, and the alt colour fields take the focus
		// keys.
		if (tagName.equalsIgnoreCase("radio")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("background")) {
					RadioItem.loadIcon(strValue);
				} else if (key.equalsIgnoreCase("focusbackground")) {
					RadioItem.loadAltIcon(strValue);
				} else if (key.equalsIgnoreCase("bgcolor")) {
					RadioItem.fillColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbgcolor")) {
					RadioItem.altFillColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("bdcolor")) {
					RadioItem.outlineColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbdcolor")) {
					RadioItem.altOutlineColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("color")) {
					RadioItem.dotColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focuscolor")) {
					RadioItem.altDotColor = MenuEntry.parseColor(strValue);
				}
			}
			return;
		}
		// Checkbox background images for the normal and focused states go through its own loaders,
		// and the fill and border colours follow the shared scheme.
		if (tagName.equalsIgnoreCase("checkbox")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("background")) {
					CheckBoxItem.loadNormalImage(strValue);
				} else if (key.equalsIgnoreCase("focusbackground")) {
					CheckBoxItem.loadFocusImage(strValue);
				} else if (key.equalsIgnoreCase("bgcolor")) {
					CheckBoxItem.fillColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbgcolor")) {
					CheckBoxItem.focusFillColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("bdcolor")) {
					CheckBoxItem.borderColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbdcolor")) {
					CheckBoxItem.focusBorderColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("color")) {
					MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focuscolor")) {
					MenuEntry.parseColor(strValue);
				}
			}
			return;
		}
		// Combobox colours set OptionWidget's normal and selected fill, border and text.
		if (tagName.equalsIgnoreCase("combobox")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("bgcolor")) {
					OptionWidget.background = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbgcolor")) {
					OptionWidget.selectedBackground = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("bdcolor")) {
					OptionWidget.borderColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbdcolor")) {
					OptionWidget.selectedBorderColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("color")) {
					OptionWidget.textColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focuscolor")) {
					OptionWidget.selectedTextColor = MenuEntry.parseColor(strValue);
				}
			}
			return;
		}
		// For the listbox, the border, focus border and text colours are stored on OptionList.
		if (tagName.equalsIgnoreCase("listbox")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("bgcolor")) {
					MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbgcolor")) {
					MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("bdcolor")) {
					OptionList.colorBorder = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbdcolor")) {
					OptionList.colorFocus = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("color")) {
					OptionList.colorText = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focuscolor")) {
					MenuEntry.parseColor(strValue);
				}
			}
			return;
		}
		// Textbox colours go to TextInputItem in normal and selected pairs.
		if (tagName.equalsIgnoreCase("textbox")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("bgcolor")) {
					TextInputItem.bgColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbgcolor")) {
					TextInputItem.selectedBgColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("bdcolor")) {
					TextInputItem.borderColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbdcolor")) {
					TextInputItem.selectedBorderColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("color")) {
					TextInputItem.textColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focuscolor")) {
					TextInputItem.selectedTextColor = MenuEntry.parseColor(strValue);
				}
			}
			return;
		}
		// Editbox colours go to WrappedLabel in normal and selected pairs.
		if (tagName.equalsIgnoreCase("editbox")) {
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("bgcolor")) {
					WrappedLabel.background = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focusbgcolor")) {
					WrappedLabel.selectedBackground = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("bdcolor")) {
					WrappedLabel.borderColor = MenuEntry.parseColor(strValue);
				}  else if (key.equalsIgnoreCase("focusbdcolor")) {
					WrappedLabel.selectedBorderColor = MenuEntry.parseColor(strValue);
				}  else if (key.equalsIgnoreCase("color")) {
					WrappedLabel.textColor = MenuEntry.parseColor(strValue);
				} else if (key.equalsIgnoreCase("focuscolor")) {
					WrappedLabel.selectedTextColor = MenuEntry.parseColor(strValue);
				}
			}
			return;
		}
		// Gathers the menu's domain URL and colours into a new ServerConfig whose offset is the
		// tag's id. It installs the config on the canvas only after every attribute has been read.
		if (tagName.equalsIgnoreCase("menu")) {
			ServerConfig cfg = new ServerConfig();
			cfg.setOffset(tag.getId());

			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("domain")) {
					cfg.setUrl(strValue);
				} else if (key.equalsIgnoreCase("bgcolor")) {
					cfg.setBgColor(MenuEntry.parseColor(strValue));
				} else if (key.equalsIgnoreCase("color")) {
					cfg.setColor(MenuEntry.parseColor(strValue));
				} else if (key.equalsIgnoreCase("focuscolor")) {
					cfg.setFocusColor(MenuEntry.parseColor(strValue));
				} else if (key.equalsIgnoreCase("focusbgcolor")) {
					cfg.setFocusBgColor(MenuEntry.parseColor(strValue));
				}
			}
			BaseCanvas.instance.setMenuTheme(cfg);
			return;
		}

		if (tagName.equalsIgnoreCase("submenu")) {
			// A submenu entry starts with an empty title, the true flag and the id of its
			// enclosing tag, which links it to its parent. A name attribute replaces the title.
			MenuEntry item = new MenuEntry(tag.getId(), tag.getParent().getId(), "", true);
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("name")) {
					item.setTitle(strValue);
				}
			}
			// Entries are appended to the canvas list in document order, so a submenu's entry
			// comes before those of tags nested inside it.
			BaseCanvas.instance.getItems().addElement(item);
			return;
		}

		if (tagName.equalsIgnoreCase("menuitem")) {
			// Built like a submenu entry but with the false flag; name, onclick and href fill in
			// the title, action and URL.
			MenuEntry item = new MenuEntry(tag.getId(), tag.getParent().getId(), "", false);
			String key;
			String strValue;
			while (attrNames.hasMoreElements()) {
				key = attrNames.nextElement().toString();
				strValue = tag.getAttribute(key).toString();
				if (key.equalsIgnoreCase("name")) {
					item.setTitle(strValue);
				} else if (key.equalsIgnoreCase("onclick")) {
					// built-in events map to codes 256..260, anything else is a numeric action
					int action = 0;
					// The prefix test ignores case, and an unlisted event such as event:home
					// leaves the action at 0.
					if (strValue.toLowerCase().startsWith("event:")) {
						if (strValue.equalsIgnoreCase("event:goto")) {
							action = 256;
						} else if (strValue.equalsIgnoreCase("event:prev")) {
							action = 257;
						} else if (strValue.equalsIgnoreCase("event:back")) {
							action = 258;
						} else if (strValue.equalsIgnoreCase("event:refresh")) {
							action = 259;
						} else if (strValue.equalsIgnoreCase("event:exit")) {
							action = 260;
						}
					} else {
						// A value such as "12" becomes action 12. A non-numeric value throws
						// NumberFormatException, so the entry is never added to the canvas list.
						action = Integer.parseInt(strValue);
					}
					item.setAction(action);
				} else if (key.equalsIgnoreCase("href")) {
					item.setUrl(strValue);
				}
			}
			BaseCanvas.instance.getItems().addElement(item);
			return;
		}
	}
}
