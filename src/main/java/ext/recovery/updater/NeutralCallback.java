/*
 * Callback that OkClickListener invokes when the OK button of showMessageDialog is pressed.
 */
package ext.recovery.updater;

interface NeutralCallback {
   void onNeutral();
}
