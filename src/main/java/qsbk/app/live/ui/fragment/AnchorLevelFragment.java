/*
 * Sets up the anchor tab of the level page: it fills the two upgrade-way panels with the
 * receive-gift and go-live texts, adds two local privilege entries, caps the level at 40 and
 * reports the page as not the user role.
 */
package qsbk.app.live.ui.fragment;

import qsbk.app.live.R;

/**
 * The anchor's level: raised by the gifts received and the time spent live.
 */
public class AnchorLevelFragment extends LiveLevelFragment {

    @Override
    protected void initUpgradeWayView() {
        mUpgradeWayOfLeftIconIv.setImageResource(R.drawable.level_upgrade_way);
        mUpgradeWayOfLeftTitleTv.setText(R.string.level_upgrade_receive_gift);
        mUpgradeWayOfLeftContentTv.setText(R.string.level_upgrade_receive_gift_desc);
        mUpgradeWayOfRightIconIv.setImageResource(R.drawable.level_upgrade_way);
        mUpgradeWayOfRightTitleTv.setText(R.string.level_upgrade_live);
        mUpgradeWayOfRightContentTv.setText(R.string.level_upgrade_live_desc);
    }

    @Override
    protected void initLevelPrvEntities() {
        // Two entries: a badge at level 1 and a more entry at level 0; both use the same icon and
        // the same unused icon.
        mLocalPrvEntities.add(new LevelPrvEntity().setDefLevel(1).setDefNameResId(R.string.level_prv_badge)
                .setDefIconResId(R.drawable.level_prv_icon).setDefUnuseIconResId(R.drawable.level_prv_icon_unused));
        mLocalPrvEntities.add(new LevelPrvEntity().setDefLevel(0).setDefNameResId(R.string.level_prv_more)
                .setDefIconResId(R.drawable.level_prv_icon).setDefUnuseIconResId(R.drawable.level_prv_icon_unused));
    }

    @Override
    protected int provideMaxLevel() {
        return 40;
    }

    @Override
    protected boolean isUserRole() {
        return false;
    }
}
