package unnamed;

/**
 * A layer that fills one path.
 */
public class ShapeLayer extends Layer {

    public void setPath(SpanBuffer path) {
        clip = path;
    }

    public SpanBuffer getPath() {
        return clip;
    }
}
