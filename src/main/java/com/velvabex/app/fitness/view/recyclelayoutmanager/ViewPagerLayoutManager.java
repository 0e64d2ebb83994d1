/*
 * Maps a single scroll offset to page positions. scrollHorizontallyBy clamps and stores the
 * offset, and fill rebuilds the visible pages from it, measuring one page to get the interval and
 * itemSize that the subclass hooks read. Scroll state changes drive selection:
 * onScrollStateChanged records drags, clears the smooth-scroll target and, at IDLE, calls settle
 * either directly or through a posted settleRunnable. startScroll sets scrollTarget so that
 * getCurrentPosition reports the destination while the scroll runs.
 */
package com.velvabex.app.fitness.view.recyclelayoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lays the items out as pages in one row, all the same size, the current page
 * centred. Scrolling moves a pixel offset: page p sits centred when the offset is p * interval.
 *
 * A page counts as selected when the list comes to rest with it nearest the centre; when a drag
 * brought it there, the listener hears onPageSelected, once per change (not for the first page
 * shown). With page centring on, a rest between two pages first settles the nearer one to the
 * centre. smoothScrollToPosition scrolls a page to the centre without telling the listener: its
 * callers select the page themselves.
 *
 * Subclasses change the distance between pages, where a page sits for its distance from the
 * centre, and how it looks there. Pages nearer the centre are drawn later, so the centre page is on
 * top.
 */
public class ViewPagerLayoutManager extends RecyclerView.LayoutManager {

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Pages laid out at rest, centre included.
     */
    private int maxVisibleItemCount;
    private boolean centerPageEnabled;
    private OnPageChangeListener onPageChangeListener;
    /**
     * Set only while the manager is attached; settle and the posted runnable need it to start
     * scrolls.
     */
    private RecyclerView recyclerView;

    /**
     * Main-axis pixels scrolled from page 0 being centred.
     */
    private int offset;
    /**
     * Pixels of scrolling from one page to the next; 0 until the first layout.
     */
    private int interval;
    /**
     * Decorated main-axis size of a page, margins included, from the latest layout.
     */
    private int itemSize;
    /**
     * NO_POSITION until the first completed layout that has pages; after that, the page last
     * reported or taken as selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Set when a finger drags the list; the rest that follows is the user's page change.
     */
    private boolean dragged;
    /**
     * Page a smooth scroll is heading for; NO_POSITION unless one is running.
     */
    private int scrollTarget = RecyclerView.NO_POSITION;

    /**
     * Checks IDLE again when it runs, because a drag or scroll may have begun after the post.
     */
    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                settle();
            }
        }
    };

    public ViewPagerLayoutManager(Context context) {
    }

    protected void setMaxVisibleItemCount(int maxVisibleItemCount) {
        this.maxVisibleItemCount = maxVisibleItemCount;
        // The new layout runs fill again, so the new reach takes effect.
        requestLayout();
    }

    protected int getMaxVisibleItemCount() {
        return maxVisibleItemCount;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * When on, the list never rests between pages: wherever a drag or a free fling stops, the
     * nearest page is scrolled to the centre.
     */
    public void setCenterPageEnabled(boolean centerPageEnabled) {
        this.centerPageEnabled = centerPageEnabled;
    }

    /**
     * The page nearest the centre (0 while empty); while a smooth scroll to a page runs, that
     * page, so a second arrow press during the scroll goes one page further.
     */
    public int getCurrentPosition() {
        int count = getItemCount();
        if (count == 0) {
            return 0;
        }
        if (scrollTarget != RecyclerView.NO_POSITION) {
            return Math.min(scrollTarget, count - 1);
        }
        if (interval == 0) {
            return 0;
        }
        // Rounds half up: offset 300 with interval 200 is page 1.5, which counts as page 2.
        int position = Math.round(offset / (float) interval);
        // Clamps in case the item count fell after the offset was last laid out.
        return Math.max(0, Math.min(count - 1, position));
    }

    /**
     * Scroll distance from one page to the next, for pages of the given main-axis size.
     */
    protected int computeInterval(int itemSize) {
        // By default pages sit edge to edge, one page size apart.
        return itemSize;
    }

    /**
     * Main-axis distance of a page's centre from the middle of the list, for a page that is
     * distance pages away from the centre (negative before it).
     */
    protected float computeItemOffset(float distance) {
        return distance * interval;
    }

    /**
     * Gives the laid-out page its look for its distance from the centre.
     */
    protected void setItemViewProperty(View view, float distance) {
    }

    protected int getItemSize() {
        return itemSize;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // wrap_content lets each page be measured at its own size.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Keeps a posted settle from running on a list that has gone.
        view.removeCallbacks(settleRunnable);
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            // Resetting the offset makes the next fill start at page 0; interval keeps its value.
            offset = 0;
            return;
        }
        fill(recycler, state.getItemCount());
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // An interval of 0 means no layout has measured a page yet.
        if (getItemCount() == 0 || interval == 0) {
            return;
        }
        if (selectedPosition == RecyclerView.NO_POSITION) {
            // the first page shown is taken as selected without telling the listener
            selectedPosition = getCurrentPosition();
        }
    }

    @Override
    public int scrollHorizontallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Before the first layout, or with no pages, nothing is consumed and the list does not
        // move.
        if (getChildCount() == 0 || delta == 0 || interval == 0) {
            return 0;
        }
        int maxOffset = (state.getItemCount() - 1) * interval;
        int target = Math.max(0, Math.min(maxOffset, offset + delta));
        // Returning only the part that was used tells RecyclerView that an end was reached.
        // Example: with 5 pages and interval 200 the maximum is 800, so from 750 a delta of 100
        // moves to 800 and returns 50.
        int consumed = target - offset;
        offset = target;
        fill(recycler, state.getItemCount());
        return consumed;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position < 0 || position >= state.getItemCount()) {
            return;
        }
        if (interval == 0 || getChildCount() == 0) {
            // not laid out yet: nothing to scroll along
            return;
        }
        // Positive means scrolling forward. Example: page 3, interval 200, offset 250 gives 350.
        int delta = position * interval - offset;
        if (delta == 0) {
            // already centred: only the selection may be due
            recyclerView.post(settleRunnable);
        } else {
            startScroll(recyclerView, position, delta);
        }
    }

    private void startScroll(RecyclerView recyclerView, int position, int delta) {
        scrollTarget = position;
        // Only the horizontal part is set, since this manager scrolls only sideways.
        recyclerView.smoothScrollBy(delta, 0);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        scrollState = state;
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Only settle clears this flag, so it lasts through the settling phase that follows a
            // fling.
            dragged = true;
        }
        if (state != RecyclerView.SCROLL_STATE_SETTLING) {
            // the scroll ended, or a finger took over
            scrollTarget = RecyclerView.NO_POSITION;
        }
        if (recyclerView != null) {
            // Any state change cancels a settle that is still waiting from an earlier one.
            recyclerView.removeCallbacks(settleRunnable);
        }
        if (onPageChangeListener != null) {
            // The listener hears every state, and it hears IDLE before any onPageSelected.
            onPageChangeListener.onPageScrollStateChanged(state);
        }
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (needsCentring()) {
                // a new scroll started from inside this state change would reach the list's
                // other scroll listeners before this IDLE does
                recyclerView.post(settleRunnable);
            } else {
                // No centring is needed, so the selection is checked at once.
                settle();
            }
        }
    }

    private boolean needsCentring() {
        // True only with an attached list, a measured interval, at least one page, and a current
        // page that is not exactly centred.
        return centerPageEnabled && recyclerView != null && interval != 0 && getItemCount() > 0
                && distanceToPosition(getCurrentPosition()) != 0;
    }

    /**
     * At rest: with centring on and the list between pages, scrolls the nearest page to the
     * centre (the selection is told when that scroll ends); otherwise tells the listener if the
     * centre page changed.
     */
    private void settle() {
        if (getItemCount() == 0 || interval == 0) {
            return;
        }
        if (needsCentring()) {
            int position = getCurrentPosition();
            // Returns before dragged is cleared, so when this centring scroll ends, the next
            // settle still reports the page a drag led to.
            startScroll(recyclerView, position, distanceToPosition(position));
            return;
        }
        int position = getCurrentPosition();
        // Only a change counts; coming to rest on the same page reports nothing.
        if (position != selectedPosition) {
            selectedPosition = position;
            // A page reached by a scroll from code with no drag is recorded but not reported.
            if (dragged && onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }
        dragged = false;
    }

    /**
     * Page a fling with this velocity should end on: the next page in the fling's direction from
     * where the list is now.
     */
    int findTargetPosition(int velocity) {
        // Before any layout, the current position stands in for the fractional page.
        float page = interval == 0 ? getCurrentPosition() : offset / (float) interval;
        // Example: offset 250 with interval 200 is page 1.25, so a forward fling gives 2 and a
        // backward one gives 1. Centred exactly on page 1, they give 2 and 0.
        int target = velocity > 0 ? (int) Math.floor(page) + 1 : (int) Math.ceil(page) - 1;
        return Math.max(0, Math.min(getItemCount() - 1, target));
    }

    /**
     * Main-axis pixels still to scroll for the page at position to be centred.
     */
    int distanceToPosition(int position) {
        // Negative when the page lies before the centre: page 0 at offset 400 gives -400.
        return position * interval - offset;
    }

    /**
     * Lays out again, from scratch, the pages in view for the current offset: nearest the centre
     * last, so it is drawn on top.
     */
    private void fill(RecyclerView.Recycler recycler, int itemCount) {
        // Every attached page goes to scrap. Pages laid out again are taken back from there, and
        // the rest are recycled at the end.
        detachAndScrapAttachedViews(recycler);

        // measures one page for the page size and the spacing
        int probePosition = Math.max(0, Math.min(itemCount - 1, interval == 0 ? 0 : Math.round(offset / (float) interval)));
        View probe = recycler.getViewForPosition(probePosition);
        measureChildWithMargins(probe, 0, 0);
        int size = getDecoratedMeasuredWidth(probe) + margins(probe, true);
        // At least 1, so the divisions by interval below never divide by 0.
        int newInterval = Math.max(1, computeInterval(size));
        if (interval != 0 && newInterval != interval) {
            // keeps the same page (and fraction of a page) in the centre
            offset = Math.round(offset / (float) interval * newInterval);
        }
        itemSize = size;
        interval = newInterval;
        // Also pulls the offset back in range when the item count has fallen.
        offset = Math.max(0, Math.min((itemCount - 1) * interval, offset));

        float centrePage = offset / (float) interval;
        int mainSpace = getWidth() - getPaddingLeft() - getPaddingRight();
        // Integer division: 5 visible pages give a reach of 3 pages on each side.
        float reach = maxVisibleItemCount / 2 + 1;
        int first = Math.max(0, (int) Math.ceil(centrePage - reach));
        int last = Math.min(itemCount - 1, (int) Math.floor(centrePage + reach));

        List<Integer> positions = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            // Strict comparison: with the centre exactly on page 2 and a reach of 3, pages 0 to 4
            // are laid out and page 5 is not.
            if (Math.abs(i - centrePage) < reach) {
                positions.add(i);
            }
        }
        final float centre = centrePage;
        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // The operands are reversed so the farthest pages come first; the nearest is added
                // last and drawn over the others.
                return Float.compare(Math.abs(b - centre), Math.abs(a - centre));
            }
        });

        boolean probeUsed = false;
        for (int position : positions) {
            View view;
            if (position == probePosition) {
                view = probe;
                probeUsed = true;
            } else {
                view = recycler.getViewForPosition(position);
            }
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutPage(view, position - centrePage, mainSpace);
        }
        if (!probeUsed) {
            recycler.recycleView(probe);
        }

        // pages that went out of view
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    private void layoutPage(View view, float distance, int mainSpace) {
        int width = getDecoratedMeasuredWidth(view) + margins(view, true);
        int height = getDecoratedMeasuredHeight(view) + margins(view, false);
        // The page centre comes from the subclass's computeItemOffset, so spacing need not be
        // even; on the cross axis the page is simply centred.
        float centreX = getPaddingLeft() + mainSpace / 2f + computeItemOffset(distance);
        int left = Math.round(centreX - width / 2f);
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        layoutDecoratedWithMargins(view, left, top, left + width, top + height);
        // Runs on every fill, so the page's look follows each scroll step.
        setItemViewProperty(view, distance);
    }

    private static int margins(View view, boolean horizontal) {
        // RecyclerView.LayoutParams extends MarginLayoutParams, so the cast holds for the pages
        // laid out here.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return horizontal ? params.leftMargin + params.rightMargin : params.topMargin + params.bottomMargin;
    }
}
