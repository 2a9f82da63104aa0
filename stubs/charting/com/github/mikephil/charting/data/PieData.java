// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): only what the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** A data set together with the slice labels its entries point at (by xIndex). */
public class PieData {

    public final List<String> xVals;
    public final PieDataSet dataSet;
    public float valueTextSize = 13f;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    /** Text size, in dp, of the labels drawn on the slices. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
