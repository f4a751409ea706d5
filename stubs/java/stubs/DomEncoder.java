/*
 * STAND-IN for the browser maker's page server, which cannot be had (see stubs/README.md). This part turns one
 * HTML or WML page into DomData, the binary page format the browser's PageLoader.parseTags reads
 * (the record layouts are those that the record classes' parse() methods read).
 * It is test/tooling code, not part of the MIDlet.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Encodes one page: header record, then the records in document order. Ids: every record that the client pushes
 * on its node stack (19/67 root, 12/31 blocks, 20 links, 25 forms, 42 cards, 45 do/anchor, 76 icon lists,
 * 78 floats, 79 image blocks) gets a fresh id as its "off"; the records inside it name it as "par". The page's
 * base URL is LabelRecord (38) code 1, which links, forms, tasks and icons cite.
 */
public final class DomEncoder {
    /** An HTML page whose body text is longer than this is sent in parts (record 304). */
    public static final int PART_CHARS = 1000;

    private static final Pattern VAR = Pattern.compile("\\$\\(([A-Za-z_][A-Za-z0-9_.]*)(?::[a-z]+)?\\)|\\$([A-Za-z_][A-Za-z0-9_]*)");
    private static final Pattern CHARSET = Pattern.compile("(?i)(?:charset|encoding)\\s*=\\s*[\"']?([A-Za-z0-9_-]+)");

    private final String pageUrl;
    private final String serverBase;
    private final Map<String, String> vars;
    private final int part;
    private final int screenWidth;

    /** Filled by encode: the page's charset, its meta Set-Cookie values and its number of parts. */
    public String charset = "UTF-8";
    public final List<String> cookies = new ArrayList<String>();
    public int parts = 1;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream embedded = new ByteArrayOutputStream();
    private String base;
    private int nextId = 1;
    private int form = 0;
    private int color = 0;
    private int link = 0;
    private boolean lineStart = true;

    /**
     * @param pageUrl the page's absolute URL; vars the request's cookies and form fields ($(name) in the page);
     * part the part asked for (0 or 1 = first); screenWidth the w= of qjyRequest; serverBase e.g. http://127.0.0.1:8090, for image and file URLs.
     */
    public DomEncoder(String pageUrl, String serverBase, Map<String, String> vars, int part, int screenWidth) {
        this.pageUrl = pageUrl;
        this.serverBase = serverBase;
        this.vars = vars;
        this.part = part;
        // the browser lays a page out in its screen width less its margins (ScreenMetrics.contentWidth = w - 8)
        this.screenWidth = (screenWidth > 0 ? screenWidth : 176) - 8;
    }

    /** For tests: one page file to DomData bytes (not gzipped), with no request input. */
    public static byte[] encodeFile(File page, String pageUrl, String serverBase) throws IOException {
        return new DomEncoder(pageUrl, serverBase, Collections.<String, String>emptyMap(), 0, 176).encode(page);
    }

    public byte[] encode(File page) throws IOException {
        byte[] raw = Files.readAllBytes(page.toPath());
        Matcher m = CHARSET.matcher(new String(raw, 0, Math.min(raw.length, 1024), StandardCharsets.ISO_8859_1));
        if (m.find() && Charset.isSupported(m.group(1))) {
            charset = Charset.forName(m.group(1)).name();
        }
        String name = page.getName().toLowerCase();
        return encode(new String(raw, charset), name.endsWith(".wml") || name.endsWith(".xml"));
    }

    public byte[] encode(String src, boolean wml) {
        src = fill(src, wml);
        Document doc = wml ? Jsoup.parse(src, pageUrl, Parser.xmlParser()) : Jsoup.parse(src, pageUrl);
        for (Element meta : doc.select("meta[http-equiv]")) {
            if (meta.attr("http-equiv").equalsIgnoreCase("Set-Cookie")) {
                cookies.add(meta.attr("content"));
            }
        }
        Element b = doc.selectFirst("base[href]");
        base = pageUrl;
        if (b != null) {
            base = abs(b.attr("href"));
        }

        new Rec(-1).i(1).s(pageUrl).to(out);
        int root = nextId++;
        new Rec(wml ? 67 : 19).i(root).i(0).end();
        new Rec(38).i(1).i(0).s(base).end();
        if (wml) {
            Element card = doc.selectFirst("card");
            title(card != null ? card.attr("title") : "");
            if (!vars.isEmpty()) {
                Rec r = new Rec(302).i(vars.size());
                for (Map.Entry<String, String> e : vars.entrySet()) {
                    r.s(e.getKey()).s(e.getValue());
                }
                r.end();
            }
            Element deck = doc.selectFirst("wml");
            children(deck != null ? deck : doc, root);
            // The browser joins a deck's last card and goes back to the first when a 301 record
            // follows the cards (PageLoader case 301), so a deck of more than one card with no
            // embedded image ends with a 1x1 one.
            if (doc.select("card").size() > 1 && embedded.size() == 0) {
                byte[] dot = Base64.getDecoder().decode(
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
                new Rec(301).i(0).m(md5("deck end")).i(dot.length).bytes(dot).to(embedded);
            }
        } else {
            title(doc.title());
            List<List<Node>> groups = new ArrayList<List<Node>>();
            List<Node> cur = new ArrayList<Node>();
            int len = 0;
            for (Node n : doc.body().childNodes()) {
                int l = n instanceof Element ? ((Element) n).text().length() : n instanceof TextNode ? ((TextNode) n).text().trim().length() : 0;
                if (!cur.isEmpty() && len + l > PART_CHARS) {
                    groups.add(cur);
                    cur = new ArrayList<Node>();
                    len = 0;
                }
                cur.add(n);
                len += l;
            }
            groups.add(cur);
            parts = groups.size();
            int p = Math.min(Math.max(part, 1), parts);
            for (Node n : groups.get(p - 1)) {
                walk(n, root);
            }
            if (parts > 1) {
                brk(root, false);
                new Rec(304).i(p > 1 ? p - 1 : 0).i(p < parts ? p + 1 : 0).i(root).end();
            }
        }
        byte[] tail = embedded.toByteArray();
        out.write(tail, 0, tail.length);
        return out.toByteArray();
    }

    /** $(name) and $name take the request's value; an unknown name stays for the WML client, or goes in HTML. */
    private String fill(String src, boolean wml) {
        Matcher m = VAR.matcher(src);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(2);
            String v = vars.get(name);
            String rep = v != null ? escape(v) : wml ? m.group() : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private void title(String t) {
        if (t != null && t.length() > 0) {
            new Rec(303).s(t).end();
        }
    }

    private void children(Node e, int par) {
        for (Node c : new ArrayList<Node>(e.childNodes())) {
            walk(c, par);
        }
    }

    private void walk(Node n, int par) {
        if (n instanceof TextNode) {
            String t = ((TextNode) n).getWholeText();
            if (t.trim().length() > 0 || t.indexOf('\n') < 0) {
                text(((TextNode) n).text(), par);
            }
            return;
        }
        if (!(n instanceof Element)) {
            return;
        }
        Element e = (Element) n;
        String tag = e.normalName();
        switch (tag) {
            case "head": case "script": case "style": case "title": case "template": case "access": case "meta":
            case "base": case "link": case "go": case "prev": case "refresh": case "noop": case "setvar":
            case "postfield": case "option": case "optgroup":
                return;
            case "br": brk(par, true); return;
            case "hr": brk(par, false); brk(par, true); return;
            case "img": image(e, par); return;
            case "a": link(e, par); return;
            case "form": form(e, par); return;
            case "input": input(e, par); return;
            case "textarea": textarea(e, par); return;
            case "select": select(e, par); return;
            case "menu": menu(e, 0); return;
            case "iconlist": iconList(e, par); return;
            case "card": card(e, par); return;
            case "onevent": onEvent(e, par); return;
            case "timer": new Rec(66).i(num(e.attr("value"), 0)).i(par).end(); return;
            case "do": case "anchor": task(e, par); return;
            case "tr": block(e, par, 79); return;
            case "td": case "th": block(e, par, 78); return;
            case "center": block(e, par, 79); return;
            case "p": case "h1": case "h2": case "h3": case "h4": case "h5": case "h6": case "li": case "blockquote":
            case "pre": case "dt": case "dd": case "address": case "caption":
                block(e, par, 12); return;
            case "div": case "table": case "ul": case "ol": case "dl": case "section": case "article": case "nav":
            case "header": case "footer": case "main": case "aside": case "fieldset": case "tbody":
                block(e, par, 31); return;
            default:
                int c = color;
                color = colorOf(e, color);
                children(e, par);
                color = c;
        }
    }

    // ---- text, breaks, blocks

    private void text(String t, int par) {
        if (lineStart) {
            t = t.replaceAll("^\\s+", "");
        }
        if (t.length() == 0) {
            return;
        }
        new Rec(4).s(t).i(color).i(link).i(par).end();
        lineStart = false;
    }

    private void brk(int par, boolean always) {
        if (always || !lineStart) {
            new Rec(32).i(par).end();
            lineStart = true;
        }
    }

    /** 12 ParagraphNode / 31 BoundsNode blocks; 78 float (style float, table cell); 79 centred or background block. */
    private void block(Element e, int par, int tag) {
        String fl = style(e, "float");
        if (fl != null && (fl.equals("left") || fl.equals("right"))) {
            tag = 78;
        }
        String bg = e.hasAttr("background") ? e.attr("background") : null;
        String bgStyle = style(e, "background-image");
        if (bgStyle == null) {
            bgStyle = style(e, "background");
        }
        if (bgStyle != null && bgStyle.startsWith("url(")) {
            bg = bgStyle.substring(4, bgStyle.indexOf(')') > 4 ? bgStyle.indexOf(')') : bgStyle.length()).replaceAll("[\"']", "");
        }
        boolean centre = tag == 79 && e.normalName().equals("center") || "center".equalsIgnoreCase(e.attr("align"))
                || "center".equals(style(e, "text-align"));
        if (tag != 78 && (bg != null || centre)) {
            tag = 79;
        }
        if (tag != 78) {
            brk(par, false);
        }
        int id = nextId++;
        if (tag == 12) {
            new Rec(12).i(0).b(0).i(id).i(par).end();
        } else if (tag == 31) {
            new Rec(31).i(0).i(0).i(id).i(par).end();
        } else if (tag == 78) {
            Element row = e.parent();
            int cells = e.normalName().startsWith("t") && row != null ? row.children().size() : 2;
            String w = style(e, "width") != null ? style(e, "width") : e.attr("width");
            if (!e.normalName().startsWith("t")) {
                // A float outside a table row goes in a row (79) of its own: the browser keeps a float's
                // narrowing of the line until the end of the row holding it.
                brk(par, false);
                new Rec(79).i(id).i(par).i(0).i(0).i(0).i(0).a("").end();
                par = id;
                id = nextId++;
            }
            new Rec(78).i("right".equals(fl) ? 1 : 0).i(size(w, screenWidth / Math.max(cells, 1))).i(id).i(par).end();
            lineStart = true;
        } else {
            Rec r = new Rec(79).i(id).i(par).i(0);
            String h = style(e, "height") != null ? style(e, "height") : e.attr("height");
            if (bg != null) {
                String u = raw(abs(bg));
                r.i(1).m(md5(u)).i(size(h, 0)).i(centre ? 2 : 0).a(u);
            } else {
                r.i(0).i(size(h, 0)).i(centre ? 2 : 0).a("");
            }
            r.end();
        }
        int c = color;
        color = colorOf(e, color);
        children(e, id);
        color = c;
        if (tag != 78) {
            brk(par, false);
        }
    }

    // ---- links and images

    private void link(Element e, int par) {
        if (!e.hasAttr("href")) {
            children(e, par);
            return;
        }
        int id = nextId++;
        String target = e.attr("target");
        String bgc = style(e, "background-color");
        new Rec(20).i(target.equals("_blank") || target.equals("_new") ? 1 : 0).s(abs(e.attr("href"))).i(1).i(id)
                .i(par).i(0).i(0).s("").s(bgc != null ? "bgcolor:" + bgc : "").end();
        int l = link;
        int c = color;
        link = 1;
        color = colorOf(e, color);
        children(e, id);
        link = l;
        color = c;
    }

    private void image(Element e, int par) {
        String src = e.attr("src");
        int w = size(e.attr("width"), 0);
        int h = size(e.attr("height"), 0);
        if (src.startsWith("data:") && src.contains(";base64,")) {
            byte[] data = Base64.getMimeDecoder().decode(src.substring(src.indexOf(',') + 1));
            String name = md5(src);
            new Rec(21).a(name).i(par).i(w).i(h).a("").end();
            new Rec(301).i(0).m(name).i(data.length).bytes(data).to(embedded);
        } else {
            String u = raw(abs(src));
            new Rec(21).a(md5(u)).i(par).i(w).i(h).a(u).end();
        }
        lineStart = false;
    }

    // ---- forms

    private void form(Element e, int par) {
        brk(par, false);
        int id = nextId++;
        String enc = e.attr("enctype");
        String action = e.attr("action").length() > 0 ? abs(e.attr("action")) : pageUrl.replaceAll("[?#].*", "");
        new Rec(25).i(id).i(1).s(action).s(e.attr("name")).i("post".equalsIgnoreCase(e.attr("method")) ? 1 : 0)
                .i(enc.contains("multipart") ? 1 : enc.contains("text/plain") ? 2 : 0).i(id).i(par).end();
        int f = form;
        form = id;
        children(e, id);
        form = f;
        brk(par, false);
    }

    private void input(Element e, int par) {
        String type = e.attr("type").toLowerCase();
        String name = e.attr("name");
        String value = e.attr("value");
        int checked = e.hasAttr("checked") ? 1 : 0;
        if (type.equals("hidden")) {
            new Rec(29).s(name).s(value).i(form).i(par).end();
            return;
        } else if (type.equals("password")) {
            new Rec(24).i(0).s(name).s(value).i(form).i(par).i(size(e.attr("size"), 12)).end();
        } else if (type.equals("checkbox")) {
            new Rec(10).s(name).s(value).i(checked).i(form).i(par).s("").end();
        } else if (type.equals("radio")) {
            new Rec(11).s(name).s(value).i(checked).i(form).i(0).i(par).s("").end();
        } else if (type.equals("submit")) {
            new Rec(2).i(0).s(name).s(value.length() > 0 ? value : "Submit").i(form).i(0).i(par).end();
        } else if (type.equals("image")) {
            String u = raw(abs(e.attr("src")));
            new Rec(75).i(0).m(md5(u)).s(name).s(value).i(form).i(par).a(u).s("").end();
        } else if (type.equals("") || type.equals("text") || type.equals("search") || type.equals("email")
                || type.equals("number") || type.equals("tel") || type.equals("url")) {
            new Rec(23).i(0).s(name).s(value).i(form).i(par).i(size(e.attr("size"), 12)).s("").end();
        } else {
            return;
        }
        lineStart = false;
    }

    private void textarea(Element e, int par) {
        new Rec(22).s(e.attr("name")).s(e.wholeText().replaceAll("^\r?\n", "")).i(form).i(par)
                .i(size(e.attr("cols"), 20)).i(size(e.attr("rows"), 3)).i(0).s("").end();
        lineStart = false;
    }

    private void select(Element e, int par) {
        Elements opts = e.getElementsByTag("option");
        String multiple = e.attr("multiple");
        if (!e.hasAttr("multiple") || multiple.equalsIgnoreCase("false")) {
            Rec r = new Rec(3).s(e.attr("name")).i(form).i(opts.size());
            for (Element o : opts) {
                byte[] entry = new Rec(0).i(o.hasAttr("selected") ? 1 : 0).s(o.text()).s(optionValue(o)).body();
                r.i(entry.length + 4).bytes(entry);
            }
            r.i(par).s("").end();
        } else {
            Rec r = new Rec(26).s(e.attr("name")).i(size(e.attr("size"), Math.min(opts.size(), 4))).i(0).i(form).i(opts.size());
            for (Element o : opts) {
                byte[] entry = new Rec(0).s(o.text()).s(optionValue(o)).body();
                r.i(entry.length + 4).bytes(entry);
            }
            r.i(par).end();
        }
        lineStart = false;
    }

    private static String optionValue(Element o) {
        return o.hasAttr("value") ? o.attr("value") : o.text();
    }

    // ---- page menus (80-82) and icon lists (76-77), with the element names of the skin file

    private void menu(Element e, int group) {
        if (group == 0) {
            group = nextId++;
            new Rec(80).s(e.attr("domain")).i(0).i(0).i(colour(e.attr("bgcolor"))).i(colour(e.attr("color")))
                    .i(colour(e.attr("focusbgcolor"))).i(colour(e.attr("focuscolor"))).i(group).i(0).end();
        }
        for (Element c : e.children()) {
            int id = nextId++;
            if (c.normalName().equals("submenu")) {
                new Rec(81).s(c.attr("name")).i(0).i(0).i(id).i(group).end();
                menu(c, id);
            } else if (c.normalName().equals("menuitem")) {
                String href = c.attr("href");
                new Rec(82).s(c.attr("name")).s(href.length() > 0 ? abs(href) : "").i(0).i(id).i(group)
                        .i(action(c.attr("onclick"))).i(c.attr("target").equals("_blank") ? 1 : 0).end();
            }
        }
    }

    /** onclick as the skin file writes it: event:goto/prev/back/refresh/exit or a menu action number. */
    private static int action(String s) {
        String[] events = {"event:goto", "event:prev", "event:back", "event:refresh", "event:exit"};
        for (int i = 0; i < events.length; i++) {
            if (events[i].equalsIgnoreCase(s)) {
                return 256 + i;
            }
        }
        return num(s, 0);
    }

    private void iconList(Element e, int par) {
        brk(par, false);
        int id = nextId++;
        int w = num(e.attr("icon-width"), 24);
        int h = num(e.attr("icon-height"), 24);
        new Rec(76).i(0).i(w).i(h).i(0).i(0).i(id).i(par).i(num(e.attr("icon-space"), 4))
                .i(num(e.attr("icon-image-width"), w)).i(num(e.attr("icon-image-height"), h)).i(0).end();
        for (Element icon : e.getElementsByTag("icon")) {
            String u = raw(abs(icon.attr("src")));
            new Rec(77).a(md5(u)).s(abs(icon.attr("href"))).s(icon.attr("value")).i(1).i(id).i(0).a(u).i(0).s("").end();
        }
        lineStart = false;
        brk(par, false);
    }

    // ---- WML: cards, events, timers, do/anchor tasks

    private void card(Element e, int par) {
        int id = nextId++;
        String[] events = {"onenterforward", "onenterbackward", "ontimer"};
        List<Integer> present = new ArrayList<Integer>();
        for (int i = 0; i < events.length; i++) {
            if (e.hasAttr(events[i])) {
                present.add(i);
            }
        }
        Rec r = new Rec(42).s(e.id().length() > 0 ? e.id() : "card" + id).i(present.size());
        for (int i : present) {
            r.i(i).s(abs(e.attr(events[i])));
        }
        // kind 288: a card with newcontext="true" is a portal page: it turns the window it opens in into the
        // icon strip's first window (PageNode).
        r.i(id).i(par).i(0).i(0).i(0).a("").a("").i("true".equals(e.attr("newcontext")) ? 288 : 0).end();
        lineStart = true;
        children(e, id);
    }

    private void onEvent(Element e, int par) {
        int ev = java.util.Arrays.asList("onenterforward", "onenterbackward", "ontimer").indexOf(e.attr("type"));
        Element task = taskOf(e);
        if (ev >= 0 && task != null) {
            taskBody(new Rec(53).i(ev).i(0), task).i(par).end();
        }
    }

    private void task(Element e, int par) {
        Element task = taskOf(e);
        if (task == null) {
            children(e, par);
            return;
        }
        int id = nextId++;
        String label = e.attr("label").length() > 0 ? e.attr("label") : e.attr("type");
        taskBody(new Rec(45).i(1), task).i(id).i(par).i(0).i(0).s(label).end();
        int l = link;
        link = 1;
        if (e.normalName().equals("do")) {
            text(label, id);
        } else {
            children(e, id);
        }
        link = l;
    }

    private static Element taskOf(Element e) {
        for (Element c : e.children()) {
            if (kind(c) >= 0) {
                return c;
            }
        }
        return null;
    }

    private static int kind(Element task) {
        return java.util.Arrays.asList("go", "prev", "refresh", "noop").indexOf(task.normalName());
    }

    /** i task kind; for go: S href, i method (1 POST), S, i n postfields; then i m setvars. */
    private Rec taskBody(Rec r, Element task) {
        r.i(kind(task));
        if (kind(task) == 0) {
            Elements fields = task.getElementsByTag("postfield");
            r.s(abs(task.attr("href"))).i("post".equalsIgnoreCase(task.attr("method")) ? 1 : 0).s("").i(fields.size());
            for (Element f : fields) {
                r.s(f.attr("name")).s(f.attr("value"));
            }
        }
        Elements sets = task.getElementsByTag("setvar");
        r.i(sets.size());
        for (Element s : sets) {
            r.s(s.attr("name")).s(s.attr("value"));
        }
        return r;
    }

    // ---- helpers

    /** An http link made absolute against the page's base; #card, resource:// and the like stay as written. */
    private String abs(String href) {
        href = href.trim();
        if (href.length() == 0 || href.startsWith("#") || href.matches("(?i)^[a-z][a-z0-9+.-]*:.*") && !href.matches("(?i)^https?:.*")) {
            return href;
        }
        try {
            URI b = URI.create(PageServer.uriText(base));
            if (b.getRawPath() == null || b.getRawPath().length() == 0) {
                b = URI.create(PageServer.uriText(base) + "/");
            }
            return b.resolve(PageServer.uriText(href)).toString();
        } catch (IllegalArgumentException ex) {
            return href;
        }
    }

    /** The URL of this server's raw copy of an http URL: serverBase/raw/HOST/PATH. */
    private String raw(String url) {
        try {
            URI u = URI.create(url);
            if (u.getHost() != null && "http".equalsIgnoreCase(u.getScheme())) {
                return serverBase + "/raw/" + u.getHost().toLowerCase() + u.getRawPath();
            }
        } catch (IllegalArgumentException ex) {
        }
        return url;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02X", x & 0xFF));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String escape(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String style(Element e, String prop) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + prop + "\\s*:\\s*([^;]+)").matcher(e.attr("style"));
        return m.find() ? m.group(1).trim().toLowerCase() : null;
    }

    private static int colorOf(Element e, int inherited) {
        String c = e.hasAttr("color") ? e.attr("color") : style(e, "color");
        return c != null && c.length() > 0 ? colour(c) : inherited;
    }

    private static int colour(String c) {
        String[] names = {"black", "000000", "white", "FFFFFF", "red", "FF0000", "green", "008000", "blue", "0000FF",
                "gray", "808080", "grey", "808080", "orange", "FFA500", "purple", "800080", "navy", "000080"};
        c = c.trim();
        for (int i = 0; i < names.length; i += 2) {
            if (names[i].equalsIgnoreCase(c)) {
                c = names[i + 1];
            }
        }
        try {
            return Integer.parseInt(c.replace("#", ""), 16);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** "80", "80px" or "50%" (of the screen width). */
    private int size(String s, int dflt) {
        s = s.trim().toLowerCase();
        if (s.endsWith("%")) {
            return screenWidth * num(s.substring(0, s.length() - 1), 0) / 100;
        }
        return num(s.replace("px", ""), dflt);
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return dflt;
        }
    }

    /** One record: int32 tag, int32 length (8 + payload), payload; ints little-endian, strings UTF-16LE. */
    private final class Rec {
        private final int tag;
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Rec(int tag) {
            this.tag = tag;
        }

        Rec i(int v) {
            b.write(v);
            b.write(v >> 8);
            b.write(v >> 16);
            b.write(v >> 24);
            return this;
        }

        Rec b(int v) {
            b.write(v);
            return this;
        }

        Rec bytes(byte[] x) {
            b.write(x, 0, x.length);
            return this;
        }

        /** S: byte length, then UTF-16LE. */
        Rec s(String t) {
            byte[] x = t.getBytes(StandardCharsets.UTF_16LE);
            return i(x.length).bytes(x);
        }

        /** A: length, then one byte a character. */
        Rec a(String t) {
            byte[] x = t.getBytes(StandardCharsets.ISO_8859_1);
            return i(x.length).bytes(x);
        }

        /** M: the 32 hex digits with no length. */
        Rec m(String md5) {
            return bytes(md5.getBytes(StandardCharsets.ISO_8859_1));
        }

        byte[] body() {
            return b.toByteArray();
        }

        /** Tag -1 is the header record, written with no tag and length. */
        void to(ByteArrayOutputStream o) {
            byte[] x = b.toByteArray();
            if (tag >= 0) {
                int n = x.length + 8;
                byte[] h = {(byte) tag, (byte) (tag >> 8), (byte) (tag >> 16), (byte) (tag >> 24), (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)};
                o.write(h, 0, 8);
            }
            o.write(x, 0, x.length);
        }

        void end() {
            to(out);
        }
    }
}
