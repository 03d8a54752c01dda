package unnamed;

/**
 * Render layer that repaints its clip region on the graph editor.
 */
public final class LineDrawCommand extends RenderLayer  {

    public final boolean needsRedraw() {
        return (canvas != null);
    }
    
    public final void redraw() {
        canvas.repaintRegion(this.clipBounds.minX,
                             this.clipBounds.minY,
                             this.clipBounds.maxX - this.clipBounds.minX,
                             this.clipBounds.maxY - this.clipBounds.minY);
    }
    
    public GraphEditor canvas;

}
