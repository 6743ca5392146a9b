package qsbk.app.core.model;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.Serializable;

import qsbk.app.core.utils.WindowUtils;

/**
 * 直播间活动入口（一对一主播配置里的 activities）：an image (pic_url) or a web page (pic_web_url)
 * of width × height dp at a corner of the room ("top-right", "bottom-right", "top-left",
 * "bottom-left"), opening redirect_url when tapped (transparent 0: full-screen page).
 */
public class Activity implements Serializable {
    public long id;
    public String position;
    public String pic_url;
    public String pic_web_url;
    public String redirect_url;
    public int transparent;
    public int width;
    public int height;

    public boolean isValid() {
        return width > 0 && height > 0 && (!TextUtils.isEmpty(pic_url) || isWebActivity());
    }

    public boolean isWebActivity() {
        return !TextUtils.isEmpty(pic_web_url);
    }

    /** The entry's size and corner: top corners a sixth of the screen down, bottom ones a third up. */
    public FrameLayout.LayoutParams getFrameLayoutParams(int screenWidth, int screenHeight) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WindowUtils.dp2Px(width), WindowUtils.dp2Px(height));
        boolean top = position == null || position.startsWith("top");
        lp.gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | (position != null && position.endsWith("left") ? Gravity.LEFT : Gravity.RIGHT);
        if (top) {
            lp.topMargin = screenHeight / 6;
        } else {
            lp.bottomMargin = screenHeight / 3;
        }
        return lp;
    }
}
