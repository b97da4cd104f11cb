/*
 * Shows the About screen: a title with the app version, a website and an email link, two follow
 * icons and buttons for the changelog, translations and thanks. The changelog dialog and the
 * message dialog are shared across instances through static fields. After recreation, onCreate and
 * onResume point any surviving dialog at the current instance with setOwnerActivity and show it
 * again. The changelog opens through showChangelog, or at once when the launching intent carries
 * the "changelog" extra. onDestroy closes both dialogs.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

/**
 * About screen. Its dialogs live in static fields so that onResume can show them again; onDestroy
 * dismisses and clears them.
 */
public class About extends Activity implements NeutralCallback {
	
	/**
	 * Static so that the thanks listener can set it. onNeutral dismisses it and clears it so
	 * it is not shown again.
	 */
	static AlertDialog alertDialog = null;
	/**
	 * Holds the changelog dialog while it is open and is null otherwise; showDialog sets it and
	 * dismissDialog or onDestroy clears it.
	 */
	private static ChangelogDialog loadingDialog = null;
	/**
	 * Set to this in onCreate and onResume and used as the owner for re-shown dialogs, so a dialog
	 * created by an earlier instance is bound to the current one.
	 */
	private About owner = null;
	private DataPool dataPool = null;
	
	// Replaces the linkified URL spans with the app's own span type
	private void wrapUrlSpans(TextView textView) {
		// The cast expects Spannable text, which Linkify.addLinks supplies; onCreate calls this
		// method only after linkifying.
		Spannable s = (Spannable) textView.getText();
		// getSpans returns a new array, so removing spans inside the loop does not disturb the
		// iteration.
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			// Start and end must be read before removeSpan, because a removed span no longer has a
			// position in the text.
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			// The replacement span keeps the same range and URL, so the link target stays the same
			// and only the span type changes.
			s.setSpan(new NoUnderlineUrlSpan(this, span.getURL()), start, end, 0);
		}
		textView.setText(s);
	}
	
	/**
	 * Static entry point that opens the changelog with finishOnClose false, so closing it leaves
	 * the About screen open.
	 */
	static void showChangelog(About about) {
		about.showDialog(false);
	}
	
	/**
	 * finishOnClose is true only on the intent-extra path in onCreate; it decides which finish
	 * listener and cancel listener the dialog gets.
	 */
	private void showDialog(boolean finishOnClose) {
        
        // Kept in a static field so dismissDialog and the lifecycle methods can reach it from any
        // instance. The finishOnClose flag goes to the finish listener.
        loadingDialog = new ChangelogDialog(this, new AboutFinishListener(this, finishOnClose));
        // The feature request must come before show(), because a window feature cannot be
        // requested once the dialog's content exists.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.show();
        if (finishOnClose) {
        	loadingDialog.setOnCancelListener(new AboutCancelListener(this));
        } else {
        	loadingDialog.setOnCancelListener(new ChangelogCancelListener(this));
        }
	}
	
	/**
	 * Static so that other classes can close the changelog; the null check makes a second call do
	 * nothing.
	 */
	public static void dismissDialog() {
		if (loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	public final void onNeutral() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		owner = this;
		
		// A dialog still in the static field after recreation is re-bound to this instance before
		// it is shown.
		if (loadingDialog != null){
			loadingDialog.setOwnerActivity(owner);
			loadingDialog.show();
		}
		if (alertDialog != null) {
			alertDialog.setOwnerActivity(owner);
			alertDialog.show();
		}
		
		// The application object must be a DataPool, or this cast throws.
		dataPool = ((DataPool) getApplication());
		
		UpdaterUtils.applyActivityLanguage(this);
		UpdaterUtils.setWindowTitle(this);
		
		TextView name = (TextView) findViewById(R.id.aboutTitle);
		TextView web = (TextView) findViewById(R.id.aboutWebsite);
		TextView webC = (TextView) findViewById(R.id.aboutWebsiteC);
		TextView email = (TextView) findViewById(R.id.aboutEMail);
		TextView emailC = (TextView) findViewById(R.id.aboutEMailC);
		
		name.setText(getString(R.string.app_name) + getString(R.string.tm) + "  v" + UpdaterUtils.getVersionName(dataPool));
		web.setText(R.string.about_screen_web);
		webC.setText(R.string.website);
		// The ARGB value 0xFFCCCCCC is fully opaque, with 0xCC in each colour channel.
		webC.setLinkTextColor(0xFFCCCCCC);
		Linkify.addLinks(webC, Linkify.WEB_URLS);
		email.setText(R.string.about_screen_mail);
		emailC.setText(R.string.my_email);
		emailC.setLinkTextColor(0xFFCCCCCC);
		Linkify.addLinks(emailC, Linkify.EMAIL_ADDRESSES);
		// The wrapping must follow Linkify, because the URLSpans it replaces exist only once
		// addLinks has run.
		wrapUrlSpans(emailC);
		wrapUrlSpans(webC);
		
		((ImageView)findViewById(R.id.aboutFollowGoogle)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.aboutFollowGoogle)).setMaxHeight(55);
		((ImageView)findViewById(R.id.aboutFollowGoogle)).setMaxWidth(55);

		((ImageView)findViewById(R.id.aboutFollowGoogle)).setDrawingCacheQuality(ImageView.DRAWING_CACHE_QUALITY_HIGH);
		((ImageView)findViewById(R.id.aboutFollowGoogle)).setScaleType(ScaleType.CENTER_INSIDE);
		((ImageView)findViewById(R.id.aboutFollowTwitter)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.aboutFollowTwitter)).setMaxHeight(55);
		((ImageView)findViewById(R.id.aboutFollowTwitter)).setMaxWidth(55);

		((ImageView)findViewById(R.id.aboutFollowTwitter)).setDrawingCacheQuality(ImageView.DRAWING_CACHE_QUALITY_HIGH);
		((ImageView)findViewById(R.id.aboutFollowTwitter)).setScaleType(ScaleType.CENTER_INSIDE);
		
		((ImageView)findViewById(R.id.aboutFollowGoogle)).setOnClickListener(new GooglePlusClickListener(this));
		((ImageView)findViewById(R.id.aboutFollowTwitter)).setOnClickListener(new TwitterClickListener(this));
		((Button)findViewById(R.id.aboutChangelog)).setOnClickListener(new AboutClickListener(this));
		((Button)findViewById(R.id.aboutCrowdinBtn)).setOnClickListener(new CrowdinLinkListener(this));
		((Button)findViewById(R.id.aboutThanks)).setOnClickListener(new ThanksClickListener(this));
		
		if (About.alertDialog != null) {
			alertDialog.setOwnerActivity(owner);
			alertDialog.show();
		}
		// The "changelog" extra opens the changelog straight away, with finishOnClose set to true.
		if (getIntent().getBooleanExtra("changelog", false))
			showDialog(true);
	}
	
	@Override
	protected void onDestroy() {
	    // The dialogs are dismissed and the fields cleared, so no later instance shows a dialog
	    // bound to this one's window.
	    if (alertDialog != null && About.alertDialog != null) {
            About.alertDialog.dismiss();
            About.alertDialog = null;
	    }
	    if (loadingDialog != null && About.loadingDialog != null) {
            About.loadingDialog.dismiss();
            About.loadingDialog = null;
	    }
    	super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so show() is called again on any dialog that
		// onCreate already restored.
		super.onResume();
		
		UpdaterUtils.applyActivityLanguage(this);
		
		owner = this;
		
		if (alertDialog != null) {
			alertDialog.setOwnerActivity(owner);
			alertDialog.show();
		}
		if (loadingDialog != null) {
			loadingDialog.setOwnerActivity(owner);
			loadingDialog.show();
		}
	}

}
