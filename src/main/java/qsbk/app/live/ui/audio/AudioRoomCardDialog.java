/*
 * Shows the audio room's emcees as a horizontal strip: initView builds the list and its adapter
 * over the inherited items, then initData hands that adapter to the base dialog's load for the
 * room's emcees.
 */
package qsbk.app.live.ui.audio;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.live.R;
import qsbk.app.live.widget.live.LiveAdminListDialog;

/** The audio room's card: a row of its emcee seats (an empty seat shows the default image). */
public class AudioRoomCardDialog extends LiveAdminListDialog {

    private AudioRoomCardAdapter mAdapter;

    public AudioRoomCardDialog(Activity activity, long roomId) {
        super(activity, roomId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_card_dialog;
    }

    @Override
    protected void initView() {
        RecyclerView list = $(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Built here over the inherited item list; initData passes this adapter on, so it must be
        // set before initData runs.
        mAdapter = new AudioRoomCardAdapter(this, mActivity, mItems);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        load("https://live.api.example/audio/room/emcees", "emcees", mAdapter);
    }
}
