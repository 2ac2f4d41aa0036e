package com.milario.prilelix.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * This is special Spinner with notifying an item presses repeatedly
 */
public class Spinner2 extends Spinner {
    
    public Spinner2(Context context) {
        super(context);
    }
    
    public Spinner2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public Spinner2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setSelection(int position) {
        // This must be read before super.setSelection, because afterwards the position always
        // equals the selected one.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        // Re-selecting the current position with no listener set notifies nobody.
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same
            // item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }
    
    @Override
    public void setSelection(int position, boolean animate) {
        // Captured before the call for the same reason as the one-argument overload.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same
            // item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }
}
