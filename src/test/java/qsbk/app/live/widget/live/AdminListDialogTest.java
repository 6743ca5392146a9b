/*
 * Opens a connected live room through LivePullActivityTestAccess and signs in as that room's
 * anchor. It then opens the admin list, which shows two admins, and cancels Lele through the
 * confirm dialog. The title count, the list size, the toast and the cancel request are all
 * checked, and the After hook closes the rooms opened through the test access.
 */
package qsbk.app.live.widget.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePullActivityTestAccess;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AdminListDialogTest {

    @After
    public void closeRooms() {
        LivePullActivityTestAccess.closeRooms();
    }

    @Test
    public void theAnchorSeesTheAdminsAndCancelsOne() {
        BackendServer.start();
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9001);
        LiveTestSupport.signIn("Xiaoyu"); // room 9001's anchor (the list leaves out one's own room); its admins: Dabai, Lele
        room.showAdminList();
        AdminListDialog dialog = (AdminListDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        TextView title = dialog.findViewById(R.id.tv_title);
        // The test waits first for two adapter items and then for two child views, because
        // getChildAt below needs rows that have been laid out, not just loaded.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("管理员 (2)", title.getText().toString());

        View lele = list.getChildAt(1);
        assertEquals("Lele", ((TextView) lele.findViewById(R.id.tv_name)).getText().toString());
        lele.findViewById(R.id.tv_cancel_admin).performClick();
        room.getSupportFragmentManager().executePendingTransactions();
        // After pending transactions run, the confirm dialog is the last fragment in the room's
        // fragment manager.
        Fragment confirm = room.getSupportFragmentManager().getFragments().get(room.getSupportFragmentManager().getFragments().size() - 1);
        ((DialogFragment) confirm).getDialog().findViewById(R.id.positive).performClick();
        // The cancel removes Lele's row: the item count falls from 2 to 1, and the title count
        // follows.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("已取消Lele的管理员身份", ShadowToast.getTextOfLatestToast());
        assertEquals("管理员 (1)", title.getText().toString());
        // The cancel request names Lele by cm_uid=512.
        assertTrue(BackendServer.requests("/user/manager/cancel").get(0).contains("cm_uid=512"));
    }
}
