package unnamed;

/**
 * A layer that fills one path.
 */
public class ShapeLayer extends Layer {

    public void setPath(SpanBuffer path) {
        this.path = path;
    }

    public SpanBuffer getPath() {
        return path;
    }
}
