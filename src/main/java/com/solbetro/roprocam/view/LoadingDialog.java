/*
 * Wraps a Dialog that shows the given layout with no title and a transparent window background.
 * Because it is not cancelable, the back key does not close it; closeDialog does.
 */
package com.solbetro.roprocam.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Modal wait indicator shown while a camera request runs; its content is the given layout.
 */
public class LoadingDialog {

    private final Dialog dialog;

    public LoadingDialog(Context context, int layoutId) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showDialog() {
        // The isShowing checks make repeated showDialog or closeDialog calls do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
