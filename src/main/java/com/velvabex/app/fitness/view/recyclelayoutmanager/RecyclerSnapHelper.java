/*
 * Replaces a RecyclerView's fling with a one-page scroll. It asks the layout manager for the
 * target through findTargetPosition and distanceToPosition, then starts the scroll with
 * smoothScrollToPosition. Returning false hands the fling back to the list.
 */
package com.velvabex.app.fitness.view.recyclelayoutmanager;

import android.support.v7.widget.RecyclerView;

/**
 * Ends a fling on a page: a fling of a list laid out by a ViewPagerLayoutManager scrolls to the
 * next page in its direction, one page per fling. Lists with another layout manager fling as
 * usual.
 */
public class RecyclerSnapHelper extends RecyclerView.OnFlingListener {

    private RecyclerView recyclerView;

    /**
     * Takes over the list's flings.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnFlingListener(this);
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof ViewPagerLayoutManager)) {
            return false;
        }
        ViewPagerLayoutManager layoutManager = (ViewPagerLayoutManager) recyclerView.getLayoutManager();
        // Only horizontal velocity counts, because the layout manager scrolls only sideways; a
        // purely vertical fling is left to the list.
        if (velocityX == 0 || layoutManager.getItemCount() == 0) {
            return false;
        }
        int target = layoutManager.findTargetPosition(velocityX);
        if (layoutManager.distanceToPosition(target) == 0) {
            // already there (a fling past either end): the list comes to rest by itself
            return false;
        }
        // The drag that led to this fling has already set the layout manager's dragged flag, so
        // the page reached is reported when the scroll stops.
        recyclerView.smoothScrollToPosition(target);
        return true;
    }
}
