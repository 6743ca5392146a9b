/*
 * Configures the shared level screen for a viewer's own level. It fills the two upgrade-way panels
 * with gift sending and watching, each under the same icon. It registers three local privilege
 * entries at levels 1, 10 and 0, the last with no description. It caps levels at 100 and reports
 * the user role as true; the base class calls these hooks, so nothing here runs on its own.
 */
package qsbk.app.live.ui.fragment;

import qsbk.app.live.R;

/**
 * The user's level: raised by sending gifts and by watching lives; its privileges unlock by level.
 */
public class UserLevelFragment extends LiveLevelFragment {

    @Override
    protected void initUpgradeWayView() {
        mUpgradeWayOfLeftIconIv.setImageResource(R.drawable.level_upgrade_way);
        mUpgradeWayOfLeftTitleTv.setText(R.string.level_upgrade_send_gift);
        mUpgradeWayOfLeftContentTv.setText(R.string.level_upgrade_send_gift_desc);
        mUpgradeWayOfRightIconIv.setImageResource(R.drawable.level_upgrade_way);
        mUpgradeWayOfRightTitleTv.setText(R.string.level_upgrade_watch);
        mUpgradeWayOfRightContentTv.setText(R.string.level_upgrade_watch_desc);
    }

    @Override
    protected void initLevelPrvEntities() {
        // Entries go into the base class's list in this order, and each carries both a used and an
        // unused icon.
        mLocalPrvEntities.add(new LevelPrvEntity().setDefLevel(1).setDefNameResId(R.string.level_prv_badge)
                .setDefIconResId(R.drawable.level_prv_icon).setDefUnuseIconResId(R.drawable.level_prv_icon_unused)
                .setDefDescResId(R.string.level_prv_badge_desc));
        mLocalPrvEntities.add(new LevelPrvEntity().setDefLevel(10).setDefNameResId(R.string.level_prv_enter)
                .setDefIconResId(R.drawable.level_prv_icon).setDefUnuseIconResId(R.drawable.level_prv_icon_unused)
                .setDefDescResId(R.string.level_prv_enter_desc));
        mLocalPrvEntities.add(new LevelPrvEntity().setDefLevel(0).setDefNameResId(R.string.level_prv_more)
                .setDefIconResId(R.drawable.level_prv_icon).setDefUnuseIconResId(R.drawable.level_prv_icon_unused));
    }

    @Override
    protected int provideMaxLevel() {
        return 100;
    }

    @Override
    protected boolean isUserRole() {
        return true;
    }
}
