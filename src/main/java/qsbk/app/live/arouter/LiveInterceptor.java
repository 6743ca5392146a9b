/*
 * Intercepts ARouter routes to live detail pages and decides whether navigation should go ahead.
 * If a live room is already open and the link carries a next action, that action runs in the open
 * room and the route is stopped. If the link was opened from a push and carries a numeric userId,
 * the server is asked whether that creator is live. A live creator lets the route continue;
 * otherwise the creator's user page opens instead. Each branch of process ends by calling
 * onContinue or onInterrupt, and in the push branch that call happens later, inside the request
 * callbacks.
 */
package qsbk.app.live.arouter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.widget.game.GameView;

/**
 * ARouter registers this interceptor under the name live and uses priority 2 to order it among the
 * other interceptors.
 */
@Interceptor(priority = 2, name = "live")
public class LiveInterceptor implements IInterceptor {
    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init live interceptor over");
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getPath();
        LogUtils.d("ARouter::", "ARouter process live interceptor " + path);
        // Only routes opened from a URI carry query parameters, so routes built from a bare path
        // skip straight to onContinue.
        if (path.startsWith("/live/detail") && postcard.getUri() != null) {
            String next = postcard.getUri().getQueryParameter("next");
            String userId = postcard.getUri().getQueryParameter("userId");
            String stateSource = postcard.getUri().getQueryParameter("state_source");
            // A non-empty next only counts when a live room activity exists. Otherwise the same
            // link falls through to the push check or to plain navigation.
            if (!TextUtils.isEmpty(next) && LiveHelper.hasLivingActivity()) {
                LiveBaseActivity livingActivity = LiveHelper.getLivingActivity();
                if (livingActivity != null && !livingActivity.isFinishing()) {
                    // process may run off the main thread, so the room actions are posted to its
                    // UI thread. A next value outside the six handled names does nothing.
                    livingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (next.equals("drawBox")) {
                                livingActivity.doGameOption(GameView.GAME_LOTTERY);
                            } else if (next.equals("mining")) {
                                livingActivity.doGameOption(GameView.GAME_MINING);
                            } else if (next.equals("crystal")) {
                                livingActivity.doGameOption(GameView.GAME_CRYSTAL);
                            } else if (next.equals("giftlist")) {
                                livingActivity.doGift();
                            } else if (next.equals("share")) {
                                livingActivity.doShare();
                            } else if (next.equals("follow")) {
                                livingActivity.doFollowAnchor();
                            }
                        }
                    });
                }
                // The route is interrupted whether or not the action was posted, so an open live
                // room always keeps the user from opening a second detail page.
                callback.onInterrupt(new Exception("已处理"));
            } else if (!TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)
                    && TextUtils.equals(stateSource, "pushopen")) {
                // The activity is captured before the request starts, so the fallback user page
                // opens from whatever was on screen when the link arrived.
                Activity activity = AppUtils.getInstance().getAttachedActivity();
                User user = new User();
                user.originId = Long.parseLong(userId);
                user.origin = 2L;
                AppUtils.getInstance().getUserInfoProvider().networkRequest("liveDetail", new Callback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("creator_id", String.valueOf(user.getOriginId()));
                        map.put("creator_source", String.valueOf(user.getOrigin()));
                        return map;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        CommonVideo video = BaseResponseExKt.getResponse(response, new TypeToken<CommonVideo>() {
                        });
                        // A missing body or a status of 0 counts as not live. The server's author
                        // is preferred, and the locally built user with only origin fields is used
                        // when the response has none.
                        if (video == null || video.status == 0) {
                            User userInfo = video != null && video.author != null ? video.author : user;
                            AppUtils.getInstance().getUserInfoProvider().toUserPage(activity, userInfo);
                            callback.onInterrupt(new Exception("直播已结束"));
                        } else {
                            callback.onContinue(postcard);
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // If the request fails and there is no usable activity, the route
                        // continues to the live page rather than being dropped.
                        if (activity != null && !activity.isFinishing()) {
                            AppUtils.getInstance().getUserInfoProvider().toUserPage(activity, user);
                            callback.onInterrupt(new Exception("直播已结束"));
                        } else {
                            callback.onContinue(postcard);
                        }
                    }
                });
            } else {
                callback.onContinue(postcard);
            }
        } else {
            callback.onContinue(postcard);
        }
    }
}
