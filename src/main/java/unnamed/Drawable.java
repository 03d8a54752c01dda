package unnamed;

// Something that draws itself into the bitmap of a scene node.
public interface Drawable {
    void draw(Node node);
}
