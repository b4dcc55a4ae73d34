/*
 * Scatters child views over a rows × columns grid, 15 × 15 unless set. start builds the children
 * from the listener at zero scale and grows them. onLayout gives each child without a stored spot
 * a random run of free cells big enough for its measured size and keeps it in positions, so placed
 * children stay put until the layout's bounds change. removeItemView shrinks a child, removes it
 * and its spot, and calls onComplete once no child is left.
 */
package cn.garvevel.phone.ui.randomLayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 随机布局：the area is split into a grid, each item made by the listener gets a random free
 * spot and grows in. removeItemView shrinks an item away; when the last one is gone the listener's
 * onComplete is called.
 */
public class AnimatedRandomLayout extends ViewGroup {
    private final Random random = new Random();
    /**
     * Maps each child to the grid cells it covers: left column and top row inclusive, right and
     * bottom exclusive.
     */
    private final Map<View, Rect> positions = new HashMap<>();
    private int rows = 15;
    private int columns = 15;
    /**
     * Sets the grow time in milliseconds; the shrink takes a third of it.
     */
    private long duration = 1000;
    private OnCreateItemViewListener listener;

    public AnimatedRandomLayout(Context context) {
        super(context);
    }

    public AnimatedRandomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public void setDefaultDruation(int duration) {
        this.duration = duration;
    }

    public void setOnCreateItemViewListener(OnCreateItemViewListener listener) {
        this.listener = listener;
    }

    /** Removes all items and lays out new ones from the listener. */
    public void start() {
        // The listener must be set; views are made fresh each time, with a null convertView.
        removeAllViews();
        positions.clear();
        for (int i = 0; i < listener.getCount(); i++) {
            View item = listener.createItemView(i, null);
            item.setScaleX(0f);
            item.setScaleY(0f);
            addView(item);
            // Children are added at zero scale, and layout places them while they grow.
            item.animate().scaleX(1f).scaleY(1f).setDuration(duration);
        }
    }

    public void removeItemView(final View item) {
        // Takes a third of the duration, for example 333 ms for the default 1000.
        item.animate().scaleX(0f).scaleY(0f).setDuration(duration / 3).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Skips an item that is no longer a child, such as one dropped by start, so its
                // end action neither removes anything nor calls onComplete.
                if (item.getParent() != AnimatedRandomLayout.this) {
                    return;
                }
                removeView(item);
                positions.remove(item);
                if (getChildCount() == 0 && listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children are measured up to the full size, so each is placed at its own size.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (changed) {
            // A change of bounds drops every spot, so all children get new random places sized to
            // the new cells.
            positions.clear();
        }
        float cellWidth = width / (float) columns;
        float cellHeight = height / (float) rows;
        boolean[][] used = new boolean[rows][columns];
        List<View> unplaced = new ArrayList<>();
        // The first pass marks the cells of children that already have spots, so new children
        // avoid them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect cells = positions.get(child);
            if (cells == null) {
                unplaced.add(child);
            } else {
                mark(used, cells);
            }
        }
        for (View child : unplaced) {
            // Counts the cells needed to hold the child, at least 1 and at most the whole grid;
            // for example, 100 px in 40 px cells takes 3.
            int spanX = Math.min(columns, Math.max(1, (int) Math.ceil(child.getMeasuredWidth() / cellWidth)));
            int spanY = Math.min(rows, Math.max(1, (int) Math.ceil(child.getMeasuredHeight() / cellHeight)));
            List<Rect> free = new ArrayList<>();
            // Collects every top-left corner where the whole span is free.
            for (int row = 0; row + spanY <= rows; row++) {
                for (int col = 0; col + spanX <= columns; col++) {
                    Rect cells = new Rect(col, row, col + spanX, row + spanY);
                    if (isFree(used, cells)) {
                        free.add(cells);
                    }
                }
            }
            Rect cells;
            if (free.isEmpty()) {
                // 没有空位时允许重叠
                int col = random.nextInt(columns - spanX + 1);
                int row = random.nextInt(rows - spanY + 1);
                cells = new Rect(col, row, col + spanX, row + spanY);
            } else {
                cells = free.get(random.nextInt(free.size()));
            }
            // Marks the chosen cells so later children in this pass avoid them.
            mark(used, cells);
            positions.put(child, cells);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect cells = positions.get(child);
            // Converts cells to pixels with truncation; the child keeps its measured size, which
            // passes its cells only when its span was capped to the grid.
            int left = (int) (cells.left * cellWidth);
            int top = (int) (cells.top * cellHeight);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * Any used cell in the span rejects it.
     */
    private static boolean isFree(boolean[][] used, Rect cells) {
        for (int row = cells.top; row < cells.bottom; row++) {
            for (int col = cells.left; col < cells.right; col++) {
                if (used[row][col]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void mark(boolean[][] used, Rect cells) {
        for (int row = cells.top; row < cells.bottom; row++) {
            for (int col = cells.left; col < cells.right; col++) {
                used[row][col] = true;
            }
        }
    }

    public interface OnCreateItemViewListener {
        int getCount();

        View createItemView(int position, View convertView);

        void onComplete();
    }
}
