package qsbk.app.live.byteDance.model;

/**
 * One adjustable beauty setting of the effect renderer: its id, the bundle node it lives in, the
 * key inside it and its current intensity (0 to 1).
 */
public class ComposerNode {

    private final int id;
    private final String node;
    private final String key;
    private float value;

    public ComposerNode(int id, String node, String key, float value) {
        this.id = id;
        this.node = node;
        this.key = key;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getNode() {
        return node;
    }

    public String getKey() {
        return key;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
