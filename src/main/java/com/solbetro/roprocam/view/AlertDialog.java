/*
 * Builds a confirm dialog entirely in code: builder() creates the layout and the Dialog, the
 * setters fill it in, and show() displays it. Every method after the constructor uses views made
 * in builder(), so builder() must run first or they throw a NullPointerException. Title and
 * message stay hidden until set, so a dialog without them leaves no gap for them.
 */
package com.solbetro.roprocam.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretro.campalviper.R;

/**
 * Confirm dialog: title, message and up to two buttons; a button runs its listener, then closes
 * the dialog.
 */
public class AlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView titleText, msgText;
    private LinearLayout btnRow;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        // 16dp in pixels; at a density of 2.0 this is 32 px, with half of that as bottom padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setGravity(Gravity.CENTER);
        titleText.setVisibility(View.GONE);
        root.addView(titleText);
        msgText = new TextView(context);
        msgText.setTextSize(16);
        msgText.setGravity(Gravity.CENTER);
        msgText.setPadding(0, pad, 0, pad);
        msgText.setVisibility(View.GONE);
        root.addView(msgText);
        btnRow = new LinearLayout(context);
        root.addView(btnRow);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The window is 80% of the screen width, e.g. 864 px on a 1080 px wide screen; its height
        // follows the content.
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public AlertDialog setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgText.setText(msg);
        msgText.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        // Index 0 puts cancel first, at the left of the row, even when setPositiveButton was
        // called earlier.
        addButton(R.id.dialog_cancel, text, listener, 0);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        // -1 appends, so confirm lands after any cancel button.
        addButton(R.id.dialog_confirm, text, listener, -1);
        return this;
    }

    /**
     * A negative index appends; otherwise the button is inserted at that position. Calling a
     * setter twice adds a second button rather than replacing the first. Width 0 with weight 1
     * gives each button an equal share of the row.
     */
    private void addButton(int id, String text, final View.OnClickListener listener, int index) {
        Button btn = new Button(context);
        btn.setId(id);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismiss runs after the listener, with or without one, so every button closes the
                // dialog.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        if (index < 0) {
            btnRow.addView(btn, lp);
        } else {
            btnRow.addView(btn, index, lp);
        }
    }

    public void show() {
        dialog.show();
    }
}
