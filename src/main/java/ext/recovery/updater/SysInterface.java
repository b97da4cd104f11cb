package ext.recovery.updater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Root shell facade. Every command runs as its own process through the root shell set by
 * DeviceInfo (su -c "<cmd>"). It also keeps the mount table of the phone with the free and total
 * space (MB) and the fs type of each volume, as found by the last scanVolumes().
 */
public final class SysInterface {
    // set by DeviceInfo from the su it found
    private static String[] shellCmd = new String[] {"su", "-c"};
    private static volatile Process process = null;
    private static boolean initialized = false;

    // the tools fetched to <app_dir>/tools that are used from the files dir
    private static final String[] TOOLS = {"toolbox", "busybox", "flash_image"};

    // the slow reboot helper, written by enableRbTool
    private static String rbToolPath = null;

    // volumes, by the last name of their mount point
    private static final int SYSTEM = 0;
    private static final int DATA = 1;
    private static final int CACHE = 2;
    private static final int SDEXT = 3;
    private static final int SDEXT2 = 4;
    private static final int SDCARD = 5;
    private static final int EXTSD = 6;
    private static final String[] VOLUMES = {"system", "data", "cache", "sd-ext", "sd-ext2", "sdcard", "ext_sd"};

    private static String[] volDevice = new String[VOLUMES.length];
    private static String[] volPath = new String[VOLUMES.length];
    private static String[] volFsType = new String[VOLUMES.length];
    private static int[] volFree = new int[VOLUMES.length];
    private static int[] volTotal = new int[VOLUMES.length];
    // every line of the mount table: device, mount point, fs type, options
    private static ArrayList<String[]> mounts = new ArrayList<String[]>();
    private static volatile boolean scanning = false;
    private static boolean scanned = false;

    // true when /system lives on an eMMC block device
    public static boolean emmcLibFound = false;

    public static void setShellCommand(final String[] cmd) {
        SysInterface.shellCmd = cmd;
    }

    public static String[] concatArrays(final String[] first, final String[] second) {
        final String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    // runs cmd through the root shell; appends its output to out (if not null) and returns the
    // exit code, -1 if it could not be run
    private static int runCommand(final String cmd, final StringBuilder out) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(concatArrays(SysInterface.shellCmd, new String[] {cmd}));
            // the errors are read beside the output, so that neither pipe can fill up
            final BufferedReader errors = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            new Thread() {
                @Override
                public void run() {
                    try {
                        String error;
                        while ((error = errors.readLine()) != null)
                            System.err.println("SysInterface: " + error);
                        errors.close();
                    } catch (IOException e) {
                    }
                }
            }.start();
            SysInterface.process = p;
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (out != null)
                    out.append(line).append('\n');
            }
            reader.close();
            return p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (p != null)
                p.destroy();
            SysInterface.process = null;
        }
    }

    private static int runCommand(final String cmd) {
        return runCommand(cmd, null);
    }

    // single-quotes a path for the shell
    private static String quote(final String path) {
        return "'" + path.replace("'", "'\\''") + "'";
    }

    // sets up the tools and checks that the root shell works
    public static boolean initialize(final DataPool pool) {
        copyTools(pool.getFilesDir().getAbsolutePath());
        final StringBuilder out = new StringBuilder();
        SysInterface.initialized = runCommand("id", out) == 0 && out.toString().contains("uid=0");
        return SysInterface.initialized;
    }

    public static boolean isInitialized() {
        return SysInterface.initialized;
    }

    // copies the tools downloaded to <app_dir>/tools into the files dir, where DeviceInfo looks
    // for them and where they can be run; false if a copy failed
    public static boolean hasRecoveryTools() {
        return copyTools(DeviceInfo.getAbsoluteFilesDir());
    }

    private static boolean copyTools(final String filesDir) {
        boolean result = true;
        for (int i = 0; i < TOOLS.length; i++) {
            final File src = new File(DeviceInfo.getAppDir() + "/tools/" + TOOLS[i]);
            if (!src.exists())
                continue;
            final File dst = new File(filesDir + "/" + TOOLS[i]);
            try {
                final InputStream in = new FileInputStream(src);
                final OutputStream os = new FileOutputStream(dst, false);
                final byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                in.close();
                os.close();
                dst.setReadable(true, false);
                dst.setExecutable(true, false);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    private static String getToolboxPath() {
        return DeviceInfo.getAbsoluteFilesDir() + "/toolbox";
    }

    // checks root access through the toolbox
    public static boolean checkExtRootAccess() {
        final StringBuilder out = new StringBuilder();
        return runCommand(quote(getToolboxPath()) + " id", out) == 0 && out.toString().contains("uid=0");
    }

    // runs <tool> <partition> <image> (flash_image) as root; 0 = ok
    public static int runPartitionTool(final String tool, final String partition, final String image) {
        return runCommand("chmod 755 " + quote(tool) + "; " + quote(tool) + " " + partition + " " + quote(image));
    }

    public static void deletePath(final String path) {
        runCommand("rm -rf " + quote(path));
    }

    public static void ensureDirectory(final String path) {
        runCommand("mkdir -p " + quote(path));
    }

    public static void copyFile(final String src, final String dst) {
        runCommand("cp " + quote(src) + " " + quote(dst));
    }

    // remounts the volume holding dst read-write, then copies
    public static void copyFileRemounting(final String src, final String dst) {
        final String mountPoint = findMountPoint(dst);
        String cmd = "";
        if (mountPoint != null && !mountPoint.equals("/"))
            cmd = "mount -o remount,rw " + quote(mountPoint) + "; ";
        runCommand(cmd + "cp " + quote(src) + " " + quote(dst));
    }

    public static void copyFileViaCat(final String src, final String dst) {
        runCommand("cat " + quote(src) + " > " + quote(dst));
    }

    // copies src, which may end in "/*", into the folder dst
    public static boolean copyFiles(final String src, final String dst) {
        String from;
        if (src.endsWith("/*"))
            from = quote(src.substring(0, src.length() - 2)) + "/*";
        else
            from = quote(src);
        return runCommand("cp -r " + from + " " + quote(dst)) == 0;
    }

    public static boolean deleteDirs(final ArrayList<String> dirs) {
        boolean result = true;
        for (int i = 0; i < dirs.size(); i++) {
            if (dirs.get(i) == null)
                continue;
            if (runCommand("rm -rf " + quote(dirs.get(i))) != 0)
                result = false;
        }
        return result;
    }

    public static void chmod(final String path, final String mode) {
        runCommand("chmod " + mode + " " + quote(path));
    }

    private static String getSystemMountPoint() {
        return SysInterface.volPath[SYSTEM] != null ? SysInterface.volPath[SYSTEM] : "/system";
    }

    public static void remountSystemRw() {
        runCommand("mount -o remount,rw " + quote(getSystemMountPoint()));
    }

    public static void remountSystemRo() {
        runCommand("mount -o remount,ro " + quote(getSystemMountPoint()));
    }

    // the root of the files the recovery keeps on the cache
    public static String getPathPrefix(final boolean cache) {
        return cache ? resolveCachePath(true) : "";
    }

    // the cache mount point from the mount table; /cache (or null without fallback) if there is
    // none
    public static String resolveCachePath(final boolean fallback) {
        if (SysInterface.volPath[CACHE] != null)
            return SysInterface.volPath[CACHE];
        return fallback ? "/cache" : null;
    }

    public static boolean isMountPresent(final String path) {
        if (path == null)
            return false;
        String p = path;
        while (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        for (int i = 0; i < SysInterface.mounts.size(); i++) {
            if (SysInterface.mounts.get(i)[1].equals(p))
                return true;
        }
        return false;
    }

    // the mount point holding path (the longest one that is a prefix of it)
    private static String findMountPoint(final String path) {
        String found = null;
        for (int i = 0; i < SysInterface.mounts.size(); i++) {
            final String mp = SysInterface.mounts.get(i)[1];
            if ((path.equals(mp) || path.startsWith(mp.endsWith("/") ? mp : mp + "/"))
                    && (found == null || mp.length() > found.length()))
                found = mp;
        }
        return found;
    }

    public static boolean isScanning() {
        return SysInterface.scanning;
    }

    // reads the mount table (the output of mount) and the sizes of the volumes (df)
    public static synchronized void scanVolumes() {
        SysInterface.scanning = true;
        try {
            final ArrayList<String[]> table = new ArrayList<String[]>();
            final StringBuilder out = new StringBuilder();
            runCommand("mount", out);
            final String[] lines = out.toString().split("\n");
            for (int i = 0; i < lines.length; i++) {
                final String[] f = lines[i].trim().split("\\s+");
                // busybox: <device> on <mount point> type <fs type> (<options>)
                if (f.length >= 6 && f[1].equals("on") && f[3].equals("type")) {
                    table.add(new String[] {f[0], f[2], f[4], f[5].replaceAll("[()]", "")});
                // toolbox: <device> <mount point> <fs type> <options> 0 0
                } else if (f.length >= 4 && f[1].startsWith("/")) {
                    table.add(new String[] {f[0], f[1], f[2], f[3]});
                }
            }
            SysInterface.mounts = table;

            for (int v = 0; v < VOLUMES.length; v++) {
                SysInterface.volDevice[v] = null;
                SysInterface.volPath[v] = null;
                SysInterface.volFsType[v] = null;
                SysInterface.volFree[v] = 0;
                SysInterface.volTotal[v] = 0;
                for (int i = 0; i < table.size(); i++) {
                    final String mp = table.get(i)[1];
                    if (mp.substring(mp.lastIndexOf('/') + 1).equals(VOLUMES[v])) {
                        SysInterface.volDevice[v] = table.get(i)[0];
                        SysInterface.volPath[v] = mp;
                        SysInterface.volFsType[v] = table.get(i)[2];
                        break;
                    }
                }
            }
            // the sdcard may not be listed under its usual name
            String sdcard = SysInterface.volPath[SDCARD];
            if (sdcard == null)
                sdcard = DeviceInfo.getExternalStorageDir();

            SysInterface.emmcLibFound = SysInterface.volDevice[SYSTEM] != null
                    && SysInterface.volDevice[SYSTEM].contains("mmcblk");

            // sizes in MB, one df per volume: df names the file system, which need not be the
            // path asked for
            String cmd = "";
            for (int v = 0; v < VOLUMES.length; v++) {
                final String path = v == SDCARD ? sdcard : SysInterface.volPath[v];
                if (path != null)
                    cmd += "echo '#" + v + "'; df -k " + quote(path) + "; ";
            }
            out.setLength(0);
            runCommand(cmd, out);
            final String[] parts = out.toString().split("(^|\n)#");
            for (int i = 0; i < parts.length; i++) {
                final int nl = parts[i].indexOf('\n');
                if (nl <= 0)
                    continue;
                final int v = Integer.parseInt(parts[i].substring(0, nl).trim());
                final int[] size = parseDf(parts[i].substring(nl + 1));
                if (size != null) {
                    SysInterface.volTotal[v] = size[0];
                    SysInterface.volFree[v] = size[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SysInterface.scanned = true;
        SysInterface.scanning = false;
    }

    // parses the output of df for one path into {total MB, free MB}, null if not found. Knows the
    // busybox/posix columns (the line may wrap after a long device name) and the old toolbox form
    // "<path>: <n>K total, <n>K used, <n>K available (block size n)"
    private static int[] parseDf(final String output) {
        final Matcher m = Pattern.compile("(\\d+)K total, (\\d+)K used, (\\d+)K available").matcher(output);
        if (m.find()) {
            return new int[] {(int) (Long.parseLong(m.group(1)) / 1024), (int) (Long.parseLong(m.group(3)) / 1024)};
        }
        final String[] f = output.trim().split("\\s+");
        for (int i = 3; i < f.length; i++) {
            if (f[i].matches("\\d+%") && f[i - 3].matches("\\d+") && f[i - 1].matches("\\d+")) {
                return new int[] {(int) (Long.parseLong(f[i - 3]) / 1024), (int) (Long.parseLong(f[i - 1]) / 1024)};
            }
        }
        return null;
    }

    public static int getSystemFree() {
        return SysInterface.volFree[SYSTEM];
    }

    public static int getSystemTotal() {
        return SysInterface.volTotal[SYSTEM];
    }

    public static int getDataFree() {
        return SysInterface.volFree[DATA];
    }

    public static int getDataTotal() {
        return SysInterface.volTotal[DATA];
    }

    public static int getCacheFree() {
        return SysInterface.volFree[CACHE];
    }

    public static int getCacheTotal() {
        return SysInterface.volTotal[CACHE];
    }

    public static int getSdExtFree() {
        return SysInterface.volFree[SDEXT];
    }

    public static int getSdExtTotal() {
        return SysInterface.volTotal[SDEXT];
    }

    public static int getSdExt2Free() {
        return SysInterface.volFree[SDEXT2];
    }

    public static int getSdExt2Total() {
        return SysInterface.volTotal[SDEXT2];
    }

    public static int getSdCardFree() {
        return SysInterface.volFree[SDCARD];
    }

    public static int getSdCardTotal() {
        return SysInterface.volTotal[SDCARD];
    }

    // free space of the external sd (ext_sd), the other backup target
    public static int getAltFree() {
        return SysInterface.volFree[EXTSD];
    }

    public static String getSystemFsType() {
        return SysInterface.volFsType[SYSTEM];
    }

    public static String getDataFsType() {
        return SysInterface.volFsType[DATA];
    }

    public static String getCacheFsType() {
        return SysInterface.volFsType[CACHE];
    }

    public static String getSdExtFsType() {
        return SysInterface.volFsType[SDEXT];
    }

    public static String getSdExt2FsType() {
        return SysInterface.volFsType[SDEXT2];
    }

    public static boolean isSdExtMounted() {
        return SysInterface.volPath[SDEXT] != null;
    }

    public static boolean isSdExt2Mounted() {
        return SysInterface.volPath[SDEXT2] != null;
    }

    public static boolean hasSdExt() {
        return SysInterface.volDevice[SDEXT] != null;
    }

    public static boolean hasSdExt2() {
        return SysInterface.volDevice[SDEXT2] != null;
    }

    public static String getSdExtDevice() {
        return SysInterface.volDevice[SDEXT];
    }

    public static String getSdExt2Device() {
        return SysInterface.volDevice[SDEXT2];
    }

    // MB a full backup takes: boot 5, the used space of every partition, wimax 15, plus 50
    public static int getSpaceNeeded() {
        int needed = 5;
        needed += getSystemTotal() - getSystemFree();
        needed += getDataTotal() - getDataFree();
        needed += getCacheTotal() - getCacheFree();
        needed += getSdExtTotal() - getSdExtFree();
        needed += getSdExt2Total() - getSdExt2Free();
        needed += DeviceInfo.hasWimax() ? 15 : 0;
        return needed + 50;
    }

    // true for ext formatted (eMMC) partitions, false for MTD (yaffs2)
    public static boolean isSystemExt() {
        return SysInterface.volFsType[SYSTEM] != null && SysInterface.volFsType[SYSTEM].startsWith("ext");
    }

    // true when /system, /data and /cache are all mounted
    public static boolean canAccessPartitions() {
        return SysInterface.volPath[SYSTEM] != null && SysInterface.volPath[DATA] != null
                && SysInterface.volPath[CACHE] != null;
    }

    // writes the slow reboot helper into the files dir: it syncs and waits before the reboot
    public static void enableRbTool() {
        final File rb = new File(DeviceInfo.getAbsoluteFilesDir() + "/rb");
        try {
            final OutputStream os = new FileOutputStream(rb, false);
            os.write("sync\nsleep 2\nsync\n\"$@\"\n".getBytes());
            os.close();
            rb.setExecutable(true, false);
            SysInterface.rbToolPath = rb.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            SysInterface.rbToolPath = null;
        }
    }

    // 0 reboot to recovery, 1 to bootloader, 2 reboot, 3 hot reboot, 4 power off
    public static boolean performSystemAction(final int action) {
        final String[] args = {"reboot recovery", "reboot bootloader", "reboot", null, "reboot -p"};
        if (action < 0 || action >= args.length)
            return false;
        String cmd;
        if (action == 3) {
            cmd = "killall system_server";
        } else {
            cmd = args[action];
            // the toolbox's reboot passes the reason on
            if (new File(getToolboxPath()).exists())
                cmd = quote(getToolboxPath()) + " " + cmd;
            if (SysInterface.rbToolPath != null)
                cmd = "sh " + quote(SysInterface.rbToolPath) + " " + cmd;
        }
        // the helper is enabled again for each slow reboot
        SysInterface.rbToolPath = null;
        return runCommand(cmd) == 0;
    }

    // ends a command still running before the app exits
    public static void exitProcess() {
        final Process p = SysInterface.process;
        if (p != null)
            p.destroy();
        SysInterface.initialized = false;
    }

    // copies the recovery's last_log to <tmp>/last_log, readable by the app
    public static boolean copyLastLog() {
        final String tmp = DeviceInfo.getTmpDir();
        if (tmp == null)
            return false;
        runCommand("mkdir -p " + quote(tmp) + "; cp " + quote(DeviceInfo.getLastLogPath()) + " " + quote(tmp + "/last_log")
                + " && chmod 666 " + quote(tmp + "/last_log"));
        return new File(tmp + "/last_log").exists();
    }

    // dumps the mount table and the sizes of the volumes into <tmp>/tmp/sys/vol_info
    public static void dumpSystemLogs() {
        final String tmp = DeviceInfo.getTmpDir();
        if (tmp == null)
            return;
        final String dir = tmp + "/tmp/sys";
        String df = "df -k";
        for (int v = 0; v < VOLUMES.length; v++) {
            if (SysInterface.volPath[v] != null)
                df += " " + quote(SysInterface.volPath[v]);
        }
        runCommand("mkdir -p " + quote(dir) + "; mount > " + quote(dir + "/vol_info") + "; " + df + " >> "
                + quote(dir + "/vol_info") + "; chmod -R 777 " + quote(tmp + "/tmp"));
    }

    // the volumes as the app sees them, one line each
    public static String getVolInfoIn() {
        if (!SysInterface.scanned)
            return null;
        final StringBuilder info = new StringBuilder();
        for (int v = 0; v < VOLUMES.length; v++) {
            if (SysInterface.volPath[v] == null)
                continue;
            info.append(VOLUMES[v]).append(' ').append(SysInterface.volDevice[v]).append(' ')
                    .append(SysInterface.volPath[v]).append(' ').append(SysInterface.volFsType[v]).append(' ')
                    .append(SysInterface.volFree[v]).append('/').append(SysInterface.volTotal[v]).append(" MB\n");
        }
        return info.toString();
    }

    public static void cleanSystemLogs() {
        final String tmp = DeviceInfo.getTmpDir();
        if (tmp != null)
            runCommand("rm -rf " + quote(tmp + "/tmp"));
    }

    // su installed in /system (xbin, bin or sbin)
    public static boolean hasTraditionalRoot() {
        return DeviceInfo.getSuPath() != null && DeviceInfo.getSuPath().startsWith("/system/");
    }

    // busybox and toolbox are in the files dir
    public static boolean getBoxesSetup() {
        return new File(DeviceInfo.getAbsoluteFilesDir() + "/busybox").exists()
                && new File(getToolboxPath()).exists();
    }

    // the path and version line of the busybox found
    public static String getBusyboxInfo() {
        final String path = DeviceInfo.getBusyboxPath();
        if (path == null)
            return null;
        final StringBuilder out = new StringBuilder();
        runCommand(quote(path), out);
        final String[] lines = out.toString().split("\n");
        return path + ": " + lines[0];
    }

    // the listing of the shell found
    public static String getShellInfo() {
        final String path = DeviceInfo.getShellPath();
        if (path == null)
            return null;
        final StringBuilder out = new StringBuilder();
        runCommand("ls -l " + quote(path.split(" ")[0]), out);
        return out.toString().trim();
    }

    // the cache path if it is not mounted, null if it is
    public static String getCacheNotMounted() {
        if (!SysInterface.scanned)
            scanVolumes();
        final String cache = DeviceInfo.getCachePartition();
        return isMountPresent(cache) ? null : cache;
    }
}
