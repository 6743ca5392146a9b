/*
 * Routes a tapped banner to a screen chosen by its redirect_type, compared case-insensitively, so
 * a null or unrecognized type does nothing. Most types go straight to the user-info provider held
 * by AppUtils. The live, audio and user types first send a "liveDetail" network request with the
 * creator's id and source. They then open the live screen when the returned video has a nonzero
 * status, and a user page otherwise.
 */
package qsbk.app.core.utils;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.web.ui.WebActivity;

public class BannerUtils {
    public static void handleBannerClickJump(Activity context, Banner banner) {
        // The literal is the receiver of equalsIgnoreCase, so a null redirect_type fails every
        // branch instead of throwing.
        if ("web".equalsIgnoreCase(banner.redirect_type)) {
            WebActivity.launch(context, banner.redirect_url);
        } else if ("live".equalsIgnoreCase(banner.redirect_type) || "audio".equalsIgnoreCase(banner.redirect_type) || "user".equalsIgnoreCase(banner.redirect_type)) {
            jumpLiveDetailOrUserPage(context, banner);
        } else if ("main".equalsIgnoreCase(banner.redirect_type)) {
            AppUtils.getInstance().getUserInfoProvider().toMain(context, banner.redirect_url);
        } else if ("charge".equalsIgnoreCase(banner.redirect_type)) {
            AppUtils.getInstance().getUserInfoProvider().toPay(context, 0);
        } else if ("auth".equalsIgnoreCase(banner.redirect_type)) {
            AppUtils.getInstance().getUserInfoProvider().toAuth(context);
        } else if ("edit".equalsIgnoreCase(banner.redirect_type)) {
            AppUtils.getInstance().getUserInfoProvider().toEdit(context);
        } else if ("withdraw".equalsIgnoreCase(banner.redirect_type)) {
            AppUtils.getInstance().getUserInfoProvider().toWithdraw(context);
        }
    }

    public static void jumpLiveDetailOrUserPage(Activity activity, final Banner banner) {
        // Fallback user built only from banner fields, opened when the request fails or the
        // response carries no video or no author.
        final User user = new User();
        user.origin = banner.redirect_source;
        user.originId = banner.redirect_id;
        user.id = banner.platform_id;
        AppUtils.getInstance().getUserInfoProvider().networkRequest("liveDetail", new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("creator_id", String.valueOf(banner.redirect_id));
                map.put("creator_source", String.valueOf(banner.redirect_source));
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The callback can arrive after the screen has closed, so nothing is launched from
                // a null or finishing activity.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                CommonVideo video = BaseResponseExKt.getResponse(response, new TypeToken<CommonVideo>() {
                });
                // status 0 means the creator is not live, so open the user page instead
                if (video == null || video.status == 0) {
                    // A video with status 0 and an author opens that author's page, while a null
                    // video falls back to the banner-built user.
                    User mUser = video == null || video.author == null ? user : video.author;
                    AppUtils.getInstance().getUserInfoProvider().toUserPage(activity, mUser);
                } else {
                    // The banner's own redirect_type is passed through, so a "user" banner whose
                    // creator is live still calls toLive with "user".
                    AppUtils.getInstance().getUserInfoProvider().toLive(activity, String.valueOf(banner.redirect_id), banner.redirect_source, banner.redirect_type);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                AppUtils.getInstance().getUserInfoProvider().toUserPage(activity, user);
            }
        });
    }

}
