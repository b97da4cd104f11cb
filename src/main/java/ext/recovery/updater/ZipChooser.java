package ext.recovery.updater;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * File picker that returns the path of a file whose extension matches the "file_mask" regex.
 * currentDir, dirHistory and progressDialog are static, so a second launch resumes in the last
 * directory until back navigation clears it; the dialog is closed when its activity is destroyed.
 */
public class ZipChooser extends ListActivity {
	protected static File currentDir = null;
	private static String fileMask = null;
	static String flashPartition = null;
	static ProgressDialog progressDialog = null;
	static ArrayList dirHistory = null;
	static LinearLayout backLayout = null;
	FileChooserAdapter adapter;
	SharedPreferences prefs = null;
	boolean hideUseless = false;
	private ListActivity activity = null;
	TextView currentDirView = null;
	// the latest scan, of whichever instance started it, until it pushes its listing; only this one
	// pushes
	private static volatile ListingThread scanThread = null;

	/**
	 * Nulled so onCreate and onResume do not show it again.
	 */
	static void finishLoading() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	static void clearSelection() {
		flashPartition = null;
	}

	/**
	 * Drops the latest scan, so that it no longer pushes its listing, and tells whether one was still
	 * running, its level not pushed yet.
	 */
	static synchronized boolean dropScan() {
		boolean running = scanThread != null;
		scanThread = null;
		return running;
	}

	/**
	 * Drops the previous scan, so that one ending during the wait pushes nothing, and waits up to
	 * 100 ms for it. The loop repeats only when the join is interrupted, so a scan still running
	 * after that is no longer tracked but is not stopped.
	 */
	final void startScan() {
		ListingThread previous = scanThread;
		if (dropScan()) {
			boolean retry = true;

			while (retry) {
				try {
					previous.join(100L);
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}

		scanThread = new ListingThread(this, (byte) 0);
		scanThread.start();
	}

	/**
	 * Lists visible directories first, then matching files, each group sorted, and pushes the
	 * result onto dirHistory while it is the latest scan. A null listFiles result is caught and
	 * yields an empty list.
	 */
	protected final void scanDirectory(File dir) {
		File[] files = dir.listFiles();
		List listDirs = new ArrayList();
		List listFiles = new ArrayList();
		Date lastModDate = null;
		DateFormat formater;
		try {
			for (File file : files) {
				if (file.isDirectory() && file.getName().charAt(0) != '.') {
					if (!hideUseless
							|| UpdaterUtils.findFileMatching(file, fileMask)) {
						lastModDate = new Date(file.lastModified());
						formater = DateFormat.getDateInstance(DateFormat.MEDIUM);
						listDirs.add(new FileEntry(file.getName() + "/",
								getString(R.string.modified) + " "
										+ formater.format(lastModDate), file
										.getAbsolutePath()));
					}
				} else {
					String name = new String();
					// The extension includes the dot, e.g. "rom.zip" gives ".zip". A name without
					// a dot gives "", which the default mask does not match.
					if (file.getName().lastIndexOf('.') != -1) {
						name = file.getName().substring(
								file.getName().lastIndexOf('.'));
					}
					if (name.matches(fileMask)) {
						lastModDate = new Date(file.lastModified());
						formater = DateFormat.getDateInstance(DateFormat.MEDIUM);
						// Integer division: 1536 bytes shows as 1 KiB.
						listFiles.add(new FileEntry(file.getName(),
								getString(R.string.modified) + " "
										+ formater.format(lastModDate) + ", "
										+ getString(R.string.size) + " "
										+ file.length() / 1024L + " KiB", file
										.getAbsolutePath()));
					}
				}
			}
		} catch (Exception e) {
		}
		Collections.sort(listDirs);
		Collections.sort(listFiles);
		listDirs.addAll(listFiles);
		synchronized (ZipChooser.class) {
			// a scan that a newer one replaced leaves the history and the listing alone
			if (scanThread != Thread.currentThread()) {
				return;
			}
			dirHistory.add(listDirs);
			scanThread = null;
		}
		// The adapter may only be changed on the UI thread.
		runOnUiThread(new AdapterUpdateRunnable(this, listDirs));
	}

	public void onBackPressed() {
		// Reuses the cached parent listing without rescanning; a scan still running is dropped, and
		// the level shown, its parent's, stays.
		boolean scanning = dropScan();
		if (dirHistory.size() > (scanning ? 0 : 1)) {
			if (!scanning)
				dirHistory.remove(dirHistory.size() - 1);
			currentDir = new File(currentDir.getParent());

			adapter = new FileChooserAdapter(this,
					(List) dirHistory.get(dirHistory.size() - 1));
			setListAdapter(adapter);
			currentDirView.setText(getString(R.string.filechooser_current_dir)
					+ " " + currentDir.getName());
		} else if (currentDir.getParent().contains(
				DeviceInfo.getExternalStorageDir())) {
			if (dirHistory.size() == 1)
				dirHistory.clear();
			currentDir = new File(currentDir.getParent());

			startScan();
			currentDirView.setText(getString(R.string.filechooser_current_dir)
					+ " " + currentDir.getName());
		} else {
			if (dirHistory.size() != 0)
				dirHistory.clear();
			currentDir = null;
			flashPartition = null;
			finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filebrowser_header);
		UpdaterUtils.applyActivityLanguage(this);

		activity = this;

		prefs = ((DataPool) getApplication()).getPreferences();
		if (prefs.getBoolean("app_hide_useless", false)) {
			hideUseless = true;
		}
		currentDirView = ((TextView) findViewById(R.id.currDir));
		CheckBox hideChk = (CheckBox) findViewById(R.id.hideuselesschk);
		if (hideUseless) {
			hideChk.setChecked(true);
		}
		backLayout = ((LinearLayout) findViewById(R.id.linearBack));
		backLayout.setOnTouchListener(new HighlightTouchListener(this));
		backLayout.setOnClickListener(new ParentDirClickListener(this));

		hideChk.setOnCheckedChangeListener(new HideUselessCheckListener(this));

		if (currentDir == null) {
			currentDir = new File(DeviceInfo.getExternalStorageDir());
		}

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			currentDirView.setText(title);
		}
		// The mask is used with String.matches, so it is a regex that must match the whole
		// extension.
		fileMask = getIntent().getStringExtra("file_mask");
		flashPartition = getIntent().getStringExtra("flash_partition");
		if (fileMask == null) {
			fileMask = ".zip";
		}
		// Re-attaches a dialog still held; an earlier instance closes its own in onDestroy.
		if (progressDialog != null) {
			progressDialog.setOwnerActivity(this);
			progressDialog.show();
		}
		if ((dirHistory != null) && (adapter != null)) {
			setListAdapter(adapter);
		} else {
			progressDialog = DialogHelper.createProgressDialog(this,
					getString(R.string.file_dlg_prepare),
					getString(R.string.file_dlg_gather));
			progressDialog.show();

			List list = new ArrayList();
			FileEntry entry = new FileEntry(getString(R.string.general_go_back),
					"..", new File(DeviceInfo.getExternalStorageDir())
							.getParent());
			list.add(0, entry);
			adapter = new FileChooserAdapter(this, list);
			setListAdapter(adapter);
			// Must exist before startScan, because scanDirectory adds to it.
			dirHistory = new ArrayList();

			startScan();
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FileEntry entry = adapter.getItemAt(position);
		File f = new File(entry.getPath());
		if (f.isDirectory()) {
			currentDir = new File(entry.getPath());
			startScan();
			currentDirView.setText(getString(R.string.filechooser_current_dir)
					+ " " + new File(entry.getPath()).getName());
		} else {

			Intent intent = new Intent();
			intent.putExtra("path", f.getAbsolutePath());
			if (flashPartition != null) {
				intent.putExtra("flash_partition", flashPartition);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	protected void onResume() {
		super.onResume();
		if (progressDialog != null) {
			progressDialog.setOwnerActivity(this);
			progressDialog.show();
		}
	}

	protected void onDestroy() {
		// its window belongs to this instance, which a recreated one cannot show again
		finishLoading();
		super.onDestroy();
	}
}
