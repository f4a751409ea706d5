package unnamed;

import com.prirono.frame.BaseCanvas;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class CookieStore {
    private Vector cookies = null;

    public CookieStore(Vector cookies) {
        this.cookies = cookies;
    }

    /* 根据CookieStore中的内容生成Cookie头部 */
    public final String buildCookieHeader() {
        String value = null;
        long expires = 0;
        long now = currentGmtTime();
        LabelSet cookie = null;
        StringBuffer sbuf = new StringBuffer();
        int count = this.cookies.size();
        for (int i = 0; i < count; i++) {
            cookie = (LabelSet) this.cookies.elementAt(i);
            if ((value = cookie.getExpires()).equals("")) {
                value = "0";
            }
            expires = Long.parseLong(value);
            if (expires != 0 && (expires <= 0 || now >= expires)) {
                continue;
            }
            if (this.cookies.size() > 1) {
                sbuf.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
            } else {
                sbuf.append(cookie.getName()).append("=").append(cookie.getValue());
            }
        }
        return sbuf.toString();
    }

    /* 将Set-Cookie头部解析成Cookie对象 */
    public static Vector parseSetCookie(String scv) {
        Vector cookies = new Vector();
        LabelSet cookie = new LabelSet();
        String attrb = null;
        int startpos = 0,  i = 0,  count = 0,  len = scv.length();
        while (i < len) {
            if (scv.charAt(i) == ';') {
                attrb = scv.substring(startpos, i);
                startpos = i + 1;
                applyCookieAttribute(attrb.trim(), cookie);
                i++;
            } else if (scv.charAt(i) == ' ') {
                // 空格及其后一个字符一起跳过
                i += 2;
            } else if (scv.charAt(i) == '\u000b') {
                attrb = scv.substring(startpos, i);
                startpos = i + 1;
                applyCookieAttribute(attrb.trim(), cookie);
                if (count >= 20) {
                    break;
                }
                if (cookie.getExpires() != null) {
                    if (cookie.getExpires() != "") {
                        long now = currentGmtTime();
                        long expire_time = Long.parseLong(cookie.getExpires());
                        if (expire_time == 0 || (expire_time > 0 && expire_time > now)) {
                            cookies.addElement(cookie);
                            count++;
                        }
                    } else {
                        cookies.addElement(cookie);
                        count++;
                    }
                }
                if (i < len - 1) {
                    cookie = new LabelSet();
                }
                i++;
            } else {
                i++;
            }
        }
        return cookies;
    }

    private static void applyCookieAttribute(String attribute, LabelSet cookie) {
        int i = 0;
        if ((i = attribute.indexOf("=")) == -1) {
            return;
        }
        String name = attribute.substring(0, i);
        String value = attribute.substring(i + 1, attribute.length());
        String path = "path";
        if (path.equalsIgnoreCase(name)) {
            return;
        }
        String expires = "expires";
        if (expires.equalsIgnoreCase(name)) {
            String GMTtime = value;
            long expiryDate = 0;
            if (GMTtime != null && !GMTtime.equals("")) {
                int index = 0;
                int position = GMTtime.trim().indexOf(" ");
                String _gmt = GMTtime.trim();
                _gmt = _gmt.substring(position + 1, GMTtime.length());
                index = _gmt.lastIndexOf(' ');
                _gmt = _gmt.substring(0, index);
                _gmt = _gmt.replace(' ', '-');
                StringBuffer _buf = new StringBuffer();
                index = _gmt.indexOf("-");
                String day = _gmt.substring(0, index);
                _gmt = _gmt.substring(index + 1, _gmt.length());
                index = _gmt.indexOf("-");
                String month = _gmt.substring(0, index);
                _gmt = _gmt.substring(index + 1, _gmt.length());
                index = _gmt.indexOf("-");
                String year = _gmt.substring(0, index);
                _gmt = _gmt.substring(index + 1, _gmt.length());
                index = _gmt.indexOf(":");
                String _hour = _gmt.substring(0, index);
                _gmt = _gmt.substring(index + 1, _gmt.length());
                index = _gmt.indexOf(":");
                String min = _gmt.substring(0, index);
                _gmt = _gmt.substring(index + 1);
                String _day = day;
                _buf.append(year);
                String _month = month;
                String m = "";
                if (_month.equals("Jan")) {
                    m = "01";
                } else if (_month.equals("Feb")) {
                    m = "02";
                } else if (_month.equals("Mar")) {
                    m = "03";
                } else if (_month.equals("Apr")) {
                    m = "04";
                } else if (_month.equals("May")) {
                    m = "05";
                } else if (_month.equals("Jun")) {
                    m = "06";
                } else if (_month.equals("Jul")) {
                    m = "07";
                } else if (_month.equals("Aug")) {
                    m = "08";
                } else if (_month.equals("Sep") || _month.equals("Sept")) {
                    m = "09";
                } else if (_month.equals("Oct")) {
                    m = "10";
                } else if (_month.equals("Nov")) {
                    m = "11";
                } else if (_month.equals("Dec")) {
                    m = "12";
                }
                _buf.append(m).append(_day).append(_hour).append(min).append(_gmt);
                expiryDate = Long.parseLong(_buf.toString());
            }
            cookie.setExpires(String.valueOf(expiryDate));
            return;
        }
        String domain = "domain";
        if (domain.equalsIgnoreCase(name)) {
            return;
        }
        String secure = "secure";
        if (secure.equals(name)) {
            cookie.setSecure(value);
            return;
        }
        String maxage = "max-age";
        if (maxage.equalsIgnoreCase(name)) {
            return;
        } else {
            cookie.setName(name);
            cookie.setValue(value);
            return;
        }
    }

    /* 取得GMT的当前时间 (cookie的expires按GMT给出), 格式为yyyyMMddHHmmss */
    private static long currentGmtTime() {
        StringBuffer sbuf = new StringBuffer();
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar cal = Calendar.getInstance(tz);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        sbuf.append(year);
        if (month < 10) {
            sbuf.append(0).append(month);
        } else {
            sbuf.append(month);
        }
        if (day < 10) {
            sbuf.append(0).append(day);
        } else {
            sbuf.append(day);
        }
        if (hour < 10) {
            sbuf.append(0).append(hour);
        } else {
            sbuf.append(hour);
        }
        if (minute < 10) {
            sbuf.append(0).append(minute);
        } else {
            sbuf.append(minute);
        }
        if (second < 10) {
            sbuf.append(0).append(second);
        } else {
            sbuf.append(second);
        }
        return Long.parseLong(sbuf.toString());
    }

    public CookieStore() {
    }

    /**
     * 根据页面中的跳转设置处理是否跳转
     *
     * @param is 页面对象
     * @return 是否发生跳转
     */
    public static boolean handleNavigation(ItemScreen is) {
        boolean result = false;
        if (is.events.size() > 0) {
            LabelRecord el = (LabelRecord) is.baseUrls.elementAt(0);
            boolean first = true;
            RequestBuilder r = null;
            Vector events = is.events;
            int size = events.size();
            for (int i = 0; i < size; i++) {
                ItemData item = (ItemData) events.elementAt(i);
                switch (item.getEvent()) {
                    case 0:
                        if (!((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).direction.equals(
                                "go") && !((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).direction.equals(
                                "in")) ;
                        else {
                            switch (item.getTask()) {
                                case 0:
                                    r = createRequest(item, el);
                                    break;
                                case 1:
                                    result = true;
                                    Transition t = new Transition();
                                    t.init(is);
                                    ScreenStack stack = ((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).
                                            getHistory();
                                    stack.push(stack, t);
                                    is.setActive(false);
                                    ((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).goBack();
                                    break;
                                case 2:
                                    // every setvar of the refresh, a new variable added
                                    Vector children = item.getChildren();
                                    for (int k = 0; children != null && k < children.size(); k++) {
                                        TextPair np = (TextPair) children.elementAt(k);
                                        TaskItem.setVariable(np.getKey(), np.getValue());
                                    }
                                    break;
                            }
                            first = false;
                        }
                        break;
                    case 1:
                        if (!((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).direction.equals(
                                "back")) ;
                        else {
                            switch (item.getTask()) {
                                case 0:
                                    r = createRequest(item, el);
                                    break;
                                case 1:
                                    result = true;
                                    ((BrowserScreen) BaseCanvas.instance.getCurrentScreen()).goBack();
                                    break;
                            }
                            first = false;
                        }
                        break;
                    case 2:
                        if (first) {
                            switch (item.getTask()) {
                                case 0:
                                    r = createRequest(item, el);
                                    break;
                                case 1:
                                    result = true;
                                    break;
                                case 4:
                                    r = createRequest(item, el);
                                    break;
                            }
                        }
                        break;
                }
            }
            if (r != null) {
                if (first) {
                    // a timer task: the page shows while the timer runs
                    if (is.timers.size() > 0) {
                        StringHolder sh = (StringHolder) is.timers.lastElement();
                        int time = Integer.parseInt(sh.getValue());
                        if (is.getTimer() != null) {
                            is.getTimer().stop(false);
                        }
                        is.setTimer(new DelayedTask(r, time));
                    }
                } else if (r.getQuery().startsWith("#")) {
                    result = true;
                    LinkItem.showCard((BrowserScreen) BaseCanvas.instance.getCurrentScreen(), r.getQuery().substring(1));
                } else {
                    result = true;
                    ItemScreen _is = new ItemScreen(true, r, ((BrowserScreen) BaseCanvas.instance.getCurrentScreen()));
                    new LoadingStatus(_is);
                }
            }
            return result;
        } else {
            return result;
        }
    }

    private static RequestBuilder createRequest(ItemData item, LabelRecord el) {
        RequestBuilder r = new RequestBuilder();
        r.setPath(el.getCaption());
        r.setQuery(item.getUrl());
        return r;
    }
}
