/*
 * Compound view showing one received gift as an icon, a name and a count, inflated from its own
 * layout and filled by setGiftInfo.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.UserGiftData;
import qsbk.app.live.R;

public class UserGiftGallery extends RelativeLayout {
    private static final String TAG = "UserGiftGallery";

    public SimpleDraweeView icon;
    public TextView name;
    public TextView count;

    public UserGiftGallery(Context context) {
        this(context, null);
    }

    public UserGiftGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserGiftGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates only while icon is unset, so the layout is attached once.
     */
    private void init() {
        if (icon == null) {
            View view = inflate(getContext(), R.layout.user_gift_gallery_view, this);
            name = view.findViewById(R.id.gift_name);
            icon = view.findViewById(R.id.gift_icon);
            count = view.findViewById(R.id.gift_count);
        }
    }

    /**
     * 设置礼物图标、名称和数量
     */
    public void setGiftInfo(UserGiftData data) {
        // Null data leaves the previous contents unchanged; the count is shown as its decimal
        // text.
        if (data == null) {
            return;
        }
        icon.setImageURI(data.ig);
        name.setText(data.gift_name);
        count.setText("" + data.cnt);
    }
}
