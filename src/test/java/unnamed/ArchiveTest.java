/*
 * Drives the program through Phone as a user would, checking the Archive menu. Each test starts
 * with an empty archive store and a cleared drawing, then saves drawings whose segment count rises
 * by one per save. It then walks the menu to check the five-drawing limit, the newest-first order
 * of the Load and Delete lists, the delete confirmation and which drawing a row loads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

import MG.MathGraph;

// The archive keeps up to 5 drawings, lists them newest first, loads and deletes them.
public class ArchiveTest {

    @Before
    public void emptyArchive() throws Exception {
        // Wiping archive_db before the restart gives every test an empty archive, and clearing the
        // drawing lets the first save hold exactly one segment.
        Phone.fresh(new String[] {"archive_db"});
        Phone.clearDrawing();
    }

    private static MenuScreen menus() {
        return MathGraph.graphCanvas.menuScreen;
    }

    // Main menu > Archive > row
    private static void archive(int row) throws Exception {
        // Row 2 of the main menu is Archive; inside it the tests use row 1 for Load, 2 for Save
        // and 3 for Delete.
        Phone.mainMenu(2);
        Phone.press(Phone.DOWN, row);
        Phone.press(Phone.FIRE);
    }

    // Saves drawings of 1, 2, ... segments.
    private static void saveDrawings(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // FIRE on the canvas adds a segment before each save, so the i-th save holds i
            // segments and each row in the lists is different.
            Phone.press(Phone.FIRE);
            archive(2);
            assertSame(MathGraph.graphCanvas, Phone.current());
        }
    }

    @Test
    public void saveKeepsFiveDrawingsAndLoadListsThemNewestFirst() throws Exception {
        saveDrawings(5);
        // The sixth drawing, with six segments, is refused, so the list below still tops out at 5
        // fragments.
        Phone.press(Phone.FIRE);
        archive(2);
        assertEquals("No more saving space - please delete some drawings", Phone.alert("Error Saving").getString());
        Phone.command("OK");

        archive(1);
        assertEquals(5, menus().currentIndex());
        assertEquals("Load (archive full)", menus().menuAt(4).lines[1]);
        assertArrayEquals(new String[] {"return", "5 fragments", "4 fragments", "3 fragments", "2 fragments", "1 fragments"},
                          menus().menuAt(5).lines);
        // Row 4 of the list is "2 fragments", so loading it must give 2 segments.
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        assertSame(MathGraph.graphCanvas, Phone.current());
        assertEquals(2, Phone.segments().length);
    }

    @Test
    public void deleteAsksAndTheListsFollow() throws Exception {
        saveDrawings(3);
        archive(3);
        assertEquals(6, menus().currentIndex());
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals("Are You Sure?", Phone.alert("Confirmation").getString());
        Phone.command("No");
        // No keeps all four rows: return plus the three drawings.
        assertEquals(4, menus().menuAt(6).lines.length);
        // The selection still sits on "2 fragments", so FIRE asks again for that row.
        Phone.press(Phone.FIRE);
        Phone.alert("Confirmation");
        Phone.command("Yes");
        assertSame(menus(), Phone.current());
        assertArrayEquals(new String[] {"return", "3 fragments", "1 fragments"}, menus().menuAt(6).lines);
        // The Load and Delete lists share one array, so a delete shows in both.
        assertSame(menus().menuAt(5).lines, menus().menuAt(6).lines);

        // After the delete, row 2 is the oldest drawing.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.segments().length);
    }

    @Test
    public void deletingTheLastDrawingGoesBackToTheArchiveMenu() throws Exception {
        saveDrawings(1);
        archive(3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.alert("Confirmation");
        Phone.command("Yes");
        assertSame(menus(), Phone.current());
        // With no drawing left, the delete list is not shown again and menu 4, the Archive menu,
        // comes back.
        assertEquals(4, menus().currentIndex());
    }
}
