/*
 * Parses one binary page record into a node of type 79 and lays it out with a LineLayout. The node
 * holds an optional image, taken from ImageCache or requested through ImageLoader. prepare walks
 * the node's children, takes their bounding box as this node's geometry, centres them when
 * layoutMode is 2 and scales the image to the result. paint moves the cursor for a node with no
 * children, or records the top margin for one that has them. Children are reached through getNext
 * and then followed by getPrev until the walk comes back to the first child.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageTextItem extends PageRecord {
	private Image image = null;
	private String text = null;
	private int id;
	private int layoutMode;
	private int extraWidth = 0;
	private String imageName = null;
	private int backColor = ColorScheme.focusColor;

	private StringBuffer buffer = null;

	/**
	 * The record is four 4-byte ints (node offset, parent id, item id, image flag), the image's
	 * 32-byte MD5 key when the flag is set (as in records 75 and 301), then depth, mode, name length
	 * and name bytes. It returns the offset past the record.
	 */
	public final int parse(byte[] data, int offset, PageLoader context) {
		int pos = offset;
		byte[] valueBytes = extract4(data, pos);
		int nodeOffset = bytesToInt(valueBytes);
		pos += 4;
		valueBytes = extract4(data, pos);
		int parentNodeId = bytesToInt(valueBytes);
		pos += 4;
		valueBytes = extract4(data, pos);
		int itemId = bytesToInt(valueBytes);
		pos += 4;
		valueBytes = extract4(data, pos);
		int textLen = bytesToInt(valueBytes);
		pos += 4;
		// A positive value only flags that a fixed 32-byte key follows. Its bytes are widened one
		// per char and kept as the key that getImageKey returns.
		if (textLen > 0) {
			buffer = new StringBuffer();

			for (int k = pos; k < pos + 32; ++k) {
				buffer.append((char) data[k]);
			}

			pos += 32;
			text = buffer.toString();
		}

		valueBytes = extract4(data, pos);
		int depth = bytesToInt(valueBytes);
		pos += 4;

		valueBytes = extract4(data, pos);
		int mode = bytesToInt(valueBytes);
		pos += 4;

		valueBytes = extract4(data, pos);
		int nameLen = bytesToInt(valueBytes);
		pos += 4;
		if (nameLen > 0) {
			buffer = new StringBuffer();
			// Each byte of the name becomes one char, so names are read as single-byte text.
			for (int k = pos; k < pos + nameLen; ++k) {
				buffer.append((char) data[k]);
			}
			pos += nameLen;
			imageName = buffer.toString();
		}

		layoutMode = mode;
		this.setDepth(depth);
		this.id = itemId;
		this.setOffset(nodeOffset);
		this.setParent(context.popNodeById(parentNodeId));
		this.setType(79);
		if (!ItemScreen.instance.getRequest().isImagesDisabled() && imageName != null && !imageName.equals("")) {
			if (!ItemScreen.instance.getRequest().isImagesDisabled()) {
				Image cached = ImageCache.getInstance().find(imageName);
				if (cached != null) {
					this.image = cached;
				} else if (!ImageLoader.containsUrl(imageName)) {
					new ImageLoader(imageName, this.getType(), ItemScreen.instance);
				}
			}
		}

		return pos;
	}

	public final void paint(LineLayout ll) {
		// Starts on a fresh line unless the parent is a type-78 node.
		if (ll.getCursorX() != 0 && this.getParent().getType() != 78) {
			ll.setExtent(0);
			ll.setCursorX(0);
			ll.setStartX(ll.getInitialX());
			ll.newLine();
		}

		PageRecord next;
		// With no children, the node stores the cursor y through setWidth and the cursor x through
		// setX, then moves the cursor down by getDepth.
		if ((next = this.getNext()) == null) {
			this.setWidth(ll.getCursorY());
			this.setDepth(this.getDepth());
			this.setX(ll.getCursorX());
			if (this.getParent().getType() == 78 && this.getParent().getHeight() != 0) {
				this.setHeight(this.getParent().getHeight());
			} else {
				this.setHeight(ll.getInitialX());
			}

			ll.setCursorY(ll.getCursorY() + this.getDepth());
			ll.setLineHeight(0);
		} else if (this.getParent().getType() != 78) {
			ll.setMarginTop(ll.getCursorY());
		}

	}

	public final void prepare(LineLayout ll) {
		PageRecord next;
		if ((next = this.getNext()) != null) {
			PageRecord current = this.getNext();
			int minX = 0;
			int maxX = 0;
			int minY = 0;
			int maxY = 0;
			boolean hasContent = false;
			boolean isText = false;

			// collect the bounding box of all child nodes
			while (current != null) {
				if (current.getType() == 32) {
					isText = true;
				}

				if (!current.isEmpty()) {
					int currentX = current.getX();
					int currentY = current.getWidth();
					int currentRight = currentX + current.getHeight();
					int currentBottom = currentY + current.getDepth();
					if (hasContent) {
						if (currentX < minX) {
							minX = currentX;
						}

						if (currentRight > maxX) {
							maxX = currentRight;
						}

						if (currentY < minY) {
							minY = currentY;
						}

						if (currentBottom > maxY) {
							maxY = currentBottom;
						}
					} else {
						minX = currentX;
						maxX = currentRight;
						minY = currentY;
						maxY = currentBottom;
						hasContent = true;
					}
				}

				if ((current = current.getPrev()) == next) {
					break;
				}
			}

			this.imageWidthSet(minY, maxY, minX, ll);
			// A type-32 child anywhere leaves extraWidth at its previous value, which is 0 unless
			// set earlier.
			if (!isText) {
				this.extraWidth = maxX - minX;
			}

			if (this.layoutMode == 2) {
				this.centerChildren(ll, this, this.extraWidth, ll.getStartX());
			}

			// Moves the cursor below the box just stored. Outside a type-78 parent it also resets
			// the line to its start.
			ll.setCursorY(this.getWidth() + this.getDepth());
			if (this.getParent().getType() != 78) {
				ll.setLineHeight(ScreenMetrics.fontHeight);
				ll.setExtent(0);
				ll.setCursorX(0);
				ll.setStartX(ll.getInitialX());
				ll.setBaseX(ll.getStartX());
			}
		}

		if (this.image != null) {
			this.image = ImageUtil.scaleImage(this.image, this.getHeight(), this.getDepth());
		}

	}

	/**
	 * Stores the box with the same field mapping that prepare reads: the top y into width, the
	 * height plus spacing into depth and the left edge into x. For the earlier example this gives
	 * width 0, depth 24 plus spacing and x 5.
	 */
	private void imageWidthSet(int startX, int endX, int imageWidth, LineLayout ll) {
		this.setWidth(startX);
		this.setDepth(endX - startX + ll.getSpacing());
		this.setX(imageWidth);
		if (this.getParent().getType() == 78 && this.getParent().getHeight() != 0) {
			this.setHeight(this.getParent().getHeight());
		} else {
			this.setHeight(ll.getInitialX());
		}

	}

	// shifts the child nodes horizontally so they are centred within availableWidth
	private void centerChildren(LineLayout ll, PageRecord node, int baseWidth, int

			availableWidth) {
		PageRecord next;
		PageRecord current = next = node.getNext();

		while (current != null) {
			if (current.getType() == 78) {
				if (current.getNext() != null) {
					int nestedWidth = current.getHeight();
					if (current.getHeight() == 0) {
						nestedWidth = ((BlockNode) current).getExtent();
					}

					// A child whose getPrev is itself is alone, so baseWidth 0 centres it by its
					// own width inside nestedWidth. Otherwise the whole group shifts by the node's
					// extent.
					if (current.getNext().getPrev() == current.getNext()) {
						this.centerChildren(ll, current, 0, nestedWidth);
					} else {
						this.centerChildren(ll, current, ((BlockNode) current).getExtent(), nestedWidth);
					}
				}
			} else if (current.getType() == 4) {
				Container container = (Container) current;
				Vector items;
				if ((items = container.getBoxes()) == null) {
					// A container without boxes ends the whole call, so siblings after it are not
					// shifted.
					return;
				}

				for (int j = items.size() - 1; j >= 0; --j) {
					Box box;
					if ((box = (Box) items.elementAt(j)) != null) {
						if (baseWidth == 0) {
							box.setBounds(box.getX() + (availableWidth - box.getWidth()) / 2, box.getY(), box.getWidth(), box.getHeight());
						} else {
							box.setBounds(box.getX() + (availableWidth - baseWidth) / 2, box.getY(), box.getWidth(), box.getHeight());
						}
					}
				}
			} else {
				// baseWidth 0 centres each child by its own width. Otherwise all children shift
				// alike: availableWidth 100 and baseWidth 40 move each one by 30.
				if (baseWidth == 0) {
					current.setX(current.getX() + (availableWidth - current.getHeight()) / 2);
				} else {
					current.setX(current.getX() + (availableWidth - baseWidth) / 2);
				}

				this.centerChildren(ll, current, baseWidth, availableWidth);
			}

			if ((current = current.getPrev()) == next) {
				break;
			}
		}

	}

	public final String getImageKey() {
		return this.text;
	}

	public final int getId() {
		return this.id;
	}

	public final Image getImage() {
		return this.image;
	}

	public final void setImage(Image img) {
		this.image = img;
	}

	public final int getLayoutMode() {
		return this.layoutMode;
	}

	public final int getBackColor() {
		return this.backColor;
	}

	public final void setBackColor(int color) {
		this.backColor = color;
	}
}
