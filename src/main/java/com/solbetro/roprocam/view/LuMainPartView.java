/*
 * Builds a menu tile in code: a padded icon and a white 18sp title, whose order can be set side by
 * side or stacked. Title and icon are empty until setTitleAndImage, and taps go to the single
 * custom listener.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Main menu tile of the neoline layout: icon and title, side by side or stacked. A tap reports
 * the tile itself to the listener.
 */
public class LuMainPartView extends LinearLayout {

    public interface customClickListener {
        void onClick(View v);
    }

    private final ImageView img;
    private final TextView titleText;
    private customClickListener listener;

    public LuMainPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 8dp in pixels, used as padding on all four sides of the icon.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        img = new ImageView(context);
        img.setPadding(pad, pad, pad, pad);
        addView(img);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        addView(titleText);
        // Starts stacked, icon above the title, until setHorizontalLayout(true).
        setHorizontalLayout(false);

        // A tap with no listener set does nothing; the listener receives this tile.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(LuMainPartView.this);
                }
            }
        });
    }

    /**
     * Replaces both the title and the icon on each call.
     */
    public void setTitleAndImage(String title, int imageId) {
        titleText.setText(title);
        img.setImageResource(imageId);
    }

    /** true: icon left of the title; false: icon above it. */
    public void setHorizontalLayout(boolean horizontal) {
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
    }

    public void setCustomClickListener(customClickListener listener) {
        this.listener = listener;
    }
}
