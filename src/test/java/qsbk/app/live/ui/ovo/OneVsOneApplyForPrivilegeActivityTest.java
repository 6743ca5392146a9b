/*
 * Drives the privilege-application screen from a route opened on the home screen and checks the
 * dialog it shows to a user without the video-call privilege. The activity is reached in two
 * steps: ARouter records a start intent on the home activity, and Robolectric then builds the
 * activity from that intent, so the route's extras arrive as a real launch would pass them. The
 * test then follows the message's clickable link and the dialog's positive button.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.stub.backend.BackendServer;


@RunWith(RobolectricTestRunner.class)
public class OneVsOneApplyForPrivilegeActivityTest {

    @Test
    public void withoutContentTheTextComesFromTheSetupAndItsLinkRoutes() {
        BackendServer.start();
        LiveTestSupport.signIn("Tiantian");
        Activity home = LiveTestSupport.launchHome(null);
        // No content extra is added to the route, so the message checked below comes from the
        // setup rather than from the caller.
        ARouter.getInstance().build("/ovo/privilege").navigation(home);
        Intent started = LiveTestSupport.nextStarted(home);
        OneVsOneApplyForPrivilegeActivity activity = Robolectric.buildActivity(OneVsOneApplyForPrivilegeActivity.class, started).setup().get();
        // The dialog appears asynchronously, so the main looper is idled until the newest dialog
        // is a SimpleDialog before it is cast.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog);
        SimpleDialog dialog = (SimpleDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.getContent().findViewById(R.id.message);
        assertEquals("你还没有视频聊天权限，完成主播认证后即可开通", message.getText().toString());

        // The message text is a Spanned; its first ClickableSpan is the link, and it is clicked
        // directly with the message view as its widget.
        Spanned text = (Spanned) message.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        boolean routed = false;
        // ARouter logs under the tag ARouter::, and the |= keeps the flag true once any line names
        // both onLost and /user/auth.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ARouter::")) {
            routed |= item.msg.contains("onLost") && item.msg.contains("/user/auth");
        }
        assertTrue(routed); // the verification screen is not in the build: a lost route

        // The positive button is clicked on the dialog's content view, so the dismissal goes
        // through the dialog's own handler.
        dialog.getContent().findViewById(R.id.positive).performClick();
        idleUntil(activity::isFinishing); // the dialog's dismissal ends the screen
    }
}
