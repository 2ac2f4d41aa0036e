/*
 * Formats chart values with grouping separators and exactly one decimal place, then appends " $".
 * Both overloads produce the same text, so 1234.56f becomes "1,234.6 $" in a locale that uses
 * commas.
 */
package com.milario.prilelix.social.feeds;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class MyValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    public String getFormattedValue(float value) {
        return mFormat.format(value) + " $";
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + " $";
    }
}
