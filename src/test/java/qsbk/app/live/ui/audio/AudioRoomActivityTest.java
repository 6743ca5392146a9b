/*
 * Follows an audio room from the home screen's new list into AudioRoomActivity and checks the
 * voice engine's state through the api class: joining the channel, the microphone mute toggle, the
 * talking indicators, the seat card, and leaving on close. The test finds the room by id in the
 * list data, clicks its row, and builds the recorded intent into the activity. The memberTalking
 * calls act as voice engine events for the anchor and the signed-in user.
 */
package qsbk.app.live.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.youme.voiceengine.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.list.LiveNewListFragment;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AudioRoomActivityTest {

    @Test
    public void anAudioRoomFromTheListJoinsItsVoiceChannelWithTheMicAndTheCard() {
        BackendServer.start();
        LiveTestSupport.signIn("Kaka"); // origin id 511
        Activity home = LiveTestSupport.launchHome("newlist");
        RefreshRecyclerView<CommonVideo> refresher = LiveTestSupport.page(home, LiveNewListFragment.class).getView().findViewById(R.id.refresher);
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());
        int position = 0;
        // The loop has no bound, so a list without room 9014 throws from get.
        while (refresher.getData().get(position).id != 9014) { // the audio room (Ruirui, origin id 515)
            position++;
        }
        // Every adapter item beyond the data is counted as coming before it; for example, data
        // index 3 with 12 adapter items and 10 data items gives adapter position 5.
        int adapterPosition = position + refresher.getRecyclerView().getAdapter().getItemCount() - refresher.dataSize();
        refresher.getRecyclerView().scrollToPosition(adapterPosition);
        // The condition is always true, so this only lets idleUntil run pending work so that the
        // scrolled row is laid out.
        idleUntil(() -> true);
        refresher.getRecyclerView().findViewHolderForAdapterPosition(adapterPosition).itemView.performClick();
        Intent started = LiveTestSupport.nextStarted(home);
        assertEquals(AudioRoomActivity.class.getName(), started.getComponent().getClassName());
        AudioRoomActivity room = Robolectric.buildActivity(AudioRoomActivity.class, started).setup().get();

        idleUntil(() -> api.isInChannel("qb9014"));
        // The mic starts muted; one tap unmutes it and changes the button text.
        assertTrue(api.getMicrophoneMute());
        TextView mic = room.findViewById(R.id.btn_mic);
        mic.performClick();
        assertFalse(api.getMicrophoneMute());
        assertEquals("闭麦", mic.getText().toString());

        View anchorTalking = room.findViewById(R.id.iv_anchor_talking);
        // The anchor talking shows its indicator, the signed-in user talking selects the mic
        // button, and the anchor stopping hides the indicator as INVISIBLE rather than GONE.
        api.memberTalking("515", true, "511");
        idleUntil(() -> anchorTalking.getVisibility() == View.VISIBLE);
        api.memberTalking("511", true, "511");
        idleUntil(mic::isSelected);
        api.memberTalking("515", false, "511");
        idleUntil(() -> anchorTalking.getVisibility() == View.INVISIBLE);

        room.findViewById(R.id.iv_avatar).performClick();
        AudioRoomCardDialog card = (AudioRoomCardDialog) ShadowDialog.getLatestDialog();
        RecyclerView seats = card.findViewById(R.id.recycler_view);
        // Waits for four seat rows; clicking an empty seat leaves the card open, while clicking a
        // filled seat closes it and routes to /user/detail, which the ARouter log reports with
        // onLost.
        idleUntil(() -> seats.getChildCount() == 4);
        seats.getChildAt(1).performClick(); // an empty seat
        assertTrue(card.isShowing());
        seats.getChildAt(0).performClick(); // Lele
        assertFalse(card.isShowing());
        idleUntil(() -> ShadowLog.getLogsForTag("ARouter::").stream().anyMatch(l -> l.msg.contains("onLost") && l.msg.contains("/user/detail")));

        room.findViewById(R.id.btn_close).performClick();
        // Closing the room leaves the voice channel.
        idleUntil(() -> !api.isJoined());
    }
}
