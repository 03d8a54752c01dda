/*
 * Checks the drawing canvas by pressing keys through Phone and reading back the vertex and segment
 * lists or the painted screen. Each test starts from a fresh program with a cleared drawing, so
 * vertex 0 is the only point. RIGHT and DOWN walk the tool bar and FIRE appends the chosen segment
 * type. Key 0 opens the quick menu of modes, and the keys 1, 7, 3, 9 and # shift the plots. Screen
 * positions come from vertex coordinates through DrawingScreen's margin and baseline.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import MG.MathGraph;

// The canvas: adding segments, quickMenu, moving vertices and segments, the axes.
public class SketchTest {
    /**
     * PLAIN_BAR is the tool bar's colour where no tool is highlighted, and BLUE the colour the
     * plots are drawn in.
     */
    private static final int PLAIN_BAR = 0x006EB9, BLUE = 0x0000FF;

    @Before
    public void emptyCanvas() throws Exception {
        Phone.fresh(new String[0]);
        Phone.clearDrawing();
    }

    private static int[] screen() {
        return Phone.screen(MathGraph.graphCanvas);
    }

    private static int screenX(Vertex p) {
        return DrawingScreen.leftMargin + p.x;
    }

    /**
     * Vertex y grows upwards while screen rows grow downwards, so the row is baselineY minus y;
     * for example y 13 lies 13 rows above the baseline.
     */
    private static int screenY(Vertex p) {
        return DrawingScreen.baselineY - p.y;
    }

    // The first blue row of column x in the lower plot.
    private static int slopeRow(int[] screen, int x) {
        // The column is scanned from two rows below plotMidY down to row 273 (320 - 47), so only
        // the lower plot is searched.
        int[] rows = Phone.rowsOf(screen, x, BLUE, DrawingScreen.plotMidY + 2, 320 - 47);
        assertTrue("no slope drawn at x " + x, rows.length > 0);
        return rows[0];
    }

    @Test
    public void fireAppendsEachSegmentTypeAndItsSlope() throws Exception {
        // Top row: tools 1, 2, 3, 4; second row (DOWN): 5, 6, 7 and undo.
        Phone.press(Phone.FIRE);
        // Each pass moves one tool right and appends it, so after the first FIRE the types run 1,
        // 2, 3, 4.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.DOWN);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.FIRE);
        }
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7}, Phone.segments());
        Vertex[] p = Phone.points();
        assertEquals(8, p.length);
        // Every segment spans 13 columns, and types 1 to 7 change vertex y by 0, 13, -13, 13, 13,
        // -13 and -13.
        int[] rise = {0, 13, -13, 13, 13, -13, -13};
        for (int i = 0; i < 7; i++) {
            assertEquals(13, p[i + 1].x - p[i].x);
            assertEquals(rise[i], p[i + 1].y - p[i].y);
        }

        int[] screen = screen();
        // Six columns into each segment, the flat segment's slope row is the reference; type 2
        // (rise 13) puts its slope 13 rows higher and type 3 puts it 13 rows lower.
        int flat = slopeRow(screen, screenX(p[0]) + 6);
        assertEquals(flat - 13, slopeRow(screen, screenX(p[1]) + 6));
        assertEquals(flat + 13, slopeRow(screen, screenX(p[2]) + 6));
        // Ten columns into each curve of types 4 to 7 it lies where dy * x*x / (dx*dx) puts it:
        // 5 and 6 leave their vertex flat and bend into the next, 4 and 7 bend away from theirs
        // and arrive flat at the next.
        for (int i = 3; i < 7; i++) {
            int y0 = screenY(p[i]), y1 = screenY(p[i + 1]);
            // Types 5 and 6 are flat at their own vertex, so ten columns in they sit 10*10/169 =
            // 100/169 of the rise from y0. Types 4 and 7 are flat at the far vertex, three columns
            // away, so they sit 9/169 from y1. For a 13-row rise the integer result is 1300/169 =
            // 7 rows.
            int y = (i == 4 || i == 5) ? y0 + 100 * (y1 - y0) / 169 : y1 + 9 * (y0 - y1) / 169;
            int[] rows = Phone.rowsOf(screen, screenX(p[i]) + 10, BLUE, DrawingScreen.headerHeight, DrawingScreen.plotMidY);
            assertTrue("curve of type " + (i + 1) + " is off at row " + rows[0] + " for " + y,
                       rows.length > 1 && rows[0] <= y - 1 && y - 1 <= rows[rows.length - 1]);
        }

        // The undo tool, right of 7, removes the last segment with its vertex.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, Phone.segments());
        assertEquals(7, Phone.points().length);
    }

    @Test
    public void undoWithoutSegmentsKeepsTheStartVertex() throws Exception {
        // The test expects DOWN and then LEFT from the first tool to select undo; on an empty
        // drawing it removes nothing and vertex 0 stays.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.segments().length);
        assertEquals(1, Phone.points().length);
        assertEquals(0, Phone.points()[0].x);
    }

    @Test
    public void theChosenToolAndThePlotLabelsAreDrawnIntoTheFrame() throws Exception {
        // The row sampled in the tool bar; columns 86 and 108 hold the highlight of the first and
        // the second tool, as the checks around RIGHT show.
        int top = 320 - 11 - 36 + 1 + 8;
        int[] screen = screen();
        assertTrue(Phone.pixel(screen, 86, top) != PLAIN_BAR);
        assertEquals(PLAIN_BAR, Phone.pixel(screen, 108, top));
        Phone.press(Phone.RIGHT);
        screen = screen();
        assertEquals(PLAIN_BAR, Phone.pixel(screen, 86, top));
        assertTrue(Phone.pixel(screen, 108, top) != PLAIN_BAR);

        // The glyphs of "f(x)" and "f'(x)" left of the vertical axis
        int[] frame = MathGraph.graphCanvas.sceneRoot.boundsList.pixels();
        assertTrue(inkIn(frame, 1, 12, DrawingScreen.headerHeight + 3, DrawingScreen.headerHeight + 15) > 6);
        assertTrue(inkIn(frame, 1, 12, DrawingScreen.plotMidY + 2, DrawingScreen.plotMidY + 14) > 6);
        // The band from 30 to 10 rows above plotMidY, left of the axis, must hold no ink, so the
        // labels appear only near the top of each plot.
        assertEquals(0, inkIn(frame, 1, 12, DrawingScreen.plotMidY - 30, DrawingScreen.plotMidY - 10));
    }

    // Frame pixels that some layer has drawn on (not transparent)
    private static int inkIn(int[] frame, int left, int right, int top, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if ((frame[y * 240 + x] >>> 24) != 0)
                    n++;
        return n;
    }

    @Test
    public void quickMenuNamesTheModesAndEntersTheChosenOne() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        int[] before = screen();
        Phone.press('0');
        int[] open = screen();
        // Rows 300 to 307 show the mode name in white only while the quick menu is open, so the
        // screen taken before it has none.
        assertTrue("no mode name", inkIn(open, 2, 70, 300, 308, 0xFFFFFF) > 10);
        assertEquals(0, inkIn(before, 2, 70, 300, 308, 0xFFFFFF));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // Move Segment: the first segment is pink while selected.
        assertTrue(inkIn(screen(), 19, 32, DrawingScreen.headerHeight, DrawingScreen.plotMidY, 0xFFAAAA) > 5);
        // After SOFT_RIGHT leaves the mode, the presses that follow are expected to append exactly
        // one segment, making three.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.segments().length);
    }

    /**
     * Counts screen pixels of exactly one colour, read through Phone.pixel, over the same
     * half-open bounds as the frame version.
     */
    private static int inkIn(int[] screen, int left, int right, int top, int bottom, int color) {
        int n = 0;
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (Phone.pixel(screen, x, y) == color)
                    n++;
        return n;
    }

    /**
     * Entry 0 of the quick menu is moving a vertex and entry 1 is moving a segment, as the tests
     * below use them.
     */
    private static void enterMode(int tool) throws Exception {
        Phone.press('0');
        Phone.press(Phone.RIGHT, tool);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void moveVerticeStaysBetweenTheNeighbours() throws Exception {
        Phone.press(Phone.FIRE, 2);
        enterMode(0);
        Phone.press(Phone.RIGHT);
        Vertex p1 = Phone.points()[1];
        int[] screen = screen();
        // Two points of the same screen differ only if a square is drawn around the selected
        // vertex.
        assertTrue("no square on the vertex", Phone.pixel(screen, screenX(p1) + 4, screenY(p1) + 4) != Phone.pixel(screen, screenX(p1) + 8, screenY(p1) + 8));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP, 2);
        // Twenty LEFT presses would carry vertex 1 past vertex 0, but it stops one column right of
        // it; forty RIGHT presses stop it one column left of vertex 2.
        Phone.press(Phone.LEFT, 20);
        Vertex[] p = Phone.points();
        assertEquals(p1.y + 2, p[1].y);
        assertEquals(p[0].x + 1, p[1].x);
        Phone.press(Phone.RIGHT, 40);
        p = Phone.points();
        assertEquals(p[2].x - 1, p[1].x);
        // FIRE stops moving; LEFT then selects vertex 0, which cannot pass x 20.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT, 3);
        assertEquals(0, Phone.points()[0].x);
        // Three steps right and one step left leave vertex 0 at 0 + 3 - 1 = 2.
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.LEFT);
        assertEquals(2, Phone.points()[0].x);
    }

    @Test
    public void aCurveMovedUntilItsEndsAreLevelIsStillDrawn() throws Exception {
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.FIRE);
        enterMode(0);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // The type 4 curve puts vertex 1 13 above vertex 0, so 13 DOWN presses make the rise zero.
        Phone.press(Phone.DOWN, 13);
        assertEquals(Phone.points()[0].y, Phone.points()[1].y);
        // Painting the level curve must not divide by its zero rise.
        screen();
    }

    @Test
    public void moveSegmentMovesBothEnds() throws Exception {
        Phone.press(Phone.FIRE, 3);
        enterMode(1);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN, 4);
        // The segment has moved 4 down; this LEFT leaves vertex 1 at x 13, so vertices 1 and 2
        // move down together while 0 and 3 stay.
        Phone.press(Phone.LEFT);
        Vertex[] p = Phone.points();
        assertEquals(0, p[0].y);
        assertEquals(-4, p[1].y);
        assertEquals(-4, p[2].y);
        assertEquals(0, p[3].y);
        assertEquals(13, p[1].x);
    }

    @Test
    public void axisKeysMoveThePlots() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.press('#');
        Vertex start = Phone.points()[0];
        int slope = slopeRow(screen(), screenX(start) + 6);
        // Key 1 raises the slope plot 13 rows and each 7 lowers it 13, so 1 and then 7 twice end
        // 13 below the start.
        Phone.press('1');
        assertEquals(slope - 13, slopeRow(screen(), screenX(start) + 6));
        Phone.press('7', 2);
        assertEquals(slope + 13, slopeRow(screen(), screenX(start) + 6));
        Phone.press('3');
        assertEquals(start.y + 13, Phone.points()[0].y);
        // Key 3 raised the drawing 13 and each 9 lowers it 13, so 13 - 39 = -26; the second # then
        // restores both plots.
        Phone.press('9', 3);
        assertEquals(start.y - 26, Phone.points()[0].y);
        Phone.press('#');
        assertEquals(start.y, Phone.points()[0].y);
        assertEquals(slope, slopeRow(screen(), screenX(start) + 6));
    }
}
