package ext.recovery.updater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch of one colour with a grey border, as the colour picker dialog shows the old and the
 * new colour.
 */
public class ColorPickerPanelView extends View {
    private int color = Color.BLACK;
    private final Paint paint = new Paint();

    public ColorPickerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(color);
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
    }
}
