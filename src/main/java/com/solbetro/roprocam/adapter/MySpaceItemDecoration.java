package com.solbetro.roprocam.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves space px (half on each side of a cell) between the album grid cells.
 */
public class MySpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public MySpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
