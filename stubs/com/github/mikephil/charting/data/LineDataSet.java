// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.LineDataSet: entries and how to draw them.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private float lineWidth, circleSize, cubicIntensity;
    private int color, circleColor, highLightColor, fillColor;
    private boolean drawCircles = true, drawCubic, drawFilled;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    /**
     * Stores the width as given, unlike MPAndroidChart, which clamps it to 0.2–10 and converts it
     * from dp to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCubic(boolean enabled) {
        drawCubic = enabled;
    }

    public void setCubicIntensity(float intensity) {
        cubicIntensity = intensity;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
