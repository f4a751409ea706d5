/*
 * Checks the page model built from the sample site's pages, each loaded once per path and cached
 * in PAGES. Each node's next field points to its first child and its prev field to the next
 * sibling in a ring, so children() and walk() read the tree in document order. nodes() gathers
 * every node of a page, including those of other cards made from the same request. The tests then
 * check parent links, item ownership, block bounds, decoded colours and strings, line wrapping,
 * tag-to-class mapping, painting inside laid-out rectangles without overlap, and two layout.html
 * cases. The page's loader monitor is held while its tree is read, so any code that synchronizes
 * on that loader waits meanwhile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.prirono.frame.BaseCanvas;

/**
 * J2 view a page (issue 3): the sample site's pages, loaded by the MIDlet from the stand-in server as a menu entry's
 * event:goto loads them, become a tree of PageRecord nodes and a list of items, laid out with x = left,
 * width = top, height = pixel width, depth = pixel height.
 */
public class PageModelTest {
    /**
     * Shared by all tests of the class, so a page loads on first use whatever order the tests run
     * in.
     */
    private static final Map<String, ItemScreen> PAGES = new HashMap<String, ItemScreen>();

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @AfterClass
    public static void home() throws Exception {
        // Leaves the browser on the home page for later test classes.
        App.open(App.HOME);
    }

    /** The page at path, loaded once for this class. */
    private static ItemScreen page(String path) throws Exception {
        ItemScreen p = PAGES.get(path);
        if (p == null) {
            p = App.open(App.HOME + path);
            PAGES.put(path, p);
        }
        return p;
    }

    private static PageRecord root(ItemScreen page) {
        // Climbs from the first item's node to the node without a parent; the page must have at
        // least one item.
        PageRecord n = ((BaseItem) page.items.elementAt(0)).getElement();
        while (n.getParent() != null) {
            n = n.getParent();
        }
        return n;
    }

    /** The children of n in ring order: next is the first child, prev the next sibling, back to the first. */
    private static List<PageRecord> children(PageRecord n) {
        List<PageRecord> list = new ArrayList<PageRecord>();
        PageRecord first = n.getNext();
        // Example: with children A, B and C, where A.prev is B, B.prev is C and C.prev is A, the
        // list is [A, B, C]. A null first child gives an empty list, and a null prev ends the list
        // early.
        for (PageRecord c = first; c != null; c = c.getPrev()) {
            list.add(c);
            // Fails instead of looping forever if the ring never comes back to the first child.
            assertTrue("the ring closes", list.size() < 1000);
            if (c.getPrev() == first) {
                break;
            }
        }
        return list;
    }

    /** n and its subtree in document (layout) order. */
    private static void walk(PageRecord n, List<PageRecord> out) {
        // Pre-order: a node precedes its subtree, which is document order.
        out.add(n);
        for (PageRecord c : children(n)) {
            walk(c, out);
        }
    }

    /**
     * Every node of a page: the subtrees of the items' nodes' ancestors, also on the pages a WML deck's other cards
     * get (the overlays made from the same request), whose cards leave the root's ring.
     */
    private static List<PageRecord> nodes(ItemScreen page) {
        Vector items = new Vector();
        for (int i = 0; i < BaseCanvas.instance.getCards().size(); i++) {
            ItemScreen card = (ItemScreen) BaseCanvas.instance.getCards().elementAt(i);
            // The condition sits in the loop test, so cards from another request, and the page
            // itself, add nothing.
            for (int j = 0; card.getRequest() == page.getRequest() && card != page && j < card.items.size(); j++) {
                items.addElement(card.items.elementAt(j));
            }
        }
        for (int i = 0; i < page.items.size(); i++) {
            items.addElement(page.items.elementAt(i));
        }
        Map<PageRecord, Boolean> seen = new IdentityHashMap<PageRecord, Boolean>();
        List<PageRecord> all = new ArrayList<PageRecord>();
        for (int i = 0; i < items.size(); i++) {
            // Each ancestor's subtree is walked, so nodes owned by no item, such as line breaks
            // next to an item, are reached too.
            for (PageRecord a = ((BaseItem) items.elementAt(i)).getElement(); a != null; a = a.getParent()) {
                List<PageRecord> sub = new ArrayList<PageRecord>();
                walk(a, sub);
                for (PageRecord n : sub) {
                    // The identity map keeps each node once, in first-seen order, and never merges
                    // two distinct nodes that equals might call equal.
                    if (seen.put(n, Boolean.TRUE) == null) {
                        all.add(n);
                    }
                }
            }
        }
        return all;
    }

    private static Container run(ItemScreen page, String text) {
        for (int i = 0; i < page.items.size(); i++) {
            PageRecord n = ((BaseItem) page.items.elementAt(i)).getElement();
            // Returns the first item node that is a Container whose text matches exactly, so the
            // expected texts must be unique on the page.
            if (n instanceof Container && n.getText().equals(text)) {
                return (Container) n;
            }
        }
        throw new AssertionError("no text run '" + text + "' in " + App.text(page));
    }

    @Test
    public void recordsHangUnderTheirParentsInDocumentOrder() throws Exception {
        ItemScreen home = page("/");
        List<PageRecord> order = new ArrayList<PageRecord>();
        walk(root(home), order);
        List<PageRecord> owned = new ArrayList<PageRecord>();
        for (PageRecord n : order) {
            for (PageRecord c : children(n)) {
                assertSame(n, c.getParent());
            }
            // An owned node must be its owner's element; the owned nodes, in tree order, must then
            // equal the items' nodes in item order.
            if (n.getOwner() != null) {
                assertSame(n, n.getOwner().getElement());
                owned.add(n);
            }
        }
        List<PageRecord> items = new ArrayList<PageRecord>();
        for (int i = 0; i < home.items.size(); i++) {
            items.add(((BaseItem) home.items.elementAt(i)).getElement());
        }
        assertEquals(items, owned);
        // popNodeById: text after a closed link hangs under the link's block, a table cell under its row
        assertEquals(20, run(home, "News").getParent().getType());
        assertEquals(31, run(home, " | ").getParent().getType());
        PageRecord cell = run(home, "Left cell").getParent();
        assertEquals(78, cell.getType());
        assertEquals(79, cell.getParent().getType());
        assertEquals(31, cell.getParent().getParent().getParent().getType());
        assertSame(root(home), cell.getParent().getParent().getParent().getParent());
    }

    @Test
    public void blockBoxesAreTheUnionOfTheirNonEmptyChildren() throws Exception {
        int blocks = 0;
        int breaks = 0;
        String[] paths = {"/", "/form.html", "/deck.wml", "/menu.html"};
        for (String path : paths) {
            ItemScreen page = page(path);
            synchronized (page.getLoader()) {
                for (PageRecord n : nodes(page)) {
                    // Only these block classes are compared with their children; every other node
                    // is skipped.
                    if (!(n instanceof FormNode || n instanceof BoundsNode || n instanceof ParagraphNode || n instanceof ItemGroup
                            || n instanceof LinkRecord || n instanceof ComponentBox)) {
                        continue;
                    }
                    // The sentinels stay in place when every child is empty or there are no
                    // children, and such blocks are skipped below.
                    int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = Integer.MIN_VALUE, b = Integer.MIN_VALUE;
                    for (PageRecord c : children(n)) {
                        if (c.isEmpty()) {
                            breaks++;
                            continue;
                        }
                        // Children at x 0 with pixel width 50 and at x 10 with pixel width 100
                        // give l = 0 and r = 110, so the block's pixel width must be 110.
                        l = Math.min(l, c.getX());
                        t = Math.min(t, c.getY());
                        r = Math.max(r, c.getX() + c.getHeight());
                        b = Math.max(b, c.getY() + c.getDepth());
                    }
                    if (l == Integer.MAX_VALUE) {
                        continue;
                    }
                    String what = path + " " + n.getClass().getSimpleName() + " " + n.getOffset();
                    assertEquals(what + " left", l, n.getX());
                    assertEquals(what + " top", t, n.getWidth());
                    assertEquals(what + " width", r - l, n.getHeight());
                    assertEquals(what + " height", b - t, n.getDepth());
                    blocks++;
                }
            }
        }
        // Both minimums make sure the loops really compared many blocks and met empty nodes,
        // rather than passing on nothing.
        assertTrue(blocks > 30);
        assertTrue("line breaks sit in the rings", breaks > 10);
    }

    @Test
    public void recordIntsAndStringsAreLittleEndian() throws Exception {
        ItemScreen home = page("/");
        // Red and blue are byte-swapped forms of each other, so reading colours in the wrong byte
        // order would swap these two results.
        assertEquals(0xFF0000, run(home, "red text").getColor());
        assertEquals(0x0000FF, run(home, "blue text").getColor());
        assertTrue(run(home, "News").isLink());
        assertEquals("hao123 首页", home.getTitle());
        ItemScreen menu = page("/menu.html");
        ImageElement icon = null;
        for (int i = 0; i < menu.items.size(); i++) {
            PageRecord n = ((BaseItem) menu.items.elementAt(i)).getElement();
            // Picks the menu image whose author string ends in /form.html.
            if (n instanceof ImageElement && ((ImageElement) n).getAuthor().endsWith("/form.html")) {
                icon = (ImageElement) n;
            }
        }
        final ImageElement forms = icon;
        // its image URL is an A string (one byte a character, bytesToInt of a 1-byte array): the 24x24 icon
        // loads from it in place of the 32x32 placeholder
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return forms.getImage().getWidth() == 24;
            }
        }, 5000));
    }

    @Test
    public void textRunsWrapIntoLinesAtTheScreenWidth() throws Exception {
        Font font = ScreenMetrics.font;
        int right = ScreenMetrics.contentWidth;
        // Two Latin runs and one CJK run, each long enough that it must wrap onto more than one
        // line.
        String[][] runs = {{"/", " 欢迎! Welcome to the sample site."}, {"/news.html", " Today the sample site got a news page."},
                {"/news.html", "今天北京天气晴朗，气温二十五度，适合出门散步。明天有小雨，出门请记得带伞。"}};
        for (String[] pageAndText : runs) {
            ItemScreen page = page(pageAndText[0]);
            String text = pageAndText[1];
            synchronized (page.getLoader()) {
                Container c = run(page, text);
                Vector boxes = c.getBoxes();
                assertTrue(text, boxes.size() > 1);
                StringBuffer joined = new StringBuffer();
                for (int i = 0; i < boxes.size(); i++) {
                    Box b = (Box) boxes.elementAt(i);
                    // A box covers text from its start for its length characters.
                    String line = text.substring(b.getStart(), b.getStart() + b.getLength());
                    joined.append(line);
                    assertEquals(line, font.stringWidth(line), b.getWidth());
                    assertTrue(line, b.getX() + b.getWidth() <= right);
                    // Each line box must lie inside the run's own box.
                    assertTrue(b.getX() >= c.getX() && b.getY() >= c.getY() && b.getX() + b.getWidth() <= c.getX() + c.getHeight()
                            && b.getY() + b.getHeight() <= c.getY() + c.getDepth());
                    if (i == boxes.size() - 1) {
                        continue;
                    }
                    Box n = (Box) boxes.elementAt(i + 1);
                    // Every following line starts at the left edge and no higher than the bottom
                    // of the line above.
                    assertEquals(0, n.getX());
                    assertTrue(n.getY() >= b.getY() + b.getHeight());
                    // a Latin line breaks at a space, which neither line starts with; CJK breaks between characters
                    int gap = n.getStart() - b.getStart() - b.getLength();
                    assertTrue(gap == 0 || gap == 1 && text.charAt(n.getStart() - 1) == ' ');
                    assertTrue("'" + text.substring(n.getStart()) + "'", text.charAt(n.getStart()) != ' ');
                    // Characters below U+2E80, where the CJK blocks begin, are taken as Latin and
                    // wrap by words.
                    boolean latin = text.charAt(n.getStart()) < 0x2E80;
                    // unit ends the first word of the next line, with a space appended so the last
                    // word also ends, or just after one CJK character.
                    int unit = latin ? (text + " ").indexOf(' ', n.getStart()) : n.getStart() + 1;
                    if (latin) {
                        assertTrue("'" + line + "' breaks at a space", text.charAt(n.getStart() - 1) == ' ');
                    }
                    // Greedy fill: adding the next word or character to this line must overrun the
                    // right edge, or it should have stayed on this line.
                    assertTrue("'" + text.substring(n.getStart(), unit) + "' would have fitted after '" + line + "'",
                            b.getX() + font.stringWidth(text.substring(b.getStart(), unit)) > right);
                    // Puts back the skipped space so the joined lines rebuild the whole text.
                    joined.append(text.substring(b.getStart() + b.getLength(), n.getStart()));
                }
                assertEquals(text, joined.toString());
            }
        }
    }

    @Test
    public void everyTagOfTheSampleSiteArrivesAsItsNodeAndItem() throws Exception {
        // Each row is a record tag, the node class it becomes, and the class of the item owning
        // that node, or null when no item owns it.
        Object[][] table = {
                {2, TextItem.class, ButtonWidget.class}, {3, MenuGroup.class, OptionWidget.class}, {4, Container.class, ListRenderer.class},
                {10, AttributeNode.class, CheckBoxItem.class}, {11, ComponentRecord.class, RadioItem.class}, {12, ParagraphNode.class, null},
                {19, ValueNode.class, null}, {20, LinkRecord.class, LinkItem.class}, {21, InlineImage.class, ImageItemView.class},
                {22, TextAreaRecord.class, WrappedLabel.class}, {23, KeyValueItem.class, TextInputItem.class}, {24, PasswordRecord.class, PasswordField.class},
                {25, FormNode.class, null}, {26, ItemListRecord.class, OptionList.class}, {29, TextElement.class, BlankEffect.class},
                {31, BoundsNode.class, null}, {32, LineBreak.class, null}, {42, PageNode.class, null},
                {45, ItemGroup.class, TaskItem.class}, {53, ConfigRecord.class, null}, {66, TimerRecord.class, null},
                {67, PacketReader.class, null}, {75, ImageSubmitRecord.class, PictureItem.class}, {76, ComponentBox.class, null},
                {77, ImageElement.class, FocusedImageItem.class}, {78, BlockNode.class, EmptyItem.class}, {79, ImageTextItem.class, BackgroundItem.class},
                {304, PageNavigationNode.class, null}};
        Map<Class<?>, PageRecord> found = new HashMap<Class<?>, PageRecord>();
        String[] paths = {"/", "/form.html", "/deck.wml", "/menu.html", "/long.html"};
        for (String path : paths) {
            for (PageRecord n : nodes(page(path))) {
                // Keeps one node per class, the last one found.
                found.put(n.getClass(), n);
            }
        }
        for (Object[] row : table) {
            PageRecord n = found.get(row[1]);
            assertNotNull("tag " + row[0], n);
            // A type of 0 is accepted as well as the row's tag.
            assertTrue("tag " + row[0] + " type " + n.getType(), n.getType() == 0 || n.getType() == (Integer) row[0]);
            assertEquals("tag " + row[0], row[2], n.getOwner() == null ? null : n.getOwner().getClass());
        }
        // records that leave no node: 38 base URL, 303 title, 301 embedded image, 304's buttons, 80-82 page menu
        ItemScreen home = page("/");
        assertEquals("http://wap.hao123.com/", ((LabelRecord) home.baseUrls.elementAt(0)).getCaption());
        assertEquals("hao123 首页", home.getTitle());
        boolean embedded = false;
        for (PageRecord n : nodes(home)) {
            // Looks for an 8-pixel-high inline image that has its picture.
            embedded |= n instanceof InlineImage && n.getDepth() == 8 && ((InlineImage) n).getImage() != null;
        }
        assertTrue("301 gave the 8x8 image its picture", embedded);
        ItemScreen parts = page("/long.html");
        // long.html ends with a TextButton labelled 下一页 whose id is 2.
        BaseItem next = (BaseItem) parts.items.lastElement();
        assertTrue(next instanceof TextButton);
        assertEquals("下一页", ((ListItem) next.getElement()).getLabel());
        assertEquals(2, ((ListItem) next.getElement()).getId());
    }

    /** The rectangles an item is laid out in: a text run's lines, another item's node box. */
    private static List<int[]> rects(BaseItem item) {
        List<int[]> list = new ArrayList<int[]>();
        PageRecord n = item.getElement();
        // A text run gives one rectangle per line, any other non-empty node its own box, and an
        // empty node none.
        if (n instanceof Container) {
            Vector boxes = ((Container) n).getBoxes();
            for (int i = 0; i < boxes.size(); i++) {
                Box b = (Box) boxes.elementAt(i);
                list.add(new int[] {b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight()});
            }
        } else if (!n.isEmpty()) {
            list.add(new int[] {n.getX(), n.getY(), n.getX() + n.getHeight(), n.getY() + n.getDepth()});
        }
        return list;
    }

    @Test
    public void itemsPaintOnAnImageWhereTheyAreLaidOutWithoutOverlap() throws Exception {
        String[] paths = {"/", "/form.html", "/deck.wml", "/menu.html", "/long.html", "/news.html"};
        int painted = 0;
        for (String path : paths) {
            ItemScreen page = page(path);
            synchronized (page.getLoader()) {
                List<int[]> laid = new ArrayList<int[]>();
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < page.items.size(); i++) {
                    BaseItem item = (BaseItem) page.items.elementAt(i);
                    PageRecord n = item.getElement();
                    // The check below subtracts 20 from both coordinates, so painting with a
                    // 20-pixel margin keeps strokes just past the rectangle visible instead of
                    // clipped.
                    Image img = Image.createImage(ScreenMetrics.screenWidth + 40, n.getY() + n.getDepth() + 40);
                    Graphics g = img.getGraphics();
                    // 0x123456 marks the untouched background; any other pixel counts as drawn.
                    g.setColor(0x123456);
                    g.fillRect(0, 0, img.getWidth(), img.getHeight());
                    item.setOffset(20);
                    item.setLeft(20);
                    item.paint(g);
                    int[] px = new int[img.getWidth() * img.getHeight()];
                    img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
                    List<int[]> rs = rects(item);
                    String what = path + " " + item.getClass().getSimpleName() + " " + (n.getText() != null ? n.getText() : "");
                    for (int k = 0; k < px.length; k++) {
                        if ((px[k] & 0xFFFFFF) != 0x123456) {
                            int x = k % img.getWidth() - 20, y = k / img.getWidth() - 20;
                            boolean inside = false;
                            // drawRect(x, y, w, h) covers w + 1 by h + 1 pixels
                            for (int[] r : rs) {
                                // The bounds are inclusive on the right and bottom because of that
                                // extra pixel.
                                inside |= x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
                            }
                            assertTrue(what + " drew at " + x + "," + y, inside);
                            painted++;
                        }
                    }
                    // blocks (links, cells, centred and background blocks) hold other items
                    for (int[] r : n.getNext() == null || n instanceof Container ? rs : new ArrayList<int[]>()) {
                        assertTrue(what + " ends at " + r[2], r[2] <= ScreenMetrics.contentWidth);
                        for (int j = 0; j < laid.size(); j++) {
                            int[] o = laid.get(j);
                            // Two rectangles are apart when one lies wholly left, right, above or
                            // below the other; shared edges are allowed.
                            assertTrue(what + " overlaps " + names.get(j), r[2] <= o[0] || o[2] <= r[0] || r[3] <= o[1] || o[3] <= r[1]);
                        }
                        laid.add(r);
                        names.add(what);
                    }
                }
            }
        }
        // Makes sure real drawing was checked, not just empty images.
        assertTrue(painted > 1000);
    }

    /** layout.html: a space between two table cells, in a right float of no set width and in a centred block. */
    @Test
    public void textBetweenCellsOfARightFloatOrCentredBlockStaysInItsPlace() throws Exception {
        ItemScreen page = page("/layout.html");
        int spaces = 0;
        synchronized (page.getLoader()) {
            for (int i = 0; i < page.items.size(); i++) {
                PageRecord n = ((BaseItem) page.items.elementAt(i)).getElement();
                if (n instanceof Container && n.getText().equals(" ")) {
                    Box b = (Box) ((Container) n).getBoxes().elementAt(0);
                    // Both single-space runs must start right after the first cell, at x 40, with
                    // their first line box at the same x.
                    assertEquals("after the first cell", 40, n.getX());
                    assertEquals(n.getX(), b.getX());
                    spaces++;
                }
            }
        }
        assertEquals(2, spaces);
    }

    @Test
    public void anImageThatDoesNotFitGoesOnTheNextLine() throws Exception {
        ItemScreen page = page("/layout.html");
        synchronized (page.getLoader()) {
            Container text = run(page, "An image after this text goes below it, on a line:");
            Box line = (Box) text.getBoxes().lastElement();
            // getPrev is the next sibling in the ring, so the image follows the text in document
            // order.
            PageRecord image = text.getPrev();
            assertTrue(image instanceof InlineImage);
            assertEquals(0, image.getX());
            // The image moves to the left edge below the text's last line instead of sitting
            // beside it.
            assertTrue(image.getY() >= line.getY() + line.getHeight());
        }
    }
}
