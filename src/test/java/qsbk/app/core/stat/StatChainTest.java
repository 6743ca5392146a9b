/*
 * Robolectric tests check that analytics events pass their checks and reach each reporting
 * channel, using the log lines written under each SDK's tag as the record of what was sent. The
 * first test counts AppLog lines before and after three StatServiceHelper events, then sends a
 * QbStatService event and forces a report that is read from the StatSDK tag. The second test signs
 * in against the stub backend and checks the parameters that a follow event carries.
 */
package qsbk.app.core.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.qiushibaike.statsdk.StatSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import qsbk.app.Launcher;
import qsbk.app.core.model.User;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StatChainTest {

    /**
     * Collects the message text of every line logged under the tag, in the order ShadowLog
     * recorded them.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void eventsAreCheckedAndFannedOut() throws Exception {
        Launcher.launch();
        // Lines that the launch itself logged are skipped by slicing from this count, so only the
        // three calls below are measured.
        int before = logs(AppLog.TAG).size();

        StatServiceHelper.onEvent("mobile_live_share", "room_id", "9003");
        StatServiceHelper.onEvent("mobile_live_share", "room_id", "");
        StatServiceHelper.onEvent("live_share", "room_id", "9003");

        List<String> sent = logs(AppLog.TAG).subList(before, logs(AppLog.TAG).size());
        // Only the first call is expected to get through: the second has an empty room_id, and the
        // third uses a different event name.
        assertEquals(1, sent.size());
        JSONObject event = new JSONObject(sent.get(0));
        assertEquals("mobile_live_share", event.getString("event"));
        assertEquals("9003", event.getJSONObject("params").getString("room_id"));

        QbStatService.onEvent("open_room", 9003);
        QbStatService.forceReport();
        // The forced report is taken to be the last StatSDK line; the numeric argument 9003 is
        // expected in it as the string value of "f1".
        String report = logs(StatSDK.TAG).get(logs(StatSDK.TAG).size() - 1);
        assertTrue(report.contains("\"id\":\"open_room\"") && report.contains("\"f1\":\"9003\""));
    }

    @Test
    public void aFollowIsReportedWithTheFollowedUser() throws Exception {
        Launcher.launch();
        BackendServer.start();
        LiveTestSupport.signIn("Momo");
        User anchor = new User();
        anchor.originId = 987654;
        anchor.name = "Rosa";
        anchor.isFollow = true;

        StatServiceHelper.get().onFollowEvent(anchor, "直播间");

        // The last recorded follow event is the one that onFollowEvent just sent, and its
        // follow_id is the anchor's originId written as a string.
        List<JSONObject> follows = LiveTestSupport.statEvents("mobile_follow_button_click");
        JSONObject params = follows.get(follows.size() - 1);
        assertEquals("987654", params.getString("follow_id"));
        assertEquals("Rosa", params.getString("follow_name"));
    }
}
