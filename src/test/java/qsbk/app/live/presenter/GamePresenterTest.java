/*
 * Covers room games: the mining game opened from the gift box and game messages arriving over the
 * room's websocket. The mining test signs in a user, opens the gift box's game page, picks the
 * mining gift and digs two cells, checking the coin balance, toasts, cell marks and that the cost
 * dialog shows only once. A second user then digs through raw HTTP calls to the backend, and the
 * room must show that dig too. The message test feeds lottery and crystal messages straight into
 * the room and checks the views they change.
 */
package qsbk.app.live.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePullActivityTestAccess;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.live.widget.game.crystal.result.CrystalResultDialog;
import qsbk.app.live.widget.game.lottery.LotteryGameView;
import qsbk.app.live.widget.game.mining.MiningDrawTipsDialog;
import qsbk.app.live.widget.game.mining.MiningGameView;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GamePresenterTest {

    @After
    public void closeRooms() {
        LivePullActivityTestAccess.closeRooms();
    }

    /** A room message as the room's websocket hands it on. */
    static void receive(LivePullActivity room, String json) {
        // Skips the websocket: the parsed message goes straight to the room's handler.
        room.receiveMessageAndRefreshUI(LiveMessageFactory.parse(json));
    }

    static RecyclerView cells(LivePullActivity room) {
        // The mining cells; null until the mining view is shown.
        return room.findViewById(R.id.mine_items);
    }

    static String cellText(LivePullActivity room, int index) {
        return ((TextView) cells(room).getChildAt(index).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void theGoldMineGiftOpensMiningWhereADrawAsksItsCostOnceAndRoomDigsShow() throws Exception {
        BackendServer.start();
        LiveTestSupport.signIn("Nuonuo"); // no free draws
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9001);
        // Reuses the gift-box opener so its page grid is laid out before the game page is chosen.
        GiftSendPresenterTest.openGiftBox(room);
        ViewPager pager = ((LiveGiftBox) room.findViewById(R.id.gift_box)).getViewPager();
        pager.setCurrentItem(1); // 游戏
        // Pages are tagged by position, so tag 1 is the game page; its grid must have children
        // before one can be clicked.
        idleUntil(() -> pager.findViewWithTag(1) != null && ((RecyclerView) pager.findViewWithTag(1).findViewById(R.id.recycler_view)).getChildCount() > 0);
        ((RecyclerView) pager.findViewWithTag(1).findViewById(R.id.recycler_view)).getChildAt(0).performClick();

        MiningGameView game = room.findViewById(R.id.game_view);
        assertTrue(room.mGamePresenter.isGameLive());
        TextView balance = game.findViewById(R.id.tv_balance);
        // The board is ready once all 10 cells exist and the balance has text; that text is the
        // starting coin count.
        idleUntil(() -> cells(room) != null && cells(room).getChildCount() == 10 && balance.getText().length() > 0);
        long coins = Long.parseLong(balance.getText().toString());

        cells(room).getChildAt(3).performClick(); // gold mine cell 3: Car x1, 20 coins
        // The first draw shows a dialog stating its cost.
        MiningDrawTipsDialog tips = (MiningDrawTipsDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) tips.findViewById(R.id.cb_no_more)).setChecked(true);
        // Ticking the box before confirming is what makes the next draw skip the dialog.
        tips.findViewById(R.id.positive).performClick();
        idleUntil(() -> String.valueOf(coins - 20).contentEquals(balance.getText()));
        // The toast joins name and count with no space, while the cell shows "Car x1".
        assertEquals("Carx1", ShadowToast.getTextOfLatestToast());
        assertTrue(cells(room).getChildAt(3).isSelected());
        idleUntil(() -> "Car x1".equals(cellText(room, 3))); // the room hears the dig (222), the drawer too

        cells(room).getChildAt(4).performClick(); // no question any more
        // The second draw costs another 20, so the balance is the start minus 40.
        idleUntil(() -> String.valueOf(coins - 40).contentEquals(balance.getText()));
        assertEquals("Starx5", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the first one, so no new cost dialog opened.
        assertEquals(tips, ShadowDialog.getLatestDialog());

        // another viewer of the room digs the gold mine's cell 0 (Rose x2) from another device
        String base = System.getProperty(BackendServer.PROPERTY);
        // A plain HTTP client stands for another device; the backend's base URL comes from a
        // system property.
        OkHttpClient http = new OkHttpClient();
        // Signing in as a second user gives the token the draw call sends in its header.
        String token = new JSONObject(http.newCall(new Request.Builder().url(base + "/v1/user/signin?name=Lele").build())
                .execute().body().string()).getString("token");
        http.newCall(new Request.Builder().url(base + "/mine/draw").header("token", token).post(new FormBody.Builder()
                .add("mine_tp", "1").add("mine_idx", "0").add("round_id", "301").add("room_id", "9001").build()).build()).execute().close();
        // The room learns of the other user's dig only from the backend, so this waits for cell
        // 0's name to change.
        idleUntil(() -> "Rose x2".equals(cellText(room, 0)));
    }

    @Test
    public void gameMessagesReachTheirViews() {
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9003);
        receive(room, "{\"p\":44,\"g\":1024,\"r\":7}"); // a lottery round starts
        idleUntil(() -> room.findViewById(R.id.game_view) instanceof LotteryGameView);
        TextView state = room.findViewById(R.id.tv_game_state);
        // The state text carries the round number from the message's "r" field: 7 here, 8 after
        // the next message.
        assertEquals("幸运抽奖 第7局", state.getText().toString());
        receive(room, "{\"p\":45,\"g\":1024,\"r\":8}");
        idleUntil(() -> "幸运抽奖 第8局".contentEquals(state.getText()));

        receive(room, "{\"p\":156,\"m\":{\"r\":8,\"d\":1,\"g\":[{\"gi\":5,\"gc\":3}]}}"); // a crystal round's result
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CrystalResultDialog);
        assertEquals("本局结果（翻倍）", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // The result dialog opens over the game view, which stays visible.
        assertEquals(View.VISIBLE, room.findViewById(R.id.game_view).getVisibility());
    }
}
