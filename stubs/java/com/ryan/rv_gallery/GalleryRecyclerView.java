// Stand-in for com.ryan.rv_gallery:rv-gallery (1.1.1): a horizontal RecyclerView that pages one card at a
// time (snapping to the centre), shows a strip of the neighbouring cards, shrinks cards away from the
// centre and can page on by itself.
package com.ryan.rv_gallery;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryRecyclerView extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private int flingSpeed = Integer.MAX_VALUE;
    private int pageMargin, leftPageVisibleWidth;
    private float animFactor;
    private int animType;
    private boolean autoPlay;
    private int intervalTime = 2000;
    private int initPosition;
    private boolean setUp;
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getItemCount() > 0) {
                smoothScrollToPosition((getScrolledPosition() + 1) % getAdapter().getItemCount());
            }
            postDelayed(this, intervalTime);
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Highest fling speed in pixels per second. */
    public GalleryRecyclerView initFlingSpeed(int speed) {
        flingSpeed = speed;
        return this;
    }

    /** pageMargin: dp between cards; leftPageVisibleWidth: dp of each neighbour left in view. */
    public GalleryRecyclerView initPageParams(int pageMargin, int leftPageVisibleWidth) {
        this.pageMargin = pageMargin;
        this.leftPageVisibleWidth = leftPageVisibleWidth;
        return this;
    }

    /** How much a card one page off the centre shrinks (0.1 = to 90%). */
    public GalleryRecyclerView setAnimFactor(float factor) {
        animFactor = factor;
        return this;
    }

    /** 0 shrinks cards in both directions, any other value only in height. */
    public GalleryRecyclerView setAnimType(int type) {
        animType = type;
        return this;
    }

    public GalleryRecyclerView autoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /** Milliseconds between automatic page turns. */
    public GalleryRecyclerView intervalTime(int millis) {
        intervalTime = millis;
        return this;
    }

    public GalleryRecyclerView initPosition(int position) {
        initPosition = position;
        return this;
    }

    /** Applies the settings above: card sizes, snapping, the shrink effect, the start page and auto play. */
    public void setUp() {
        if (!setUp) {
            setUp = true;
            snapHelper.attachToRecyclerView(this);
            addItemDecoration(new ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                    int margin = dp(pageMargin), side = dp(leftPageVisibleWidth + pageMargin) + margin;
                    if (parent.getWidth() > 2 * side) {
                        view.getLayoutParams().width = parent.getWidth() - 2 * side;
                    }
                    int position = parent.getChildAdapterPosition(view), last = state.getItemCount() - 1;
                    outRect.set(position == 0 ? side : margin, 0, position == last ? side : margin, 0);
                }
            });
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    scaleCards();
                }
            });
        }
        scrollToPosition(initPosition);
        post(this::scaleCards);
        removeCallbacks(autoPlayTask);
        if (autoPlay) {
            postDelayed(autoPlayTask, intervalTime);
        }
    }

    /** Adapter position of the card that rests in the centre. */
    public int getScrolledPosition() {
        View view = getLayoutManager() == null ? null : snapHelper.findSnapView(getLayoutManager());
        return view == null ? 0 : getChildAdapterPosition(view);
    }

    /** Stops auto play. */
    public void release() {
        removeCallbacks(autoPlayTask);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(Math.max(-flingSpeed, Math.min(flingSpeed, velocityX)), Math.max(-flingSpeed, Math.min(flingSpeed, velocityY)));
    }

    private void scaleCards() {
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float off = Math.min(1f, Math.abs((child.getLeft() + child.getRight()) / 2f - centre) / Math.max(1, child.getWidth()));
            float scale = 1f - animFactor * off;
            child.setScaleY(scale);
            child.setScaleX(animType == 0 ? scale : 1f);
        }
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
