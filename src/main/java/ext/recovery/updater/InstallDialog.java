/*
 * Shows one update entry in a dialog with a web page, an install button, a download icon and view
 * buttons. The constructor only stores the entry and flags. onCreate builds the layout, wires the
 * buttons to InstallClickListener or DisabledClickListener, colors the icon and text from the
 * entry's version and order fields, and loads the changelog. The click listeners read version,
 * context and listener and call loadUrl, so those fields are package-visible, and loadUrl needs
 * onCreate to have set webView first.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class InstallDialog extends Dialog {
    String version;
    /**
     * Must be an Activity, because onCreate and InstallClickListener cast it; its application
     * context must also be a DataPool.
     */
    Context context;
    /**
     * Receives every action that the buttons and icon forward, including "disabled" when install
     * is blocked.
     */
    ActionListener listener;
    InstallDialog self;
    /**
     * When false, onCreate hides the install button and icon and gives the install button a
     * DisabledClickListener.
     */
    private boolean installAllowed = true;
    private ImageView icon = null;
    private Button installButton = null;
    private String buildId;
    private UpdateEntry versionInfo;
    private WebView webView;

    public InstallDialog(Context context, UpdateEntry entry, boolean installAllowed, ActionListener listener) {
        super(context, R.style.installDialog);
        // The version is used in the changelog and known-issues URLs.
        this.version = entry.getVersion();
        this.listener = listener;
        this.context = context;
        this.installAllowed = installAllowed;
        this.buildId = entry.getBuild();
        this.versionInfo = entry;
    }

    /**
     * Clears the WebView cache before each load, so a switched view fetches its changelog or
     * known-issues page again.
     */
    final void loadUrl(String url) {
        this.webView.clearCache(true);
        this.webView.loadUrl(url);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's language to the activity before any strings are read for the views.
        UpdaterUtils.applyActivityLanguage((Activity) this.context);
        ((DataPool) this.context.getApplicationContext()).getPreferences();
        // A nonzero getBuildNumber selects the webview4 layout and the red icon.
        if (this.versionInfo.getBuildNumber() != 0) {
            setContentView(R.layout.webview4);
        } else {
            setContentView(R.layout.webview);
        }
        this.self = this;
        // Blurs whatever lies behind the dialog window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        this.webView = (WebView) findViewById(R.id.web_view);
        this.webView.setBackgroundColor(this.context.getResources().getColor(R.color.color1));
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.clearCache(true);
        this.installButton = (Button) findViewById(R.id.Button05);
        if (this.installAllowed) {
            this.installButton.setOnClickListener(new InstallClickListener(this, "install"));
        } else {
            this.installButton.setOnClickListener(new DisabledClickListener(this));
        }
        this.installButton.setText(R.string.install);
        Button changeLog = (Button) findViewById(R.id.Button06);
        // Button06 starts on known issues because the page loaded further down is the changelog.
        changeLog.setOnClickListener(new InstallClickListener(this, this.context.getString(R.string.view_known_issues)));
        changeLog.setText(R.string.view_known_issues);
        this.icon = (ImageView) findViewById(R.id.downloadIcon);
        if (this.versionInfo.getBuildNumber() != 0) {
            this.icon.setImageResource(R.drawable.appicons_dl_folder_red);
        } else if (this.versionInfo.getVersion().matches("[0-9]+\\.[1-9]+\\.0.*")) {
            this.icon.setImageResource(R.drawable.appicons_dl_folder_green);
        } else if (this.versionInfo.getVersion().matches("[0-9]+\\.0\\.[1-9]+.*")) {
            this.icon.setImageResource(R.drawable.appicons_dl_folder_yellow);
        } else if (this.versionInfo.getVersion().matches("[0-9]+\\.0\\.0.*")) {
            this.icon.setImageResource(R.drawable.appicons_dl_folder_blue);
        }
        this.icon.setAdjustViewBounds(true);
        // Caps the icon at 60 by 100 while keeping its aspect ratio, since adjustViewBounds is on
        // and the scale type centers it inside.
        this.icon.setMaxHeight(60);
        this.icon.setMaxWidth(100);
        this.icon.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Tapping the icon sends the flash_download string, which InstallClickListener forwards to
        // the listener when storage is mounted.
        this.icon.setOnClickListener(new InstallClickListener(this, this.context.getString(R.string.flash_download)));
        // Button08 is shown, and sends "ref", only when install is not allowed.
        if (this.installAllowed) {
            ((Button) findViewById(R.id.Button08)).setVisibility(View.GONE);
        } else {
            this.installButton.setVisibility(View.GONE);
            this.icon.setVisibility(View.GONE);
            ((Button) findViewById(R.id.Button08)).setOnClickListener(new InstallClickListener(this, "ref"));
        }
        loadUrl(new StringBuilder(String.valueOf(DeviceInfo.getCommScriptUrl())).append("?request=changelog&version=").append(this.version).toString());
        // This local TextView shadows the version field, so below, version means the view.
        TextView version = (TextView) findViewById(R.id.buildText);
        TextView toptext = (TextView) findViewById(R.id.toptext);
        // buildText exists only in some layouts. With it, version order 0 defers to getBuildOrder (0
        // current, below 0 newer, above 0 older). Without it, the sign of the version order alone
        // picks the color.
        if (version != null) {
            if (toptext != null) {
                toptext.setText(this.versionInfo.getName());
                toptext.setTextColor(Color.LTGRAY);
            }
            if (this.versionInfo.getVersionOrder() == 0) {
                if (this.versionInfo.getBuildOrder() == 0) {
                    version.setTextColor(this.context.getResources().getColor(R.color.curr_version));
                } else if (this.versionInfo.getBuildOrder() < 0) {
                    version.setTextColor(this.context.getResources().getColor(R.color.version_newer));
                } else {
                    version.setTextColor(this.context.getResources().getColor(R.color.version_older));
                }
            } else if (this.versionInfo.getVersionOrder() < 0) {
                version.setTextColor(this.context.getResources().getColor(R.color.version_newer));
            } else {
                version.setTextColor(this.context.getResources().getColor(R.color.version_older));
            }
            // The build text uses a fixed English prefix, unlike the localized strings used
            // elsewhere.
            version.setText("Testing, build: " + this.versionInfo.getBuild());
        } else if (toptext != null) {
            toptext.setText(this.versionInfo.getName());
            if (this.versionInfo.getVersionOrder() == 0) {
                toptext.setTextColor(this.context.getResources().getColor(R.color.curr_version));
            } else if (this.versionInfo.getVersionOrder() < 0) {
                toptext.setTextColor(this.context.getResources().getColor(R.color.version_newer));
            } else {
                toptext.setTextColor(this.context.getResources().getColor(R.color.version_older));
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.icon != null) {
            this.icon.getVisibility();
        }
    }
}
