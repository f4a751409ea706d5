/*
 * Fetches a URL with an HTTP GET on a thread the constructor starts, and passes a successful
 * response to a download task. run opens and configures the connection, and handleResponse chooses
 * what to do from the response code and the flags. Every outcome ends with finished set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UpdateChecker implements Runnable {
    private String url = "";
    private boolean finished = false;
    private boolean updateCheck = false;
    private boolean download = false;
    private boolean ignoreSettings = false;

    public UpdateChecker(String url, boolean updateCheck,
            boolean download, boolean ignoreSettings) {

        this.url = url;
        this.updateCheck = false;
        this.download = true;
        this.ignoreSettings = false;

        Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {

        if (!finished) {
            HttpConnection connection = null;
            try {
                // An empty URL finishes at once without opening a connection.
                if (url.equals("")) {
                    finished = true;
                } else {
                    connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
                    connection.setRequestMethod(HttpConnection.GET);
                    connection.setRequestProperty("User-Agent", Settings.buildUserAgent());
                    connection.setRequestProperty("Content-Language", "en=CA");
                    connection.setRequestProperty("Connection", "Close");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    handleResponse(connection);
                }
            } catch (ConnectionNotFoundException ioe) {
                finished = true;
            } catch(Exception e) {
                finished = true;
            } finally {
                try {
                    // The connection is closed here only when download is unset. In the download
                    // case it has been handed to a DownloadTask.
                    if (!download && connection != null) {
                        connection.close();
                    }
                } catch(IOException ioe) {}
            }
            finished = true;
        }
    }

    private void handleResponse(HttpConnection connection) {
        try {
            // Any code other than 200, or an exception while reading it, ends the fetch with
            // nothing started.
            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {
                if (updateCheck && !download) {
                    String clientupdate = connection.getHeaderField("qjyclientupdate");
                    if (clientupdate != null) {
                        clientupdate.length();
                    }
                    finished = true;
                } else if (!updateCheck && download) {
                    download = true;
                    if (ignoreSettings) {
                        new DownloadTask(connection);
                    } else {
                        new DownloadTask(connection, DownloadScreen.getInstance(), url);
                    }
                } else {
                    finished = true;
                }
            } else {
                finished = true;
            }
        } catch (Exception e) {
            finished = true;
        }
    }
}
