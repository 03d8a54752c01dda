package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menus of a DeviceInfo canvas, one at a time: the label in the title band, the rows from
 * TextOptions.textX/firstRowY one TextOptions.rowHeight apart with the first row
 * greyed, a highlight bar on the selection and scroll arrows when the rows do not fit. The text
 * goes through the canvas's text renderer into the frame given to setBuffers, which starts from
 * the background given with it; it is drawn as an image, which blends on MicroEmulator where
 * drawRGB does not. UP and DOWN move the selection; in a menu with cells, LEFT and
 * RIGHT step every row between its line and its cells; the other keys go to the canvas's
 * handleCommand.
 */
public final class MenuScreen extends Canvas {
    private Display display;
    private DeviceInfo owner;
    private Vector menus = new Vector();
    private int current = 0;
    private int selection = 0;
    private int firstRow = 0; // the row shown at the top
    private int column = 0; // 0 the lines, 1 and 2 the cells
    private int width;
    private int height;
    private int[] background;
    private int[] frame;

    public MenuScreen(Display display, DeviceInfo owner) {
        this.display = display;
        this.owner = owner;
        setFullScreenMode(true);
    }

    public final void addMenu(TextOptions menu) {
        menus.addElement(menu);
    }

    public final TextOptions menuAt(int index) {
        return index < menus.size() ? (TextOptions) menus.elementAt(index) : null;
    }

    // Another menu starts at its first row; the current one keeps its selection.
    public final void setCurrentIndex(int index) {
        if (index != current) {
            current = index;
            selection = 0;
            firstRow = 0;
            column = 0;
        }
    }

    public final int currentIndex() {
        return current;
    }

    public final int getSelection() {
        return selection;
    }

    public final void setSelection(int selection) {
        this.selection = selection;
    }

    // Shows the current menu.
    public final void refresh() {
        display.setCurrent(this);
        repaint();
    }

    public final void show(Displayable next) {
        display.setCurrent(next);
    }

    public final void resize(int width, int height, boolean preserveContent) {
        this.width = width;
        this.height = height;
    }

    public final void setBuffers(int[] background, int[] frame) {
        this.background = background;
        this.frame = frame;
    }

    private int rowCount() {
        String[] lines = menuAt(current).lines;
        return lines == null ? 0 : lines.length;
    }

    // The rows whose highlight bar fits above the 11 pixel bottom strip.
    private int visibleRows() {
        return (height - 11 - 4 - TextOptions.firstRowY) / TextOptions.rowHeight + 1;
    }

    protected final void paint(Graphics g) {
        TextOptions menu = menuAt(current);
        int rows = rowCount();
        int step = TextOptions.rowHeight;
        int visible = visibleRows();
        if (selection < firstRow)
            firstRow = selection;
        if (selection >= firstRow + visible)
            firstRow = selection - visible + 1;

        System.arraycopy(background, 0, frame, 0, frame.length);
        g.setClip(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        // The bar is painted underneath; the frame is transparent around the text.
        g.setColor(0xFFFF55);
        g.fillRect(11, TextOptions.firstRowY + (selection - firstRow) * step - step + step / 4,
                   width, step);

        owner.drawText(menu.label, owner.textSize, 0xFFFFFFFF, 2, 15 + owner.itemHeight);
        for (int i = firstRow; i < rows && i < firstRow + visible; i++) {
            String text = menu.lines[i];
            if (column > 0 && menu.cells != null && menu.cells[column - 1][i] != null)
                text = menu.cells[column - 1][i];
            int color = (i == 0) ? 0xFF888888 : 0xFF000000;
            if (menu.rowColors != null && i < menu.rowColors.length)
                color = menu.rowColors[i];
            if (text != null)
                owner.drawText(text, owner.textSize, color, TextOptions.textX,
                               TextOptions.firstRowY + (i - firstRow) * step);
        }
        String hint = menu.prefix + menu.suffix;
        if (hint.length() > 0)
            owner.drawText(hint, 12, 0xCC000000, 2, height - 1);
        g.drawImage(Image.createRGBImage(frame, width, height, true), 0, 0, Graphics.TOP | Graphics.LEFT);

        // Scroll arrows, black where more rows lie that way and grey otherwise.
        int top = TextOptions.firstRowY - step;
        g.setColor(firstRow > 0 ? 0x000000 : 0xAAAAAA);
        g.fillTriangle(4, top + 7, 8, top + 7, 6, top + 4);
        g.setColor(firstRow + visible < rows ? 0x000000 : 0xAAAAAA);
        g.fillTriangle(4, height - 18, 8, height - 18, 6, height - 15);
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        int rows = rowCount();
        if (gameAction == UP && rows > 0) {
            selection = (selection > 0) ? selection - 1 : rows - 1;
        } else if (gameAction == DOWN && rows > 0) {
            selection = (selection < rows - 1) ? selection + 1 : 0;
        } else if ((gameAction == LEFT || gameAction == RIGHT) && menuAt(current).cells != null) {
            column = (column + (gameAction == RIGHT ? 1 : 2)) % 3;
        } else {
            owner.handleCommand(keyCode);
        }
        repaint();
    }
}
