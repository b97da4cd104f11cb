/*
 * Single-method callback that EulaAcceptListener invokes once the license has been accepted.
 */
package ext.recovery.updater;

interface AcceptCallback {
   void onAccept();
}
