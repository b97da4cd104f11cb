/*
 * When its button becomes checked, unchecks the paired radio button and, if the sdcard lacks the
 * space a full backup needs, shows a message dialog built with callback.
 */
package ext.recovery.updater;

import android.widget.CompoundButton;
import android.widget.RadioButton;

final class SdCardSpaceCheckListener implements CompoundButton.OnCheckedChangeListener{

    final Recovery activity;
    private final RadioButton radio;
    private final Runnable callback;

    SdCardSpaceCheckListener(Recovery activity, RadioButton radio, Runnable callback) {
        this.activity = activity;
        this.radio = radio;
        this.callback = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if(checked) {
            radio.setChecked(false);
            // Both figures are MB from the last scanVolumes; before any scan the free space is 0
            // and the need at least 55, so the warning shows.
            if(SysInterface.getSdCardFree() < SysInterface.getSpaceNeeded()) {
                DialogHelper.createMessageDialog(activity,
                        activity.getString(R.string.recovery_not_enough_free_space), callback).show();
            }
        }
    }

}
