/*
 * Text view that outlines its glyphs by painting the text twice. The first pass uses a
 * FILL_AND_STROKE paint in the stroke color, and the second paints a plain fill in the text color
 * on top. Stroke color and width come from the StrokedTextAttrs attributes or from the setters. A
 * width of zero or less falls back to ordinary drawing.
 */
package com.belberex.stroke;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.belberex.bedtime.common.R;

public class StrokedTextView extends AppCompatTextView {

    private int strokeColor;
    private float strokeWidth;
    /**
     * True only during the two-pass draw; invalidate returns early while it is set.
     */
    private boolean inStrokeDraw;

    public StrokedTextView(final Context context) {
        this(context, null);
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    // setTextColor() calls inside onDraw() would otherwise trigger a redraw loop
    public void invalidate() {
        if (inStrokeDraw) {
            return;
        }
        super.invalidate();
    }

    protected void onDraw(final Canvas canvas) {
        if (this.strokeWidth > 0.0f) {
            this.inStrokeDraw = true;
            final Paint paint = this.getPaint();
            final int textColor = this.getCurrentTextColor();

            // The Paint belongs to the view and is shared across draws, so its style is put back
            // to FILL in the second pass.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(this.strokeWidth);
            // The outline color is set through the view because super.onDraw paints with the
            // current text color.
            this.setTextColor(this.strokeColor);
            super.onDraw(canvas);

            this.setTextColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            super.onDraw(canvas);
            this.setTextColor(textColor);
            this.inStrokeDraw = false;
        } else {
            super.onDraw(canvas);
        }
    }

    public void setStrokeColor(final int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * The width is taken as pixels. The setters do not invalidate, so a new value shows only on
     * the next redraw.
     */
    public void setStrokeWidth(final float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public StrokedTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts from the given unit; for example, COMPLEX_UNIT_DIP with 2 on a display of density 3
     * stores 6 pixels.
     */
    public void setStrokeWidth(int unit, final float width) {
        this.strokeWidth = TypedValue.applyDimension(unit, width, this.getContext().getResources().getDisplayMetrics());
    }

    public StrokedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokedTextAttrs);
            // The color defaults to the current text color, so without the attribute the outline
            // matches the fill and only thickens the text.
            this.strokeColor = a.getColor(R.styleable.StrokedTextAttrs_textStrokeColor, this.getCurrentTextColor());
            // Read as a plain float and then used as a pixel width with no unit conversion.
            this.strokeWidth = a.getFloat(R.styleable.StrokedTextAttrs_textStrokeWidth, 0);
            a.recycle();
        } else {
            this.strokeColor = this.getCurrentTextColor();
            this.strokeWidth = 0f;
        }
        this.setStrokeWidth(this.strokeWidth);
    }


}
