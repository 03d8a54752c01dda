/*
 * Runs a full-screen MIDP canvas where the user builds a function graph from segments one 13-pixel
 * grid cell wide in an upper grid, while a slope curve for each segment is drawn in a lower grid;
 * it also shows a scrolling text menu and a three-choice options bar. keyPressed is the only input
 * path: it changes the mode fields (screenState, optionsOpen, viewMode, vertexMode and the two
 * moving flags) and the shared points and pointKinds vectors, then asks for a repaint. paint calls
 * initialize on its first run. Each later paint draws backgrounds, grids and buttons with
 * Graphics, lets drawCurves and the layers write into an offscreen frame, and finally draws that
 * frame over the screen with alpha. drawCurves reads segment p from points p to p+1, so points
 * must hold one more entry than pointKinds.
 */
package unnamed;

import MG.MathGraph;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ----------------------------------------------------------------------------
//  The class GraphEditor
//
//  A canvas on which a graph f(x) is sketched from segments, with its
//  derivative f'(x) drawn in the lower grid
// ----------------------------------------------------------------------------
public final class GraphEditor
        extends Canvas {

    /**
     * The constructor copies these into canvasWidth and canvasHeight, so both must be set before
     * the constructor runs.
     */
    public static int screenHeight;
    public static int screenWidth;

    /**
     * Menu row height and text size in pixels. They are static, and initialize overwrites them for
     * screen tiers 1 and -3, so later instances see the changed values.
     */
    private static short rowHeight = 14;
    private static short textSize = 13;

    /**
     * 0 shows the drawing view, 1 the main menu and 4 the graph menu. paint and keyPressed treat
     * any value above 0 as a menu.
     */
    private short screenState = 0;
    /**
     * Index into itemNames of the highlighted menu row. The arrow keys in keyPressed wrap it at
     * both ends.
     */
    private short selectedIndex = 0;
    private String title = new String("Select an option:");
    private SpanBuffer scrollDownArrow;
    private SpanBuffer scrollUpArrow;
    /**
     * Number of menu rows that fit below statusY, set once in initialize. scrollOffset is the
     * index of the item shown in the first row.
     */
    private short visibleRows;
    private short scrollOffset = 0;
    /**
     * scrollOffset as it was at the end of the last drawMenu call, so that a change in scrolling
     * forces the item text to be drawn again.
     */
    private short lastScroll = 0;
    /**
     * Starts at -1, so the first menu shown counts as a state change and resets selection and
     * scrolling.
     */
    private short previousState = -1;
    /**
     * The names and row anchors of the menu on screen, pointed at the main or graph arrays by
     * drawMenu. Anchors are indexed by visible row, not by item.
     */
    private String itemNames[];
    private IntPoint itemAnchors[];
    private String mainMenuItems[];
    private String graphMenuItems[] = null;
    private IntPoint mainMenuAnchors[];
    private IntPoint graphMenuAnchors[] = null;
    private String toolNames[];
    private IntPoint titleAnchor;
    private short toolbarOffsets[];
    /**
     * Options-bar choice from 0 to 2, matching toolNames: 0 starts vertex editing, 1 segment
     * editing and 2 returns to adding segments.
     */
    private short selectedOption = 0;
    private boolean optionsOpen = false;
    private int rowOffset;
    /**
     * Set whenever a menu must draw its text into the frame again; drawMenu clears it once the
     * text is drawn.
     */
    private boolean needsRedraw = true;
    /**
     * Lets paint call initialize on its first run, when a Graphics is first available.
     */
    private boolean firstPaint = true;

    private boolean initialized = false;

    /**
     * Read from the static screen size when the instance is created; later changes to screenWidth
     * or screenHeight do not reach these.
     */
    private int canvasWidth = screenWidth;
    private int canvasHeight = screenHeight;

    /**
     * Width and combined height of both grids, rounded down to even values in initialize.
     * gridBottom does not include the 17-pixel title bar.
     */
    private int gridRight;
    private int gridBottom;
    /**
     * Top y of a menu's list area, or 0 while no menu is shown. Opening a menu sets it to one row
     * plus one pixel below the 17-pixel title bar.
     */
    private int statusY = 0;

    private Image backgroundImage;
    private Image menuIcon;
    private Image waitImage;
    private Image toolbarImage;
    /**
     * Distance from the screen centre back to the x from which toolbarOffsets are measured.
     */
    private int iconOffset;

    private RenderGroup layers;
    private TextLayer textWriter;
    private ShapeLayer arrowLayer;
    private ShapeLayer gridLayer;
    private ShapeLayer toolbarLayer;
    /**
     * canvasBuffer is the frame that layers draw into each paint. backupBuffer holds a copy made
     * when only the f(x) and f'(x) labels are drawn, and it is copied back at the start of every
     * view paint.
     */
    private PixelBuffer canvasBuffer;
    private PixelBuffer backupBuffer;
    private Font font = FontFactory.defaultFont();
    private LineDrawCommand frame;
    private Paint textColor = new Paint(0xff000000);
    private Paint dimColor = new Paint(0xaa000000);
    private Paint highlightColor = new Paint(0x88ff0000);
    private Paint whiteColor = new Paint(0xffffffff);
    private Paint toolbarColor = new Paint(0xaaffff00);
    private Paint disabledColor = new Paint(0xffaaaaaa);
    private IntPoint menuPosition;
    private int halfWidth;
    /**
     * Screen y of the divider between the upper f(x) grid and the lower f'(x) grid, with the
     * 17-pixel title bar included. initialize sets it.
     */
    public static int gridMidY;
    /**
     * x of the vertical axis. The first point starts here, and addPoint measures x from it.
     */
    public static int marginLeft = 19;
    /**
     * Screen y of the zero line that addPoint measures y from. initialize sets it to the middle of
     * the upper grid.
     */
    public static int originY = 0;
    /**
     * Eight highlight rectangles over buttonsImage: indices 0 to 3 cover the top row of buttons
     * and 4 to 7 the bottom row, from left to right.
     */
    private SpanBuffer buttonPaths[];
    private Image buttonsImage;
    /**
     * Height of the blue button bar that sits just above the 11-pixel strip at the bottom of the
     * screen.
     */
    public static int bottomBarHeight = 36;
    /**
     * Screen y of the zero lines of the upper and lower grids. Grid lines are drawn every 13
     * pixels above and below them.
     */
    private int upperLineY;
    private int lowerLineY;
    /**
     * Last point of the sketch. In view mode the next FIRE adds a segment starting from it.
     */
    public PointMarker cursorPoint;
    /**
     * Direction of the last arrow key pressed in view mode: 1 UP, 2 DOWN, 3 LEFT, 4 RIGHT. paint
     * applies it and resets it to 0.
     */
    private int pendingAction = 0;
    private int segmentFlag = 0;

    // The kind of each segment, and the points joining the segments
    public Vector pointKinds = new Vector();
    public Vector points = new Vector();

    /**
     * Toolbar row: 1 selects the top row of buttons, 2 the bottom row.
     */
    private int dragMode;
    /**
     * Toolbar column, one of 3, 5, 6 and 4, in that order from left to right, as updateToolIcon
     * maps them to buttonPaths.
     */
    private int pointerMode;
    /**
     * True while adding segments. When false, vertexMode picks between editing vertices and
     * editing segments.
     */
    private boolean viewMode = true;
    /**
     * selectedPoint is always the point at selectedPointIndex. In segment editing, secondPoint is
     * the point after it, so the two are the ends of the chosen segment.
     */
    private PointMarker selectedPoint;
    private PointMarker secondPoint;
    private int selectedPointIndex;
    private boolean vertexMode;
    /**
     * Set once FIRE has picked up the selected vertex or segment, so the arrow keys move it
     * instead of choosing another.
     */
    private boolean movingSelected = false;
    private boolean movingSegment = false;

    /**
     * The constructor.
     */
    public GraphEditor() {
        // Full-screen mode gives the canvas the whole display, so the soft-key strip drawn at the
        // bottom is part of the canvas.
        setFullScreenMode(true);

        // If the wait image is missing, the error is ignored here; initialize draws the image on
        // the first paint.
        try {
            waitImage = Image.createImage("/MG/wait.gif");
        } catch (Exception ex) {
        }
    }

    /**
     * Override the superclass paint method to do all our drawing.
     */
    public final void paint(Graphics g) {

        // initialize needs a Graphics, so it runs from the first paint rather than from the
        // constructor.
        if (firstPaint) {
            firstPaint = false;
            initialize(g);
        }

        if (!initialized) return;

// Clip to our title bar area
        g.setClip(0, 0, canvasWidth, canvasHeight - 11);
// Draw title row background
        g.setColor(0x8bbce6);
        // The title bar is 16 pixels high, with a separator line at y 16, so everything below
        // starts at y 17.
        g.fillRect(0, 0, canvasWidth, 16);

        // Draw separator line
        g.setColor(0xafd0ed);
        g.drawLine(0, 15 + 1, canvasWidth, 15 + 1);

// Draw background image
        g.drawImage(backgroundImage, 0, 0, g.TOP | g.LEFT);

        g.setClip(0, 17, canvasWidth, canvasHeight - 11);

        g.setColor(0x000000);
        // The white fill below starts at statusY, so only the top row of this black rectangle, at
        // statusY - 1, stays visible. With statusY 0 the height is negative and nothing is drawn.
        g.fillRect(0, statusY - 1, canvasWidth, statusY - 1);

        g.setColor(0xffffff);
        g.fillRect(0, statusY, canvasWidth, (canvasHeight - 11));

        g.setColor(0x006eb9);
        // Blue band from y 17 to just above statusY, used as the menu's title row. With statusY 0
        // its height is negative and nothing is filled.
        g.fillRect(0, 17,
                canvasWidth, statusY - 16 - 1 - 1);

// Draw the menu
        if (screenState > 0) {
            // Menu screens skip the grids and curves: drawMenu draws the highlight bar and
            // overlays the frame, and then paint returns.
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setColor(0xededed);
            g.fillRect(0, canvasHeight - 11, canvasWidth, 11);
            g.drawImage(menuIcon, canvasWidth / 2, canvasHeight - 11, g.TOP | g.HCENTER);

            drawMenu(g);
            return;
        }

        // Restore the saved labels before drawing
        System.arraycopy(backupBuffer.pixels, 0, canvasBuffer.pixels, 0,
                backupBuffer.pixels.length);

        // Because the backup copy overwrites the whole of canvasBuffer, menu text and highlights
        // left there by an earlier paint are wiped, and only this paint's layers show.
        g.setClip(0, 0, canvasWidth, canvasHeight);
        // While the options bar is open it replaces the soft-key strip and shows the name of the
        // selected tool in white at titleAnchor.
        if (optionsOpen) {
            g.setColor(0x6aaaff);
            g.fillRect(0, canvasHeight - 11, canvasWidth, 11);
            g.drawImage(toolbarImage, canvasWidth / 2, canvasHeight - 11, g.TOP | g.HCENTER);
            // The highlight runs from the selected option's column offset to the next one, so
            // toolbarOffsets needs one more entry than there are options. Example: width 176,
            // iconOffset 44, option 1 gives x 63 to 94. Layer coordinates are in 1/256 px, hence
            // the shifts.
            toolbarLayer.setPath(SpanBuffer.rect((canvasWidth / 2 - iconOffset + toolbarOffsets[selectedOption]) << 8,
                    ((canvasHeight - 11) << 8), (canvasWidth / 2 - iconOffset + toolbarOffsets[selectedOption + 1]) << 8, ((canvasHeight) << 8)));
            toolbarLayer.render(frame);
            textWriter.setPosition(titleAnchor);
            textWriter.setFontSize(textSize << 8);
            textWriter.fillStyle = whiteColor;
            textWriter.setText(toolNames[selectedOption].toCharArray(), 0, toolNames[selectedOption].length());
            textWriter.render(frame);

        } else {
            // With the options bar closed, the strip shows the plain menu icon in the middle.
            g.setColor(0xededed);
            g.fillRect(0, canvasHeight - 11, canvasWidth, 11);
            g.drawImage(menuIcon, canvasWidth / 2, canvasHeight - 11, g.TOP | g.HCENTER);
        }

// upper grid
        g.setClip(0, 17, canvasWidth, gridMidY - 1 - 17);
        g.setStrokeStyle(g.SOLID);

        g.setColor(0xccccff);

        // Horizontal lines run every 13 pixels above and below upperLineY, so when shiftGrid moves
        // upperLineY by 13 the pattern stays the same relative to the points it moves.
        for (int i = upperLineY - 13; i > 0; i -= 13)
            g.drawLine(0, i, gridRight, i);
        g.drawLine(0, upperLineY, gridRight, upperLineY);
        for (int i = upperLineY + 13; i < gridMidY; i += 13)
            g.drawLine(0, i, gridRight, i);
        for (int j = 5; j < canvasWidth; j += 13) {
            g.drawLine(j, 0, j, gridMidY);
        }
        g.setColor(0x000000);
        g.setStrokeStyle(g.DOTTED);
        // The zero line is drawn again, dotted and black, over the coloured grid line.
        g.drawLine(0, upperLineY, gridRight, upperLineY);

// lower grid
        g.setClip(0, gridMidY + 2, canvasWidth, canvasHeight - gridMidY - 11 - bottomBarHeight - 2);
        g.setStrokeStyle(g.SOLID);

        g.setColor(0xbbffbb);

        for (int i = lowerLineY - 13; i > gridMidY; i -= 13)
            g.drawLine(0, i, gridRight, i);
        g.drawLine(0, lowerLineY, gridRight, lowerLineY);
        for (int i = lowerLineY + 13; i < canvasHeight - bottomBarHeight - 11; i += 13)
            g.drawLine(0, i, gridRight, i);
        for (int j = 5; j < canvasWidth; j += 13) {
            g.drawLine(j, gridMidY, j, canvasHeight);
        }
        g.setColor(0x000000);
        g.setStrokeStyle(g.DOTTED);

        g.drawLine(0, lowerLineY, gridRight, lowerLineY);

// axes
        g.setClip(0, 17, canvasWidth, canvasHeight - 17);

        g.setStrokeStyle(g.SOLID);

        // Three lines one pixel apart make a 3-pixel divider between the grids. The vertical axis
        // at marginLeft crosses both grids.
        g.drawLine(0, gridMidY, gridRight, gridMidY);
        g.drawLine(0, gridMidY - 1, gridRight, gridMidY - 1);
        g.drawLine(0, gridMidY + 1, gridRight, gridMidY + 1);
        g.drawLine(marginLeft, 17, marginLeft, 17 + gridBottom);

// Draw the bottom row area background

        g.setColor(0x006eb9);
        g.fillRect(0, canvasHeight - bottomBarHeight - 11, canvasWidth, bottomBarHeight);

        // The button image is hidden while the options bar is open; the bar is still filled blue.
        if (!optionsOpen)
            g.drawImage(buttonsImage, canvasWidth / 2, canvasHeight - 11 - (bottomBarHeight / 2), g.VCENTER | g.HCENTER);
        if (viewMode) {

            // The arrow key recorded by keyPressed is applied here, so the toolbar change appears
            // in this paint.
            if (pendingAction > 0) {
                moveToolSelection(pendingAction, g);
                pendingAction = 0;
            }
            // Places the highlight again from dragMode and pointerMode, replacing any path set by
            // moveToolSelection.
            if (!optionsOpen)
                updateToolIcon();
        }

        drawCurves(g);

        // Flush the offscreen buffer to the screen

        g.setClip(0, 0, canvasWidth, canvasHeight);
        // The frame is drawn last, so layer pixels such as the labels and highlights sit above
        // everything drawn with Graphics.
        flushFrame(g);
    }

    /**
     * Draws each segment p, from points p to p+1, in the upper grid and its slope curve in the
     * lower grid, with the shape chosen by pointKinds p. Kinds 1 to 3 are straight lines. Kinds 4
     * and 7 are parabolas that are flat at their right end, and kinds 5 and 6 are parabolas that
     * are flat at their left end.
     */
    private void drawCurves(Graphics g) {
        int newY, runY, dx, dy;
        Fixed product;

        for (int p = 0; p < pointKinds.size(); p++) {
            // Each segment's lower curve is measured from the lower grid's zero line.
            int lowerY = lowerLineY;
            int nextX = ((PointMarker) points.elementAt(p + 1)).x;
            int nextY = ((PointMarker) points.elementAt(p + 1)).y;
            int x = ((PointMarker) points.elementAt(p)).x;
            int y = ((PointMarker) points.elementAt(p)).y;

            PointMarker next = (PointMarker) points.elementAt(p + 1);
            PointMarker current = (PointMarker) points.elementAt(p);

            // Only in segment selection (vertexMode false) is the segment starting at
            // selectedPoint recoloured: pink while choosing, green while moving.
            g.setColor(0, 0, 255);
            // Highlight the selected segment while editing segments
            if ((!viewMode) & (current == selectedPoint)) {
                if (!vertexMode) {
                    if (movingSegment) {
                        g.setColor(0x22aa22);
                    } else {
                        g.setColor(0xffaaaa);
                    }
                }

            }

            // pointKinds holds only Integer values, added by keyPressed and addPoint.
            switch (((Integer) pointKinds.elementAt(p)).shortValue()) {

                case 1:
                case 2:
                case 3: {
                    // Straight segment; its constant slope is drawn in the lower grid
                    g.setClip(0, 17, canvasWidth, (gridMidY - 1) - 17);
                    // Five copies, each shifted by one pixel in a different direction, make the
                    // line about three pixels thick.
                    g.drawLine(x, y, nextX, nextY);
                    g.drawLine(x, y - 1, nextX, nextY - 1);
                    g.drawLine(x, y + 1, nextX, nextY + 1);
                    g.drawLine(x - 1, y, nextX - 1, nextY);
                    g.drawLine(x + 1, y, nextX + 1, nextY);
                    next.drawMarker(g, 0xff0000);
                    current.drawMarker(g, 0xff0000);
                    segmentFlag = 0;

                    g.setClip(0, gridMidY + 2, canvasWidth, canvasHeight - gridMidY - 11 - bottomBarHeight - 2);
                    g.setColor(0xff);
                    // Slope in grid cells, with the sign flipped because screen y grows downward,
                    // times 13 pixels per cell. Example: from (19,53) to (32,40) gives 13*13/13 =
                    // 13, a line one cell above lowerY. The move keys keep consecutive x values
                    // strictly increasing.
                    int slope = (((PointMarker) points.elementAt(p)).y - ((PointMarker) points.elementAt(p + 1)).y) * 13
                            / (((PointMarker) points.elementAt(p + 1)).x - ((PointMarker) points.elementAt(p)).x);

                    // The slope is constant across the segment, so its lower curve is a horizontal
                    // bar three pixels thick over the same x range.
                    g.drawLine(x, lowerY - slope, nextX, lowerY - slope);
                    g.drawLine(x, lowerY - slope + 1, nextX, lowerY - slope + 1);
                    g.drawLine(x, lowerY - slope - 1, nextX, lowerY - slope - 1);
                    break;
                }

                case 4: // parabola
                case 7: {
                    // dy is positive when the segment rises on screen. runY holds the previous
                    // column's height; it starts at 2 + dy so the first column starts near the
                    // current point.
                    dy = ((PointMarker) points.elementAt(p)).y - ((PointMarker) points.elementAt(p + 1)).y;
                    dx = ((PointMarker) points.elementAt(p + 1)).x - ((PointMarker) points.elementAt(p)).x;
                    runY = 2 + dy;

                    // i counts down from dx, so column dx - i moves right from x. newY =
                    // dy*(i/dx)^2 is worked out in Fixed so the fraction is kept before scaling.
                    // At i = dx, y + newY - dy equals y, the current point; at i = 0 it is y - dy,
                    // the next point, where the curve is flat. Example: dx 13 and dy 13 run from y
                    // down to y - 13.
                    for (int i = dx; i > -1; i--) {
                        product = new Fixed(new Fixed(i * i)).div(
                                new Fixed(dx * dx)).mul(dy);

                        newY = (int) product.value();

                        g.setClip(0, 17, canvasWidth, gridMidY - 1 - 17);
                        // Each column joins the previous height runY to newY. Six copies, shifted
                        // by one pixel, thicken the curve.
                        g.drawLine((dx - i - 1) + x, y + runY - 1 - dy, dx - i + x, y + newY - 1 - dy);
                        g.drawLine((dx - i - 2) + x, y + runY - 1 - dy, dx - i - 1 + x, y + newY - 1 - dy);
                        g.drawLine((dx - i - 1) + x, y + runY - 2 - dy, dx - i + x, y + newY - 2 - dy);
                        g.drawLine((dx - i - 1) + x, y + runY - dy, dx - i + x, y + newY - dy);
                        g.drawLine((dx - i - 2) + x, y + runY - 2 - dy, dx - i - 1 + x, y + newY - 2 - dy);
                        g.drawLine((dx - i - 2) + x, y + runY - dy, dx - i - 1 + x, y + newY - dy);

                        // lower part
                        int color = g.getColor();
                        g.setColor(0xff);
                        g.setClip(0, gridMidY + 2, canvasWidth, canvasHeight - gridMidY - 11 - bottomBarHeight - 2);
                        // The lower curve plots lowerY - newY: it starts dy above the zero line at
                        // the left and reaches the zero line at the right end.
                        g.drawLine((dx - i) + x, lowerY - runY, dx - i + 1 + x, lowerY - newY);
                        g.drawLine(dx - i + 1 + x, lowerY - runY, dx - i + 2 + x, lowerY - newY);
                        g.drawLine(dx - i + x, lowerY - runY, dx - i + 1 + x, lowerY - newY);
                        g.drawLine(dx - i + x, lowerY - runY + 1, dx - i + 1 + x, lowerY - newY + 1);
                        g.setColor(color);

                        // Keeps this column's height so the next column's line starts where this
                        // one ended.
                        runY = newY;
                    }

                    g.setColor(255, 0, 0);
                    next.drawMarker(g, 0xff0000);
                    current.drawMarker(g, 0xff0000);
                    segmentFlag = 0;
                    break;
                }

                case 5:
                case 6: {
                    // Here dy is next.y - current.y, the opposite sign from kinds 4 and 7. newY
                    // grows from 0 at x to dy at the next point, so the curve is flat at its left
                    // end. Example: a kind 6 segment added by FIRE has dx 13 and dy 13, and y goes
                    // from y to y + 13.
                    dy = ((PointMarker) points.elementAt(p + 1)).y - ((PointMarker) points.elementAt(p)).y;
                    dx = ((PointMarker) points.elementAt(p + 1)).x - ((PointMarker) points.elementAt(p)).x;
                    runY = 1;

                    for (int i = 0; i <= dx; i++) {
                        product = new Fixed(new Fixed(i * i)).div(
                                new Fixed(dx * dx)).mul(dy);

                        newY = (int) product.value();

                        g.setClip(0, 17, canvasWidth, gridMidY - 1 - 17);
                        g.drawLine(i + x, y + runY - 1, i + 1 + x, y + newY - 1);
                        g.drawLine((i - 1) + x, y + runY - 1, i + x, y + newY - 1);
                        g.drawLine(i + x, y + runY - 2, i + 1 + x, y + newY - 2);
                        g.drawLine(i + x, y + runY, i + 1 + x, y + newY);
                        g.drawLine((i - 1) + x, y + runY - 2, i + x, y + newY - 2);
                        g.drawLine((i - 1) + x, y + runY, i + x, y + newY);

                        // lower part
                        int color = g.getColor();
                        g.setColor(0xff);
                        g.setClip(0, gridMidY + 2, canvasWidth, canvasHeight - gridMidY - 11 - bottomBarHeight - 2);
                        // The lower curve plots lowerY + newY, running from the zero line at the
                        // left to dy below it at the right.
                        g.drawLine(i + x, lowerY + runY - 1, i + 1 + x, lowerY + newY - 1);
                        g.drawLine(i + x, lowerY + runY, i + 1 + x, lowerY + newY);
                        g.drawLine((i - 1) + x, lowerY + runY - 1, i + x, lowerY + newY - 1);
                        g.drawLine(i + x, lowerY + runY + 1, i + x, lowerY + newY + 1);
                        g.setColor(color);

                        runY = newY;
                    }
                    g.setColor(255, 0, 0);
                    next.drawMarker(g, 0xff0000);
                    current.drawMarker(g, 0xff0000);
                    segmentFlag = 0;
                    break;
                }

                // Any other kind draws nothing, but it still takes its pair of points, so later
                // segments keep their indices.
                default:
                    break;
            }
        }

        // Drawn after all segments, so the selected vertex marker sits on top. It is green while
        // the vertex is being moved.
        if ((!viewMode) && (vertexMode)) {
            if (movingSelected) {
                selectedPoint.drawMarker(g, 0x22aa22);
            } else
                selectedPoint.attachTo(gridLayer, frame);
        }

    }//drawCurves()

    /**
     * Applies a direction key stored by keyPressed. It runs from paint, so the change takes effect
     * at the next paint, and several presses before one paint keep only the last. UP and DOWN
     * (direction 1 and 2) both toggle dragMode between 1 and 2. When the options bar is closed,
     * updateToolIcon replaces the paths set here.
     */
    private void moveToolSelection(int direction, Graphics g) {
        g.setColor(255, 255, 0);

        switch (direction) {
            case 1:
            case 2:

                if (dragMode == 1) {
                    toolbarLayer.setPath(buttonPaths[0]);
                    dragMode = 2;
                } else {
                    dragMode = 1;
                }
                break;
            // LEFT moves one column left with wrap-around (3 to 4, 4 to 6, 6 to 5, 5 to 3),
            // following the left-to-right column order 3, 5, 6, 4.
            case 3:

                if (pointerMode != 3) {
                    toolbarLayer.setPath(buttonPaths[3]);
                    if (pointerMode == 5) {
                        pointerMode = 3;

                    } else if (pointerMode == 6)
                        pointerMode = 5;
                    else
                        pointerMode = 6;
                } else
                    pointerMode = 4;

                break;

            // RIGHT moves one column right with wrap-around (3 to 5, 5 to 6, 6 to 4, 4 to 3).
            case 4:
                if (pointerMode != 4) {
                    toolbarLayer.setPath(buttonPaths[1]);

                    if (pointerMode == 6)
                        pointerMode = 4;
                    else if (pointerMode == 5)
                        pointerMode = 6;
                    else
                        pointerMode = 5;
                } else {
                    toolbarLayer.setPath(buttonPaths[2]);
                    pointerMode = 3;
                }
                break;
        }

    }//moveToolSelection()

    /**
     * Points toolbarLayer at the button for the current row and column and renders the highlight
     * into the frame. dragMode 1 uses paths 0 to 3; any other value uses paths 4 to 7, in the
     * column order 3, 5, 6, 4.
     */
    private void updateToolIcon() {

        if (dragMode == 1) {
            switch (pointerMode) {
                case 3:
                    toolbarLayer.setPath(buttonPaths[0]);
                    break;
                case 4:
                    toolbarLayer.setPath(buttonPaths[3]);
                    break;
                case 5:
                    toolbarLayer.setPath(buttonPaths[1]);
                    break;
                case 6:
                    toolbarLayer.setPath(buttonPaths[2]);
                    break;
            }
        } else {
            switch (pointerMode) {
                case 3:
                    toolbarLayer.setPath(buttonPaths[4]);
                    break;
                case 4:
                    toolbarLayer.setPath(buttonPaths[7]);
                    break;
                case 5:
                    toolbarLayer.setPath(buttonPaths[5]);
                    break;
                case 6:
                    toolbarLayer.setPath(buttonPaths[6]);
                    break;
            }

        }
        toolbarLayer.render(frame);

    }

    /**
     * Starts vertex editing on the first point. It does nothing when there are no segments, so
     * points holds at least two entries when editing starts.
     */
    private void startVertexEdit() {

        if (!pointKinds.isEmpty()) {
            viewMode = false;
            selectedPoint = (PointMarker) points.elementAt(0);
            selectedPointIndex = 0;
            movingSelected = false;
            vertexMode = true;
            repaint();
        }
    }

    /**
     * The check that pointKinds is not empty makes points index 1 exist, so the first segment can
     * be selected.
     */
    private void startSegmentEdit() {
        if (!pointKinds.isEmpty()) {
            viewMode = false;
            selectedPoint = (PointMarker) points.elementAt(0);
            secondPoint = (PointMarker) points.elementAt(1);
            selectedPointIndex = 0;
            movingSegment = false;
            vertexMode = false;
            repaint();
        }
    }

    /**
     * Returns to adding segments. points index 0 must exist.
     */
    private void resetMode() {
        viewMode = true;
        selectedPoint = (PointMarker) points.elementAt(0);
        selectedPointIndex = 0;
        repaint();
    }

    /**
     * With axeX true, the upper zero line and every point move by one 13-pixel cell, so the curve
     * keeps its place relative to its grid. With axeX false, only the lower zero line moves, and
     * the lower curves follow because they are drawn from lowerLineY. up subtracts 13, moving
     * things up the screen.
     */
    private void shiftGrid(boolean axeX, boolean up) {
        if (axeX) {
            if (up) {
                upperLineY -= 13;
                for (int i = 0; i < points.size(); i++) {
                    ((PointMarker) points.elementAt(i)).y -= 13;
                }
            } else {
                upperLineY += 13;
                for (int i = 0; i < points.size(); i++) {
                    ((PointMarker) points.elementAt(i)).y += 13;
                }

            }
        } else {
            if (up)
                lowerLineY -= 13;
            else
                lowerLineY += 13;

        }
    }

    /**
     * Puts both zero lines back in the middle of their grids. Example: canvasHeight 208 gives
     * gridMidY 89, so upperLineY becomes 53 and lowerLineY 125, the same values initialize sets.
     * yShift is how far the upper line moved, and the points move by the same amount.
     */
    public final void centerGrid() {

        int yGrid = gridMidY - (gridMidY - 17) / 2;
        int yShift = yGrid - upperLineY;

        upperLineY = (gridMidY - (gridMidY - 17) / 2);
        lowerLineY = gridMidY + (gridMidY - 17) / 2;

        // With no segments, the single point is placed directly on the new zero line.
        if (points.size() == 1)
            ((PointMarker) points.elementAt(0)).y = upperLineY;
        else {
            for (int i = 0; i < points.size(); i++)
                ((PointMarker) points.elementAt(i)).y += 13 * yShift / 13;

        }
    }

    public final void keyRepeated(int key) {
        // Repeats are handled like fresh presses, so holding a key keeps moving a selection or a
        // point.
        keyPressed(key);
    }

    /**
     * The eventhandler when any key is pressed.
     *
     * @param keyCode is a code that identifies the keypad key that was pressed.
     */
    public final void keyPressed(int keyCode) {
        // Directions and FIRE are read as game actions. Raw key codes are checked only in default
        // branches, so a code that maps to a handled game action never reaches them.
        int key = getGameAction(keyCode);

        // Both menus share arrow handling. These cases call repaint and return; FIRE and other
        // keys go on to the handling for each menu below.
        if (screenState > 0) {
            switch (key) {
                case Canvas.DOWN:

                    // DOWN scrolls once the selection passes the last visible row, and wraps from
                    // the last item back to the top.
                    if (selectedIndex < itemNames.length - 1) {
                        selectedIndex++;
                        if (selectedIndex >= scrollOffset + visibleRows)
                            scrollOffset++;
                    } else {
                        selectedIndex = 0;
                        scrollOffset = 0;
                    }

                    repaint();
                    return;

                case Canvas.LEFT:
                    repaint();
                    return;

                case Canvas.UP:

                    if (selectedIndex > 0) {
                        selectedIndex--;

                        if (selectedIndex < scrollOffset)
                            scrollOffset--;
                    } else {
                        // UP from the first item wraps to the last and scrolls so it shows in the
                        // bottom row. Example: 5 items and 3 visible rows give index 4 and
                        // scrollOffset 2. scrollOffset is kept at 0 or above when all items fit.
                        selectedIndex = (short) (itemNames.length - 1);
                        scrollOffset = (short) (itemNames.length - visibleRows);
                        if (scrollOffset < 0)
                            scrollOffset = 0;
                    }
                    repaint();
                    return;

                case Canvas.RIGHT:
                    repaint();
                    return;
            }
        }
        if (screenState == 1) {

            switch (key) {
                case Canvas.FIRE:
                    // Main menu actions follow mainMenuItems by index: 0 returns to the drawing, 1
                    // opens the graph menu, 2 and 3 show forms, 4 exits.
                    if (selectedIndex == 0) {
                        screenState = 0;
                        needsRedraw = true;
                        statusY = 0;

                    } else if (selectedIndex == 1) {
                        // drawMenu sees the state change and resets the selection and scrolling
                        // for the graph menu.
                        screenState = 4;

                    } else if (selectedIndex == 2) {
                        // screenState is set back to 0 before another screen is shown, so the
                        // drawing view appears when this canvas is shown again.
                        screenState = 0;
                        statusY = 0;
                        needsRedraw = true;

                        MathGraph.display.setCurrent(MathGraph.instance.get_Help_Form());

                    } else if (selectedIndex == 3) {
                        screenState = 0;
                        statusY = 0;
                        needsRedraw = true;
                        MathGraph.display.setCurrent(MathGraph.instance.get_About_Form());

                    } else if (selectedIndex == 4) {
                        MathGraph.instance.exit();
                    }
                    break;

                default:
                    // These raw codes close the menu and return to the drawing.
                    switch (keyCode) {
                        case -21:
                        case -1:
                        case -6:
                        case -1102:
                        case Canvas.KEY_STAR:
                            screenState = 0;
                            needsRedraw = true;
                            statusY = 0;
                            break;
                    }
                    break;

            }

        } else if (screenState == 4) {

            switch (key) {
                case Canvas.FIRE:
                    if (selectedIndex == 0) {
                        // Index 0 returns to the main menu, which drawMenu resets to its first
                        // row.
                        screenState = 1;
                    } else if (selectedIndex == 1) {
                        screenState = 0;
                        statusY = 0;
                        needsRedraw = true;

                        MathGraph.display.setCurrent(MathGraph.instance.getSendDrawingForm());
                    } else if (selectedIndex == 2) {
                        screenState = 0;
                        statusY = 0;
                        needsRedraw = true;

                        MathGraph.display.setCurrent(MathGraph.instance.getSendSketchForm());
                    }
                    break;

                default:
                    switch (keyCode) {
                        case -21:
                        case -1:
                        case -6:
                        case -1102:
                        case Canvas.KEY_STAR:
                            screenState = 0;
                            needsRedraw = true;
                            statusY = 0;
                            break;
                    }
                    break;

            }

        } else if (optionsOpen) {
            switch (key) {

                // Closing the bar before starting the chosen mode means the next paint shows the
                // normal strip again.
                case FIRE:
                    optionsOpen = false;
                    if (selectedOption == 0)
                        startVertexEdit();
                    else if (selectedOption == 1)
                        startSegmentEdit();
                    else
                        resetMode();

                    break;

                case LEFT:
                    selectedOption--;
                    if (selectedOption < 0)
                        selectedOption = 2;
                    break;

                case RIGHT:
                    selectedOption++;
                    if (selectedOption > 2)
                        selectedOption = 0;
                    break;

                default:
                    switch (keyCode) {

                        // These raw codes close the options bar without acting on the choice.
                        case -22:
                        case -7:
                        case Canvas.KEY_NUM0:
                        case -4:

                            optionsOpen = false;
                            break;

                        // These raw codes close the options bar and open the main menu. statusY is
                        // set to the list top that paint and drawMenu lay out from.
                        case -21:
                        case -1:
                        case -6:
                        case -1102:
                        case Canvas.KEY_STAR:
                            optionsOpen = false;
                            statusY = 1 * rowHeight + 1 + 17;
                            screenState = 1;

                            break;
                    }
                    break;

            }

        } else if (viewMode) {
            switch (key) {

                case Canvas.UP:
                    // Arrow keys only record the direction; the toolbar moves at the next paint.
                    pendingAction = 1;
                    repaint();
                    return;

                case Canvas.LEFT:
                    pendingAction = 3;
                    repaint();
                    return;

                case Canvas.RIGHT:
                    pendingAction = 4;
                    repaint();
                    return;

                case Canvas.DOWN:
                    pendingAction = 2;
                    repaint();
                    return;

                case Canvas.FIRE:
                    pendingAction = 0;
                    // Append a segment of the selected kind, or remove the last one
                    switch (pointerMode) {
                        // Each addition puts a new point 13 pixels, one grid cell, to the right,
                        // and the new point becomes cursorPoint. Column 3 adds a flat line (kind
                        // 1) in the top row, or a kind 5 parabola one cell up in the bottom row.
                        case 3:
                            if (dragMode == 1) {
                                pointKinds.addElement(new Integer(1));
                                cursorPoint = new PointMarker(cursorPoint.x + 13, cursorPoint.y);

                                points.addElement(cursorPoint);
                            } else {

                                pointKinds.addElement(new Integer(5));
                                cursorPoint = new PointMarker(cursorPoint.x + 13, cursorPoint.y - 13);

                                points.addElement(cursorPoint);
                            }

                            break;

                        // Column 4 adds a kind 4 parabola one cell up in the top row. In the
                        // bottom row it removes the last segment.
                        case 4:
                            if (dragMode == 1) {
                                pointKinds.addElement(new Integer(4));

                                cursorPoint = new PointMarker(cursorPoint.x + 13, cursorPoint.y - 13);

                                points.addElement(cursorPoint);
                            } else {
                                if (!pointKinds.isEmpty()) {
                                    pointKinds.removeElementAt(pointKinds.size() - 1);
                                    // cursorPoint moves back to the point before the last one,
                                    // which stays in points. When no segments remain, this is
                                    // points index 0, which is moved back to the start position.
                                    cursorPoint = (PointMarker) points.elementAt(points.size() - 2);
                                    points.removeElementAt(points.size() - 1);
                                    if (pointKinds.isEmpty()) {
                                        cursorPoint.x = marginLeft;
                                        cursorPoint.y = gridMidY - (gridMidY - 17) / 2;
                                    }

                                }
                            }
                            break;

                        // Column 5 adds a line one cell up (kind 2) in the top row, or a kind 6
                        // parabola one cell down in the bottom row.
                        case 5:
                            if (dragMode == 1) {
                                pointKinds.addElement(new Integer(2));
                                cursorPoint = new PointMarker(cursorPoint.x + 13, cursorPoint.y - 13);

                                points.addElement(cursorPoint);

                            } else {
                                pointKinds.addElement(new Integer(6));
                                cursorPoint = new PointMarker(cursorPoint.x + 13, cursorPoint.y + 13);

                                points.addElement(cursorPoint);

                            }

                            break;
                        // Column 6 adds a line one cell down (kind 3) in the top row, or a kind 7
                        // parabola one cell down in the bottom row.
                        case 6:
                            if (dragMode == 1) {
                                pointKinds.addElement(new Integer(3));
                                cursorPoint = new PointMarker(cursorPoint.x + 13, cursorPoint.y + 13);

                                points.addElement(cursorPoint);

                            } else {
                                pointKinds.addElement(new Integer(7));
                                cursorPoint = new PointMarker(cursorPoint.x + 13, cursorPoint.y + 13);

                                points.addElement(cursorPoint);

                            }
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    switch (keyCode) {
                        // These raw codes open the main menu; the next group opens the options
                        // bar, and # centres the grids.
                        case -21:
                        case -1:
                        case -6:
                        case -1102:
                        case Canvas.KEY_STAR:
                            statusY = 1 * rowHeight + 1 + 17;
                            screenState = 1;
                            break;

                        case -22:
                        case -7:
                        case Canvas.KEY_NUM0:
                        case -4:
                            optionsOpen = true;
                            break;

                        case Canvas.KEY_POUND:
                            centerGrid();
                            break;

                        // 1,3,7,9 move the grids
                        case Canvas.KEY_NUM1:
                            // 1 and 7 move the lower zero line up and down; 3 and 9 move the upper
                            // zero line, together with all points.
                            shiftGrid(false, true);
                            break;
                        case Canvas.KEY_NUM3:
                            shiftGrid(true, true);
                            break;
                        case Canvas.KEY_NUM7:
                            shiftGrid(false, false);
                            break;
                        case Canvas.KEY_NUM9:
                            shiftGrid(true, false);
                            break;

                        default:
                            break;
                    }
                    break;
            }

        } else if (vertexMode) {

            if (!movingSelected) {

                // Index of the last point, the place where LEFT and RIGHT wrap around.
                int lastPoints = points.size() - 1;

                switch (key) {

                    case Canvas.FIRE:
                        // FIRE picks up the selected vertex, so the arrow keys move it.
                        movingSelected = !movingSelected;
                        break;

                    case Canvas.UP:
                        break;
                    case Canvas.LEFT:
                        // LEFT from the first point wraps to the last; RIGHT below wraps the other
                        // way.
                        if (selectedPointIndex == 0) {
                            selectedPointIndex = lastPoints;
                            selectedPoint = (PointMarker) points.elementAt(selectedPointIndex);
                        } else
                            selectedPoint = (PointMarker) points.elementAt(--selectedPointIndex);
                        break;
                    case Canvas.DOWN:
                        break;
                    case Canvas.RIGHT:
                        if (selectedPointIndex == lastPoints) {
                            selectedPointIndex = 0;
                            selectedPoint = (PointMarker) points.elementAt(selectedPointIndex);
                        } else
                            selectedPoint = (PointMarker) points.elementAt(++selectedPointIndex);
                        break;
                    default:
                        switch (keyCode) {
                            case -21:
                            case -1:
                            case -6:
                            case -1102:
                            case Canvas.KEY_STAR:
                                statusY = 1 * rowHeight + 1 + 17;
                                screenState = 1;
                                break;
                            case -22:
                            case -7:
                            case Canvas.KEY_NUM0:
                            case -4:
                                optionsOpen = true;
                                break;
                            case Canvas.KEY_POUND:
                                centerGrid();
                                break;
                        }
                        break;
                }
            } else { // moving the selected point

                switch (key) {

                    case Canvas.UP:
                        // Vertical moves are one pixel and have no limit.
                        selectedPoint.y -= 1;
                        break;

                    case Canvas.LEFT:
                        // keep the point right of its left neighbour
                        if (selectedPointIndex == 0) {
                            // The first point is kept right of x 19, which is marginLeft's
                            // starting value.
                            if (selectedPoint.x - 1 > 19)
                                selectedPoint.x -= 1;
                        } else {
                            if (selectedPoint.x - 1 > (((PointMarker) points.elementAt(selectedPointIndex - 1)).x))
                                selectedPoint.x -= 1;
                        }

                        break;

                    case Canvas.FIRE:
                        movingSelected = !movingSelected;
                        break;

                    case Canvas.DOWN:
                        selectedPoint.y += 1;
                        break;

                    case Canvas.RIGHT:
                        // Only the last point can move right without limit; any other point stays
                        // left of its right neighbour. Together with the LEFT limits, this keeps x
                        // strictly increasing along points.
                        if (selectedPointIndex == points.size() - 1)
                            selectedPoint.x += 1;
                        else {
                            if ((selectedPoint.x + 1) < (((PointMarker) points.elementAt(selectedPointIndex + 1)).x))
                                selectedPoint.x += 1;
                        }
                        break;

                    default:
                        switch (keyCode) {
                            case -21:
                            case -1:
                            case -6:
                            case -1102:
                            case Canvas.KEY_STAR:
                                statusY = 1 * rowHeight + 1 + 17;
                                screenState = 1;
                                break;
                            case -22:
                            case -7:
                            case Canvas.KEY_NUM0:
                            case -4:
                                optionsOpen = true;
                                break;
                            case Canvas.KEY_POUND:
                                centerGrid();
                                break;
                        }
                        break;
                } // switch key
            }//if movingSelected
        } else if (!movingSegment) {

            // Index of the first point of the last segment, since every segment needs the point
            // after it.
            int lastPoints = points.size() - 2;

            switch (key) {

                case Canvas.FIRE:
                    movingSegment = !movingSegment;
                    break;

                case Canvas.UP:
                    break;

                case Canvas.LEFT:
                    if (selectedPointIndex == 0) {

                        selectedPointIndex = lastPoints;
                        selectedPoint = (PointMarker) points.elementAt(selectedPointIndex);
                        secondPoint = (PointMarker) points.elementAt(selectedPointIndex + 1);
                    } else {
                        // secondPoint takes the old selected point before the index moves back, so
                        // it stays the end of the new segment.
                        secondPoint = (PointMarker) points.elementAt(selectedPointIndex);
                        selectedPointIndex -= 1;
                        selectedPoint = (PointMarker) points.elementAt(selectedPointIndex);
                    }

                    break;
                case Canvas.DOWN:
                    break;

                case Canvas.RIGHT:
                    if (selectedPointIndex == lastPoints) {
                        selectedPointIndex = 0;
                        selectedPoint = (PointMarker) points.elementAt(selectedPointIndex);
                        secondPoint = (PointMarker) points.elementAt(selectedPointIndex + 1);
                    } else {
                        selectedPointIndex += 1;
                        selectedPoint = (PointMarker) points.elementAt(selectedPointIndex);
                        secondPoint = (PointMarker) points.elementAt(selectedPointIndex + 1);
                    }
                    break;

                default:
                    switch (keyCode) {
                        case -21:
                        case -1:
                        case -6:
                        case -1102:
                        case Canvas.KEY_STAR:
                            statusY = 1 * rowHeight + 1 + 17;
                            screenState = 1;
                            break;
                        case -22:
                        case -7:
                        case Canvas.KEY_NUM0:
                        case -4:
                            optionsOpen = true;
                            break;
                        case Canvas.KEY_POUND:
                            centerGrid();
                            break;
                    }
                    break;
            }
        } else { // moving the selected segment

            switch (key) {

                case Canvas.UP:
                    // Both ends move together. Neighbouring segments share these point objects, so
                    // they stretch to follow.
                    selectedPoint.y -= 1;
                    secondPoint.y -= 1;
                    break;

                case Canvas.LEFT:
                // Segments move only up and down; LEFT and RIGHT are ignored.
                case Canvas.RIGHT:
                    break;

                case Canvas.FIRE:
                    movingSegment = !movingSegment;
                    break;

                case Canvas.DOWN:
                    selectedPoint.y += 1;
                    secondPoint.y += 1;
                    break;

                default:
                    switch (keyCode) {
                        case -21:
                        case -1:
                        case -6:
                        case -1102:
                        case Canvas.KEY_STAR:
                            statusY = 1 * rowHeight + 1 + 17;
                            screenState = 1;
                            break;
                        case -22:
                        case -7:
                        case Canvas.KEY_NUM0:
                        case -4:
                            optionsOpen = true;
                            break;
                        case Canvas.KEY_POUND:
                            centerGrid();
                            break;
                    }
                    break;
            }

        }

        // Every path that reaches here repaints. The shared menu arrow cases returned earlier
        // after their own repaint.
        repaint();
    }

    /**
     * Initialize your vars.
     */
    private void initialize(Graphics g) {
        // Suffix added to image names; tier 1 sets it to "-s".
        String pathType = "";

        // The wait image is drawn straight to the screen while the rest is built.
        g.drawImage(waitImage, canvasWidth / 2, canvasHeight / 2 + marginLeft, g.BOTTOM | g.HCENTER);

        frame = new LineDrawCommand();
        frame.canvas = this;
        frame.refresh = true;

        canvasBuffer = new PixelBuffer(canvasWidth, canvasHeight);

        scrollDownArrow = new SpanBuffer(3);
        scrollUpArrow = new SpanBuffer(3);

        // Wrap the screen buffer
        frame.setBuffer(canvasBuffer);

        layers = new RenderGroup();

        // Prepare the layer covering the upper graph area.
        gridLayer = new ShapeLayer();
        gridLayer.fillStyle = highlightColor;
        gridLayer.strokeStyle = highlightColor;
        // This layer covers the upper grid. Its path is set at the end of initialize, after
        // gridMidY is known.
        gridLayer.fontSize = 0;

        // Prepare the layer for the menu's scroll arrows.
        arrowLayer = new ShapeLayer();
        // The initial path covers the whole screen, starting one pixel before the top-left corner,
        // and boundsScratch is taken from its bounds. drawMenu sets the real arrow paths before
        // rendering.
        arrowLayer.setPath(SpanBuffer.rect(-256, -256,
                canvasWidth << 8, canvasHeight << 8));
        arrowLayer.boundsScratch = arrowLayer.getPath().getBounds();
        arrowLayer.fillStyle = textColor;
        arrowLayer.strokeStyle = textColor;
        arrowLayer.fontSize = 512;

        // Prepare the toolbar layer.
        toolbarLayer = new ShapeLayer();
        toolbarLayer.setPath(SpanBuffer.rect(-256, -256,
                canvasWidth << 8, canvasHeight << 8));

        toolbarLayer.boundsScratch = toolbarLayer.getPath().getBounds();
        toolbarLayer.strokeStyle = Paint.NONE;
        toolbarLayer.fillStyle = toolbarColor;
        toolbarLayer.fontSize = 0;

        // Prepare the text renderer.
        textWriter = new TextLayer();
        textWriter.setFont(font);
        textWriter.fillStyle = dimColor;
        // Shift binds less tightly than minus, so this is (textSize - 4) << 8. It uses textSize as
        // it is here, before the tier settings below; for example 13 gives 9 pixels.
        textWriter.setFontSize(textSize - 4 << 8);
        textWriter.antialias = true;

        // Assemble the layers.
        layers.add(toolbarLayer, -1);
        layers.add(textWriter, -1);
        layers.add(gridLayer, -1);
        layers.add(arrowLayer, -1);

        resetFrame();

        // Sizes depend on the screen profile
        if (DrawingScreen.screenTier == 1) {
            rowHeight = 12;
            textSize = 10;
            pathType = "-s";
            iconOffset = 44;
            rowOffset = 10;
            toolbarOffsets = new short[]{4, 19, 50, 84};
        } else if (DrawingScreen.screenTier == -3) {
            toolbarOffsets = new short[]{4, 19, 50, 84};
            rowHeight = 19;
            textSize = 19;
            pathType = "";
            iconOffset = 44;
            rowOffset = marginLeft;
        } else {
            toolbarOffsets = new short[]{4, 19, 50, 84};
            iconOffset = 44;
            rowOffset = 14;
        }
        // statusY is set to the menu list top only for the layout below, visibleRows and the up
        // arrow, and is reset to 0 at the end. Example: rowHeight 14 gives 32, and canvasHeight
        // 208 gives visibleRows (208 - 32 - 11) / 15 = 11.
        statusY = 1 * rowHeight + 1 + 17;
        // Import the images that we use.
        try {
            // A failed load is printed and initialization carries on.
            backgroundImage = Image.createImage("/MG/bg.gif");
            menuIcon = Image.createImage("/MG/4mnu" + pathType + ".gif");
            toolbarImage = Image.createImage("/MG/QM" + pathType + ".gif");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Anchor of the menu title text: x 2 pixels, y 15 + rowHeight pixels.
        menuPosition = new IntPoint(512, (15 + rowHeight) << 8);
        //Clearing the bottom menu bar
        g.setColor(0xededed);
        g.fillRect(0, canvasHeight - 11, canvasWidth, 11);
        visibleRows = (short) ((canvasHeight - statusY - 11) / (rowHeight + 1));

        // Scroll arrows of the menu
        scrollDownArrow.add(1024, ((canvasHeight - 18) << 8), (byte) +2);
        scrollDownArrow.add(2048, ((canvasHeight - 18) << 8), (byte) +2);
        scrollDownArrow.add(1536, ((canvasHeight - 16) << 8), (byte) +2);
        scrollDownArrow.build();

        // x values 1024, 2048 and 1536 are 4, 8 and 6 px. scrollDownArrow points down near the
        // bottom edge, and this one points up just under the title.
        scrollUpArrow.reset();
        scrollUpArrow.add(1024, ((statusY + 7) << 8), (byte) +2);
        scrollUpArrow.add(2048, ((statusY + 7) << 8), (byte) +2);
        scrollUpArrow.add(1536, ((statusY + 5) << 8), (byte) +2);
        scrollUpArrow.build();

        // Finished initializing - now we can paint when needed.
        initialized = true;

        // Example for a 176 by 208 screen: gridBottom 144, halfWidth 88, gridMidY 72, upperLineY
        // 53, lowerLineY 125. gridMidY then becomes 89 once the 17-pixel title bar is added.
        gridRight = canvasWidth;
        gridBottom = canvasHeight - bottomBarHeight - 17 - 11;

        halfWidth = gridRight / 2;
        gridMidY = gridBottom / 2;

        // Round the grid size down to even values
        gridRight = halfWidth * 2;
        gridBottom = gridMidY * 2;

        // Each zero line starts halfway down its own grid.
        upperLineY = 17 + gridMidY - gridMidY / 2;
        lowerLineY = 17 + gridMidY + gridMidY / 2;
        gridMidY += 17;

        try {
            buttonsImage = Image.createImage("/MG/btns.gif");
        } catch (Exception e) {
            System.err.println("Unable to load Image: " + e);
        }
        // Starts in the top row of buttons, leftmost column.
        dragMode = 1;
        pointerMode = 3;
// Init cursor
        originY = gridMidY - (gridMidY - 17) / 2;
        cursorPoint = new PointMarker(marginLeft, originY);

        // points starts with one point and pointKinds with none, matching the one-more-point rule
        // drawCurves relies on.
        points.addElement(cursorPoint);

// Create the backup and scratch buffers
        backupBuffer = new PixelBuffer(canvasWidth, canvasHeight);
        canvasBuffer = new PixelBuffer(canvasWidth, canvasHeight);

// Wrap the screen buffer
        frame.setBuffer(canvasBuffer);

        g.setClip(0, 0, canvasWidth, canvasHeight);

        // Paint the labels
        textWriter.setText("f(x)".toCharArray(), 0, 4);
        textWriter.setPosition(new IntPoint(256, 29 * 256));
        textWriter.render(frame);

        textWriter.setText("f'(x)".toCharArray(), 0, 5);
        textWriter.setPosition(new IntPoint(256, (gridMidY + 12) << 8));
        textWriter.render(frame);

        // Covers the upper grid from y 19 down to two pixels above the divider.
        gridLayer.setPath(SpanBuffer.rect(0, 19 * 256, canvasWidth << 8, (gridMidY - 2) << 8));
        gridLayer.boundsScratch = gridLayer.getPath().getBounds();

        // Copy for future blit
        System.arraycopy(canvasBuffer.pixels, 0, backupBuffer.pixels, 0,
                backupBuffer.pixels.length);

//Create Buttons Paths

        buttonPaths = new SpanBuffer[8];

        // Buttons are 21 pixels wide, measured from the left edge of the centred buttonsImage. The
        // top row starts one pixel below the bar and is 16 pixels high; the bottom row is 18 to 34
        // pixels below the bar. Example: an 88-pixel image on a 176-pixel screen puts button 0 at
        // x 44 to 63.
        buttonPaths[0] = SpanBuffer.rect(
                ((canvasWidth / 2 - buttonsImage.getWidth() / 2) << 8),
                ((canvasHeight - 11 - bottomBarHeight + 1) << 8),
                ((canvasWidth / 2 - buttonsImage.getWidth() / 2 + 21 - 1) << 8),
                ((canvasHeight - 11 - bottomBarHeight + 1 + 16) << 8));

        buttonPaths[1] = SpanBuffer.rect((canvasWidth / 2 - buttonsImage.getWidth() / 2 + 21 + 1) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1) << 8),
                (canvasWidth / 2 - buttonsImage.getWidth() / 2 + 42 + 1) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1 + 16) << 8));

        buttonPaths[2] = SpanBuffer.rect((canvasWidth / 2 - buttonsImage.getWidth() / 2 + 3 + 42) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1) << 8),
                (canvasWidth / 2 - buttonsImage.getWidth() / 2 + 2 + 63) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1 + 16) << 8));

        buttonPaths[3] = SpanBuffer.rect((canvasWidth / 2 - buttonsImage.getWidth() / 2 + 4 + 63) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1) << 8),
                (canvasWidth / 2 - buttonsImage.getWidth() / 2 + 4 + 84) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1 + 16) << 8));

        buttonPaths[4] = SpanBuffer.rect(
                ((canvasWidth / 2 - buttonsImage.getWidth() / 2) << 8),
                ((canvasHeight - 11 - bottomBarHeight + 1 + 2 + 16) << 8),
                ((canvasWidth / 2 - buttonsImage.getWidth() / 2 + 21 - 1) << 8),
                ((canvasHeight - 11 - bottomBarHeight + 1 + 2 + 32) << 8));

        buttonPaths[5] = SpanBuffer.rect((canvasWidth / 2 - buttonsImage.getWidth() / 2 + 21 + 1) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1 + 2 + 16) << 8),
                (canvasWidth / 2 - buttonsImage.getWidth() / 2 + 42 + 1) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1 + 2 + 32) << 8));

        buttonPaths[6] = SpanBuffer.rect((canvasWidth / 2 - buttonsImage.getWidth() / 2 + 3 + 42) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1 + 2 + 16) << 8),
                (canvasWidth / 2 - buttonsImage.getWidth() / 2 + 2 + 63) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1 + 2 + 32) << 8));

        buttonPaths[7] = SpanBuffer.rect((canvasWidth / 2 - buttonsImage.getWidth() / 2 + 4 + 63) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1 + 2 + 16) << 8),
                (canvasWidth / 2 - buttonsImage.getWidth() / 2 + 3 + 84) << 8,
                ((canvasHeight - 11 - bottomBarHeight + 1 + 2 + 32) << 8));

        // Back to 0, so view paints draw no menu band.
        statusY = 0;
        initMenus();
    }

    private void resetFrame() {
        frame.reset();
        frame.clear();
    }

    /**
     * serviceRepaints blocks until the requested paint has finished.
     */
    public final void repaintRegion(int x, int y, int w, int h) {
        repaint(x, y, w, h);
        serviceRepaints();
    }

    private void drawMenu(Graphics g) {
        // A change of screen resets scrolling and selection and clears the frame. previousState
        // starting at -1 makes the first menu count as a change.
        if (screenState != previousState) {
            previousState = screenState;
            scrollOffset = 0;
            lastScroll = 0;
            selectedIndex = 0;
            needsRedraw = true;
            clearFrame();
        }

        if (needsRedraw || lastScroll != scrollOffset) {
            // Set again so the text below is drawn when only scrolling changed.
            needsRedraw = true;
            clearFrame();
        }

        // Draw the highlight bar using J2ME
        g.setColor(0xffff55);
        //					x,y,   width,  height
        g.fillRect(11, (selectedIndex - scrollOffset)
                * (rowHeight + 1) + statusY + 1, canvasWidth, textSize + 2);

        // Text goes into the frame only when needed. Otherwise the frame keeps the earlier text,
        // and only the highlight is drawn again beneath it.
        if (needsRedraw) {
            textWriter.setFontSize(textSize << 8);
            switch (screenState) {
                case 1:
                    itemNames = mainMenuItems;
                    itemAnchors = mainMenuAnchors;

                    // 17 is the length of title.
                    textWriter.setText(title.toCharArray(), 0, 17);
                    break;
                case 4:
                    itemNames = graphMenuItems;
                    itemAnchors = graphMenuAnchors;

                    textWriter.fillStyle = whiteColor;

                    textWriter.setText(title.toCharArray(), 0, 17);
                    break;
                default:
                    break;
            }
            // The title goes in white at x 2 pixels, over the blue title band.
            menuPosition.x = 512;
            textWriter.fillStyle = whiteColor;
            textWriter.setPosition(menuPosition);
            textWriter.render(frame);
            textWriter.fillStyle = textColor;

            // The first item is drawn greyed out
            if (scrollOffset == 0) {
                textWriter.fillStyle = disabledColor;
                textWriter.setText(
                        itemNames[0].toCharArray(), 0, itemNames[0].length());
                textWriter.setPosition(itemAnchors[0]);
                textWriter.render(frame);
                textWriter.fillStyle = textColor;
            }

            needsRedraw = false;
            // When row 0 shows item 0, the loop starts at item 1. Anchors are indexed by row, so
            // with scrollOffset 2 and 3 visible rows, items 2 to 4 use anchors 0 to 2.
            int i = scrollOffset == 0 ? scrollOffset + 1 : scrollOffset;
            while ((i < scrollOffset + visibleRows) & (i < itemNames.length)) {

                textWriter.setText(itemNames[i].toCharArray(), 0, itemNames[i].length());

                textWriter.setPosition(itemAnchors[i++ - scrollOffset]);
                textWriter.render(frame);

            }
            frame.refresh = true;

            // Scroll arrows are greyed out when there is nothing more to scroll
            if (i < itemNames.length)
                arrowLayer.strokeStyle = textColor;
            else
                arrowLayer.strokeStyle = disabledColor;

            arrowLayer.setPath(scrollDownArrow);
            arrowLayer.render(frame);

            if (scrollOffset > 0)
                arrowLayer.strokeStyle = textColor;
            else
                arrowLayer.strokeStyle = disabledColor;

            arrowLayer.setPath(scrollUpArrow);
            arrowLayer.render(frame);
        }
        flushFrame(g);
        // Remembered so the next call can tell whether scrolling changed.
        lastScroll = scrollOffset;
    }

    private void initMenus() {
        mainMenuAnchors = new IntPoint[5];
        // Anchor in the bottom strip where paint writes the options-bar tool name.
        titleAnchor = new IntPoint(512, (canvasHeight - 11 - 2) << 8);
        graphMenuAnchors = new IntPoint[3];
        mainMenuItems = new String[5];
        toolNames = new String[3];
        graphMenuItems = new String[3];

// Add string for the main menu.
        mainMenuItems[0] = new String("return");
        mainMenuItems[1] = new String("SMS Center");
        mainMenuItems[2] = new String("Help");
        mainMenuItems[3] = new String("About");
        mainMenuItems[4] = new String("Quit");
// Add string for the graphs menu.
        graphMenuItems[0] = new String("return");
        graphMenuItems[1] = new String("Send Graph");
        graphMenuItems[2] = new String("Send Sketch2Go");

        // The order matches selectedOption: vertex editing, segment editing, then adding segments.
        toolNames[0] = new String("Move Vertice");
        toolNames[1] = new String("Move Segment");
        toolNames[2] = new String("Add Segments");

        int x = 0;
        // Rows start one row plus rowOffset below the title bar and are rowHeight + 1 apart, at x
        // 13 pixels. Example for the default tier: 17 + 15 + 14 = 46, then 61 and 76.
        int y = 17 + 1 * rowHeight + 1 + rowOffset;
        while (x < mainMenuItems.length) {
            mainMenuAnchors[x++] = new IntPoint(13 << 8, y << 8);
            y += rowHeight + 1;
        }

        x = 0;
        y = 17 + 1 * rowHeight + 1 + rowOffset;
        while (x < graphMenuItems.length) {
            graphMenuAnchors[x++] = new IntPoint(13 << 8, y << 8);
            y += rowHeight + 1;
        }

    }

    private void flushFrame(Graphics g) {
        // drawRGB with processAlpha true lets transparent frame pixels show what Graphics drew
        // beneath.
        g.drawRGB(frame.getPixels(), 0, frame.width, 0, 0, frame.width, frame.height, true);
    }

    private void clearFrame() {
        for (int dy = 0; dy < canvasHeight; dy++) {
            for (int dx = 0; dx < canvasWidth; dx++) {
                // Zero is a fully transparent pixel, so a cleared frame leaves the Graphics
                // drawing untouched when it is flushed.
                frame.getPixels()[dy * canvasWidth + dx] = 0;
            }
        }
    }

    public final void reset() {
        // The cursor goes back to the start, but removeAllElements below also takes it out of
        // points, leaving both vectors empty.
        cursorPoint.x = marginLeft;
        cursorPoint.y = gridMidY - (gridMidY - 17) / 2;
        pointKinds.removeAllElements();
        points.removeAllElements();
    }

    /**
     * Appends a segment of kind act ending at graph coordinates x and y, where x is measured right
     * from marginLeft and y upward from originY. Example: addPoint(13, 13, 2) with originY 53 adds
     * the point (32, 40).
     */
    public final void addPoint(int x, int y, int act) {
        pointKinds.addElement(new Integer(act));
        cursorPoint = new PointMarker(x + marginLeft, originY - y);

        points.addElement(cursorPoint);
    }
}
