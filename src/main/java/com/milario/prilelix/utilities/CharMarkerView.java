package com.milario.prilelix.utilities;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.milario.dryjanuary.R;

public class CharMarkerView extends MarkerView {
    private TextView tvContent;

    public CharMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // this markerview only displays a textview
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Text comes from the entry's data object, so every highlighted entry must carry data.
        tvContent.setText(e.getData().toString());
    }

    @Override
    public int getXOffset(float xpos) {
        // Shifting by half the width centres the marker on the point. For example, a 120 px marker
        // moves 60 px left.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
