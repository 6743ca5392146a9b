/*
 * Rewrites route URIs before the router resolves them, mapping older paths onto their current
 * targets. forString returns plain path strings unchanged. forUri tests the URI path against a
 * chain of startsWith checks, where the first match wins. It then replaces the path, appends a
 * query parameter, or both, on a builder copied from the original URI, so the existing query and
 * the other URI parts are kept. A URI that matches no branch is returned as the same object.
 */
package qsbk.app.core.arouter;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;

import qsbk.app.core.utils.LogUtils;

/**
 * 路由跳转路径替换服务
 * */
@Route(path = ARouterConstants.Config.PATH_REPLACE_SERVICE)
public class ARouterPathReplaceService implements PathReplaceService {

    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init path replace service over");
    }

    @Override
    public String forString(String path) {
        // Only URI navigation is rewritten; string navigation keeps its path as given.
        return path;
    }

    @Override
    public Uri forUri(Uri uri) {
        // A null URI or a URI without a path is returned as is, so startsWith is never called on
        // null.
        if (uri == null || uri.getPath() == null) {
            return uri;
        }

        String path = uri.getPath();
        Uri.Builder builder = uri.buildUpon();
        // Example: /user/following?a=1 becomes /user/list?a=1&type=follow. path() replaces only
        // the path, and appendQueryParameter adds the new key after the kept query.
        if (path.startsWith(ARouterConstants.Path.User.FOLLOWING)) {
            builder.path(ARouterConstants.Path.User.LIST).appendQueryParameter("type", "follow");
        } else if (path.startsWith(ARouterConstants.Path.User.FANS)) {
            builder.path(ARouterConstants.Path.User.LIST).appendQueryParameter("type", "fans");
        }

        else if (path.startsWith(ARouterConstants.Path.Message.LIKE)) {
            builder.path(ARouterConstants.Path.Message.REWARD)
                    .appendQueryParameter("from", ARouterConstants.Param.Message.ARTICLE_VOTE);
        } else if (path.startsWith(ARouterConstants.Path.Message.FOLLOW)) {
            builder.path(ARouterConstants.Path.Message.REWARD)
                    .appendQueryParameter("from", ARouterConstants.Param.Message.USER_FOLLOW);
        } else if (path.startsWith(ARouterConstants.Path.Message.REWARD)) {
            // The path is already REWARD, so only from=article_reward is added. A bare reward link
            // thus arrives with a from value, just like the two redirected message paths above it.
            builder.appendQueryParameter("from", ARouterConstants.Param.Message.ARTICLE_REWARD);
        }

        else if (path.startsWith(ARouterConstants.Path.Live.DRAW_BOX)) {
            // Each live sub-page path collapses onto Live.DETAIL, with next naming the sub-page.
            // For example, /live/draw/box becomes /live/detail?next=drawBox. The prefix test also
            // catches longer paths such as /live/draw/box/extra.
            builder.path(ARouterConstants.Path.Live.DETAIL)
                    .appendQueryParameter("next", ARouterConstants.Param.Live.DRAW_BOX);
        } else if (path.startsWith(ARouterConstants.Path.Live.GIFT_WALL)) {
            builder.path(ARouterConstants.Path.Live.DETAIL)
                    .appendQueryParameter("next", ARouterConstants.Param.Live.GIFT_WALL);
        } else if (path.startsWith(ARouterConstants.Path.Live.SHARE)) {
            builder.path(ARouterConstants.Path.Live.DETAIL)
                    .appendQueryParameter("next", ARouterConstants.Param.Live.SHARE);
        } else if (path.startsWith(ARouterConstants.Path.Live.FOLLOW)) {
            builder.path(ARouterConstants.Path.Live.DETAIL)
                    .appendQueryParameter("next", ARouterConstants.Param.Live.FOLLOW);
        } else if (path.startsWith(ARouterConstants.Path.Live.MINING)) {
            builder.path(ARouterConstants.Path.Live.DETAIL)
                    .appendQueryParameter("next", ARouterConstants.Param.Live.MINING);
        } else if (path.startsWith(ARouterConstants.Path.Live.CRYSTAL)) {
            builder.path(ARouterConstants.Path.Live.DETAIL)
                    .appendQueryParameter("next", ARouterConstants.Param.Live.CRYSTAL);
        } else if (path.startsWith(ARouterConstants.Path.Live.TRANS_WEB)) {
            // This branch must stay ahead of the WEB branch, because /live/web/full also starts
            // with /live/web.
            builder.path(ARouterConstants.Path.Live.DETAIL)
                    .appendQueryParameter("userId", uri.getQueryParameter("userId"))
                    .appendQueryParameter("next", ARouterConstants.Param.Live.TRANS_WEB);
        } else if (path.startsWith(ARouterConstants.Path.Live.WEB)) {
            builder.path(ARouterConstants.Path.Live.DETAIL)
                    .appendQueryParameter("userId", uri.getQueryParameter("userId"))
                    .appendQueryParameter("next", ARouterConstants.Param.Live.WEB);
        }

        else if (path.startsWith(ARouterConstants.Path.IM.LIST)) {
            //老版本会话列表路由转化到新的首页消息tab
            builder.path(ARouterConstants.Path.Home.TAB)
                    .appendQueryParameter("tab", ARouterConstants.Param.Home.MESSAGE);
        } else {
            // No branch matched, so no copy is built and the caller gets the original instance
            // back.
            return uri;
        }
        // buildUpon carried over the scheme, authority and fragment, so only the path and query
        // differ from the input.
        return builder.build();
    }

}
