// Stand-in for MPAndroidChart 2.x (not served by the registry): the value axis, its range and
// the format of its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    /** decimals of the default labels; -1: as many as the label step needs */
    public int mDecimals = -1;

    private boolean startAtZero = true;
    private Float axisMinValue;
    private Float axisMaxValue;
    private YAxisValueFormatter valueFormatter;

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    /** the minimum set, or null to fit the data */
    public Float getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    /** the maximum set, or null to fit the data */
    public Float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
