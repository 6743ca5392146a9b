package qsbk.app.ye.videotools.camera;

/**
 * Stand-in for the maker's native video library (qsbk.app.ye.videotools), which no registry
 * serves: one command for the beauty/effect renderer (a filter, its intensity, a beauty
 * parameter, composer nodes or a sticker). The renderer itself is not rebuilt; the node only
 * carries what the app hands it.
 */
public class EffectNode {

    public final int type;
    public final String[] paths;
    public final String key;
    public final float value;

    public EffectNode(int type, String[] paths) {
        this(type, paths, null, 0);
    }

    public EffectNode(int type, String path, String key, float value) {
        this(type, new String[]{path}, key, value);
    }

    public EffectNode(int type, String path) {
        this(type, new String[]{path}, null, 0);
    }

    public EffectNode(int type, float value) {
        this(type, new String[0], null, value);
    }

    private EffectNode(int type, String[] paths, String key, float value) {
        this.type = type;
        this.paths = paths;
        this.key = key;
        this.value = value;
    }
}
