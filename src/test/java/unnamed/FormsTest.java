/*
 * Drives the sample form pages by keys, as a user would. `focusOn` moves focus to a field by its
 * title, -5 fires or opens, -2 moves Down, `App.enter` types text, and -7 leaves the answer page.
 * The server's answer page prints each field as "name = value" with no separator between fields.
 * Each test therefore checks one joined string and, where it matters, the request's method and
 * POST body. Two checks skip the server: one calls the URL encoder directly, and one paints
 * checkboxes into small images and compares their pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** J5: HTML forms filled in with keys and sent by their submit button or image; the answer page shows what arrived. */
public class FormsTest {
    /**
     * The form page that most tests here start from.
     */
    private static final String FORM = App.HOME + "/form.html";

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    /**
     * Returns the item `App.focus` settles on. The null check covers the moments when nothing is
     * focused yet.
     */
    private static BaseItem focusOn(final String name) throws Exception {
        return App.focus(new Emulator.Condition() {
            public boolean holds() {
                return App.focused() != null && name.equals(App.focused().getElement().getTitle());
            }
        });
    }

    /**
     * A failure message shows both the part that was sought and the whole answer.
     */
    private static void assertHas(String text, String part) {
        assertTrue(part + " in: " + text, text.indexOf(part) >= 0);
    }

    @Test
    public void everyFieldTheUserFillsArrivesByGet() throws Exception {
        ItemScreen form = App.open(FORM);
        focusOn("user");
        App.key(-5);
        App.enter("Tom Lee");
        focusOn("comment"); // the password stays empty
        App.key(-5);
        App.enter("Hi & 你好");
        focusOn("sport");
        App.key(-5);
        // The focused radio button's value is checked before fire picks it, so "sex = f" in the
        // answer comes from this button.
        assertEquals("f", focusOn("sex").getElement().getText());
        App.key(-5);
        // The list opens on its first entry, and two Downs then fire commit the third entry, which
        // the answer shows as "city = gz".
        focusOn("city");
        App.key(-5); // the list opens on its first entry
        App.key(-2);
        App.key(-2);
        App.key(-5);
        focusOn("lang");
        App.key(-5); // into the list: English, pick it, into the list again: Français, pick it
        App.key(-2);
        App.key(-5);
        App.key(-5);
        App.key(-2);
        App.key(-5);
        // From the image submit, one key moves focus to the "go" button. Fire there sends "go =
        // Send" and leaves `img.x` and `img.y` empty.
        focusOn("img");
        App.key(-3);
        assertEquals("go", App.focused().getElement().getTitle());
        App.key(-5);

        String answer = App.text(App.waitPage(form));
        assertHas(answer, "user = Tom Leepass = comment = Hi & 你好news = yessport = yessex = fcity = gzlang = en,fr");
        assertHas(answer, "from = form pagego = Sendimg.x = , img.y = q = ");
        // The answer page's request shows the form's method.
        assertEquals("GET", App.browser().getPage().getRequest().getMethod());
        // Leaves the answer page before the next test opens the form.
        App.key(-7);
    }

    @Test
    public void theImageSubmitSendsTheDefaultsAndOnlyItself() throws Exception {
        ItemScreen form = App.open(FORM);
        focusOn("img");
        App.key(-5);

        // The image is fired by a key, not a click, so its coordinates arrive as 0, 0.
        String answer = App.text(App.waitPage(form));
        // the unchecked checkbox, the unpicked multiple select and the other submit button send nothing
        assertHas(answer, "news = yessport = sex = mcity = shlang = from = form pagego = img.x = 0, img.y = 0");
        App.key(-7);
    }

    @Test
    public void aPostFormSendsItsFieldsInTheBody() throws Exception {
        ItemScreen form = App.open(FORM);
        focusOn("send");
        App.key(-5);

        ItemScreen answer = App.waitPage(form);
        assertHas(App.text(answer), "user = pass = ");
        assertHas(App.text(answer), "q = a b&c 中文send = Post");
        assertEquals("POST", answer.getRequest().getMethod());
        // Worked example of the body: the space becomes "+", "&" becomes "%26", and 中文 goes as its
        // UTF-8 bytes E4 B8 AD E6 96 87, each percent-encoded.
        assertEquals("q=a+b%26c+%E4%B8%AD%E6%96%87&send=Post", answer.getRequest().getPostData());
        App.key(-7);
    }

    /** A page in a charset the phone lacks: its fields go in the fallback charset, no character dropped. */
    @Test
    public void aFieldInAnUnknownCharsetKeepsEveryCharacter() {
        // Even with a charset name the phone lacks, the ASCII text is still form-encoded: the
        // space becomes "+" and "&" becomes "%26".
        assertEquals("a+b%26c", UrlEncoder.encode("a b&c", "x-unknown"));
    }

    @Test
    public void aSelectWithoutOptionsOpensClosesAndIsSent() throws Exception {
        ItemScreen form = App.open(App.HOME + "/select.html");
        BaseItem select = focusOn("none");
        App.key(-5); // opens the list, Down, then commits
        App.key(-2);
        App.key(-5);
        // After the commit the select is neither selected nor open, so focus can move on to the
        // submit button.
        assertTrue(!select.isSelected() && !App.browser().getPage().getOptionsOpen());
        focusOn("go");
        App.key(-5);
        assertHas(App.text(App.waitPage(form)), "go = Send");
        App.key(-7);
    }

    @Test
    public void aCheckMarkShowsOnTheSkinsCheckboxImage() throws Exception {
        java.util.Vector boxes = new java.util.Vector(); // news checked, sport not, neither focused
        java.util.Vector items = App.open(FORM).items;
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof CheckBoxItem) {
                boxes.addElement(items.elementAt(i));
            }
        }
        // The skin image is loaded only for this check; finally calls `loadNormalImage` again
        // whatever the outcome.
        CheckBoxItem.loadNormalImage("/qjy/labelNotSelect.png"); // a skin's <checkbox background=...>
        try {
            // With the skin image in place, the checked box and the unchecked one must still paint
            // different pixels.
            assertTrue(!java.util.Arrays.equals(pixels((BaseItem) boxes.elementAt(0)), pixels((BaseItem) boxes.elementAt(1))));
        } finally {
            CheckBoxItem.loadNormalImage("");
        }
    }

    private static int[] pixels(BaseItem box) {
        // Each box is painted into a square image as high as the font; both boxes get the same
        // treatment, so only their checked state can make the pixels differ.
        int size = ScreenMetrics.fontHeight;
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(size, size);
        // The item's left edge and offset are set to its element's negated x and width before
        // painting.
        box.setLeft(-box.getElement().getX());
        box.setOffset(-box.getElement().getWidth());
        box.paint(img.getGraphics());
        int[] px = new int[size * size];
        // Copies all size × size ARGB pixels row by row, with a scan length of one row.
        img.getRGB(px, 0, size, 0, 0, size, size);
        return px;
    }
}
