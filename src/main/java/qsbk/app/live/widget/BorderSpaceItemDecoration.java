package qsbk.app.live.widget;

import qsbk.app.core.widget.SpaceItemDecoration;

/**
 * Grid spacing that also keeps the space along the list's outer borders.
 */
public class BorderSpaceItemDecoration extends SpaceItemDecoration {

    public BorderSpaceItemDecoration(int space) {
        super(space, true);
    }
}
