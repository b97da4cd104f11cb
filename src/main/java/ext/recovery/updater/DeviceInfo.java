/*
 * Holds the updater's process-wide state about the phone, the installed recovery version and the
 * server data in static fields, plus static helpers that read it. The constructor prepares the
 * storage folders, prop settings, server URLs, tool and su paths and version info. detectDevice
 * then picks a codename from the downloaded device list, and initDeviceSettings resolves the cache
 * partition, the ROM name and some one-time preference changes. loadRemoteData fills the section,
 * news and channel version lists that findUpdate, getNewsItem and the version helpers read.
 * writeControlFile places control XML on the cache partition, and extractRecovery plus
 * verifyRecoveryMd5 check a downloaded recovery image.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Nearly every field is static, so all instances and all static callers share one device
 * selection, one set of paths and one copy of the loaded lists. Each new instance resets several
 * of them through its constructor. The instance fields only track this object's data readiness and
 * helper objects.
 */
public final class DeviceInfo {
    /**
     * Created lazily by startDownload, downloadDeviceData, getUpdateStatus and loadRemoteData.
     * Each of them checks for null first, so one client is reused for the rest of the process.
     */
    private static UpdateClient downloader = null;
    /**
     * Holds the last parsed XML: the device list from loadDeviceData or the combined server data
     * from loadRemoteData, whichever ran last.
     */
    private static Document device_doc = null;
    /**
     * One map per section element, built by loadRemoteData and keyed by version, name, build,
     * main_build, devices_testing, enabled, date, num_downloads and sometimes min_apk_version.
     * getSectionAttribute and getVersionTitle read it.
     */
    private static ArrayList<HashMap<String, String>> section_list = null;
    /**
     * One map per device element, built by loadDeviceData with defaults filled in for empty
     * attributes. getDeviceAttribute and the name and codename lists read it in document order.
     */
    private static ArrayList<HashMap<String, String>> device_list = null;
    /**
     * Built by loadRemoteData. Empty bounds are stored as "0", which getNewsItem treats as no
     * limit.
     */
    private static ArrayList<HashMap<String, String>> news_list = null;
    /**
     * Version strings for each channel from the downloader. loadRemoteData sorts and then reverses
     * them, so index 0 holds the string that sorts highest. getLatestForChannel depends on that
     * order.
     */
    private static ArrayList<String> classicVersions;
    private static ArrayList<String> ngVersions;
    /**
     * The installed recovery version and build. loadVersionInfo fills them from the version prop
     * file, the data store or saved preferences. "0000.0.0" and "0" are the values used when
     * nothing is known.
     */
    private static String ext_version = null;
    private static String ext_build = null;
    /**
     * Raised by loadRemoteData once every list has parsed, and cleared by unloadData and by each
     * constructor. The instance field dataReady tracks the same event for the instance that did
     * the loading.
     */
    private static boolean data_loaded = false;
    /**
     * Raised by setDevice for a non-null codename and by every successful match in detectDevice.
     * When it is already set, detectDevice skips all probing.
     */
    private static boolean device_selected = false;
    /**
     * Result of the last loadDeviceMaps call. It is true only when the device list file exists,
     * parses and has at least four devices. initDeviceSettings requires it before changing
     * preferences based on device attributes.
     */
    private static boolean devices_available = false;
    private static String app_dir = null;
    private static String legacyControlDir = null;
    /**
     * Where the control XML finally lands. The constructor points it at the control folder on
     * external storage. initDeviceSettings moves it under the resolved cache partition, so its
     * value depends on whether device settings have already run.
     */
    private static String controlFilePath = "/cache/4ext/.control";
    private static String cacheExtDir = "/cache/4ext";
    /**
     * Temporary control path under external storage. clearControlFile deletes it; no shown code
     * writes to it.
     */
    private static String controlTempPath = null;
    /**
     * Set by the constructor when the app's files folder path contains one of several
     * storage-related substrings. It is never cleared afterwards.
     */
    private static boolean filesDirOnSdcard = false;
    
    private static String rom_name = null;

    private static DataPool dataPool = null;
    /**
     * Only the constructor clears this. setToolsReady and checkTools can raise it, and it then
     * stays true for the process.
     */
    private static boolean toolsReady = false;

    private static String busyboxPath = null;
    private static boolean tool_box_exists = false;
    /**
     * True only when busybox was found at one of the fixed system paths. detectBusybox recomputes
     * it on every call.
     */
    private static boolean found_busybox = false;
    private static String toolboxPath = null;
    private static String comm_script_url = "";
    private static String data_script_url = "";
    private static String request_script_url = "";
    private static boolean flash_image_exists = false;
    /**
     * This default is replaced in the constructor by the tools folder under app_dir.
     * flashImageFile falls back to flash_image_local_path when that file is missing.
     */
    private static String flash_image_path = "/mnt/sdcard/4ext/control/tools/flash_image";
    private static String flash_image_local_path = null;
    private static String storagePath = "/mnt/sdcard/4ext";

    /**
     * Path of the su binary, or the bare name "su" when none of the fixed paths exists. The
     * constructor always ends with a non-null value here.
     */
    private static String suPath = null;
    private static boolean suChecked = false;

    /**
     * Either a real shell file path or, when only busybox is available, a command made of the
     * busybox path followed by " sh". Callers must not assume it names a file.
     */
    private static String shellPath = null;
    private static boolean localBusyboxExists = false;
    private static boolean found_shell = false;

    private static boolean systemInfoLoaded = false;

    /**
     * Replaced in the constructor by a file under the app's private files folder.
     */
    private static String eraseImagePath = "erase_image";

    private static String deviceDataPath = null;
    private static String extDbPath = null;

    /**
     * These defaults assume the cache partition is mounted at /cache. initDeviceSettings rebuilds
     * all three from the partition that SysInterface resolves.
     */
    private static String lastLogPath = "/cache/recovery/last_log";
    private static String cachePartition = "/cache";
    private static String cacheBase = "/cache";

    /**
     * Created in the constructor and recreated lazily by getExtProps if it is null. It syncs
     * shared preferences with the prop file on external storage.
     */
    private static PreferenceSync extProps = null;

    /**
     * Two-way lookup between codename and display name, filled by loadDeviceMaps. Between
     * constructor runs, entries are only added or overwritten, never removed, so pairs from an
     * earlier device list stay available.
     */
    private static HashMap<String, String> codenameNames;
    private static HashMap<String, String> nameCodenames;

    private static String server;
    /**
     * The http URL built from the server host resource. The three script URLs all start with it.
     */
    private static String server_url;

    /**
     * Appended to every script name when the constructor builds the comm, data and request URLs.
     */
    private static String script_extension = ".php";
    /**
     * Cached result of the last isPropFileExists call.
     */
    private boolean propFileExists;
    /**
     * Per-instance helper used to find, copy and write the version file.
     */
    private UpdaterUtils dataStore;
    private UpdateInfo md5Verifier = null;
    private ZipExtractor bundle;
    /**
     * Set only by a successful loadRemoteData on this instance. findUpdate and getUpdateStatus
     * answer 0 until it is true.
     */
    private boolean dataReady;

    private SysInterface sysInterface = null;

    /**
     * Empty until setCustomPath stores a value. getCustomPath returns it unchanged.
     */
    private static String customPath = "";
    private static String filesDirPath = null;
    private static String absoluteFilesDir;
    private static String externalStorageDir;
    /**
     * Used as the sdcard path when the device's internal_sdcard attribute marks the main storage
     * as internal. initDeviceSettings checks whether it is mounted.
     */
    private static String extSdPath = "/mnt/sdcard/ext_sd";
    /**
     * Raised by initDeviceSettings from the device attribute. getSdcardPath and isUseExtSd read
     * it.
     */
    private static boolean internalSdcard = false;
    private static boolean extSdMounted = false;
    private static String device_codename;
    /**
     * Incremented by each failed flashImageFile call and reset only by resetFailureCount.
     * getFailureCount reports it.
     */
    private static int flash_failure_count;
    /**
     * The download folder under app_dir. It holds the downloaded archive and the recovery.img,
     * recovery.md5 and version files taken from it.
     */
    private static String recovery_dir;

    /**
     * Runs its steps in a fixed order. The pool is stored first because static helpers such as
     * loadDeviceMaps and detectBusybox read it. The storage folder is created before the prop file
     * is checked. The name maps are created before loadDeviceMaps fills them, and the data store
     * exists before loadVersionInfo runs at the end. No network access happens here; only local
     * files, preferences and resources are read.
     */
    public DeviceInfo (final DataPool pool) {
        DeviceInfo.dataPool = pool;
        this.dataStore = new UpdaterUtils(pool);
        this.dataReady = false;
        DeviceInfo.absoluteFilesDir = pool.getFilesDir().getAbsoluteFile().getAbsolutePath();
        
        // Starts as a single space and becomes the real files folder path when one is returned.
        // The substring test below then sets filesDirOnSdcard; a path containing "asec", for
        // example, sets it to true.
        DeviceInfo.filesDirPath = " ";
        if (pool.getFilesDir() != null)
            DeviceInfo.filesDirPath = pool.getFilesDir().getAbsolutePath();
        
        if (DeviceInfo.filesDirPath != null)
            if (DeviceInfo.filesDirPath.contains("sdcard") || DeviceInfo.filesDirPath.contains("android") || DeviceInfo.filesDirPath.contains("asec") || DeviceInfo.filesDirPath.contains("mnt/sdcard"))
                DeviceInfo.filesDirOnSdcard  = true;

        // The downloaded device list and the combined server data are stored in the app's private
        // files folder, not on external storage.
        DeviceInfo.deviceDataPath = pool.getFilesDir().getAbsoluteFile() + "/device_data";
        DeviceInfo.extDbPath = pool.getFilesDir().getAbsoluteFile() + "/extDB";
        DeviceInfo.externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        // initialize static vars
        DeviceInfo.toolsReady = false;
        // These flags are static, so each new instance clears whatever an earlier instance set.
        // checkTools and initDeviceSettings must run again before they are raised.
        DeviceInfo.tool_box_exists = false;
        DeviceInfo.systemInfoLoaded = false;

        // make sure that data storage path exists
        DeviceInfo.storagePath = Environment.getExternalStorageDirectory().getPath()
                + "/4ext";
        // The storage folder has to exist before the prop file and the control folder are handled
        // below.
        File tmp = new File(DeviceInfo.storagePath);
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        // make sure .prop file exists
        tmp = new File(DeviceInfo.storagePath + "/4ext.prop");
        // extProps is created before the existence check. That way a missing prop file is first
        // filled with default values and then loaded back into the preferences, in that order.
        DeviceInfo.extProps = new PreferenceSync(pool);
        // update prop file with default values if file does not exist
        if (!tmp.exists()) {
            DeviceInfo.extProps.writeDefaultProp();
        }
        DeviceInfo.extProps.loadPrefsFromProp();

        // setup control and temp paths during init (will be changed later)
        DeviceInfo.controlFilePath = DeviceInfo.storagePath + "/control/.control";
        // Both paths start under external storage. initDeviceSettings later moves controlFilePath
        // under the cache partition, while controlTempPath stays here.
        DeviceInfo.controlTempPath = DeviceInfo.storagePath + "/control/.control.inst";

        // make sure /sdcard/4ext/control exists
        tmp = new File(DeviceInfo.storagePath + "/control");
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        // initialize codename <--> name map
        DeviceInfo.codenameNames = new HashMap<String, String>();
        // The maps must exist before loadDeviceMaps, on the next line, puts entries into them.
        DeviceInfo.nameCodenames = new HashMap<String, String>();

        // try to load the devices data
        DeviceInfo.devices_available = DeviceInfo.loadDeviceMaps();

        // set app_dir
        DeviceInfo.app_dir = Environment.getExternalStorageDirectory().getPath()
                + pool.getString(R.string.appDir);

        // The tools and download folders both hang off app_dir, which joins the external storage
        // path with a resource string, so they can only be built after app_dir is set.
        tmp = new File(DeviceInfo.app_dir + "/tools");
        // make sure tools path exists on SD
        if (!tmp.exists() || !tmp.isDirectory())
            tmp.mkdirs();
        // Downloaded recovery archives and their extracted files are kept in this folder.
        // hasDownloadedRecovery and clearRecoveryDir work on it.
        DeviceInfo.recovery_dir = DeviceInfo.app_dir + "/download";
        tmp = new File(DeviceInfo.recovery_dir);

        // make sure recovery download dir exists on SD
        if (!tmp.exists() || !tmp.isDirectory())
            tmp.mkdirs();

        // phase out legacy stuff
        DeviceInfo.legacyControlDir = Environment.getExternalStorageDirectory().getPath()
                + "/4EXTControl";
        // Toolbox and busybox from the older control folder are renamed into the new tools folder
        // before that whole folder is deleted, so the binaries are not lost with it.
        tmp = new File(DeviceInfo.legacyControlDir + "/tools/toolbox");
        if (tmp.exists())
            tmp.renameTo(new File(DeviceInfo.app_dir + "/tools/toolbox"));
        tmp = new File(DeviceInfo.legacyControlDir + "/tools/busybox");
        if (tmp.exists())
            tmp.renameTo(new File(DeviceInfo.app_dir + "/tools/busybox"));
        FileOps.deleteRecursive(new File(DeviceInfo.legacyControlDir)); // delete
                                                                        // legacy
                                                                        // stuff

        // get 4ext server info and construct urls
        DeviceInfo.server = pool.getString(R.string.srv_host);
        // Every script URL is the plain http server URL plus a script name plus script_extension.
        // The comm script, for example, becomes server_url followed by "/comm.php".
        DeviceInfo.server_url = "http://" + DeviceInfo.server;
        DeviceInfo.comm_script_url = DeviceInfo.server_url + "/comm"
                + script_extension;
        DeviceInfo.data_script_url = DeviceInfo.server_url + "/get"
                + script_extension;
        DeviceInfo.request_script_url = DeviceInfo.server_url + "/request"
                + script_extension;

        // previous device selection from Shared Preferences
        SharedPreferences fpref = pool.getPreferences();

        // if previous data exists, load device_list and selected device. nothing
        // further is done at this point.
        if (DeviceInfo.loadDeviceData() && DeviceInfo.device_list != null) {
            // A stored device is applied only when the device list loads and still contains that
            // codename, so a codename missing from a newer list is not restored here.
            if (fpref.getString("devicename", null) != null) {
                // check that the stored device exists in the device list
                if (DeviceInfo.getDeviceCodenames().contains
                        (fpref.getString("devicename", null))) {
                    // all good, set the device
                    setDevice
                        (fpref.getString("devicename", null));
                }
            }
        }

        // initialize busybox stuff (fast)
        detectBusybox();

        // init new toolbox path
        DeviceInfo.toolboxPath = DeviceInfo.dataPool.getFilesDir().getAbsolutePath()
                + "/toolbox";
        // The toolbox lives in the app's private files folder. checkToolboxExists refreshes this
        // flag later, and checkTools needs it before it marks the tools as ready.
        tmp = new File(DeviceInfo.toolboxPath);
        if (tmp.exists()) {
            DeviceInfo.tool_box_exists = true;
        } else {
            DeviceInfo.tool_box_exists = false;
        }
        
        // do a quick check for shell without any file op
        detectShell();

        // initialize su stuff (fast)

        DeviceInfo.suPath = null;
        // su is looked for in /system/xbin, then /system/bin, then /system/sbin; the first
        // existing file wins.
        if (new File("/system/xbin/su").exists())
            DeviceInfo.suPath = "/system/xbin/su";
        else if (new File("/system/bin/su").exists())
            DeviceInfo.suPath = "/system/bin/su";
        // suChecked is set on every path through this block, whether or not a binary was found.
        DeviceInfo.suChecked = true;
        if (DeviceInfo.suPath == null) {
            if (new File("/system/sbin/su").exists())
                DeviceInfo.suPath = "/system/sbin/su";
            DeviceInfo.suChecked = true;
        }

        // last resort
        if (DeviceInfo.suPath == null) {
            // When none of the three files exists, the bare command name is stored, so suPath
            // always has a value before it is handed to SysInterface.
            DeviceInfo.suPath = "su";
            DeviceInfo.suChecked = true;
        }
        // The chosen su path and "-c" are passed to SysInterface as its shell command prefix.
        SysInterface.setShellCommand(new String[] {DeviceInfo.suPath, "-c" });

        // init flash image path
        DeviceInfo.flash_image_path = DeviceInfo.app_dir + "/tools/flash_image";
        // The flag records whether flash_image exists in the tools folder on external storage.
        // isFlashImageExists checks the file again on each call.
        if (new File(DeviceInfo.flash_image_path).exists()) {
            DeviceInfo.flash_image_exists = true;
        } else {
            DeviceInfo.flash_image_exists = false;
        }
        // Both tools also have a location in the app's private files folder; flashImageFile uses
        // the local flash_image when the one on external storage is missing.
        DeviceInfo.eraseImagePath = pool.getFilesDir() + "/erase_image";
        DeviceInfo.flash_image_local_path = pool.getFilesDir() + "/flash_image";

        // make sure working dir exists
        tmp = new File(DeviceInfo.storagePath);
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        // Server data always has to be fetched again through loadRemoteData after construction,
        // even if an earlier instance loaded it. The old lists are kept in memory until then.
        DeviceInfo.data_loaded = false;

        this.md5Verifier = new UpdateInfo();

        // Runs last because it uses the data store and the pool's preferences and resources set up
        // above.
        this.loadVersionInfo();
    }

    public static String getServerUrl() {
        return DeviceInfo.server_url;
    }

    public static String getCommScriptUrl() {
        return DeviceInfo.comm_script_url;
    }

    public static String getDataScriptUrl() {
        return DeviceInfo.data_script_url;
    }

    /**
     * Checks the file system on each call instead of trusting the flag from construction, so a
     * tool copied in later is seen.
     */
    public static boolean isFlashImageExists() {
        if (new File(DeviceInfo.flash_image_path).exists()) {
            DeviceInfo.flash_image_exists = true;
        } else {
            DeviceInfo.flash_image_exists = false;
        }
        return DeviceInfo.flash_image_exists;
    }

    public static String getFlashImagePath() {
        return DeviceInfo.flash_image_path;
    }

    /**
     * Detection runs again only while no busybox has been found, so when none exists each call
     * probes the three system paths again.
     */
    public static String getBusyboxPath() {
        if (DeviceInfo.busyboxPath == null) {
            DeviceInfo.detectBusybox();
        }
        return DeviceInfo.busyboxPath;
    }

    public static DataPool getDataPool() {
        return DeviceInfo.dataPool;
    }

    public static String getStorageDir() {
        return DeviceInfo.storagePath;
    }

    public static String getRomName() {
        return DeviceInfo.rom_name;
    }

    public static String getExternalStorageDir() {
        return DeviceInfo.externalStorageDir;
    }

    /**
     * Runs shell detection on every call, so the result reflects the current file system and the
     * current busybox path.
     */
    public static boolean hasShell() {
        DeviceInfo.detectShell();
        return DeviceInfo.found_shell;
    }

    public static String getShellPath() {
        return DeviceInfo.shellPath;
    }

    public static String getSuPath() {
        return DeviceInfo.suPath;
    }

    public static boolean isSystemInfoLoaded() {
        return DeviceInfo.systemInfoLoaded;
    }

    /**
     * Looks in the app's private files folder, not in the system paths used by detectBusybox.
     */
    public static boolean isLocalBusyboxExists() {
        File test;

        test = new File(DeviceInfo.dataPool.getFilesDir().getAbsoluteFile() + "/busybox");
        if (test.exists()) {
            DeviceInfo.localBusyboxExists = true;
        } else {
            DeviceInfo.localBusyboxExists = false;
        }
        return DeviceInfo.localBusyboxExists;
    }

    // removes the control files; returns false if external storage is not
    // available
    public static boolean clearControlFile() {
        // Returns false without touching any file when the storage state reports external storage
        // as unusable. Otherwise the control path is removed twice, once through java.io.File and
        // once through SysInterface.deletePath, and the method returns true whatever the deletes
        // did.
        File tf;
        // first check if external storage is mounted

        if (DeviceInfo.isExternalStorageMounted()) {
            // delete control file if it exists
            tf = new File(DeviceInfo.controlTempPath);
            if (tf.exists())
                tf.delete();

            tf = new File(DeviceInfo.controlFilePath);
            if (tf.exists()) {
                tf.delete();
            }

            SysInterface.deletePath(DeviceInfo.controlFilePath);
            return true;
        } else {
            return false;
        }
    }

    public static boolean areToolsReady() {
        return DeviceInfo.toolsReady;
    }

    /**
     * Nothing here checks the tools. The flag simply becomes true until the next constructor run.
     */
    public static void setToolsReady() {
        DeviceInfo.toolsReady = true;
    }

    public static int getFailureCount() {
        return DeviceInfo.flash_failure_count;
    }

    public static String getFlashImageLocalPath() {
        return DeviceInfo.flash_image_local_path;
    }

    /**
     * A null build is normalised to "0" and stored, so isUpdateAvailable and isBuildAtLeast always
     * get a non-null string from this getter.
     */
    public static String getExtBuild() {
        if (DeviceInfo.ext_build == null)
            DeviceInfo.ext_build = "0";
        return DeviceInfo.ext_build;
    }

    public static boolean hasExtBuild() {
        // Reads the field directly rather than through getExtBuild, so it relies on
        // loadVersionInfo or setExtVersion having set the build.
        return !DeviceInfo.ext_build.contentEquals("0");
    }

    public static void resetFailureCount() {
        DeviceInfo.flash_failure_count = 0;
    }

    public static String getLastLogPath() {
        return DeviceInfo.lastLogPath;
    }

    public static String getCachePartition() {
        return DeviceInfo.cachePartition;
    }

    // helper method for retrieving device-specific information (attrib)
    // attrib can be any of those in the device tag
    // i.e., codename, name, cache, sdcard, internal_sdcard, efs_wipe,
    // blocksize, wimax, display_height, display_width, button_lights_config,
    // son, system_lib, recovery_block, boot_block
    public static String getDeviceAttribute(final String attrib) {
        // Returns null when there is no device list, the list is empty or no device is selected.
        // Otherwise it returns the attribute of the first device whose codename equals the
        // selected one.
        if (DeviceInfo.device_list == null) {
            return null;
        }

        if (DeviceInfo.device_list.isEmpty()) {
            return null;
        }

        if (DeviceInfo.device_codename == null) {
            return null;
        }

        // Any exception during the search is swallowed, and the method falls through to null. An
        // attribute name that is not among the stored keys also gives null.
        try {
            for (int i = 0; i < DeviceInfo.device_list.size(); i++) {
                if (DeviceInfo.device_list.get(i).get("codename")
                        .equals(DeviceInfo.device_codename)) {
                    return DeviceInfo.device_list.get(i).get(attrib);
                }
            }
        } catch (final Exception e) {
        }
        return null;
    }

    // returns the first news item newer than the given version that applies
    // to this device, app version and ext version/build.
    // returns null if none applies, or if only critical news are wanted and
    // the item is not critical
    public static HashMap<String, String> getNewsItem(final int past) {
        // Items are checked in list order, and the first one that passes every filter is returned.
        // An exception on one item, such as a version that is not a number, is printed, and the
        // loop moves on to the next item.
        if (DeviceInfo.news_list != null)
            for (int i = 0; i < DeviceInfo.news_list.size(); i++) {
                try {
                    // The item's version must be numerically above past. The devices field must
                    // contain "all" or equal the codename. The app version code must lie within
                    // minversion and maxversion, and the installed recovery version and build
                    // within their bounds. A bound of "0" disables its check. All bounds are
                    // compared as strings: a minversion of "9" against an app version "10" gives a
                    // positive result, so that item is skipped.
                    if (Integer.parseInt(DeviceInfo.news_list.get(i).get("version")) > past
                            && (DeviceInfo.news_list.get(i).get("devices")
                                    .contains("all") || DeviceInfo.news_list
                                    .get(i).get("devices")
                                    .contentEquals(DeviceInfo.device_codename))
                            && DeviceInfo.news_list.get(i).get("minversion")
                                    .compareToIgnoreCase(UpdaterUtils.getVersionCode(DeviceInfo.dataPool)) <= 0
                            && (DeviceInfo.news_list.get(i).get("maxversion")
                                    .equals("0") || DeviceInfo.news_list.get(i)
                                    .get("maxversion")
                                    .compareToIgnoreCase(UpdaterUtils.getVersionCode(DeviceInfo.dataPool)) >= 0)
                            && (DeviceInfo.news_list.get(i)
                                    .get("max_ext_version").equals("0") || DeviceInfo.news_list
                                    .get(i).get("max_ext_version")
                                    .compareToIgnoreCase(DeviceInfo.ext_version) >= 0)
                            && (DeviceInfo.news_list.get(i)
                                    .get("min_ext_version").equals("0") || DeviceInfo.news_list
                                    .get(i).get("min_ext_version")
                                    .compareToIgnoreCase(DeviceInfo.ext_version) <= 0)
                            && (DeviceInfo.news_list.get(i)
                                    .get("max_ext_build").equals("0") || DeviceInfo.news_list
                                    .get(i).get("max_ext_build")
                                    .compareToIgnoreCase(DeviceInfo.ext_build) >= 0)
                            && (DeviceInfo.news_list.get(i)
                                    .get("min_ext_build").equals("0") || DeviceInfo.news_list
                                    .get(i).get("min_ext_build")
                                    .compareToIgnoreCase(DeviceInfo.ext_build) <= 0)) {
                        // In critical-only mode, with the preference set to 1, a matching item
                        // that is not critical ends the search with null. Later items are not
                        // checked.
                        if (DeviceInfo.dataPool.getPreferences().getInt(
                                "app_news_check_type", 0) == 1
                                && !DeviceInfo.news_list.get(i).get("level")
                                        .equals("critical")) {
                            return null;
                        }
                        return DeviceInfo.news_list.get(i);
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        return null;
    }

    public static void startDownload(final RecoveryDownloadThread task, final String filename) {
        // make sure downloader exists
        if (DeviceInfo.downloader == null) {
            // The filename gets ".zip" appended, and the selected codename is passed along, so the
            // download call depends on a device having been set.
            DeviceInfo.downloader = new UpdateClient(DeviceInfo.dataPool);
        }

        DeviceInfo.downloader.startDownload(task, filename + ".zip", DeviceInfo.device_codename);
    }

    // returns false if /sdcard is in a known unusable state, true otherwise
    public static boolean isExternalStorageMounted() {
        // Mounted and mounted read-only count as usable. The five listed states return false. Any
        // other state, such as checking or bad removal, falls through and returns true.
        final String state = Environment.getExternalStorageState();
        boolean resp = true;
        if (state.equals(Environment.MEDIA_MOUNTED)
                || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        } else if (state.equals(Environment.MEDIA_NOFS)) {
            resp = false;
        } else if (state.equals(Environment.MEDIA_REMOVED)) {
            resp = false;
        } else if (state.equals(Environment.MEDIA_SHARED)) {
            resp = false;
        } else if (state.equals(Environment.MEDIA_UNMOUNTABLE)) {
            resp = false;
        } else if (state.equals(Environment.MEDIA_UNMOUNTED)) {
            resp = false;
        }
        return resp;
    }

    /**
     * Writes the XML to external storage first, copies it to the control path, deletes the copy on
     * external storage, and then reads the control file back into app_dir to confirm it can be
     * read. It returns true only when that read-back file appears.
     */
    public static boolean writeControlFile(final Document doc) {
        final boolean retval = false;
        // first check if external storage is mounted

        // clear control file path first
        // clear log file path so it's recreated
        DeviceInfo.clearControlFile();
        SysInterface.deletePath(DeviceInfo.lastLogPath);

        if (DeviceInfo.isExternalStorageMounted()) {
            // make sure /sdcard/4ext/control exists
            File tmp = new File(DeviceInfo.storagePath + "/control");
            if (!tmp.exists()) {
                tmp.mkdirs();
                // When the control folder had to be created, default values are also written to
                // the prop file.
                PreferenceSync prop = new PreferenceSync(DeviceInfo.dataPool);
                // update prop file with default values if file does not exist
                prop.writeDefaultProp();
            }

            // A default Transformer serialises the document as-is into the control file on
            // external storage. Any exception while writing returns false before anything is
            // copied.
            DOMSource source = new DOMSource(doc);

            try (PrintStream os = new PrintStream
                        (DeviceInfo.storagePath + "/control/.control")) {
                StreamResult result = new StreamResult(os);

                // setup a Transformer
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                // actually transform the object into XML
                transformer.transform(source, result);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // The 4ext folder on the cache partition must exist before the copy below, which
            // writes the control file into it.
            SysInterface.ensureDirectory(DeviceInfo.cacheExtDir);

            // copy into internal directory first
            SysInterface.copyFileRemounting(
             DeviceInfo.storagePath + "/control/.control", DeviceInfo.controlFilePath);
            // The external storage copy is only a staging file. It is removed once it has been
            // copied to the control path.
            tmp = new File(DeviceInfo.storagePath + "/control/.control");
            if (tmp != null && tmp.exists()) {
                tmp.delete();
            }

            // test control write..
            SysInterface.copyFileViaCat(DeviceInfo.controlFilePath, DeviceInfo.app_dir
                    + "/testctrl");
            // The control file is copied back with cat into app_dir/testctrl. If that test file
            // exists, the write counts as successful, and the test file is deleted at once.
            File test = new File(DeviceInfo.app_dir + "/testctrl");
            if (test != null && test.exists()) {
                test.delete();
                return true;
            }
        }
        // Reached when storage is unusable or the read-back copy did not appear; retval is always
        // false here.
        return retval;
    }

    public static String getCacheExtDir() {
        return DeviceInfo.cacheExtDir;
    }

    public static String getCacheBase() {
        return DeviceInfo.cacheBase;
    }

    // returns the prop settings helper, creating it if needed
    public static PreferenceSync getExtProps() {
        // Recreates the helper only when it is null. Any exception during creation is printed, and
        // the current field, possibly null, is returned.
        try {
            if (DeviceInfo.extProps == null) {
                DeviceInfo.extProps = new PreferenceSync(DeviceInfo.dataPool);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return DeviceInfo.extProps;
    }

    public static String getAbsoluteFilesDir() {
        return DeviceInfo.absoluteFilesDir;
    }

    // the app's folder for temporary files (log copies for the bug report)
    public static String getTmpDir() {
        // Returns null when no pool has been set, which happens before the first constructor run.
        if (DeviceInfo.dataPool == null)
            return null;
        return DeviceInfo.dataPool.getCacheDir().getAbsolutePath();
    }

    // the path of the installed package (apk)
    public static String getPackagePath() {
        return DeviceInfo.dataPool.getPackageCodePath();
    }

    public static String getCustomPath() {
        return DeviceInfo.customPath;
    }

    public static boolean isFilesDirOnSdcard() {
        return DeviceInfo.filesDirOnSdcard;
    }

    public static String getFilesDirPath() {
        return DeviceInfo.filesDirPath;
    }

    public static String getSdcardPath() {
        // With an internal sdcard, the ext_sd mount path is returned. Otherwise the platform's
        // external storage directory is returned.
        return DeviceInfo.internalSdcard ? DeviceInfo.extSdPath
                : DeviceInfo.externalStorageDir;
    }

    public static boolean isUseExtSd() {
        return DeviceInfo.internalSdcard;
    }

    public static boolean isExtSdMounted() {
        return DeviceInfo.extSdMounted;
    }

    public static boolean hasWimax() {
        // The attribute defaults to "false" in loadDeviceData, so this is true only when the
        // device list explicitly says "true".
        return DeviceInfo.getDeviceAttribute("wimax") != null
                && DeviceInfo.getDeviceAttribute("wimax").equals("true");
    }

    public static boolean hasDownloadedRecovery() {
        // A recovery counts as downloaded only when both recovery.img and the version file exist.
        // If either is missing, the whole download folder is cleared as a side effect.
        if (new File(DeviceInfo.recovery_dir + "/recovery.img").exists()
                && new File(DeviceInfo.recovery_dir + "/version").exists()) {
            return true;
        }
        DeviceInfo.clearRecoveryDir();
        return false;
    }

    public static String getVersionFromFile() {
        // Returns null when the version file is missing. Otherwise it returns the ext.version
        // value read from it, which can also be null.
        boolean hasFile = new File(DeviceInfo.recovery_dir + "/version").exists();
        if (hasFile == false)
            return null;

        String val = UpdaterUtils.readPropValue("ext.version", null,
                DeviceInfo.recovery_dir + "/version");
        return val;
    }

    public static String getBuildFromFile() {
        boolean hasFile = new File(DeviceInfo.recovery_dir + "/version").exists();
        if (hasFile == false)
            return null;
        // Same as getVersionFromFile but reads the ext.build key from the version file.
        String val = UpdaterUtils.readPropValue("ext.build", null,
                DeviceInfo.recovery_dir + "/version");
        return val;
    }

    public static String getRecoveryDir() {
        return DeviceInfo.recovery_dir;
    }

    // initializes the build and version information
    // data is inserted into static fields for easy access and debugging
    private void loadVersionInfo() {
        // gets the build and version information
        final SharedPreferences prefs = DeviceInfo.dataPool.getPreferences();
        // The version is taken from the prop file at the path given by a resource. If that fails,
        // the data store is asked to find it, and if that also fails, the saved preference is
        // used, defaulting to "0000.0.0". Whatever is found in a file is saved to the preferences,
        // so it survives a later missing file.
        DeviceInfo.ext_version = UpdaterUtils.readPropValue("ext.version",
                null, DeviceInfo.dataPool
                        .getString(R.string.version_location_sd));
        // first try to load from version
        if (DeviceInfo.ext_version == null) {
            DeviceInfo.ext_version = this.dataStore.findVersion();
        }

        DeviceInfo.ext_build = UpdaterUtils.readPropValue("ext.build",
                null, DeviceInfo.dataPool
                        .getString(R.string.version_location_sd));
        // The build has no data store step. It falls back straight from the prop file to the saved
        // preference, with "0" as the default.
        if (DeviceInfo.ext_build == null) {
            DeviceInfo.ext_build = prefs.getString("ext_build", "0");
        } else {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ext_build", DeviceInfo.ext_build);
            editor.commit();
        }

        // This check runs after the data store step, so the preference fallback is used only when
        // both file-based sources gave null.
        if (DeviceInfo.ext_version == null) {
            DeviceInfo.ext_version = prefs
                    .getString("ext_version", "0000.0.0");
        } else {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ext_version", DeviceInfo.ext_version);
            editor.commit();
        }
    }

    // method for loading device name/codename maps. called from the
    // constructor and from detectDevice
    private static boolean loadDeviceMaps() {
        // read device list xml file
        // if device_list is not null, we have data
        if (DeviceInfo.loadDeviceData() && DeviceInfo.device_list != null) {
            // populate the name and codename maps
            for (int i = 0; i < DeviceInfo.device_list.size(); i++) {
                // Each device adds a codename to name pair and the reverse pair. If two devices
                // share a name, the reverse map keeps the codename of the later one.
                DeviceInfo.codenameNames.put(DeviceInfo.device_list.get(i).get("codename"),
                        DeviceInfo.device_list.get(i).get("name"));
                DeviceInfo.nameCodenames.put(DeviceInfo.device_list.get(i).get("name"),
                        DeviceInfo.device_list.get(i).get("codename"));
            }
            // Success here means loadDeviceData parsed at least four devices. devices_available in
            // the constructor and in detectDevice records this result.
            return true;
        }

        // On failure, the in-memory codename is cleared only when no device name is stored in the
        // preferences. Otherwise the codename already in memory is kept.
        if (DeviceInfo.dataPool.getPreferences().getString("devicename", null) == null)
            DeviceInfo.device_codename = null;
        return false;
    }

    private static void detectBusybox() {

        // The path is reset before probing, so a busybox removed since the last call is no longer
        // reported.
        DeviceInfo.busyboxPath = null;

        // Probing order is /system/xbin, /system/bin, then /system/sbin. The first existing file
        // wins.
        if (new File("/system/xbin/busybox").exists())
            DeviceInfo.busyboxPath = "/system/xbin/busybox";
        else if (new File("/system/bin/busybox").exists())
            DeviceInfo.busyboxPath = "/system/bin/busybox";
        DeviceInfo.found_busybox = true;
        if (DeviceInfo.busyboxPath == null) {
            if (new File("/system/sbin/busybox").exists())
                DeviceInfo.busyboxPath = "/system/sbin/busybox";
            DeviceInfo.found_busybox = true;
        }
        DeviceInfo.detectShell();
        
        // After this check, found_busybox is true exactly when one of the three system paths was
        // found.
        if (DeviceInfo.busyboxPath == null) {
            DeviceInfo.found_busybox = false;
        }
    }

    /**
     * Applies device-dependent settings after a codename is known. The codename is persisted
     * first, and a stored selection from preferences overrides it. The system block runs only
     * while systemInfoLoaded is false, which the constructor resets. It always returns true.
     */
    private static boolean initDeviceSettings() {
        // try to set the device using current run data
        DeviceInfo.setDevice(DeviceInfo.device_codename);

        // check SharedPreferences, if device is selected try to set based on
        // prefs
        final SharedPreferences tmp_pref = DeviceInfo.dataPool.getPreferences();
        // A device chosen earlier and saved in preferences wins over the codename detectDevice
        // just found, because this second setDevice call overwrites it.
        if (tmp_pref.getBoolean("device_selected", false)) {
            DeviceInfo.setDevice(tmp_pref.getString("devicename", null));
        }

        // set the internal sdcard flag based on device
        if (!getDeviceAttribute("internal_sdcard").contains("false")) {
            // Only ever set to true here. Any internal_sdcard value that does not contain "false"
            // makes getSdcardPath return extSdPath.
            DeviceInfo.internalSdcard = true;
        }

        // The block runs at most once per constructor run, because systemInfoLoaded is raised
        // afterwards even when reading the prop file threw.
        if (!DeviceInfo.systemInfoLoaded) {
            try {
                // read rom name and version information from build.prop
                final String rm_name = UpdaterUtils.readPropValue("ro.build.description",
                        "(^[a-zA-Z]+.*)", "/system/build.prop");
                final String rm_version = UpdaterUtils.readPropValue("ro.product.version",
                        "(^[a-zA-Z]+.*)", "/system/build.prop");
                final String rm_id = UpdaterUtils.readPropValue("ro.build.id",
                        "(^[a-zA-Z]+.*)", "/system/build.prop");
                final String rm_display_id = UpdaterUtils.readPropValue("ro.build.display.id",
                        "(^[a-zA-Z]+.*)", "/system/build.prop");
                final String rm_modversion = UpdaterUtils.readPropValue("ro.modversion",
                        "(^[a-zA-Z]+.*)", "/system/build.prop");
                final String rm_romversion = UpdaterUtils.readPropValue(
                        "ro.build.romversion", "(^[a-zA-Z]+.*)",
                        "/system/build.prop");
                final String rm_cmversion = UpdaterUtils.readPropValue("ro.cm.version",
                        "(^[0-9\\.-]*[a-zA-Z]+.*)", "/system/build.prop");
                // The first non-null value wins, in this order. The display id, then the build id,
                // are used when they match the first pattern. Then come ro.cm.version,
                // ro.modversion, ro.product.version, ro.build.description and ro.build.romversion,
                // and finally the display id and build id without the pattern. If everything is
                // null, rom_name is null.
                if (rm_display_id != null && rm_display_id.matches("MIUI.*"))
                    DeviceInfo.rom_name = rm_display_id;
                else if (rm_id != null && rm_id.matches("MIUI.*"))
                    DeviceInfo.rom_name = rm_id;
                else if (rm_cmversion != null)
                    DeviceInfo.rom_name = rm_cmversion;
                else if (rm_modversion != null)
                    DeviceInfo.rom_name = rm_modversion;
                else if (rm_version != null)
                    DeviceInfo.rom_name = rm_version;
                else if (rm_name != null)
                    DeviceInfo.rom_name = rm_name;
                else if (rm_romversion != null)
                    DeviceInfo.rom_name = rm_romversion;
                else if (rm_display_id != null)
                    DeviceInfo.rom_name = rm_display_id;
                else if (rm_id != null)
                    DeviceInfo.rom_name = rm_id;
                else
                    DeviceInfo.rom_name = null;
            } catch (final Exception e) {
            }
            DeviceInfo.systemInfoLoaded = true;

            // update volume mounts for the device
            SysInterface.scanVolumes();

            // now resolve cache path
            DeviceInfo.cachePartition = SysInterface.resolveCachePath(true);

            // Volumes are scanned before the cache path is resolved and the ext_sd mount is
            // checked, and the dependent paths below are rebuilt only after cachePartition is
            // known.
            DeviceInfo.extSdMounted = SysInterface.isMountPresent(DeviceInfo.extSdPath);

            // update the paths that depend on the cache partition
            DeviceInfo.lastLogPath = DeviceInfo.cachePartition + "/recovery/last_log";
            // With a resolved cache partition of "/data/cache", for example, the last log becomes
            // "/data/cache/recovery/last_log", the 4ext folder "/data/cache/4ext" and the control
            // file "/data/cache/4ext/.control".
            DeviceInfo.cacheExtDir = DeviceInfo.cachePartition + "/4ext";
            DeviceInfo.controlFilePath = DeviceInfo.cacheExtDir + "/.control";
            DeviceInfo.cacheBase = DeviceInfo.cachePartition;

            // Update system_device SON features
            boolean prefsChanged = false;
            final DataPool pool = DeviceInfo.dataPool;
            final SharedPreferences prefs = pool.getPreferences();
            final SharedPreferences.Editor editor = prefs.edit();

            // Reading the key with default true and default false gives true and then false only
            // when the key is absent, so this branch runs only when the son preference has never
            // been stored, and only with a loaded device list.
            if (prefs.getBoolean("ext_system_device_son", true)
                    && (!prefs.getBoolean("ext_system_device_son", false))
                    && DeviceInfo.devices_available) {
                // Copies the device's son attribute into the preference. loadDeviceData defaults
                // that attribute to "false", so one of the two branches normally applies.
                if (DeviceInfo.getDeviceAttribute("son").equals("true")) {
                    editor.putBoolean("ext_system_device_son", true);
                    editor.commit();
                    prefsChanged = true;
                } else if (DeviceInfo.getDeviceAttribute("son").equals("false")
                        && prefs.getBoolean("ext_system_device_son", true)) {
                    editor.putBoolean("ext_system_device_son", false);
                    editor.commit();
                    prefsChanged = true;
                }
            }

            // rewrite the saga lib settings and copy the format setting along
            if (DeviceInfo.devices_available && prefs.contains("ext_backups_saga_include_lib")) {
                // Runs only while the old key exists, and removes it in the same commit, so the
                // move happens once. The old backup value moves to the new key, and the old format
                // value, or false if absent, is copied to its new key.
                final boolean saga_existing = prefs.getBoolean("ext_backups_saga_include_lib", false);
                editor.remove("ext_backups_saga_include_lib");
                editor.putBoolean("ext_backups_include_lib", saga_existing);
                editor.putBoolean("ext_format_include_lib", prefs.getBoolean("ext_format_saga_include_lib", false));
                editor.commit();
                prefsChanged = true;
            }
            
            // set the 24 hour time format once from the system setting
            if (DeviceInfo.isUpdateAvailable("1005.2.0", "58")) {
                // With an installed version and build at least 1005.2.0 and 58 by
                // isUpdateAvailable, the 24-hour setting is taken once from the system clock
                // format. The should_autoset_timeformat flag then stays false so the user's later
                // choice is kept.
                if (prefs.getBoolean("should_autoset_timeformat", true)) {
                    editor.putBoolean("should_autoset_timeformat", false);
                    if (DateFormat.is24HourFormat(DeviceInfo.dataPool))
                        editor.putBoolean("ext_system_time_use_24h", true);
                    else
                        editor.putBoolean("ext_system_time_use_24h", false);
                    editor.commit();
                    prefsChanged = true;
                }
            }

            // write changes to the prop file
            if (prefsChanged)
                new PreferenceSync(DeviceInfo.dataPool).savePrefsToProp();

        }

        // turn off tar backups once on these devices
        if (DeviceInfo.device_codename.contains("bravo") || DeviceInfo.device_codename.contains("mahimahi")) {
            // On codenames containing either listed string, tar backups are turned off once. The
            // marker preference stops this from overriding the user on later runs, and the change
            // is also saved to the prop file.
            final SharedPreferences prefs = DeviceInfo.dataPool.getPreferences();
            if (!prefs.getBoolean("scriptshit_turned_tar_off", false)) {
                final SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("ext_backups_use_tar", false);
                ed.putBoolean("scriptshit_turned_tar_off", true);
                ed.commit();
                final PreferenceSync prop = new PreferenceSync(DeviceInfo.dataPool);
                prop.savePrefsToProp();
            }
        }
        // Always true, so detectDevice reports success whenever a codename matched, whatever the
        // system prop reads gave.
        return true;
    }
    
    /**
     * Looks for sh in /system/xbin, then /system/bin. If neither exists, it uses
     * /data/local/tmp/sh when busybox is also in /data/local/tmp. If that does not apply either,
     * it uses busybox's sh applet as a command string when busybox was found.
     */
    private static void detectShell() {
        DeviceInfo.shellPath = null;

        if (new File("/system/xbin/sh").exists())
            DeviceInfo.shellPath = "/system/xbin/sh";
        else if (new File("/system/bin/sh").exists())
            DeviceInfo.shellPath = "/system/bin/sh";
        DeviceInfo.found_shell = DeviceInfo.shellPath != null;
        
        if (DeviceInfo.shellPath == null && (new File("/data/local/tmp/sh").exists()) && DeviceInfo.busyboxPath.equalsIgnoreCase("/data/local/tmp/busybox")) { 
            DeviceInfo.shellPath = "/data/local/tmp/sh"; 
            DeviceInfo.found_shell = true; 
        } else if (DeviceInfo.found_shell == false) {
            if (DeviceInfo.found_shell == false && DeviceInfo.found_busybox)
            {
                // The result is a command, not a file path. A busybox at /system/xbin/busybox
                // gives "/system/xbin/busybox sh".
                DeviceInfo.shellPath = DeviceInfo.busyboxPath + " sh"; 
                DeviceInfo.found_shell = true;
            }
            else
                DeviceInfo.found_shell = false;
        }
    }

    // returns extVersion
    public static String getExtVersion() {
        // Callers never get null from this getter; an unset version reads as "0000.0.0".
        return DeviceInfo.ext_version == null ? "0000.0.0" : DeviceInfo.ext_version;
    }

    // flashes the given image to the given partition.
    public static boolean flashImageFile(final String partition, final String image) {
        // The tool on external storage is preferred when it exists, and otherwise the copy in the
        // private files folder is used. Any non-zero exit code from SysInterface counts as a
        // failure and increments flash_failure_count.
        final String path = (new File(DeviceInfo.flash_image_path).exists()) ? DeviceInfo.flash_image_path
                : DeviceInfo.flash_image_local_path;
        if (SysInterface.runPartitionTool(path, partition, image) != 0) {
            DeviceInfo.flash_failure_count++;
            return false;
        }
        return true;
    }

    // returns the latest version for the given type, or the user's current
    // version if no versions are listed
    // type may be "classic" or "ng"
    public static String getLatestForChannel(final String type) {
        // "ng" is tested before "classic" with contains, so a type containing both is treated as
        // ng. Index 0 is the highest version because loadRemoteData sorts the lists in descending
        // order. A missing list, an empty list or an unknown type gives the installed version.
        if (type.contains("ng"))
        {
            if (DeviceInfo.ngVersions == null)
                return DeviceInfo.ext_version;
            else if (DeviceInfo.ngVersions.isEmpty())
                return DeviceInfo.ext_version;
            return DeviceInfo.ngVersions.get(0);
        }
        else if (type.contains("classic"))
        {
            if (DeviceInfo.classicVersions == null)
                return DeviceInfo.ext_version;
            else if (DeviceInfo.classicVersions.isEmpty())
                return DeviceInfo.ext_version;

            return DeviceInfo.classicVersions.get(0);
        }

        return DeviceInfo.ext_version;
    }

    // compares the installed version/build against the given version/build
    public static boolean isUpdateAvailable(final String version, final String build) {
        // Despite the name, returns true when the installed version and build are at least the
        // given ones. For example, isUpdateAvailable("1005.2.0", "58") gates the one-time time
        // format setting in initDeviceSettings.
        boolean retval = false;

        if (DeviceInfo.getExtVersion() != null) {
            final String cur_ver = DeviceInfo.getExtVersion();
            final String cur_build = DeviceInfo.getExtBuild();
            // A given version shorter than eight characters counts as satisfied whenever the
            // installed version is valid.
            if (version.length() < 8 && DeviceInfo.hasValidVersion()) {
                retval = true;
            } else if (cur_ver.compareToIgnoreCase(version) < 0) {
                // An older-sorting installed version still passes when it is a final release whose
                // four-digit major is at least the given one. For example, installed "1005.0.0"
                // against "1005.2.0" has major 1005, which is at least 1005, with RC and beta both
                // "0", so the result is true.
                final Pattern p = Pattern
                        .compile("([0-9]{4})\\.([0-9]+)\\.([0-9]+).*");

                Matcher l, u;
                l = p.matcher(version);
                u = p.matcher(cur_ver);

                if (l.find() && u.find()) {
                    final String l_major = l.group(1);
                    final String l_rc = l.group(2);
                    final String l_beta = l.group(3);

                    final String u_major = u.group(1);
                    final String u_rc = u.group(2);
                    final String u_beta = u.group(3);

                    if (l_major != null && l_rc != null && l_beta != null
                            && u_major != null && u_rc != null
                            && u_beta != null) {
                        if (u_major.compareToIgnoreCase(l_major) >= 0
                                && u_rc.equals("0") && u_beta.equals("0"))
                            retval = true;
                    }
                }
            } else if (cur_ver.compareToIgnoreCase(version) == 0) {
                // For equal versions, the builds are compared as strings, and a longer build also
                // passes. Installed "100" against "58" sorts lower as a string but has more
                // digits, so the result is true.
                if (cur_build.compareToIgnoreCase(build) >= 0
                        || cur_build.length() > build.length()) {
                    retval = true;
                }
            } else {
                // An installed version that sorts above the given one always passes, whatever the
                // builds are.
                retval = true;
            }

        }
        return retval;
    }

    // helper method for retrieving changelog information (attrib) for a given
    // internal version (version)
    // attrib can be any of those in the section map
    // i.e., version, name, build, main_build, devices_testing, enabled, date
    private static String getSectionAttribute(final String version,
            final String attrib) {
        // Returns the attribute of the first section whose version matches, ignoring case. It
        // returns an empty string, not null, when no section or attribute matches, so callers that
        // compare with "0" treat a missing build as non-zero. section_list must already have been
        // filled by loadRemoteData.
        for (int i = 0; i < DeviceInfo.section_list.size(); i++) {
            if (DeviceInfo.section_list.get(i).containsKey("version")) {
                if (DeviceInfo.section_list.get(i).get("version")
                        .equalsIgnoreCase(version)) {
                    if (DeviceInfo.section_list.get(i).containsKey(attrib)) {
                        return DeviceInfo.section_list.get(i).get(attrib);
                    }
                }
            }
        }
        return "";
    }

    public static ArrayList<String> getDeviceNames() {
        // Names are returned in device_list order, parallel to getDeviceCodenames, so the same
        // index refers to the same device in both lists.
        final ArrayList<String> name_list = new ArrayList<String>();
        for (int i = 0; i < DeviceInfo.device_list.size(); i++) {
            name_list.add(DeviceInfo.device_list.get(i).get("name"));
        }
        return name_list;
    }

    // Sets the current device using the given codename and stores it in the
    // shared prefs.
    public static void setDevice(final String codename) {
        // A null codename clears the in-memory selection but leaves the stored preference and
        // device_selected untouched. A non-null codename is saved and marks the device as
        // selected.
        DeviceInfo.device_codename = codename;

        if (codename != null) {
            final SharedPreferences prefs = DeviceInfo.dataPool.getPreferences();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("device_selected", true);
            editor.putString("devicename", DeviceInfo.device_codename);
            editor.commit();
            DeviceInfo.device_selected = true;
        }
    }

    // gets the device name for the given codename
    // returns null if the codename does not exist
    public static String getDeviceName(final String codename) {
        // Looks only in the map from loadDeviceMaps, not in device_list directly.
        return DeviceInfo.codenameNames.get(codename);
    }

    public static ArrayList<String> getDeviceCodenames() {
        // Same order as getDeviceNames. The constructor uses it to check that a stored codename is
        // still listed.
        final ArrayList<String> codename_list = new ArrayList<String>();
        for (int i = 0; i < DeviceInfo.device_list.size(); i++) {
            codename_list.add(DeviceInfo.device_list.get(i).get("codename"));
        }
        return codename_list;
    }

    // checks for busybox on device.  internally checks for /dir/busybox,
    // where dir is any of /system/xbin, /system/bin, or /system/sbin.
    // returns true if found, false otherwise
    public static boolean isBusyboxFound() {
        // Probing is repeated only while busybox is missing. Once it is found, the cached flag is
        // returned without checking the file again.
        if (!DeviceInfo.found_busybox)
            DeviceInfo.detectBusybox();
        return DeviceInfo.found_busybox;
    }

    public static boolean hasBackup(final String checkname) {
        // Checks only that the named folder exists under the backup directory on external storage.
        // Its contents are not examined.
        final String pth = DeviceInfo.externalStorageDir + "/clockworkmod/backup/"
                + checkname;
        final File tmp = new File(pth);
        return tmp.exists();
    }

    // compares the installed version against the given version
    public static boolean isVersionNewer(final String version) {
        // Applies the same version rules as isUpdateAvailable but ignores builds, so an equal
        // version returns true.
        if (DeviceInfo.getExtVersion() != null) {
            final String cur_ver = DeviceInfo.getExtVersion();
            boolean retval = false;
            if (version.length() < 8 && DeviceInfo.hasValidVersion()) {
                retval = true;
            } else if (cur_ver.compareToIgnoreCase(version) < 0) {
                final Pattern p = Pattern
                        .compile("([0-9]{4})\\.([0-9]+)\\.([0-9]+).*");

                Matcher l, u;
                l = p.matcher(version);
                u = p.matcher(cur_ver);

                if (l.find() && u.find()) {
                    final String l_major = l.group(1);
                    final String l_rc = l.group(2);
                    final String l_beta = l.group(3);

                    final String u_major = u.group(1);
                    final String u_rc = u.group(2);
                    final String u_beta = u.group(3);

                    if (l_major != null && l_rc != null && l_beta != null
                            && u_major != null && u_rc != null
                            && u_beta != null) {
                        if (u_major.compareToIgnoreCase(l_major) >= 0
                                && u_rc.equals("0") && u_beta.equals("0"))
                            retval = true;
                    }
                }
            } else {
                retval = true;
            }
            return retval;
        }
        return false;
    }

    // returns the display name for the given internal version
    public static String getVersionTitle(final String chng_vr) {
        // get section info if data exists
        if (DeviceInfo.data_loaded) {
            // A section name from loaded server data is preferred. Without a matching section, the
            // title is built from the version string itself, without downloading anything.
            final ArrayList<HashMap<String, String>> sect_list = DeviceInfo.section_list;

            for (int i = 0; i < sect_list.size(); i++) {
                if (sect_list.get(i).get("version").equalsIgnoreCase(chng_vr)) {
                    return sect_list.get(i).get("name");
                }
            }
        }

        if (chng_vr == null)
            return null;
        // there is no info loaded, don't block with download, construct
        // name
        final Pattern p = Pattern.compile("([0-9]{4})\\.([0-9]+)\\.([0-9]+).*");
        // The four-digit pattern is tried first and the three-digit one only if it fails. If
        // neither matches, the method returns an empty string.
        final Pattern p_old = Pattern
                .compile("([0-9]{3})\\.([0-9]+)\\.([0-9]+).*");
        String work_str = new String(), current_name, rc, beta;
        Matcher chng;
        chng = p.matcher(chng_vr);

        Matcher chng_old;
        chng_old = p_old.matcher(chng_vr);

        if (chng.find()) {
            current_name = chng.group(1);
            rc = chng.group(2);
            beta = chng.group(3);

            work_str = "4EXT Recovery Touch " + current_name.charAt(0) + "."
                    + current_name.charAt(1) + "."
                    + current_name.charAt(2) + "."
                    + current_name.charAt(3);

            if (!rc.equalsIgnoreCase("0")) {
                work_str += " RC " + rc;
            }

            if (!beta.equalsIgnoreCase("0")) {
                work_str += " Beta " + beta;
            }
        } else if (chng_old.find()) {
            current_name = chng_old.group(1);
            rc = chng_old.group(2);
            beta = chng_old.group(3);

            // Three-digit majors get a shorter prefix and three dotted digits. "105.1.0", for
            // example, gives 1.0.5 with " RC 1".
            work_str = "4EXT Recovery " + current_name.charAt(0) + "."
                    + current_name.charAt(1) + "." + current_name.charAt(2);

            if (!rc.equalsIgnoreCase("0")) {
                work_str += " RC " + rc;
            }

            if (!beta.equalsIgnoreCase("0")) {
                work_str += " Beta " + beta;
            }
        }
        return work_str;
    }

    // returns true if current ext version isn't set to 0000.0.0, isn't null,
    // and is at least 8 characters long
    public static boolean hasValidVersion() {
        // Valid means not null, not the placeholder "0000.0.0" and at least eight characters long,
        // such as "1005.2.0".
        if (DeviceInfo.ext_version.equals("0000.0.0") || DeviceInfo.ext_version == null
                || DeviceInfo.ext_version.length() < 8)
            return false;
        return true;
    }

    public static String getShortVersionName(final String chng_vr) {
        String retStr;
        if (chng_vr == null)
            return null;

        // construct the version string from the version number
        final Pattern p = Pattern.compile("([0-9]{4})\\.([0-9]+)\\.([0-9]+).*");
        final Pattern p_old = Pattern
                .compile("([0-9]{3})\\.([0-9]+)\\.([0-9]+).*");
        String work_str = new String(), current_name, rc, beta;
        Matcher chng;
        chng = p.matcher(chng_vr);

        Matcher chng_old;
        chng_old = p_old.matcher(chng_vr);

        if (chng.find()) {
            current_name = chng.group(1);
            rc = chng.group(2);
            beta = chng.group(3);

            work_str = current_name.charAt(0) + "." + current_name.charAt(1)
                    + "." + current_name.charAt(2) + "."
                    + current_name.charAt(3);

            if (!rc.equalsIgnoreCase("0")) {
                work_str += " RC " + rc;
            }

            if (!beta.equalsIgnoreCase("0")) {
                work_str += " Beta " + beta;
            }
            retStr = work_str;
        } else if (chng_old.find()) {
            current_name = chng_old.group(1);
            rc = chng_old.group(2);
            beta = chng_old.group(3);

            work_str = current_name.charAt(0) + "." + current_name.charAt(1)
                    + "." + current_name.charAt(2);

            if (!rc.equalsIgnoreCase("0")) {
                work_str += " RC " + rc;
            }

            if (!beta.equalsIgnoreCase("0")) {
                work_str += " Beta " + beta;
            }
            retStr = work_str;
        } else {
            retStr = "";
        }
        return retStr;
    }

    // loads the device_data document from file if it exists
    // device_data file is acquired by downloadDeviceData
    public static boolean loadDeviceData() {
        // A missing file gives false with no side effects. An unreadable file, an unparsable
        // document, fewer than four devices or any parsing exception deletes the file, so the next
        // downloadDeviceData starts clean.
        final File f = new File(DeviceInfo.deviceDataPath);
        if (f.exists()) {
            final String xml_doc = UpdaterUtils.readFileText(DeviceInfo.deviceDataPath);
            if (xml_doc == null) {
                f.delete();
                return false;
            }
            try {
                DeviceInfo.device_doc = XmlParser.parse(xml_doc);
                boolean verified = true;
                // A null parse result counts as corrupt data, so the file is removed before
                // returning.
                if (DeviceInfo.device_doc == null) {
                    // couldn't parse correctly, delete the file
                    if (f != null && f.exists())
                        f.delete();
                    return false;
                }
                DeviceInfo.device_list = new ArrayList<HashMap<String, String>>();
                Element el;

                final NodeList nl = DeviceInfo.device_doc
                        .getElementsByTagName("device");
                int x;
                for (x = 0; x < nl.getLength(); x++) {
                    final HashMap<String, String> tmp = new HashMap<String, String>();
                    el = (Element) nl.item(x);
                    tmp.put("codename", XmlParser.getValue(el, "codename"));
                    tmp.put("name", XmlParser.getValue(el, "name"));
                    tmp.put("cache", XmlParser.getValue(el, "cache"));
                    tmp.put("sdcard", XmlParser.getValue(el, "sdcard"));
                    tmp.put("internal_sdcard",
                            XmlParser.getValue(el, "internal_sdcard"));
                    tmp.put("efs_wipe", XmlParser.getValue(el, "efs_wipe"));
                    tmp.put("blocksize", XmlParser.getValue(el, "blocksize"));
                    tmp.put("wimax", XmlParser.getValue(el, "wimax"));
                    tmp.put("display_height",XmlParser.getValue(el, "display_height"));
                    tmp.put("display_width", XmlParser.getValue(el, "display_width"));
                    tmp.put("button_lights_config", XmlParser.getValue(el, "button_lights_config"));
                    tmp.put("son", XmlParser.getValue(el, "son"));
                    tmp.put("system_lib", XmlParser.getValue(el, "system_lib"));
                    tmp.put("recovery_block", XmlParser.getValue(el, "recovery_block"));
                    tmp.put("boot_block", XmlParser.getValue(el, "boot_block"));
                    // Empty attributes get fixed defaults: false flags, blocksize "0", the
                    // partition names "recovery" and "boot", and an 800 by 480 display. Other code
                    // can therefore compare values without first checking for empty strings.
                    if (tmp.get("system_lib").length() == 0)
                        tmp.put("system_lib", "false");
                    if (tmp.get("internal_sdcard").length() == 0)
                        tmp.put("internal_sdcard", "false");
                    if (tmp.get("button_lights_config").length() == 0)
                        tmp.put("button_lights_config", "false");
                    if (tmp.get("blocksize").length() == 0)
                        tmp.put("blocksize", "0");
                    if (tmp.get("recovery_block").length() == 0)
                        tmp.put("recovery_block", "recovery");
                    if (tmp.get("boot_block").length() == 0)
                        tmp.put("boot_block", "boot");
                    if (tmp.get("wimax").length() == 0)
                        tmp.put("wimax", "false");
                    if (tmp.get("son").length() == 0)
                        tmp.put("son", "false");
                    if (tmp.get("display_height").length() == 0)
                        tmp.put("display_height", "800");
                    if (tmp.get("display_width").length() == 0)
                        tmp.put("display_width", "480");

                    // add tmp to the list of devices
                    DeviceInfo.device_list.add(tmp);
                }
                // After the loop, x equals the number of device elements, so a list with three or
                // fewer devices is rejected and deleted.
                if (x < 4) {
                    // fewer than 4 devices means the data is incomplete
                    verified = false;
                }
                if (!verified) {
                    f.delete();
                    return false;
                }
                return true;

            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        // if we got here, something went wrong
        f.delete();
        // Reached only after an exception while parsing; the file is deleted so it is not read
        // again.
        return false;
    }

    public static void setCachePartition(final String partition) {
        DeviceInfo.cachePartition = partition;
    }

    /**
     * Returns false at once without a network. A true edition_test resource switches to the test
     * request and file name.
     */
    public static boolean downloadDeviceData() {
        if (!UpdaterUtils.hasNetwork(DeviceInfo.dataPool))
            return false;

        if (DeviceInfo.downloader == null) {
            DeviceInfo.downloader = new UpdateClient(DeviceInfo.dataPool);
        }

        final boolean is_test = DeviceInfo.dataPool
                .getString(R.string.edition_test).equals("true");

        if (is_test) {
            final Md5Downloader fmd5 = new Md5Downloader(DeviceInfo.comm_script_url,
                    "?request=device_data_test2", "device_data_test.xml",
                    "unknown", DeviceInfo.deviceDataPath + ".new");
            // The download goes to a ".new" file. Only after it succeeds is the old list deleted
            // and the new file renamed into place, so a failed download leaves the previous list
            // untouched.
            if (fmd5.download()) {
                File of;
                of = new File(DeviceInfo.deviceDataPath);
                if (of.exists()) {
                    of.delete();
                }
                final File nf = new File(DeviceInfo.deviceDataPath + ".new");
                nf.renameTo(new File(DeviceInfo.deviceDataPath));
                return true;
            }
        } else {
            final Md5Downloader fmd5 = new Md5Downloader(DeviceInfo.comm_script_url,
                    "?request=device_data", "device_data.xml", "unknown",
                    DeviceInfo.deviceDataPath + ".new");
            if (fmd5.download()) {
                File of;
                of = new File(DeviceInfo.deviceDataPath);
                if (of.exists()) {
                    of.delete();
                }
                final File nf = new File(DeviceInfo.deviceDataPath + ".new");
                nf.renameTo(new File(DeviceInfo.deviceDataPath));
                return true;
            }
        }
        return false;
    }

    // stores the latest ng version/build seen in the app preferences
    public static void storeLatestSeenVersion() {
        // Finds the highest ng version by string order, together with its build. An equal version
        // with a non-"0" build replaces the stored build when that build sorts higher. For
        // example, two entries "1005.2.0" with builds "0" and "14" end with build "14". Nothing is
        // written before data is loaded, or when the build is still "-1".
        String highest_version = "0";
        String highest_build = "-1";
        if (DeviceInfo.data_loaded) {
            for (int i = 0; i < DeviceInfo.ngVersions.size(); i++) {
                if (DeviceInfo.ngVersions.get(i).compareTo(highest_version) > 0) {
                    highest_version = DeviceInfo.ngVersions.get(i);
                    // getSectionAttribute can return an empty string here, which is stored as the
                    // build and still passes the "-1" check below.
                    highest_build = DeviceInfo.getSectionAttribute(DeviceInfo.ngVersions.get(i),
                            "build");
                } else if (DeviceInfo.ngVersions.get(i).compareTo(
                        highest_version) == 0) {
                    if (!DeviceInfo.getSectionAttribute(DeviceInfo.ngVersions.get(i),
                            "build").equals("0")) {
                        if (highest_build.compareTo(DeviceInfo.getSectionAttribute(
                                DeviceInfo.ngVersions.get(i), "build")) < 0) {
                            highest_version = DeviceInfo.ngVersions.get(i);
                            highest_build = DeviceInfo.getSectionAttribute(
                                    DeviceInfo.ngVersions.get(i), "build");
                        }
                    }
                }
            }
            if (!highest_build.equals("-1")) {
                final SharedPreferences pref = DeviceInfo.dataPool.getPreferences();
                final SharedPreferences.Editor ed = pref.edit();
                ed.putString("latest_seen_version", highest_version);
                ed.putString("latest_seen_build", highest_build);
                ed.commit();
            }
        }
    }

    // compares the installed build against the given build
    public static boolean isBuildAtLeast(final String build) {

        if (DeviceInfo.getExtBuild() != null) {
            final String cur_build = DeviceInfo.getExtBuild();
            boolean retval = false;
            // An installed build of "0" means no build information, and it always passes.
            if (cur_build.equals("0")) {
                retval = true;
            } else if (cur_build.compareToIgnoreCase(build) >= 0
                    || cur_build.length() > build.length()) {
                retval = true;
            }
            return retval;
        }
        return false;
    }

    public static void setShellPath(final String shellpath) {
        DeviceInfo.shellPath = shellpath;
    }

    public static ArrayList<String> getClassicVersions() {
        return DeviceInfo.classicVersions;
    }

    public static void setCustomPath(final String path) {
        DeviceInfo.customPath = path;
    }

    /*
     * Checks if there's a newer version to install.
     * @param branch "classic", "ng" or "testing". Any other value returns 0.
     * @return 0 when no new version, 1 when a new version is found, 2 when the
     * installed version is listed as a build 0 release while a test build is
     * installed
     */
    private int findUpdate(final String branch) {
        // Returns 0 until this instance has loaded data. Branch names are matched ignoring case,
        // and any other branch returns 0.
        if (!this.dataReady)
            return 0;

        if (branch.equalsIgnoreCase("classic")) {
            final String work_str = new String();
            if (DeviceInfo.ext_version == null)
                DeviceInfo.ext_version = "";

            // Classic takes the first listed version that sorts above the installed one. A null
            // installed version is replaced by an empty string first, so any listed version then
            // counts as newer.
            for (int x = 0; x < DeviceInfo.classicVersions.size(); x++) {
                if (DeviceInfo.classicVersions.get(x).compareTo
                        (DeviceInfo.ext_version) > 0) {
                    // newer version found
                    DeviceInfo.classicVersions.get(x);
                    return 1;
                }
            }
        } else if (branch.equalsIgnoreCase("ng")) {
            final String work_str = new String();
            boolean true_nightly = false;

            for (int x = 0; x < DeviceInfo.ngVersions.size(); x++) {
                // On ng, only a newer version released as build "0" counts as an update. A newer
                // version that exists only as a test build is skipped.
                if (DeviceInfo.ngVersions.get(x).compareTo
                        (DeviceInfo.ext_version) > 0
                        && DeviceInfo.getSectionAttribute(DeviceInfo.ngVersions.get(x),
                                "build").equals("0")) {
                    // newer version found
                    DeviceInfo.ngVersions.get(x);
                    return 1;
                }

                // same version released as build 0 while a test build is
                // installed
                if (!DeviceInfo.ext_build.equalsIgnoreCase("0")
                        && DeviceInfo.ngVersions.get(x).compareTo
                        (DeviceInfo.ext_version) == 0 && 
                        DeviceInfo.getSectionAttribute( DeviceInfo.ngVersions.get(x),
                                "build").equals("0")) {
                    DeviceInfo.ngVersions.get(x);
                    return 2;
                }

                true_nightly = true;
            }

            // a short version string with listed versions counts as an update
            if (DeviceInfo.ext_version.length() < 8 && true_nightly) {
                // true_nightly becomes true after any listed entry that did not return, so an
                // installed version shorter than eight characters counts as outdated whenever the
                // list has entries.
                return 1;
            }
        } else if (branch.equalsIgnoreCase("testing")) {
            String work_str = new String();
            String work_build = new String();

            work_str = DeviceInfo.ext_version;
            work_build = DeviceInfo.ext_build;

            for (int x = 0; x < DeviceInfo.ngVersions.size(); x++) {
                // With no installed build, only a newer version that has a non-"0" test build
                // counts for the testing branch.
                if (DeviceInfo.ext_build.equalsIgnoreCase("0")) {
                           if (DeviceInfo.ngVersions.get(x).compareTo
                                   (DeviceInfo.ext_version) > 0 
                                   && !DeviceInfo.getSectionAttribute( DeviceInfo.ngVersions.get(x),
                                    "build").equals("0")) {
                    // newer test build found
                    DeviceInfo.ngVersions.get(x);
                    return 1;
                }
                } else {
                    int current, potential;
                    try {
                        // Builds are compared as integers here. A build that is not a number,
                        // whether installed or listed, ends the whole check with 0 rather than
                        // skipping that entry.
                        current = Integer.parseInt(DeviceInfo.ext_build);
                        potential = Integer.parseInt(DeviceInfo.getSectionAttribute(DeviceInfo.ngVersions
                                .get(x), "build"));
                    } catch (final Exception e) {
                        return 0;
                    }

                    // new build and either same or newer version
                    if ((DeviceInfo.ngVersions.get(x).compareTo
                            (DeviceInfo.ext_version) == 0 && current < potential)
                            || (DeviceInfo.ngVersions.get(x).compareTo(
                                    DeviceInfo.ext_version) > 0 && !DeviceInfo.getSectionAttribute(
                                    DeviceInfo.ngVersions.get(x), "build")
                                    .equals("0"))) {
                        DeviceInfo.ngVersions.get(x);
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    public static ArrayList<String> getNgVersions() {
        return DeviceInfo.ngVersions;
    }

    public static void deleteTempFile() {
        // The downloaded archive's file name comes from a resource. It is the same file that
        // extractRecovery unpacks.
        final File tf = new File(DeviceInfo.recovery_dir + "/"
                + DeviceInfo.dataPool.getString(R.string.tmpFileName));
        if (tf != null && tf.exists()) {
            tf.delete();
        }
    }

    public static void clearRecoveryDir() {
        try {
            final File f = new File(DeviceInfo.recovery_dir);
            // Any exception while clearing, such as an unset folder, is swallowed.
            FileOps.clearDirectory(f);
        } catch (final Exception e) {
        }
    }

    public static String getAppDir() {
        return DeviceInfo.app_dir;
    }

    // gets the device codename
    public static String getDeviceCodename() {
        return DeviceInfo.device_codename;
    }

    public static ArrayList<HashMap<String, String>> getSections() {
        return DeviceInfo.section_list;
    }

    // global check for changelog/device data loaded
    public static boolean isDataLoaded() {
        return DeviceInfo.data_loaded;
    }

    // global check for device selected
    public static boolean isDeviceSelected() {
        return DeviceInfo.device_selected;
    }

    // marks the tools as ready once the toolbox exists and root access
    // is confirmed
    public static boolean checkTools() {
        // Both conditions must hold: the toolbox file was seen and SysInterface confirms root
        // access. A false check never lowers a flag that is already raised.
        if (DeviceInfo.tool_box_exists) {
            if (SysInterface.checkExtRootAccess()) {
                DeviceInfo.toolsReady = true;
            }
        }
        return DeviceInfo.toolsReady;
    }

    public static boolean checkToolboxExists() {
        // Refreshes the flag from the file system and makes sure the tools folder on external
        // storage exists when the toolbox is missing.
        final File f = new File(DeviceInfo.toolboxPath);
        if (f.exists()) {
            DeviceInfo.tool_box_exists = true;
        } else {
            DeviceInfo.tool_box_exists = false;
            // need to create path
            final File tpath = new File(DeviceInfo.app_dir + "/tools");
            if (!tpath.exists()) {
                tpath.mkdirs();
            }
        }
        return DeviceInfo.tool_box_exists;
    }

    public final boolean isPropFileExists() {
        final File f = new File(DeviceInfo.storagePath + "/4ext.prop");
        this.propFileExists = f.exists();
        return this.propFileExists;
    }

    // updates current ext version/build, propagates throughout app, and stores
    // in settings prefs for long-term storage
    public final void setExtVersion(final String ext_new, final String build_new) {
        // The new values update the static fields, the preferences and the version file through
        // the data store, so loadVersionInfo finds them again after a restart.
        DeviceInfo.ext_version = ext_new;
        DeviceInfo.ext_build = build_new;
        final SharedPreferences prefs = DeviceInfo.dataPool.getPreferences();
        final SharedPreferences.Editor editor = prefs.edit();

        editor.putString("ext_version", DeviceInfo.ext_version);
        editor.putString("ext_build", DeviceInfo.ext_build);
        editor.commit();
        this.dataStore.writeVersionFile(ext_new, build_new);
    }

    public final int getUpdateStatus(final String branch) {
        // Delegates to findUpdate only when this instance loaded the data. The result codes are 0
        // for none, 1 for an update and 2 for a released build of the installed test version.
        if (DeviceInfo.downloader == null) {
            DeviceInfo.downloader = new UpdateClient(DeviceInfo.dataPool);
        }
        if (this.dataReady) {
            return this.findUpdate(branch);
        } else {
            return 0;
        }
    }

    public final void unloadData() {
        // Does nothing unless data was loaded. The lists are cleared in place, so references
        // already handed out by getNgVersions or getClassicVersions also become empty.
        if (DeviceInfo.data_loaded) {
            DeviceInfo.data_loaded = false;
            this.dataReady = false;

            if (DeviceInfo.device_list != null) {
                DeviceInfo.device_list.clear();
            }

            if (DeviceInfo.classicVersions != null) {
                DeviceInfo.classicVersions.clear();
            }

            if (DeviceInfo.ngVersions != null) {
                DeviceInfo.ngVersions.clear();
            }
        }
    }

    // detects the device codename and initializes the device settings
    public final boolean detectDevice() {
        // first check if current version is null, and if so, check for version
        // file
        if ((DeviceInfo.ext_version == null)
                || (DeviceInfo.ext_version.contentEquals("0000.0.0"))) {
            // With no usable installed version, the version file is copied and the version info is
            // read again before the device is detected.
            this.dataStore.copyVersionFile();
            this.loadVersionInfo();
        }

        // The device list is reloaded each time, and without it no device can be matched, so the
        // method returns false.
        DeviceInfo.devices_available = DeviceInfo.loadDeviceMaps();

        if (!DeviceInfo.devices_available)
            return false;
        else if (DeviceInfo.device_selected) {
            // A device already selected skips probing and goes straight to applying settings.
            return initDeviceSettings();
        } // done... device is ready to go!
        // Each probe value is tried first as a codename key and then as a display name, which is
        // mapped back to its codename. The order is board, device and model from the platform
        // Build class, and then the build.prop keys ro.product.board, ro.build.product and
        // ro.product.device. The first match selects the device.
        DeviceInfo.device_codename = Build.BOARD;

        if (DeviceInfo.codenameNames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            return initDeviceSettings();
        } else if (DeviceInfo.nameCodenames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            DeviceInfo.device_codename = DeviceInfo.nameCodenames
                    .get(DeviceInfo.device_codename);
            return initDeviceSettings();
        }

        // device could not be set yet, try the alternative build info
        DeviceInfo.device_codename = Build.DEVICE;

        if (DeviceInfo.codenameNames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            return initDeviceSettings();
        } else if (DeviceInfo.nameCodenames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            DeviceInfo.device_codename = DeviceInfo.nameCodenames
                    .get(DeviceInfo.device_codename);
            return initDeviceSettings();
        }

        DeviceInfo.device_codename = Build.MODEL;

        if (DeviceInfo.codenameNames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            return initDeviceSettings();
        } else if (DeviceInfo.nameCodenames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            DeviceInfo.device_codename = DeviceInfo.nameCodenames
                    .get(DeviceInfo.device_codename);
            return initDeviceSettings();
        }

        DeviceInfo.device_codename = Build.BOARD;
        if (DeviceInfo.codenameNames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            return initDeviceSettings();
        } else if (DeviceInfo.nameCodenames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            DeviceInfo.device_codename = DeviceInfo.nameCodenames
                    .get(DeviceInfo.device_codename);
            return initDeviceSettings();
        }

        DeviceInfo.device_codename = Build.DEVICE;
        if (DeviceInfo.codenameNames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            return initDeviceSettings();
        } else if (DeviceInfo.nameCodenames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            DeviceInfo.device_codename = DeviceInfo.nameCodenames
                    .get(DeviceInfo.device_codename);
            return initDeviceSettings();
        }

        DeviceInfo.device_codename = Build.MODEL;
        if (DeviceInfo.codenameNames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            return initDeviceSettings();
        } else if (DeviceInfo.nameCodenames.containsKey(DeviceInfo.device_codename)) {
            DeviceInfo.device_selected = true;
            DeviceInfo.device_codename = DeviceInfo.nameCodenames
                    .get(DeviceInfo.device_codename);
            return initDeviceSettings();
        }

        // fall back to the values in build.prop
        try {
            // Reads from build.prop can throw. Any exception clears the selection and returns
            // false.
            DeviceInfo.device_codename = UpdaterUtils.readPropValue
                    ("ro.product.board", "(.*)", "/system/build.prop");
            if (DeviceInfo.device_codename != null) {
                if (DeviceInfo.codenameNames.containsKey
                        (DeviceInfo.device_codename)) {
                    DeviceInfo.device_selected = true;
                    return initDeviceSettings();
                } else if (DeviceInfo.nameCodenames.containsKey
                        (DeviceInfo.device_codename)) {
                    DeviceInfo.device_selected = true;
                    DeviceInfo.device_codename = DeviceInfo.nameCodenames.get(DeviceInfo.device_codename);
                    return initDeviceSettings();
                }
            }
            DeviceInfo.device_codename = UpdaterUtils.readPropValue
                    ("ro.build.product", "(.*)", "/system/build.prop");
            if (DeviceInfo.device_codename != null) {
                if (DeviceInfo.codenameNames.containsKey(DeviceInfo.device_codename)) {
                    DeviceInfo.device_selected = true;
                    return initDeviceSettings();
                } else if (DeviceInfo.nameCodenames.containsKey(DeviceInfo.device_codename)) {
                    DeviceInfo.device_selected = true;
                    DeviceInfo.device_codename = DeviceInfo.nameCodenames.get(DeviceInfo.device_codename);
                    return initDeviceSettings();
                }
            }
            DeviceInfo.device_codename = UpdaterUtils.readPropValue
                    ("ro.product.device", "(.*)", "/system/build.prop");
            if (DeviceInfo.device_codename != null) {
                if (DeviceInfo.codenameNames.containsKey(DeviceInfo.device_codename)) {
                    DeviceInfo.device_selected = true;
                    return initDeviceSettings();
                } else if (DeviceInfo.nameCodenames.containsKey(DeviceInfo.device_codename)) {
                    DeviceInfo.device_selected = true;
                    DeviceInfo.device_codename = DeviceInfo.nameCodenames.get(DeviceInfo.device_codename);
                    return initDeviceSettings();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DeviceInfo.device_codename = null;
            DeviceInfo.device_selected = false;
            return false;
        }
        // No source matched, so the codename and the selection flag are both cleared.
        DeviceInfo.device_codename = null;
        DeviceInfo.device_selected = false;
        return false;
    }

    /**
     * Fetches the combined server data as text, saves it in the private files folder and parses
     * sections and news from it. It then asks the downloader for the classic and ng version lists.
     * A device must be selected first, because section builds and the version listings depend on
     * the codename.
     */
    public final boolean loadRemoteData() {

        // data can only be loaded once a device is set
        if (DeviceInfo.device_codename == null) {
            return false;
        }

        if (DeviceInfo.downloader == null) {
            DeviceInfo.downloader = new UpdateClient(DeviceInfo.dataPool);
        }

        // dl tmp file
        final File tmppath = new File(DeviceInfo.extDbPath);
        // The old saved copy is deleted first, so a failed fetch leaves no stale data to parse.
        if (tmppath.exists()) {
            tmppath.delete();
        }

        final String comboUrlString = DeviceInfo.comm_script_url + "?request=data";

        final String retString = HttpUtils.fetchText(comboUrlString);
        if (retString == null)
            return false;

        // The text is written to disk and read back before parsing. If the file does not appear,
        // the method returns false without touching the loaded flags.
        UpdaterUtils.writeText(DeviceInfo.extDbPath, retString);
        DeviceInfo.device_doc = null;

        if (new File(DeviceInfo.extDbPath).exists()) {
            final String xml_doc = UpdaterUtils.readFileText(DeviceInfo.extDbPath);
            if (xml_doc != null) {
                try {
                // get xml data from file, place into device_doc object
                    DeviceInfo.device_doc = XmlParser.parse(xml_doc);
                    Element el;
                    // get the section elements, assign them to HashMap objects
                    DeviceInfo.section_list = new ArrayList<HashMap<String, String>>();
                    final NodeList nl = DeviceInfo.device_doc
                            .getElementsByTagName("section");
                    for (int x = 0; x < nl.getLength(); x++) {
                        final HashMap<String, String> tmp = new HashMap<String, String>();
                        el = (Element) nl.item(x);
                        // A section's version comes from its internal_version element. main_build
                        // keeps the general build, while build is replaced by the device-specific
                        // element named after the codename plus "_build" when one exists.
                        tmp.put("version", XmlParser.getValue(el, "internal_version"));
                        tmp.put("name", XmlParser.getValue(el, "name"));
                        tmp.put("build", XmlParser.getValue(el, "build"));
                        tmp.put("main_build", XmlParser.getValue(el, "build"));
                        tmp.put("devices_testing",
                                XmlParser.getValue(el, "devices_testing"));

                        if (DeviceInfo.device_codename != null) {
                            tmp.put("build",
                                    XmlParser.getValue(el, DeviceInfo.device_codename +
                                            "_build"));
                        }
                        if (tmp.get("build").length() == 0) {
                            tmp.put("build", XmlParser.getValue(el, "build"));
                        }
                        tmp.put("enabled", XmlParser.getValue(el, "enabled"));
                        tmp.put("date", XmlParser.getValue(el, "Date"));
                        tmp.put("num_downloads",
                                XmlParser.getValue(el, "num_downloads"));
                        if (XmlParser.getValue(el, "min_apk_version").length() > 1) {
                            tmp.put("min_apk_version",
                                    XmlParser.getValue(el, "min_apk_version"));
                        }
                        // An empty build after both lookups becomes "0", which the update checks
                        // treat as a released version.
                        if (tmp.get("build").length() == 0) {
                            tmp.put("build", "0");
                        }
                        // When the section lists test devices and this codename is not among them,
                        // and "all" is not listed either, build is forced to "0", so this device
                        // only sees the released version. An empty main_build instead copies the
                        // build.
                        if (tmp.get("main_build").length() == 0) {
                            tmp.put("main_build", tmp.get("build"));
                        } else if (tmp.get("devices_testing").length() != 0) {
                            if (!tmp.get("devices_testing").contains(DeviceInfo.device_codename))
                                if (!tmp.get("devices_testing").contains("all"))
                                    tmp.put("build", "0");
                        }
                        // Sections without an enabled element count as enabled.
                        if (tmp.get("enabled").length() == 0) {
                            tmp.put("enabled", "true");
                        }

                        // add tmp to the list of sections
                        DeviceInfo.section_list.add(tmp);
                    }

                    // load app news information, add to in-memory structure
                    DeviceInfo.news_list = new ArrayList<HashMap<String, String>>();
                    final NodeList nl2 = DeviceInfo.device_doc
                            .getElementsByTagName("news");
                    for (int x = 0; x < nl2.getLength(); x++) {
                        final HashMap<String, String> tmp2 = new HashMap<String, String>();
                        el = (Element) nl2.item(x);
                        tmp2.put("version", XmlParser.getValue(el, "version"));
                        tmp2.put("name", XmlParser.getValue(el, "name"));
                        tmp2.put("date", XmlParser.getValue(el, "date"));
                        tmp2.put("body", XmlParser.getValue(el, "body"));
                        tmp2.put("updater", XmlParser.getValue(el, "updater"));
                        tmp2.put("control", XmlParser.getValue(el, "control"));
                        tmp2.put("devices", XmlParser.getValue(el, "devices"));
                        tmp2.put("minversion",
                                XmlParser.getValue(el, "minversion"));
                        tmp2.put("maxversion",
                                XmlParser.getValue(el, "maxversion"));
                        tmp2.put("min_ext_version",
                                XmlParser.getValue(el, "min_ext_version"));
                        tmp2.put("max_ext_version",
                                XmlParser.getValue(el, "max_ext_version"));
                        tmp2.put("level", XmlParser.getValue(el, "level"));
                        tmp2.put("min_ext_build",
                                XmlParser.getValue(el, "min_ext_build"));
                        tmp2.put("max_ext_build",
                                XmlParser.getValue(el, "max_ext_build"));
                        if (XmlParser.getValue(el, "extend").length() > 1) {
                            tmp2.put("extend", XmlParser.getValue(el, "extend"));
                        }
                        if (XmlParser.getValue(el, "test").length() > 1) {
                            tmp2.put("test", XmlParser.getValue(el, "test"));
                        }

                        // Missing news fields get defaults: devices "all", bounds "0" meaning no
                        // limit, and level "low". getNewsItem can then compare every field without
                        // null checks.
                        if (tmp2.get("devices").length() == 0) {
                            tmp2.put("devices", "all");
                        }
                        if (tmp2.get("minversion").length() == 0) {
                            tmp2.put("minversion", "0");
                        }
                        if (tmp2.get("maxversion").length() == 0) {
                            tmp2.put("maxversion", "0");
                        }
                        if (tmp2.get("min_ext_version").length() == 0) {
                            tmp2.put("min_ext_version", "0");
                        }
                        if (tmp2.get("max_ext_version").length() == 0) {
                            tmp2.put("max_ext_version", "0");
                        }
                        if (tmp2.get("min_ext_build").length() == 0) {
                            tmp2.put("min_ext_build", "0");
                        }
                        if (tmp2.get("max_ext_build").length() == 0) {
                            tmp2.put("max_ext_build", "0");
                        }
                        if (tmp2.get("level").length() == 0) {
                            tmp2.put("level", "low");
                        }
                        // add tmp2 to the list of news items
                        DeviceInfo.news_list.add(tmp2);
                    }

                    // Each list is sorted in ascending natural string order and then reversed, so
                    // index 0 holds the highest version; getLatestForChannel depends on this. A
                    // null list from the downloader is left null.
                    DeviceInfo.classicVersions = DeviceInfo.downloader.fetchListing
                            ("classic", DeviceInfo.device_codename);
                    DeviceInfo.ngVersions = DeviceInfo.downloader.fetchListing("ng",
                            DeviceInfo.device_codename);

                    if (DeviceInfo.classicVersions != null) {
                        Collections.sort(DeviceInfo.classicVersions);
                    }
                    
                    if (DeviceInfo.ngVersions != null) {
                        Collections.sort(DeviceInfo.ngVersions);
                    }

                    if (DeviceInfo.classicVersions != null) {
                        Collections.reverse(DeviceInfo.classicVersions);
                    }
                    
                    if (DeviceInfo.ngVersions != null) {
                        Collections.reverse(DeviceInfo.ngVersions);
                    }

                    // The flags are raised only after every step succeeded. An exception anywhere
                    // above drops through to the reset below.
                    DeviceInfo.data_loaded = true; // device data is good
                    this.dataReady = true;
                    return true;
                } catch (final Exception e) {
                    // parse errors leave the data unloaded
                }
            }
        } else {
            // file doesnt exist
            return false;
        }
        // if we get here, that means retrieving device data didn't work
        this.dataReady = false;
        // A parse failure or an unreadable saved file clears the document and both readiness
        // flags, so findUpdate answers 0 until a later load succeeds.
        DeviceInfo.device_doc = null;
        DeviceInfo.data_loaded = false;
        return false;
    }

    public final boolean verifyRecoveryMd5() {
        // Needs recovery.md5 from extractRecovery. The md5 file is deleted before the comparison,
        // so a second call without a new extraction returns false. A null digest or a null
        // expected value also returns false.
        final File recovery_file = new File(DeviceInfo.recovery_dir + "/recovery.md5");
        if (!recovery_file.exists()) {
            return false;
        }
        final String mdd_hex = this.md5Verifier
                .fileMd5(DeviceInfo.recovery_dir + "/recovery.img");
        final String mds_hex = this.md5Verifier.lookupValue(DeviceInfo.recovery_dir
                + "/recovery.md5");

        final File tmp1 = new File(DeviceInfo.recovery_dir + "/recovery.md5");
        if (tmp1 != null && tmp1.exists())
            tmp1.delete();
        if (mdd_hex == null || mds_hex == null)
            return false;
        this.md5Verifier.setDigestHex(mdd_hex);
        this.md5Verifier.setRemoteValue(mds_hex);
        return this.md5Verifier.matches();
    }

    public final boolean extractRecovery() {
        // Both recovery.img and recovery.md5 must be extracted from the downloaded archive; the
        // version file is extracted if present, and its result is not checked. If either required
        // file is missing, the archive is deleted and false is returned.
        this.bundle = new ZipExtractor(DeviceInfo.recovery_dir + "/"
                + DeviceInfo.dataPool.getString(R.string.tmpFileName),
                DeviceInfo.recovery_dir);
        // check for recovery.img and recovery.md5
        if (this.bundle.extractMatching("recovery.img")
                && this.bundle.extractMatching("recovery.md5")) {
            this.bundle.extractMatching("version");
            new File(DeviceInfo.recovery_dir + "/"
                    + DeviceInfo.dataPool.getString(R.string.tmpFileName));
            return true;
        } else {
            // fail.. delete the downloaded file
            final File tf = new File(DeviceInfo.recovery_dir + "/"
                    + DeviceInfo.dataPool.getString(R.string.tmpFileName));
            tf.delete();
            return false;
        }
    }

    /**
     * True only after this instance's own loadRemoteData succeeded, and false again after
     * unloadData.
     */
    public final boolean isDataReady() {
        return this.dataReady;
    }
}
