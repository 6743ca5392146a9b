/*
 * Binds one live room into a grid cell: fixes the cell height from the screen width, shows a
 * preview player or a still thumbnail depending on which view the layout holds, fills the text
 * fields, up to two corner badges and the anchor level, then reports an exposure event.
 */
package qsbk.app.live.ui.list;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.widget.player.AutoPlayVideoView;

public class LiveItemProvider extends BaseLiveItemProvider<CommonVideo> {

    private final int mLiveItemHeight;

    public LiveItemProvider(String type) {
        mDiscoverType = type;
        // Two columns after 32 dp is taken off the screen width; a 1080 px screen where 32 dp is
        // 96 px gives (1080-96)/2 = 492 px wide and 492*196/172 = 560 px tall after integer
        // division.
        int liveViewWidth = (WindowUtils.getScreenWidth() - WindowUtils.dp2Px(16 * 2)) / 2;
        mLiveItemHeight = liveViewWidth * 196 / 172;// 按 172:196 的宽高比计算高度
    }

    @Override
    public int viewType() {
        return LiveListAdapter.TYPE_LIVE;
    }

    @Override
    public int layout() {
        return R.layout.item_newest_live;
    }

    @Override
    public void convert(BaseViewHolder helper, CommonVideo item, int position) {
        // Set on every bind, since cells are recycled.
        helper.itemView.getLayoutParams().height = mLiveItemHeight;
        View liveBgView = helper.getView(R.id.live_list_item_auto_player_video);
        if (liveBgView instanceof AutoPlayVideoView) {
            AutoPlayVideoView playerView = (AutoPlayVideoView) liveBgView;
            playerView.setAspectRatio(1.f);
            playerView.setHidePlayIcon(true);
            playerView.setTag(item.getAuthorName());
            playerView.loadCover(item.getThumbUrl());
            // 广播本身不提供直播地址，兼容性处理
            String url = item.isAudioRoom() ? null : item.getLiveUrl();
            playerView.setVideoPath(url);
        } else if (liveBgView instanceof SimpleDraweeView) {
            SimpleDraweeView imageView = (SimpleDraweeView) liveBgView;
            imageView.setImageURI(item.getThumbUrl());
        }
        helper.setText(R.id.newest_live_item_tv_location, item.location)// 直播位置
                .setText(R.id.newest_live_item_tv_num, item.getVisitorsCount())// 观看人数
                .setText(R.id.newest_live_item_tv_content, item.getContent())// 直播播放内容
                .setText(R.id.newest_live_item_tv_username, item.author != null ? item.author.name : "");// 主播名称

        String dec1 = null;
        String dec2 = null;
        boolean show1 = false;
        boolean show2 = false;
        // Only the first two badge URLs are used; a null or empty array leaves both URLs null and
        // both flags false.
        if (item.list_dec_url2 != null && item.list_dec_url2.length > 0) {
            show1 = true;
            dec1 = item.list_dec_url2[0];
            if (item.list_dec_url2.length > 1) {
                show2 = true;
                dec2 = item.list_dec_url2[1];
            }
        }
        helper.setImageURI(R.id.newest_live_item_sdv_dec1, dec1) // 角标1
                .setGone(R.id.newest_live_item_sdv_dec1, show1)
                .setImageURI(R.id.newest_live_item_sdv_dec2, dec2) // 角标2
                .setGone(R.id.newest_live_item_sdv_dec2, show2);

        // 主播等级，广播不显示
        TextView levelView = helper.getView(R.id.newest_live_item_tv_level);
        // The level shows only for a positive anchor level outside audio rooms; any other case
        // passes false.
        if (item.author != null && item.author.levelAnchor > 0 && !item.isAudioRoom()) {
            LevelHelper.setAnchorLevelText(levelView, item.author.levelAnchor, true);
            helper.setGone(R.id.newest_live_item_tv_level, true);
        } else {
            helper.setGone(R.id.newest_live_item_tv_level, false);
        }

        // 用户展现
        StatServiceHelper.get().onUserShowEvent(item.author, mDiscoverType);
    }

}
