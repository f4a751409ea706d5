/*
 * Keeps a list of named images and finds one by comparing a hex digest of the requested name with
 * the stored names. register appends without checking for duplicates, and find scans the list in
 * order, so the earliest matching entry wins.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
    private static ImageCache instance = null;
    private static Vector entries = new Vector();

    private ImageCache()
    {
    }

    public static ImageCache getInstance()
    {
        if (ImageCache.instance == null)
        {
            ImageCache.instance = new ImageCache();
        }

        return ImageCache.instance;
    }

    public static void register(final String imageName, final Image image)
    {
        final NamedImage namedImage = new NamedImage(imageName, image);
        ImageCache.entries.addElement(namedImage);
    }

    public static Image find(final String imageName)
    {
        // Stored names must therefore be hex digests; the comparison ignores case, and when
        // nothing matches the method returns null.
        final String hash = Md5Digest.hexDigest(imageName.trim());
        final int count = ImageCache.entries.size();
        for (int i = 0; i < count; ++i)
        {
            NamedImage entry;
            if ((entry = (NamedImage) ImageCache.entries.elementAt(i)).getName().equalsIgnoreCase(hash.trim()))
            {
                return entry.getImage();
            }
        }

        return null;
    }
}
