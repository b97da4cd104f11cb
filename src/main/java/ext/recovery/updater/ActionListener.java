/*
 * Callback that receives an action string from the install dialog's controls.
 */
package ext.recovery.updater;

public interface ActionListener {
    void perform(String action);
}
