/*
 * Implements StatUiService with empty bodies for every method, so each UI tracking call returns at
 * once and records nothing. Because no argument is ever read, null users, views, lists, JSON
 * objects or strings are accepted without error. NoopStatService extends this class so it inherits
 * these empty UI methods and only has to add the event and user methods.
 */
package qsbk.app.core.stat;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;

/**
 * 空的统计Ui服务
 */
@Deprecated
public class NoopStatUiService implements StatUiService {

    @Override
    public void onRefreshEvent(String entry) {

    }

    @Override
    public void onLoadMoreEvent(String entry) {

    }

    /**
     * The banner view and module list are never touched, so a detached view or an empty list makes
     * no difference.
     */
    @Override
    public void trackBanner(View banner, List<String> modules) {

    }

    /**
     * The activity is left unchanged, so no page name is attached for later events.
     */
    @Override
    public void setPageName(Activity activity, String s) {

    }

    /**
     * The variables object is neither read nor kept, so later changes to it have no effect here.
     */
    @Override
    public void setPageVariable(Activity activity, JSONObject jsonObject) {

    }

    /**
     * Payment amount, gold balance, status and order id are all dropped, whatever the status.
     */
    @Override
    public void onPayEvent(String amount, float value, long cur_gold, String status, String from, String order_id) {

    }

    /**
     * VIP purchase data, including duration, is dropped in the same way as a plain payment.
     */
    @Override
    public void onVipPayEvent(String amount, float value, int duration, String status, String from, String order_id) {

    }

    @Override
    public void onSendIMMessageEvent(User to_user, String source, String type) {

    }

    @Override
    public void onCallGradeEvent(User target, boolean isAudio, long elapseTime, int grade, int cur_gold, String tag) {

    }

    @Override
    public void onCallCloseEvent(User target, boolean isAudio, long elapseTime, long audioElapseTime, long callInTime) {

    }

    /**
     * Call state data is ignored, including the channel id, elapsed time and the boolean flags.
     */
    @Override
    public void onCallStateEvent(User user, boolean initiative, long channelId, String fromPage, long elapseTime, String reason, boolean comment, boolean mml) {

    }

    @Override
    public void onFollowEvent(User to_user, String source) {

    }

    @Override
    public void onUserClickEvent(User target, String source) {

    }

    /**
     * The gift id and GiftData are not inspected, so a null GiftData is fine.
     */
    @Override
    public void onSendGiftEvent(User to_user, long giftId, GiftData giftData, String source) {

    }

    @Override
    public void onImageShowEvent(Object image, String source) {

    }

    @Override
    public void onImageViewedEvent(Object image, int index, String source) {

    }

    @Override
    public void onVideoShowEvent(Object video, String source) {

    }

    @Override
    public void onVideoClickEvent(Object video, String source) {

    }

    /**
     * Elapsed time and rate are not range-checked because they are never used.
     */
    @Override
    public void onVideoPlayEvent(Object video, float elapsedTime, int elapsedRate, String source) {

    }

    @Override
    public void onUserShowEvent(User user, String source) {

    }

    @Override
    public void onUserPageEvent(User user, long touid) {

    }

    @Override
    public void onLiveRoomWebSocketConnectedEvent(User user, long channelId, String fromPage) {

    }

    /**
     * None of the eight live room duration values are stored or validated.
     */
    @Override
    public void onLiveRoomDurationEvent(User user, long channelId, String channelTitle, long enterTime, long intervalTime, String fromPage, int uvPosition, int fansLevel) {

    }

    @Override
    public void onLiveRoomShareEvent(User user, long channelId, String sharedChannel, long curGold, String fromPage) {

    }

    @Override
    public void onLiveRoomSendMessageEvent(User user, long channelId, String message, long curGold, String fromPage, int fansLevel, boolean isOrdered) {

    }

    /**
     * Gift name and price are discarded along with the GiftData.
     */
    @Override
    public void onLiveRoomSendGiftEvent(User user, long channelId, long giftId, String giftName, long giftMoney, GiftData giftData) {

    }

    @Override
    public void onLiveRoomGameBetPoint(User user, long channelId, long gameId, long diamonds, long cur_gold) {

    }

    @Override
    public void onLiveRoomGameGetPoint(User user, long channelId, long gameId, long diamonds, long cur_gold) {

    }

    /**
     * Audio room mic and talk durations are not recorded, whatever the interval value.
     */
    @Override
    public void onAudioRoomMicDurationEvent(User user, long channelId, int micId, long intervalTime) {

    }

    @Override
    public void onAudioRoomTalkDurationEvent(User user, long channelId, int engaged, long intervalTime) {

    }

    @Override
    public void onAudioRoomRequestMicEvent(User user, long channelId) {

    }

    /**
     * The position is ignored, so negative or out-of-range indexes cause no error.
     */
    @Override
    public void onUserPageGalleryEvent(User touid, int pos) {

    }
}
