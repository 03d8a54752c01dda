package unnamed;

import java.util.Vector;

/**
 * A RenderContext whose children inherit its transform and styles.
 */
public class RenderGroup extends RenderContext {
    public Vector children = new Vector();

    // Puts child at index, or at the end for -1.
    public void add(RenderContext child, int index) {
        child.parent = this;
        if (index < 0) {
            children.addElement(child);
        } else {
            children.insertElementAt(child, index);
        }
    }
}
