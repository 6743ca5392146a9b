package qsbk.app.ye.videotools.faceu;

/**
 * Stand-in for the maker's native video library (not served): the hook the camera renderer calls
 * with each camera frame's texture; it returns the texture to show.
 */
public interface RendererListener {
    int onDrawFrame(int texture, int width, int height);
}
