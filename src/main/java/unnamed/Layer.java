package unnamed;

/**
 * A RenderContext that draws itself on a render layer.
 */
public class Layer extends RenderContext {

    public void render(RenderLayer target) {
        applyState(target);
    }
}
