// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): only what the app calls.
package com.github.mikephil.charting.utils;

/** Colour sets for chart slices. */
public class ColorTemplate {

    /** Five soft pastel colours. */
    public static final int[] VORDIPLOM_COLORS = {
            0xFFB3E5A1, 0xFFFFF3A0, 0xFFFFD29B, 0xFF9FD8F0, 0xFFF5A8A8
    };
}
