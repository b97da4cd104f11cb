/*
 * Single confirmation hook, run here by the changelog dialog's OK button.
 */
package ext.recovery.updater;

public interface ConfirmCallback {
    void onConfirm();
}
