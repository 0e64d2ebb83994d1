package com.velvabex.app.fitness.view.circleprogress;

/**
 * Told by ArcProgress each time a drag along the arc changes its progress. setProgress called in
 * code does not report here.
 */
public interface OnProgressCallback {

    /**
     * @param value the new progress, 0..max
     */
    void onProgressChanged(int value);
}
