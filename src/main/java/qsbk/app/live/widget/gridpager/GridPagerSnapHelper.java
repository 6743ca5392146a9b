package qsbk.app.live.widget.gridpager;

import androidx.recyclerview.widget.PagerSnapHelper;

/** Snaps a {@link GridPagerLayoutManager}'s grid so that a fling stops on a whole column. */
public class GridPagerSnapHelper extends PagerSnapHelper {
}
