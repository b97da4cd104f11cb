package ext.recovery.updater;

import android.content.DialogInterface;

final class ConfirmClickListener2 implements DialogInterface.OnClickListener {

    final Recovery activity;
    private final boolean[] checked;

    ConfirmClickListener2(Recovery activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        new ConfirmRunnable(this, checked).run();
    }
}
