/*
 * Newest-rooms tab: a fixed list URL, "newlist" as tab index and refresh tag, one constant stat
 * origin for every position, and a page-visit event whenever forceRefreshIfNeed finds the tab
 * visible.
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.stat.StatServiceHelper;

/**
 * 最新直播间
 */
public class LiveNewListFragment extends LiveListFragment {
    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();

        if (isVisibleToUser()) {
            StatServiceHelper.onEvent("mobile_new_page_visit");
        }
    }

    @Override
    public String getLiveRequestUrl() {
        return "https://api.example/v1/live/stream/qb/new/list";
    }

    @Override
    public String getTabIndex() {
        return "newlist";
    }

    @Override
    protected String getStatLiveOrigin(int offset) {
        return "\u6700\u65B0\u9875";
    }
}
