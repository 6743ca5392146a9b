package qsbk.app.live.utils;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.model.LiveBundleData;

/**
 * The face-sticker bundles the anchor can wear (the sticker panel) and the ones a lost PK puts on
 * the anchor: loaded once from the live server and kept until {@link #clear()}. Callers that ask
 * while the load runs get the answer when it comes (null when it failed).
 */
public class StickerDataManager {

    private static final String URL = "https://live.example/sticker/list";

    private static final StickerDataManager INSTANCE = new StickerDataManager();

    public interface StickerCallback {
        void onGetItems(List<LiveBundleData> items);
    }

    private List<LiveBundleData> mStickers;
    private List<LiveBundleData> mPunishStickers;
    /** The load in flight, or null; an answer that is not this one's is forgotten. */
    private Object mLoad;
    private final List<StickerCallback> mStickerCallbacks = new ArrayList<>();
    private final List<StickerCallback> mPunishCallbacks = new ArrayList<>();

    public static StickerDataManager getInstance() {
        return INSTANCE;
    }

    public void preload() {
        if (mStickers == null) {
            load();
        }
    }

    public void getStickerItems(StickerCallback callback) {
        get(mStickers, mStickerCallbacks, callback);
    }

    public void getPunishItems(StickerCallback callback) {
        get(mPunishStickers, mPunishCallbacks, callback);
    }

    /** Answers at once from the loaded list, else when the load ends. */
    private void get(List<LiveBundleData> loaded, List<StickerCallback> waiting, StickerCallback callback) {
        if (loaded != null) {
            callback.onGetItems(loaded);
        } else {
            waiting.add(callback);
            load();
        }
    }

    /** Forgets the lists, the waiting callbacks and a load in flight, so the next ask loads anew. */
    public void clear() {
        mLoad = null;
        mStickers = null;
        mPunishStickers = null;
        mStickerCallbacks.clear();
        mPunishCallbacks.clear();
    }

    private void load() {
        if (mLoad != null) {
            return;
        }
        final Object load = mLoad = new Object();
        NetRequest.getInstance().get(URL, new Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (load != mLoad) {
                    return;
                }
                TypeToken<List<LiveBundleData>> type = new TypeToken<List<LiveBundleData>>() {
                };
                mStickers = AppUtils.fromJson(response.optString("stickers", "[]"), type);
                mPunishStickers = AppUtils.fromJson(response.optString("punish", "[]"), type);
            }

            @Override
            public void onFinished() {
                if (load != mLoad) {
                    return;
                }
                mLoad = null;
                answer(mStickerCallbacks, mStickers);
                answer(mPunishCallbacks, mPunishStickers);
            }
        });
    }

    private static void answer(List<StickerCallback> callbacks, List<LiveBundleData> items) {
        List<StickerCallback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        for (StickerCallback callback : waiting) {
            callback.onGetItems(items);
        }
    }
}
