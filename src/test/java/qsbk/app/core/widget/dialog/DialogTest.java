package qsbk.app.core.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    public static class BottomDialog extends BaseDialog {
        final List<String> calls = new ArrayList<>();

        public BottomDialog(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.core_simple_dialog;
        }

        @Override
        protected void initView() {
            calls.add("initView " + (this.<TextView>$(R.id.message) != null));
        }

        @Override
        protected void initData() {
            calls.add("initData");
        }

        @Override
        protected int getGravity() {
            return Gravity.BOTTOM;
        }
    }

    public static class NoticeDialog extends BaseDialogFragment {
        View initialized;

        @Override
        protected int getLayoutId() {
            return R.layout.core_simple_dialog;
        }

        @Override
        protected void initViews(View root) {
            initialized = requireView();
        }
    }

    @Test
    public void aBuilderDialogShowsInAFragmentAndItsButtonsCallTheBuilder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                clicks.add("positive");
                super.onPositiveActionClicked(fragment);
            }
        }.message("确定要删除吗？").positiveAction("删除").negativeAction("取消").setCancelable(false);
        AppUtils.showDialogFragment(activity, builder, "confirm");
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm");
        SimpleDialog dialog = (SimpleDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertFalse(fragment.isCancelable());
        assertEquals("确定要删除吗？", ((TextView) dialog.getContent().findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.getContent().findViewById(R.id.title).getVisibility());

        dialog.getContent().findViewById(R.id.positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("positive"), clicks);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("confirm"));
    }

    @Test
    public void aBaseDialogBuildsItsViewsInOrderAndEndsItsLifecycleWhenDismissed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomDialog dialog = new BottomDialog(activity);
        dialog.show();
        assertEquals(List.of("initView true", "initData"), dialog.calls);
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertSame(activity, dialog.getBaseContext());
        assertEquals(Lifecycle.State.RESUMED, dialog.getLifecycle().getCurrentState());
        dialog.dismiss();
        assertEquals(Lifecycle.State.DESTROYED, dialog.getLifecycle().getCurrentState());
    }

    @Test
    public void aBaseDialogFragmentGetsItsViewsOnceItHoldsThemAndReportsItsDismissal() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<DialogInterface> dismissed = new ArrayList<>();
        NoticeDialog dialog = new NoticeDialog();
        dialog.setOnDismissListener(dismissed::add).show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog.getView(), dialog.initialized);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed.size());
    }
}
