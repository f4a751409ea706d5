/*
 * Opens the long page, moves the focus to its next-part button, fires it, waits for the following
 * part, then does the same with the previous-part button and checks that the first part is back.
 * The app is started once for the class, and each step waits on the page the one before it
 * replaced.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** J7: a page the server sends in parts; its next and previous buttons load the other parts. */
public class PagePartsTest {
    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    private static void focusOnButton(final String label) throws Exception {
        App.focus(new Emulator.Condition() {
            public boolean holds() {
                return App.focused() instanceof TextButton;
            }
        });
        // Only one key -4 press is tried, so the wanted button must be the focused one or the one
        // that press reaches.
        if (!label.equals(((ListItem) App.focused().getElement()).getLabel())) {
            App.key(-4);
        }
        assertEquals(label, ((ListItem) App.focused().getElement()).getLabel());
    }

    @Test
    public void nextAndPreviousLoadTheOtherParts() throws Exception {
        ItemScreen first = App.open(App.HOME + "/long.html");
        assertTrue(App.text(first).indexOf("Paragraph 1.") >= 0);
        focusOnButton("下一页");
        App.key(-5);

        ItemScreen second = App.waitPage(first);
        assertTrue(App.text(second), App.text(second).startsWith("Paragraph 7."));
        focusOnButton("上一页");
        App.key(-5);

        ItemScreen again = App.waitPage(second);
        assertTrue(App.text(again), App.text(again).indexOf("Paragraph 1.") >= 0);
        // Paragraph 7 is absent, so the previous part replaces the shown text rather than adding
        // to it.
        assertTrue(App.text(again).indexOf("Paragraph 7.") < 0);
    }
}
