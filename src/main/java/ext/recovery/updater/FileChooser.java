package ext.recovery.updater;

import android.app.Activity;
import android.app.AlertDialog;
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
 * Lists the sdcard for files matching a mask and installs the tapped file as a theme. The
 * directory, history, mask and dialogs are static, so they survive recreation of the activity,
 * except the two progress dialogs, which are closed when the activity that shows them is destroyed.
 */
public class FileChooser extends ListActivity implements NeutralCallback {
	protected static File currentDir = null;
	private static ThemeInstallTask themeThread = null;
	static ProgressDialog prepareDialog = null;
	static boolean fromNgTheme = false;
	// the stage that the theme install reported last, 0 while no zip was tapped
	static int installReport = 0;
	static AlertDialog alertDialog = null;
	static ProgressDialog progressDialog = null;
	private static String fileMask = null;
	static ArrayList dirHistory = null;
	static LinearLayout backLayout = null;
	protected FileChooserAdapter adapter;
	ListActivity self = null;
	SharedPreferences prefs = null;
	boolean hideUseless = false;
	TextView currDirView = null;
	// the latest scan, of whichever instance started it, until it pushes its listing; only this one
	// pushes
	private static volatile ScanThread scanThread = null;
	
	/**
	 * Hides and clears both static dialogs so a later onResume does not show them again.
	 */
	public static void dismissDialogs() {
		if (prepareDialog != null) {
			prepareDialog.hide();
			prepareDialog.dismiss();
			prepareDialog = null;
		}
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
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
	
	final void startScan() {
		// The previous scan is dropped before the wait, so one that ends during it pushes nothing.
		// Waits at most 100 ms for it. The loop repeats only when join is interrupted, and a scan
		// still running after that is no longer referenced.
		ScanThread previous = scanThread;
		if (dropScan()) {
			boolean retry = true;
			while (retry) {
				try {
					previous.join(100);
					retry = false;
				} catch (InterruptedException e) {

				}
			}
		}
		scanThread = new ScanThread(this, (byte) 0);
		scanThread.start();
	}
	
	@Override
	public final void onNeutral() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	
	protected final void populateList(File dir) {
		File[] dirs = dir.listFiles();
		List<FileEntry> fileList = new ArrayList<FileEntry>();
		List<FileEntry> dirList = new ArrayList<FileEntry>();
		try {
			for (File entry : dirs) {
				// Hidden directories, whose names start with '.', are treated as files and
				// filtered by the mask.
				if (!entry.isDirectory() || entry.getName().charAt(0) == '.') {
					String dummy = new String("");
					// The extension keeps its dot, e.g. "theme.zip" gives ".zip". A name without a
					// dot gives "".
					if (entry.getName().lastIndexOf('.') != -1) {
						dummy = entry.getName().substring(entry.getName().lastIndexOf('.'));
					}
					// fileMask is used as a regex over the whole extension.
					if (dummy.matches(fileMask)) {
						Date modDate = new Date(entry.lastModified());
						DateFormat formater = DateFormat.getDateInstance(DateFormat.MEDIUM);
						// Size uses integer division, so 1500 bytes shows as 1 KiB.
						fileList.add(new FileEntry(entry.getName(), getString(R.string.modified) + " "
								+ formater.format(modDate) + ", " + getString(R.string.size) + " "
								+ (entry.length() / 1024) + " KiB", entry.getAbsolutePath()));
					}
				} else if (!hideUseless || UpdaterUtils.findFileMatching(entry, fileMask)) {
					Date modDate = new Date(entry.lastModified());
					DateFormat formater = DateFormat.getDateInstance(DateFormat.MEDIUM);
					dirList.add(new FileEntry(entry.getName() + "/", getString(R.string.modified) + " "
							+ formater.format(modDate), entry.getAbsolutePath()));
				}
			}
		} catch (Exception e) {

		}
		Collections.sort(fileList);
		Collections.sort(dirList);
		// directories are listed before files
		dirList.addAll(fileList);
		// The latest scan pushes one level. onBackPressed pops it so the parent can be shown again
		// without rescanning. A scan that a newer one replaced leaves history and listing alone.
		synchronized (FileChooser.class) {
			if (scanThread != Thread.currentThread()) {
				return;
			}
			dirHistory.add(dirList);
			scanThread = null;
		}
		runOnUiThread(new ListUpdateRunnable(this, dirList));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a started activity reports RESULT_OK, the chooser closes too.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// With a cached parent level, go back without scanning; a scan still running is dropped, and
		// the level shown, its parent's, stays. Otherwise rescan the parent while it is still under
		// the sdcard path. Otherwise leave, and reset currentDir so the next open starts at the sdcard.
		boolean scanning = dropScan();
		if (dirHistory.size() > (scanning ? 0 : 1)) {
			if (!scanning) {
				dirHistory.remove(dirHistory.size() - 1);
			}
			currentDir = new File(currentDir.getParent());
			adapter = new FileChooserAdapter(this, (List<FileEntry>) dirHistory.get(dirHistory.size() - 1));
			this.setListAdapter(adapter);
			this.setTitle(getString(R.string.filechooser_current_dir) + " " + currentDir.getName());
		} else if (currentDir.getParent().contains(DeviceInfo.getSdcardPath())) {
			if (dirHistory.size() == 1) {
				dirHistory.clear();
			}
			currentDir = new File(currentDir.getParent());
			startScan();
			this.setTitle(getString(R.string.filechooser_current_dir) + " " + currentDir.getName());
		} else {
			if (dirHistory.size() != 0) {
				dirHistory.clear();
			}
			FileChooser.currentDir = null;
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedinstancestate) {
		super.onCreate(savedinstancestate);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filebrowser_header);
		UpdaterUtils.applyActivityLanguage(this);
		if (currentDir == null) {
			currentDir = new File(DeviceInfo.getSdcardPath());
		}
		self = this;
		prefs = ((DataPool) getApplication()).getPreferences();
		if (prefs.getBoolean("app_hide_useless", false)) {
			hideUseless = true;
		}
		currDirView = (TextView) findViewById(R.id.currDir);
		CheckBox hideUselessChk = (CheckBox) findViewById(R.id.hideuselesschk);
		if (hideUseless) {
			hideUselessChk.setChecked(true);
		}
		backLayout = (LinearLayout) findViewById(R.id.linearBack);
		backLayout.setOnTouchListener(new FileChooserTouchListener(this));
		backLayout.setOnClickListener(new UpClickListener(this));
		hideUselessChk.setOnCheckedChangeListener(new HideUselessToggleListener(this));
		fromNgTheme = getIntent().getBooleanExtra("ng_theme", false);
		installReport = 0;
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			currDirView.setText(title);
		}
		fileMask = getIntent().getStringExtra("file_mask");
		if (fileMask == null) {
			fileMask = ".zip";
		}
		if (progressDialog != null) {
			progressDialog.setOwnerActivity(this);
			progressDialog.show();
		}
		if (dirHistory != null && adapter != null) {
			this.setListAdapter(adapter);
		} else {
			progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.file_dlg_prepare),
					getString(R.string.file_dlg_gather));
			progressDialog.show();
			List<FileEntry> rootDir = new ArrayList<FileEntry>();
			// The first row points to the parent of the sdcard path and is shown until the scan
			// finishes.
			rootDir.add(0, new FileEntry(getString(R.string.general_go_back), "..", new File(DeviceInfo.getSdcardPath())
					.getParent()));
			adapter = new FileChooserAdapter(this, rootDir);
			this.setListAdapter(adapter);
			dirHistory = new ArrayList<List<FileEntry>>();
			startScan();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FileEntry entry = FileChooser.this.adapter.getItemAt(position);
		File f = new File(entry.getPath());
		if (f.isDirectory()) {
			FileChooser.currentDir = new File(entry.getPath());
			startScan();
			this.setTitle(getString(R.string.filechooser_current_dir) + " " + new File(entry.getPath()).getName());
		} else {
			// The previous theme's temporary copy is removed before a new install starts.
			FileOps.deleteRecursive(new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme"));
			themeThread = new ThemeInstallTask(this, new InstallMessageHandler(this), self, f);
			themeThread.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (progressDialog != null) {
			// Static dialogs still held are reattached to this activity instance.
			progressDialog.setOwnerActivity(this);
			progressDialog.show();
		}
		if (prepareDialog != null) {
			prepareDialog.setOwnerActivity(this);
			prepareDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// their windows belong to this instance, which a recreated one cannot show again
		dismissDialogs();
		super.onDestroy();
	}
}
