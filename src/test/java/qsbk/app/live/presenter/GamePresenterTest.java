package qsbk.app.live.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** A room message as the room's websocket hands it on. */
    static void receive(LivePullActivity room, String json) {
        room.receiveMessageAndRefreshUI(LiveMessageFactory.parse(json));
    }

    static RecyclerView cells(LivePullActivity room) {
        return room.findViewById(R.id.mine_items);
    }

    static String cellText(LivePullActivity room, int index) {
        return ((TextView) cells(room).getChildAt(index).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void gameMessagesReachTheirViews() {
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9003);
        receive(room, "{\"p\":44,\"g\":1024,\"r\":7}"); // a lottery round starts
        idleUntil(() -> room.findViewById(R.id.game_view) instanceof LotteryGameView);
        TextView state = room.findViewById(R.id.tv_game_state);
        assertEquals("幸运抽奖 第7局", state.getText().toString());
        receive(room, "{\"p\":45,\"g\":1024,\"r\":8}");
        idleUntil(() -> "幸运抽奖 第8局".contentEquals(state.getText()));

        receive(room, "{\"p\":156,\"m\":{\"r\":8,\"d\":1,\"g\":[{\"gi\":5,\"gc\":3}]}}"); // a crystal round's result
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CrystalResultDialog);
        assertEquals("本局结果（翻倍）", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.game_view).getVisibility());
    }
}
