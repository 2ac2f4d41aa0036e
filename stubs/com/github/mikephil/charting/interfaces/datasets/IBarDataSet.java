// Stand-in for MPAndroidChart 2.x (not served by the registry): what a bar chart reads from, and
// BarData sets on, one set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** the first entry at this x-index, or null */
    BarEntry getEntryForXIndex(int xIndex);

    float getYMin();

    float getYMax();

    /** colour of the i-th bar (plain bars) or of the i-th stack segment (stacked bars) */
    int getColor(int index);

    int getColorCount();

    String[] getStackLabels();

    float getBarSpacePercent();

    boolean isHighlightEnabled();

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);

    ValueFormatter getValueFormatter();

    float getValueTextSize();

    void setValueTextSize(float size);

    int getValueTextColor();

    void setValueTextColor(int color);
}
