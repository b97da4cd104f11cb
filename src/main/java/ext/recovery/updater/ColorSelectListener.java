/*
 * Receives the color chosen by clicking the color dialog's new-color panel.
 */
package ext.recovery.updater;

public interface ColorSelectListener {
    void onColorSelected(int color);
}
