/*
 * Draws a segmented progress ring and lets the user set it by touch. onDraw paints a faint full
 * track, a coloured arc for the share progress/max, and tick lines across the ring. onTouchEvent
 * passes each down and move point to moveTo, which maps its angle to a tick, redraws and reports
 * to the callback. Both paths share progress and max, and setProgress is the path that does not
 * report.
 */
package com.velvabex.app.fitness.view.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * An open ring of 15 ticks (the gap at the bottom) that fills clockwise from the lower left as
 * the progress grows. While touch is on, pressing or dragging along the ring moves the progress to
 * the nearest tick and reports each new value to the callback.
 */
public class ArcProgress extends View {

    /**
     * The arc starts at the lower left (135°, clockwise from 3 o'clock) and sweeps 270°, leaving
     * the bottom quarter open.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    /**
     * Number of ticks. progress always stays in 0..max, because setProgress clamps and moveTo
     * rounds into that range.
     */
    private int max = 15;
    private int progress;
    /**
     * In pixels. The constructor sets 12 dp, truncated, so 36 px at density 3.
     */
    private int strokeWidth;
    private boolean touch = true;
    private OnProgressCallback callback;

    private final Paint trackPaint;
    private final Paint progressPaint;
    private final Paint tickPaint;
    private final RectF oval = new RectF();

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = (int) (12 * density);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.BUTT);
        trackPaint.setColor(0x33FFFFFF);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);
        progressPaint.setColor(0xAA32C5FF);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        // Keeps the ticks at least 1 px wide on low-density screens.
        tickPaint.setStrokeWidth(Math.max(1f, 2 * density));
        tickPaint.setColor(0x66000000);
    }

    /**
     * Values outside 0..max are clamped. The callback is not told.
     */
    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(max, progress));
        if (value != this.progress) {
            this.progress = value;
            invalidate();
        }
    }

    /**
     * Thickness of the ring in pixels. It is kept to at most half the smaller side when drawn.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = Math.max(0, strokeWidth);
        invalidate();
    }

    /**
     * While false, touches are not taken by the ring and the progress changes only in code.
     */
    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void setCallback(OnProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring fits the smaller side of the padded area and is centred there, so a non-square
        // view leaves empty space along its longer side.
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        // The stroke is capped at half the size so the inner edge never crosses the centre. The
        // arc runs along the stroke's middle, hence radius = outer - stroke/2; for example, size
        // 300 and stroke 36 give radius 132 and an inner edge at 114.
        float stroke = Math.min(strokeWidth, size / 2);
        float outer = size / 2;
        float radius = outer - stroke / 2;
        float cx = left + width / 2;
        float cy = top + height / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        if (progress > 0) {
            // Example: progress 5 of 15 sweeps 270 * 5 / 15 = 90°.
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / max, false, progressPaint);
        }

        // a thin line across the ring between neighbouring ticks
        float inner = outer - stroke;
        // i runs from 1 to max-1, so 14 lines split the ring into 15 segments and none is drawn at
        // the two open ends.
        for (int i = 1; i < max; i++) {
            // Angles grow clockwise from 3 o'clock, as in drawArc, because canvas y grows
            // downward.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / max);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, tickPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to View's default touch handling, leaving the progress unchanged.
        if (!touch || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // keeps a scrolling parent from taking the drag away
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            // Hands interception back to the parent once the gesture is over.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            // Other actions, such as extra pointers, are consumed too, so the gesture stays with
            // this view.
            default:
                return true;
        }
    }

    /**
     * Sets the tick nearest to the angle of (x, y) around the centre. Points close to the centre
     * have no clear angle and are ignored. In the open gap the progress goes to the end it is
     * nearer to, so a drag past either end never jumps to the other.
     */
    private void moveTo(float x, float y) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = x - (getPaddingLeft() + width / 2);
        float dy = y - (getPaddingTop() + height / 2);
        // Example: a 300 px ring ignores touches within 30 px of its centre.
        float deadZone = Math.min(width, height) / 10;
        if (dx * dx + dy * dy < deadZone * deadZone) {
            return;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        // The double modulo keeps the result in 0..360 even when the difference is negative.
        // Example: a touch straight above the centre has angle -90 and fromStart 135, and 135 /
        // 270 * 15 = 7.5 rounds to tick 8.
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        int value;
        if (fromStart <= SWEEP_ANGLE) {
            value = (int) Math.round(fromStart / SWEEP_ANGLE * max);
        } else {
            // Example: a touch straight below the centre gives fromStart 315. With progress 9
            // (over half of 15) it goes to 15; with progress 7 it goes to 0.
            value = progress * 2 > max ? max : 0;
        }
        // Further moves within the same tick neither redraw nor call back.
        if (value != progress) {
            progress = value;
            invalidate();
            if (callback != null) {
                callback.onProgressChanged(value);
            }
        }
    }
}
