/*
 * Checks the dialog that grades a finished one-to-one call, built directly on the home activity by
 * a helper that starts the backend, signs in and supplies the peer as a User with originId 503 and
 * origin 1. The first test follows star choice, label choice and submission, then reads the mark
 * request the backend recorded. The second opens the report dialog from the grade dialog and
 * checks that reporting leaves the grade dialog open. Network steps are wrapped in
 * idleUntilAnswered, whose returned list holds the requests sent during the action.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qsbk.app.core.net.LoopbackServerKt.idleUntilAnswered;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.widget.LabelBreakLayout;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OneVsOneGradeDialogTest {

    @Test
    public void labelsFollowTheStarsAndAGradeOfAnUnknownCallClosesTheDialog() {
        // A duration of 65 seconds is shown as 01:05, and the 60 checked as diamonds matches
        // coupon 40 plus gift 20.
        OneVsOneGradeDialog dialog = showGradeOfLanlan(424242, 65, 40, 20);
        assertEquals("Lanlan", ((android.widget.TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("01:05", ((android.widget.TextView) dialog.findViewById(R.id.tv_talk_time)).getText().toString());
        assertEquals("60", ((android.widget.TextView) dialog.findViewById(R.id.tv_diamond)).getText().toString());
        View submit = dialog.findViewById(R.id.tv_submit);
        assertFalse(submit.isEnabled()); // no star yet

        // Choosing the fifth star fills the label layout and sets the grade text checked below.
        dialog.findViewById(R.id.iv_grade_5).performClick();
        LabelBreakLayout labels = dialog.findViewById(R.id.tv_grade_container);
        assertEquals(3, labels.getChildCount()); // star 5's labels from the stand-in
        assertEquals("非常满意", ((android.widget.TextView) dialog.findViewById(R.id.tv_grade)).getText().toString());
        // Selecting the third label is what enables submit here; the mark request below then
        // carries comment=1.
        labels.getChildAt(2).performClick();
        assertTrue(submit.isEnabled());

        List<String> sent = idleUntilAnswered(submit::performClick);
        assertTrue(sent.get(0).contains("/v1/onematch/user/mark"));
        // The backend keeps mark requests in order, so the last one is the request just sent,
        // holding the round id, score 5 and the peer's origin id and source.
        List<String> marks = BackendServer.requests("/v1/onematch/user/mark");
        assertTrue(marks.get(marks.size() - 1).contains("comment=1, round_id=424242, score=5, to_id=503, to_source=1"));
        // The toast carries the server's message for the unknown round.
        assertEquals("约会不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing()); // -501 is one of the codes that close it
    }

    @Test
    public void reportFromTheGradeDialog() {
        OneVsOneGradeDialog dialog = showGradeOfLanlan(99, 10, 0, 0);
        dialog.findViewById(R.id.tv_report).performClick();
        OneVsOneReportDialog report = (OneVsOneReportDialog) ShadowDialog.getLatestDialog();
        // The report count is taken before the click so this test's own request is found at index
        // before, whatever earlier requests the backend already holds.
        int before = BackendServer.requests("/v1/onematch/user/report").size();
        idleUntilAnswered(() -> report.findViewById(R.id.btn_report_2).performClick());
        // The report dialog is dismissed asynchronously after the server answers.
        idleUntil(() -> !report.isShowing());
        List<String> reports = BackendServer.requests("/v1/onematch/user/report");
        assertEquals(before + 1, reports.size());
        assertTrue(reports.get(before).contains("round_id=99, to_id=503, to_source=1"));
        // The success toast is compared with the app's own string resource, read through the
        // dialog's context.
        assertEquals(dialog.getContext().getString(R.string.share_report_success), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing()); // the grade stays to be given
    }

    /** Xiaolin grades a call with Lanlan (as the call's end shows it, from the home screen). */
    private static OneVsOneGradeDialog showGradeOfLanlan(long roundId, long duration, long coupon, long gift) {
        // The backend and sign-in come before the home activity, which then serves as the dialog's
        // context; duration, coupon and gift feed the time and diamond fields.
        BackendServer.start();
        LiveTestSupport.signIn("Xiaolin");
        Activity home = LiveTestSupport.launchHome(null);
        User lanlan = new User();
        lanlan.originId = 503;
        lanlan.origin = 1;
        OneVsOneGradeDialog dialog = new OneVsOneGradeDialog(home, true, roundId, false, lanlan, duration, coupon, gift);
        // Showing the dialog is wrapped in idleUntilAnswered so the test continues only after the
        // dialog's request has been answered.
        idleUntilAnswered(dialog::show);
        return dialog;
    }
}
