/*
 * Callback interface with one method that takes a message string to display.
 */
package ext.recovery.updater;

interface RebootListener {
    void display(String message);
}
