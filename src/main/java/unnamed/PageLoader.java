/*
 * Loads one browser page for an ItemScreen and turns it into widgets and a layout tree. run()
 * takes the page from a local file or class resource, handing markup files to WmlHandler.
 * Otherwise it sends an HTTP request, and handleResponse checks server error codes and the content
 * type before reading the body. readStream accumulates the compressed byte stream, decompresses
 * everything received so far and has parseTags continue from parsedOffset, so the page builds up
 * while it downloads. parseTags reads length-prefixed tagged records into the session's shared
 * vectors, keeps open containers on nodeStack, then lays out the tree from currentNode and
 * repaints; a partly received page is still committed to navigation when a later step fails.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.prirono.frame.BaseCanvas;
import com.prirono.frame.MainCanvas;
import com.prirono.frame.Screen;

/**
 * Runs on its own thread when constructed with async true, otherwise by a direct call to run();
 * all parse state lives in the instance, and run() does nothing once done is set, so one loader
 * serves one load.
 */
public final class PageLoader implements Runnable {
    /**
     * The screen being loaded; its context receives navigate() when the page is committed, and
     * rebuildLayout always lays out against it even after a card switch repoints the vectors
     * below.
     */
    private ItemScreen session = null;

    /**
     * Replaced by a new LineLayout on every rebuildLayout call.
     */
    private LineLayout layout = null;

    /**
     * Set from the response's RequestURL header and passed to UpdateChecker when the server
     * answers with error code 700; null when the header is absent.
     */
    public String requestUrl = "";

    /**
     * Widgets of the page being filled, shared with the session rather than copied; tag 42
     * repoints this and the four vectors below to a new card's ItemScreen so later records land
     * there.
     */
    private Vector entries = null;

    /**
     * Form records in parse order; findFormById searches them newest first.
     */
    private Vector forms = null;

    /**
     * Task records from tag 45.
     */
    private Vector tasks = null;

    /**
     * Open container records; pushNode appends, popNodeById trims from the top down to a matching
     * id, topNode only reads.
     */
    private Vector nodeStack = null;

    /**
     * Base-URL records from tag 38; a new card's page also gets the first one of the original
     * session.
     */
    private Vector baseUrls = null;

    /**
     * Root that rebuildLayout walks; set by tags 19 and 67 or through setCurrentNode, and tag 42
     * attaches a card as its child.
     */
    private PageRecord currentNode = null;

    /**
     * The first card of a deck, kept so it can be reattached under currentNode when images arrive
     * after the deck was committed (tag 301).
     */
    private PageRecord pendingNode = null;

    /**
     * Size of each read() call; compressed data accumulates across reads beyond it.
     */
    private static int BUFFER_SIZE = 16856;

    /**
     * Set when loading has finished or failed; run() returns at once when it is already set.
     */
    private boolean done = false;

    /**
     * Checked before every read in readStream, so an abort takes effect at the next chunk boundary
     * and the rest of readStream still runs.
     */
    private boolean aborted = false;

    /**
     * Set after a local page was handled without error, on an HTTP 200, and after a stream was
     * read to the end.
     */
    private boolean loaded = false;

    private boolean ready = false;

    /**
     * True after the first WML card (tag 42); every later card then starts a new ItemScreen.
     */
    private boolean frameStarted = false;

    /**
     * Every path that calls session.context.navigate(session) checks this first, so the page is
     * committed at most once.
     */
    private boolean sessionSaved = false;

    /**
     * Counts tag-0 records within one parseTags call; reaching 2 pauses parsing, and it is reset
     * after every call.
     */
    private int zeroCount = 0;

    /**
     * Loop flag for parseTags; cleared by a truncated record or the second tag-0 record, and set
     * again by readStream after each batch.
     */
    private boolean parsing = true;

    /**
     * Latest decompressed form of everything received; parseTags reads its records from here.
     */
    private byte[] pendingData = null;

    /**
     * Offset in pendingData of the first record not yet parsed; 0 means the header record still
     * has to be read.
     */
    private int parsedOffset = 0;

    /**
     * Compressed bytes received over HTTP (local reads leave it 0); failure handlers use a nonzero
     * value to commit a partial page instead of reporting an error.
     */
    private int receivedBytes = 0;

    /**
     * Shares the session's vectors so parsed records appear in the session directly; with async
     * false the caller must invoke run() itself.
     */
    public PageLoader(ItemScreen session, boolean async) {
        this.session = session;

        this.entries = session.items;
        this.forms = session.forms;
        this.baseUrls = session.baseUrls;
        this.tasks = session.tasks;
        this.nodeStack = session.nodeStack;

        if (async) {
            new Thread(this).start();
        }
    }

    /**
     * Loads the request once and ends with done set on every normal return; local loads only print
     * failures, while HTTP loads go through handleResponse and may show a popup.
     */
    public final void run() {
        if (done) {
            return;
        }
        if (session.getRequest().isLocal()) {
            InputStream is = null;
            String q = session.getRequest().getQuery();
            try {
                String resSchema = "resource://";
                if (q.startsWith(resSchema)) {
                    StringBuffer sb = new StringBuffer(FileStorage.getInstance().getBrowserDir());
                    String p = q.substring(resSchema.length(), q.length());
                    sb.append(p);
                    // Markup files go to WmlHandler with the full path; any other file is read as
                    // the same compressed record stream that HTTP delivers.
                    if (p.endsWith(".wml") || p.endsWith(".html") || p.endsWith(".htm") || p.endsWith(".xml") || p.endsWith(".xhtml")) {
                        new WmlHandler(this, false, sb.toString());
                    } else {
                        is = FileStorage.getInstance().openInputStream(sb.toString());
                        readStream(is);
                    }
                } else if (q.endsWith(".wml") || q.endsWith(".html") || q.endsWith(".htm") || q.endsWith(".xml") || q.endsWith(".xhtml")) {
                    new WmlHandler(this, true, q);
                } else {
                    is = getClass().getResourceAsStream(q);
                    readStream(is);
                }
                // Reached only when nothing above threw; a failing local load still ends with done
                // but not loaded.
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        } else {
            HttpConnection httpConn = null;
            OutputStream os = null;
            try {
                final RequestBuilder sett;
                // Without a request there is nothing to fetch, so the load ends at once.
                if ((sett = session.getRequest()) == null) {
                    done = true;
                    return;
                }
                StringBuffer sb = new StringBuffer();
                try {
                    // connectPoint 0 opens a proxy URL and names the real host in X-Online-Host,
                    // dropping the last character of getHost(); 1 opens the request URL directly.
                    // Any other value leaves httpConn null, so setRequestMethod throws and the
                    // outer catch ends the load without a popup.
                    switch (Settings.connectPoint) {
                        case 0:
                            String urlstr = sett.buildProxyUrl();
                            httpConn = (HttpConnection) Connector.open(urlstr, Connector.READ_WRITE);
                            String host = sett.getHost();
                            httpConn.setRequestProperty("X-Online-Host", host.substring(0, host.length() - 1));
                            httpConn.setRequestProperty("Accept", "*/*");
                            break;
                        case 1:
                            urlstr = sett.buildUrl();
                            httpConn = (HttpConnection) Connector.open(urlstr, Connector.READ_WRITE);
                            break;
                    }
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                    showError("网络异常，请检查网络是否可用！");
                    return;
                }

                // The method string is compared ignoring case; anything but POST is sent as GET.
                if (sett.getMethod().equalsIgnoreCase("POST")) {
                    httpConn.setRequestMethod(HttpConnection.POST);
                } else {
                    httpConn.setRequestMethod(HttpConnection.GET);
                }
                httpConn.setRequestProperty("User-Agent", Settings.buildUserAgent());
                httpConn.setRequestProperty("Content-Language", "en=CA");
                // The qjy headers carry the request parameters, base path and query alongside the
                // URL itself.
                httpConn.setRequestProperty("qjyRequest", sett.buildParams());
                httpConn.setRequestProperty("qjyBaseUrl", sett.getPath());
                httpConn.setRequestProperty("qjyRequestUrl", sett.getQuery());
                httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                httpConn.setRequestProperty("Connection", "Close");

                if (sett.getMethod().equalsIgnoreCase("POST")) {
                    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }

                // tmpUrlParts stays unset unless debugFlag is 1; it is the key both for sending
                // stored cookies here and for saving Set-Cookie values in handleResponse.
                UrlParts tmpUrlParts = new UrlParts();
                if (Settings.debugFlag == 1) {
                    String u = sett.getQuery();
                    String payLoadUrl = sett.getPath();
                    StringBuffer tmpTags = new StringBuffer("");
                    if (u.startsWith("http://")) {
                        tmpUrlParts.setUrl(u);
                    } else {
                        tmpTags.append(payLoadUrl);
                        if (u.startsWith("/")) {
                            if (payLoadUrl.endsWith("/")) {
                                tmpTags.deleteCharAt(tmpTags.length() - 1);
                            }
                            tmpTags.append(u);
                        } else {
                            if (!payLoadUrl.endsWith("/")) {
                                tmpTags.append("/");
                            }
                            tmpTags.append(u);
                        }
                        tmpUrlParts.setUrl(tmpTags.toString());
                    }

                    String tmpCookie = StorageFacade.getInstance().getCookieString(tmpUrlParts);
                    // An empty cookie string adds no header.
                    if (tmpCookie != null && !tmpCookie.equalsIgnoreCase("")) {
                        httpConn.setRequestProperty("Cookie", tmpCookie);
                    }
                }

                // A body is sent only when post data exists and is not the literal word POST.
                // Content-Length counts UTF-8 bytes, not characters: "éa" is two characters but 3
                // bytes.
                if (sett.getPostData() != null && !sett.getPostData().equalsIgnoreCase("POST")) {
                    String params = sett.getPostData();
                    httpConn.setRequestProperty("Content-Length", String.valueOf(params.getBytes("UTF-8").length));

                    os = httpConn.openOutputStream();
                    os.write(params.getBytes("UTF-8"));
                    if (os != null) {
                        os.close();
                    }
                    sb.append("Content-Length: ").append(params.length()).append(params.getBytes());
                }

                // All response handling happens inside handleResponse, which catches its own
                // exceptions, so the catch below only sees failures while building and sending the
                // request.
                handleResponse(httpConn, tmpUrlParts);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure after data arrived commits what was already parsed instead of
                // discarding it, provided the session is still active and has items.
                if (receivedBytes > 0 && !sessionSaved && session.getActive() && session.items.size() > 0) {
                    session.context.navigate(session);
                    sessionSaved = true;
                }
                done = true;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (httpConn != null) {
                        httpConn.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }

        done = true;
    }

    /**
     * Reads server headers before the body: ErrorCode 701 reports a failed request, 700 starts an
     * update and shows DownloadScreen, Charset sets the page encoding, and with debugFlag 1
     * Set-Cookie is stored. A 200 response is then dispatched on its content type; other status
     * codes only show an error when ErrorCode carries some other value.
     */
    private void handleResponse(final HttpConnection httpConn, final UrlParts tmpUrlParts) {
        InputStream is = null;
        try {
            int respCode = httpConn.getResponseCode();
            requestUrl = httpConn.getHeaderField("RequestURL");
            String errorCode = null;
            if ((errorCode = httpConn.getHeaderField("ErrorCode")) != null && errorCode.length() > 0) {
                // ErrorCode must be numeric; anything else throws NumberFormatException and lands
                // in the catch below.
                int errCode = Integer.parseInt(errorCode);
                if (errCode == 701) {
                    // 提示请求失败，重新请求
                    done = true;
                    // Blocks this thread, polling every 300 ms with no time limit, until
                    // BaseCanvas.instance is a MainCanvas; then shows the popup and sets respCode
                    // to -1 so the body is not read even if the status was 200.
                    while (true) {
                        if (!(BaseCanvas.instance instanceof MainCanvas)) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }
                        } else {
                            showError("访问网页失败，请重新请求！");
                            respCode = -1;
                            break;
                        }
                    }
                } else if (errCode == 700) {
                    // 错误码为700，升级
                    new UpdateChecker(requestUrl, false, true, false);

                    // 直接跳到最新升级选项
                    boolean downloadScreenInHistory = false;
                    // Searches history from the newest screen down to index 1, so index 0 is never
                    // checked; an existing DownloadScreen is shown again, otherwise it is added
                    // first and then shown.
                    for (int i = BaseCanvas.instance.getHistory().size() - 1; i > 0; i--) {
                        Screen screen = (Screen) BaseCanvas.instance.getHistory().elementAt(i);
                        if (screen instanceof DownloadScreen) {
                            downloadScreenInHistory = true;
                            BaseCanvas.instance.onScreenChanged(DownloadScreen.getInstance());
                            break;
                        }
                    }
                    if (!downloadScreenInHistory) {
                        BaseCanvas.instance.onScreenAdded(DownloadScreen.getInstance());
                        BaseCanvas.instance.onScreenChanged(DownloadScreen.getInstance());
                    }
                    done = true;
                    return;
                }
            }

            // 设置网页编码
            String webCharSet = null;
            // Applied only when the header is present and non-empty; otherwise the session keeps
            // its encoding.
            if ((webCharSet = httpConn.getHeaderField("Charset")) != null && !webCharSet.equalsIgnoreCase("")) {
                session.setEncoding(webCharSet);
            }

            // 保存cookie
            String cookie = null;
            // Cookies are stored only with debugFlag 1, keyed by the URL built in run(); the
            // header value gets a trailing char 11 before parseSetCookie.
            if (Settings.debugFlag == 1 && (cookie = httpConn.getHeaderField("Set-Cookie")) != null && cookie != "") {
                Vector vector = CookieStore.parseSetCookie(new StringBuffer(cookie).append((char) 11).toString());
                StorageFacade.getInstance().saveCookies(tmpUrlParts, vector);
            }

            if (respCode == HttpConnection.HTTP_OK) {
                loaded = true;

                // The major type is the text before the first '/', e.g. "DomData/x" gives
                // "DomData"; a type with no '/' makes substring throw, which the catch treats like
                // any other failure. A WML deck goes to a fresh ItemScreen and LoadingStatus
                // instead of being parsed here.
                String type = httpConn.getType();
                String subType = type.substring(0, type.indexOf("/"));

                if (type.trim().equals("text/vnd.wap.wml")) {
                    ItemScreen profile = new ItemScreen(true, false, session.getRequest(), (BrowserScreen) BaseCanvas.instance.getCurrentScreen());
                    new LoadingStatus(profile);
                } else if (subType.equals("DomData")) {
                    is = httpConn.openDataInputStream();
                    readStream(is);
                } else {
                    String message = null;
                    if (Settings.language == 0) {
                        message = "服务器繁忙，请稍后连接！";
                    } else {
                        message = "Server busy, please connect later !";
                    }
                    showError(message);
                }

            } else {
                // A non-200 response without an ErrorCode header shows nothing; 700 and 701 were
                // already handled above.
                if (errorCode != null && errorCode.length() > 0) {
                    int errCode = Integer.parseInt(errorCode);
                    if (errCode == 700 || errCode == 701) {
                        // 这里什么都不处理即可，前面以及处理过
                    } else {
                        showError("网络异常，请检查网络是否可用！");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception after bytes arrived keeps the partial page; one before any data shows
            // the connection error popup.
            if (receivedBytes > 0) {
                if (!sessionSaved && session.getActive() && session.items.size() > 0) {
                    session.context.navigate(session);
                    sessionSaved = true;
                }
            } else {
                showError("网络异常，请检查网络是否可用！");
            }
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Marks the load done and replaces the current screen with a popup built on the session's
     * context.
     */
    private void showError(String errorMsg) {
        done = true;
        MessagePopup messagePopup = new MessagePopup(session.context, errorMsg);
        BaseCanvas.instance.onScreenChanged(messagePopup);
    }

    /**
     * Reads the whole stream in BUFFER_SIZE chunks into one array that is reallocated and copied
     * on every read, so handling grows with the total size on each chunk. Parsing is incremental:
     * new records are handled from parsedOffset while earlier bytes are decompressed again each
     * time.
     */
    private void readStream(final InputStream is) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read = 0;
            byte[] compressedData = null;

            boolean needParse = false;
            // Stops at end of stream or before the next read after abort() was called.
            while (!aborted && (read = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                if (compressedData == null) {
                    compressedData = new byte[read];
                    System.arraycopy(buffer, 0, compressedData, 0, read);
                } else {
                    byte[] existing = compressedData;
                    int len = existing.length;

                    compressedData = new byte[len + read];
                    System.arraycopy(existing, 0, compressedData, 0, len);
                    System.arraycopy(buffer, 0, compressedData, len, read);
                }

                // 记录receivedBytes，以便后面判断
                if (!session.getRequest().isLocal()) {
                    // receivedBytes is the total compressed size so far, while the traffic
                    // counters grow by each chunk's size.
                    receivedBytes = compressedData.length;
                    // Traffic: total, this month, this session.
                    Settings.totalTraffic += read;
                    Settings.monthTraffic += read;
                    Settings.sessionTraffic += read;
                }

                // Up to 512 bytes nothing is decoded and needParse records that a parse is owed.
                // Example: reads of 300 and then 400 bytes skip the first, then decode and parse
                // all 700 after the second, leaving needParse false. parsing is set again because
                // parseTags clears it on a truncated record or a double tag 0.
                if (compressedData.length > 512) {
                    // 每次都解压全部已收到的数据，从上次的位置继续解析
                    pendingData = GzipDecoder.gunzip(compressedData, 1);
                    parsedOffset = parseTags(parsedOffset);
                    parsing = true;
                    needParse = false;
                } else {
                    needParse = true;
                }
            }
            // The buffer only grows, so needParse is still true only when the whole stream stayed
            // within 512 bytes; an empty stream leaves compressedData null and skips this.
            if (needParse) {
                pendingData = GzipDecoder.gunzip(compressedData, 1);
                parsedOffset = parseTags(parsedOffset);
                parsing = true;
            }
            // Runs after the stream ends, including after an abort.
            CookieStore.handleNavigation(session);
            loaded = true;
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
            // After network data arrived, a failure commits the partial page and returns normally;
            // with no data, which is always so for local reads, it is rethrown as IOException.
            if (receivedBytes > 0) {
                if (!sessionSaved && session.getActive() && session.items.size() > 0) {
                    session.context.navigate(session);
                    sessionSaved = true;
                }
            } else {
                throw new IOException("IOException");
            }
        }
    }

    /**
     * Commits the session through its context once; unlike the failure paths it does not require
     * any items.
     */
    public final void commitToCache() {
        if (!sessionSaved && session.getActive()) {
            session.context.navigate(session);
            sessionSaved = true;
        }
    }

    /**
     * Parses records from pendingData starting at offset and returns where the next call should
     * resume. Each record is a 4-byte tag and a 4-byte length, both stored low byte first; the
     * length counts the 8 header bytes plus the body, and the record's own parse() gets the body
     * start. Parsing stops at the end of data, at a record whose body has not fully arrived, or
     * after two tag-0 records.
     */
    private int parseTags(int offset) throws Exception {
        BaseItem newItem = null;
        PageRecord layoutNode = null;

        try {
            byte[] src = pendingData;

            // The header record comes only at the very start of the stream; its parse returns the
            // offset of the first tagged record.
            if (offset == 0) {
                HeaderRecord headerRecord = new HeaderRecord();
                offset = headerRecord.parse(src, offset, this);
            }

            // Needs more than 8 bytes past offset: a full record header plus at least one byte.
            while (parsing && offset + 8 < src.length) {
                byte[] tmpBytes = reverse4Bytes(src, offset);
                int tag = bytesToInt(tmpBytes);
                offset += 4;

                tmpBytes = reverse4Bytes(src, offset);
                int tagLength = bytesToInt(tmpBytes);
                offset += 4;

                // A length under 8 cannot even cover the header, so the data is treated as
                // corrupt.
                if (tagLength < 8) {
                    throw new Exception("解析数据异常");
                }

                // The body has not fully arrived: step back to the record's header so the next
                // call, with more data decompressed, reads this record again from the start.
                if (tagLength - 8 > src.length - offset) {
                    offset -= 8;
                    parsing = false;
                    break;
                }

                newItem = null;
                layoutNode = null;

                // Example: a header at offset 100 with length 32 gives start 108 and the next
                // record at 108 + 24 = 132.
                int start = offset;
                offset = start + tagLength - 8;

                switch (tag) {
                    // zeroCount is reset only here and after the loop, so the two tag-0 records
                    // that pause parsing need not be adjacent within one call.
                    case 0:
                        this.zeroCount++;
                        if (this.zeroCount == 2) {
                            // 连续两个结束标记时暂停解析，剩余数据留在this.pendingData
                            this.parsing = false;
                            this.zeroCount = 0;
                        }

                        break;
                    // Most cases follow one pattern: build the record, let it parse its body from
                    // start, and wrap it in a widget; container records are also pushed on
                    // nodeStack, where popNodeById and topNode search.
                    case 2:
                        TextItem buttonFormatRecord = new TextItem();
                        layoutNode = buttonFormatRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new ButtonWidget(buttonFormatRecord);
                        break;
                    case 3:
                        MenuGroup buttonTextRecord = new MenuGroup();
                        layoutNode = buttonTextRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new OptionWidget(buttonTextRecord);
                        break;
                    case 4:
                        Container checkBoxFormatRecord = new Container();
                        layoutNode = checkBoxFormatRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new ListRenderer(checkBoxFormatRecord);
                        break;
                    case 10:
                        AttributeNode checkBoxTextRecord = new AttributeNode();
                        layoutNode = checkBoxTextRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new CheckBoxItem(checkBoxTextRecord);
                        break;
                    case 11:
                        ComponentRecord groupRadioNameRecord = new ComponentRecord();
                        layoutNode = groupRadioNameRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new RadioItem(groupRadioNameRecord);
                        break;
                    case 12:
                        ParagraphNode startFormatRecord = new ParagraphNode();
                        layoutNode = startFormatRecord;
                        layoutNode.parse(src, start, this);

                        pushNode(layoutNode);
                        break;
                    // Tags 19 and 67 also become the root that rebuildLayout walks.
                    case 19:
                        ValueNode passageRecord = new ValueNode();
                        layoutNode = passageRecord;
                        layoutNode.parse(src, start, this);

                        pushNode(layoutNode);
                        currentNode = layoutNode;
                        break;
                    case 20:
                        LinkRecord boxFormatRecord = new LinkRecord();
                        layoutNode = boxFormatRecord;
                        layoutNode.parse(src, start, this);

                        pushNode(layoutNode);
                        newItem = new LinkItem(boxFormatRecord);
                        break;
                    case 21:
                        InlineImage imageRecord = new InlineImage();
                        layoutNode = imageRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new ImageItemView(imageRecord);
                        break;
                    case 22:
                        TextAreaRecord textArea = new TextAreaRecord();
                        layoutNode = textArea;
                        layoutNode.parse(src, start, this);

                        newItem = new WrappedLabel(textArea);
                        break;
                    case 23:
                        KeyValueItem textInput = new KeyValueItem();
                        layoutNode = textInput;
                        layoutNode.parse(src, start, this);

                        newItem = new TextInputItem(textInput);
                        break;
                    case 24:
                        PasswordRecord passwordField = new PasswordRecord();
                        layoutNode = passwordField;
                        layoutNode.parse(src, start, this);

                        newItem = new PasswordField(passwordField);
                        break;
                    case 25:
                        FormNode form = new FormNode();
                        layoutNode = form;
                        layoutNode.parse(src, start, this);
                        // Forms are listed for findFormById and also stay open on nodeStack.
                        forms.addElement(form);
                        pushNode(layoutNode);
                        break;
                    case 26:
                        ItemListRecord fillRecord = new ItemListRecord();
                        layoutNode = fillRecord;
                        layoutNode.parse(src, start, this);
                        newItem = new OptionList(fillRecord);
                        break;
                    case 29:
                        TextElement textFormatRecord = new TextElement();
                        layoutNode = textFormatRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new BlankEffect(textFormatRecord);
                        break;
                    case 31:
                        BoundsNode setdivRecord = new BoundsNode();
                        layoutNode = setdivRecord;
                        layoutNode.parse(src, start, this);

                        pushNode(layoutNode);
                        break;
                    // Records 32, 53, 66, 80, 81 and 82 are only parsed: no widget is created, so
                    // the check after the switch skips them.
                    case 32:
                        LineBreak numberRecord = new LineBreak();
                        layoutNode = numberRecord;
                        layoutNode.parse(src, start, this);
                        break;
                    case 38:
                        LabelRecord baseUrl = new LabelRecord();
                        layoutNode = baseUrl;
                        layoutNode.parse(src, start, this);

                        // Base URLs are listed for findBaseUrlById but not pushed.
                        baseUrls.addElement(baseUrl);
                        break;
                    // The first card only names the session and is remembered in pendingNode. Each
                    // later card closes off the page built so far: its layout is rebuilt, the page
                    // joins BaseCanvas's card list, and a fresh ItemScreen takes over the parse
                    // vectors so the following records fill the new card's page.
                    case 42:
                        PageNode card = new PageNode();
                        layoutNode = card;
                        layoutNode.parse(src, start, this);

                        session.setWmlCard(true);
                        if (frameStarted) {
                            rebuildLayout();
                            // If the page was already committed, ItemScreen.secondaryInstance is
                            // listed; otherwise this session is listed and committed now.
                            if (sessionSaved) {
                                BaseCanvas.instance.getCards().addElement(ItemScreen.secondaryInstance);
                            } else {
                                BaseCanvas.instance.getCards().addElement(session);
                                session.context.navigate(session);
                                sessionSaved = true;
                            }

                            // Makes the card the root's only child; setPrev pointing at itself
                            // forms a one-element sibling ring, which layoutTree leaves after that
                            // one child.
                            currentNode.setNext(layoutNode);
                            layoutNode.setPrev(layoutNode);
                            layoutNode.setLast(layoutNode);

                            String tTitle = card.getText();

                            // 重组page
                            RequestBuilder profile = session.getRequest();

                            ItemScreen tmpSession = new ItemScreen(profile, session.context);
                            tmpSession.setCardId(tTitle);

                            // From here on entries, forms, baseUrls, tasks and nodeStack belong to
                            // tmpSession, while the session field still names the first page.
                            entries = tmpSession.items;
                            forms = tmpSession.forms;
                            baseUrls = tmpSession.baseUrls;
                            tasks = tmpSession.tasks;
                            nodeStack = tmpSession.nodeStack;

                            // The card's own page is a WML page too and takes the deck's base URL
                            // (38) for its tasks and links; the card's events, timer and fields go
                            // to it (ItemScreen.instance) from here on.
                            tmpSession.setWmlCard(true);
                            // elementAt(0) needs at least one base URL already parsed into the
                            // original session; with none it throws and the catch ends this batch.
                            baseUrls.addElement(session.baseUrls.elementAt(0));
                            ItemScreen.instance = tmpSession;
                        } else {
                            session.setCardId(card.getText());
                            frameStarted = true;
                            pendingNode = layoutNode;
                        }
                        // The card's events go to whichever ItemScreen is in ItemScreen.instance,
                        // which for later cards is the page just created.
                        for (int e = 0; e < card.getEvents().size(); e++) {
                            ItemScreen.instance.events.addElement(card.getEvents().elementAt(e));
                        }

                        pushNode(layoutNode);
                        break;
                    case 45:
                        ItemGroup submitRecord = new ItemGroup();
                        layoutNode = submitRecord;
                        layoutNode.parse(src, start, this);

                        // A task becomes a widget, is listed in tasks and stays open on nodeStack.
                        newItem = new TaskItem(submitRecord);
                        tasks.addElement(submitRecord);
                        pushNode(layoutNode);
                        break;
                    case 53:
                        ConfigRecord pageFormatRecord = new ConfigRecord();
                        layoutNode = pageFormatRecord;
                        layoutNode.parse(src, start, this);
                        break;
                    case 66:
                        TimerRecord descition = new TimerRecord();
                        layoutNode = descition;
                        layoutNode.parse(src, start, this);
                        break;
                    case 67:
                        PacketReader moveRecord = new PacketReader();
                        layoutNode = moveRecord;
                        layoutNode.parse(src, start, this);

                        pushNode(layoutNode);
                        currentNode = layoutNode;
                        break;
                    case 75:
                        ImageSubmitRecord pictureFormatRecord = new ImageSubmitRecord();
                        layoutNode = pictureFormatRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new PictureItem(pictureFormatRecord);
                        break;
                    case 76:
                        ComponentBox eventRecord = new ComponentBox();
                        layoutNode = eventRecord;
                        layoutNode.parse(src, start, this);

                        pushNode(layoutNode);
                        break;
                    case 77:
                        ImageElement button_1FormatRecord = new ImageElement();
                        layoutNode = button_1FormatRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new FocusedImageItem(button_1FormatRecord);
                        break;
                    case 78:
                        BlockNode descFormatRecord = new BlockNode();
                        layoutNode = descFormatRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new EmptyItem(descFormatRecord);
                        pushNode(layoutNode);
                        break;
                    case 79:
                        ImageTextItem imageTextRecord = new ImageTextItem();
                        layoutNode = imageTextRecord;
                        layoutNode.parse(src, start, this);

                        newItem = new BackgroundItem(imageTextRecord);
                        pushNode(layoutNode);
                        break;
                    case 80:
                        ServerConfig menuTheme = new ServerConfig();
                        layoutNode = menuTheme;
                        layoutNode.parse(src, start, this);
                        break;
                    case 81:
                        ProfileRecord submenu = new ProfileRecord();
                        layoutNode = submenu;
                        layoutNode.parse(src, start, this);
                        break;
                    case 82:
                        MenuItemRecord menuItem = new MenuItemRecord();
                        layoutNode = menuItem;
                        layoutNode.parse(src, start, this);
                        break;
                    // An embedded image, matched to waiting records by name; if it equals the
                    // session's label and no background is set yet, it becomes the background and
                    // no record receives it.
                    case 301:
                        EmbeddedImage imageBookmark = new EmbeddedImage();
                        imageBookmark.parse(src, start, this);

                        // 处理图片
                        String imageName = imageBookmark.getName();
                        if (session.getBackground() == null && session.getLabel().equals(imageName)) {
                            session.setBackground(imageBookmark.getImage());
                            break;
                        }
                        // 遍历LayoutNode2设置图片 (a page already saved to history without WML cards still fills its own entries)
                        if (!sessionSaved || !frameStarted) {
                            int N = entries.size();
                            for (int m = 0; m < N; m++) {
                                BaseItem temp = (BaseItem) entries.elementAt(m);
                                PageRecord node = temp.getElement();
                                if (node.getType() == 21) {
                                    if (((InlineImage) node).getImage() == null) {
                                        String temp2 = ((InlineImage) node).getImageKey();
                                        if (temp2 != null && temp2.equals(imageName)) {
                                            ((InlineImage) node).setImage(imageBookmark.getImage());
                                        }
                                    }
                                } else if (node.getType() == 75) {
                                    if (((ImageSubmitRecord) node).getImage() == null) {
                                        String temp2 = ((ImageSubmitRecord) node).getImageKey();
                                        if (temp2 != null && temp2.equals(imageName)) {
                                            ((ImageSubmitRecord) node).setImage(imageBookmark.getImage());
                                        }
                                    }
                                } else if (node.getType() == 79) {
                                    if (((ImageTextItem) node).getImage() == null) {
                                        String temp2 = ((ImageTextItem) node).getImageKey();
                                        if (temp2 != null && temp2.equals(imageName)) {
                                            ((ImageTextItem) node).setImage(imageBookmark.getImage());
                                        }
                                    }
                                } else if (node.getType() == 77) {
                                    if (((ImageElement) node).getImage() == null) {
                                        String temp2 = ((ImageElement) node).getImageKey();
                                        if (temp2 != null && temp2.equals(imageName)) {
                                            ((ImageElement) node).setImage(imageBookmark.getImage());
                                        }
                                    }
                                }
                            }
                        } else {
                            // Once a deck is committed, each listed card's items are searched
                            // instead; a type-79 match ends the search within that card, while the
                            // other types keep looking.
                            int K = BaseCanvas.instance.getCards().size();
                            for (int k = 0; k < K; k++) {
                                ItemScreen tempSession = (ItemScreen) BaseCanvas.instance.getCards().elementAt(k);
                                int N = tempSession.items.size();
                                for (int m = 0; m < N; m++) {
                                    BaseItem temp = (BaseItem) tempSession.items.elementAt(m);
                                    PageRecord node = temp.getElement();
                                    if (node.getType() == 21) {
                                        if (((InlineImage) node).getImage() == null) {
                                            String temp2 = ((InlineImage) node).getImageKey();
                                            if (temp2 != null && temp2.equals(imageName)) {
                                                ((InlineImage) node).setImage(imageBookmark.getImage());
                                            }
                                        }
                                    } else if (node.getType() == 75) {
                                        if (((ImageSubmitRecord) node).getImage() == null) {
                                            String temp2 = ((ImageSubmitRecord) node).getImageKey();
                                            if (temp2 != null && temp2.equals(imageName)) {
                                                ((ImageSubmitRecord) node).setImage(imageBookmark.getImage());
                                            }
                                        }
                                    } else if (node.getType() == 79) {
                                        if (((ImageTextItem) node).getImage() == null) {
                                            String temp2 = ((ImageTextItem) node).getImageKey();
                                            if (temp2 != null && temp2.equals(imageName)) {
                                                ((ImageTextItem) node).setImage(imageBookmark.getImage());
                                                break;
                                            }
                                        }
                                    } else if (node.getType() == 77) {
                                        if (((ImageElement) node).getImage() == null) {
                                            String temp2 = ((ImageElement) node).getImageKey();
                                            if (temp2 != null && temp2.equals(imageName)) {
                                                ((ImageElement) node).setImage(imageBookmark.getImage());
                                            }
                                        }
                                    }
                                }
                            }
                            // In this branch frameStarted and sessionSaved are both true, so the
                            // page is relaid out, secondaryInstance is listed again and the first
                            // card is reattached as the root's only child.
                            if (frameStarted && sessionSaved) {
                                rebuildLayout();
                                BaseCanvas.instance.getCards().addElement(ItemScreen.secondaryInstance);
                            }

                            currentNode.setNext(pendingNode);
                            pendingNode.setPrev(pendingNode);
                            pendingNode.setLast(pendingNode);
                        }

                        break;
                    // Variable and title records parse themselves with this loader and add nothing
                    // here.
                    case 302:
                        EntryParser variables = new EntryParser();
                        variables.parse(src, start, this);
                        break;
                    case 303:
                        TitleRecord title = new TitleRecord();
                        title.parse(src, start, this);
                        break;
                    case 304:
                        // Page-switch buttons are added to entries directly, without an owner
                        // link, and only those that are present.
                        PageNavigationNode pageSwitch = new PageNavigationNode();
                        layoutNode = pageSwitch;
                        layoutNode.parse(src, start, this);

                        TextButton prevPage = ((PageNavigationNode) layoutNode).getPrevPage();
                        if (prevPage != null) {
                            entries.addElement(prevPage);
                        }

                        TextButton nextPage = ((PageNavigationNode) layoutNode).getNextPage();
                        if (nextPage != null) {
                            entries.addElement(nextPage);
                        }
                        break;
                    default:
                        break;
                }

                // Only records that produced both a node and a widget reach the item list, and the
                // node is told which widget owns it.
                if (layoutNode == null || newItem == null) {
                    continue;
                }
                layoutNode.setOwner(newItem);
                entries.addElement(newItem);
            }

            // Reached when the loop ends normally: the resume point is saved and the whole layout
            // is rebuilt from currentNode before repainting.
            zeroCount = 0;
            parsedOffset = offset;

            rebuildLayout();

            BaseCanvas.instance.repaint();
        } catch (Exception e) {
            e.printStackTrace();
            // With no network data, including every local read, the error is rethrown; otherwise
            // the partial page is committed and parsedOffset keeps the resume point of the
            // previous successful call.
            if (receivedBytes <= 0) {
                throw new Exception("解析数据异常");
            } else if (!sessionSaved && session.getActive() && session.items.size() > 0) {
                session.context.navigate(session);
                sessionSaved = true;
            }
        }

        return parsedOffset;
    }

    /**
     * Walks nodeStack from the top, removing each record whose getOffset() differs from id until
     * one matches; the match stays on the stack and is returned. Example: stack A(1), B(2), C(3)
     * with id 1 removes C and B and returns A. With no match the stack is emptied and null
     * returned; a null entry ends the walk early with null.
     */
    public final PageRecord popNodeById(int id) {
        PageRecord tag = null;
        int N = nodeStack.size();
        for (int i = N - 1; i >= 0; --i) {
            tag = (PageRecord) nodeStack.elementAt(i);
            if (tag == null) {
                return null;
            }
            if (tag.getOffset() == id) {
                return tag;
            }
            nodeStack.removeElement(tag);
        }
        return null;
    }

    /**
     * Searches forms newest first by getOffset() without removing anything; a null entry ends the
     * search with null.
     */
    public final PageRecord findFormById(int id) {
        FormNode form = null;
        int N = forms.size();
        for (int i = N - 1; i >= 0; --i) {
            form = (FormNode) forms.elementAt(i);
            if (form == null) {
                return null;
            }
            if (form.getOffset() == id) {
                return form;
            }
        }
        return null;
    }

    public final void pushNode(PageRecord node) {
        nodeStack.addElement(node);
    }

    /**
     * Returns the newest record on nodeStack whose isSelectable() is false, leaving the stack
     * unchanged; null when the stack is empty or every record is selectable.
     */
    public final PageRecord topNode() {
        int size = nodeStack.size();
        for (int i = size - 1; i >= 0; --i) {
            PageRecord node = (PageRecord) nodeStack.elementAt(i);
            if (!node.isSelectable()) {
                return node;
            }
        }
        return null;
    }

    /**
     * Same search as findFormById, over baseUrls and matched by getCode().
     */
    public final PageRecord findBaseUrlById(int id) {
        LabelRecord baseUrl = null;
        int N = baseUrls.size();
        for (int i = N - 1; i >= 0; --i) {
            baseUrl = (LabelRecord) baseUrls.elementAt(i);
            if (baseUrl == null) {
                return null;
            }
            if (baseUrl.getCode() == id) {
                return baseUrl;
            }

        }
        return null;
    }

    /**
     * Synchronized so two rebuilds cannot interleave; each call discards the previous LineLayout
     * and lays out against the original session at the current content width.
     */
    public final synchronized void rebuildLayout() {
        layout = new LineLayout(session, ScreenMetrics.contentWidth);
        if (currentNode != null) {
            layoutTree(currentNode, layout);
        }
    }

    /**
     * Depth-first: the node paints itself, then its children are laid out, then prepare() runs
     * after them. getNext() gives the first child and getPrev() steps through a ring of siblings,
     * ending on null or on returning to the first child. Example: children A, B, C with A.prev =
     * B, B.prev = C, C.prev = A are laid out A, B, C.
     */
    private void layoutTree(final PageRecord node, final LineLayout container) {
        PageRecord nextNode = node.getNext();
        PageRecord iterator = nextNode;

        node.paint(container);
        while (iterator != null) {
            layoutTree(iterator, container);
            iterator = iterator.getPrev();
            if (iterator == nextNode) {
                break;
            }
        }
        node.prepare(container);
    }

    /**
     * Returns the 4 bytes starting at the given offset in reverse order.
     */
    private static byte[] reverse4Bytes(final byte[] littleEndianB, int littleEndianB_s) {
        // Callers must keep offset + 3 inside the array; parseTags does so with its offset + 8
        // check. Example: bytes 2C 01 00 00 come back as 00 00 01 2C.
        byte[] bigEndianB = new byte[4];
        for (int i = 0; i < 4; i++) {
            bigEndianB[i] = littleEndianB[(littleEndianB_s + 3) - i];
        }
        return bigEndianB;
    }

    /**
     * Convert the int-sized byte array to an int.
     */
    private static int bytesToInt(final byte[] src) {
        // Reads the bytes most significant first, shifting each by 8 bits per place: 00 00 01 2C
        // gives 0x12C = 300. Masking with 0xFF keeps negative bytes from sign-extending over the
        // higher bits.
        int n = 0;
        int N = src.length;
        for (int i = 0; i < N; i++) {
            n |= (src[i] & 0xFF) << ((N - (i + 1)) << 3);
        }
        return n;
    }

    public final boolean isDone() {
        return done;
    }

    public final void markDone(boolean done) {
        this.done = true;
    }

    /**
     * The latest decompressed buffer, or null before the first parse.
     */
    public final byte[] getData() {
        return pendingData;
    }

    /**
     * Compressed size so far; stays 0 for local loads.
     */
    public final int getReceivedBytes() {
        return receivedBytes;
    }

    /**
     * readStream checks the flag before its next read.
     */
    public final void abort(boolean abort) {
        this.aborted = true;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final boolean isCancelled() {
        return false;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Lets other classes in the package set the root that rebuildLayout walks.
     */
    static void setCurrentNode(PageLoader loader, PageRecord node) {
        loader.currentNode = node;
    }

    /**
     * Returns the vector currently receiving widgets, which after a later WML card is that card's
     * page.
     */
    static Vector getEntries(PageLoader loader) {
        return loader.entries;
    }
}
