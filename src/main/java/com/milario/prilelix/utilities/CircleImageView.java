package com.milario.prilelix.utilities;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round profile picture view, drawn by the circleimageview library's view; layouts
 * use it under this name.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
