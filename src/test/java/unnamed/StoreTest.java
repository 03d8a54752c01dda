/*
 * Exercises the store classes directly against a wiped test_db of three slots. listOf fills the
 * slots through findFreeSlot and add with drawings where the i-th has i segments and the label L
 * plus i. The tests check that removal packs the remaining items down, and that a new AnswerList
 * on the same name reloads the records in slot order with read flags, points and timestamps. They
 * also check that a drawing is cut to twelve segments when stored, and how Tokenizer splits on a
 * separator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

// The rules the stores rest on: packed slots, the full store, records kept across opening.
public class StoreTest {

    @Before
    public void emptyStore() throws Exception {
        Phone.start();
        Phone.wipe(new String[] {"test_db"});
    }

    private static AnswerList listOf(int count) {
        AnswerList list = new AnswerList("test_db", 3);
        for (int i = 1; i <= count; i++) {
            AnswerItem item = new AnswerItem(new GameState(Phone.drawing("L" + i, i)));
            // Each item takes the first free slot from 0 before add, so three items in a
            // three-slot list leave it full.
            item.index = list.findFreeSlot(0);
            list.add(item);
        }
        return list;
    }

    private static int segments(ItemList list, int slot) {
        return ((AnswerItem) list.slots[slot]).state.segmentTypes.length;
    }

    @Test
    public void slotsStayPackedAndAFullStoreHasNoFreeSlot() {
        AnswerList list = listOf(3);
        assertTrue(list.isFull());
        assertEquals(-1, list.findFreeSlot(0));
        // Removing slot 0 shifts the other items down one slot and renumbers them, so the freed
        // top slot is the one findFreeSlot returns.
        list.removeAt(0);
        assertEquals(2, list.count);
        assertEquals(2, segments(list, 0));
        assertEquals(3, segments(list, 1));
        assertEquals(1, list.slots[1].index);
        assertNull(list.slots[2]);
        assertEquals(2, list.findFreeSlot(0));
        assertEquals(2, list.getCount());
    }

    @Test
    public void recordsComeBackInOrderWhenTheStoreIsOpenedAgain() {
        AnswerList list = listOf(3);
        list.removeAt(1);
        ((AnswerItem) list.slots[1]).unread = false;
        list.markRead(1);

        AnswerList again = new AnswerList("test_db", 3);
        assertEquals(2, again.count);
        AnswerItem first = (AnswerItem) again.slots[0];
        AnswerItem last = (AnswerItem) again.slots[1];
        assertEquals("L1", first.state.label);
        assertTrue(first.unread);
        assertEquals("L3", last.state.label);
        assertFalse(last.unread);
        assertEquals(3, last.state.segmentTypes.length);
        // Vertex 3 of the L3 drawing lies three 13-column segments, 39 columns, along.
        assertEquals(39, last.state.points[3].x);
        assertEquals(1700000000000L, last.state.timestamp.getTime());
        assertEquals(1, last.index);
    }

    @Test
    public void aDrawingOfMoreThanTwelveSegmentsIsKeptAsItsFirstTwelve() {
        Vector points = new Vector();
        Vector segments = new Vector();
        points.addElement(new Vertex(DrawingScreen.leftMargin, DrawingScreen.baselineY));
        // Thirteen flat 13-column segments run from the margin along the baseline, and the
        // reopened store yields only the first 12.
        for (int i = 1; i <= 13; i++) {
            points.addElement(new Vertex(DrawingScreen.leftMargin + 13 * i, DrawingScreen.baselineY));
            segments.addElement(new Integer(1));
        }
        AnswerList list = new AnswerList("test_db", 3);
        AnswerItem item = new AnswerItem(new GameState(points, segments));
        item.index = 0;
        list.add(item);
        assertEquals(12, segments(new AnswerList("test_db", 3), 0));
    }

    @Test
    public void tokenizerThrowsOnceTheInputIsUsedUp() {
        // The empty field between the two commas comes back as an empty token, and a call after
        // the last token throws IndexOutOfBoundsException.
        Tokenizer tok = new Tokenizer("1,,x", ',');
        assertEquals("1", tok.nextToken());
        assertEquals("", tok.nextToken());
        assertEquals("x", tok.nextToken());
        try {
            tok.nextToken();
            fail("a fourth token");
        } catch (IndexOutOfBoundsException e) {
        }
    }
}
