/*
 * Runnable whose only effect is to call onNeutral on its RecoveryControl.
 */
package ext.recovery.updater;

final class ControlDismissTask implements Runnable
{
    final RecoveryControl control;
    
    ControlDismissTask(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void run()
    {
        control.onNeutral();
    }
}
