/*
 * A subclass of the AndroidX CardView that adds no behaviour and only passes its three view
 * constructors through to the parent.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.util.AttributeSet;

public class CardView extends androidx.cardview.widget.CardView {

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
