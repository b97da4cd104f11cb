package ext.recovery.updater;

final class DismissRunnable3 implements Runnable
{
	final CancelClickListener2 listener;

    DismissRunnable3( CancelClickListener2 listener )
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        listener.chooser.dismissDialog();
    }
}
