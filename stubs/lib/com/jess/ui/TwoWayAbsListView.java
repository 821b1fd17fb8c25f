/* Stand-in for the TwoWayGridView library (a grid that scrolls either way, not available to this
 * build): only the layout parameters of the grid's items, which are
 * those of android.widget.AbsListView since the stand-in grid is a GridView. */
package com.jess.ui;

import android.view.ViewGroup;
import android.widget.AbsListView;

public final class TwoWayAbsListView {

    private TwoWayAbsListView() {
    }

    public static class LayoutParams extends AbsListView.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
