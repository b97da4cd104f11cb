/*
 * Tests listing recovery versions per tab, reading their changelogs and flag explanations, and
 * installing or only downloading them, starting from the main screen's Update recovery entry.
 * setUp starts the local server, writes the zips it serves under
 * versions/robolectric/<rev>/<version>.zip, marks the phone known on version 1005.2.0 and lists a
 * classic section beside the NG ones. updateRecoveryIntent answers the connection question and the
 * device confirmation and returns the intent for BrowseActivity; browse builds that activity, and
 * tab starts one tab's activity by hand from the TabHost's recorded spec. A download may still run
 * on RepoTABActivity.downloadThread when a test ends, so tearDown joins it.
 */
package ext.recovery.updater;

import static ext.recovery.updater.TestSupport.awaitDialog;
import static ext.recovery.updater.TestSupport.dialogSays;
import static ext.recovery.updater.TestSupport.idle;
import static ext.recovery.updater.TestSupport.latestDialog;
import static ext.recovery.updater.TestSupport.md5Hex;
import static ext.recovery.updater.TestSupport.message;
import static ext.recovery.updater.TestSupport.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Browsing, explaining, installing and downloading recovery versions (jobs C1 to C6), from the main
 * screen's "Update recovery" entry, against versions that the update-server stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private DataPool pool;
    private SharedPreferences prefs;
    private File serverData;
    /**
     * The file a flash writes the recovery image to, below the device root that TestSupport sets
     * up.
     */
    private final File partition = new File(TestSupport.DEVICE_ROOT, "partitions/recovery");

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        prefs = pool.getPreferences();
        TestSupport.freshProcess();
        serverData = TestSupport.startServer();
        TestSupport.runningTrial(pool, 6);
        prefs.edit().putInt("newsversion", 1).commit();
        // Deleted before each test so the exists and content checks see only this test's flash.
        partition.delete();
        // the phone is known and runs RC 2
        TestSupport.knownDevice(pool);
        // the server lists a classic version besides the NG sections, and serves RC 3 (testing
        // build 8 for this phone) and the classic one; RC 2 is no longer served
        TestSupport.serveSection(serverData, "213.0.0", "Classic 213");
        serve("ng", "1005.3.0", "8", null);
        serve("classic", "213.0.0", "0", null);
    }

    @After
    public void tearDown() throws Exception {
        // A static field, so it may still hold a thread from this test; join waits at most 30
        // seconds and then lets the test end anyway.
        if (RepoTABActivity.downloadThread != null)
            RepoTABActivity.downloadThread.join(30000);
    }

    private static byte[] image(String version) {
        // The image bytes carry the version, so the partition's content shows which version was
        // flashed.
        return ("recovery image " + version).getBytes(StandardCharsets.UTF_8);
    }

    // a flashable zip as the server holds it; md5Line null: the true md5 of the image
    private void serve(String rev, String version, String build, String md5Line) throws Exception {
        // Serving the same rev and version again overwrites the zip, since FileOutputStream
        // truncates the file it opens.
        File zip = new File(serverData, "versions/robolectric/" + rev + "/" + version + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Three entries: the image, its md5 line, and a version file; for version 1005.3.0 and
            // build 8 that file reads "ext.version=1005.3.0\next.build=8\n".
            String[][] entries = {{"recovery.img", new String(image(version), StandardCharsets.UTF_8)},
                {"recovery.md5", (md5Line != null ? md5Line : md5Hex(image(version))) + "\n"},
                {"version", "ext.version=" + version + "\next.build=" + build + "\n"}};
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                // Entries are stored as UTF-8, the same bytes image() gives, so the md5 of
                // image(version) fits the stored recovery.img.
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // "Update recovery" on the main screen: connecting allowed, the data fetched, the detected
    // phone confirmed; returns the intent that opens the browser
    private Intent updateRecoveryIntent() throws Exception {
        RecoveryControl control = TestSupport.launch();
        TestSupport.tapEntry(control, R.string.update_recovery);
        // allowed to connect? yes
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The first dialog asks whether connecting is allowed; the device-detected dialog shows up
        // only once the data is fetched, hence awaitDialog.
        press(awaitDialog(control.getString(R.string.control_device_detected)), AlertDialog.BUTTON_POSITIVE);
        Intent browse = shadowOf(control).getNextStartedActivity();
        // Confirms the confirmation led to BrowseActivity and no other screen.
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        return browse;
    }

    private static BrowseActivity browse(Intent intent) {
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        // Runs work posted during setup, so the current version and the tabs are filled in before
        // any check.
        idle();
        return browse;
    }

    // a tab's activity, started with the browser as its parent as the TabHost would start it
    // (Robolectric's TabHost only records the tabs)
    @SuppressWarnings("unchecked")
    private static ActivityController<RepoTABActivity> tab(BrowseActivity browse, String tag) throws Exception {
        // The spec is found by its tag, "ng" or "classic", and its content intent names the tab's
        // activity class.
        TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(browse.getTabHost())).getSpecByTag(tag);
        Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
        ActivityController<RepoTABActivity> tab = Robolectric.buildActivity(
                (Class<RepoTABActivity>) Class.forName(content.getComponent().getClassName()), content).create();
        // The parent is set after create and before start, so from start on the tab sees the
        // browser as its parent.
        shadowOf(tab.get()).setParent(browse);
        // The rest of the lifecycle, then idle so the tab's list is filled.
        tab.start().postCreate(null).resume().visible();
        idle();
        return tab;
    }

    // each row as "<name> <flag>"
    private static List<String> rows(RepoTABActivity tab) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
            View row = tab.getListAdapter().getView(i, null, tab.getListView());
            // Each row as its top text and the download icon's tag, giving "Classic 213 final" for
            // the classic row.
            rows.add(((TextView) row.findViewById(R.id.toptext)).getText() + " "
                    + row.findViewById(R.id.downloadIcon).getTag());
        }
        return rows;
    }

    private static int position(RepoTABActivity tab, String version) {
        for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
            if (((UpdateEntry) tab.getListAdapter().getItem(i)).getVersion().equals(version))
                return i;
        }
        // A version with no row fails the test, with the version as the message.
        throw new AssertionError(version);
    }

    // taps the version's row: its dialog with the changelog opens
    private static InstallDialog openVersion(RepoTABActivity tab, String version) {
        shadowOf(tab.getListView()).performItemClick(position(tab, version));
        idle();
        // The tap opens the version's dialog, which the tab keeps in its static installDialog
        // field.
        return RepoTABActivity.installDialog;
    }

    private static String served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // InputStream.readAllBytes needs Java 9 or later.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // C1
    @Test
    public void ngAndClassicListsShowTheServedVersionsWithTheirFlags() throws Exception {
        BrowseActivity browse = browse(updateRecoveryIntent());

        // The header shows the title of the phone's current version, 1005.2.0.
        assertEquals(DeviceInfo.getVersionTitle("1005.2.0"),
                ((TextView) browse.findViewById(R.id.currVersionTxt)).getText().toString());
        ActivityController<RepoTABActivity> ng = tab(browse, "ng");
        List<String> ngRows = rows(ng.get());
        // Two NG rows: the served 1005.3.0, and RC 2, which is listed but no longer served and so
        // flagged ref.
        assertEquals(2, ngRows.size());
        assertTrue(ngRows.toString(), ngRows.contains("RC 3 testing test"));
        // no longer served: listed for reference only
        assertTrue(ngRows.toString(), ngRows.contains("RC 2 ref"));

        // Each tab is paused before another is shown, as switching tabs would do.
        ng.pause();
        ActivityController<RepoTABActivity> classic = tab(browse, "classic");
        assertEquals("[Classic 213 final]", rows(classic.get()).toString());
        // back on the NG tab, each tab keeps its own list
        classic.pause();
        ng.resume();
        idle();
        // Back on NG, the list must equal the one read before, not the classic list.
        assertEquals(ngRows, rows(ng.get()));
        assertEquals("[Classic 213 final]", rows(classic.get()).toString());
    }

    // C2
    @Test
    public void tappingAFlagExplainsIt() throws Exception {
        RepoTABActivity classic = tab(browse(updateRecoveryIntent()), "classic").get();

        View row = classic.getListAdapter().getView(0, null, classic.getListView());
        // Tapping the download icon in a list row explains the row's flag; the classic tab's only
        // row is flagged final.
        row.findViewById(R.id.downloadIcon).performClick();
        idle();

        AlertDialog explained = latestDialog();
        assertTrue(((TextView) explained.findViewById(R.id.flaginfodlg_title)).getText().toString().contains("FINAL"));
        // The text must equal the raw explain_final resource, read through UpdaterUtils.
        assertEquals(UpdaterUtils.readRawResource(classic, R.raw.explain_final),
                ((TextView) explained.findViewById(R.id.flaginfodlg_txt)).getText().toString());
        press(explained, AlertDialog.BUTTON_POSITIVE);
        assertFalse(explained.isShowing());
    }

    // C3; the app is version 100, and the version asks for at least version 99
    @Test
    public void aVersionShowsItsChangelogAndKnownIssues() throws Exception {
        // The app's version code becomes 100 in the package info it reads.
        shadowOf(pool.getPackageManager()).getInternalMutablePackageInfo(pool.getPackageName()).versionCode = 100;
        // The preference keyed by version code 100 is set, the same kind of key AboutTest removes
        // to make the main screen open About with the changelog.
        prefs.edit().putBoolean("100", true).commit();
        // Inserted after the build tag in data.xml, so the version asks for app version 99, below
        // 100, and its dialog must still open.
        TestSupport.replaceInFile(new File(serverData, "data.xml"), "<build>7</build>",
                "<build>7</build><min_apk_version>99</min_apk_version>");
        RepoTABActivity ng = tab(browse(updateRecoveryIntent()), "ng").get();

        InstallDialog dialog = openVersion(ng, "1005.3.0");
        assertTrue(dialog.isShowing());
        WebView page = (WebView) dialog.findViewById(R.id.web_view);
        // The page's background must be color1.
        assertEquals(pool.getColor(R.color.color1), shadowOf(page).getBackgroundColor());
        String changelog = shadowOf(page).getLastLoadedUrl();
        // The changelog URL ends with request=changelog and the version, and its text must equal
        // the server's file.
        assertTrue(changelog, changelog.endsWith("?request=changelog&version=1005.3.0"));
        assertEquals(new String(Files.readAllBytes(new File(serverData, "changelog/1005.3.0.html").toPath()),
                StandardCharsets.UTF_8), served(changelog));

        // Button06 switches the page: the first click loads known issues, the second loads the
        // changelog URL again.
        dialog.findViewById(R.id.Button06).performClick();
        String issues = shadowOf(page).getLastLoadedUrl();
        assertTrue(issues, issues.endsWith("?request=known_issues&version=1005.3.0"));
        assertEquals(new String(Files.readAllBytes(new File(serverData, "known_issues/1005.3.0.html").toPath()),
                StandardCharsets.UTF_8), served(issues));

        dialog.findViewById(R.id.Button06).performClick();
        assertEquals(changelog, shadowOf(page).getLastLoadedUrl());
    }

    // the tab is destroyed and made again, as when the screen turns, while its dialogs are open
    @Test
    public void aRecreatedTabDoesNotShowTheDialogsOfTheOldOne() throws Exception {
        BrowseActivity browse = browse(updateRecoveryIntent());
        ActivityController<RepoTABActivity> ng = tab(browse, "ng");
        // Opening a testing version the first time also raises its flag explanation, so two
        // dialogs are open.
        InstallDialog dialog = openVersion(ng.get(), "1005.3.0");
        // the testing flag, explained on the first open
        AlertDialog explained = latestDialog();

        // Paused, stopped, its state saved and destroyed, as on a turned screen; then a new tab is
        // made for the same tag.
        ng.pause().stop().saveInstanceState(new Bundle()).destroy();
        tab(browse, "ng");
        // Neither dialog of the old tab may be showing once it is gone.
        assertFalse(dialog.isShowing());
        assertFalse(explained.isShowing());
    }

    // C4; the download folder lies on another file system than the app's folder (a memory disk)
    @Test
    public void installingAVersionFlashesTheServedImageAndStoresTheVersion() throws Exception {
        BrowseActivity browse = browse(updateRecoveryIntent());
        RepoTABActivity ng = tab(browse, "ng").get();
        Path download = new File(DeviceInfo.getExternalStorageDir(), "download").toPath();
        // A temporary folder on the memory disk, linked in place of the download folder, so the
        // finished zip ends up on another file system than the app's folder.
        Path elsewhere = Files.createTempDirectory(Paths.get("/dev/shm"), "download");
        // createSymbolicLink fails when download already exists, so no download folder may be
        // there before.
        Files.createSymbolicLink(download, elsewhere);
        // Spaces in the version title become underscores, so a title "RC 3" would give "RC_3.zip".
        String name = DeviceInfo.getVersionTitle("1005.3.0").replaceAll(" ", "_") + ".zip";
        try {
            openVersion(ng, "1005.3.0").findViewById(R.id.Button05).performClick();
            // Waits for the flash success message that tells where the image was saved.
            awaitDialog(pool.getString(R.string.dlg_flash_recovery_success_savedimgto));
            // The zip in the linked folder must be the served zip, byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(serverData, "versions/robolectric/ng/1005.3.0.zip").toPath()),
                    Files.readAllBytes(elsewhere.resolve(name)));
        } finally {
            // Runs even on failure: the zip, then the emptied temp folder, then the link, since
            // Files.delete refuses a folder that is not empty.
            Files.deleteIfExists(elsewhere.resolve(name));
            Files.delete(elsewhere);
            Files.delete(download);
        }

        // The partition holds exactly the served image, and the device log records the flash.
        assertArrayEquals(image("1005.3.0"), Files.readAllBytes(partition.toPath()));
        assertTrue(TestSupport.deviceLog().contains("flash_image: recovery "));
        // the flash tool was fetched and is kept for the next flash
        assertTrue(new File(DeviceInfo.getFlashImagePath()).exists());
        assertEquals("1005.3.0", prefs.getString("ext_version", null));
        // Build 8 comes from the version entry inside the served zip, stored alongside ext_version
        // 1005.3.0.
        assertEquals("8", prefs.getString("ext_build", null));
        // The header is updated to the new build without reopening the browser.
        assertTrue(((TextView) browse.findViewById(R.id.currVersionTxt)).getText().toString().contains("8"));
    }

    @Test
    public void anImageWhoseMd5DoesNotMatchIsRefusedAndAGoodOneInstallsOnRetry() throws Exception {
        // The md5 line is the sum of other bytes, so it never matches the image.
        serve("ng", "1005.3.0", "8", md5Hex("another image".getBytes(StandardCharsets.UTF_8)));
        Intent intent = updateRecoveryIntent();
        RepoTABActivity ng = tab(browse(intent), "ng").get();

        openVersion(ng, "1005.3.0").findViewById(R.id.Button05).performClick();
        // The refusal comes before any flash: no partition, no flash in the log, version still
        // 1005.2.0.
        awaitDialog(pool.getString(R.string.message_unzipMd5NotOk));
        assertFalse(partition.exists());
        assertFalse(TestSupport.deviceLog().contains("flash_image: recovery "));
        assertEquals("1005.2.0", prefs.getString("ext_version", null));
        // Dismisses the refusal before the browser is opened again.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        // back later, the server has the mended zip: the refused image is not offered for flashing,
        // and Install again flashes the good one
        serve("ng", "1005.3.0", "8", null);
        // The good zip now overwrites the bad one, and the same intent builds a new browser.
        ng = tab(browse(intent), "ng").get();
        // The refused image must not be offered as a pending update.
        assertFalse(dialogSays(pool.getString(R.string.browseactivity_pending_update)));
        openVersion(ng, "1005.3.0").findViewById(R.id.Button05).performClick();
        awaitDialog(pool.getString(R.string.dlg_flash_recovery_success_savedimgto));
        assertArrayEquals(image("1005.3.0"), Files.readAllBytes(partition.toPath()));
        assertEquals("1005.3.0", prefs.getString("ext_version", null));
    }

    // C5
    @Test
    public void downloadOnlyLeavesTheZipInTheDownloadFolder() throws Exception {
        RepoTABActivity ng = tab(browse(updateRecoveryIntent()), "ng").get();

        // The download icon in the version's dialog fetches the zip without flashing it.
        openVersion(ng, "1005.3.0").findViewById(R.id.downloadIcon).performClick();
        awaitDialog(pool.getString(R.string.flash_download_complete));

        String name = DeviceInfo.getVersionTitle("1005.3.0").replaceAll(" ", "_") + ".zip";
        // The completion message ends with the zip's path in the download folder.
        assertTrue(message(latestDialog()), message(latestDialog()).endsWith("download/" + name));
        assertArrayEquals(Files.readAllBytes(new File(serverData, "versions/robolectric/ng/1005.3.0.zip").toPath()),
                Files.readAllBytes(new File(DeviceInfo.getExternalStorageDir(), "download/" + name).toPath()));
        // Nothing was flashed and the stored version is unchanged.
        assertFalse(partition.exists());
        assertEquals("1005.2.0", prefs.getString("ext_version", null));
    }

    // C6: nothing in the app starts RecoveryUpdate; it is started as Android would from the manifest
    @Test
    public void recoveryUpdateInstallsTheNewestOrBrowses() throws Exception {
        updateRecoveryIntent();
        // Built without an intent; the main-screen run before it has no other part in this test.
        RecoveryUpdate update = Robolectric.buildActivity(RecoveryUpdate.class).setup().get();

        shadowOf(update.getListView()).performItemClick(1);
        Intent browseVersions = shadowOf(update).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browseVersions.getComponent().getClassName());
        // With true as the getBooleanExtra default, false means the extra is present and set to
        // false.
        assertFalse(browseVersions.getBooleanExtra("install_newest", true));

        shadowOf(update.getListView()).performItemClick(0);
        Intent newest = shadowOf(update).getNextStartedActivity();
        // With false as the default, true means the extra is present and set to true.
        assertTrue(newest.getBooleanExtra("install_newest", false));
        tab(browse(newest), "ng");
        // With install_newest set, the NG tab opens the install dialog of the newest version,
        // 1005.3.0, without a tap.
        assertEquals("1005.3.0", RepoTABActivity.installDialog.version);
        assertTrue(RepoTABActivity.installDialog.isShowing());
    }
}
