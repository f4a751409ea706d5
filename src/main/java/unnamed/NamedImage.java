/*
 * Pairs a name with an image; both are set once in the constructor and are read only through
 * getters.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class NamedImage {

	private String	name	=	null;
	private Image	image	=	null;

	public NamedImage(String name, Image image) {
		this.name = name;
		this.image = image;
	}

	public final String getName() {
		return this.name;
	}

	public final Image getImage() {
		return this.image;
	}
}
