/* Stand-in for the TwoWayGridView library (a grid that scrolls either way, not available to this
 * build): a plain android.widget.GridView, inflatable from XML. */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TwoWayGridView extends GridView {

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
