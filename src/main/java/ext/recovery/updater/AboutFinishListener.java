/*
 * Confirmation callback for the About screen: it calls the static About.dismissDialog, then
 * finishes the About activity only when it was built with finish set to true.
 */
package ext.recovery.updater;

public final class AboutFinishListener implements ConfirmCallback
{
    private boolean finishAfter;
    final About about;
    
    public AboutFinishListener(About parent, boolean finish)
    {
        about = parent;
        finishAfter = finish;
    }
    
    public final void onConfirm()
    {
        About.dismissDialog();
        if (finishAfter)
            about.finish();
    }
}
