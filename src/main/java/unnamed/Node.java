package unnamed;

// Base scene graph node with bounds-based dirty region tracking.
public abstract class Node
{
    // Clipped dirty regions collected for repaint
    public BoundsList boundsList = new BoundsList();
    Transform transform;          // local-to-parent transform
    public Bounds dirtyBounds = new Bounds(); // area needing repaint
    public Bounds clipBounds;     // clamped to viewport on flush
    public Drawable shape;
    public int limitX;            // viewport width
    public int limitY;            // viewport height
    public boolean dirty;

    public Node()
    {
        clipBounds = new Bounds();
        transform = new Transform();
    }

    public abstract boolean needsUpdate();

    // Widens the dirty bounds by a 2 pixel margin, clamps them to the viewport
    // and adds the result to boundsList.
    public final void update ()
    {
        // Cleared only when the clamped region still has positive width and height; otherwise the
        // region is reset and dropped.
        boolean needsClip = true;

        // Nothing to do without dirty bounds
        if (dirtyBounds.isEmpty())
            return;
        // Returning here keeps dirtyBounds, so the region is tried again on a later update.
        if (!needsUpdate())
            return;

        // A fresh copy on each call, so a Bounds already added to boundsList is not changed by
        // later updates of this node.
        clipBounds = new Bounds(dirtyBounds);

        // Add a 2 pixel margin
        clipBounds.minX = (clipBounds.minX - 2);
        clipBounds.maxX = (clipBounds.maxX + 2);
        clipBounds.minY = (clipBounds.minY - 2);
        clipBounds.maxY = (clipBounds.maxY + 2);

        // Intersect with viewport
        clipBounds.minX = FixedMath.max(clipBounds.minX, 0);
        // E.g. dirty (-1,5)-(30,40) with limits 32x32 grows to (-3,3)-(32,42) and clamps to
        // (0,3)-(32,32).
        clipBounds.maxX = FixedMath.min(clipBounds.maxX, limitX);
        clipBounds.minY = FixedMath.max(clipBounds.minY, 0);
        clipBounds.maxY = FixedMath.min(clipBounds.maxY, limitY);

        // Check if clipped region is empty
        if (clipBounds.minX < clipBounds.maxX && clipBounds.minY < clipBounds.maxY) {
            needsClip = false;
        }

        if (needsClip) {
            clipBounds.reset();
        }
        // Cleared even when nothing is added, so a region wholly outside the viewport is
        // discarded.
        dirtyBounds.reset();
        if (!clipBounds.isEmpty())
        { // add to global dirty bounds list
            boundsList.add(clipBounds);
            // hand this node to its drawable
            if(shape != null)
                shape.draw(this);
        }
    }
}
