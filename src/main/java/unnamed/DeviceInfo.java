package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Canvas base of DrawingScreen: the display, the screen and font metrics, the scene that text
 * and highlights are drawn into, and the menu screen, which hands the keys it does not use back
 * through handleCommand.
 */
public abstract class DeviceInfo extends Canvas {
    Display display;
    int screenWidth;
    int screenHeight;
    int contentTop;
    int itemHeight; // height of a text row: the device font's height
    int textSize; // text size in pixels: the device font's height
    MenuScreen menuScreen;
    SceneRoot sceneRoot;
    TextLayout rootGroup;
    TextRenderer textRenderer;
    ShapeFill selectionLayer = new ShapeFill();
    boolean refreshPending = true; // the inbox list is stale until first built
    boolean archiveStale = true; // the archive lists are stale until the archive is first opened

    protected DeviceInfo(Display display) {
        this.display = display;
        itemHeight = getScreenClass();
        textSize = itemHeight;
    }

    // The height of the device's default font in pixels; 10 or less is a small screen.
    public static short getScreenClass() {
        return (short) javax.microedition.lcdui.Font.getDefaultFont().getHeight();
    }

    /**
     * The left soft key becomes -9998 and the right one -9999; phones give them different codes.
     * A code that is a game action (some phones' soft key codes are other phones' arrows) and
     * every other code come back as they are.
     */
    public final int mapKey(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        if (gameAction == 0) {
            switch (keyCode) {
            case -6:
            case -21:
            case -1:
            case -1102:
                return -9998;
            case -7:
            case -22:
            case -4:
                return -9999;
            }
        }
        return keyCode;
    }

    // Draws text through textRenderer into the scene, left aligned on the baseline at (x, y).
    public final void drawText(String text, int size, int color, int x, int y) {
        textRenderer.setFontSize(size << 8);
        textRenderer.fillPaint = new Color(color);
        textRenderer.setText(text.toCharArray(), text.length());
        textRenderer.setPosition(new IntPoint(x << 8, y << 8));
        textRenderer.draw(sceneRoot);
    }

    // A key of the menu screen that it does not handle itself.
    public abstract void handleCommand(int keyCode);
}
