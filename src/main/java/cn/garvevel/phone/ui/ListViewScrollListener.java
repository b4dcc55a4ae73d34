/*
 * Reports an estimated vertical scroll distance of a ListView to a subclass through
 * onScrollChanged. On each scroll event it records the current first visible row's height under
 * its position, keeping the first height seen for that position. It then sums the recorded heights
 * up to that row, estimates unrecorded rows with their average, and subtracts the part of the
 * first row that is still on screen.
 */
package cn.garvevel.phone.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * listview滚动监听，回调滚动距离
 */
public abstract class ListViewScrollListener implements AbsListView.OnScrollListener {
    private ListView listView;
    private Map<Integer, Integer> itemHeights;

    public ListViewScrollListener(ListView listView) {
        this.itemHeights = new HashMap<Integer, Integer>();
        this.listView = listView;
    }

    private int computeScrollOffset(int firstVisibleItem, View firstVisibleItemView) {
        // 根据已记录的item高度，计算出总共的滑动距离
        int offset = 0;
        int count = 0; // 计算有多少个
        // The loop includes firstVisibleItem itself, so the sum reaches the bottom edge of the
        // first visible row.
        for (int i = 0; i <= firstVisibleItem; i++) {
            Integer h = itemHeights.get(i);
            if (h != null) {
                offset += h;
                count++;
            }
        }
        if (count == 0) return 0;

        // 没有记录高度的item按平均高度估算
        offset += (offset / count) * (firstVisibleItem + 1 - count);

        // firstVisibleItem至少有一部分是在屏幕内的，
        // 因此height要减去不在屏幕内的一部分bottom才是正確的offset
        offset -= firstVisibleItemView.getBottom();
        return offset;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 保证listView和listView的adapter有效
        if (listView == null || listView.getAdapter() == null) return;
        View firstVisibleItemView = listView.getChildAt(0);

        if (firstVisibleItemView == null) return;
        // 没有记录过firstVisibleItem的高度
        if (!itemHeights.containsKey(firstVisibleItem)) {
            itemHeights.put(firstVisibleItem, firstVisibleItemView.getHeight()); // 记录firstVisibleItem的高度
        }
        int scrollOffset = computeScrollOffset(firstVisibleItem, firstVisibleItemView);

        this.onScrollChanged(scrollOffset);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    protected abstract void onScrollChanged(int scrollOffset);
}
