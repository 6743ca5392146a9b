/*
 * Serializable holder of two strings, two ints and a float for frame animation.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class FrameAnimationData implements Serializable{

    public String m;
    public int f;
    public String r;
    public int l;
    public float s;

}
