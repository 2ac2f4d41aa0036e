package com.milario.prilelix.utilities;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the step-by-step forms: a LockableViewPager whose swiping is switched by
 * setPagingEnabled.
 */
public class CustomViewPager extends LockableViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        setSwipeLocked(!enabled);
    }
}
