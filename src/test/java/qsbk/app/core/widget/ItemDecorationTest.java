/*
 * Robolectric tests check the offsets that the grid spacing and space item decorations give to
 * cells in a 3-column grid of 7 cells. A real RecyclerView is measured and laid out so that every
 * cell exists as a child. Then getItemOffsets is called for each child, and the offsets are
 * compared with worked rectangles.
 */
package qsbk.app.core.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDecorationTest {

    /**
     * Offsets of the first 6 cells of a 3-column grid of 7 cells.
     */
    private static Rect[] offsets(RecyclerView.ItemDecoration decoration) {
        // The list is attached to a real activity so that layout creates child views for the
        // decoration to inspect.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 7;
            }
        });
        list.addItemDecoration(decoration);
        activity.setContentView(list);
        // Measured at exactly 300 by 1000: with 50 px cells, the three rows of a 3-column grid of
        // 7 fit, so child i is adapter position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);
        Rect[] out = new Rect[7];
        for (int i = 0; i < 7; i++) {
            out[i] = new Rect();
            // A fresh State is passed for each call; the offsets depend only on the child's
            // position and the settings given to the decoration.
            decoration.getItemOffsets(out[i], list.getChildAt(i), list, new RecyclerView.State());
        }
        return out;
    }

    @Test
    public void gridSpacingSplitsTheGapsBetweenColumnsAndRows() {
        // With spacing 30 and edges on, column 0 gets 30 on the left and 10 on the right, column 1
        // gets 20 on each side, and column 2 gets 10 and 30. Only the first row gets 30 on top,
        // and every cell gets 30 below.
        Rect[] edge = offsets(new GridSpacingItemDecoration(3, 30, true, 0));
        assertEquals(new Rect(30, 30, 10, 30), edge[0]);
        assertEquals(new Rect(20, 30, 20, 30), edge[1]);
        assertEquals(new Rect(10, 0, 30, 30), edge[5]);

        // With edges off and one header, position 5 counts as cell 4: column 1 of the second row,
        // with 10 on each side and 30 on top. Position 1 counts as cell 0 and gets only 20 on the
        // right.
        Rect[] inner = offsets(new GridSpacingItemDecoration(3, 30, false, 1));
        // One header: the first cell is a header with no spacing, the next ones shift by one.
        assertEquals(new Rect(), inner[0]);
        assertEquals(new Rect(0, 0, 20, 0), inner[1]);
        assertEquals(new Rect(10, 30, 10, 0), inner[5]);
    }

    @Test
    public void spaceGivesEveryCellTopSpaceAndTheLastRowBottomSpace() {
        // Spacing 8 gives outer sides 8 and inner sides half of that, 4. Every cell gets 8 on top,
        // and only the last row, here cell 6 alone in column 0, gets 8 below.
        Rect[] rects = offsets(new SpaceItemDecoration(8));
        assertEquals(new Rect(8, 8, 4, 0), rects[0]);
        assertEquals(new Rect(4, 8, 4, 0), rects[1]);
        assertEquals(new Rect(4, 8, 8, 0), rects[2]);
        assertEquals(new Rect(8, 8, 4, 8), rects[6]);
    }
}
