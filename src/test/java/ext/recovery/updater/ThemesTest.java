/*
 * Robolectric tests that drive the theme screens the way a user would and check the files and
 * colours that result. Each test reaches Themes and more through the main screen, answers its Yes
 * question, builds the FileChooser from the intent that was started, and taps files once the
 * chooser's background listing shows them. A classic zip goes through a preview question into the
 * Themer, while an NG zip is checked against the phone's display and installed directly.
 * Assertions read static state on CustomizeLooks, FileChooser, Themer and Panel, and read prop
 * values back from disk. Helpers build every zip and prop from the four colour constants, so each
 * expected value traces back to them.
 */
package ext.recovery.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Themes: the Themes-and-more screen, theme zips (classic and NG), the Themer's colour editor and
 * its preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    // a theme's colours: title, menu, text, selector (alpha 254, as ThemeManager reads them back)
    private static final int TITLE = Color.argb(254, 200, 0, 0);
    /**
     * Each colour puts 200 in a different channel, so a value such as menu.color.green=200 or
     * header.color.red=200 read back from a prop shows which element's colour was written there.
     */
    private static final int MENU = Color.argb(254, 0, 200, 0);
    private static final int TEXT = Color.argb(254, 0, 0, 200);
    private static final int SELECTOR = Color.argb(254, 200, 200, 0);

    /**
     * The application cast to DataPool, so the test runner's application must be a DataPool.
     */
    private DataPool pool;
    /**
     * The folder the test server serves from; one test edits the device_data.xml file inside it.
     */
    private File serverData;

    @Before
    public void setUp() throws Exception {
        // Storage is mounted first, because every test writes zips under the sdcard path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        TestSupport.freshProcess();
        serverData = TestSupport.startServer();
        TestSupport.runningTrial(pool, 6);
        // the phone is known: its display is 480x800 in the server's device list
        TestSupport.knownDevice(pool);
    }

    /**
     * Entries 0, 1 and 2 are the classic zip, the NG zip and the themes site, as the three
     * assertions below show.
     */
    @Test
    public void themesAndMoreOffersClassicAndNgZipsAndTheThemesSite() throws Exception {
        CustomizeLooks looks = themesAndMore();

        // startedActivity consumes started intents until it finds one for FileChooser, so intents
        // started earlier are skipped.
        Intent classic = startedActivity(tapAndConfirm(looks, 0), FileChooser.class);
        // The default is false here, so an intent with no ng_theme extra also passes as classic.
        assertFalse(classic.getBooleanExtra("ng_theme", false));
        Intent ng = startedActivity(tapAndConfirm(looks, 1), FileChooser.class);
        assertTrue(ng.getBooleanExtra("ng_theme", false));
        // The next started intent is read directly, without a component check, because a VIEW
        // intent carries a URL rather than a class.
        Intent site = shadowOf(tapAndConfirm(looks, 2)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(looks.getString(R.string.xda_themes), site.getDataString());
        // each answer closes its question
        assertNull(CustomizeLooks.dialog);
    }

    @Test
    public void classicZipIsUnpackedPreviewedAndInstalledFromTheThemer() throws Exception {
        // With this preference set, the test expects the install under the storage dir at
        // location_theme_sd.
        pool.getPreferences().edit().putBoolean("ext_ui_theme_location_sdcard", true).commit();
        themeZip("classic.zip", "4ext.prop", 64, 64);
        CustomizeLooks looks = themesAndMore();
        FileChooser chooser = chooser(looks, 0);

        // previewInThemer unpacks the zip and opens the Themer from the intent the chooser started
        // for a result; Panel's colours then come from the unpacked prop.
        Themer themer = previewInThemer(chooser, "classic.zip");
        assertEquals(MENU, Panel.getMenuColor());
        // Panel's bar colour is the selector colour.
        assertEquals(SELECTOR, Panel.getBarColor());
        chooseFromPanelMenu(themer, R.string.install);

        File installed = new File(DeviceInfo.getStorageDir() + "/" + themer.getString(R.string.location_theme_sd));
        String prop = new File(installed, "4ext.prop").getPath();
        // Green 200 appears only in MENU, and header carries TITLE's red 200, so these values
        // prove that the installed prop kept each element's colour.
        assertEquals("200", UpdaterUtils.readPropValue("menu.color.green", null, prop));
        assertEquals("200", UpdaterUtils.readPropValue("header.color.red", null, prop));
        assertTrue(new File(installed, "icons/icon_clockwork.png").exists());
        assertTrue(new File(installed, "icons/icon_installing.png").exists());
        // the unpacked copy is gone; OK ends the Themer with RESULT_OK, on which the chooser closes
        assertFalse(new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme").exists());
        // The neutral button is the OK of the success dialog; idle lets its handler run before
        // isFinishing is read.
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertTrue(themer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(themer).getResultCode());
    }

    @Test
    public void ngZipForAnotherDisplayIsRefusedAndOneForThisDisplayInstalled() throws Exception {
        pool.getPreferences().edit().putBoolean("ext_ui_theme_location_sdcard", true).commit();
        // Guards the premise of the test: the width of 480 comes from the server's device list
        // through knownDevice.
        assertEquals("480", DeviceInfo.getDeviceAttribute("display_width"));
        // The test expects a 482x803 clockwork icon to pass on this 480x800 phone and a 540x960
        // icon to be refused.
        themeZip("ng-wvga.zip", "theme.prop", 482, 803);
        themeZip("ng-qhd.zip", "theme.prop", 540, 960);
        File installed = new File(DeviceInfo.getStorageDir() + "/" + pool.getString(R.string.location_theme_sd));
        // The controller is kept so the screen can be paused and resumed after each attempt.
        ActivityController<CustomizeLooks> looks = themesAndMoreController();

        FileChooser chooser = chooser(looks.get(), 1);
        tapFile(chooser, "ng-qhd.zip");
        TestSupport.awaitDialog(pool.getString(R.string.message_theme_compatibility_check_unsupported_res));
        assertFalse(installed.exists());
        // A refused zip leaves neither an install nor an unpacked working copy.
        assertFalse(new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme").exists());

        // back on Themes and more with nothing installed, another zip is offered
        looks.pause().resume();
        // With -1 nothing is tapped; the Yes question that appears on resume is answered, and the
        // chooser is not walked into themes/ again.
        chooser = chooser(looks.get(), -1);
        tapFile(chooser, "ng-wvga.zip");
        AlertDialog success = TestSupport.awaitDialog(pool.getString(R.string.message_theme_installing_ng_theme_success));
        assertTrue(new File(installed, "theme.prop").exists());
        assertTrue(new File(installed, "icons/icon_clockwork.png").exists());

        // OK closes the chooser, and back on Themes and more nothing is asked
        TestSupport.press(success, DialogInterface.BUTTON_POSITIVE);
        // Positive on the success dialog finishes the chooser.
        assertTrue(chooser.isFinishing());
        looks.pause().resume();
        assertNull(CustomizeLooks.dialog);
    }

    @Test
    public void ngCheckThatFailsEndsWithAMessageAndNoProgressLeftUp() throws Exception {
        // the server lists this phone with a display width that is not a number
        TestSupport.replaceInFile(new File(serverData, "device_data.xml"), "<display_width>480<", "<display_width>wvga<");
        // The edited list is downloaded again and detectDevice re-reads it, so DeviceInfo now
        // holds a width that is not a number.
        assertTrue(DeviceInfo.downloadDeviceData());
        pool.getDeviceInfo().detectDevice();
        // The icon matches the 480x800 display exactly, so the failure can come only from the
        // width.
        themeZip("ng.zip", "theme.prop", 480, 800);
        FileChooser chooser = chooser(themesAndMore(), 1);

        tapFile(chooser, "ng.zip");
        TestSupport.awaitDialog(pool.getString(R.string.message_unzip_notok));
        // A null prepareDialog means the chooser's progress dialog was cleared once the check
        // failed.
        assertNull(FileChooser.prepareDialog);
    }

    // the theme chooser turned while its first scan runs: the progress dialog of the first window
    // goes with it, and the turned one lists the card
    @Test
    public void fileChooserTurnedWhileScanningLeavesNoDialogOfTheOldWindow() throws Exception {
        themeZip("classic.zip", "4ext.prop", 64, 64);
        CustomizeLooks looks = themesAndMore();
        // Built by hand rather than through chooser(), so the progress dialog can be captured
        // while the first scan still runs and before themes/ is entered.
        ActivityController<FileChooser> turned = Robolectric.buildActivity(FileChooser.class,
                startedActivity(tapAndConfirm(looks, 0), FileChooser.class)).create().start().resume();
        ProgressDialog first = FileChooser.progressDialog;
        assertTrue(first.isShowing());

        // recreate destroys the activity and rebuilds it from the same intent, which starts a new
        // scan.
        turned.recreate();
        assertFalse(first.isShowing());
        // tapFile waits until themes/ is listed, so the test fails if the rebuilt window never
        // lists the card.
        tapFile(turned.get(), "themes/");
    }

    // a back or the up row pressed while a folder is still being listed stays on the listing shown,
    // and the folder's scan adds no level when it ends
    @Test
    public void fileChooserLeftWhileListingAFolderStaysInStep() throws Exception {
        themeZip("classic.zip", "4ext.prop", 64, 64);
        // An empty subfolder gives a second level to enter while the first scan is still in
        // progress.
        new File(DeviceInfo.getSdcardPath(), "themes/old").mkdirs();
        FileChooser chooser = chooser(themesAndMore(), 0);
        // Two history levels mean entering themes/ has finished; the next taps must not overlap
        // that scan.
        TestSupport.await(() -> FileChooser.dirHistory.size() == 2);

        // The back press runs while the listing of old/ started by the tap is still in progress.
        TestSupport.whileScanning(FileChooser.class, () -> tapFile(chooser, "old/"), chooser::onBackPressed);
        // Row 0 still being old/ shows the chooser stayed on themes/ and did not switch to the
        // empty folder.
        assertEquals("old/", chooser.adapter.getItemAt(0).getName());
        TestSupport.whileScanning(FileChooser.class, () -> tapFile(chooser, "old/"),
                () -> chooser.findViewById(R.id.linearBack).performClick());
        assertEquals("old/", chooser.adapter.getItemAt(0).getName());
        // Neither interrupted scan added a history level.
        assertEquals(2, FileChooser.dirHistory.size());
    }

    @Test
    public void eachTransparencyGoesToItsOwnElement() throws Exception {
        themeZip("classic.zip", "4ext.prop", 64, 64);
        Themer themer = previewInThemer(chooser(themesAndMore(), 0), "classic.zip");
        chooseFromPanelMenu(themer, R.string.recovery_alpha_color);

        // Different alphas per element, so alphas applied to the wrong element would show up as
        // wrong values.
        setAlpha(themer, R.id.menuRadio, 102);
        setAlpha(themer, R.id.selectorRadio, 204);
        themer.findViewById(R.id.alphabar_ok).performClick();

        // The edits land in the unpacked working copy under .tmp/currentTheme, which is what the
        // Themer was opened on.
        assertEquals(102, Color.alpha(Panel.getMenuColor()));
        String prop = DeviceInfo.getAppDir() + "/.tmp/currentTheme/4ext.prop";
        assertEquals("102", UpdaterUtils.readPropValue("menu.color.alpha", null, prop));
        assertEquals("204", UpdaterUtils.readPropValue("selector.color.alpha", null, prop));
    }

    @Test
    public void menuColourPickedInTheThemerReachesTheProp() throws Exception {
        themeZip("classic.zip", "4ext.prop", 64, 64);
        Themer themer = previewInThemer(chooser(themesAndMore(), 0), "classic.zip");
        File theme = new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme");

        chooseFromPanelMenu(themer, R.string.recovery_menu_color);
        // pickPureBlue sets hue 240 at full saturation and brightness, then presses OK.
        pickPureBlue();

        String prop = new File(theme, "4ext.prop").getPath();
        assertEquals("0", UpdaterUtils.readPropValue("menu.color.red", null, prop));
        assertEquals("0", UpdaterUtils.readPropValue("menu.color.green", null, prop));
        assertEquals("255", UpdaterUtils.readPropValue("menu.color.blue", null, prop));
        // the element keeps its alpha, the others keep their colours
        assertEquals("254", UpdaterUtils.readPropValue("menu.color.alpha", null, prop));
        assertEquals("200", UpdaterUtils.readPropValue("text.color.blue", null, prop));
        // The prop holds 255 for blue, but the panel's colour is asserted as blue 254 at alpha
        // 254.
        assertEquals(Color.argb(254, 0, 0, 254), Panel.getMenuColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewPanelDrawsTheMenuInTheThemeColours() throws Exception {
        themer(unpackedTheme());
        // A frame the size of the 480x800 display; the fake holder below hands out canvases over
        // it and counts each post.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Counts down once per posted frame, so the wait below needs two frames drawn.
        CountDownLatch posted = new CountDownLatch(2);
        SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(frame);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                posted.countDown();
            }
        };

        // Android tells the panel when its surface is there; frames are then drawn on it
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(Themer.panel).getFakeSurfaceHolder();
        // surfaceCreated on each registered callback starts the drawing; the test waits up to 20
        // seconds for two posts.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(surface);
        assertTrue("no frame drawn", posted.await(20, TimeUnit.SECONDS));
        // The surface is destroyed once the frames are counted and before any pixels are checked.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceDestroyed(surface);

        // the selector bar behind the first entry, then the other entries, the info text and the
        // partition table below them
        assertTrue(near(frame.getPixel(2, 40), SELECTOR));
        assertTrue(anyPixel(frame, 90, 200, MENU));
        assertTrue(anyPixel(frame, 250, 800, TEXT));
        // The menu colour must not appear in the lower area, which holds only text.
        assertFalse(anyPixel(frame, 250, 800, MENU));
    }

    // the preview's menu goes by the item's text, and a custom image that is missing is left out
    @Test
    public void previewMenuGoesByTheTitleTextAndAMissingImageIsLeftOut() throws Exception {
        Themer themer = themer(unpackedTheme());
        // The menu item has a title but no id, so the Themer has to match it by its text.
        RoboMenuItem item = new RoboMenuItem(themer);
        // new String makes a distinct instance, so a reference comparison would miss the match and
        // only a comparison of the text succeeds.
        item.setTitle(new String(themer.getString(R.string.themes_export)));
        assertTrue(themer.onContextItemSelected(item));
        assertTrue(new File(DeviceInfo.getAppDir() + "/theme_export/4ext.prop").exists());

        // as on a phone, a missing file decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Panel.setImagePath(DeviceInfo.getAppDir() + "/missing.png");
        try {
            Themer.panel.onDraw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        } finally {
            // Panel's image path is static, so it is reset even if drawing fails, keeping later
            // tests unaffected.
            Panel.setImagePath(null);
        }
    }

    @Test
    public void exportThenImportGivesBackTheSameColours() throws Exception {
        // a theme installed where ThemeManager installs it; the phone's own path, removed after
        File installed = new File(pool.getString(R.string.location_theme1));
        File made = installed;
        // Walks up to the highest folder that does not exist yet: if /a exists and /a/b/c is the
        // target, made ends as /a/b, so cleanup removes only folders this test created.
        while (!made.getParentFile().exists())
            made = made.getParentFile();
        try {
            new File(installed, "icons").mkdirs();
            Files.write(new File(installed, "4ext.prop").toPath(),
                    prop(TITLE, MENU, TEXT, SELECTOR).getBytes(StandardCharsets.UTF_8));
            RecoveryControl control = TestSupport.launch();
            TestSupport.tapEntry(control, R.string.recovery);
            // The Themer is reached through the main screen and the Recovery screen, so no
            // custom_location is passed and it edits the installed theme.
            Recovery recovery = Robolectric.buildActivity(Recovery.class,
                    startedActivity(control, Recovery.class)).setup().get();
            TestSupport.tapEntry(recovery, R.string.recovery_menu_themer);
            Themer themer = Robolectric.buildActivity(Themer.class,
                    startedActivity(recovery, Themer.class)).setup().get();
            assertEquals(MENU, Panel.getMenuColor());

            chooseFromPanelMenu(themer, R.string.themes_export);
            File export = new File(DeviceInfo.getAppDir() + "/theme_export/4ext.prop");
            assertEquals("200", UpdaterUtils.readPropValue("menu.color.green", null, export.getPath()));
            assertEquals("200", UpdaterUtils.readPropValue("header.color.red", null, export.getPath()));

            // another menu colour for the installed theme, then the export imported again
            chooseFromPanelMenu(themer, R.string.recovery_menu_color);
            pickPureBlue();
            // With no custom location, the picked colour is written to the installed prop.
            assertEquals("255", UpdaterUtils.readPropValue("menu.color.blue", null,
                    new File(installed, "4ext.prop").getPath()));
            chooseFromPanelMenu(themer, R.string.themes_import);
            // Import asks ZipChooser for a result; the test returns the export's path as if a zip
            // had been picked.
            ShadowActivity.IntentForResult chooser = shadowOf(themer).getNextStartedActivityForResult();
            assertEquals(ZipChooser.class.getName(), chooser.intent.getComponent().getClassName());
            shadowOf(themer).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().putExtra("path", export.getPath()));
            TestSupport.idle();

            // All four colours come back as exported, undoing the blue menu.
            assertEquals(MENU, Panel.getMenuColor());
            assertEquals(TITLE, Panel.getTitleColor());
            assertEquals(TEXT, Panel.getTextColor());
            assertEquals(SELECTOR, Panel.getBarColor());
        } finally {
            // Deletes the topmost created folder found above, whether the test passed or failed.
            FileOps.deleteRecursive(made);
        }
    }

    // ---- helpers ----

    // pure blue in the colour picker: hue 240 is a third down the hue bar, then full saturation
    // and brightness
    private static void pickPureBlue() {
        AlertDialog picker = TestSupport.latestDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        View satVal = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // x is 0 because only the vertical position sets the hue.
        TestSupport.touch(hue, 0, hue.getMeasuredHeight() / 3f);
        // The top right corner of the saturation and brightness square gives full saturation, at
        // the right edge, and full brightness, at the top.
        TestSupport.touch(satVal, satVal.getMeasuredWidth(), 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    // ticks the element's button and drags the transparency bar to the value
    private static void setAlpha(Themer themer, int element, int alpha) {
        themer.findViewById(element).performClick();
        // setProgress does not fire onStopTrackingTouch, so the listener's callback is invoked by
        // hand to apply the value as a finished drag would.
        Themer.alphaSeekBar.setProgress(alpha);
        shadowOf(Themer.alphaSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(Themer.alphaSeekBar);
        TestSupport.idle();
    }

    // Themes and more, as its entry on the main screen opens it
    private static ActivityController<CustomizeLooks> themesAndMoreController() {
        RecoveryControl control = TestSupport.launch();
        TestSupport.tapEntry(control, R.string.themes_and_more);
        return Robolectric.buildActivity(CustomizeLooks.class,
                startedActivity(control, CustomizeLooks.class)).setup();
    }

    private static CustomizeLooks themesAndMore() {
        return themesAndMoreController().get();
    }

    // the file chooser that an entry opens, gone to the folder of the theme zips; with -1, the one
    // that Yes to the question on screen opens, still at the folder it was left at
    private static FileChooser chooser(CustomizeLooks looks, int entry) throws Exception {
        // With entry 0 or more, that entry is tapped and confirmed; with -1, only the question
        // already on screen is answered.
        if (entry >= 0)
            tapAndConfirm(looks, entry);
        else
            confirm();
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class,
                startedActivity(looks, FileChooser.class)).setup().get();
        // Only a freshly tapped entry's chooser is walked into themes/, where themeZip puts the
        // zips.
        if (entry >= 0)
            tapFile(chooser, "themes/");
        return chooser;
    }

    private static void tapFile(FileChooser chooser, String name) throws Exception {
        // A one-element array lets the lambda store the row; the last matching row wins.
        int[] row = {-1};
        TestSupport.await(() -> {
            // The null check covers a chooser that has not built its adapter yet, so await keeps
            // polling instead of failing.
            for (int i = 0; chooser.adapter != null && i < chooser.adapter.getCount(); i++) {
                if (name.equals(chooser.adapter.getItemAt(i).getName()))
                    row[0] = i;
            }
            return row[0] >= 0;
        });
        shadowOf(chooser.getListView()).performItemClick(row[0]);
        TestSupport.idle();
    }

    // a classic zip tapped in the chooser is unpacked, and OK on the preview question opens it in
    // the Themer
    private static Themer previewInThemer(FileChooser chooser, String zip) throws Exception {
        tapFile(chooser, zip);
        // Waits for the preview question that appears once unpacking ends.
        TestSupport.awaitDialog(chooser.getString(R.string.theme_install_preview));
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The Themer was started for a result, so its RESULT_OK goes back to the chooser.
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Themer.class, intent).setup().get();
    }

    private static void confirm() {
        AlertDialog question = TestSupport.latestDialog();
        // Asserting that it is showing keeps a stale, dismissed dialog from being pressed.
        assertTrue(question.isShowing());
        TestSupport.press(question, DialogInterface.BUTTON_POSITIVE);
    }

    private static Intent startedActivity(Activity from, Class<?> target) {
        Intent intent;
        // Every intent read here is consumed, including ones for other activities; if none
        // matches, the test fails.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && target.getName().equals(intent.getComponent().getClassName()))
                return intent;
        }
        throw new AssertionError(target.getSimpleName() + " was not started");
    }

    // taps an entry of the list and answers Yes to its question
    private static Activity tapAndConfirm(ListActivity list, int position) {
        shadowOf(list.getListView()).performItemClick(position);
        // Idle lets the tap's question dialog appear before confirm reads the latest dialog.
        TestSupport.idle();
        confirm();
        return list;
    }

    // a colour drawn over black with its alpha
    private static boolean near(int pixel, int color) {
        // For MENU, a is 254/255, so its green of 200 is expected near 199.2.
        float a = Color.alpha(color) / 255f;
        return Math.abs(Color.red(pixel) - Color.red(color) * a) <= 4
                && Math.abs(Color.green(pixel) - Color.green(color) * a) <= 4
                && Math.abs(Color.blue(pixel) - Color.blue(color) * a) <= 4;
    }

    private static boolean anyPixel(Bitmap frame, int top, int bottom, int color) {
        // Rows from top to bottom minus one are scanned across the full width, stopping at the
        // first match.
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < frame.getWidth(); x++)
                if (near(frame.getPixel(x, y), color))
                    return true;
        return false;
    }

    /**
     * The title colour is written under the header key; TITLE yields header.color.red=200, green
     * 0, blue 0 and alpha 254.
     */
    private static String prop(int title, int menu, int text, int selector) {
        StringBuilder b = new StringBuilder();
        String[] keys = {"header", "menu", "text", "selector"};
        int[] colors = {title, menu, text, selector};
        for (int i = 0; i < keys.length; i++) {
            b.append(keys[i]).append(".color.red=").append(Color.red(colors[i])).append('\n');
            b.append(keys[i]).append(".color.green=").append(Color.green(colors[i])).append('\n');
            b.append(keys[i]).append(".color.blue=").append(Color.blue(colors[i])).append('\n');
            b.append(keys[i]).append(".color.alpha=").append(Color.alpha(colors[i])).append('\n');
        }
        return b.toString();
    }

    /**
     * A black RGB PNG of the given size, made with ImageIO because the tests run on a desktop JVM.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    // a theme zip as they come: the icons in a folder and the colours in a prop
    private static File themeZip(String name, String propName, int iconWidth, int iconHeight)
            throws Exception {
        // Zips go in a themes folder on the sdcard, which tests enter by tapping themes/.
        File dir = new File(DeviceInfo.getSdcardPath(), "themes");
        dir.mkdirs();
        File zip = new File(dir, name);
        // Closing the stream in try-with-resources finishes the zip before any chooser reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The clockwork icon's size varies per zip and is what the NG display check is tested
            // against; the installing icon is always 8x8.
            out.putNextEntry(new ZipEntry("theme/icons/icon_clockwork.png"));
            out.write(png(iconWidth, iconHeight));
            out.putNextEntry(new ZipEntry("theme/icons/icon_installing.png"));
            out.write(png(8, 8));
            out.putNextEntry(new ZipEntry("theme/" + propName));
            out.write(prop(TITLE, MENU, TEXT, SELECTOR).getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    // a classic theme as FileChooser leaves it unpacked for the Themer
    private static File unpackedTheme() throws Exception {
        // The same path where the chooser leaves a classic theme unpacked for the Themer.
        File dir = new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme");
        new File(dir, "icons").mkdirs();
        Files.write(new File(dir, "4ext.prop").toPath(),
                prop(TITLE, MENU, TEXT, SELECTOR).getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    // the Themer as the preview question opens it
    private static Themer themer(File customLocation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Themer.class);
        // The custom_location extra points the Themer at this folder instead of the installed
        // theme.
        intent.putExtra("custom_location", customLocation.getPath());
        return Robolectric.buildActivity(Themer.class, intent).setup().get();
    }

    // a tap on the preview opens its menu; the item with this title is chosen
    private static void chooseFromPanelMenu(Themer themer, int title) {
        // Tapping the panel opens its item dialog, which is read as the latest dialog after idle.
        Themer.panel.performClick();
        TestSupport.idle();
        AlertDialog menu = TestSupport.latestDialog();
        assertNotNull(menu);
        ListView items = menu.getListView();
        String wanted = themer.getString(title);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are compared by their text through String.valueOf; if none matches, the test
            // fails.
            if (wanted.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(menu).clickOnItem(i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }
}
