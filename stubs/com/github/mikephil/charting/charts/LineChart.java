// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.LineChart (not served by a registry here):
// holds its data and settings; it draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {
    private LineData data;
    private boolean drawGridBackground = true;
    private boolean drawBorders;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }
}
