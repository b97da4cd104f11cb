/*
 * Checks the app's root shell layer against the device folder under DEVICE_ROOT, which records
 * each command it is asked in a log. setUp resets the static fields, including SysInterface's
 * initialized flag, and stores a trial start without starting a server. The volume scan must
 * report data sizes, the ext4 file system and the cache path. The flash must run flash_image
 * through su and leave the image's bytes in the recovery partition file.
 */
package ext.recovery.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The root shell as the app's DeviceInfo sets it up: the volumes come from the phone's mount table
 * and df, and a flash runs flash_image through su.
 */
@RunWith(RobolectricTestRunner.class)
public class SysInterfaceTest {

    @Before
    public void setUp() throws Exception {
        DataPool pool = (DataPool) RuntimeEnvironment.getApplication();
        TestSupport.freshProcess();
        TestSupport.startTrial(pool.getPreferences());
    }

    @Test
    public void scanReportsFreeAndTotalSpaceOfTheVolumes() throws Exception {
        // scanVolumes fills the values that the getters below read.
        SysInterface.scanVolumes();

        assertTrue(SysInterface.getDataTotal() > 0);
        assertTrue(SysInterface.getDataFree() <= SysInterface.getDataTotal());
        assertEquals("ext4", SysInterface.getDataFsType());
        assertEquals(new File(TestSupport.DEVICE_ROOT, "cache").getPath(), SysInterface.resolveCachePath(true));
        // The mount table is read through su, as the log shows.
        assertTrue(TestSupport.deviceLog().contains("su: mount\n"));
    }

    @Test
    public void flashRunsFlashImageThroughSu() throws Exception {
        // Puts flash_image into the app's tools folder, where a download would leave it.
        File tool = TestSupport.toolDownloaded("flash_image");
        File image = new File(DeviceInfo.getRecoveryDir(), "recovery.img");
        byte[] content = "recovery image".getBytes(StandardCharsets.UTF_8);
        Files.write(image.toPath(), content);

        assertTrue(DeviceInfo.flashImageFile("recovery", image.getPath()));

        String log = TestSupport.deviceLog();
        // The su command makes the tool executable with chmod 755 and runs it with the partition
        // name and image path, each path in single quotes.
        assertTrue(log, log.contains("su: chmod 755 '" + tool.getPath() + "'; '" + tool.getPath() + "' recovery '"
                + image.getPath() + "'\n"));
        assertTrue(log, log.contains("flash_image: recovery " + image.getPath() + "\n"));
        // The partition file must hold exactly the bytes written to recovery.img.
        assertArrayEquals(content, Files.readAllBytes(new File(TestSupport.DEVICE_ROOT, "partitions/recovery").toPath()));
    }
}
