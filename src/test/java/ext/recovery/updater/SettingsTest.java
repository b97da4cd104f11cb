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
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import android.widget.TabHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        prefs = pool.getPrefs();
        TestSupport.freshProcess();
        serverData = TestSupport.startServer();
        TestSupport.runningTrial(pool, 6);
    }

    // H1
    @Test
    public void recoveryTabOpensFromTheRecoveryScreenAndAConfigFileAsksTheSetupQuestions() throws Exception {
        // the served device list says that this phone is S-ON
        File devices = new File(serverData, "device_data.xml");
        String xml = new String(Files.readAllBytes(devices.toPath()), StandardCharsets.UTF_8);
        Files.write(devices.toPath(), xml.replaceFirst("<son>false</son>", "<son>true</son>").getBytes(StandardCharsets.UTF_8));
        TestSupport.knownDevice(pool);
        File config = new File(DeviceInfo.getStorageDir(), "config");
        config.getParentFile().mkdirs();
        assertTrue(config.createNewFile());

        RecoveryControl control = launch();
        tap(control, control.getString(R.string.recovery));
        Recovery recovery = Robolectric.buildActivity(Recovery.class,
                shadowOf(control).getNextStartedActivity()).setup().get();
        recovery.findViewById(R.id.recoverySettingsBtn).performClick();
        Settings settings = Robolectric.buildActivity(Settings.class,
                shadowOf(recovery).getNextStartedActivity()).setup().get();
        idle();

        assertEquals("recovery", settings.getTabHost().getCurrentTabTag());
        assertEquals(ExtSettings.class.getName(), tabIntent(settings).getComponent().getClassName());
        assertFalse(config.exists());
        AlertDialog setup = latestDialog();
        assertEquals(settings.getString(R.string.settings_recovery_needs_setup), message(setup));
        press(setup, AlertDialog.BUTTON_POSITIVE);
        AlertDialog son = latestDialog();
        assertEquals(settings.getString(R.string.dlg_flash_recovery_son), message(son));
        press(son, AlertDialog.BUTTON_POSITIVE);
        AlertDialog timezone = latestDialog();
        assertEquals(settings.getString(R.string.dlg_flash_recovery_ok_notz), message(timezone));
        press(timezone, AlertDialog.BUTTON_POSITIVE);

        String prop = prop();
        assertTrue(prop, prop.contains("system.device.s-on=yes\n"));
        assertTrue(prop, prop.contains("system.timezone=" + TimeZone.getDefault().getID() + "\n"));
        assertTrue(prefs.getBoolean("ext_system_timezone_set", false));
    }

    // the activity that the current tab shows (Robolectric's TabHost keeps the tab's intent)
    private static Intent tabIntent(Settings settings) {
        return shadowOf(shadowOf(settings.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    private static String prop() throws Exception {
        return new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "4ext/4ext.prop").toPath()), StandardCharsets.UTF_8);
    }
}
