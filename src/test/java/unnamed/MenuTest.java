/*
 * Checks the main menu and the menu screen through key presses. STAR and the left soft key switch
 * between the canvas and the menu, the return row is drawn grey, and Help and About are forms left
 * with Go Back. The SMS Center and Archive menus mark their empty stores, the selection wraps at
 * both ends of the seven-row main menu, and a long list scrolls so the highlight bar stays on
 * screen. Every test starts on the canvas with both record stores emptied.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import MG.MathGraph;

// The main menu and the menu screen's rules.
public class MenuTest {

    @Before
    public void onTheCanvas() throws Exception {
        // Both stores are wiped so the SMS Center and Archive rows read "(empty)".
        Phone.fresh(new String[] {"inbox_db", "archive_db"});
    }

    private static MenuScreen menus() {
        return MathGraph.graphCanvas.menuScreen;
    }

    @Test
    public void starOrLeftSoftKeyOpensTheMainMenuAndReturnGoesBack() throws Exception {
        Phone.press(Phone.STAR);
        assertSame(menus(), Phone.current());
        assertEquals(0, menus().currentIndex());
        // Each row is drawn alone in its colour: "return" stays grey under the black rows.
        int[] screen = Phone.screen(menus());
        // The band from 12 pixels above firstRowY to 2 below it, at x 13 to 69, covers the first
        // row's text. More than 10 grey pixels and no black one show that row is drawn in grey
        // alone.
        int grey = 0, black = 0;
        for (int y = TextOptions.firstRowY - 12; y < TextOptions.firstRowY + 3; y++)
            for (int x = 13; x < 70; x++) {
                grey += Phone.pixel(screen, x, y) == 0x888888 ? 1 : 0;
                black += Phone.pixel(screen, x, y) == 0 ? 1 : 0;
            }
        assertTrue(grey > 10 && black == 0);
        // FIRE on "return" leaves the menu for the canvas.
        Phone.press(Phone.FIRE);
        assertSame(MathGraph.graphCanvas, Phone.current());
        // SOFT_LEFT opens the menu, and a second press closes it again.
        Phone.press(Phone.SOFT_LEFT);
        assertSame(menus(), Phone.current());
        Phone.press(Phone.SOFT_LEFT);
        assertSame(MathGraph.graphCanvas, Phone.current());
    }

    private static void openAndGoBack(int row, String title) throws Exception {
        Phone.mainMenu(row);
        assertEquals(title, Phone.current().getTitle());
        Phone.command("Go Back");
        assertSame(MathGraph.graphCanvas, Phone.current());
    }

    @Test
    public void helpAndAboutAreFormsWithGoBack() throws Exception {
        // Rows 4 and 5 of the main menu open forms, checked by their titles.
        openAndGoBack(4, "Help");
        openAndGoBack(5, "Sketch2Go 0.84");
    }

    @Test
    public void smsCenterAndArchiveNameTheirEmptyStores() throws Exception {
        Phone.press(Phone.STAR);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, menus().currentIndex());
        assertArrayEquals(new String[] {"return", "Inbox (empty)", "Send Drawing", "Send Sketch2Go"}, menus().menuAt(1).lines);
        // An empty inbox does not open.
        Phone.press(Phone.DOWN);
        // The inbox is empty, so FIRE on its row keeps menu 1.
        Phone.press(Phone.FIRE);
        assertEquals(1, menus().currentIndex());
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals(4, menus().currentIndex());
        assertArrayEquals(new String[] {"return", "Load (archive empty)", "Save", "Delete"}, menus().menuAt(4).lines);
        // '#' in the Archive menu returns to the canvas.
        Phone.press('#');
        assertSame(MathGraph.graphCanvas, Phone.current());
    }

    @Test
    public void upAndDownWrapAround() throws Exception {
        Phone.press(Phone.STAR);
        Phone.press(Phone.UP);
        // From row 0, UP wraps to 6, the last of seven rows, and DOWN wraps back to 0.
        assertEquals(6, menus().getSelection());
        Phone.press(Phone.DOWN);
        assertEquals(0, menus().getSelection());
        // LEFT and RIGHT mean nothing in the main menu: it stays.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        assertSame(menus(), Phone.current());
    }

    // The yellow highlight bar's top row, or -1 when it is not on the screen.
    private static int barTop(int[] screen) {
        // Column 200 is read over all 320 rows; rows[0] is the top edge of the bar.
        int[] rows = Phone.rowsOf(screen, 200, 0xFFFF55, 0, 320);
        return rows.length == 0 ? -1 : rows[0];
    }

    @Test
    public void theSelectionScrollsPastTheVisibleRows() throws Exception {
        // A standalone MenuScreen sized to the 240x320 screen, holding a 40-row menu, has more
        // rows than fit.
        MenuScreen screen = new MenuScreen(MathGraph.display, MathGraph.graphCanvas);
        screen.resize(240, 320, false);
        screen.setBuffers(new int[240 * 320], MathGraph.graphCanvas.sceneRoot.boundsList.pixels());
        String[] lines = new String[40];
        for (int i = 0; i < lines.length; i++)
            lines[i] = "row " + i;
        TextOptions menu = new TextOptions(lines);
        menu.label = "Long";
        screen.addMenu(menu);
        MathGraph.display.setCurrent(screen);
        Phone.settle();
        // With selection 0 the bar sits at its topmost place.
        int top = barTop(Phone.screen(screen));
        Phone.press(Phone.DOWN, 30);
        assertEquals(30, screen.getSelection());
        int bottom = barTop(Phone.screen(screen));
        // After 30 DOWN presses the bar has moved down but stays above the bottom 11 rows, so the
        // list scrolled and the bar did not leave the screen.
        assertTrue("the bar left the screen", bottom > top && bottom < 320 - 11);
        Phone.press(Phone.DOWN, 5);
        // Five more presses move the list, not the bar.
        assertEquals(bottom, barTop(Phone.screen(screen)));
        Phone.press(Phone.UP, 35);
        // Going back up 35 rows returns the bar to where it started.
        assertEquals(top, barTop(Phone.screen(screen)));
    }
}
