/*
 * Color chooser dialog that shows the initial color in an old-color panel and the current choice
 * in a new-color panel. The picker view reports each change through onColorChanged, which repaints
 * the new panel. A click on the new panel passes its color to the registered ColorSelectListener,
 * and a click on either panel dismisses the dialog.
 */
package ext.recovery.updater;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public final class ColorPickerDialog extends Dialog implements View.OnClickListener, ColorChangeListener {
    private ColorPickerView colorPicker;
    private ColorPickerPanelView oldColorPanel;
    private ColorSelectListener colorListener;
    private ColorPickerPanelView newColorPanel;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        View layout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_color_picker, null);
        setContentView(layout);
        this.colorPicker = (ColorPickerView) layout.findViewById(R.id.color_picker_view);
        this.oldColorPanel = (ColorPickerPanelView) layout.findViewById(R.id.old_color_panel);
        this.newColorPanel = (ColorPickerPanelView) layout.findViewById(R.id.new_color_panel);
        ((LinearLayout) this.oldColorPanel.getParent()).setPadding(Math.round(this.colorPicker.getDrawingOffset()), 0, Math.round(this
                .colorPicker.getDrawingOffset()), 0);
        this.oldColorPanel.setOnClickListener(this);
        this.newColorPanel.setOnClickListener(this);
        this.colorPicker.setOnColorChangedListener(this);
        this.oldColorPanel.setColor(initialColor);
        this.colorPicker.setColor(initialColor);
    }

    public final void reset() {
        this.colorPicker.reset();
    }

    @Override
    public final void onColorChanged(int color) {
        this.newColorPanel.setColor(color);
    }

    public final void setColorListener(ColorSelectListener listener) {
        this.colorListener = listener;
    }

    @Override
    public final void onClick(View view) {
        // Clicking the old panel, or having no listener set, closes the dialog without reporting a
        // color.
        if (view.getId() == R.id.new_color_panel && this.colorListener != null) {
            this.colorListener.onColorSelected(this.newColorPanel.getColor());
        }
        dismiss();
    }
}
