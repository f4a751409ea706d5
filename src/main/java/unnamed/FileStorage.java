/*
 * Reads and writes files through the file connection API beneath one root, the last root the file
 * system lists. One shared instance fixes that root when it is created. The download and browser
 * directories are created on first request, and their paths are handed to StorageFacade. writeFile
 * rejects relative paths with parent-directory segments, creates each missing parent directory
 * under the browser directory and then writes the file. readFile and openInputStream take full
 * connection URLs, and all methods catch their own I/O errors, so callers see null or nothing
 * written rather than an exception.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileStorage {
    private static FileStorage instance = null;
    /**
     * Empty until the constructor runs initRootPath. The directory getters build on it.
     */
    private static String rootPath = "";
    public static String downloadDir = "";
    public static String browserDir = "";


    private FileStorage() {
        initRootPath();
    }

    public static FileStorage getInstance() {
        if(instance == null) {
            instance = new FileStorage();
        }
        return instance;
    }

    private static void initRootPath() {
        if(rootPath.equals("")) {
            String root = "";
            
            // Use the last root listed by the file system
            Enumeration roots = FileSystemRegistry.listRoots();
            // Every root is read and only the last is kept. With no roots, the path is just the
            // prefix.
            while (roots.hasMoreElements()) {
                root = (String) roots.nextElement();
            }
            
            StringBuffer pathBuffer = new StringBuffer();
            pathBuffer.append("file://localhost/");
            pathBuffer.append(root);
            rootPath = pathBuffer.toString();
        }
    }

    public final String getDownloadDir() {
        // An empty string marks a directory not yet resolved. Once set, the path is reused without
        // checking that the directory still exists.
        if (downloadDir.equals("")) {
            downloadDir = ensureDirectory(rootPath, "qjyDownload/");
            StorageFacade.getInstance().saveDownloadDir(downloadDir);
        }
        return downloadDir;
    }

    public final String getBrowserDir() {
        if (browserDir.equals("")) {
            browserDir = ensureDirectory(rootPath, "qjyBrowser/");
            StorageFacade.getInstance().saveResourceDir(browserDir);
        }
        return browserDir;
    }

    private synchronized FileConnection openConnection(String path) throws IOException {
        return (FileConnection) Connector.open(path, Connector.READ_WRITE, true);
    }

    public final synchronized void writeFile(String url, byte[] data) {
        // Backslashes become slashes before the check, so a backslash-separated parent segment is
        // refused like a slash-separated one. A refused path writes nothing.
        if (hasParentSegment(url.replace('\\', '/'))) {
            return;
        }
        String filePath = ensureParentDirs(url);
        StringBuffer pathBuffer = new StringBuffer();
        pathBuffer.append(FileStorage.getInstance().getBrowserDir());
        pathBuffer.append(filePath);

        FileConnection fca = null;
        OutputStream fos = null;

        try {
            fca = openConnection(pathBuffer.toString());
            // FileConnection.create fails on an existing file, so an existing one is deleted
            // first.
            if (fca.exists() && fca.availableSize() > 0) {
                fca.delete();
            }
            fca.create();
            fos = fca.openOutputStream();
            fos.write(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fca != null) {
                    fca.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns true if any segment of the path refers to a parent directory
    private static boolean hasParentSegment(String path) {
        int start = 0;
        // Using <= also checks the empty segment after a trailing slash. Example: 'img/%2E%2e/x'
        // splits into 'img', '%2E%2e' and 'x', and the second matches case-insensitively, so the
        // result is true. Segments such as '...' or '.x' pass.
        while (start <= path.length()) {
            int end = path.indexOf('/', start);
            if (end < 0) {
                end = path.length();
            }
            String segment = path.substring(start, end);
            if (segment.equals("..") || segment.equalsIgnoreCase(".%2e")
                    || segment.equalsIgnoreCase("%2e.")
                    || segment.equalsIgnoreCase("%2e%2e")) {
                return true;
            }
            start = end + 1;
        }
        return false;
    }

    // Creates the directory if it does not exist and returns its path
    private synchronized String ensureDirectory(String root, String dir) {
        // Returns the joined path even when opening or mkdir fails, so callers cannot tell from it
        // whether the directory exists.
        StringBuffer pathBuffer = new StringBuffer();
        pathBuffer.append(root);
        pathBuffer.append(dir);

        FileConnection fca = null;
        try {
            fca = openConnection(pathBuffer.toString());
            if (!fca.exists()) {
                fca.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fca != null) {
                    fca.close();
                }
            } catch (IOException e) {}
        }
        return pathBuffer.toString();
    }

    // Creates the parent directories of the path under the browser directory
    private synchronized String ensureParentDirs(String path) {
        String dirPath;
        String filePath = path.replace('\\', '/');
        dirPath = getInstance().getBrowserDir();
        String remaining = filePath;
        // Each slash-ended prefix is created below the previous one. Example: 'img/icons/a.png'
        // creates 'img/' under the browser directory, then 'icons/' under that, and stops at
        // 'a.png'. A leading slash gives index 0, and nothing is created.
        int index = filePath.indexOf("/");
        while (index > 0) {
            if (index >= remaining.length()) {
                break;
            }
            String dir = remaining.substring(0, index + 1);
            dirPath = getInstance().ensureDirectory(dirPath, dir);
            remaining = remaining.substring(index + 1, remaining.length());
            index = remaining.indexOf("/");
        }
        // Returns the slash-normalised path, relative to the browser directory, not the directory
        // path built above.
        return filePath;
    }

    public final synchronized InputStream openInputStream(String url) {
        FileConnection fca = null;
        InputStream is = null;
        try {
            // Returns null when the connection or its stream cannot be opened.
            fca = openConnection(url);
            is = fca.openInputStream();
        } catch (IOException e) {
        } finally {
            try {
                if (fca != null) {
                    fca.close();
                }
            } catch (IOException e) {}
        }
        return is;
    }

    public final synchronized byte[] readFile(String url) {
        InputStream is = null;
        byte[] data = null;
        FileConnection fca = null;
        try {
            fca = openConnection(url);
            if (fca != null) {
                if (fca.exists()) {
                    is = fca.openInputStream();
                    // Reads in 1024-byte chunks and regrows the result by copying on each chunk.
                    // Example: a 2500-byte file gives arrays of 1024, 2048 and 2500 bytes. A
                    // missing or empty file returns null, and a failure after some chunks returns
                    // what was read so far.
                    byte[] tempData = new byte[1024];
                    int bytesRead = 0;
                    int totalRead = 0;
                    while((bytesRead = is.read(tempData, 0, tempData.length)) != -1) {
                        if (totalRead == 0) {
                            data = new byte[bytesRead];
                            System.arraycopy(tempData, 0, data, 0, bytesRead);
                            totalRead += bytesRead;
                        } else {
                            byte[] tempArray = data;
                            data = new byte[totalRead+ bytesRead];
                            System.arraycopy(tempArray, 0, data, 0, totalRead);
                            System.arraycopy(tempData, 0, data, totalRead, bytesRead);
                            totalRead += bytesRead;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fca != null) {
                    fca.close();
                }
            } catch (IOException e) {}
        }
        return data;
    }
}
