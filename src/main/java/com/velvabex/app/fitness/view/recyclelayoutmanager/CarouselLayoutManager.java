/*
 * Turns ViewPagerLayoutManager into a carousel through its three hooks. computeInterval sets the
 * scroll distance per page, computeItemOffset places each page from its fractional distance to the
 * centre, and setItemViewProperty scales and fades it. All three rest on scale, and Builder is the
 * only way to construct one.
 */
package com.velvabex.app.fitness.view.recyclelayoutmanager;

import android.content.Context;
import android.view.View;

/**
 * Pages in a carousel: the centre page at full size and on top, each page further out smaller by
 * SCALE_STEP of its size. The gap between the edges of neighbouring pages at rest is itemSpace.
 * Pages beyond the maximum visible count fade out while they scroll away.
 */
public class CarouselLayoutManager extends ViewPagerLayoutManager {

    private static final float SCALE_STEP = 0.2f;
    private static final float MIN_SCALE = 0.4f;

    private final int itemSpace;

    private CarouselLayoutManager(Context context, int itemSpace, int maxVisibleItemCount) {
        super(context);
        this.itemSpace = itemSpace;
        setMaxVisibleItemCount(maxVisibleItemCount);
    }

    /**
     * Gives 1 at the centre, 0.8 one page out, 0.6 two pages out, and 0.4 from three pages on.
     */
    private static float scale(float distance) {
        return Math.max(MIN_SCALE, 1 - SCALE_STEP * Math.abs(distance));
    }

    /**
     * One page of scrolling is the distance between the centres of the centre page and its
     * neighbour.
     */
    @Override
    protected int computeInterval(int itemSize) {
        // Example: 200 px pages with itemSpace 20 give 200 * (1 + 0.8) / 2 + 20 = 200 px per page.
        return Math.round(itemSize * (scale(0) + scale(1)) / 2 + itemSpace);
    }

    /**
     * Between whole pages, centres are spaced so that the scaled pages keep itemSpace between
     * their edges; a page part of the way between two of those places moves in a straight line.
     */
    @Override
    protected float computeItemOffset(float distance) {
        float size = getItemSize();
        float away = Math.abs(distance);
        int whole = (int) away;
        float offset = 0;
        for (int i = 1; i <= whole; i++) {
            // Each whole page adds half of each neighbour's scaled size plus the gap. Example with
            // 200 px pages and a gap of 20: distance 1.5 gives 200 for the first page plus 0.5 *
            // (200 * (0.8 + 0.6) / 2 + 20) = 80, so 280 in all.
            offset += size * (scale(i - 1) + scale(i)) / 2 + itemSpace;
        }
        float next = size * (scale(whole) + scale(whole + 1)) / 2 + itemSpace;
        offset += (away - whole) * next;
        return distance < 0 ? -offset : offset;
    }

    @Override
    protected void setItemViewProperty(View view, float distance) {
        float scale = scale(distance);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Integer division: with 5 visible pages, 5 / 2 + 1 = 3. Pages up to 2 away are opaque and
        // fade to 0 at 3 away, the same reach past which the base class stops laying pages out.
        view.setAlpha(Math.max(0, Math.min(1, getMaxVisibleItemCount() / 2 + 1 - Math.abs(distance))));
    }

    public static class Builder {
        private final Context context;
        private final int itemSpace;
        /**
         * Stays 0 if setMaxVisibleItemCount is never called. That gives a reach of one page, so
         * only pages less than one page from the centre are laid out.
         */
        private int maxVisibleItemCount;

        /**
         * @param itemSpace pixels between the edges of neighbouring pages
         */
        public Builder(Context context, int itemSpace) {
            this.context = context;
            this.itemSpace = itemSpace;
        }

        /**
         * Pages shown at rest, the centre one included (5: the centre and two on each side).
         */
        public Builder setMaxVisibleItemCount(int maxVisibleItemCount) {
            this.maxVisibleItemCount = maxVisibleItemCount;
            return this;
        }

        /**
         * Pages run horizontally (0), the only orientation laid out.
         */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public CarouselLayoutManager build() {
            return new CarouselLayoutManager(context, itemSpace, maxVisibleItemCount);
        }
    }
}
