/*
 * Drives the setup form through the Phone helper. With setup_db wiped, a restart lands on the
 * Setup form, which refuses names that are empty or hold an accented letter or an apostrophe.
 * Saving a good name with the date and time formats leads to the canvas, and the next start skips
 * the form and loads them back into ScoreItem. Other tests open the form from the main menu and
 * press a key at two moments of the splash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import MG.MathGraph;

// The first-run setup form, its checks, and the setup kept for the next start.
public class SetupTest {

    private static void save(String name) throws Exception {
        MathGraph.instance.get_txtFullName().setString(name);
        Phone.command("Save");
    }

    /**
     * The form is taken before saving so that after OK the test can check it is the same form
     * object and not a new one.
     */
    private static void assertSaveRefused(String name) throws Exception {
        Form form = (Form) Phone.current();
        save(name);
        assertEquals("Error Saving", ((Alert) Phone.current()).getTitle());
        Phone.command("OK");
        assertSame(form, Phone.current());
    }

    @Test
    public void firstRunAsksForTheSetupAndTheNextStartSkipsIt() throws Exception {
        Phone.start();
        // Wiping setup_db before the restart makes this start behave as a first run.
        Phone.wipe(new String[] {"setup_db"});
        Phone.restart();
        Phone.leaveSplash();
        assertEquals("Setup", Phone.current().getTitle());

        assertSaveRefused("");
        assertSaveRefused("Jos\u00e9");
        assertSaveRefused("O'Neil");
        MathGraph.instance.get_choiceDateFrmt().setSelectedIndex(1, true);
        MathGraph.instance.get_choiceTimeFrmt().setSelectedIndex(1, true);
        save("Ann Lee");
        assertSame(MathGraph.graphCanvas, Phone.current());

        // The next start reads them back from setup_db.
        ScoreItem.userName = "";
        ScoreItem.dateFormat = 0;
        ScoreItem.timeFormat = 0;
        // The statics were reset just above, so the values asserted after this restart can only
        // have come from reading setup_db.
        Phone.restart();
        Phone.leaveSplash();
        assertSame(MathGraph.graphCanvas, Phone.current());
        assertEquals("Ann Lee", ScoreItem.userName);
        assertEquals(1, ScoreItem.dateFormat);
        assertEquals(1, ScoreItem.timeFormat);
    }

    @Test
    public void menuSetupOpensTheFormWithGoBack() throws Exception {
        Phone.fresh(new String[0]);
        Phone.mainMenu(3);
        assertEquals("Setup", Phone.current().getTitle());
        assertEquals("Ann Lee", MathGraph.instance.get_txtFullName().getString());
        Phone.command("Go Back");
        assertSame(MathGraph.graphCanvas, Phone.current());
    }

    @Test
    public void aKeyLeavesTheSplashBeforeTheTitleAndWhileItRests() throws Exception {
        Phone.fresh(new String[0]);
        // A key at once, before the title has come in
        Phone.startAgain();
        Phone.press('5');
        assertSame(MathGraph.graphCanvas, Phone.current());

        // A key while the title rests before the p2c image; the slide's timer thread must not fail.
        final Throwable[] thrown = new Throwable[1];
        // The default handler is used because the slide's timer thread cannot be reached from the
        // test, and finally sets it back to null so later tests run without it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                thrown[0] = e;
            }
        });
        try {
            Phone.restart();
            // Waiting for a step above 1 and then below 0.1 places the key press after the title
            // has moved in and come to rest.
            Phone.waitFor("the title", new Phone.Check() { boolean ok() { return SplashCanvas.getSlideStep() > 1; } });
            Phone.waitFor("the title at rest", new Phone.Check() { boolean ok() { return SplashCanvas.getSlideStep() < 0.1; } });
            Phone.press('5');
            assertSame(MathGraph.graphCanvas, Phone.current());
            // The pause lets the timer thread run on past the key press, so any exception it
            // throws has time to reach the handler.
            Thread.sleep(1000);
            assertEquals(null, thrown[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
