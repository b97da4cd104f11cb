package ext.recovery.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The platform layer as DataPool sets it up: the device list and the data XML from the server's
 * files, and the recovery's prop file kept in step with the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private DataPool pool;
    private File serverData;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        TestSupport.freshProcess();
        serverData = TestSupport.startServer();
    }

    @Test
    public void deviceListAndDataXmlAreLoadedFromTheServedFiles() throws Exception {
        assertTrue(DeviceInfo.downloadDeviceData());
        assertTrue(DeviceInfo.loadDeviceData());
        assertTrue(DeviceInfo.getDeviceCodenames().contains("robolectric"));
        assertEquals(4, DeviceInfo.getDeviceCodenames().size());

        assertTrue(pool.getDeviceInfo().detectDevice());
        assertEquals("robolectric", DeviceInfo.getDeviceCodename());
        assertTrue(pool.getDeviceInfo().loadRemoteData());
        ArrayList<HashMap<String, String>> sections = DeviceInfo.getSections();
        assertEquals("1005.2.0", sections.get(0).get("version"));
        // the device's own build overrides the section's build for a device in testing
        assertEquals("8", sections.get(1).get("build"));
    }

    @Test
    public void aDeviceChosenBeforeIsSetAgainOnTheNextStart() throws Exception {
        assertTrue(DeviceInfo.downloadDeviceData());
        pool.getPreferences().edit().putString("devicename", "lynx").commit();

        pool.onCreate();

        assertTrue(DeviceInfo.isDeviceSelected());
        assertEquals("lynx", DeviceInfo.getDeviceCodename());
    }

    @Test
    public void helpersWorkOnPlainInput() throws Exception {
        // a listing through a client made without arguments
        TestSupport.write(new File(serverData, "versions/robolectric/ng/1005.4.0.zip"), "zip");
        assertTrue(new UpdateClient().fetchListing("ng", "robolectric").contains("1005.4.0"));

        // an asset extracted to a folder outside the private one
        File changelog = new File(DeviceInfo.getStorageDir(), "changelog.html");
        changelog.delete();
        assertTrue(UpdaterUtils.extractAssetTo("changelog.html", changelog.getPath()));
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/changelog.html").toPath()),
                Files.readAllBytes(changelog.toPath()));

        // a search that meets a plain file finds nothing there
        assertFalse(UpdaterUtils.findFileMatching(changelog, ".zip"));
    }

    @Test
    public void propFileIsWrittenWithDefaultsAndKeptInStepWithTheSettings() throws Exception {
        // the app wrote the theme defaults when it was created; the settings join them once the
        // card is mounted
        File prop = new File(DeviceInfo.getStorageDir(), "4ext.prop");
        PreferenceSync sync = DeviceInfo.getExtProps();
        assertTrue(sync.loadPrefsFromProp());
        String written = new String(Files.readAllBytes(prop.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("ui.haptic=yes\n"));
        assertTrue(written, written.contains("bitmaps.usericons.location='/sdcard/4ext/icons'\n"));

        pool.getPreferences().edit().putBoolean("ext_vibrate_switch", false).commit();
        assertTrue(sync.savePrefsToProp());
        assertEquals("no", UpdaterUtils.readPropValue("ui.haptic", null, prop.getPath()));

        UpdaterUtils.writePropValue("ui.haptic", "yes", prop.getPath());
        assertTrue(sync.loadPrefsFromProp());
        assertTrue(pool.getPreferences().getBoolean("ext_vibrate_switch", false));
    }

    @Test
    public void themeIsExportedUnderANameWithoutTheDatesSlashes() throws Exception {
        Files.write(new File(DeviceInfo.getStorageDir(), "theme.prop").toPath(),
                "menu.color.red=1\n".getBytes(StandardCharsets.UTF_8));

        assertTrue(PreferenceSync.exportTheme());
        File[] exported = new File(DeviceInfo.getStorageDir(), "export").listFiles();
        assertEquals(1, exported.length);
        assertEquals("menu.color.red=1\n", new String(Files.readAllBytes(exported[0].toPath()), StandardCharsets.UTF_8));
    }
}
