/*
 * Builds one TextView tab per page of a ViewPager and draws an underline, dividers and a moving
 * indicator under them. setViewPager creates the tabs and registers a private PageListener, which
 * keeps currentPosition and currentOffset in step with the pager, restyles the tabs on selection
 * and triggers a redraw. onDraw paints from those two fields. Because the strip owns the pager
 * listener, outside code gets page events through setOnPageChangeListener.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * One tab per page of a ViewPager, showing the page titles. The current tab has the selected
 * text colour and an indicator line under it that follows the swipe; a tap on a tab shows its
 * page unless tab clicks are off.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    /**
     * Sizes are in pixels, textSize included (36 px, not sp); underlineColor has no setter.
     */
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private final PageListener pageListener = new PageListener();
    private final Paint paint = new Paint();
    /**
     * The page at the left edge during a swipe, and the selected page once it settles; onDraw uses
     * it as a child index.
     */
    private int currentPosition;
    /**
     * The fraction of the way from currentPosition toward the next page, from 0 up to but not
     * including 1.
     */
    private float currentOffset;
    private boolean shouldExpand;
    private boolean tabClick = true;
    private int dividerColor = 0x1A000000;
    private int underlineHeight = 2;
    private int indicatorHeight = 8;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int textSize = 36;
    private int textColor = 0xFF666666;
    private int selectedTextColor = Color.BLACK;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, and the underline and indicator are drawn there.
        setWillNotDraw(false);
    }

    /**
     * The delegate receives each pager event after the strip has handled it, and it can be set
     * before or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setViewPager(ViewPager pager) {
        // The listener is removed from the previous pager so that pager no longer moves this
        // strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        removeAllViews();
        // The pager must already have an adapter. Tabs are rebuilt from scratch, so a change in
        // the page count needs another setViewPager call.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics());
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so setTabClick also affects tabs that already exist.
                    if (tabClick) {
                        PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                    }
                }
            });
            addView(tab, tabParams());
        }
        // Applies the stored text size and colours to the new tabs; setters called before this
        // only stored their values.
        updateTabs();
    }

    /**
     * True gives equal widths (width 0, weight 1); false makes each tab as wide as its text. It
     * applies to the existing tabs and to those made later.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(tabParams());
        }
    }

    private LayoutParams tabParams() {
        return shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTextSize(int px) {
        textSize = px;
        updateTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setTabClick(boolean tabClick) {
        this.tabClick = tabClick;
    }

    /**
     * Only the selected tab gets selectedTextColor; every tab gets the same pixel text size.
     */
    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setSelected(i == currentPosition);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The underline spans the full width, the dividers come next, and the indicator is drawn
        // last, over both.
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);
        paint.setColor(dividerColor);
        // One 1 px divider at the right edge of each tab except the last, covering the middle half
        // of the height: 20 to 60 on an 80 px strip.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View tab = getChildAt(i);
            canvas.drawRect(tab.getRight() - 1, height / 4, tab.getRight(), height * 3 / 4, paint);
        }
        // An empty strip still gets the underline; only the indicator needs a tab.
        if (getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The indicator moves from the current tab toward the next one. For a tab spanning 0 to
        // 200, a next tab spanning 200 to 350 and an offset of 0.5, it spans 100 to 275.
        if (currentOffset > 0 && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only a redraw here; the tab colours change in onPageSelected.
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentOffset = 0;
            // Restyles the tabs, and the offset is reset so the indicator sits exactly under the
            // selected tab.
            updateTabs();
            invalidate();
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    }
}
