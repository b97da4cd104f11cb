/*
 * Drives the About screen and the bug report screen from the main screen the way a user would,
 * under Robolectric, and checks what each shows and what the server receives. setUp mounts the
 * card, resets process state, starts the local server whose data folder later holds the sent
 * reports, and runs the trial, all before any activity is launched. Each test launches the main
 * screen, taps an entry, and builds the target activity from the intent the main screen recorded.
 * idle() drains queued main-thread work after a click, so the dialog that click opens is the
 * latest one when it is checked.
 */
package ext.recovery.updater;

import static ext.recovery.updater.TestSupport.idle;
import static ext.recovery.updater.TestSupport.latestDialog;
import static ext.recovery.updater.TestSupport.launch;
import static ext.recovery.updater.TestSupport.message;
import static ext.recovery.updater.TestSupport.press;
import static ext.recovery.updater.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * About and the bug report (jobs I1 and I2), from the main screen's entries with the trial running.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * The application object cast to DataPool; the tests read and edit its preferences and package
     * info, so they see the same state the app sees.
     */
    private DataPool pool;
    /**
     * Returned by startServer; the bug report test reads the report file that the server writes
     * under its reports folder.
     */
    private File serverData;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        TestSupport.freshProcess();
        serverData = TestSupport.startServer();
        TestSupport.runningTrial(pool, 6);
    }

    // I1
    @Test
    public void aboutShowsNameAndVersionAndOpensTheChangelogAndThanks() throws Exception {
        RecoveryControl control = launch();
        // The About entry's label is the about string and the app name joined by one space, so tap
        // must be given exactly that text.
        tap(control, control.getString(R.string.about) + " " + control.getString(R.string.app_name));
        // The tap only records the intent; setup() then takes the About built from it through
        // create, start and resume.
        About about = Robolectric.buildActivity(About.class, shadowOf(control).getNextStartedActivity()).setup().get();

        // The expected title joins the app name, the tm string, two spaces and "v" plus
        // versionName; with the name 1.0 that the bug report test also sees, it ends in "  v1.0".
        String version = pool.getPackageManager().getPackageInfo(pool.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.app_name) + about.getString(R.string.tm) + "  v" + version,
                ((TextView) about.findViewById(R.id.aboutTitle)).getText().toString());

        about.findViewById(R.id.aboutChangelog).performClick();
        idle();
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog instanceof ChangelogDialog && changelog.isShowing());
        // The changelog is written into the app's files folder and loaded from there as a file
        // URL, so both the loaded URL and the file's content are checked.
        File html = new File(about.getFilesDir(), "changelog.html");
        assertEquals("file://" + html, shadowOf((WebView) changelog.findViewById(R.id.about_web_view)).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("<html"));
        changelog.findViewById(R.id.about_changelog_dlg_ok).performClick();
        idle();
        // OK closes only the dialog; About stays open, unlike the cancel of a new version's
        // changelog in the next test.
        assertFalse(changelog.isShowing());
        assertFalse(about.isFinishing());

        about.findViewById(R.id.aboutThanks).performClick();
        idle();
        AlertDialog thanks = latestDialog();
        // Wrapped in String.valueOf because the shadow gives the title as a CharSequence.
        assertEquals("THANKS and CREDITS", String.valueOf(shadowOf(thanks).getTitle()));
        assertTrue(message(thanks).startsWith("Thanks to everyone"));
    }

    // I1, I2: a turned screen shows no dialog of the one it replaced; the changelog of a new
    // version comes up again, and cancelling it closes About
    @Test
    public void aTurnedScreenShowsNoDialogOfTheOldOneAndTheNewChangelogComesBack() throws Exception {
        RecoveryControl control = launch();
        tap(control, control.getString(R.string.about) + " " + control.getString(R.string.app_name));
        ActivityController<About> about = Robolectric.buildActivity(About.class,
                shadowOf(control).getNextStartedActivity()).setup();
        about.get().findViewById(R.id.aboutChangelog).performClick();
        idle();
        Dialog changelog = ShadowDialog.getLatestDialog();
        // recreate stands for a turned screen: the changelog opened by hand in the old window must
        // be gone.
        about.recreate();
        assertFalse(changelog.isShowing());

        tap(control, control.getString(R.string.bug_report));
        ActivityController<BugReport> report = Robolectric.buildActivity(BugReport.class,
                shadowOf(control).getNextStartedActivity()).setup();
        // With the address field still empty, sending opens the refusal dialog, which the recreate
        // must take away with the old window.
        report.get().findViewById(R.id.button1).performClick();
        idle();
        AlertDialog refused = latestDialog();
        report.recreate();
        assertFalse(refused.isShowing());

        // Removing the preference keyed by the app's version code makes the next launch treat the
        // version as new, so the main screen starts About with the changelog already up.
        pool.getPreferences().edit().remove(UpdaterUtils.getVersionCode(pool)).commit();
        control = launch();
        ActivityController<About> news = Robolectric.buildActivity(About.class,
                shadowOf(control).getNextStartedActivity()).setup();
        // Kept before the recreate so the old and new dialogs can be told apart afterwards.
        changelog = ShadowDialog.getLatestDialog();
        news.recreate();
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(changelog.isShowing());
        // The new window shows the changelog again as a different dialog object, while the old one
        // stays closed.
        assertTrue(again != changelog && again.isShowing());
        again.cancel();
        idle();
        // Cancelling the changelog of a new version finishes About, where OK in the first test did
        // not.
        assertTrue(news.get().isFinishing());
    }

    // I2
    @Test
    public void bugReportWithAnAddressReachesTheServerAndAnEmptyAddressIsRefused() throws Exception {
        // The device is marked known, so the report can carry the recovery version and device name
        // checked below.
        TestSupport.knownDevice(pool);
        RecoveryControl control = launch();
        tap(control, control.getString(R.string.bug_report));
        BugReport report = Robolectric.buildActivity(BugReport.class, shadowOf(control).getNextStartedActivity())
                .setup().get();
        ((EditText) report.findViewById(R.id.bug_action)).setText("flashed a zip");
        ((EditText) report.findViewById(R.id.bug_desc)).setText("it hangs");

        report.findViewById(R.id.button1).performClick();
        idle();
        AlertDialog refused = latestDialog();
        assertEquals(report.getString(R.string.reports_bug_mail_must_input_data), message(refused));
        // Neutral dismisses the refusal; the form keeps its text for the second try.
        press(refused, AlertDialog.BUTTON_NEUTRAL);

        ((EditText) report.findViewById(R.id.bug_email)).setText("user@mail.example");
        ((CheckBox) report.findViewById(R.id.report_attachSysLogs)).setChecked(true);
        report.findViewById(R.id.button1).performClick();
        idle();
        AlertDialog confirm = latestDialog();
        // The confirmation starts with the entered address and a blank line before the rest of its
        // text.
        assertTrue(message(confirm).startsWith("user@mail.example\n\n"));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        String success = report.getString(R.string.reports_bug_mail_send_success) + "\n" + report.getString(R.string.my_email);
        // Waits for the success text and the my_email string joined by a newline, which appear
        // only once the server has answered.
        TestSupport.awaitDialog(success);

        // Exactly one report file must exist, so a report written twice or not at all fails here.
        File[] reports = new File(serverData, "reports").listFiles();
        assertEquals(1, reports.length);
        Properties fields = new Properties();
        // The report is read as a UTF-8 properties file, one key for each form field or device
        // fact.
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(reports[0]), StandardCharsets.UTF_8)) {
            fields.load(in);
        }
        assertEquals("flashed a zip", fields.getProperty("bug_action"));
        assertEquals("it hangs", fields.getProperty("bug_desc"));
        assertEquals("user@mail.example", fields.getProperty("email"));
        // Version code and version name in one field, here code 1 and name 1.0.
        assertEquals("1, apk_version_name: 1.0", fields.getProperty("apk_version"));
        // The recovery version that knownDevice records, the same 1005.2.0 the browse tests start
        // from.
        assertEquals("1005.2.0", fields.getProperty("ext_version"));
        assertEquals("robolectric", fields.getProperty("device_name"));
        assertEquals("true", fields.getProperty("shell_exists"));
        assertEquals("true", fields.getProperty("syslogs"));
        // The whole property set is the failure message, so a wrong busybox field shows everything
        // that was sent.
        assertTrue(fields.toString(), fields.getProperty("busybox").contains("BusyBox"));

        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // OK on the success dialog finishes the report screen.
        assertTrue(report.isFinishing());
    }
}
