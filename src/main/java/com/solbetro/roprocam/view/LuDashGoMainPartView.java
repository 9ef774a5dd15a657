/*
 * Builds a vertical menu tile in code from two XML attributes: the icon from src and the title
 * colour from textColor. Taps on the whole tile go to the single custom listener, if one is set.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Main menu tile: the icon from android:src over the title, in android:textColor (white by
 * default). A tap reports the tile itself to the listener.
 */
public class LuDashGoMainPartView extends LinearLayout {

    public interface customClickListener {
        void onClick(View v);
    }

    private final TextView titleText;
    private customClickListener listener;

    public LuDashGoMainPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Values are read by their position in this array: index 0 is textColor and index 1 is
        // src.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.src});
        int color = a.getColor(0, Color.WHITE);
        // 0 means no src was given; the ImageView then stays empty.
        int icon = a.getResourceId(1, 0);
        // The TypedArray is recycled once both values have been copied into locals.
        a.recycle();

        ImageView img = new ImageView(context);
        if (icon != 0) {
            img.setImageResource(icon);
        }
        addView(img);
        titleText = new TextView(context);
        titleText.setTextColor(color);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        // An 8dp gap between the icon and the title.
        titleText.setPadding(0, (int) (8 * getResources().getDisplayMetrics().density), 0, 0);
        addView(titleText);

        // A tap with no listener set does nothing. The listener always receives this tile, so one
        // listener can tell several tiles apart.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(LuDashGoMainPartView.this);
                }
            }
        });
    }

    /**
     * The title is empty until this is called; it is not read from the XML.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setCustomClickListener(customClickListener listener) {
        this.listener = listener;
    }
}
