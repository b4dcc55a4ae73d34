/*
 * Lays out RecyclerView items in rows that wrap, and scrolls them vertically. onLayoutChildren
 * places every item, stores the content height in totalHeight and pulls the scroll offset back
 * when it passes the end. scrollVerticallyBy shifts the placed views within those bounds. Both
 * methods share verticalOffset as the scroll position.
 */
package cn.garvevel.phone.ui.flowlayout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 流式布局：items are placed left to right and wrap to a new line when the row is full; the rows
 * scroll vertically when they are taller than the view.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Holds how far the content is scrolled up, in pixels; 0 means the top.
     */
    private int verticalOffset;
    private int totalHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every item is rebuilt and laid out on each pass, not only the visible ones.
        detachAndScrapAttachedViews(recycler);
        int right = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            // Wraps only when the item would overflow and is not first on its row, so an item
            // wider than the row sits on a line by itself.
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The scroll is subtracted when placing; for example, with verticalOffset 40 an item
            // at y 100 is drawn at 60.
            layoutDecoratedWithMargins(child, x, y - verticalOffset, x + w, y + h - verticalOffset);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // With padding 10 and rows 50 and 30 high, y ends at 60, so the total is 60 + 30 + 10 =
        // 100.
        totalHeight = y + lineHeight + getPaddingBottom();
        // When the content shrinks, the old offset may pass the new end; the views are moved back
        // so the last row meets the bottom.
        int maxOffset = Math.max(0, totalHeight - getHeight());
        if (verticalOffset > maxOffset) {
            offsetChildrenVertical(verticalOffset - maxOffset);
            verticalOffset = maxOffset;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps dy between returning to the top and reaching the end; for example, total 1000,
        // height 600, offset 350 and dy 100 give 50.
        int scrolled = Math.max(-verticalOffset, Math.min(dy, totalHeight - getHeight() - verticalOffset));
        // Content no taller than the view never scrolls.
        if (scrolled == 0 || totalHeight <= getHeight()) {
            return 0;
        }
        verticalOffset += scrolled;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }
}
