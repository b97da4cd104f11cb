package ext.recovery.updater;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Themes and more: install a classic theme zip, install an NG theme zip, or open the themes site.
 * Each entry asks first; the dialog's Yes and No are the runnables, and each of them calls
 * dismissDialog() first.
 */
public class CustomizeLooks extends ListActivity {
    static AlertDialog dialog = null;
    private ControlAdapter menuAdapter;

    @Override
    public void onCreate(Bundle icicle) {
        UpdaterUtils.applyActivityLanguage(this);
        super.onCreate(icicle);
        List<ControlItem> entries = new ArrayList<ControlItem>();
        entries.add(new ControlItem(
                getString(R.string.themes_classic), getString(R.string.themes_classic_sub)));
        entries.add(new ControlItem(
                getString(R.string.themes_ng), getString(R.string.themes_ng_sub)));
        entries.add(new ControlItem(
                getString(R.string.themes_link), getString(R.string.themes_link_sub)));
        menuAdapter = new ControlAdapter(this, entries);
        ListView v = getListView();
        v.setCacheColorHint(0);
        setListAdapter(menuAdapter);
    }

    // closes the open dialog
    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        UpdaterUtils.applyActivityLanguage(this);
        String text = menuAdapter.getEntry(position).getTitle();

        if (text.compareToIgnoreCase(getString(R.string.themes_classic)) == 0) {
            dialog = DialogHelper.createConfirmDialog(this, getString(R.string.themes_classic_info),
                    new OpenFileChooserRunnable(this), new CustomizeLooksDismissRunnable(this));
        } else if (text.compareToIgnoreCase(getString(R.string.themes_ng)) == 0) {
            dialog = DialogHelper.createConfirmDialog(this, getString(R.string.themes_ng_info),
                    new OpenNgThemeFileChooserRunnable(this), new CustomizeLooksDismissRunnable(this));
        } else {
            dialog = DialogHelper.createConfirmDialog(this, getString(R.string.themes_link_info),
                    new ThemesLinkRunnable(this), new CustomizeLooksDismissRunnable(this));
        }
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the NG file chooser after a zip whose install was refused or failed: offer to
        // choose another zip.
        if (FileChooser.fromNgTheme) {
            FileChooser.fromNgTheme = false;
            if (FileChooser.installReport != 0
                    && FileChooser.installReport != R.string.message_theme_installing_ng_theme_success) {
                UpdaterUtils.applyActivityLanguage(this);
                dialog = DialogHelper.createConfirmDialog(this, getString(R.string.themes_ng_retry),
                        new ReopenNgThemeFileChooserRunnable(this), new CustomizeLooksDismissRunnable(this));
                dialog.show();
            }
        }
    }
}
