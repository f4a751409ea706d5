/*
 * Persists the browser's data in MIDP record stores, with one named store for each kind:
 * bookmarks, history, connection and scan settings, traffic counts, cookies, the download
 * directory, download history and the resource directory. Each public method opens its store by
 * name, encodes or decodes the record with DataOutputStream or DataInputStream, and closes the
 * store in a finally block, so no store stays open between calls. List stores append one record
 * per item and are read back through getRecordIds in ascending ID order. Settings stores keep a
 * single record at ID 1, which each save overwrites. Errors are swallowed: a failed save writes
 * nothing, and loads return null, an empty string or an empty Vector, so each writer and its
 * reader must keep the same field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.prirono.frame.BaseCanvas;

/**
 * Instances have no fields of their own; every call reads or writes the record stores directly, so
 * a save is visible to the next load.
 */
final public class AppStorage {
    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static AppStorage instance = null;
    /**
     * The store names are what identify the data from one run to the next, so renaming one opens a
     * different, empty store and leaves the old records unreachable. The bookmark and history
     * names are public because callers pass them to loadBookmarks, which takes the store name as
     * an argument.
     */
    public static String BOOKMARK_STORE = "bookmark";
    public static String HISTORY_STORE = "history";
    private static String CONNECT_SET_STORE = "connectSet";
    private static String FLOW_COUNT_STORE = "flowCount";
    private static String SCAN_SET_STORE = "scanSet";
    private static String COOKIE_STORE = "cookie";
    private static String DOWNLOAD_DIR_STORE = "downloadDir";
    private static String DOWNLOAD_HISTORY_STORE = "dlHistory";
	 private static String RESOURCE_DIR_STORE = "resourceDir";

    /**
     * Creates the shared instance on the first call and returns the same one on every later call.
     */
    public static AppStorage getInstance() {
        if (instance == null) {
            instance = new AppStorage();
        }

        return instance;
    }

    /**
     * Opens the named store and creates it if it does not exist yet. Returns null on failure; a
     * caller that then uses the null store gets a NullPointerException, which its own catch block
     * swallows.
     */
    private static RecordStore openStore(String recordStoreName) {
        RecordStore store = null;

        try {
            // The true argument is what creates a missing store, so the first save of any kind
            // works on a fresh phone.
            store = RecordStore.openRecordStore(recordStoreName, true);
        } catch (RecordStoreException e) {
        }

        return store;
    }

    /**
     * Removes the whole store with all its records and ignores any failure, including a store that
     * does not exist. MIDP refuses to delete a store that is still open, so this relies on every
     * other method closing what it opened.
     */
    private static void deleteStore(String recordStoreName) {
        try {
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Appends one bookmark unless the store already holds 100 records. In that case a MessagePopup
     * is shown over the current screen and nothing is written.
     */
    public final void saveBookmark(ElementInfo bookmark) {
        RecordStore store = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;

        try {
            store = openStore(BOOKMARK_STORE);
            int[] records = getRecordIds(store);

            // Exactly 100 records already counts as full, so the store never grows past 100
            // through this method; an empty store makes records null, which skips the check.
            if (records != null && records.length >= 100) {
                BaseCanvas.instance.onScreenChanged(new MessagePopup(BaseCanvas.instance.getCurrentScreen(), "书签已满"));
            } else {
                String tmpUrl = bookmark.getUrl();
                String tmpTitle = bookmark.getText();
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);
                // The record is the URL then the title, both as UTF strings. loadBookmarks reads
                // them back in that order.
                dos.writeUTF(tmpUrl);
                dos.writeUTF(tmpTitle);
                byte[] data = bos.toByteArray();
                addRecord(data, store);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                // Closing in finally matters because an open store cannot be deleted by
                // clearBookmarks.
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites the existing record whose ID the bookmark carries, using the same URL-then-title
     * layout as saveBookmark. The bookmark must therefore come from loadBookmarks, which sets that
     * ID.
     */
    public final void updateBookmark(ElementInfo bookmark) {
        int index = bookmark.getRecordId();
        String tmpUrl = bookmark.getUrl();
        String tmpTitle = bookmark.getText();
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;

        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeUTF(tmpUrl);
            dos.writeUTF(tmpTitle);
            byte[] data = bos.toByteArray();
            RecordStore store = null;

            try {
                store = openStore(BOOKMARK_STORE);
                // If the ID no longer exists, setRecord throws a RecordStoreException that is
                // caught here, so nothing changes and the caller is not told.
                store.setRecord(index, data, 0, data.length);
            } catch (RecordStoreException e) {
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (RecordStoreNotOpenException e) {
                } catch (RecordStoreException e) {
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Index is a record ID, not a list position, so callers pass the ID that loadBookmarks stored
     * in the element.
     */
    public final void deleteBookmark(int index) {
        RecordStore store = null;

        try {
            store = openStore(BOOKMARK_STORE);
            deleteRecord(index, store);
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drops every bookmark at once; the next openStore creates the store again, empty.
     */
    public final void clearBookmarks() {
        deleteStore(BOOKMARK_STORE);
    }

    /**
     * Decodes every record of the named store as URL and title, oldest ID first. Because the store
     * name is an argument, the same method reads both bookmarks and history. Returns null when the
     * store is empty or cannot be opened.
     */
    public final Vector loadBookmarks(String recordStoreName) {
        RecordStore store = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;

        try {
            store = openStore(recordStoreName);
            int[] records = getRecordIds(store);

            if (records != null) {
                Vector vecBookmarks = new Vector();

                // Each record gets its own pair of streams, so a short or long record cannot shift
                // the reading of the next one.
                for (int i = 0, len = records.length; i < len; ++i) {
                    ElementInfo bookmark = new ElementInfo();
                    byte[] data = store.getRecord(records[i]);
                    bis = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bis);
                    String tmpUrl = dis.readUTF();
                    String tmpTitle = dis.readUTF();
                    // Keeping the record ID on the element is what lets updateBookmark,
                    // deleteBookmark and deleteHistory target this exact record later.
                    bookmark.setRecordId(records[i]);
                    bookmark.setUrl(tmpUrl);
                    bookmark.setText(tmpTitle);
                    vecBookmarks.addElement(bookmark);
                }

                return vecBookmarks;
            } else {
                return null;
            }
        } catch (Exception e) {
            // A single record that fails to decode throws away the whole list, not just that
            // entry.
            return null;
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes all history records by deleting the store; it is created again empty on the next
     * save.
     */
    public final void clearHistory() {
        deleteStore(HISTORY_STORE);
    }

    /**
     * Package-private. Index is the record ID read back by loadBookmarks from the history store.
     */
    final void deleteHistory(int index) {
        RecordStore store = null;

        try {
            store = openStore(HISTORY_STORE);
            deleteRecord(index, store);
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Appends one visited page to the history store: url then title, the record form that
     * loadBookmarks reads back for the history list.
     */
    public final void saveHistory(String url, String title) {
        RecordStore store = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;

        try {
            store = openStore(HISTORY_STORE);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeUTF(url);
            dos.writeUTF(title);
            byte[] data = bos.toByteArray();
            addRecord(data, store);
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the connection settings as one record: two ints, then the proxy IP and port as UTF
     * strings. loadConnectSettings hands the bytes back undecoded.
     */
    public final void saveConnectSettings() {
        RecordStore store = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;

        try {
            store = openStore(CONNECT_SET_STORE);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeInt(Settings.connectMethod);
            dos.writeInt(Settings.connectPoint);
            dos.writeUTF(Settings.proxyIp);
            dos.writeUTF(Settings.proxyPort);
            byte[] data = bos.toByteArray();
            // The record count decides between overwrite and append, so repeated saves keep
            // exactly one record instead of adding more.
            int num = store.getNumRecords();

            // Record IDs start at 1, so the first record added gets ID 1, which
            // loadConnectSettings reads. Once the store holds that record it is overwritten;
            // otherwise a record is appended.
            if (num >= 1) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the raw record written by saveConnectSettings as int connectMethod, int connectPoint, UTF proxyIp and
     * UTF proxyPort, for the caller to decode in that order. Returns null when nothing is stored
     * or the read fails.
     */
    public final byte[] loadConnectSettings() {
        RecordStore store = null;

        try {
            store = openStore(CONNECT_SET_STORE);
            int num = store.getNumRecords();

            if (num > 0) {
                byte[] data = store.getRecord(1);

                if (data != null) {
                    return data;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Stores six settings as one six-byte record at ID 1, overwriting any earlier one.
     */
    public final void saveScanSettings() {
        RecordStore store = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;

        try {
            store = openStore(SCAN_SET_STORE);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            // writeByte keeps only the low 8 bits of each value. The order mode, network, imagesOff,
            // debug, language, font gives the six-byte layout that loadScanSettings returns.
            dos.writeByte(Settings.mode);
            dos.writeByte(Settings.networkFlag);
            dos.writeByte(Settings.imagesOff);
            dos.writeByte(Settings.debugFlag);
            dos.writeByte(Settings.language);
            dos.writeByte(Settings.fontIndex);
            byte[] data = bos.toByteArray();
            int num = store.getNumRecords();

            // Same single-record rule as saveConnectSettings: the first save appends, which gives
            // ID 1, and every later save overwrites ID 1.
            if (num >= 1) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the six raw bytes written by saveScanSettings in their order, or null when nothing
     * is stored or the read fails. The caller decodes the bytes.
     */
    public final byte[] loadScanSettings() {
        RecordStore store = null;

        try {
            store = openStore(SCAN_SET_STORE);
            int num = store.getNumRecords();

            if (num > 0) {
                byte[] data = store.getRecord(1);

                if (data != null) {
                    return data;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Appends a new record on every call, so the store keeps a history of counts, one entry per
     * save. Each record is seven ints (the month plus six counts), so 28 bytes.
     */
    public final void saveFlowCount(int totalTraffic, int totalSpare, int totalDownloads, int sessionTraffic, int sessionSpare, int sessionDownloads) {
        RecordStore store = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;

        try {
            store = openStore(FLOW_COUNT_STORE);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so a record saved in March stores 2 here.
            dos.writeInt(calendar.get(Calendar.MONTH));
            // The three totals come before the three session counts, matching the argument order.
            dos.writeInt(totalTraffic);
            dos.writeInt(totalSpare);
            dos.writeInt(totalDownloads);
            dos.writeInt(sessionTraffic);
            dos.writeInt(sessionSpare);
            dos.writeInt(sessionDownloads);
            byte[] data = bos.toByteArray();
            addRecord(data, store);
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads every saved count record, oldest ID first, into a Metrics object. Returns null when
     * the store is empty, cannot be opened, or any record fails to decode.
     */
    public final Vector loadFlowCounts() {
        RecordStore store = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;

        try {
            store = openStore(FLOW_COUNT_STORE);
            int[] records = getRecordIds(store);

            if (records != null) {
                Vector vecFlowCounts = new Vector();

                for (int i = 0, len = records.length; i < len; ++i) {
                    Metrics flowCount = new Metrics();
                    byte[] data = store.getRecord(records[i]);
                    bis = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bis);
                    // Fields come back in the order saveFlowCount wrote them. X is the month the
                    // record was saved, then Y, width and height hold the totals and leftMargin,
                    // padding and spacing the session's counts, in saveFlowCount's argument order.
                    // Changing the order in either method breaks the other.
                    flowCount.setX(dis.readInt());
                    flowCount.setY(dis.readInt());
                    flowCount.setWidth(dis.readInt());
                    flowCount.setHeight(dis.readInt());
                    flowCount.setLeftMargin(dis.readInt());
                    flowCount.setPadding(dis.readInt());
                    flowCount.setSpacing(dis.readInt());
                    // Each record becomes its own Metrics object, so the Vector has one element
                    // per saveFlowCount call.
                    vecFlowCounts.addElement(flowCount);
                }

                return vecFlowCounts;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes all saved counts by removing the store.
     */
    public final void clearFlowCounts() {
        deleteStore(FLOW_COUNT_STORE);
    }

    /**
     * Index is the record ID of one count record, in the ascending order loadFlowCounts used.
     */
    public final void deleteFlowCount(int index) {
        RecordStore store = null;

        try {
            store = openStore(FLOW_COUNT_STORE);
            deleteRecord(index, store);
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * All cookies for one host and path go into a single record. An earlier record with the same
     * host and path is replaced; its cookies that the new ones do not name again are kept.
     */
    public final void saveCookies(UrlParts urlParts, Vector vecCookies) {
        RecordStore store = null;
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;

        try {
            // The store is opened once and kept open through the search, the delete and the
            // append, so all three work on the same store.
            store = openStore(COOKIE_STORE);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            int[] records = getRecordIds(store);
            int first = 0;

            // Above 100 records, one record is dropped before the new one is added, which keeps
            // the store near that size. The ids are in ascending order, so the oldest record goes.
            if (records != null && records.length > 100) {
                store.deleteRecord(records[0]);
                // the dropped record must not be read again below
                first = 1;
            }

            String tmpHost = urlParts.getHost();
            String tmpPath = urlParts.getPath();
            int n;

            if (records != null) {
                // an earlier entry for the same host and path is replaced
                for (int i = first, len = records.length; i < len; ++i) {
                    // Records that do not match are read only as far as their host and path; the
                    // rest of their bytes are left unread.
                    byte[] data = store.getRecord(records[i]);
                    bis = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bis);
                    String host = dis.readUTF();
                    String path = dis.readUTF();

                    if (host.equals(tmpHost) && path.equals(tmpPath)) {
                        Vector oldSets = new Vector();
                        // The entry count is read once, when the loop starts, and then that many
                        // four-string entries follow.
                        for (int j = 0, count = dis.readInt(); j < count; ++j) {
                            LabelSet oldSet = new LabelSet();
                            oldSet.setName(dis.readUTF());
                            oldSet.setValue(dis.readUTF());
                            oldSet.setSecure(dis.readUTF());
                            oldSet.setExpires(dis.readUTF());
                            oldSets.addElement(oldSet);
                        }
                        // The new cookies are passed first, so their entries win on equal names
                        // and old ones are added only when their names are new. Example: new {a,
                        // b} and old {b, c} give {a, the new b, c}. With no new cookies,
                        // mergeCookies returns the old list, so the old entries are written back
                        // unchanged.
                        vecCookies = mergeCookies(vecCookies, oldSets);
                        // The old record is deleted before the append so that each host and path
                        // has one record. The merged record then gets a fresh, highest ID, which
                        // puts it last in ascending order.
                        store.deleteRecord(records[i]);
                        // Only the first matching record is merged and removed; the search stops
                        // there.
                        break;
                    }
                }
            }

            // Record layout, read back by getCookieString: host, path and an int entry count, then
            // name, value, secure and expires as UTF strings for each entry.
            dos.writeUTF(tmpHost);
            dos.writeUTF(tmpPath);
            n = vecCookies.size();
            dos.writeInt(n);

            for (int i = 0; i < n; ++i) {
                LabelSet tmpSet = (LabelSet) vecCookies.elementAt(i);
                dos.writeUTF(tmpSet.getName());
                dos.writeUTF(tmpSet.getValue());
                dos.writeUTF(tmpSet.getSecure());
                dos.writeUTF(tmpSet.getExpires());
            }

            byte[] tmpData = bos.toByteArray();
            addRecord(tmpData, store);
        } catch (Exception e) {
        	// Any failure leaves the store without the new record; the stack trace is printed and
        	// the caller is not told.
        	e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects the cookies of every record whose host and path match the URL and turns them into a
     * single header string through CookieStore. Returns null when the store is empty or any read
     * fails.
     */
    public final String getCookieString(UrlParts urlParts) {
        RecordStore store = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;

        try {
            store = openStore(COOKIE_STORE);
            int[] records = getRecordIds(store);

            // An empty store returns null at once, while a store with records but no match still
            // reaches CookieStore with an empty list.
            if (records == null) {
                return null;
            }

            StringBuffer strBuff = new StringBuffer();
            int numRecords = records.length;
            Vector vecSets = new Vector();
            CookieStore cookieStore;

            for (int i = 0; i < numRecords; ++i) {
                byte[] data = store.getRecord(records[i]);
                bis = new ByteArrayInputStream(data);
                dis = new DataInputStream(bis);
                String tmpHost = dis.readUTF();
                String tmpPath = dis.readUTF();

                // The count is read before the match test, but this does no harm, because each
                // record has its own stream and an unmatched record is simply abandoned.
                int n = dis.readInt();

                // The host must match exactly, and the requested path must start with the stored
                // path: a record for "/shop" is sent for a request path of "/shop/cart", not the
                // other way round.
                if (tmpHost.equals(urlParts.getHost()) && urlParts.getPath().startsWith(tmpPath)) {
                    Vector tempVecSets = new Vector();

                    for (int j = 0; j < n; ++j) {
                        LabelSet tmpSet = new LabelSet();
                        tmpSet.setName(dis.readUTF());
                        tmpSet.setValue(dis.readUTF());
                        tmpSet.setSecure(dis.readUTF());
                        tmpSet.setExpires(dis.readUTF());
                        tempVecSets.addElement(tmpSet);
                    }

                    // When several records match, an entry whose name was already collected is
                    // kept from the earlier record in enumeration order.
                    vecSets = mergeCookies(vecSets, tempVecSets);
                }
            }

            // The merged list is passed as is; this method does not check the secure or expires
            // values itself.
            cookieStore = new CookieStore(vecSets);
            String listCookie = cookieStore.buildCookieHeader();
            strBuff.append(listCookie);
            // The StringBuffer holds only the one header string, so the result equals the value of
            // buildCookieHeader.
            return strBuff.toString();
        } catch (Exception e) {
            // Any failure, including a malformed record, returns null rather than the cookies
            // matched so far.
            return null;
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Merges by name only. An entry from vecNew is appended unless vecOld already holds one with
     * an equal name, so the first entry seen wins. vecOld is changed in place and returned; when
     * it is empty, vecNew itself is returned instead.
     */
    private static Vector mergeCookies(Vector vecOld, Vector vecNew) {
        // When vecOld is empty, vecNew itself is returned, so the caller's later merges add their
        // entries into that same Vector object.
        if (vecOld.size() == 0) {
            return vecNew;
        }

        // Example: vecOld {x, y} and vecNew {y, z} leave vecOld as {x, the old y, z}. Each new
        // entry is compared against every entry already present, including entries added earlier
        // in this same loop, so duplicates inside vecNew also collapse to their first occurrence.
        for (int index = 0; index < vecNew.size(); ++index) {
            LabelSet set = (LabelSet) vecNew.elementAt(index);
            boolean exist = false;

            for (int compare = 0; compare < vecOld.size(); ++compare) {
                LabelSet compareSet = (LabelSet) vecOld.elementAt(compare);
                // oldName holds the name of the incoming entry from vecNew, and storedName holds
                // that of an entry already collected.
                String oldName = set.getName();
                String storedName = compareSet.getName();

                // Names are compared with equals, so the match is exact and case-sensitive.
                if (oldName.equals(storedName)) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                vecOld.addElement(set);
            }
        }

        return vecOld;
    }

    /**
     * Removes all cookies by deleting the store.
     */
    public final void clearCookies() {
        deleteStore(COOKIE_STORE);
    }

    /**
     * Keeps one UTF string at record ID 1, overwriting any earlier value.
     */
    public final void saveDownloadDir(String value) {
        RecordStore store = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;

        try {
            store = openStore(DOWNLOAD_DIR_STORE);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeUTF(value);
            byte[] data = bos.toByteArray();
            int num = store.getNumRecords();

            // Same single-record rule: the first save appends and gets ID 1, and later saves
            // overwrite it.
            if (num >= 1) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads back the string written by saveDownloadDir.
     */
    public final String loadDownloadDir() {
        RecordStore store = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;

        try {
            store = openStore(DOWNLOAD_DIR_STORE);
            int num = store.getNumRecords();

            if (num > 0) {
                byte[] data = store.getRecord(1);

                if (data != null) {
                    bis = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bis);
                    String tmpUrl = dis.readUTF();

                    return tmpUrl;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        // Reached when the store is empty, has no data, or fails, so the caller gets an empty
        // string instead of null.
        return "";
    }

    /**
     * Appends one record and ignores any RecordStoreException, which includes a full store, so the
     * item is silently not saved. A null store is not caught here and reaches the caller's catch
     * block.
     */
    private static void addRecord(byte[] data, RecordStore store) {
        try {
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Deletes by record ID. On failure, such as an ID that was already deleted, it only prints the
     * stack trace and returns normally.
     */
    private static void deleteRecord(int index, RecordStore store) {
        try {
            store.deleteRecord(index);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    // Returns null when the store is empty or cannot be enumerated.
    private static int[] getRecordIds(RecordStore store) {
        RecordEnumeration enu = null;

        try {
            // No filter and no comparator, and keepUpdated is false, so the enumeration is a
            // snapshot of all records taken at this point.
            enu = store.enumerateRecords(null, null, false);
            int numRecords = enu.numRecords();

            if (numRecords == 0) {
                return null;
            }

            // The array is sized from the snapshot count, so the loop below fills it exactly.
            int[] recordIds = new int[numRecords];
            int index = 0;

            while (enu.hasNextElement()) {
                int id = enu.nextRecordId();
                recordIds[index] = id;
                ++index;
            }

            // A null comparator leaves the order to the phone (MicroEmulator gives the newest
            // first). Callers read the ids oldest first, as the list screens that reverse them for
            // a newest-first list, so the ids are sorted ascending.
            for (int i = 1; i < numRecords; ++i) {
                int id = recordIds[i];
                int j = i - 1;

                // An insertion sort: the ids 7, 2, 5 become 2, 5, 7. It is quick for the at most
                // roughly a hundred records these stores hold.
                while (j >= 0 && recordIds[j] > id) {
                    recordIds[j + 1] = recordIds[j];
                    --j;
                }

                recordIds[j + 1] = id;
            }

            return recordIds;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /**
     * Appends one finished download as its index, URL, file name, local URL and total size, in the
     * order loadDownloadHistory reads them.
     */
    public final void saveDownloadHistory(DownloadTask task) {
        RecordStore store = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;

        try {
            store = openStore(DOWNLOAD_HISTORY_STORE);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeInt(task.getIndex());
            dos.writeUTF(task.getUrl());
            dos.writeUTF(task.getFileName());
            dos.writeUTF(task.getLocalUrl());
            dos.writeInt(task.getTotalSize());
            byte[] data = bos.toByteArray();
            addRecord(data, store);
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds a DownloadTask for every saved record, oldest ID first. Unlike the other list
     * loaders, it never returns null: an empty store gives an empty Vector.
     */
    public final Vector loadDownloadHistory() {
        Vector vecDownloads = new Vector();
        RecordStore store = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;

        try {
            store = openStore(DOWNLOAD_HISTORY_STORE);
            int[] records = getRecordIds(store);

            if (records == null) {
                return vecDownloads;
            }

            for (int i = 0, len = records.length; i < len; ++i) {
                DownloadTask task = new DownloadTask();
                byte[] data = store.getRecord(records[i]);
                bis = new ByteArrayInputStream(data);
                dis = new DataInputStream(bis);
                task.setIndex(dis.readInt());
                task.setUrl(dis.readUTF());
                task.setFileName(dis.readUTF());
                task.setLocalUrl(dis.readUTF());
                task.setTotalSize(dis.readInt());
                // The downloaded amount is set to the saved total, because only the total size is
                // stored.
                task.setDownloaded(task.getTotalSize());
                task.setActive(true);
                task.hideProgress(false);
                vecDownloads.addElement(task);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        // If a record fails to decode, the tasks already built are still returned, and the rest
        // are dropped.
        return vecDownloads;
    }

	/**
	 * Keeps one UTF string at record ID 1 in its own store, using the same overwrite-or-append
	 * rule as saveDownloadDir.
	 */
	public final void saveResourceDir(String value) {
        RecordStore store = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            store = openStore(RESOURCE_DIR_STORE);
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            dos.writeUTF(value);
            byte[] data = bos.toByteArray();
            int num = store.getNumRecords();

            if (num >= 1) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (bos != null) {
                    bos.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads back the string written by saveResourceDir.
     */
    public final String loadResourceDir() {
        RecordStore store = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;

        try {
            store = openStore(RESOURCE_DIR_STORE);
            int num = store.getNumRecords();

            if (num > 0) {
                byte[] data = store.getRecord(1);

                if (data != null) {
                    bis = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bis);
                    String tmpUrl = dis.readUTF();

                    return tmpUrl;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        // Reached when nothing is stored or the read fails, so callers get an empty string instead
        // of null.
        return "";
    }
}
