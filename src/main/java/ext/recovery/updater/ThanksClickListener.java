package ext.recovery.updater;

import android.view.View;

/**
 * Shows the "thanks" asset text in a message dialog titled "THANKS and CREDITS" and keeps the
 * dialog in the static About.alertDialog field.
 */
final class ThanksClickListener implements View.OnClickListener {

    final About about;

    ThanksClickListener(About about) {
        this.about = about;
    }

    @Override
    public final void onClick(View view) {
        // The asset is read again on every click.
        About.alertDialog = DialogHelper.showMessageDialog(about, UpdaterUtils.readAsset("thanks").toString());
        About.alertDialog.setTitle("THANKS and CREDITS");
        About.alertDialog.show();
    }
}
