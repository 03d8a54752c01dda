package unnamed;

import javax.microedition.lcdui.Graphics;

// A vertex of the drawn curve, in screen pixels.
public final class Vertex {

    public int x;
    public int y;

    public Vertex(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Vertex(Vertex other) {
        this(other.x, other.y);
    }

    // A 4 pixel dot, clipped to the upper plot between the header and the divider; the clip the
    // caller had is restored afterwards.
    public final void draw(Graphics g, int color) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(0, DrawingScreen.headerHeight, clipX + clipWidth,
                  DrawingScreen.plotMidY - 1 - DrawingScreen.headerHeight);
        g.setColor(color);
        g.drawArc(x - 2, y - 2, 4, 4, 0, 360);
        g.fillArc(x - 2, y - 2, 4, 4, 0, 360);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
