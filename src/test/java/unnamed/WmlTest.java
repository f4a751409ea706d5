package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.prirono.frame.BaseCanvas;

/** J6: a WML deck: its input and select, go tasks by post and get, cards, setvar, prev, enter events and the timer. */
public class WmlTest {
    private static final String DECK = App.HOME + "/deck.wml";

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    /** Moves the focus down to the anchor, do or link whose text holds label. */
    private static void focusOn(final String label) throws Exception {
        App.focus(new Emulator.Condition() {
            public boolean holds() {
                PageRecord text = App.focused() == null ? null : App.focused().getElement().getNext();
                return text != null && text.getType() == 4 && text.getText().indexOf(label) >= 0;
            }
        });
    }

    private static String variable(String name) {
        for (int i = 0; i < BaseCanvas.instance.getVariables().size(); i++) {
            TextPair pair = (TextPair) BaseCanvas.instance.getVariables().elementAt(i);
            if (pair.getKey().equals(name)) {
                return pair.getValue();
            }
        }
        return null;
    }

    /** Types a name and picks the second colour on the deck's first card. */
    private static ItemScreen fillIn(String name) throws Exception {
        ItemScreen deck = App.open(DECK);
        App.key(-2);
        App.key(-5);
        App.enter(name);
        App.key(-2);
        App.key(-5);
        App.key(-2);
        App.key(-5);
        return deck;
    }

    @Test
    public void anchorPostsItsPostfieldsWithTheVariablesFilledIn() throws Exception {
        ItemScreen deck = fillIn("Ann & 李");
        assertEquals("Hello", variable("greeting")); // the first card's onenterforward setvar ran
        focusOn("Send by post");
        App.key(-5);

        ItemScreen reply = App.waitPage(deck);
        assertTrue(App.text(reply), App.text(reply).indexOf("name = Ann & 李, colour = blue.") >= 0);
        assertEquals("POST", reply.getRequest().getMethod());
        assertEquals("name=Ann+%26+%E6%9D%8E&colour=blue", reply.getRequest().getPostData());
        App.key(-7);
    }

    @Test
    public void aGoByGetFillsTheVariablesInItsUrl() throws Exception {
        ItemScreen deck = fillIn("Bo Li");
        focusOn("Send by get");
        App.key(-5);

        ItemScreen reply = App.waitPage(deck);
        assertEquals(App.HOME + "/reply.wml?name=Bo+Li&colour=blue", reply.getRequest().getUrl());
        assertTrue(App.text(reply), App.text(reply).indexOf("name = Bo Li, colour = blue.") >= 0);
        App.key(-7);
    }

    @Test
    public void cardsSwitchWithoutARequestAndTheTimerGoesOn() throws Exception {
        App.open(DECK);
        focusOn("To card two");
        App.key(-5);
        ItemScreen two = App.browser().getPage();
        assertEquals("two", two.getCardId());
        assertTrue(BaseCanvas.instance.getCards().contains(two)); // a card of the deck, not a new load
        assertEquals("start", variable("from")); // the anchor's setvar
        focusOn("Back");
        App.key(-5); // prev
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // the deck's first card again (loaded again when the history had let it go)
                return App.loaded(App.browser().getPage()) && "start".equals(App.browser().getPage().getCardId());
            }
        }, 5000));

        focusOn("Timer card");
        App.key(-5);
        assertEquals("timer", App.browser().getPage().getCardId());
        Thread.sleep(2000);
        assertEquals("timer", App.browser().getPage().getCardId());
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return "two".equals(App.browser().getPage().getCardId());
            }
        }, 3000)); // ontimer after 30 x 100 ms

        focusOn("Back");
        App.key(-5); // prev to the timer card, whose onenterbackward goes on to #start
        assertEquals("start", App.browser().getPage().getCardId());
    }
}
