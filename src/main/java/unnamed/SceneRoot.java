package unnamed;

// Root node of a canvas's scene; owner is the canvas it is drawn for.
public final class SceneRoot extends Node {
    public DeviceInfo owner;

    public final boolean needsUpdate() {
        return owner != null;
    }
}
