/*
 * Holds drawing state for one node in a tree of contexts linked through parent, where each unset
 * property falls back to the nearest ancestor that sets it. applyState turns that inherited state
 * into settings on a layer's rasterizer. It merges the ancestor transforms with the layer's own
 * and computes a clip box from boundsScratch inflated by the stroke width. It then copies the
 * resolved paints and line settings and draws path last. mergedTransform and bounds hold the
 * results of the latest call.
 */
package unnamed;

public class RenderContext {
    public Paint fillStyle, strokeStyle;
    public int penWidth, fontSize, strokeWidth;
    public int lineCap, lineJoin, miterLimit, alpha, opacity;
    public Font vectorFont;
    public int[] dashPattern;
    public Transform transform;
    public Transform mergedTransform;
    public RenderGroup parent;
    public BoundingBox bounds;
    public Bounds boundsScratch;
    public boolean dirty;
    public SpanBuffer path;
    public boolean visible = true;
    
    public RenderContext() {
        transform = new Transform();
    }

    public void applyState(RenderLayer layer) {
        
        if ( !(Thread.currentThread().isAlive()) ) {
            return;
        }

        Rasterizer rasterizer = layer.rasterizer;

        // Merge the ancestors' matrices with the layer's transform...
        mergedTransform = mergeAncestors();
        // mergeAncestors returns a fresh Transform on every call, so concatenating the layer
        // transform here does not change any context's stored transform.
        mergedTransform.concat(layer.transform);
        
        rasterizer.transform = mergedTransform;

        // Compute the bounding box ...
        bounds = computeBounds(layer);

        // Supersample when the layer or this context is dirty.
        rasterizer.supersample = layer.dirty || dirty;

        // inputBounds takes the layer's clip region, while clipBox takes the bounds just computed
        // from this context.
        rasterizer.inputBounds = layer.clipBounds;

        rasterizer.clipBox = bounds;
        rasterizer.penWidth = getPenWidth();

        rasterizer.fillPaint = getFillStyle();
        rasterizer.strokePaint = getStrokeStyle();
        rasterizer.dashPattern = getDashPattern();
        rasterizer.miterLimit = getMiterLimit();

        rasterizer.strokeWidth = getStrokeWidth();
        rasterizer.fontSize = getFontSize();
        rasterizer.lineCap = getLineCap();
        rasterizer.lineJoin = getLineJoin();

        rasterizer.draw(path);
    }

    /**
     * Starts from a new Transform and concatenates this context's transform, then its parent's,
     * and so on up to the root, skipping any that are null.
     */
    public final Transform mergeAncestors() {
        RenderContext context=this;
        Transform ret;
        
        ret = new Transform();

        while (context != null) {
            if (context.transform != null) {
                ret.concat(context.transform);
            }
            context = context.parent;  
        }
        
        return ret;
    }

    /**
     * Returns this context's own paint if set, else the parent's resolved paint, else null when no
     * context in the chain sets one.
     */
    public final Paint getFillStyle() {
        if (fillStyle != null) {
            return fillStyle;
        } else if (parent != null) {
            return parent.getFillStyle();
        } else {
            return null;
        }
    }

    public final Paint getStrokeStyle() {
        if (strokeStyle != null) {
            return strokeStyle;
        } else if (parent != null) {
            return parent.getStrokeStyle();
        } else {
            return null;
        }
    }

    /**
     * Zero marks the int properties as unset, so a context cannot force 0 over an ancestor's
     * non-zero value. With penWidth 0 here, 0 in the parent and 3 at the root, this returns 3.
     */
    public final int getPenWidth() {
        if (penWidth != 0) {
            return penWidth;
        } else if (parent != null) {
            return parent.getPenWidth();
        } else {
            return 0;
        }
    }

    public final int getStrokeWidth() {
        if (strokeWidth != 0) {
            return strokeWidth;
        } else if (parent != null) {
            return parent.getStrokeWidth();
        } else {
            return 0;
        }
    }

    public final int getFontSize() {
        if (fontSize != 0) {
            return fontSize;
        } else if (parent != null) {
            return parent.getFontSize();
        } else {
            return 0;
        }
    }

    public final int getLineCap() {
        if (lineCap != 0) {
            return lineCap;
        } else if (parent != null) {
            return parent.getLineCap();
        } else {
            return 0;
        }
    }

    public final int getLineJoin() {
        if (lineJoin != 0) {
            return lineJoin;
        } else if (parent != null) {
            return parent.getLineJoin();
        } else {
            return 0;
        }
    }

    public final int getAlpha() {
        if (alpha != 0) {
            return alpha;
        } else if (parent != null) {
            return parent.getAlpha();
        } else {
            return 0;
        }
    }

    public final int[] getDashPattern() {
        if (dashPattern != null) {
            return dashPattern;
        } else if (parent != null) {
            return parent.getDashPattern();
        } else {
            return null;
        }
    }

    public final int getMiterLimit() {
        if (miterLimit != 0) {
            return miterLimit;
        } else if (parent != null) {
            return parent.getMiterLimit();
        } else {
            return 0;
        }
    }

    public final int getOpacity() {
        if ( opacity != 0 ) {
            return opacity;
        } else if ( parent != null) {
            return parent.getOpacity();
        } else {
            return 0;
        }
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public final Font getFont() {
        if (vectorFont != null) {
            return vectorFont;
        } else if (parent != null) {
            return parent.getFont();
        } else {
            return null;
        }
    }

    public void setFont(Font font) {
        vectorFont = font;
    }

    public BoundingBox getBounds() {
        return bounds;
    }

    /**
     * Maps boundsScratch through the ancestors' transforms only, not the layer's. It then widens
     * the box on every side by the stroke extent scaled through that same transform, shifted right
     * 16 bits before inflating.
     */
    public BoundingBox computeBounds(RenderLayer layer) {

        bounds = new BoundingBox();

        IntPoint extent = new IntPoint();

        // Merge matrices...
        Transform current = mergeAncestors();

        // Compute the initial bounds. Transform the bounding box.
        bounds = current.transformBox(boundsScratch);

        // Inflate by the stroke width...
        Rasterizer.scaleWidth(extent,getStrokeWidth(),current);

        bounds = bounds.inflate(extent.x>>16,extent.y>>16);

        return bounds;
    }
}
