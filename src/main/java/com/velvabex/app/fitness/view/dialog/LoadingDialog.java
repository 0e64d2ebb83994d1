/*
 * Shows a modal panel with a spinning disc for a fixed time and reports its start and end through
 * an Animation.AnimationListener. show builds and displays the dialog, then posts startRunnable.
 * begin starts the flip and schedules endRunnable. finish is reached from that timer or from
 * onStop; it clears the callbacks and the animation, dismisses, and reports the end. The started
 * and ended flags keep each report to one call, whichever path comes first.
 */
package com.velvabex.app.fitness.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * A small dialog with a disc that flips once around its vertical axis, then closes itself.
 *
 * The listener hears onAnimationStart on the next turn of the main looper after show, and
 * onAnimationEnd DURATION ms later, after the dialog is dismissed. Both are timed by a Handler,
 * not by drawing, so they come even when the disc is never drawn. Cancelling the dialog (Back,
 * when cancelable) or dismissing it early ends the flip at once, and the listener still hears
 * start (if it had not yet) and end, each exactly once.
 */
public class LoadingDialog extends Dialog {

    /**
     * Length of the flip in milliseconds.
     */
    public static final long DURATION = 800;

    private final Animation.AnimationListener listener;
    /**
     * Posts to the main thread, where the dialog's own callbacks run, so begin and finish never
     * run at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Animation flip = new FlipAnimation();
    private final View disc;
    /**
     * Set once onAnimationStart has been sent, either by begin or by finish.
     */
    private boolean started;
    /**
     * Set by the first finish. Any later call, including the one from onStop during dismiss,
     * returns at once.
     */
    private boolean ended;

    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            begin();
        }
    };

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * @param cancelable whether Back closes the dialog before the flip ends (the end is still
     *                   reported then); a touch outside never closes it
     * @param message    not shown: the dialog has no text
     * @param listener   told when the flip starts and ends; may be null
     */
    public static LoadingDialog show(Activity activity, boolean cancelable, String message,
                                     Animation.AnimationListener listener) {
        LoadingDialog dialog = new LoadingDialog(activity, cancelable, listener);
        dialog.show();
        // Posted rather than called, so begin runs after show returns. If the dialog is dismissed
        // first, finish removes this post and sends the start itself.
        dialog.handler.post(dialog.startRunnable);
        return dialog;
    }

    private LoadingDialog(Activity activity, boolean cancelable, Animation.AnimationListener listener) {
        super(activity);
        this.listener = listener;
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(0xCC000000);
        panel.setCornerRadius(8 * density);
        root.setBackground(panel);

        disc = new View(activity);
        GradientDrawable discShape = new GradientDrawable();
        discShape.setShape(GradientDrawable.OVAL);
        discShape.setColor(Color.WHITE);
        discShape.setStroke((int) (4 * density), 0xFF32C5FF);
        disc.setBackground(discShape);
        int discSize = (int) (48 * density);
        root.addView(disc, new LinearLayout.LayoutParams(discSize, discSize));

        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets only the rounded dark panel show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);

        flip.setDuration(DURATION);
        flip.setInterpolator(new LinearInterpolator());
    }

    private void begin() {
        if (started) {
            return;
        }
        started = true;
        if (listener != null) {
            listener.onAnimationStart(flip);
        }
        disc.startAnimation(flip);
        // The end timer starts here, so the dialog closes DURATION ms after begin, not after show.
        handler.postDelayed(endRunnable, DURATION);
    }

    private void finish() {
        if (ended) {
            return;
        }
        // Set before the dismiss below, because dismiss calls onStop, which calls finish again;
        // this flag makes that nested call return.
        ended = true;
        // Removing both posts keeps a pending begin from starting the flip after the end, and
        // keeps the timer from running finish again.
        handler.removeCallbacks(startRunnable);
        handler.removeCallbacks(endRunnable);
        // An early dismiss before begin still sends the start, so the listener always sees start
        // before end.
        if (!started) {
            started = true;
            if (listener != null) {
                listener.onAnimationStart(flip);
            }
        }
        // Stops the flip partway through a turn when finish comes early.
        disc.clearAnimation();
        if (isShowing()) {
            dismiss();
        }
        if (listener != null) {
            listener.onAnimationEnd(flip);
        }
    }

    /**
     * Called while the dialog is dismissed, also on cancel: ends the flip early.
     */
    @Override
    protected void onStop() {
        // Runs on every dismiss, whether by the timer, by cancel or by a caller's dismiss, so all
        // three reach finish.
        super.onStop();
        finish();
    }

    /**
     * One full turn around the vertical axis through the view's centre.
     */
    private static class FlipAnimation extends Animation {
        /**
         * Builds the 3D rotation matrix. save and restore keep each frame's rotation from adding
         * onto the last one.
         */
        private final Camera camera = new Camera();
        private float centerX;
        private float centerY;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The centre is in the view's own pixels and is known only once the animation is
            // initialized with the view's size.
            centerX = width / 2f;
            centerY = height / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            // With the linear interpolator, time 1 gives 360° and the disc ends facing as it
            // started; at time 0.25 it is edge-on at 90°.
            camera.rotateY(360 * interpolatedTime);
            camera.getMatrix(matrix);
            camera.restore();
            // Moves the pivot from the top-left corner to the centre: shift the centre to the
            // origin, rotate, then shift back.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
