/*
 * A full-screen MIDP canvas on which the user builds a curve from 13-pixel segments in an upper
 * band, with a second rendering of each segment in a lower band, and runs a menu system for an
 * inbox of received drawings and an archive of saved ones. keyPressed changes the shared drawing
 * state (curvePoints, segmentTypes, the mode flags and pendingAction) and then calls repaint;
 * paint consumes pendingAction, draws the grid and segments through Graphics, renders layers into
 * the scene buffer and finally draws that buffer over everything. paint relies on buffers, toolbar
 * rectangles and a header image that resize builds, and showNotify triggers resize when the
 * buffers are missing. showNotify also builds the menus once; handleCommand routes menu choices,
 * and HandleEvent handles alert answers and incoming drawings using the static inboxStore and
 * archiveStore.
 */
package unnamed;

import MG.MathGraph;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawingScreen extends DeviceInfo implements EventListener {
    /**
     * Labels of the main menu; handleCommand remaps the selected row before acting on it, so the
     * order of these seven entries matters.
     */
    private String[] mainMenuItems;
    /**
     * Labels of the SMS center menu; refreshInboxMenu rewrites entry 1 to show whether the inbox
     * is empty or full.
     */
    private String[] inboxMenuItems;
    /**
     * Options offered for one inbox message: return, load it, or delete it after confirmation.
     */
    private String[] messageMenuItems;
    /**
     * Archive menu labels; refreshArchiveMenu rewrites entry 1 to show an empty or full archive.
     */
    private String[] archiveMenuItems;
    /**
     * Indexed by selectedTool, which keyPressed keeps in the range 0 to 2; paint shows the chosen
     * name at the bottom while the toolbar is open.
     */
    private String[] editModeNames;
    /**
     * paint takes entries selectedTool and selectedTool + 1 as the left and right edges of the
     * toolbar highlight, so four offsets serve the three tools.
     */
    private short[] toolbarOffsets;
    /**
     * Index of the highlighted edit tool; LEFT and RIGHT wrap it around 0..2 while the toolbar is
     * open.
     */
    private short selectedTool;
    /**
     * While true, keyPressed handles only toolbar keys and paint draws the logo strip and tool
     * highlight instead of the button image.
     */
    private boolean toolbarOpen;
    /**
     * Set per font tier to 10, 14 or 19; showNotify adds it to the first menu row's y position.
     */
    private int menuHeight;
    private int plotWidth;
    private int plotHeight;
    private Image backgroundImage;
    private Image logoImage;
    private Image headerImage;
    private Image bottomBarImage;
    /**
     * Equal to 44 in every font tier; paint subtracts it from the screen centre to find where the
     * tool offsets start.
     */
    private int toolbarSpan;
    private Font screenFont;
    /**
     * Covers the plot area for the scene renderer; layoutScreen and resize set its spans.
     */
    private ShapeFill gridLayer;
    private ShapeFill curveLayer;
    private ShapeFill cursorLayer;
    /**
     * Render target whose pixels the scene writes into; resize binds sceneRoot.boundsList to it.
     */
    private Bitmap frameBuffer;
    /**
     * Holds the static background, with the header image at the start and a grey strip in the last
     * 11 rows; paint copies it into frameBuffer every frame.
     */
    private int[] pixelBuffer;
    private Color blackPaint;
    private Color foregroundPaint;
    private Color gridPaint;
    private Color cursorPaint;
    /**
     * Half of plotWidth, used to round plotWidth down to an even number.
     */
    private int halfPlotWidth;
    /**
     * After layout this is the absolute y of the thick line dividing the upper band from the lower
     * band.
     */
    static int plotMidY;
    /**
     * Overwritten by layoutScreen with the header height it is given.
     */
    static int headerHeight = 17;
    /**
     * x of the vertical axis; the first vertex starts here and may never move to or left of it.
     */
    public static int leftMargin = 19;
    /**
     * Reference line for stored drawings: loadDrawing places a stored y this many pixels above it,
     * and resize moves all points when it changes.
     */
    public static int baselineY;
    /**
     * Eight highlight rectangles in 24.8 fixed point: entries 0 to 3 are the first row of buttons,
     * 4 to 7 the row 18 pixels below; paint picks one from curveMode and toolMode.
     */
    private SpanBuffer[] toolbarButtons;
    private Image buttonsImage;
    static int bottomBarHeight = 36;
    /**
     * y of the x axis in the upper band; grid lines are spaced 13 pixels from it, and shiftPoints
     * and recenterPoints move it.
     */
    private int upperSplitY;
    /**
     * y of the x axis in the lower band, against which drawSegments plots each segment's second
     * rendering.
     */
    private int lowerSplitY;
    /**
     * Last vertex of the curve; a new segment starts here. It is the same object as the last
     * element of curvePoints, so moving that vertex also moves where the next segment begins.
     */
    private Vertex cursorPoint;
    /**
     * Arrow key waiting for paint: 0 none, 1 or 2 (UP, DOWN) toggle curveMode, 3 (LEFT) and 4
     * (RIGHT) step toolMode; paint resets it to 0 once applied.
     */
    private int pendingAction;
    /**
     * Segment type codes 1 to 7 as Integer objects; entry i is the segment joining curvePoints i
     * and i + 1, so this list always holds one element fewer than curvePoints.
     */
    private Vector segmentTypes;
    private Vector curvePoints;
    /**
     * 1 or 2; chooses which row of toolbar buttons is highlighted and which segment types FIRE
     * adds.
     */
    private int curveMode;
    /**
     * One of 3 to 6; together with curveMode it selects the segment type FIRE adds and the
     * highlighted column.
     */
    private int toolMode;
    /**
     * keyPressed checks the flags in order: toolbar open, then drawingMode (adding segments), then
     * vertexMode (moving vertices), otherwise segment moving mode.
     */
    private boolean drawingMode;
    /**
     * Vertex currently selected in the move modes; in segment mode it is the segment's left end
     * and neighborPoint its right end.
     */
    private Vertex selectedPoint;
    private Vertex neighborPoint;
    /**
     * Position of selectedPoint in curvePoints; in segment mode also the segment's index in
     * segmentTypes.
     */
    private int selectedIndex;
    private boolean vertexMode;
    /**
     * When true in vertex mode, arrow keys move selectedPoint by one pixel instead of changing the
     * selection; FIRE toggles it.
     */
    private boolean movingPoint;
    private boolean movingSegment;
    /**
     * 1 for small fonts (textSize up to 10), -3 for large ones (16 and up), otherwise left at 0;
     * it picks the logo file and menu spacing.
     */
    static short screenTier = 0;
    /**
     * resize returns at once while this is false, so it cannot run before the constructor has set
     * up layers and images.
     */
    private static boolean initialized = false;
    
    /**
     * Created only when the Archive menu is first opened, so methods reaching it before that find
     * null.
     */
    private static AnswerList archiveStore = null;
    private static AnswerList inboxStore = null;
    
    /**
     * Menu index that showNotify opens once the menu screen exists; -1 means none. showMenu sets 2
     * when the menus have not been built yet.
     */
    private static int pendingCommand = -1;
    /**
     * Slot of the inbox drawing chosen for load or delete, kept across the confirmation alert
     * until HandleEvent receives the answer.
     */
    private static short pendingInboxIndex = 0;
    private static short pendingArchiveIndex = 0;

    
    /**
     * Sets up labels, paints, render layers, the font tier and plot geometry, then creates the
     * first vertex and opens the inbox store; fields such as textSize, contentTop, sceneRoot and
     * menuScreen are not declared in this class and come from DeviceInfo.
     */
    public DrawingScreen() {            
        super(MathGraph.display);
        mainMenuItems = new String[] {
            "return", "SMS Center","Archive","Setup","Help","About","Quit"
        };
        inboxMenuItems = new String[] {
            "return", "Inbox", "Send Drawing", "Send Sketch2Go"
        };
        messageMenuItems = new String[] {
            "return", "Load", "Delete"
        };
        archiveMenuItems = new String[] {
            "return", "Load", "Save", "Delete"
        };
        
        editModeNames = new String[] {
            "Move Vertice", "Move Segment", "Add Segments"
        };
        selectedTool = 0;
        toolbarOpen = false;
        
        screenFont = FontFactory.defaultFont();
        pixelBuffer = null;
        // Colours are ARGB; the top byte sets alpha, so 0x88FF0000 is a half-transparent red.
        blackPaint         = new Color(0xFF000000);
        foregroundPaint = new Color(0xAA000000);
        gridPaint         = new Color(0x88FF0000);
        cursorPaint     = new Color(0xAB000000);
        pendingAction = 0; // none pending
        segmentTypes    = new Vector();
        curvePoints       = new Vector();
        drawingMode       = true;
        movingPoint       = false;
        movingSegment     = false;                                
        // Kept false until the last line, so a resize call made while the constructor is still
        // running does nothing.
        initialized = false;
        
        // startup the renderer
        setFullScreenMode(true);
        
        // sceneRoot is the renderer into which the layers below are drawn; marking it dirty makes
        // it redraw before first use.
        sceneRoot = new SceneRoot();
        sceneRoot.owner = this;
        sceneRoot.dirty = true;        
        rootGroup = new DefaultTextStyle();
    
        // set up the render layers
        
        // configure curve rendering
        curveLayer              = new ShapeFill(); 
        // Curve layer uses the translucent red paint and draws the selection box around the
        // selected vertex.
        curveLayer.fillPaint    = gridPaint;
        curveLayer.outlinePaint = gridPaint;                        
        curveLayer.zOrder       = 0;                    
        // configure grid render
        gridLayer = new ShapeFill(); 
        gridLayer.fillPaint = blackPaint;
        gridLayer.outlinePaint = blackPaint;                
        gridLayer.zOrder = 512;
        // configure cursor rendering
        cursorLayer = new ShapeFill(); 
        cursorLayer.outlinePaint = Color.EMPTY;
        cursorLayer.fillPaint = cursorPaint;
        cursorLayer.zOrder = 0;            
        // configure text rendering
        textRenderer = new TextRenderer();
        textRenderer.setFont(screenFont);
        textRenderer.fillPaint   = foregroundPaint;      
        // Font size is given in 24.8 fixed point: with textSize 14 the value is 10 << 8, i.e.
        // 2560, a 10-pixel font.
        textRenderer.setFontSize((textSize - 4) << 8);
        textRenderer.enabled = true;
        
        // add elements
        rootGroup.add(cursorLayer,-1);
        rootGroup.add(textRenderer,-1);                     
        rootGroup.add(gridLayer,-1);
        rootGroup.add(selectionLayer,-1);
        rootGroup.add(curveLayer,-1);
     
        // screen dimensions
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Picks the tier from the font size: textSize 10 gives 1, 16 gives -3, and 12 leaves the
        // tier unchanged.
        if (textSize<=10) {
            screenTier = 1;
        } else if (textSize >= 16) {
            screenTier = -3;
        }
        headerHeight = contentTop;        
        // bgVar stays empty, so the background is always /res/bg.gif; only the small tier switches
        // to the logo /res/QM-s.gif.
        String bgVar = "";
        String qmVar = "";
        if (screenTier == 1) { // small font
            qmVar = "-s";
            toolbarSpan = 44;
            toolbarOffsets = new short[] {4, 19, 50, 84};
            menuHeight = 10;
        } else if (screenTier == -3) { // large font
            toolbarOffsets = new short[] {4, 19, 50, 84 };
            toolbarSpan = 44;
            menuHeight = 19;
        } else { // medium font
            toolbarOffsets = new short[] {4, 19, 50, 84 };
            toolbarSpan = 44;
            menuHeight = 14;
        }        
                
        // A failed load leaves the image null; resize then skips building the header when
        // backgroundImage is null, and without logoImage bottomBarImage stays unset.
        try {
            backgroundImage = Image.createImage("/res/bg" + bgVar + ".gif");
            logoImage = Image.createImage("/res/QM" + qmVar +".gif");
        } catch (Exception e) {
            
        }
 
        // With a header of 17, contentTop becomes 18 and plotHeight is the space between the
        // header and the bottom bar and 11-pixel strip.
        layoutScreen(17);
        
        // setup plot area dimensions
        plotWidth  = screenWidth;
        // Example with a 240 x 320 screen: plotHeight = 320 - 36 - 18 - 11 = 255, plotMidY = 127,
        // plotHeight rounds to 254, upperSplitY = 18 + 127 - 63 = 82, lowerSplitY = 208, and
        // plotMidY becomes 145 once contentTop is added.
        plotHeight = screenHeight-bottomBarHeight - contentTop - 11;
        halfPlotWidth  = plotWidth / 2;
        plotMidY = plotHeight / 2;
        plotWidth  = halfPlotWidth << 1;
        plotHeight = plotMidY << 1;
        upperSplitY  = contentTop + plotMidY - plotHeight / 4;
        lowerSplitY  = contentTop + plotMidY + plotHeight / 4;
        plotMidY += contentTop;                
        
        try {
            buttonsImage = Image.createImage("/res/btns.gif");
        } catch (Exception e) {
            System.err.println("Unable to load Image: "+e);
        }
        
        // initialize
        curveMode = 1;
        toolMode  = 3;

        // Prepare starting points
        baselineY = plotMidY - plotHeight / 4;
        cursorPoint = new Vertex(leftMargin, (baselineY));
        curvePoints.addElement(cursorPoint);
        
        // The inbox store is opened at construction because incoming drawings can arrive before
        // any menu is used.
        inboxStore = new AnswerList("inbox_db", MathGraph.MAX_SMS_INBOX_RMS_SIZE);
                
        // Recomputes contentTop, plotWidth and plotHeight from the unrounded formula and resets
        // the grid layer spans; the split positions and plotMidY keep the values computed above.
        layoutScreen(17);
        
        System.gc();
        initialized = true;        
    }
    
    /**
     * Draws one frame in layers: header and white background, background pixels copied into the
     * scene buffer, axis labels, tinted grids for both bands, the divider and vertical axis, the
     * bottom bar, the tool highlight, the segments, toolbar or soft key labels, and finally the
     * scene buffer on top.
     */
    protected final void paint(Graphics g) {                                                        
        g.setClip(0,0,screenWidth,screenHeight-11);
        g.drawImage(headerImage,0,0,Graphics.TOP | Graphics.LEFT);
        g.fillRect(0,contentTop-1,screenWidth,contentTop-1);
        g.setColor(0xFFFFFF);
        g.fillRect(0,contentTop,screenWidth,screenHeight-contentTop-11);
        // rowLimit is the header's pixel count; the first copy moves everything after the header
        // from pixelBuffer into frameBuffer at the same offset, and the second fills the first
        // rowLimit pixels of frameBuffer from pixelBuffer starting at that same offset.
        int rowLimit = headerImage.getWidth() * headerImage.getHeight();
        System.arraycopy(pixelBuffer,rowLimit,
                         frameBuffer.pixels,rowLimit,
                         pixelBuffer.length-rowLimit);        
        System.arraycopy(pixelBuffer,rowLimit,frameBuffer.pixels,0,rowLimit);
        // draw headers
        textRenderer.setFontSize((textSize - 4) << 8);
        textRenderer.fillPaint   = foregroundPaint;
        textRenderer.setText("f(x)".toCharArray(),4);
        IntPoint initialPos = new IntPoint(256, (contentTop+12)<<8);
        textRenderer.setPosition(initialPos);
        textRenderer.draw(sceneRoot);
        textRenderer.setText("f'(x)".toCharArray(),5);
        initialPos = new IntPoint(256, (plotMidY+12)<<8);
        textRenderer.setPosition(initialPos);
        textRenderer.draw(sceneRoot);        
        // draw grid lines for upper area
        g.setClip(0,contentTop,screenWidth,plotMidY-1-contentTop);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(0xCCCCFF);        
        // Grid lines are stepped 13 pixels outward from upperSplitY in both directions, so a
        // 13-pixel axis shift from shiftPoints keeps the grid aligned with segment ends.
        for (int i=upperSplitY-13; i > 0; i-=13) {
            g.drawLine(0, i, plotWidth, i);        
        }
        g.drawLine(0, upperSplitY, plotWidth, upperSplitY);
        for (int i=upperSplitY+13; i < plotMidY; i+=13) {
            g.drawLine(0, i, plotWidth, i);
        }
        // vertical grid lines
        for (int i=5; i < screenWidth; i+=13) {
            g.drawLine(i, 0, i, plotMidY);
        }          
        // The axis is drawn again, dotted in black, over the tinted solid line just drawn.
        g.setColor(0x000000);
        g.setStrokeStyle(Graphics.DOTTED);                        
        g.drawLine(0, upperSplitY, plotWidth, upperSplitY);
        // draw grid lines for lower area
        g.setClip(0, plotMidY+2,screenWidth,screenHeight-plotMidY-11-bottomBarHeight-2);
        g.setStrokeStyle(Graphics.SOLID);        
        // Lower band: the clip set above spans from two pixels below the divider to the top of the
        // bottom bar, e.g. y 147 to 272 on a 240 x 320 screen, with green lines stepped 13 pixels
        // from lowerSplitY.
        g.setColor(0xBBFFBB);
        for (int i=lowerSplitY-13; i > plotMidY; i-=13) {
            g.drawLine(0, i, plotWidth, i);
        }
        g.drawLine(0, lowerSplitY, plotWidth, lowerSplitY);
        for (int i=lowerSplitY+13; i < screenHeight-bottomBarHeight-11; i+=13) {
            g.drawLine(0, i, plotWidth, i);
        }               
        // vertical grid lines
        for (int i=5; i < screenWidth; i+=13) {
            g.drawLine(i, plotMidY, i, screenHeight);
        }
        
        g.setColor(0x000000);
        g.setStrokeStyle(Graphics.DOTTED);                        
        g.drawLine(0, lowerSplitY, plotWidth, lowerSplitY);
        
        g.setClip(0,contentTop,screenWidth,screenHeight-contentTop);
        // draw dividing line between upper and lower areas
        g.setStrokeStyle(Graphics.SOLID);
        // Three adjacent lines make a three-pixel divider at plotMidY; the vertical line marks the
        // axis at leftMargin.
        g.drawLine(0, plotMidY, plotWidth, plotMidY);        
        g.drawLine(0, plotMidY-1, plotWidth, plotMidY-1);
        g.drawLine(0, plotMidY+1, plotWidth, plotMidY+1);        
        g.drawLine(leftMargin, contentTop, leftMargin, contentTop+plotHeight);
        
        
        // draw bottombar
        g.setColor(0x006EB9);
        // Bottom bar: 36 pixels tall, ending 11 pixels above the screen bottom, where the grey
        // strip from pixelBuffer lies.
        g.fillRect(0,screenHeight-bottomBarHeight-11, screenWidth, bottomBarHeight);
        if (!toolbarOpen) {
            g.drawImage(buttonsImage, screenWidth/2, screenHeight-11-bottomBarHeight/2 ,
                        Graphics.HCENTER | Graphics.VCENTER);
            
        } 
        
        // Applies a queued arrow key. LEFT steps toolMode 3 to 4 to 6 to 5 to 3 and RIGHT steps
        // the reverse, 3 to 5 to 6 to 4 to 3; UP or DOWN toggles curveMode between 1 and 2. The
        // spans set here are replaced below when the toolbar is closed.
        if (drawingMode) {
            if (pendingAction > 0) {
                switch (pendingAction)  {
                    case 3:
                        if (toolMode != 3) {
                            cursorLayer.spans = toolbarButtons[3];
                            if (toolMode == 5) {
                                toolMode = 3;
                            } else if (toolMode == 6) {
                                toolMode = 5;
                            } else {
                                toolMode = 6;
                            }
                        } else {
                            toolMode = 4;
                        }
                        break;
                    case 4:
                        if (toolMode != 4) {
                            cursorLayer.spans = toolbarButtons[1];
                            if (toolMode == 6) {
                                toolMode = 4;
                            } else if (toolMode == 5) {
                                toolMode = 6;
                            } else {
                                toolMode = 5;
                            }
                        } else {
                            cursorLayer.spans = toolbarButtons[2];
                            toolMode = 3;
                        }    
                        break;
                    case 1:
                    case 2:                                                    
                        if (curveMode == 1) {
                            cursorLayer.spans = toolbarButtons[0];
                            curveMode = 2;                        
                        } else {
                            curveMode = 1;
                        }
                        break;
                }
                g.setColor(0xFFFFFF00);
                
                pendingAction = 0;
            }  
            // Highlights one button: curveMode 1 uses the first row and 2 the second, and toolMode
            // maps to a column as 3 to 0, 5 to 1, 6 to 2 and 4 to 3, so RIGHT moves the highlight
            // one column right and wraps.
            if (!toolbarOpen) {
                if (curveMode == 1) {
                    switch (toolMode) {
                    case 3:
                        cursorLayer.spans = toolbarButtons[0];
                        break;
                    case 4:
                        cursorLayer.spans = toolbarButtons[3];
                        break;
                    case 5:
                        cursorLayer.spans = toolbarButtons[1];
                        break;
                    case 6:
                        cursorLayer.spans = toolbarButtons[2];
                        break;
                    }
                } else {
                    switch (toolMode) {
                    case 3:
                        cursorLayer.spans = toolbarButtons[4];
                        break;
                    case 4:
                        cursorLayer.spans = toolbarButtons[7];
                        break;
                    case 5:
                        cursorLayer.spans = toolbarButtons[5];
                        break;
                    case 6:
                        cursorLayer.spans = toolbarButtons[6];
                        break;
                    }
                }              
                cursorLayer.draw(sceneRoot);
            }
        }
        
        // Segments are drawn after the grids so their lines lie over the grid.
        drawSegments(g);
        g.setClip(0,0,screenWidth,screenHeight);
        
        // Open toolbar: the logo strip replaces the last rows of the scene buffer and a highlight
        // marks the tool. On a 240-pixel-wide screen tool 0 spans x 80 to 95 (120 - 44 + 4 to 120
        // - 44 + 19) within the bottom 11 rows.
        if (toolbarOpen) {
            bottomBarImage.getRGB(frameBuffer.pixels,
                frameBuffer.pixels.length-bottomBarImage.getWidth()*
                bottomBarImage.getHeight(),
                bottomBarImage.getWidth(),
                0,0,bottomBarImage.getWidth(),bottomBarImage.getHeight());            
           cursorLayer.spans = SpanBuffer.rect(    
               ((screenWidth/2 - toolbarSpan + toolbarOffsets[selectedTool]) << 8),
               ((screenHeight-11)<<8),
               ((screenWidth/2 - toolbarSpan + toolbarOffsets[selectedTool+1]) << 8),
               (screenHeight<<8));
           cursorLayer.draw(sceneRoot);
           // Shows the chosen tool's name in white at the left of the bottom strip.
           drawText(editModeNames[selectedTool],
                    textSize, 0xFFFFFFFF, 2, screenHeight-11-2);          
        } else {
          // Closed toolbar: labels for the two soft keys sit at both ends of the bottom strip.
          drawText("menu", 12, 0xCC000000, 7, screenHeight-1);
          drawText("quickMenu", 12, 0xCC000000, screenWidth-67, screenHeight-1);
        }
        // The scene buffer (boundsList was bound to frameBuffer in resize) goes to the screen
        // last, as an image with alpha processing on (drawRGB copies the pixels unblended on
        // MicroEmulator). Its transparent pixels let the grid and segment lines drawn through
        // Graphics show through, while layer output lands on top of them.
        g.drawImage(Image.createRGBImage(sceneRoot.boundsList.pixels(),
                    sceneRoot.limitX,sceneRoot.limitY,true),0,0,Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Runs each time the canvas becomes visible: allocates buffers if missing, builds the menu
     * screen on first show, then applies a deferred menu command.
     */
    protected final void showNotify() {
        setFullScreenMode(true);
        if (pixelBuffer == null || frameBuffer == null)  {
            sizeChanged(getWidth(),getHeight());
        }
        // Menus are added in a fixed order, and the rest of the class addresses them by that
        // position: 0 main, 1 SMS center, 2 inbox list, 3 message options, 4 archive, 5 load list,
        // 6 delete list.
        if (menuScreen == null) {
            menuScreen = new MenuScreen(display,this);
            menuScreen.resize(screenWidth,screenHeight,false);
            menuScreen.setBuffers(pixelBuffer,sceneRoot.boundsList.pixels());
            
            TextOptions mainMenu;
            TextOptions inboxMenu;
            TextOptions inboxMessage;
            TextOptions messageMenu;
            TextOptions archiveMenu;
            TextOptions loadDrawingMenu;
            TextOptions deleteDrawingMenu;
            // These static layout values are set before any TextOptions is built; the first row
            // starts below the header, one item height and menuHeight down.
            TextOptions.textX = 13;
            TextOptions.firstRowY = 17+itemHeight+menuHeight;
            TextOptions.rowHeight = itemHeight+1;
            mainMenu = new TextOptions(mainMenuItems);
            mainMenu.label = "Select an option";
            menuScreen.addMenu(mainMenu);
            inboxMenu = new TextOptions(inboxMenuItems);
            inboxMenu.label = "Select an option";
            menuScreen.addMenu(inboxMenu);
            // Menus created with null items are filled later: the inbox list by refreshInboxMenu,
            // the load and delete lists by refreshArchiveMenu.
            inboxMessage = new TextOptions(null);            
            inboxMessage.label = "Select a message";
            inboxMessage.prefix = "(right key for info)";
            inboxMessage.suffix = "    options";
            menuScreen.addMenu(inboxMessage);
            messageMenu = new TextOptions(messageMenuItems);
            messageMenu.label = "Select an option";
            menuScreen.addMenu(messageMenu);
            archiveMenu = new TextOptions(archiveMenuItems);
            archiveMenu.label = "Select an option";
            menuScreen.addMenu(archiveMenu);
            loadDrawingMenu = new TextOptions(null);
            loadDrawingMenu.label = "Select a drawing";
            menuScreen.addMenu(loadDrawingMenu);
            deleteDrawingMenu = new TextOptions(null);
            deleteDrawingMenu.label = "Select a drawing";
            menuScreen.addMenu(deleteDrawingMenu);
                    
        }
        // Command 2 opens the inbox list with a forced refresh; any other value just selects that
        // menu index.
        if (pendingCommand > -1) {
            switch (pendingCommand) {
            case 2 /* goto Inbox Menu */:
                // force a refresh of the inbox list
                refreshPending = true;
                showMenu();
                break;
            default:
                menuScreen.setCurrentIndex(pendingCommand);
                menuScreen.refresh();
                break;
            }
            pendingCommand = -1;
        }
        repaint();
    }
    
    /**
     * Draws each segment i between curvePoints i and i + 1 twice: its shape in the upper band and
     * a second rendering measured from lowerSplitY in the lower band. Vertices are marked in red,
     * and in segment mode the selected segment is green while moving, pink otherwise.
     */
    private void drawSegments(Graphics g) {                        
        for (int i=0; i < segmentTypes.size(); i++) {
            int x1 = ((Vertex)curvePoints.elementAt(i+1)).x;
            int y1 = ((Vertex)curvePoints.elementAt(i+1)).y;
            int x0 = ((Vertex)curvePoints.elementAt(i)  ).x;
            int y0 = ((Vertex)curvePoints.elementAt(i)  ).y;
            
            Vertex p1 = (Vertex)curvePoints.elementAt(i+1);
            Vertex p0 = (Vertex)curvePoints.elementAt(i);
            
            g.setColor(0,0,0xFF);
            if (p0 == selectedPoint & !drawingMode & !vertexMode) {
                if (movingSegment)
                    g.setColor(0x22AA22);
                else        
                    g.setColor(0xFFAAAA);
            }
                        
            // Type codes: 1 to 3 are straight, 4 and 7 are curves computed from the right end, 5
            // and 6 curves computed from the left end; other codes draw nothing.
            int ydiff = 0;
            switch (((Integer)segmentTypes.elementAt(i)).shortValue()) {                    
                case 1:
                case 2:
                case 3:                                                  
                    // Straight segment, thickened by drawing it at the centre and one pixel up,
                    // down, left and right, clipped to the upper band.
                    g.setClip(0,contentTop,screenWidth,plotMidY-1-contentTop);
                    g.drawLine(x0,  y0,  x1, y1);
                    g.drawLine(x0,  y0-1,x1, y1-1);
                    g.drawLine(x0,  y0+1,x1, y1+1);
                    g.drawLine(x0-1,y0,  x1-1, y1);
                    g.drawLine(x0+1,y0,  x1+1, y1);
                    p1.draw(g,0xFF0000); p0.draw(g, 0xFF0000);
                    g.setClip(0,plotMidY+2,screenWidth,screenHeight-plotMidY-11-bottomBarHeight-2);     
                    g.setColor(0,0,0xFF);
                    // Lower band shows the slope as a horizontal line, scaled so a 13-pixel rise
                    // over 13 pixels gives 13: type 2 as added gives ydiff 13, one grid step above
                    // lowerSplitY, type 1 gives 0 and type 3 gives -13. Integer division
                    // truncates: a rise of 20 over 15 gives 260 / 15 = 17.
                    ydiff = ((((Vertex)curvePoints.elementAt(i)).y -
                                ((Vertex)curvePoints.elementAt(i+1)).y)*13 /
                                (((Vertex)curvePoints.elementAt(i+1)).x -
                                ((Vertex)curvePoints.elementAt(i  )).x));
                    g.drawLine(x0,
                                        lowerSplitY-ydiff,
                                        x1,
                                        lowerSplitY-ydiff);
                    g.drawLine(x0,
                                        lowerSplitY-ydiff+1,
                                        x1,
                                        lowerSplitY-ydiff+1);
                    g.drawLine(x0,
                                        lowerSplitY-ydiff-1,
                                        x1,
                                        lowerSplitY-ydiff-1);                                        
                    break;
                case 4:
                case 7:
                    // For type 4 as added ydiff is 13; for type 7 the end is 13 pixels lower, so
                    // ydiff is -13 and the value runs from -13 to 0, again starting at y0 and
                    // ending at y1.
                    ydiff = ((((Vertex)curvePoints.elementAt(i)).y -
                              ((Vertex)curvePoints.elementAt(i+1)).y));
                    int xdiff = (((Vertex)curvePoints.elementAt(i+1)).x -((Vertex)curvePoints.elementAt(i)).x);
                    int previousY = ydiff+2;
                    int x = xdiff;
                    while (x > -1) {                               
                        // The per-column value is x*x / (xdiff*xdiff) * ydiff, computed through
                        // Fixed. x counts down from xdiff to 0, so the column xdiff - x + x0 walks
                        // from x0 to x1. For a segment as added (xdiff 13, ydiff 13) the value is
                        // 13 at the first column and 0 at the last, so the curve runs from the
                        // start vertex (y0) to the end vertex (y0 - ydiff). previousY starts at
                        // ydiff + 2 and then carries the previous column's value, so each step
                        // joins the two with short lines.
                        int y = (int)new Fixed(new Fixed(x*x)).div(new Fixed(xdiff*xdiff)).mul(ydiff).value();                      
                        g.setClip(0,contentTop,screenWidth,plotMidY-1-contentTop);
                        g.drawLine(xdiff-x+x0-1,
                                             y0+(previousY)-1 -ydiff,
                                             xdiff -x +x0,
                                             y0+y-1 -ydiff);
                        g.drawLine(xdiff-x+x0-2,
                                             y0+(previousY)-1 -ydiff,
                                             xdiff -x +x0-1,
                                             y0+y-1 -ydiff);
                        g.drawLine(xdiff-x+x0-1,
                                             y0+(previousY)-2 -ydiff,
                                             xdiff -x +x0,
                                             y0+y-2 -ydiff);
                                             
                        g.drawLine(xdiff-x+x0-1,
                                             y0+(previousY) -ydiff,
                                             xdiff -x +x0,
                                             y0+y -ydiff);
                        g.drawLine(xdiff-x+x0-2,
                                             y0+(previousY)-2 -ydiff,
                                             xdiff -x +x0-1,
                                             y0+y-2 -ydiff);
                         g.drawLine(xdiff-x+x0-2,
                                             y0+(previousY) -ydiff,
                                             xdiff -x +x0-1,
                                             y0+y -ydiff);
                        int oldc = g.getColor();                            
                        g.setColor(0,0,0xFF);
                        g.setClip(0,plotMidY+2,screenWidth,screenHeight-plotMidY-11-bottomBarHeight-2);
                        g.drawLine(xdiff-x+x0,
                                             lowerSplitY-previousY,
                                            xdiff-x+1+x0,
                                            lowerSplitY-y);
                        g.drawLine(xdiff-x+1+x0,
                                             lowerSplitY-previousY,
                                            xdiff-x+2+x0,
                                            lowerSplitY-y);                                                                                
                        g.drawLine(xdiff-x+x0,
                                             lowerSplitY-previousY,
                                            xdiff-x+1+x0,
                                            lowerSplitY-y);
                        g.drawLine(xdiff-x+x0,
                                             lowerSplitY-previousY+1,
                                            xdiff-x+1+x0,
                                            lowerSplitY-y+1);
                        g.setColor(oldc);
                        previousY = y;
                        x--;
                    }                                    
                    // Vertex markers are drawn after the loop so they stay on top of the curve
                    // lines.
                    g.setColor(0xFF,0,0);
                    p1.draw(g,0xFF0000); p0.draw(g, 0xFF0000);
                    break;
                case 5:
                case 6:                                
                    // Here ydiff is the end's y minus the start's y, the opposite sign to the case
                    // above.
                    ydiff = (((Vertex)curvePoints.elementAt(i+1)).y -
                             ((Vertex)curvePoints.elementAt(i)).y);
                    xdiff = (((Vertex)curvePoints.elementAt(i+1)).x -((Vertex)curvePoints.elementAt(i)).x);
                    previousY = 1;
                    x = 0;
                    while (x <= xdiff) {                                                            
                        // This is the mirror of the loop above: x counts up from 0 to xdiff, so
                        // the column x + x0 walks from x0 to x1. As added, ydiff here is y1 - y0,
                        // which is -13 for type 5 and +13 for type 6. The value grows from 0 to
                        // ydiff, ending on the end vertex. previousY starts at 1 and then holds
                        // the previous column's value.
                        int y = (int)new Fixed(new Fixed(x*x)).div(new Fixed(xdiff*xdiff)).mul(ydiff).value();
                        g.setClip(0,contentTop,screenWidth,plotMidY-1-contentTop);
                        g.drawLine(x+x0,
                                             y0+(previousY) -1,
                                             x+1+x0,
                                             y0+y -1);                                                                                        
                        g.drawLine(x-1+x0,
                                             y0+(previousY) -1,
                                             x+x0,
                                             y0+y -1);                                                                                
                        g.drawLine(x+x0,
                                             y0+(previousY) -2,
                                             x+1+x0,
                                             y0+y -2);                                                                                        
                        g.drawLine(x+x0,
                                             y0+(previousY),
                                             x+1+x0,
                                             y0+y);
                        g.drawLine(x-1+x0,
                                             y0+(previousY)-2,
                                             x+x0,
                                             y0+y-2);                                                                                        
                        g.drawLine(x-1+x0,
                                             y0+(previousY),
                                             x+x0,
                                             y0+y);
                        int oldc = g.getColor();                            
                        g.setColor(0,0,0xFF);
                        g.setClip(0,plotMidY+2,screenWidth,screenHeight-plotMidY-11-bottomBarHeight-2);
                        g.drawLine(x+x0,lowerSplitY+previousY -1,x+1+x0,lowerSplitY+y-1);
                        g.drawLine(x+x0,lowerSplitY+previousY,x+1+x0,lowerSplitY+y);
                        g.drawLine(x-1+x0,lowerSplitY+previousY -1,x+x0,lowerSplitY+y-1);
                        g.drawLine(x+x0,lowerSplitY+previousY+1,x+x0,lowerSplitY+y+1);
                        g.setColor(oldc);
                        previousY = y;
                        x++;
                    }                                        
                    g.setColor(0xFF,0,0);
                    p1.draw(g,0xFF0000); p0.draw(g, 0xFF0000);
                    break;                
            }
        }
                                      
        if (!drawingMode && vertexMode) {
            // Only in vertex mode: a vertex being moved is drawn green, otherwise a 10 x 10 box in
            // 24.8 fixed point around it is rendered through the curve layer, whose spans resize
            // limits to the upper band.
            if (movingPoint) {
                // highlight the point being moved
                selectedPoint.draw(g,0x22AA22);
            } else {
                // mark the selected point
                curveLayer.spans= SpanBuffer.clip(
                        (selectedPoint.x-5) << 8,
                        (selectedPoint.y-5) << 8,
                        10 << 8,
                        10 << 8
                        );
                curveLayer.draw(sceneRoot);
            }
        }
      
    }
    
    /**
     * Enters vertex moving mode at the first vertex; with no segments it does nothing, so the
     * previous mode stays.
     */
    private void startMoveVertice() {
        if (!segmentTypes.isEmpty()) {
            drawingMode = false;
            selectedPoint = (Vertex)curvePoints.elementAt(0);
            selectedIndex = 0;
            movingPoint = false;
            vertexMode = true;
            repaint();
        }
    }
    
    /**
     * Enters segment moving mode on segment 0; requiring a segment guarantees curvePoints has the
     * second element read here.
     */
    private void startMoveSegment() {
        if (!segmentTypes.isEmpty()) {
            drawingMode = false;
            selectedPoint = (Vertex)curvePoints.elementAt(0);
            neighborPoint = (Vertex)curvePoints.elementAt(1);
            selectedIndex = 0;
            movingSegment = false;
            vertexMode = false;
            repaint();
        }
    }
    
    /**
     * Returns to adding segments; cursorPoint is untouched, so new segments continue from the last
     * vertex, including one that was just moved.
     */
    private void startAddSegments() {
        drawingMode = true;
        selectedPoint = (Vertex)curvePoints.elementAt(0);
        selectedIndex = 0;
        repaint();
    }
    
    /**
     * upper moves the upper axis and every vertex by 13 pixels so the curve keeps its place
     * relative to the axis; the lower band has no vertices, so only its axis moves. Screen y grows
     * downward, so up subtracts.
     */
    private void shiftPoints(boolean upper, boolean up) {
        if (upper) {
            if (up) {                
                upperSplitY -= 13;
                for(int i=0;i<curvePoints.size();i++) {
                    ((Vertex)curvePoints.elementAt(i)).y -= 13;
                }                
            } else {                
                upperSplitY += 13;
                for(int i=0;i<curvePoints.size();i++) {
                    ((Vertex)curvePoints.elementAt(i)).y += 13;
                }
            }      
        } else {
            if (up) {            
                lowerSplitY -= 13;                
            } else {                
                lowerSplitY += 13;                
            }
        }
    }
    
    /**
     * With plotMidY 145 and contentTop 18, half the upper band is 63, so upperSplitY becomes 82
     * and lowerSplitY 208. delta is how far the upper axis moved. A single vertex is placed on the
     * axis; an empty list only resets the axes. baselineY is left unchanged.
     */
    private void recenterPoints() {        
        // delta is how far the points must follow: after two upward shifts from 82, upperSplitY is
        // 56 and delta is 82 - 56 = 26, moving every vertex 26 pixels down.
        int delta = plotMidY - (plotMidY - contentTop)/2 - upperSplitY;                
        upperSplitY  = plotMidY - (plotMidY - contentTop)/2;
        lowerSplitY = plotMidY + (plotMidY - contentTop)/2;
        // A lone vertex is put on the axis rather than shifted, so an empty drawing always
        // restarts on the axis.
        if (curvePoints.size() == 1) {
            ((Vertex)curvePoints.elementAt(0)).y = upperSplitY;
        } else {        
            for(int i=0;i<curvePoints.size();i++) {
                ((Vertex)curvePoints.elementAt(i)).y += delta;
            }
        }
    }
    
    
    /**
     * A held key acts like repeated presses, so each repeat moves a vertex or segment by another
     * pixel.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
    
    /**
     * Interprets one key according to the current mode and always ends with repaint; arrow keys in
     * drawing mode only queue pendingAction, which paint applies.
     */
    protected final void keyPressed(int keyCode) {
        int gameAction;
        
        // Key codes with no game action throw IllegalArgumentException; 0 then matches no arrow
        // case and the key is handled through mapKey alone.
        try {
           gameAction = getGameAction(keyCode);
        } catch (IllegalArgumentException ie) {
            gameAction = 0;
        }
        
        // mapKey gives -9999 and -9998 for the soft keys; in every mode -9999 or 0 toggles the
        // toolbar and -9998 or * opens the main menu at index 0.
        if (toolbarOpen) {
            switch (gameAction) {
            case LEFT:
                selectedTool--;
                if (selectedTool < 0) {
                    selectedTool = 2;
                }
                break;
            case RIGHT:
                selectedTool++;
                if (selectedTool > 2) {
                    selectedTool = 0;
                }
                break;
            // FIRE closes the toolbar and starts the chosen mode; if there are no segments the two
            // move modes do not start and the previous mode remains.
            case FIRE:
                toolbarOpen = false;
                if(selectedTool == 0) {              
                    startMoveVertice();
                } else if (selectedTool == 1) {              
                    startMoveSegment();
                } else {
                    startAddSegments();
                }
                break;
            default:
            switch (mapKey(keyCode)) {
            case -9999: // toolbar
            case KEY_NUM0:                  
                toolbarOpen = !toolbarOpen;
                break;
            case -9998: // menu
            case KEY_STAR:
                menuScreen.setCurrentIndex(0);                                
                menuScreen.refresh();
                break;
            }
            }
        }
        else if (drawingMode) {        
            switch (gameAction) {
            case FIRE: // add the selected segment
                // Segment added per mode: curveMode 1 maps toolMode 3, 5, 6, 4 to types 1, 2, 3,
                // 4; curveMode 2 maps 3, 5, 6 to types 5, 6, 7, and toolMode 4 removes the last
                // segment. Every segment spans 13 pixels to the right and rises 13, stays level,
                // or falls 13.
                switch (toolMode) {
                case 3:
                    if (curveMode == 1) {
                        segmentTypes.addElement(new Integer(1));
                        cursorPoint = new Vertex(cursorPoint.x+13,cursorPoint.y);
                        curvePoints.addElement(cursorPoint);
                    } else {
                        segmentTypes.addElement(new Integer(5));                
                        cursorPoint = new Vertex(cursorPoint.x+13,cursorPoint.y-13);
                        curvePoints.addElement(cursorPoint);
                    }                                    
                    break;
                case 4:
                    if (curveMode == 1) {
                        segmentTypes.addElement(new Integer(4));     
                        cursorPoint = new Vertex(cursorPoint.x+13,cursorPoint.y-13);
                        curvePoints.addElement(cursorPoint);
                    } else {                
                        // Undo: removes the last type and point and makes the new last point the
                        // cursor. If no segment remains, that lone vertex goes back to leftMargin
                        // on the upper axis.
                        if (!segmentTypes.isEmpty()) {
                            segmentTypes.removeElementAt(segmentTypes.size()-1);
                            cursorPoint = (Vertex)curvePoints.elementAt(curvePoints.size()-2);
                            curvePoints.removeElementAt(curvePoints.size()-1);
                            if (segmentTypes.isEmpty()) {
                                cursorPoint.x = leftMargin;
                                cursorPoint.y = (upperSplitY);
                            }
                        }
                    }
                    break;
                case 5:
                    if (curveMode == 1) {
                        segmentTypes.addElement(new Integer(2));
                        cursorPoint = new Vertex(cursorPoint.x+13,cursorPoint.y-13);
                        curvePoints.addElement(cursorPoint);
                    } else {
                        segmentTypes.addElement(new Integer(6));     
                        cursorPoint = new Vertex(cursorPoint.x+13,cursorPoint.y+13);
                        curvePoints.addElement(cursorPoint);
                    }                                    
                    break;
                case 6:
                    if (curveMode == 1) {
                        segmentTypes.addElement(new Integer(3));
                        cursorPoint = new Vertex(cursorPoint.x+13,cursorPoint.y+13);
                        curvePoints.addElement(cursorPoint);                                    
                    } else {
                        segmentTypes.addElement(new Integer(7));     
                        cursorPoint = new Vertex(cursorPoint.x+13,cursorPoint.y+13);
                        curvePoints.addElement(cursorPoint);
                    }                                    
                        
                    break;                    
                }                
                // Clearing the queue keeps a FIRE from also applying an arrow key pressed before
                // it.
                pendingAction = 0;             
                break;
            // Arrow keys only record which action paint should apply next.
            case UP:                
                pendingAction = 1;          
                break;
            case LEFT:                
                pendingAction = 3;          
                break;
            case RIGHT:                
                pendingAction = 4;          
                break;
            case DOWN:                
                pendingAction = 2;          
                break;
            default:
            switch (mapKey(keyCode)) {            
            case -9999: // toolbar
            case KEY_NUM0:       
                toolbarOpen = !toolbarOpen;
                break;
            case -9998: // menu
            case KEY_STAR:
                menuScreen.setCurrentIndex(0);                                
                menuScreen.refresh();
                break;  
            // Keys 1 and 7 move the lower axis up or down, 3 and 9 the upper axis with the curve,
            // and # recenters both axes.
            case KEY_NUM7:                    
                shiftPoints(false,false);          
                break;                  
            case KEY_NUM1:                    
                shiftPoints(false,true);          
                break;
            case KEY_NUM3:                    
                shiftPoints(true,true);          
                break;            
            case KEY_NUM9:                    
                shiftPoints(true,false);
                break; 
            case KEY_POUND:                                
                recenterPoints();
                break;
            }
            }
        }
        else if (vertexMode) {
            if (!movingPoint) {
                // LEFT and RIGHT cycle through all vertices, wrapping from the first to the last
                // and back.
                int lastIndex = curvePoints.size()-1;                                
                switch (gameAction) {
                case UP:
                case DOWN:
                    break;
                case LEFT:
                    if (selectedIndex == 0) {
                        selectedIndex = lastIndex;
                        selectedPoint = (Vertex)curvePoints.elementAt(selectedIndex);
                    } else {
                        selectedIndex--;
                        selectedPoint = (Vertex)curvePoints.elementAt(selectedIndex);
                    }
                    break;
                case RIGHT:
                    if (selectedIndex == lastIndex) {
                        selectedIndex = 0;
                        selectedPoint = (Vertex)curvePoints.elementAt(selectedIndex);
                    } else {
                        selectedIndex++;
                        selectedPoint = (Vertex)curvePoints.elementAt(selectedIndex);
                    }
                    break;
                case FIRE: // toggle moving the selected point
                    movingPoint = !movingPoint;                            
                    break;
                    default:
                    switch (mapKey(keyCode)) {
                    case -9999: // toolbar
                    case KEY_NUM0:
                                toolbarOpen = !toolbarOpen;
                        break;
                    case -9998: // menu
                    case KEY_STAR:
                    menuScreen.setCurrentIndex(0);                                
                    menuScreen.refresh();
                    break;  
                    case KEY_POUND:                                
                        recenterPoints();
                        break;
                    }
                    }
            } else {
                // Vertical moves are not limited; horizontal moves below keep every vertex
                // strictly between its neighbours.
                switch (gameAction) {
                case UP:
                    selectedPoint.y = selectedPoint.y - 1;
                    break;
                case DOWN:
                    selectedPoint.y = selectedPoint.y + 1;
                    break;
                case LEFT:
                    // The first vertex can only move left while x stays right of leftMargin, so a
                    // vertex starting at leftMargin cannot move left. Any other vertex stays
                    // strictly right of its predecessor.
                    if (selectedIndex == 0) {                                            
                        if (selectedPoint.x - 1 > leftMargin) 
                            selectedPoint.x = selectedPoint.x - 1;
                    } else {                                            
                        if (selectedPoint.x - 1 > ((Vertex)curvePoints.elementAt(selectedIndex-1)).x)
                            selectedPoint.x = selectedPoint.x - 1;
                    }
                    break;
                case RIGHT:
                    // The last vertex may move right without limit; any other stops one pixel
                    // short of its successor, e.g. with the successor at x 45 a vertex at 44 does
                    // not move.
                    if (selectedIndex == curvePoints.size()-1) {                         
                            selectedPoint.x = selectedPoint.x + 1;
                    } else {
                        if (selectedPoint.x + 1 <
                                 ((Vertex)curvePoints.elementAt(selectedIndex+1)).x
                            )
                            
                        selectedPoint.x = selectedPoint.x + 1;
                    }
                    break;
                case FIRE:
                    movingPoint = !movingPoint;                            
                    break;
                default:
                switch (mapKey(keyCode)) {
                case -9999: // toolbar
                case KEY_NUM0:                                        
                            toolbarOpen = !toolbarOpen;
                    break;
                case -9998: // menu
                case KEY_STAR:
                menuScreen.setCurrentIndex(0);                                
                menuScreen.refresh();
                break;
                case KEY_POUND:                                
                    recenterPoints();
                    break;
                }
                }
            }
        } else {        
            if (!movingSegment) {
                // lastIndex is the index of the last segment, one less than the last vertex, since
                // segment i joins vertices i and i + 1.
                int lastIndex = curvePoints.size()-2;            
                switch (gameAction) {
                case UP:
                case DOWN:
                    break;
                case RIGHT:
                    if (selectedIndex == lastIndex) {
                        selectedIndex = 0;
                        selectedPoint = (Vertex)curvePoints.elementAt(selectedIndex);
                        neighborPoint = (Vertex)curvePoints.elementAt(selectedIndex+1);
                    } else {
                        selectedIndex++;
                        selectedPoint = (Vertex)curvePoints.elementAt(selectedIndex);
                        neighborPoint = (Vertex)curvePoints.elementAt(selectedIndex+1);
                    }
                    break;
                case LEFT:                    
                    if (selectedIndex == 0) {
                        selectedIndex = lastIndex;
                        selectedPoint = (Vertex)curvePoints.elementAt(selectedIndex);
                        neighborPoint = (Vertex)curvePoints.elementAt(selectedIndex+1);
                    } else {
                        // The neighbour is taken before the decrement, so it becomes the old
                        // selected vertex, which is the new index + 1.
                        neighborPoint = (Vertex)curvePoints.elementAt(selectedIndex);
                        selectedIndex--;
                        selectedPoint = (Vertex)curvePoints.elementAt(selectedIndex);
                    }
                    break;
                case FIRE: // toggle section selection mode                        
                    movingSegment = !movingSegment;
                    break;
                default:
                switch (mapKey(keyCode)) {
                case -9999: // toolbar
                case KEY_NUM0:
                                toolbarOpen = !toolbarOpen;
                    break;
                case -9998: // menu
                case KEY_STAR:
                 menuScreen.setCurrentIndex(0);                                
                 menuScreen.refresh();
                 break;
                case KEY_POUND:                                
                    recenterPoints();
                    break;
                }
                }
            } else {
                // Both ends move together by one pixel, so the segment keeps its slope while the
                // segments sharing its ends change shape.
                switch (gameAction) {
                case UP:
                    selectedPoint.y = selectedPoint.y - 1;
                    neighborPoint.y = neighborPoint.y - 1;
                    break;
                case DOWN:
                    selectedPoint.y = selectedPoint.y + 1;
                    neighborPoint.y = neighborPoint.y + 1;
                    break;
                case LEFT:
                    break;
                case RIGHT:
                    break;
                case FIRE: // toggle section selection mode                        
                    movingSegment = !movingSegment;
                    break;
                default:
                    switch (mapKey(keyCode)) {
                     case -9999: // toolbar
                    case KEY_NUM0:                                 
                                toolbarOpen = !toolbarOpen;
                        break;
                     case -9998: // menu
                    case KEY_STAR:
                     menuScreen.setCurrentIndex(0);                                
                     menuScreen.refresh();
                     break;
                    case KEY_POUND:                                
                        recenterPoints();
                        break;
                    }
                }
            }
        }
        repaint();
    }
    
        
    /**
     * Rebuilds buffers and layout only when there is no buffer yet, the width changed, or the
     * height grew; a smaller height with the same width changes nothing.
     */
    public final void resize(int w, int h, boolean preserveContent) {
        if (!initialized)
            return;
        if (pixelBuffer == null || w != screenWidth || h > screenHeight) {
            screenWidth = w;
            screenHeight = h;
            // With an equal pixel count the buffers are only cleared; layout, axes and toolbar
            // rectangles keep their previous values.
            if (pixelBuffer != null && screenWidth * screenHeight == pixelBuffer.length) {
                for (int i=0;i < pixelBuffer.length;i++) {
                    pixelBuffer[i] = 0;
                }
            } else {
                pixelBuffer = null;
                frameBuffer = null;
                System.gc();
                
                // Allocation is retried after a garbage collection and a 500 ms pause for as long
                // as an OutOfMemoryError occurs; a buffer that succeeded is kept, and only the
                // missing one is allocated again.
                boolean failed;
                
                // retry allocation until enough memory is free
                do {
                    failed = false;
                    try {                        
                        if (pixelBuffer == null)
                            pixelBuffer = new int[screenWidth*screenHeight];
                        if (frameBuffer == null) { 
                            frameBuffer = new Bitmap(screenWidth, screenHeight);
                        }            
                    } catch (OutOfMemoryError outm) {
                        try {
                            System.gc();
                            Thread.sleep(500);
                            failed = true;
                        } catch (Exception ie) {
                            System.err.println("Thread error: "+ie);
                        }
                    }                                                        
                } while (failed);
                
                // Binding boundsList to frameBuffer makes the scene render into frameBuffer's
                // pixels; the menu screen receives both the background and the scene pixels.
                sceneRoot.limitX = frameBuffer.width;
                sceneRoot.limitY = frameBuffer.height;
                sceneRoot.boundsList.bind(frameBuffer);
                if (menuScreen != null)
                    menuScreen.setBuffers(pixelBuffer,sceneRoot.boundsList.pixels());
                                
                // setup plot area dimensions
                layoutScreen(17);                
                
                // Same geometry as in the constructor, so e.g. a 240 x 320 screen again gives axes
                // at 82 and 208 and a divider at 145.
                halfPlotWidth  = plotWidth / 2;
                plotMidY = plotHeight / 2;
                plotWidth  = halfPlotWidth << 1;
                plotHeight = plotMidY << 1;
                upperSplitY  = contentTop + plotMidY - plotHeight / 4;
                lowerSplitY  = contentTop + plotMidY + plotHeight / 4;
                plotMidY += contentTop;
                // move the points to the new baseline
                int oldBaseLine = baselineY;                
                // Points keep their height above the baseline: if baselineY moves from 82 to 100,
                // each vertex is moved 18 pixels down.
                baselineY = plotMidY - plotHeight / 4; 
                int listLength = curvePoints.size();
                for(int i=0;i < listLength;i++) {
                    ((Vertex)curvePoints.elementAt(i)).y -= oldBaseLine;
                    ((Vertex)curvePoints.elementAt(i)).y += baselineY;
                }                         
                // Button rectangles in 24.8 fixed point, 21-pixel columns from the left edge L of
                // the centred button image: about L to L + 20, L + 22 to L + 43, L + 45 to L + 65
                // and L + 67 to L + 88, 16 rows tall, the second row 18 pixels lower.
                toolbarButtons = new SpanBuffer[8];                
                toolbarButtons[0] = SpanBuffer.rect(    
                    (screenWidth/2 - buttonsImage.getWidth()/2) << 8,
                    ((screenHeight-11-bottomBarHeight +1)<<8),
                    (screenWidth/2 - buttonsImage.getWidth()/2 + 21-1) << 8,
                    (screenHeight-11-bottomBarHeight +1+16)<<8);
                toolbarButtons[1] = SpanBuffer.rect(    
                    (screenWidth/2 - buttonsImage.getWidth()/2 +21+1) << 8,
                    ((screenHeight-11-bottomBarHeight +1)<<8),
                    (screenWidth/2 - buttonsImage.getWidth()/2 + 21 +21+1) << 8,
                    (screenHeight-11-bottomBarHeight +1+16)<<8);                    
                toolbarButtons[2] = SpanBuffer.rect(    
                    (screenWidth/2 - buttonsImage.getWidth()/2 +3+21*2) << 8,
                    ((screenHeight-11-bottomBarHeight +1)<<8),
                    (screenWidth/2 - buttonsImage.getWidth()/2 +2+ 21*3) << 8,
                    (screenHeight-11-bottomBarHeight +1+16)<<8);                    
                toolbarButtons[3] = SpanBuffer.rect(    
                    (screenWidth/2 - buttonsImage.getWidth()/2 +4+21*3) << 8,
                    ((screenHeight-11-bottomBarHeight +1)<<8),
                    (screenWidth/2 - buttonsImage.getWidth()/2 +4+ 21*4) << 8,
                    (screenHeight-11-bottomBarHeight +1+16)<<8);                                                      
                // lines
                toolbarButtons[4] = SpanBuffer.rect(    
                    (screenWidth/2 - buttonsImage.getWidth()/2) << 8,
                    ((screenHeight-11-bottomBarHeight +1+16+2)<<8),
                    (screenWidth/2 - buttonsImage.getWidth()/2 + 21-1) << 8,
                    (screenHeight-11-bottomBarHeight +1+16+16+2)<<8);
                toolbarButtons[5] = SpanBuffer.rect(    
                    (screenWidth/2 - buttonsImage.getWidth()/2 +21+1) << 8,
                    ((screenHeight-11-bottomBarHeight +1+16+2)<<8),
                    (screenWidth/2 - buttonsImage.getWidth()/2 +21 +21+1) << 8,
                    (screenHeight-11-bottomBarHeight +1+16+16+2)<<8);                    
                toolbarButtons[6] = SpanBuffer.rect(    
                    (screenWidth/2 - buttonsImage.getWidth()/2 +3+21*2) << 8,
                    ((screenHeight-11-bottomBarHeight +1+16+2)<<8),
                    (screenWidth/2 - buttonsImage.getWidth()/2 +2+ 21*3) << 8,
                    (screenHeight-11-bottomBarHeight +1+16+16+2)<<8);                    
                toolbarButtons[7] = SpanBuffer.rect(    
                    (screenWidth/2 - buttonsImage.getWidth()/2 +4+21*3) << 8,
                    ((screenHeight-11-bottomBarHeight +1+16+2)<<8),
                    (screenWidth/2 - buttonsImage.getWidth()/2 +3+ 21*4) << 8,
                    (screenHeight-11-bottomBarHeight +1+16+16+2)<<8);                                              
            }
            // Runs for both branches above, so the renderer limits always match the new screen
            // size.
            sceneRoot.limitX = frameBuffer.width = screenWidth;
            sceneRoot.limitY = frameBuffer.height = screenHeight;            
            // These layers span the whole screen with a one-pixel margin (-256 is -1 pixel in
            // 24.8); the curve layer is confined to the upper band, two pixels inside its edges.
            gridLayer.spans = SpanBuffer.rect(-256,-256,screenWidth<<8,screenHeight<<8);
            gridLayer.bounds = gridLayer.spans.getBounds();
            cursorLayer.spans = SpanBuffer.rect(-256,-256,screenWidth<<8,screenHeight<<8);
            cursorLayer.bounds = cursorLayer.spans.getBounds();
            selectionLayer.spans = SpanBuffer.rect(-256,-256,screenWidth<<8,screenHeight<<8);
            selectionLayer.bounds = cursorLayer.spans.getBounds();
            curveLayer.spans = SpanBuffer.rect(0,(contentTop+2)<<8,
                                               screenWidth<<8, (plotMidY-2)<<8);
            curveLayer.bounds = curveLayer.spans.getBounds();
            
            // Header built only when the background image loaded: blue band with a light line at y
            // 16, the background image, a dark blue tab below it and a black line; its pixels
            // become the start of pixelBuffer.
            if (backgroundImage != null) {                                
                headerImage = Image.createImage(screenWidth,17+itemHeight+2);
                Graphics g2 = headerImage.getGraphics();
                g2.setClip(0, 0, screenWidth, screenHeight);
                g2.setColor(0x8BBCE6);
                g2.fillRect(0,0,screenWidth,16);
                g2.setColor(0xAFD0ED);
                g2.drawLine(0,16,screenWidth,16);                                
                g2.drawImage(backgroundImage,0,0,Graphics.TOP | Graphics.LEFT);                
                // draw sketch2go tab
                g2.setColor(0x006EB9);
                g2.fillRect(0,17,screenWidth, itemHeight+2);
                g2.setColor(0x000000);
                g2.fillRect(0,17+(itemHeight+2),screenWidth, 1);
                // bottombar
                g2.setColor(0xEDEDED);                
                g2.fillRect(0,screenHeight-11, screenWidth, 11);
                headerImage.getRGB(pixelBuffer,0,headerImage.getWidth(),0,0,headerImage.getWidth(),headerImage.getHeight());                

                // An 11-pixel grey strip fills the last rows of pixelBuffer, which paint then
                // copies into every frame.
                Image stripImage = Image.createImage(screenWidth,11);
                Graphics g3 = stripImage.getGraphics();
                g3.setColor(0xEDEDED);
                g3.fillRect(0,0,screenWidth,11);
                stripImage.getRGB(pixelBuffer,
                    pixelBuffer.length-stripImage.getWidth()*stripImage.getHeight(),
                    stripImage.getWidth(),0,0,stripImage.getWidth(),stripImage.getHeight());
                // bottomBarImage shares stripImage, which is repainted with the logo only after its
                // plain pixels were copied into pixelBuffer. So ordinary frames get the plain
                // strip, while frames with the toolbar open get the logo version.
                if (logoImage != null) {
                    bottomBarImage = stripImage;
                g3.setColor(0xFF6AAAFF);
                g3.fillRect(0,0,screenWidth,11);
                    g3.drawImage(logoImage,screenWidth/2,0,Graphics.TOP | Graphics.HCENTER);
                }
                // Overrides the 18 set by layoutScreen(17) above; the axis positions computed
                // earlier still use 18.
                contentTop = 17;                
            }
            // The whole screen is marked dirty so the scene is rendered in full before the next
            // paint.
            sceneRoot.shape = rootGroup;
            sceneRoot.dirtyBounds.minX = sceneRoot.dirtyBounds.minY = 0;
            sceneRoot.dirtyBounds.maxX = sceneRoot.limitX;
            sceneRoot.dirtyBounds.maxY = sceneRoot.limitY;
            sceneRoot.update();
            // sizeChanged passes true once the menu screen exists, so the menu buffers are resized
            // along with this screen.
            if (preserveContent && menuScreen != null) {
                menuScreen.resize(screenWidth,screenHeight,false);
            }
        }
    }
    
    /**
     * The platform calls this when the screen size changes; showNotify also calls it when the
     * buffers are missing.
     */
    protected final void sizeChanged(int w, int h) {
        resize(w,h,menuScreen != null);
    }
                  

    /**
     * contentTop is one below the header; showMenu passes a taller header so the grid layer starts
     * below the menu tab.
     */
    private void layoutScreen(int headerHeight) {
        contentTop   = headerHeight + 1;                
        plotWidth  = screenWidth;
        DrawingScreen.headerHeight = headerHeight;
        plotHeight = screenHeight-bottomBarHeight - contentTop - 11;
        // The grid layer may not exist yet during construction; its span runs from three pixels
        // below contentTop to two above the grey strip.
        if (gridLayer != null) {
            gridLayer.spans = SpanBuffer.rect(0,(contentTop+3)<<8,
                                              screenWidth<<8,
                                              (screenHeight-11-2)<<8);
            gridLayer.bounds = gridLayer.spans.getBounds();
        }
    }
      
    /**
     * A stored drawing has segmentTypes.length segment types and one more point than that. x is
     * stored relative to leftMargin and y upward from baselineY, so a stored y of 30 becomes
     * baselineY - 30. If the slot is null, only the layout is reset.
     */
    public final void loadDrawing(AnswerList store, int index) {        
        AnswerItem slot = (AnswerItem)store.slots[index];
        if (slot != null) {
            // Points and types are read from gameState, while the count comes from slot.state, so
            // both must describe the same drawing.
            GameState gameState = new GameState(slot.state);
            cursorPoint.x = leftMargin;
            // The lists are cleared before recenterPoints, so it only resets the axes and moves no
            // points.
            cursorPoint.y = plotMidY - (plotMidY - contentTop) / 2;
            segmentTypes.removeAllElements();
            curvePoints.removeAllElements();
            recenterPoints();
            drawingMode = true;
            int length = slot.state.segmentTypes.length;
            int offset=0;
            for (offset=0;offset<length;offset++) {            
                int x0 = gameState.points[offset].x;
                int y0 = gameState.points[offset].y;                                
                int type = gameState.segmentTypes[offset];
                segmentTypes.addElement(new Integer(type));
                // Example: a stored point (13, 13) with baselineY 82 becomes the vertex (32, 69).
                cursorPoint = new Vertex(x0+leftMargin,baselineY-y0);
                curvePoints.addElement(cursorPoint);                                
            }
            // After the loop offset equals the segment count, so this reads the extra final point.
            cursorPoint = new Vertex(gameState.points[offset].x+leftMargin,baselineY-gameState.points[offset].y);
            curvePoints.addElement(cursorPoint);        
            // For inbox items, the unread flag is set until the drawing is loaded; loading clears
            // it and tells the store.
            if (slot.unread) {
                slot.unread = false;
                store.markRead(index);
            }
        }
        layoutScreen(17);        
    }
    
    /**
     * Replaces whatever is at index with the current drawing; any exception is caught and ignored,
     * so a failed save gives no message.
     */
    public final void saveDrawing(ItemList store, int index) {
        try {
            if (store.slots[index] != null) store.removeAt(index);
            AnswerItem item = new AnswerItem(buildMessage());                                    
            item.unread = false;
            item.index = index;
            store.add(item);            
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Skips forward over empty slots and removes the first occupied one: with slot 2 empty and
     * slot 3 used, index 2 removes slot 3. Exceptions from the removal are ignored.
     */
    private static void deleteEntry(AnswerList store, int index) {
        while (store.slots[index] == null) index++;
        try {
            if (store.slots[index] != null) store.removeAt(index);
        } catch (Exception e) {
            
        }
    }
        
    /**
     * Parses a serialized drawing and counts its segments, e.g. "5 fragments" for five segment
     * types.
     */
    private static String fragmentCountText(String drawing) {
        GameState state = new GameState(drawing);
        StringBuffer sb = new StringBuffer(10);
        sb.append(state.segmentTypes.length).append(" fragments");
        return sb.toString();
    }
    
    /**
     * Wraps the current vertices and segment types with the user's name as label, for saving or
     * sending.
     */
    public final GameState buildMessage() {
        GameState drawing = new GameState(curvePoints,segmentTypes);
        drawing.label = ScoreItem.userName;
        return drawing;
    }
    
    /**
     * Handles alert answers and message events by type code; data, source and timestamp are read
     * only for an incoming drawing.
     */
    public final void HandleEvent(int type, Object data, Object source, Object timestamp) {
        switch (type) {
        case 10004: // deletion confirmed
            // Menu 3 is the inbox message options: after deleting, stay on the inbox list while
            // drawings remain, otherwise fall back to the SMS center menu.
            if (menuScreen.currentIndex() == 3) {
                refreshPending = true;
                showMenu();
                deleteEntry(inboxStore,pendingInboxIndex);
                refreshInboxMenu();
                menuScreen.setSelection(0);
                if (!inboxStore.isEmpty()) { // non-empty - stick with inbox menu
                    menuScreen.setCurrentIndex(2);
                    menuScreen.refresh();
                } else { // back to the SMS center menu
                    menuScreen.setCurrentIndex(1);
                    menuScreen.refresh();
                }
                menuScreen.setCurrentIndex(inboxStore.isEmpty() ? 1 : 2);
            } else if (menuScreen.currentIndex() == 6) {
                // Menu 6 is the archive delete list: the selection moves up one row, or with an
                // empty archive the archive menu reopens.
                deleteEntry(archiveStore,pendingArchiveIndex);
                refreshArchiveMenu();
                // Slide selected index back to one level
                if (!archiveStore.isEmpty()) { // non-empty - stick with delete list
                    menuScreen.setSelection(menuScreen.getSelection()-1);
                } else { // back to archive menu
                    menuScreen.setSelection(0);
                    menuScreen.setCurrentIndex(4);
                    menuScreen.refresh();
                }
                menuScreen.setCurrentIndex(archiveStore.isEmpty() ? 4 : 6);
            }
            // Returns the display from the confirmation alert to the menu.
            display.setCurrent(menuScreen);
            break;
        case 10005: // deletion cancelled
            display.setCurrent(menuScreen);
            break;
        // Answer to the new-drawing alert: resets the pending count and opens the refreshed inbox.
        case 10006: // open the inbox
            // clear alert
            AlertHandler.pendingCount = 0;
            // force a refresh of the inbox list
            refreshPending = true;
            showMenu();
            break;
        case 10007: // stay on the drawing screen
            // clear alert
            AlertHandler.pendingCount = 0;
            // return to drawing screen
            display.setCurrent(this);
            break;
        // Incoming drawing: data is its serialized text, source the sender text and timestamp a
        // Date. An empty label becomes the sender; a label "Ann" from sender "555" becomes "Ann
        // (555)".
        case 10008:
            GameState drawing = new GameState((String)data);
            String sourceText = (String)source;
            Date timestampDate = (Date)timestamp;
            if (drawing.label.equals(""))
                drawing.label = sourceText;
            else {
                drawing.label += (" ("+sourceText+")");
            }
            drawing.timestamp = new Date(timestampDate.getTime());
            sourceText = drawing.label;
            
            int index = -1;
            int freeSlot = -1;
            // Stored in the first free inbox slot; with none, index stays -1 and the inbox-full
            // alert is shown below.
            if ((freeSlot = inboxStore.findFreeSlot(0)) == -1) {
                index = -1;
            } else {                
                if (inboxStore.slots[freeSlot] != null) inboxStore.removeAt(freeSlot);
                AnswerItem item = new AnswerItem(drawing);                                    
                item.index = freeSlot;
                inboxStore.add(item);
                refreshPending = true;
                index = freeSlot;
            }
            
            // A drawing arriving during the splash screen ends it; on first run, with no setup
            // record in slot 0, no alert follows.
            if (MathGraph.splashScreen != null && MathGraph.splashScreen.isShown()) {
                boolean firstTime = (MathGraph.setupStore.slots[0] == null);
                MathGraph.instance.splashFinished();
                if (firstTime)
                    return;
            }
            if (index >= 0) {
                AlertHandler alert = new AlertHandler((short) 2,this);
                String alertText;
                // The first new drawing names its sender; later ones show a count, e.g.
                // pendingCount 2 gives "There are 3 new drawings".
                if (AlertHandler.pendingCount < 1) {                    
                    alertText = "A new drawing was recived from "+
                                sourceText+" and added to the inbox.";                    
                } else {
                    alertText = "There are "+(AlertHandler.pendingCount+1)+
                                " new drawings in your inbox.";
                }
                alert.showAlert("New Drawing Recieved",alertText);
            } else {                
                AlertHandler.createAlert("SMS Inbox Full!",
                    "A new drawing sent by "+sourceText+" was discarded - "+
                    "Delete items from the inbox!",Alert.FOREVER,
                    AlertType.ERROR,this);                
            }
            break;
        // Send results are reported in alerts that close after 2000 ms.
        case 10009: // drawing sent
            AlertHandler.createAlert("Message Sent",
                    "Drawing Successfully Sent",2000,AlertType.INFO,this);                
            break;
        case 10010: // link sent
            AlertHandler.createAlert("Message Sent",
                    "Link Successfully Sent",2000,AlertType.INFO,this);                                
            break;
        case 10011: // sending error            
            AlertHandler.createAlert("Error",
                    "Sending Failed",2000,AlertType.ERROR,this);            
            break;
        }
    }

    
    /**
     * Rebuilds the inbox list (menu 2) newest first: row i shows slot count - i, so with three
     * drawings row 1 is slot 2 and row 3 is slot 0, matching count - sel in handleCommand.
     */
    public final void refreshInboxMenu() {
        if (menuScreen == null || (menuScreen.menuAt(2)) == null) return;
        // The row count is capped at the store's capacity.
        int length = inboxStore.count;
        if (length > inboxStore.capacity)
            length = inboxStore.capacity;                
        if (inboxStore.isEmpty()) {
            inboxMenuItems[1] = "Inbox (empty)";
        } else if (inboxStore.isFull()) {
            inboxMenuItems[1] = "Inbox (full)";
        } else {
            inboxMenuItems[1] = "Inbox";                    
        }
        
        menuScreen.menuAt(2).lines = new String[length+1];
        menuScreen.menuAt(2).cells = new String[2][length+1];
        menuScreen.menuAt(2).lines[0] = "return";
        menuScreen.menuAt(2).cells[0][0] = null;
        menuScreen.menuAt(2).cells[1][0] = null;        
        for (int i=1; i <= inboxStore.capacity && length > 0; i++) {
            int pos = inboxStore.count-i;
            if (inboxStore.slots[pos] == null) continue;
            GameState curDrawing = ((AnswerItem)inboxStore.slots[pos]).state;
            Calendar ts = Calendar.getInstance();
            ts.setTime(curDrawing.timestamp);                    
            menuScreen.menuAt(2).lines[i] = ""+i+") "+
                             fragmentCountText(((AnswerItem)inboxStore.slots[pos]).
                                                state.serialize());
            // Second line of a row: the drawing's label; the third holds date and time, both
            // indented by four spaces.
            menuScreen.menuAt(2).cells[0][i] = "    "+
                             ((AnswerItem)inboxStore.slots[pos]).
                                                state.label;
            StringBuffer tdate = new StringBuffer();
            // ScoreItem.dateFormat picks the date order: 1 gives month.day.year, 2 gives
            // year.month.day, anything else gives day.month.year. Calendar.MONTH is zero-based,
            // hence the + 1.
            switch (ScoreItem.dateFormat) {
            case 1:
                tdate.append(ts.get(Calendar.MONTH)+1).append(".").
                      append(ts.get(Calendar.DATE)).append(".").
                      append(ts.get(Calendar.YEAR));
                break;
            case 2:
                tdate.append(ts.get(Calendar.YEAR)).append(".").
                      append(ts.get(Calendar.MONTH)+1).append(".").
                      append(ts.get(Calendar.DATE));
                break;
            default:
                tdate.append(ts.get(Calendar.DATE)).append(".").
                      append(ts.get(Calendar.MONTH)+1).append(".").
                      append(ts.get(Calendar.YEAR));
                break;
            }
            // Minutes are padded to two digits; with timeFormat 1, 13:07 shows as 1:07 and 0:30 as
            // 12:30.
            StringBuffer ttime = new StringBuffer();
            String minuteText = ""+ts.get(Calendar.MINUTE);
            int hour = ts.get(Calendar.HOUR_OF_DAY);
            // When ScoreItem.timeFormat is 1, the hour uses a 12-hour clock where both 0 and 12 show
            // as 12.
            if (ScoreItem.timeFormat==1) {
                hour = hour%12;
                if (hour == 0)
                    hour = 12;
            }
            if (minuteText.length() == 1)
                minuteText = '0'+minuteText;
            ttime.append(hour).append(":").append(minuteText);
            menuScreen.menuAt(2).cells[1][i] = "    "+tdate.toString()+" "+
                                                              ttime.toString();
            length--;
        }
        // Row colours use the same reversal: slot i - 1 colours row length - i. A row is blue
        // while the item's unread flag is set (cleared when loadDrawing opens it) and black
        // otherwise; the return row is grey.
        int[] rowColors = new int[inboxStore.count+1];
        // The return row is grey; the other colours follow the rule in the comment above.
        rowColors[0] = 0xFF888888;
        length = menuScreen.menuAt(2).lines.length;
        for (int i=1; i < length; i++) {
            if (((AnswerItem)inboxStore.slots[i-1]).unread)
                rowColors[length-i] = 0xFF0000FF;
            else
                rowColors[length-i] = 0xFF000000;
        } 
        menuScreen.menuAt(2).rowColors = rowColors;
        refreshPending = false;
    }
            
    
    /**
     * Rebuilds the archive load list (menu 5) and shares the same rows with the delete list (menu
     * 6), so both always show the same drawings in the same order.
     */
    private void refreshArchiveMenu() {                
        int length = archiveStore.count;
        if (length > archiveStore.capacity)
            length = archiveStore.capacity;
        
        if (archiveStore.isEmpty()) {
            archiveMenuItems[1] = "Load (archive empty)";
        } else if
            (archiveStore.isFull()) {
                archiveMenuItems[1] = "Load (archive full)";
        } else {
            archiveMenuItems[1] = "Load";                    
        }
        menuScreen.menuAt(5).lines = new String[length+1];
        menuScreen.menuAt(5).lines[0] = "return";
        for (int i=0; i < archiveStore.capacity && length > 0; i++) {
            if (archiveStore.slots[i] == null) continue;
            // Slot i goes to row lines.length - i - 1: with three drawings slot 0 is row 3 and
            // slot 2 row 1, matching count - sel when loading or deleting.
            int row = menuScreen.menuAt(5).lines.length-i-1;
            menuScreen.menuAt(5).lines[row] =
                fragmentCountText(((AnswerItem)archiveStore.slots[i]).
                                                state.serialize());
            length--;
        }     
        menuScreen.menuAt(6).lines = menuScreen.menuAt(5).lines;
    }
    
    
    /**
     * Opens the inbox list below a taller header, refreshing it first if stale; without a menu
     * screen the request is saved for showNotify.
     */
    private void showMenu() {
        layoutScreen(17+itemHeight+1);
        if (menuScreen != null) {
            if (refreshPending) {
                refreshInboxMenu();
            }            
            menuScreen.setCurrentIndex(2);
            menuScreen.refresh();
        } else {
            // Making this canvas current leads to showNotify, which builds the menus and then
            // opens the inbox.
            pendingCommand = 2;
            display.setCurrent(this);
        }
    }
    
    
    /**
     * FIRE acts on the selected row of the current menu; other keys are handled as soft keys, # or
     * *.
     */
    public final void handleCommand(int keyCode) {
        switch (getGameAction(keyCode)) {
        case FIRE:
            {
            // menu item selected by user            
            int sel = menuScreen.getSelection();
            int menu = 0;
            if ((menu = menuScreen.currentIndex()) == 0) {
                // Main menu rows 4 to 6 are remapped to 6 to 8: Help at row 4 becomes 6, About 7
                // and Quit 8, so the values 4 and 5 are never reached.
                if (sel >= 4)
                    sel++;
                if (sel >= 5)
                    sel++;
                if (sel == 0) {                    
                    menuScreen.show(this);
                } else if (sel == 1) {
                    // refresh the inbox list if it is stale
                    if (refreshPending) {
                        refreshInboxMenu();
                    }                    
                    menuScreen.setCurrentIndex(1);
                } else if (sel == 2) {                    
                    // The archive store is opened and its lists built the first time the archive
                    // is visited, or whenever archiveStale is set.
                    if (archiveStale) {
                        if (archiveStore == null) {
                            archiveStore = new AnswerList("archive_db", MathGraph.MAX_ARCHIVE_RMS_SIZE);
                        }
                        refreshArchiveMenu();
                        archiveStale = false;
                    }                    
                    menuScreen.setCurrentIndex(4);
                } else if (sel == 3) {
                    menuScreen.show(MathGraph.instance.get_formSetup());
                } else if (sel != 4 && sel != 5) {
                    if (sel == 6) {
                        menuScreen.show(MathGraph.instance.get_Help_Form());                    
                    } else if (sel == 7) {
                        menuScreen.show(MathGraph.instance.get_About_Form());                
                    } else if (sel == 8) {
                        MathGraph.instance.exit();
                    }
                }
            }
            else if (menu == 1) { // SMS center menu
                // SMS center: row 1 opens the inbox only when it holds drawings; rows 2 and 3 show
                // the sending forms.
                if (sel == 0) {
                    menuScreen.setCurrentIndex(0);
                }
                else if (sel == 1) {
                    // open the inbox unless it is empty
                    if (!inboxStore.isEmpty()) {
                        showMenu();
                    }
                } else if (sel == 2) { // send drawing menu
                    menuScreen.show(MathGraph.instance.getSendDrawingForm());
                } else if (sel == 3) {
                    menuScreen.show(MathGraph.instance.getSendSketchForm());
                }
            } else if (menu == 3) { // load or delete the selected inbox drawing                
                // Message options for the inbox drawing chosen with the right key, whose slot is
                // pendingInboxIndex; delete waits for the confirmation alert.
                if (sel == 0) { // return arrow selected
                    menuScreen.setCurrentIndex(2);
                }
                else if (sel == 1) { // load selected
                    refreshPending = true;
                    loadDrawing(inboxStore,pendingInboxIndex);                   
                    menuScreen.show(this);
                } else if (sel == 2) { // delete entry
                    AlertHandler alert = new AlertHandler((short) 3,this);
                    alert.showAlert("Confirmation", "Are You Sure?");
                }
            } else if (menu == 2) { // inbox list
                if (sel == 0) { // return arrow selected
                    menuScreen.setCurrentIndex(1);
                }
                else { // drawing was selected                    
                    // Loading marks the inbox list stale because loading clears the unread flag
                    // used for row colours.
                    refreshPending = true;
                    loadDrawing(inboxStore, inboxStore.count-sel);
                    menuScreen.show(this);
                }
            }  else if (menu == 4) { // archive menu            
                if (sel == 0) { // return arrow selected
                    menuScreen.setCurrentIndex(0);
                } else if (sel == 1) { // load menu
                    if (!archiveStore.isEmpty()) {                        
                        menuScreen.setCurrentIndex(5);                    
                    }                                               
                }    
                else if (sel == 2) { // save current        
                    // register and save current drawing
                    int freeSlot = -1;
                    // Saves into the first free archive slot; a full archive shows a 4-second
                    // error alert and returns without closing the menu.
                    if ((freeSlot = archiveStore.findFreeSlot(0)) == -1) {                        
                        AlertHandler.createAlert("Error Saving",
                               "No more saving space - please delete some drawings",
                               4000,AlertType.ERROR,this);
                        return;
                    }                    
                    saveDrawing(archiveStore,freeSlot);
                    refreshArchiveMenu();
                    menuScreen.show(this);
                }
                else if (sel == 3) { // delete menu
                    if (!archiveStore.isEmpty()) {                        
                        menuScreen.setCurrentIndex(6);                    
                    }                                        
                }
            } else if (menu == 5) { // load or cancel loading selected drawing                                
                if (sel == 0) { // return arrow selected
                    menuScreen.setCurrentIndex(4);
                }
                else { // drawing was selected                    
                    // Same row-to-slot rule as the inbox: row sel loads slot count - sel.
                    loadDrawing(archiveStore, archiveStore.count-sel);
                    menuScreen.show(this);
                }                
            } else if (menu == 6) { // delete selected drawing                                
                if (sel == 0) { // return arrow selected
                    menuScreen.setCurrentIndex(4);
                    return;
                }
                // The slot is kept for HandleEvent, which deletes it once the confirmation alert
                // is answered.
                pendingArchiveIndex = (short)(archiveStore.count - sel);
                AlertHandler alert = new AlertHandler((short) 3,this);
                alert.showAlert("Confirmation", "Are You Sure?");                
            }
            }
            break;
        default: // other keys
            {
                int key = mapKey(keyCode),
                    menu = 0;
                // On the main menu both soft keys return to the drawing; on the other menus the
                // right key returns and the left key opens the main menu.
                if ((menu = menuScreen.currentIndex()) == 0) { // main              
                    switch (key) {
                    case -9999:
                    case KEY_POUND:
                        menuScreen.show(this);
                        break;
                    case -9998:
                    case KEY_STAR:
                        menuScreen.show(this);
                        break;
                    }
                } else if (menu == 5 || menu == 4 || menu == 3
                            || menu == 1 || menu == 6) {
                    switch (key) {
                    case -9999:
                    case KEY_POUND:
                        menuScreen.show(this);
                        break;
                    case -9998:
                    case KEY_STAR: // show menu                 
                        menuScreen.setCurrentIndex(0);                                
                        menuScreen.refresh();
                        break;
                    }
                } else if (menu == 2) { // inbox menu
                    switch (key) {
                    case -9999:                      
                    case KEY_POUND:
                            // On the inbox list the right key opens the options for the
                            // highlighted drawing, recording its slot; the return row is ignored.
                            if (menuScreen.getSelection() > 0) {
                                pendingInboxIndex = (short)(inboxStore.count - menuScreen.getSelection());
                                menuScreen.setCurrentIndex(3);
                                menuScreen.refresh();
                            }
                        break;
                    case -9998: // menu
                    case KEY_STAR:                    
                        menuScreen.setCurrentIndex(0);                                
                        menuScreen.refresh();
                        break;
                    }
                }                        
            }
        }        
    }    

}
