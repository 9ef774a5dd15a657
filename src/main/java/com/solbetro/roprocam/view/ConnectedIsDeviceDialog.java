/*
 * Uses ConnectedFailDialog's builder and layout unchanged. Only the type of the built dialog
 * differs, and setImageRerouce simply passes its id to setImgId.
 */
package com.solbetro.roprocam.view;

import android.content.Context;

/**
 * Same form as ConnectedFailDialog; tells the user the phone is on the camera's Wi-Fi.
 */
public class ConnectedIsDeviceDialog extends ConnectedFailDialog {

    public ConnectedIsDeviceDialog(Context context) {
        super(context);
    }

    public static class Builder extends ConnectedFailDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public Builder setImageRerouce(int resId) {
            setImgId(resId);
            return this;
        }

        /**
         * Overridden so build() fills a ConnectedIsDeviceDialog rather than the parent type, with
         * the return type narrowed to match.
         */
        @Override
        public ConnectedIsDeviceDialog create() {
            ConnectedIsDeviceDialog dialog = new ConnectedIsDeviceDialog(context);
            build(dialog);
            return dialog;
        }
    }
}
