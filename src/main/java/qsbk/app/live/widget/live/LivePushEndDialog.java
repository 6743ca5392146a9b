/*
 * Builds the full-screen summary an anchor sees when the live ends: avatar and name, room and
 * stream id, and, once setLiveData is called, the duration and the viewer, like and gift counts.
 * It cannot be cancelled, so the confirm button is the way out. That button tells the listener
 * with isPassive set to false.
 */
package qsbk.app.live.widget.live;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

import qsbk.app.core.model.User;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

/**
 * The anchor's end-of-live screen: who streamed, how long, and the room's viewers, likes and gifts;
 * its button hands back to the push screen.
 */
public class LivePushEndDialog extends BaseDialog {

    public interface OnConfirmListener {
        void doConfirm(boolean isPassive);
    }

    private final User mAnchor;
    private final OnConfirmListener mListener;
    private final long mRoomId;
    private final String mStreamId;

    public LivePushEndDialog(Activity activity, User anchor, OnConfirmListener listener, long roomId, String streamId) {
        super(activity, R.style.SimpleDialog_Fullscreen);
        mAnchor = anchor;
        mListener = listener;
        mRoomId = roomId;
        mStreamId = streamId;
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_push_end_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView() {
        // The button passes false, marking the confirm as the anchor's own tap.
        $(R.id.btn_confirm).setOnClickListener(v -> mListener.doConfirm(false));
    }

    @Override
    protected void initData() {
        // With no anchor, the avatar and name keep whatever the layout shows.
        if (mAnchor != null) {
            this.<SimpleDraweeView>$(R.id.iv_avatar).setImageURI(mAnchor.headUrl);
            this.<TextView>$(R.id.tv_name).setText(mAnchor.name);
        }
        this.<TextView>$(R.id.tv_room_id).setText(getContext().getString(R.string.live_end_room_id, mRoomId, mStreamId));
    }

    /** The live's duration (seconds) and its counts. */
    public void setLiveData(long duration, long online, long like, long gift) {
        // Splits seconds into hours, minutes and seconds: 3725 gives 01:02:05. Hours do not wrap,
        // so 360000 shows as 100:00:00.
        this.<TextView>$(R.id.tv_duration).setText(String.format(Locale.US, "%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60));
        this.<TextView>$(R.id.tv_online).setText(String.valueOf(online));
        this.<TextView>$(R.id.tv_like).setText(String.valueOf(like));
        this.<TextView>$(R.id.tv_gift).setText(String.valueOf(gift));
    }
}
