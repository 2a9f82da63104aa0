// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): only what the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The entries of a pie chart and the colours its slices cycle through. */
public class PieDataSet {

    public final List<Entry> entries;
    public final String label;
    public int[] colors = {0xFF888888};

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
