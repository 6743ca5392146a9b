/*
 * Maps the integer type field "p" of a live websocket JSON frame to a message class and lets the
 * app's Gson read the frame into it. A static table fills at class load. parse looks the type up
 * there and falls back to LiveMessage. It returns null for anything it cannot read, so callers
 * never see a parse exception.
 */
package qsbk.app.live.websocket;

import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveCommentMessage;
import qsbk.app.live.model.LiveDialResponseMessage;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameCrystalBestBetMessage;
import qsbk.app.live.model.LiveGameCrystalResultMessage;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOVOGameResponseMessage;
import qsbk.app.live.model.LivePkEffectMessage;
import qsbk.app.live.model.LivePkMessage;
import qsbk.app.live.model.LivePkRoomMessage;
import qsbk.app.live.model.LiveReconnectMessage;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.model.LiveSystemMessage;
import qsbk.app.live.model.LiveWishAnimMessage;
import qsbk.app.live.model.LiveWishUpdateMessage;

/**
 * Turns a live websocket text frame into the LiveMessage class of its type "p"; types without a
 * class of their own read as a plain LiveMessage.
 */
public final class LiveMessageFactory {

    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_ENTER = 2;
    public static final int TYPE_GIFT = 6;
    public static final int TYPE_SEND_ERROR = 9;
    public static final int TYPE_RECONNECT = 11;
    public static final int TYPE_CLOSE = 12;
    public static final int TYPE_SYSTEM = 13;
    public static final int TYPE_SYSTEM_POPUP = 55;
    public static final int TYPE_ACTIVITY = 61;

    /**
     * SparseArray keeps int keys unboxed. Several types share one class: TYPE_SYSTEM and
     * TYPE_SYSTEM_POPUP both read as LiveSystemMessage.
     */
    private static final SparseArray<Class<? extends LiveMessage>> TYPES = new SparseArray<>();

    static {
        TYPES.put(TYPE_COMMENT, LiveCommentMessage.class);
        TYPES.put(TYPE_ENTER, LiveEnterMessage.class);
        TYPES.put(TYPE_GIFT, LiveGiftMessage.class);
        // Type 56 also reads as a gift message, though it has no named constant.
        TYPES.put(56, LiveGiftMessage.class);
        TYPES.put(TYPE_SEND_ERROR, LiveSendErrorMessage.class);
        TYPES.put(TYPE_RECONNECT, LiveReconnectMessage.class);
        TYPES.put(TYPE_SYSTEM, LiveSystemMessage.class);
        TYPES.put(TYPE_SYSTEM_POPUP, LiveSystemMessage.class);
        TYPES.put(TYPE_ACTIVITY, LiveActivityMessage.class);
        TYPES.put(111, LivePkMessage.class);
        TYPES.put(112, LivePkRoomMessage.class);
        TYPES.put(114, LiveFacePictureMessage.class);
        TYPES.put(122, LiveDialResponseMessage.class);
        TYPES.put(124, LiveOVOGameResponseMessage.class);
        TYPES.put(134, LivePkEffectMessage.class);
        TYPES.put(160, LiveWishUpdateMessage.class);
        // games: state 42, round result 47, mining 222, the others plain game messages
        for (int type : new int[]{43, 44, 45, 46, 49, 153, 159}) {
            TYPES.put(type, LiveGameMessage.class);
        }
        // None of the types put below appear in the loop, so no entry is overwritten; putting a
        // looped type again would replace its class.
        TYPES.put(42, LiveGameDataMessage.class);
        TYPES.put(47, LiveGameBetMessage.class);
        TYPES.put(222, LiveGameMiningUpdateMessage.class);
        TYPES.put(156, LiveGameCrystalResultMessage.class);
        TYPES.put(157, LiveGameCrystalBestBetMessage.class);
        TYPES.put(161, LiveWishAnimMessage.class);
    }

    private LiveMessageFactory() {
    }

    /** The message of the frame, null when the text is no JSON object with a type. */
    public static LiveMessage parse(String text) {
        try {
            // Malformed text, or valid JSON that is not an object, throws here and lands in the
            // catch.
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (!json.has("p")) {
                return null;
            }
            // A known type picks its class. Any other type reads as a plain LiveMessage, such as
            // TYPE_CLOSE (12), which has no entry. A "p" that cannot be read as an int throws, and
            // parse returns null.
            Class<? extends LiveMessage> type = TYPES.get(json.get("p").getAsInt(), LiveMessage.class);
            return AppUtils.getGson().fromJson(json, type);
        } catch (RuntimeException e) {
            LogUtils.w("LiveMessageFactory", "unreadable message " + text);
            return null;
        }
    }
}
