/*
 * Reports every scroll position change of a vertical ScrollView to one optional listener, after
 * the base class has handled the change.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollViewVertical extends ScrollView {
    private ScrollViewListenerVertical scrollViewListener = null;

    public ObservableScrollViewVertical(Context context) {
        super(context);
    }

    public ObservableScrollViewVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // The listener gets this view with the new and old horizontal and vertical offsets;
            // nothing is called while no listener is set.
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops the callbacks.
     */
    public void setScrollViewListener(ScrollViewListenerVertical scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
