/*
 * Receives color changes; ColorPickerDialog registers itself on its picker view.
 */
package ext.recovery.updater;

public interface ColorChangeListener {
    void onColorChanged(int color);
}
