// Stand-in for the vendor display view's listener (com.ui.displayview.IOnDisplayManagerViewListener).
package com.ui.displayview;

public interface IOnDisplayManagerViewListener {
    void onTouchStart();
}
