/*
 * Sends two drawings to the program as SMS through Phone.sms and declines to open each one when it
 * arrives. The tests then walk SMS Center > Inbox, checking row order, colours, and the sender and
 * time columns. They also load a row and check that its read state survives a restart, and use a
 * row's options to load or delete it after a confirmation. The menu screen keeps its menus by
 * index: 1 is SMS Center, 2 the inbox list and 3 a row's options.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

import MG.MathGraph;

// The inbox list, its details, loading, and the Load/Delete options of a row.
public class InboxTest {

    @Before
    public void twoReceivedDrawings() throws Exception {
        // Only inbox_db is wiped, so each test sees exactly the two messages sent below.
        Phone.fresh(new String[] {"inbox_db"});
        Phone.clearDrawing();
        Phone.sms("5550199", Phone.drawing("Bob", 1));
        Phone.alert("New Drawing Recieved");
        // No leaves the message unread, which the tests see as a blue row.
        Phone.command("No");
        // This is the newer message, with 2 segments and an empty label, so its row comes first
        // and shows the number alone.
        Phone.sms("5550123", Phone.drawing("", 2));
        Phone.alert("New Drawing Recieved");
        Phone.command("No");
    }

    private static MenuScreen menus() {
        return MathGraph.graphCanvas.menuScreen;
    }

    // SMS Center > Inbox
    private static TextOptions openInbox() throws Exception {
        Phone.mainMenu(1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, menus().currentIndex());
        return menus().menuAt(2);
    }

    @Test
    public void rowsAreNewestFirstUnreadBlueWithSenderAndTimeToTheRight() throws Exception {
        Phone.mainMenu(3);
        // Date format 2 and time format 1 give the "year.month.day h:mm" form checked below.
        MathGraph.instance.get_choiceDateFrmt().setSelectedIndex(2, true);
        MathGraph.instance.get_choiceTimeFrmt().setSelectedIndex(1, true);
        Phone.command("Save");

        TextOptions inbox = openInbox();
        assertArrayEquals(new String[] {"return", "1) 2 fragments", "2) 1 fragments"}, inbox.lines);
        // Colours carry alpha 0xFF: the return row is grey and both unread rows are blue.
        assertArrayEquals(new int[] {0xFF888888, 0xFF0000FF, 0xFF0000FF}, inbox.rowColors);
        // cells is indexed [column][row]: column 0 is the sender and 1 is the time, each indented
        // by four spaces. A message with an empty label shows only the number; otherwise it shows
        // "label (number)".
        assertEquals("    5550123", inbox.cells[0][1]);
        assertEquals("    Bob (5550199)", inbox.cells[0][2]);
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, hence the +1.
        String date = "    " + now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DATE) + " ";
        assertTrue(inbox.cells[1][1], inbox.cells[1][1].startsWith(date));
        // The hour has no leading zero and runs from 1 to 12, which is a 12-hour clock.
        assertTrue(inbox.cells[1][1], inbox.cells[1][1].substring(date.length()).matches("([1-9]|1[0-2]):[0-5][0-9]"));

        Phone.press(Phone.DOWN);
        int[] line = Phone.screen(menus());
        // RIGHT steps the selected row's shown column from text to sender to time, and the three
        // images must all differ.
        Phone.press(Phone.RIGHT);
        int[] sender = Phone.screen(menus());
        Phone.press(Phone.RIGHT);
        int[] time = Phone.screen(menus());
        assertFalse(Arrays.equals(line, sender) || Arrays.equals(sender, time) || Arrays.equals(line, time));
        // A fourth RIGHT wraps back to the text, and LEFT steps back to the time.
        Phone.press(Phone.RIGHT);
        assertArrayEquals(line, Phone.screen(menus()));
        Phone.press(Phone.LEFT);
        assertArrayEquals(time, Phone.screen(menus()));
    }

    @Test
    public void fireLoadsTheDrawingAndItStaysReadAfterARestart() throws Exception {
        openInbox();
        // Row 2 is Bob's one-segment drawing, the older message.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertSame(MathGraph.graphCanvas, Phone.current());
        assertEquals(1, Phone.segments().length);
        // Loading marks that row read, drawn black, while row 1 stays unread blue.
        assertEquals(0xFF000000, openInbox().rowColors[2]);
        assertEquals(0xFF0000FF, menus().menuAt(2).rowColors[1]);

        // The restart keeps the record stores, so a black row afterwards shows that the read state
        // is stored and not only held in memory.
        Phone.restart();
        Phone.leaveSplash();
        TextOptions inbox = openInbox();
        assertEquals(0xFF000000, inbox.rowColors[2]);
        assertEquals(0xFF0000FF, inbox.rowColors[1]);
    }

    @Test
    public void poundOpensLoadAndDeleteForTheRow() throws Exception {
        openInbox();
        Phone.press(Phone.DOWN);
        // POUND on a row opens its options, menu 3; row 2 there is Delete and row 1 is Load.
        Phone.press(Phone.POUND);
        assertEquals(3, menus().currentIndex());
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals("Are You Sure?", Phone.alert("Confirmation").getString());
        Phone.command("Yes");
        assertSame(menus(), Phone.current());
        assertEquals(2, menus().currentIndex());
        // The remaining row is renumbered "1)".
        assertArrayEquals(new String[] {"return", "1) 1 fragments"}, menus().menuAt(2).lines);

        // The right soft key opens the options too; Load loads that row.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, menus().currentIndex());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertSame(MathGraph.graphCanvas, Phone.current());
        assertEquals(1, Phone.segments().length);

        // Deleting the last row goes back to the SMS Center menu.
        openInbox();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.POUND);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.alert("Confirmation");
        Phone.command("Yes");
        assertSame(menus(), Phone.current());
        // Deleting the last message leaves no list to show, so menu 1, SMS Center, comes back.
        assertEquals(1, menus().currentIndex());
    }
}
