/*
 * Drives a VerticalFlipperView with three rows, two rows per panel, a 500 ms period and a 100 ms
 * animation on a paused main looper, and checks which rows it holds after each step. The flipper
 * is tied to the activity's lifecycle, so the test also checks that stopping the activity halts
 * scrolling and starting it again resumes from where it stopped.
 */
package qsbk.app.core.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.widget.flipper.VerticalFlipperView;

@RunWith(RobolectricTestRunner.class)
public class VerticalFlipperViewTest {

    /**
     * Reads every view the flipper holds, in order; each one is cast to TextView, so this only
     * suits adapters that make TextViews.
     */
    private static List<String> shown(VerticalFlipperView flipper) {
        List<String> texts = new ArrayList<>();
        for (Object v : flipper.getContentView()) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /**
     * Moves the paused main looper's clock forward by that many milliseconds, running every task
     * that falls due, which is what lets the flipper's timed scrolls happen.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rowsScrollEveryPeriodAndStopWithTheLifecycle() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.limit, "2").addAttribute(R.attr.periodTime, "500").addAttribute(R.attr.durationTime, "100").build();
        VerticalFlipperView flipper = new VerticalFlipperView(activity, attrs);
        activity.setContentView(flipper);
        flipper.setAdapter(new VerticalFlipperView.VerticalFlipperAdapter(flipper) {
            @Override
            public int getCount() {
                // Three rows with a limit of two per panel make the panels wrap: after row2 the
                // next row is row0 again.
                return 3;
            }

            @Override
            public View getView(View convertView, ViewGroup parent, int position) {
                TextView view = new TextView(parent.getContext());
                view.setText("row" + position);
                return view;
            }
        }).bindLifecycle(activity).startScroll();

        // Shown panel first, then the one below it (bound once, though setAdapter and startScroll both ask).
        idle(10);
        // Two panels of two rows each: the shown one holds row0 and row1, the one below holds row2
        // and, wrapping, row0.
        assertEquals(List.of("row0", "row1", "row2", "row0"), shown(flipper));
        // 700 ms covers one 500 ms period plus the 100 ms move, which gives exactly one step.
        idle(700);
        // The lower panel moved up and the next rows, wrapping round, went below it.
        assertEquals(List.of("row2", "row0", "row1", "row2"), shown(flipper));

        // With the activity stopped, 2000 ms would be four periods, yet the rows must stay as they
        // were.
        controller.pause().stop();
        idle(2000);
        assertEquals(List.of("row2", "row0", "row1", "row2"), shown(flipper));

        controller.start();
        idle(700);
        // After restarting, one more step moves on by two rows again: top starts at row1 (4 mod
        // 3), below it row0 and row1.
        assertEquals(List.of("row1", "row2", "row0", "row1"), shown(flipper));
    }
}
