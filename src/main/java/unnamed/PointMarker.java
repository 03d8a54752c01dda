package unnamed;

import javax.microedition.lcdui.Graphics;

// A point marker on the graph.

public final class PointMarker {
	public PointMarker(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void drawMarker(Graphics g, int color) {
		g.setClip(0, 17, GraphEditor.screenWidth, GraphEditor.gridMidY - 1 - 17);
		g.setColor(color);
		g.drawArc(x - 2, y - 2, 4, 4, 0, 360);
		g.fillArc(x - 2, y - 2, 4, 4, 0, 360);
		g.setClip(0, 17, GraphEditor.screenWidth, GraphEditor.screenHeight - 17 - 11 - GraphEditor.bottomBarHeight); 

	}

	public final void attachTo(ShapeLayer layer, LineDrawCommand target) {
		
		// create a square...
		SpanBuffer square = SpanBuffer.clip(((x-5) << 8), ((y-5) << 8), 10 << 8, 10 << 8);

		// make it the layer's path and render it
		layer.setPath(square);
		layer.render(target);

	}

	public int x, y;
}
