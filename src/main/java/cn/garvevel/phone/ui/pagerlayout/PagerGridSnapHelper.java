/*
 * Settles a PagerGridLayoutManager on page starts. findSnapView picks the first item of the page
 * nearest the offset. calculateDistanceToFinalSnap turns that item's page into the pixels still to
 * scroll. When continuous scroll is off, findTargetSnapPosition picks the first item of the page a
 * fling should land on.
 */
package cn.garvevel.phone.ui.pagerlayout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps a PagerGridLayoutManager to whole pages. Without continuous scroll a fling moves one
 * page on; with it the fling runs freely and then settles on the nearest page.
 */
public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        // Any item on a page gives the same distance, because only its page is used.
        int page = manager.getPosition(targetView) / manager.getPerPage();
        int distance = page * manager.pageSize() - manager.getOffset();
        return manager.canScrollHorizontally() ? new int[]{distance, 0} : new int[]{0, distance};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        if (manager.pageSize() <= 0) {
            return null;
        }
        int page = Math.round(manager.getOffset() / (float) manager.pageSize());
        // Returns null when that item is not laid out, and then nothing snaps.
        return manager.findViewByPosition(page * manager.getPerPage());
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        if (manager.isContinuousScroll() || manager.pageSize() <= 0 || manager.getItemCount() == 0) {
            // NO_POSITION lets the fling run as a normal scroll, which findSnapView then settles.
            return RecyclerView.NO_POSITION;
        }
        int velocity = manager.canScrollHorizontally() ? velocityX : velocityY;
        // Takes the page under the offset and adds one for positive velocity; with size 1000 and
        // offset 1200, a forward fling targets page 2 and any other fling page 1. Zero velocity
        // counts as backward.
        int page = manager.getOffset() / manager.pageSize() + (velocity > 0 ? 1 : 0);
        return Math.min(page, manager.getPageCount() - 1) * manager.getPerPage();
    }
}
