/*
 * A SeekBar that draws a number as bold, white, centred text over the bar. The number is the
 * current progress plus the absolute value of an offset set through setMix. onDraw lets the
 * SeekBar draw itself, then works out a horizontal position from the progress drawable's width and
 * the progress. It draws the text at the vertical centre, raised by scale pixels.
 */
package com.velvabex.app.fitness.view.BubbleSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

public class TextThumbSeekBar extends SeekBar {

    private TextPaint textPaint;
    private float textWidth;
    private int mix;
    private int scale;

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mix = 0;
        // scale is the number of pixels the text is drawn above the vertical centre.
        scale = 20;

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.Align align = Paint.Align.CENTER;
        textPaint.setTextAlign(align);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // the shown value is the progress shifted by the absolute offset
        int mixNum = mix<0? mix* -1 : mix;
        String text = String.valueOf(getProgress()+mixNum);

        Rect localRect = new Rect();
        textWidth = textPaint.measureText(text);
        textPaint.getTextBounds(text, 0, text.length(), localRect);

        int paddingLeft = getPaddingLeft() - getThumbOffset();
        int paddingRight = getPaddingRight() - getThumbOffset();
        int drawWidth = getWidth() - paddingLeft - paddingRight;
        float progress = ((float) getProgress()) / ((float) getMax());

        Log.e("onDraw___","  "+(progress*drawWidth)+"   "+paddingLeft+ "  " +(scale*(3-progress)));
        // The products here are int arithmetic, so the division truncates before the float
        // subtraction. For example, width 600 and progress 15 give 600*15/30 = 300. With textWidth
        // 40 that becomes 300 - 8, plus the left padding.
        float x = getProgressDrawable().getBounds().width() * getProgress()/30 - textWidth/5 + getPaddingLeft() ;
        // Adding half the text bound's height to the view's vertical centre puts the glyphs'
        // middle near the centre. They are then lifted by scale.
        float y = getHeight() / 2.0f + localRect.height() / 2.0f;
        canvas.drawText(String.valueOf(Integer.parseInt(text)), x, y-scale, textPaint);
    }

    public void setMix(int mix){
        this.mix = mix;
    }


}
