/*
 * Hot tab of the live list, giving its request URL, its tab key and one stat origin for every
 * position.
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.stat.StatServiceHelper;

public class LiveHotListFragment extends LiveListFragment {

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        // The visit event is sent only while the tab is visible, after the parent refresh.
        if (isVisibleToUser()) {
            StatServiceHelper.onEvent("mobile_home_page_visit");// 首页访问量统计
        }
    }

    @Override
    public String getLiveRequestUrl() {
        return "https://live.app.example/v1/live/stream/qb/list";
    }

    @Override
    protected String getStatLiveOrigin(int position) {
        return "直播列表";
    }

    @Override
    public String getTabIndex() {
        return "livelist";
    }
}
