/*
 * Runnable made by ConvertCancelClickListener; it reaches the chooser through that listener and
 * closes the chooser's dialog.
 */
package ext.recovery.updater;

final class ConvertDismissRunnable implements Runnable
{
	final ConvertCancelClickListener listener;

    ConvertDismissRunnable( ConvertCancelClickListener listener )
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        listener.chooser.dismissDialog();
    }
}
