/*
 * Dialog that shows the bundled changelog.html asset in a WebView and reports its OK button to the
 * ConfirmCallback given at construction. onCreate copies the asset into the app's files directory
 * and loads that copy by file URL. The click goes through ChangelogOkListener, which reads the
 * package-visible listener field.
 */
package ext.recovery.updater;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public final class ChangelogDialog extends Dialog {
    ConfirmCallback listener;
    private WebView webView;
    private Context context;

    public ChangelogDialog(Context c, ConfirmCallback onConfirm) {
        super(c, R.style.installDialog);
        listener = onConfirm;
        context = c;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_changelog_dlg);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        webView = (WebView) findViewById(R.id.about_web_view);
        webView.setVerticalScrollBarEnabled(false);
        webView.clearCache(true);
        ((Button) findViewById(R.id.about_changelog_dlg_ok)).setOnClickListener(new ChangelogOkListener(this));
        // Copied first because loadUrl reads the page from the files directory, not from the
        // assets.
        UpdaterUtils.extractAssetTo("changelog.html", context.getFilesDir()+"/changelog.html");
        webView.loadUrl("file://"+context.getFilesDir()+"/changelog.html");
    }
}
