/*
 * Shows an image above a row of up to two buttons. The Builder only stores the image resource, the
 * text ids and the listeners; create() makes the dialog, and build() lays out the views into it. A
 * value left at 0 means not set, so that image or button is left out. build() is protected and
 * takes any Dialog, so subclasses reuse the same layout for their own dialog type.
 */
package com.solbetro.roprocam.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretro.campalviper.R;

/**
 * Guide image with cancel and confirm buttons under it, shown when no camera answers.
 */
public class ConnectedFailDialog extends Dialog {

    /**
     * The title is removed here, before any content is set, because requestWindowFeature has to
     * come before setContentView.
     */
    public ConnectedFailDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        protected final Context context;
        private int imgId;
        private int confirmText, cancelText;
        private DialogInterface.OnClickListener confirmListener, cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImgId(int imgId) {
            this.imgId = imgId;
            return this;
        }

        public Builder setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
            confirmText = textId;
            confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(int textId, DialogInterface.OnClickListener listener) {
            cancelText = textId;
            cancelListener = listener;
            return this;
        }

        /**
         * build() fills the dialog before it is returned; the caller still has to show it.
         */
        public ConnectedFailDialog create() {
            ConnectedFailDialog dialog = new ConnectedFailDialog(context);
            build(dialog);
            return dialog;
        }

        protected void build(final Dialog dialog) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            ImageView img = new ImageView(context);
            img.setId(R.id.dialog_img);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 0 means no image was set; the ImageView then stays empty.
            if (imgId != 0) {
                img.setImageResource(imgId);
            }
            // Height 0 with weight 1 lets the image take whatever height the button row leaves.
            root.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            LinearLayout row = new LinearLayout(context);
            root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) context.getResources().getDimension(R.dimen.general_margin_40)));
            // Cancel is added first, so it sits left of confirm. When both are shown each takes
            // half the row; when one has no text, the other takes the whole row.
            addButton(dialog, row, R.id.dialog_cancel, cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, row, R.id.dialog_confirm, confirmText, confirmListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setContentView(root);
        }

        private void addButton(final Dialog dialog, LinearLayout row, int id, int textId,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A text id of 0 means the button was never set, so it is not created.
            if (textId == 0) {
                return;
            }
            Button btn = new Button(context);
            btn.setId(id);
            btn.setText(textId);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless the listener dismisses it.
                    // which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can serve both
                    // buttons.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            row.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
