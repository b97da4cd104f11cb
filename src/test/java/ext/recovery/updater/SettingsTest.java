/*
 * Drives the Settings screens under Robolectric, covering the tab a screen opens on, the setup
 * questions that a config file triggers, the app tab's row colour and language, and the recovery
 * tab's values in 4ext.prop. ClearableTabHost adds the clearAllTabs that Robolectric's TabHost
 * shadow lacks, so the setup flow can rebuild the tabs. Each test opens the screens in turn from
 * the intent the previous screen started. The helpers find a preference's row in a
 * PreferenceActivity's ListView by key, click it or render it, read a file chooser row's
 * background colour, take the intent of the current tab, and read 4ext.prop back as text.
 */
package ext.recovery.updater;

import static ext.recovery.updater.TestSupport.idle;
import static ext.recovery.updater.TestSupport.latestDialog;
import static ext.recovery.updater.TestSupport.launch;
import static ext.recovery.updater.TestSupport.message;
import static ext.recovery.updater.TestSupport.press;
import static ext.recovery.updater.TestSupport.tap;
import static ext.recovery.updater.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Settings (jobs H1 to H3): the tabs, the one-shot setup questions, the app tab's colours and
 * language, and the recovery tab kept in 4ext.prop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ClearableTabHost.class)
public class SettingsTest {
    // Robolectric's TabHost keeps the tabs in a list of its own and lacks clearAllTabs, which the
    // setup questions call before they set the tabs up again
    @Implements(TabHost.class)
    public static class ClearableTabHost extends ShadowTabHost {
        /**
         * Empties the shadow's private tabSpecs list by reflection; if Robolectric renames that
         * field, getDeclaredField throws NoSuchFieldException and every test that reaches
         * clearAllTabs fails.
         */
        @Implementation
        protected void clearAllTabs() throws Exception {
            java.lang.reflect.Field tabs = ShadowTabHost.class.getDeclaredField("tabSpecs");
            tabs.setAccessible(true);
            ((java.util.List<?>) tabs.get(this)).clear();
        }
    }

    private DataPool pool;
    private SharedPreferences prefs;
    private File serverData;
    /**
     * The default locale at construction; tearDown puts it back, so a language chosen in one test
     * does not carry into the next.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Same preparation as the other screen tests: mounted storage, reset static fields, a fresh
     * server copy and a trial begun six minutes ago.
     */
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        prefs = pool.getPreferences();
        TestSupport.freshProcess();
        serverData = TestSupport.startServer();
        TestSupport.runningTrial(pool, 6);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    // H1
    @Test
    public void recoveryTabOpensFromTheRecoveryScreenAndAConfigFileAsksTheSetupQuestions() throws Exception {
        // the served device list says that this phone is S-ON
        TestSupport.replaceInFile(new File(serverData, "device_data.xml"), "<son>false</son>", "<son>true</son>");
        // The served device list now marks the phone S-ON; knownDevice fetches that list, detects
        // the phone and records recovery version 1005.2.0, build 0.
        TestSupport.knownDevice(pool);
        // An empty config file in the storage dir; Settings is expected to consume it, leaving it
        // deleted, and to start the setup questions.
        File config = new File(DeviceInfo.getStorageDir(), "config");
        config.getParentFile().mkdirs();
        assertTrue(config.createNewFile());

        // Main screen, Recovery entry, the Recovery settings button, Settings: each screen is
        // built from the intent the previous one started, so any extras they pass carry through.
        RecoveryControl control = launch();
        tap(control, control.getString(R.string.recovery));
        Recovery recovery = Robolectric.buildActivity(Recovery.class,
                shadowOf(control).getNextStartedActivity()).setup().get();
        recovery.findViewById(R.id.recoverySettingsBtn).performClick();
        Settings settings = Robolectric.buildActivity(Settings.class,
                shadowOf(recovery).getNextStartedActivity()).setup().get();
        idle();

        // Reached from Recovery, Settings must open on the recovery tab, which shows ExtSettings.
        assertEquals("recovery", settings.getTabHost().getCurrentTabTag());
        assertEquals(ExtSettings.class.getName(), tabIntent(settings).getComponent().getClassName());
        assertFalse(config.exists());
        // The three questions come one after another: the setup notice, then the S-ON warning
        // because the served list says S-ON, then the time zone question because none is set yet.
        AlertDialog setup = latestDialog();
        assertEquals(settings.getString(R.string.settings_recovery_needs_setup), message(setup));
        press(setup, AlertDialog.BUTTON_POSITIVE);
        AlertDialog son = latestDialog();
        assertEquals(settings.getString(R.string.dlg_flash_recovery_son), message(son));
        press(son, AlertDialog.BUTTON_POSITIVE);
        AlertDialog timezone = latestDialog();
        assertEquals(settings.getString(R.string.dlg_flash_recovery_ok_notz), message(timezone));
        press(timezone, AlertDialog.BUTTON_POSITIVE);

        // The answers end up in 4ext.prop as s-on=yes and the JVM's default time zone id, and the
        // app remembers that the zone was set.
        String prop = prop();
        assertTrue(prop, prop.contains("system.device.s-on=yes\n"));
        assertTrue(prop, prop.contains("system.timezone=" + TimeZone.getDefault().getID() + "\n"));
        assertTrue(prefs.getBoolean("ext_system_timezone_set", false));
    }

    // H1: once the time zone is set, a new config file asks no time zone again; a turned Settings
    // shows no question of the one it replaced
    @Test
    public void aSetTimeZoneIsNotAskedAgainAndATurnedScreenShowsNoOldQuestion() throws Exception {
        TestSupport.knownDevice(pool);
        // A zone already stored as set, so after the setup notice no time zone question may
        // follow.
        prefs.edit().putString("ext_system_timezone", "Europe/Berlin").putBoolean("ext_system_timezone_set", true).commit();
        File config = new File(DeviceInfo.getStorageDir(), "config");
        config.getParentFile().mkdirs();
        assertTrue(config.createNewFile());
        RecoveryControl control = launch();
        tap(control, control.getString(R.string.recovery_control_settings));
        Intent intent = shadowOf(control).getNextStartedActivity();
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, intent).setup();
        AlertDialog setup = latestDialog();
        press(setup, AlertDialog.BUTTON_POSITIVE);
        // The same dialog still being the latest shows that pressing OK opened no further
        // question.
        assertEquals(setup, latestDialog());
        assertTrue(prop().contains("system.timezone=Europe/Berlin\n"));

        // A second config file, and a second Settings built from the same intent; after recreate,
        // the question shown before the turn must no longer be showing.
        assertTrue(config.createNewFile());
        settings = Robolectric.buildActivity(Settings.class, intent).setup();
        setup = latestDialog();
        settings.recreate();
        assertFalse(setup.isShowing());
    }

    // H2
    @Test
    public void rowColourPickedInTheAppTabColoursTheFileChooserAndTheLanguageChangesTheTexts() throws Exception {
        TestSupport.knownDevice(pool);
        // the recovery's settings file, without which Themes and more does not open
        PreferenceSync.writeDefaultProp();
        // A zip on the card gives the file chooser a row to list.
        Files.write(new File(DeviceInfo.getSdcardPath(), "a.zip").toPath(), new byte[] {1});
        RecoveryControl control = launch();
        Settings settings = openSettings(control);
        assertEquals("app", settings.getTabHost().getCurrentTabTag());
        MainSettings app = Robolectric.buildActivity(MainSettings.class, tabIntent(settings)).setup().get();

        clickPreference(app, "color1");
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's top-left corner is white; the new colour panel then confirms the choice.
        touch(picker.findViewById(R.id.color_picker_view), 0, 0); // the square's top left: white
        picker.findViewById(R.id.new_color_panel).performClick();
        clickPreference(app, "app_language");
        // Item 1 of the language list is Deutsch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Deutsch
        idle();

        // a classic theme zip is chosen from Themes and more
        tap(control, control.getString(R.string.themes_and_more));
        CustomizeLooks looks = Robolectric.buildActivity(CustomizeLooks.class,
                shadowOf(control).getNextStartedActivity()).setup().get();
        shadowOf(looks.getListView()).performItemClick(0);
        idle();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class,
                shadowOf(looks).getNextStartedActivity()).setup().get();
        // The chooser fills its adapter from a folder scan off the main thread, so the looper runs
        // until more than one row is listed.
        TestSupport.await(() -> chooser.adapter.getCount() > 1);
        // The row at index 1 takes the white picked for color1, while index 0 keeps R.color.row2.
        assertEquals(Color.WHITE, rowColour(chooser, 1));
        assertEquals(app.getResources().getColor(R.color.row2), rowColour(chooser, 0));

        // the screens opened after the choice are in German
        Settings again = openSettings(control);
        // Opened after the language choice, the schedule tab's label must read "Zeitplan".
        assertEquals("Zeitplan", shadowOf(shadowOf(again.getTabHost()).getSpecByTag("schedule")).getIndicatorLabel());
    }

    // H3
    @Test
    public void recoverySettingsAreReadFromAndWrittenTo4extProp() throws Exception {
        TestSupport.knownDevice(pool);
        // Three recovery values written beforehand: the tab must read fat32_only and haptic
        // strength from here and keep the lines it does not change.
        File prop = new File(Environment.getExternalStorageDirectory(), "4ext/4ext.prop");
        prop.getParentFile().mkdirs();
        Files.write(prop.toPath(), "color.custom.sdcard.force=no\nusb.toggle.fat32_only=yes\nui.haptic.strength=40\n"
                .getBytes(StandardCharsets.UTF_8));
        ActivityController<ExtSettings> tab = recoveryTab();
        ExtSettings ext = tab.get();

        assertTrue(((CheckBoxPreference) ext.findPreference("ext_usb_fat32only")).isChecked());
        // Clicking toggles the always-on box; after the tab closes the file must hold
        // usb.toggle.autostart=yes.
        clickPreference(ext, "ext_usb_alwayson");
        // The haptic row shows 40 from the file; its seek bar is the first child of the bar
        // container and is moved to 60.
        View haptic = row(ext, "ext_ui_haptic_strength_int");
        assertEquals("40", ((TextView) haptic.findViewById(R.id.seekBarPrefValue)).getText().toString());
        ((SeekBar) ((ViewGroup) haptic.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0)).setProgress(60);
        // The file is read back only after the tab has gone through pause, stop and destroy.
        tab.pause().stop().destroy();

        String text = prop();
        assertTrue(text, text.contains("usb.toggle.autostart=yes\n"));
        assertTrue(text, text.contains("ui.haptic.strength=60\n"));
        assertTrue(text, text.contains("usb.toggle.fat32_only=yes\n"));
    }

    // the recovery tab of the main screen's Settings
    private static ActivityController<ExtSettings> recoveryTab() {
        // Opens Settings from the main screen, switches to the recovery tab and builds ExtSettings
        // from that tab's intent.
        Settings settings = openSettings(launch());
        settings.getTabHost().setCurrentTabByTag("recovery");
        return Robolectric.buildActivity(ExtSettings.class, tabIntent(settings)).setup();
    }

    // the main screen's Settings entry
    private static Settings openSettings(RecoveryControl control) {
        tap(control, control.getString(R.string.recovery_control_settings));
        return Robolectric.buildActivity(Settings.class, shadowOf(control).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the ListView row whose adapter item is the very object findPreference returns for
     * the key; an absent key throws an AssertionError naming it.
     */
    private static int position(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == screen.findPreference(key))
                return i;
        }
        throw new AssertionError("no preference " + key);
    }

    private static void clickPreference(PreferenceActivity screen, String key) {
        // Idling after the click shows any dialog the preference opens before the caller reads it.
        shadowOf(screen.getListView()).performItemClick(position(screen, key));
        idle();
    }

    private static View row(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        // A row built with a null convertView reflects the preference's current state, so its
        // value text and seek bar can be read and moved.
        return list.getAdapter().getView(position(screen, key), null, list);
    }

    private static int rowColour(FileChooser chooser, int position) {
        View row = chooser.adapter.getView(position, null, chooser.getListView());
        // The background of linFileChooser is cast to ColorDrawable; a row with any other
        // background throws ClassCastException.
        return ((ColorDrawable) row.findViewById(R.id.linFileChooser).getBackground()).getColor();
    }

    // the activity that the current tab shows (Robolectric's TabHost keeps the tab's intent)
    private static Intent tabIntent(Settings settings) {
        // Robolectric's TabHost shadow keeps each tab's content intent, so the activity a tab
        // would show is read from the current spec.
        return shadowOf(shadowOf(settings.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    /**
     * The whole of 4ext.prop as UTF-8 text; a missing file makes Files.readAllBytes throw.
     */
    private static String prop() throws Exception {
        return new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "4ext/4ext.prop").toPath()), StandardCharsets.UTF_8);
    }
}
