// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by the registry):
// one value of a chart at an x-index, with an optional data object. Only the members the app calls.
package com.github.mikephil.charting.data;

public class Entry {

    private float val;
    private final int xIndex;
    private final Object data;

    public Entry(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    public float getVal() {
        return val;
    }

    void setVal(float val) {
        this.val = val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public Object getData() {
        return data;
    }
}
