package qsbk.app.live.ui.audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.User;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.live.R;
import qsbk.app.live.presenter.stream.OnStreamMediaAudioVolumeListener;
import qsbk.app.live.ui.LivePullActivity;

/**
 * The audio room (route /audio/detail, what toLive opens for a room of room_type audio): the room
 * as a viewer has it, with its voice channel instead of a video stream. The voice engine joins the
 * room's channel once the room's websocket is up; the mic starts muted and the mic button opens or
 * mutes it; who speaks shows by the anchor's avatar and on the mic button; a tap on the anchor
 * opens the room card with its emcees.
 */
@Route(path = ARouterConstants.Path.Audio.DETAIL)
public class AudioRoomActivity extends LivePullActivity implements OnStreamMediaAudioVolumeListener {

    private AudioEngine mAudioEngine;
    private TextView btnMic;
    private View ivAnchorTalking;
    private boolean mMicMute = true;

    @Override
    protected void initView() {
        super.initView();
        ViewGroup content = findViewById(R.id.layout_content);
        LayoutInflater.from(this).inflate(R.layout.audio_room_controls, content, true);
        btnMic = findViewById(R.id.btn_mic);
        ivAnchorTalking = findViewById(R.id.iv_anchor_talking);
        btnMic.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mAudioEngine = new AudioEngine(this);
        super.initData();
    }

    @Override
    public void onWebSocketConnected() {
        super.onWebSocketConnected();
        mAudioEngine.joinRoom(mLive.stream_id, UserInfoProviderHelper.getUserIdStr());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_mic) {
            mMicMute = !mMicMute;
            mAudioEngine.setMicrophoneMute(mMicMute);
            btnMic.setText(mMicMute ? R.string.audio_room_mic_open : R.string.audio_room_mic_mute);
        } else if (v.getId() == R.id.iv_avatar) {
            new AudioRoomCardDialog(this, getRoomId()).show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onUserTalking(String userId, boolean talking) {
        User anchor = getAnchor();
        if (anchor != null && anchor.getOriginIdStr().equals(userId)) {
            ivAnchorTalking.setVisibility(talking ? View.VISIBLE : View.INVISIBLE);
        } else if (UserInfoProviderHelper.getUserIdStr().equals(userId)) {
            btnMic.setSelected(talking);
        }
    }

    @Override
    protected void doLiveClose() {
        mAudioEngine.leaveRoom();
        super.doLiveClose();
    }

    @Override
    protected void onDestroy() {
        mAudioEngine.release();
        super.onDestroy();
    }
}
