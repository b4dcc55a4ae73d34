/*
 * Lays items out in pages of rows × columns equal cells and scrolls by one pixel offset along the
 * paging axis. onLayoutChildren keeps the same page after a size change, clamps the offset,
 * reports changes in page count and calls fill. fill lays out only the pages the offset touches,
 * and scrollBy moves the offset and fills again. The page under the offset is reported when
 * scrolling goes idle or scrollToPage is called. Smooth scrolls aim at a page's first item, and
 * PagerGridSnapHelper reads the same state through the package-private methods.
 */
package cn.garvevel.phone.ui.pagerlayout;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分页网格布局：each page holds rows x columns items filling the view; pages lie side by side
 * (orientation 1) or one under the other (other values). The listener hears the page count, and
 * the page selected once a scroll settles or a page is set.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    /**
     * This orientation value means horizontal paging; any other value pages vertically.
     */
    private static final int HORIZONTAL = 1;

    private final int rows;
    private final int columns;
    private final boolean horizontal;
    /**
     * Holds the scroll position in pixels along the paging axis; page p starts at p × pageSize.
     */
    private int offset;
    /**
     * Holds the page size from the last layout, used to rescale offset after a resize.
     */
    private int lastPageSize;
    /**
     * Starts at -1 so the first layout always reports the page count.
     */
    private int pageCount = -1;
    /**
     * Starts at -1 so page 0 is reported the first time it is selected.
     */
    private int selectedPage = -1;
    private boolean continuousScroll = true;
    private OnPageSelectedListener pageListener;
    /**
     * Set on attach; smoothScrollToPage takes its context from this view.
     */
    private RecyclerView recyclerView;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
        this.horizontal = orientation == HORIZONTAL;
    }

    public void setPageListener(OnPageSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    /** false: a fling moves one page at most (read by PagerGridSnapHelper). */
    public void setContinuousScroll(boolean continuousScroll) {
        this.continuousScroll = continuousScroll;
    }

    boolean isContinuousScroll() {
        return continuousScroll;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    /**
     * Gives the length of one page along the paging axis, inside the padding.
     */
    int pageSize() {
        return horizontal ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    int getOffset() {
        return offset;
    }

    int getPerPage() {
        return rows * columns;
    }

    int getPageCount() {
        // Uses ceiling division; for example, 10 items at 2 × 4 = 8 per page give 2 pages, and 0
        // items give 0.
        return (getItemCount() + getPerPage() - 1) / getPerPage();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (lastPageSize > 0 && lastPageSize != pageSize()) {
            // Keeps the current page after a resize: offset 1500 with old size 1000 and new size
            // 800 becomes 1 × 800 = 800, dropping any part-page scroll.
            offset = offset / lastPageSize * pageSize();
        }
        lastPageSize = pageSize();
        // With no items the upper bound is negative, and the max leaves offset at 0.
        offset = Math.max(0, Math.min(offset, (getPageCount() - 1) * pageSize()));
        if (pageCount != getPageCount()) {
            pageCount = getPageCount();
            if (pageListener != null) {
                pageListener.onPageSizeChanged(pageCount);
            }
        }
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int size = pageSize();
        if (size <= 0) {
            return;
        }
        // Uses integer division, so leftover pixels stay empty at the right and bottom.
        int itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        int itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        Rect insets = new Rect();
        // Finds the first item of the page where the view starts; for example, size 1000, offset
        // 1500 and 8 per page give item 8.
        int first = offset / size * getPerPage();
        // Ends after the page holding the last visible pixel: offset 1500 with size 1000 gives
        // page 2, so the end is item 24 capped by the item count. At exactly offset 1000 only page
        // 1 is filled.
        int last = Math.min(getItemCount(), ((offset + size - 1) / size + 1) * getPerPage());
        for (int i = first; i < last; i++) {
            int page = i / getPerPage();
            int row = i % getPerPage() / columns;
            int column = i % getPerPage() % columns;
            // Cells go row by row within a page, so with 4 columns the page's item 5 sits in row
            // 1, column 1. The page start minus the scroll applies on the paging axis only.
            int left = getPaddingLeft() + column * itemWidth + (horizontal ? page * size - offset : 0);
            int top = getPaddingTop() + row * itemHeight + (horizontal ? 0 : page * size - offset);
            View child = recycler.getViewForPosition(i);
            addView(child);
            calculateItemDecorationsForChild(child, insets);
            // Each child is measured exactly to its cell minus its decoration insets and laid out
            // over the whole cell, so the decorations fill the insets.
            child.measure(View.MeasureSpec.makeMeasureSpec(itemWidth - insets.left - insets.right, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(itemHeight - insets.top - insets.bottom, View.MeasureSpec.EXACTLY));
            layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontal;
    }

    @Override
    public boolean canScrollVertically() {
        return !horizontal;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        // Clamps to the first and last page starts; the return value tells RecyclerView how much
        // of delta was used, so an edge stops the scroll.
        int target = Math.max(0, Math.min(offset + delta, (getPageCount() - 1) * pageSize()));
        int consumed = target - offset;
        offset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && pageSize() > 0) {
            // Rounds to the nearest page; for example, with size 1000, offset 1400 selects page 1
            // and 1600 selects page 2.
            selectPage(Math.round(offset / (float) pageSize()));
        }
    }

    private void selectPage(int page) {
        // Only a change of page reaches the listener.
        if (page != selectedPage) {
            selectedPage = page;
            if (pageListener != null) {
                pageListener.onPageSelect(page);
            }
        }
    }

    private int clampPage(int page) {
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    public void scrollToPage(int page) {
        page = clampPage(page);
        // Jumps without animation; requestLayout lays out the new page on the next pass.
        offset = page * pageSize();
        requestLayout();
        selectPage(page);
    }

    public void smoothScrollToPage(int page) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // Aims at the page's first item, which SNAP_TO_START brings to the start of the view.
        scroller.setTargetPosition(clampPage(page) * getPerPage());
        startSmoothScroll(scroller);
    }

    /** 滚到下一页 */
    public void smoothNextPage() {
        // Picks the page nearest the current offset plus one; clampPage stops at the last page.
        smoothScrollToPage(Math.round(offset / (float) pageSize()) + 1);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Only the sign is used: it tells the scroller which way the target page lies.
        int distance = targetPosition / getPerPage() * pageSize() - offset;
        int direction = Integer.signum(distance);
        return horizontal ? new PointF(direction, 0) : new PointF(0, direction);
    }

    public interface OnPageSelectedListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
