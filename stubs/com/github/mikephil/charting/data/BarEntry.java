// Stand-in for MPAndroidChart 2.x (not served by the registry): one bar, plain or stacked (its
// value is then the sum of the stack's values). Only the members the app calls.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    /** the stack's values from the bottom up, or null for a plain bar */
    private float[] vals;

    public BarEntry(float val, int xIndex) {
        this(val, xIndex, null);
    }

    public BarEntry(float val, int xIndex, Object data) {
        super(val, xIndex, data);
        this.vals = null;
    }

    public BarEntry(float[] vals, int xIndex, Object data) {
        super(sum(vals), xIndex, data);
        this.vals = vals;
    }

    /** the stack's values, null for a plain bar */
    public float[] getVals() {
        return vals;
    }

    /** a new stack, the bar's value becoming its sum */
    public void setVals(float[] vals) {
        this.vals = vals;
        setVal(sum(vals));
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
