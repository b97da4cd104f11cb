/*
 * The hsv array plus the separate alpha field hold the one colour state: setColor splits a colour
 * into them, drags rewrite hsv, and getColor joins them again. squareRect and hueRect recompute
 * the layout from the current size and density on each call, so drawing and hit testing share the
 * same geometry. Each change from setColor or a drag redraws and, with a listener set, reports the
 * joined colour.
 */
package ext.recovery.updater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour: a saturation/value square with a hue bar to its right. Touching either changes
 * the colour and tells the listener; the alpha of the colour that was set is kept.
 */
public class ColorPickerView extends View {
    /**
     * Sizes in dp, multiplied by density wherever used.
     */
    private static final float HUE_WIDTH = 30f;
    private static final float SPACING = 10f;
    private static final float TRACKER_RADIUS = 6f;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in 0..360 at index 0, saturation and value in 0..1 at indexes 1 and 2.
     */
    private final float[] hsv = new float[3];
    /**
     * HSV carries no alpha, so it is kept here and reattached by getColor.
     */
    private int alpha = 0xff;
    private int setColor = Color.BLACK;
    private ColorChangeListener listener;
    // 1 = the touch began in the square, 2 = in the hue bar
    private int touched = 0;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    // the room left around the drawing for the trackers, so panels below can line up with it
    public float getDrawingOffset() {
        return TRACKER_RADIUS * density;
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        setColor = color;
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
        // The listener also hears colours set from code, not only drags.
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    // back to the colour that was set last
    public void reset() {
        setColor(setColor);
    }

    /**
     * At density 1 and width 300: offset 6, right edge 300 - 6 - 40 = 254, so the square is 248
     * wide.
     */
    private RectF squareRect() {
        float offset = getDrawingOffset();
        return new RectF(offset, offset,
                getWidth() - offset - (HUE_WIDTH + SPACING) * density, getHeight() - offset);
    }

    /**
     * Same example: left 300 - 6 - 30 = 264, right 294, leaving the 10 dp gap after the square at
     * 254.
     */
    private RectF hueRect() {
        float offset = getDrawingOffset();
        return new RectF(getWidth() - offset - HUE_WIDTH * density, offset,
                getWidth() - offset, getHeight() - offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.round(300 * density);
        }
        // the square is as high as it is wide
        int height = width - Math.round((HUE_WIDTH + SPACING) * density);
        // Width 300 gives height 260, so the square is 260 - 12 = 248 high; a smaller parent limit
        // makes it shorter than wide.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF square = squareRect();
        RectF hue = hueRect();
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        // Pure hue first; the white-to-transparent layer lowers saturation toward the left, then
        // the transparent-to-black layer lowers value toward the bottom.
        paint.setColor(Color.HSVToColor(new float[] { hsv[0], 1f, 1f }));
        canvas.drawRect(square, paint);
        paint.setShader(new LinearGradient(square.left, 0, square.right, 0,
                Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(square, paint);
        paint.setShader(new LinearGradient(0, square.top, 0, square.bottom,
                Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(square, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops from 360 down to 0 in 60-degree steps, red at both ends, so the bar runs
            // from hue 360 at the top to 0 at the bottom.
            hues[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
        }
        paint.setShader(new LinearGradient(0, hue.top, 0, hue.bottom, hues, null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(hue, paint);
        paint.setShader(null);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(square.left + hsv[1] * square.width(),
                square.top + (1f - hsv[2]) * square.height(), TRACKER_RADIUS * density, paint);
        // Hue 90 with the bar 248 high gives y = 6 + 0.75 * 248 = 192.
        float y = hue.top + (1f - hsv[0] / 360f) * hue.height();
        canvas.drawRect(hue.left - 2 * density, y - 2 * density, hue.right + 2 * density,
                y + 2 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF square = squareRect();
        RectF hue = hueRect();
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The down position picks the target for the whole drag by x alone, split at the
            // middle of the gap.
            touched = x < square.right + SPACING * density / 2 ? 1 : 2;
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            // Up, cancel and other actions end the drag without changing the colour.
            touched = 0;
            return true;
        }
        if (touched == 1) {
            // Clamping pins drags outside the square to its edges; x at left + 124 of 248 gives
            // saturation 0.5.
            hsv[1] = clamp((x - square.left) / square.width());
            hsv[2] = 1f - clamp((y - square.top) / square.height());
        } else {
            hsv[0] = 360f * (1f - clamp((y - hue.top) / hue.height()));
        }
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        invalidate();
        return true;
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
