package com.milario.prilelix.social.feeds;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.milario.dryjanuary.R;

/**
 * Popup shown above a highlighted bar with the member name and value.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // e.getData() is the display name passed to BarEntry. The first two words go on separate
        // lines, e.g. "Ann Marie Lee" shows "Ann \n Marie - 12.0".
        String val[] = e.getData().toString().split("\\s+");
        String dis = val[0];

        if(val.length>1) {
            dis = val[0] + " \n "+ val[1];
        }
        tvContent.setText(dis + " - " +  e.getVal() ); // show the entry label and value
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight() ;
    }
}
