/*
 * Downloads an image over HTTP on its own thread, decodes it, and hands it to waiting elements on
 * an ItemScreen. The constructor records the URL in a static list shared by all instances, derives
 * a lookup key from the URL's MD5 hex digest, and then starts the thread. run opens a GET
 * connection and calls downloadImage, which reads the whole body, gunzips it and builds an Image.
 * It then attaches the image to page elements with a matching image key, or makes it the screen
 * background, then rebuilds the layout, repaints and registers the image in ImageCache under the
 * same key.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.prirono.frame.BaseCanvas;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageLoader
implements Runnable {
    private ItemScreen host = null;

    private int kind;
    private String url = "";
    private String key = "";
    private Image image = null;
    private boolean running = true;
    /**
     * Size of each read chunk; the body is accumulated across chunks, so this does not cap the
     * image size.
     */
    private static int bufferSize = 20000;
    /**
     * Shared by all instances and filled by the constructor; containsUrl searches it.
     */
    private static Vector pendingUrls = new Vector();

    /**
     * Returns true when any recorded URL equals the trimmed argument ignoring case, and false when
     * the list is empty.
     */
    public static boolean containsUrl(String url) {
        boolean flag = false;
        int size = pendingUrls.size();
        if (size > 0) {
            int i = 0;
            while (i < size) {
                if (((String)pendingUrls.elementAt(i)).equalsIgnoreCase(url.trim())) {
                    flag = true;
                    break;
                }
                ++i;
            }
        }
        return flag;
    }


    /**
     * The thread is started last, after every field is set, so run sees the URL, kind, host and
     * key.
     */
    public ImageLoader(String url, int kind, ItemScreen host) {
        this.url = url;
        this.kind = kind;
        this.host = host;
        // This digest is both the value matched against elements' image keys and the ImageCache
        // key.
        this.key = Md5Digest.hexDigest(url);
        pendingUrls.addElement(url);
        new Thread(this).start();
    }

    public final void run() {
        // The loop repeats while running is true; downloadImage and the catch blocks clear it, so
        // after one attempt the loop normally exits at the next check.
        while (true) {
            if (!this.running) return;
            HttpConnection httpConnection = null;
            try {
                try {
                    httpConnection=(HttpConnection)Connector.open(this.url,Connector.READ_WRITE);
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setRequestProperty("User-Agent","Profile/MIDP-1.0   Configuration/CLDC-1.0");
                    httpConnection.setRequestProperty("Content-Language","en=CA");
                    httpConnection.setRequestProperty("Connection","Close");
                    httpConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    this.downloadImage(httpConnection);
                    if (httpConnection == null) continue;
                    try {
                        httpConnection.close();
                        continue;
                    }
                    catch (IOException e) {
                        continue;
                    }
                }
                catch (ConnectionNotFoundException e) {
                    this.running = false;
                }
                catch (Exception e) {
                    this.running = false;
                }
                // Reached after a failed open or request; an opened connection is closed before
                // the loop rechecks running, which the catch blocks have just cleared.
                if (httpConnection == null) continue;
                try {
                    httpConnection.close();
                    continue;
                }
                catch (IOException e) {
                    continue;
                }
            }
            catch (Throwable throwable) {
                if (httpConnection != null) {
                    try {
                        httpConnection.close();
                    }
                    catch (IOException e) {
                    }
                }
                throw throwable;
            }
        }
    }

    private void downloadImage(HttpConnection httpConnection) {
        InputStream inputStream = null;
        try {
            int read;
            // Only an HTTP 200 response is read; any other code goes straight to clearing running,
            // so no second attempt is made.
            if (httpConnection.getResponseCode() == 200) {
                inputStream = httpConnection.openInputStream();
                byte[] buffer = new byte[bufferSize];
                byte[] data = null;
                int total = 0;
                while (true) {
                    if ((read = inputStream.read(buffer,0,bufferSize)) == -1) break;
                    // The first chunk is copied to an array of exactly its size, and each later
                    // chunk reallocates and appends, so data is always exactly total bytes long:
                    // reads of 20000 then 5000 give a 25000-byte array.
                    if (total == 0) {
                        data = new byte[read];
                        System.arraycopy(buffer,0,data,0,read);
                        total = read;
                        continue;
                    }
                    // grow the collected data by the chunk just read
                    byte[] previous = data;
                    data = new byte[total + read];
                    System.arraycopy(previous,0,data,0,total);
                    System.arraycopy(buffer,0,data,total,read);
                    total += read;
                }
                // A null or empty result from the decoder leaves every element, the layout and the
                // cache untouched.
                byte[] decoded = GzipDecoder.gunzip(data,1);
                if (decoded != null) {
                    if (decoded.length > 0) {
                        try {
                            // A failure here is only printed; the steps below still run with
                            // whatever this.image holds.
                            this.image = Image.createImage(decoded,0,decoded.length);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For any kind except 42 the image goes to the host's items whose element
                        // type equals kind; kind 42 instead sets the background of
                        // ItemScreen.instance, which may differ from host.
                        if (this.kind != 42) {
                            int count = this.host.items.size();
                            int i = 0;
                            while (i < count) {
                                PageRecord element = ((BaseItem)this.host.items.elementAt(i)).getElement();
                                // Every matching element in the list is updated, not only the
                                // first, and only when its image key equals this loader's key
                                // ignoring case; cases 21, 75 and 79 also require the element to
                                // have no image yet, so an image already set there is kept.
                                if (element.getType() == this.kind) {
                                    switch (this.kind) {
                                        case 21: {
                                            if (((InlineImage)element).getImage() == null && ((InlineImage)element).getImageKey() != null && ((InlineImage)element).getImageKey().equalsIgnoreCase(this.key)) {
                                                ((InlineImage)element).setImage(this.image);
                                                break;
                                            }
                                            break;
                                        }
                                        case 75: {
                                            if (((ImageSubmitRecord)element).getImage() == null && ((ImageSubmitRecord)element).getImageKey() != null && ((ImageSubmitRecord)element).getImageKey().equalsIgnoreCase(this.key)) {
                                                ((ImageSubmitRecord)element).setImage(this.image);
                                                break;
                                            }
                                            break;
                                        }
                                        case 77: {
                                            // an icon holds the /littleMan.png placeholder until its own image arrives
                                            if (((ImageElement)element).getImageKey() != null && ((ImageElement)element).getImageKey().equalsIgnoreCase(this.key)) {
                                                ((ImageElement)element).setImage(this.image);
                                                break;
                                            }
                                            break;
                                        }
                                        case 79: {
                                            if (((ImageTextItem)element).getImage() == null && ((ImageTextItem)element).getImageKey() != null && ((ImageTextItem)element).getImageKey().equalsIgnoreCase(this.key)) {
                                                ((ImageTextItem)element).setImage(this.image);
                                            }
                                        }
                                    }
                                }
                                ++i;
                            }
                        } else {
                            ItemScreen.instance.setBackground(this.image);
                        }
                        // Both branches rebuild the host's layout and repaint the canvas before
                        // the image is registered in ImageCache.
                        this.host.getLoader().rebuildLayout();
                        BaseCanvas.instance.repaint();
                        ImageCache.getInstance();
                        ImageCache.register(this.key,this.image);
                    }
                }
            }
            this.running = false;
        }
        catch (IOException e) {
            this.running = false;
        }
        catch (Exception e) {
            this.running = false;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                }
            }
        }
    }


}
