/*
 * Collects recovery operations chosen in the app as XML action elements and writes them out as one
 * control document through DeviceInfo. The add methods build each action through startAction,
 * addParam and addCurrentAction, which share the currentAction and currentElement fields, so every
 * action must be started, given its parameters and added before the next one starts. Wipe and
 * format requests only fill the partitions and partitionTypes lists; buildScript turns them into
 * one format action, sets id attributes in a fixed order by action type, and wraps the list in an
 * actions root element. Queue flags, preferences and the boot path are static, so every instance
 * shares them.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class RecoveryScriptBuilder {
    /**
     * Static, so all instances and the static getters share these; the constructor replaces prefs,
     * dataPool and bootPath and clears installQueued.
     */
    private static boolean restoreQueued = false;
    private static boolean installQueued = false;
    private static SharedPreferences prefs = null;
    private static DataPool dataPool;
    private static String bootPath = null;
    /**
     * Per-script request flags, read by the matching getters and cleared by reset.
     */
    private boolean cacheWipeRequested;
    private boolean bootOnly;
    private boolean wipeDalvikRequested;
    private boolean ext4Requested;
    private boolean ext3Requested;
    private boolean factoryResetRequested;
    private boolean bootFound;
    private boolean finished;
    private boolean fixPermissionsRequested;

    /**
     * Actions in the order they were added, welcome first; buildScript appends the format action
     * at the end and sets ids on these elements in place.
     */
    private ArrayList actions = null;
    private Element currentAction = null;
    /**
     * Format action from the last buildScript, kept so a later build can take it out of actions
     * before making a new one.
     */
    private Element formatAction = null;
    private Element currentElement = null;
    private Document document = null;
    private DocumentBuilderFactory factory = null;
    private DocumentBuilder builder = null;
    /**
     * Only the names given to addWipePartition; they are also in partitions, so they reach the
     * format action too.
     */
    private ArrayList extraWipes;
    /**
     * Parallel lists: partitionTypes.get(i) is the format type for partitions.get(i). Both are
     * created together on first use and may hold the same partition twice, e.g. cache from
     * addCacheWipe and again from addExt4Format.
     */
    private ArrayList partitions = null;
    private ArrayList partitionTypes = null;
    /**
     * Null until the first added install and again after reset; getInstallPaths hands out this
     * list itself.
     */
    private ArrayList installPaths = null;
    /**
     * Name of the last backup added, overwritten by each later one.
     */
    private String backupName = null;
    /**
     * Last restore path with everything up to clockworkmod/backup/ cut off, or the whole rewritten
     * path when that part is absent.
     */
    private String restorePath = null;

    /**
     * Sets up an empty DOM document and a script holding only the welcome action. If no
     * DocumentBuilder can be made, the stack trace is printed and it returns early, leaving
     * document null and actions empty.
     */
    public RecoveryScriptBuilder(DataPool mainApplication) {
        prefs = (dataPool = mainApplication).getPreferences();
        bootPath = null;
        finished = false;
        actions = new ArrayList();
        factory = DocumentBuilderFactory.newInstance();
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return;
        }
        document = builder.newDocument();
        installQueued = false;
        addWelcomeAction();
    }

    /**
     * Path of the boot image found by the last successful searchBootPath; null after construction
     * or reset.
     */
    public static String getBootPath() {
        return bootPath;
    }

    /**
     * The welcome action carries the app name and version and the fixed id 0; buildScript never
     * renumbers it, since its type contains none of the words it looks for.
     */
    private void addWelcomeAction() {
        startAction("welcome");
        addParam("name", dataPool.getString(R.string.app_name));
        addParam("version", UpdaterUtils.getVersionName(dataPool));
        currentAction.setAttribute("id", "0");
        addCurrentAction();
    }

    /**
     * Takes whatever currentAction holds, so calling it twice without a new startAction adds the
     * same element twice.
     */
    private void addCurrentAction() {
        actions.add(currentAction);
    }

    /**
     * Appends a child element named elementName with elementText as its text to the action under
     * construction; startAction must have run first, and elementName must be a legal XML name such
     * as sd-ext.
     */
    private void addParam(String elementName, String elementText) {
        currentElement = document.createElement(elementName);

        currentElement.appendChild(document.createTextNode(elementText));

        currentAction.appendChild(currentElement);
    }

    /**
     * Starts a new action with its type child but does not add it to actions. For example
     * startAction("install"), addParam("path", "/sdcard/a.zip"), addCurrentAction yields an action
     * whose type child reads install and whose path child reads /sdcard/a.zip.
     */
    private void startAction(String actionName) {
        currentAction = document.createElement("action");

        currentElement = document.createElement("type");

        currentElement.appendChild(document.createTextNode(actionName));

        currentAction.appendChild(currentElement);
    }

    /**
     * Scans the directory's entries in listing order and stops at the first name containing boot,
     * such as boot.img, storing restorePath + "/" + name in the static bootPath. Returns false for
     * an empty directory, when nothing matches, or when list() returns null for a missing or
     * unreadable directory, since the resulting NullPointerException is caught.
     */
    private static boolean searchBootPath(String restorePath) {
        boolean imgFound = false;
        try {
            File restoreDir = new File(restorePath);
            String[] dirFiles;
            dirFiles = restoreDir.list();

            if (dirFiles.length == 0) {
                return imgFound;
            }

            for (String fileName : dirFiles) {
                if (fileName == null) break;
                imgFound = fileName.matches(".*boot.*");
                if (imgFound) {
                    bootPath = restorePath + "/" + fileName;
                    break;
                }
            }
        } catch (Exception e) {
            // this will happen if the folder is inaccessible
        }

        return imgFound;
    }

    /**
     * Returns false as soon as any entry name contains system, data, cache, sd or wimax, and for
     * an empty directory; otherwise true. A directory holding only boot.img gives true, one with
     * system.ext4.tar gives false. An unlistable directory also gives true, because the caught
     * exception falls through to the final return.
     */
    private static boolean hasNoStandardPartitions(String restorePath) {
        try {
            File restoreDir = new File(restorePath);
            String[] dirFiles;
            dirFiles = restoreDir.list();

            if (dirFiles.length == 0) {
                return false;
            }

            for (String fileName : dirFiles) {
                if (fileName == null) break;
                if (fileName.matches(".*system.*") || fileName.matches(".*data.*") || fileName.matches(".*cache.*")
                        || fileName.matches(".*sd.*") || fileName.matches(".*wimax.*")) {
                    return false;
                }
            }
        } catch (Exception e) {
            // this will happen if the folder is inaccessible
        }

        return true;
    }

    public static boolean isInstallQueued() {
        return installQueued;
    }

    public static boolean isRestoreQueued() {
        return restoreQueued;
    }

    /**
     * Clears every request, path and flag, the static queue flags and bootPath included, and adds
     * a fresh welcome action so the script starts over at id 0. The document keeps its old root
     * until the next buildScript removes it.
     */
    public final void reset() {
        actions.clear();
        if (partitions != null) {
            partitions.clear();
            partitionTypes.clear();
        }
        installQueued = false;
        if (installPaths != null) {
            installPaths.clear();
        }
        installPaths = null;
        backupName = null;
        restorePath = null;
        wipeDalvikRequested = false;
        factoryResetRequested = false;
        cacheWipeRequested = false;
        finished = false;
        fixPermissionsRequested = false;
        ext4Requested = false;
        ext3Requested = false;
        restoreQueued = false;
        bootFound = false;
        bootPath = null;
        if (extraWipes != null) {
            extraWipes.clear();
        }
        addWelcomeAction();
    }

    // discards the script and the control file written from it
    public final void cleanup() {
        reset();
        DeviceInfo.clearControlFile();
    }

    /**
     * Queues a custom restore of the partitions chosen in options, a map from the dialog label
     * strings to Boolean selections.
     */
    public final void addRestore(String restorePath, HashMap options) {
        String changedValue;
        Matcher matcher;
        Pattern pattern;
        // Only sets bootPath as a side effect; the result is not used here.
        searchBootPath(restorePath);

        UpdaterUtils.applySavedLanguage(dataPool);

        // Rewrites a /mnt/sdcard/ path: /mnt/sdcard/backup/x becomes /internal_sdcard/backup/x
        // when DeviceInfo.isUseExtSd() is true, else /sdcard/backup/x; other paths pass unchanged.
        pattern = Pattern.compile("^/mnt/sdcard/(.*)");
        matcher = pattern.matcher(restorePath);
        if (matcher.find()) {
            if(DeviceInfo.isUseExtSd()) {
                changedValue = "/internal_sdcard/" + matcher.group(1);
            } else {
                changedValue = "/sdcard/" + matcher.group(1);
            }
            restorePath = changedValue;
        }

        startAction("restore");
        addParam("mode", "custom");
        addParam("path", restorePath);

        // add md5dis when app_restore_checkmd5_inapp is set
        if (prefs.getBoolean("app_restore_checkmd5_inapp", true)) addParam("md5dis", "true");

        // set inapp_boot flag
        if (prefs.getBoolean("ext_system_device_son", false)) addParam("inapp_boot", "true");

        // bootOnly stays true when only boot, or nothing, is selected; any other chosen partition
        // clears it.
        bootOnly = true;
        // An option counts only when its key is present and maps to Boolean true; a missing key or
        // false adds nothing, while a null or non-Boolean value throws on the cast or unboxing.
        if (options.containsKey(dataPool.getString(R.string.restore_dlg_boot)))
            if ((Boolean) options.get(dataPool.getString(R.string.restore_dlg_boot))) {
                addParam("boot", "true");
                bootFound = true;
            }

        if (options.containsKey(dataPool.getString(R.string.restore_dlg_system)))
            if ((Boolean) options.get(dataPool.getString(R.string.restore_dlg_system))) {
                bootOnly = false;
                addParam("system", "true");
            }

        if (options.containsKey(dataPool.getString(R.string.restore_dlg_data)))
            if ((Boolean) options.get(dataPool.getString(R.string.restore_dlg_data))) {
                bootOnly = false;
                addParam("data", "true");
            }

        if (options.containsKey(dataPool.getString(R.string.restore_dlg_cache)))
            if ((Boolean) options.get(dataPool.getString(R.string.restore_dlg_cache))) {
                bootOnly = false;
                addParam("cache", "true");
            }

        if (options.containsKey(dataPool.getString(R.string.restore_dlg_sdext)))
            if ((Boolean) options.get(dataPool.getString(R.string.restore_dlg_sdext))) {
                bootOnly = false;
                addParam("sd-ext", "true");
            }

        if (options.containsKey(dataPool.getString(R.string.restore_dlg_sdext2)))
            if ((Boolean) options.get(dataPool.getString(R.string.restore_dlg_sdext2))) {
                bootOnly = false;
                addParam("sd-ext2", "true");
            }

        if (options.containsKey(dataPool.getString(R.string.restore_dlg_wimax)))
            if ((Boolean) options.get(dataPool.getString(R.string.restore_dlg_wimax))) {
                bootOnly = false;
                addParam("wimax", "true");
            }

        addCurrentAction();
        // Static flag, read through isRestoreQueued by any caller until reset.
        restoreQueued = true;

        // Keeps the part after /clockworkmod/backup/ for getRestorePath, e.g.
        // /sdcard/clockworkmod/backup/mybackup gives mybackup.
        pattern = Pattern.compile("^.*/clockworkmod/backup/(.*)");
        matcher = pattern.matcher(restorePath);
        if (matcher.find()) {
            this.restorePath = matcher.group(1);
        } else
            this.restorePath = restorePath;
    }

    /**
     * Queues a custom backup into clockworkmod/backup/backupName under /internal_sdcard or
     * /sdcard, following isUseExtSd, with a true parameter for each selected partition; ids come
     * from buildScript.
     */
    public final void addBackup(String backupName, boolean boot, boolean system, boolean data, boolean cache,
            boolean sdext, boolean sdext2, boolean wimax) {
        startAction("backup");
        addParam("mode", "custom");
        if(DeviceInfo.isUseExtSd()) {
            addParam("path", "/internal_sdcard/clockworkmod/backup/" + backupName);
        } else {
            addParam("path", "/sdcard/clockworkmod/backup/" + backupName);
        }
        if (boot) addParam("boot", "true");
        if (system) {
            addParam("system", "true");
        }
        if (data) {
            addParam("data", "true");
        }
        if (cache) {
            addParam("cache", "true");
        }
        if (sdext) {
            addParam("sd-ext", "true");
        }
        if (sdext2) {
            addParam("sd-ext2", "true");
        }
        if (wimax) {
            addParam("wimax", "true");
        }
        addCurrentAction();
        this.backupName = backupName;
    }

    /**
     * Queues an install of aPath unless a queued action already names it, and returns whether an
     * action was added.
     */
    public final boolean addInstall(String aPath) {
        boolean variable = false;
        String elemText = null;
        boolean hasAction = false;
        String changedValue = "";

        String path = aPath;
        // the path is rewritten to the recovery's card path before it is compared with the stored ones
        Pattern pattern = Pattern.compile(".*sdcard/(.*)");
        Matcher matcher = pattern.matcher(path);
        // The greedy .* takes the last sdcard/ in the path, so /mnt/sdcard/a.zip and
        // /internal_sdcard/a.zip both become /sdcard/a.zip, or /internal_sdcard/a.zip when
        // isUseExtSd() is true.
        if (matcher.find()) {
            if(DeviceInfo.isUseExtSd()) {
                changedValue = "/internal_sdcard/" + matcher.group(1);
            } else {
                changedValue = "/sdcard/" + matcher.group(1);
            }
            path = changedValue;
        }

        // Duplicate check against the first path child of every queued action, backups and
        // restores included. It is a substring test, so a new path contained in an existing path
        // counts as already queued. Actions without a path, such as welcome, keep elemText from
        // the previous action, which was already checked and did not match.
        if(actions != null && !actions.isEmpty()) {
            for (int i = 0; i < actions.size(); i++) {
                if(((Element)actions.get(i)).getElementsByTagName("path").getLength() > 0) {
                    elemText = ((Element)actions.get(i)).getElementsByTagName("path").item(0).getTextContent();
                }
                if (elemText != null) {
                    if(elemText.contains(path)) {
                        hasAction = true;
                        break;
                    }   
                }
            }
        }
        
        // installQueued is static and stays true until a reset or a new builder.
        if(hasAction == false) {
            startAction("install");
            addParam("path", path);
            addCurrentAction();
            variable = true;
            if (installPaths == null) installPaths = new ArrayList();
            installPaths.add(path);
            installQueued = true;
        }
        return variable;
    }

    public final void addWipeDalvik() {
        startAction("wipe_dalvik");
        addCurrentAction();
        wipeDalvikRequested = true;
    }

    /**
     * Adds no action now; the partition goes into buildScript's format action with type native,
     * and into extraWipes for getExtraWipes. Repeated names are kept twice.
     */
    public final void addWipePartition(String partitionName) {
        if(extraWipes == null) { extraWipes = new ArrayList(); }
        extraWipes.add(partitionName);

        if (partitions == null) {
            partitions = new ArrayList();
            partitionTypes = new ArrayList();
        }

        partitions.add(partitionName);
        partitionTypes.add("native");
    }

    /**
     * Like addBackup but always targets the ext_sd folder under /internal_sdcard, whatever
     * isUseExtSd returns.
     */
    public final void addBackupSd(String backupName, boolean boot, boolean system, boolean data, boolean cache,
            boolean sdext, boolean sdext2, boolean wimax) {
        startAction("backup");
        addParam("mode", "custom");
        addParam("path", "/internal_sdcard/ext_sd/clockworkmod/backup/" + backupName);
        if (boot) {
            addParam("boot", "true");
        }
        if (system) {
            addParam("system", "true");
        }
        if (data) {
            addParam("data", "true");
        }
        if (cache) {
            addParam("cache", "true");
        }
        if (sdext) {
            addParam("sd-ext", "true");
        }
        if (sdext2) {
            addParam("sd-ext2", "true");
        }
        if (wimax) {
            addParam("wimax", "true");
        }
        addCurrentAction();
        this.backupName = backupName;
    }

    /**
     * Full-mode backup with no partition parameters, to the same folder rule as addBackup.
     */
    public final void addFullBackup(String backupName) {
        startAction("backup");
        addParam("mode", "full");
        if(DeviceInfo.isUseExtSd()) {
            addParam("path", "/internal_sdcard/clockworkmod/backup/" + backupName);
        } else {
            addParam("path", "/sdcard/clockworkmod/backup/" + backupName);
        }
        addCurrentAction();
        this.backupName = backupName;
    }

    /**
     * Builds and writes the control file and returns what writeControlFile reports, or false. Ids
     * after the backups follow type order, not the order of adding: format, factory_reset,
     * wipe_dalvik, restore, install, fix_permissions, finish. For welcome, backup, install,
     * install, finish plus a cache wipe, the ids come out 0, 1, 3, 4, 5, with the format action at
     * 2.
     */
    public final boolean buildScript() {
        boolean variable = false;
        int idCount = 1;
        // a script built before is taken down, so that the shared builder can build again
        if (document.getDocumentElement() != null) {
            document.removeChild(document.getDocumentElement());
            // Without this the earlier format action would stay in actions next to the new one
            // built below from partitions.
            actions.remove(formatAction);
        }
        // every backup action gets id 1, the following actions are numbered from 2 on
        for (int i = 0; i < actions.size(); i++) {
            String elemText = ((Element) actions.get(i)).getElementsByTagName("type").item(0).getTextContent();
            if (elemText != null) {
                if (elemText.contains("backup")) {
                    ((Element) actions.get(i)).setAttribute("id", "1");
                    idCount = 2;
                }
            }
        }

        if (partitions != null) {
            if (!partitions.isEmpty()) {
                startAction("format");

                for (int i = 0; i < partitions.size(); i++) {
                    // Each partition becomes a child element named after it with its type as text,
                    // e.g. a cache element reading native.
                    addParam((String) partitions.get(i), (String) partitionTypes.get(i));
                }
                // Numbered right after the backups, or 1 when there are none, and appended last in
                // actions, so document order and id order differ.
                currentAction.setAttribute("id", String.valueOf(idCount));
                addCurrentAction();
                formatAction = currentAction;
                idCount++;
            }
        }

        for (int i = 0; i < actions.size(); i++) {
            String elemText = ((Element) actions.get(i)).getElementsByTagName("type").item(0).getTextContent();
            if (elemText != null) {
                if (elemText.contains("factory_reset")) {
                    ((Element) actions.get(i)).setAttribute("id", String.valueOf(idCount));
                    idCount++;
                }
            }
        }

        for (int i = 0; i < actions.size(); i++) {
            String elemText = ((Element) actions.get(i)).getElementsByTagName("type").item(0).getTextContent();
            if (elemText != null) {
                if (elemText.contains("wipe_dalvik")) {
                    ((Element) actions.get(i)).setAttribute("id", String.valueOf(idCount));
                    idCount++;
                }
            }
        }

        for (int i = 0; i < actions.size(); i++) {
            String elemText = ((Element) actions.get(i)).getElementsByTagName("type").item(0).getTextContent();
            if (elemText != null) {
                if (elemText.contains("restore")) {
                    ((Element) actions.get(i)).setAttribute("id", String.valueOf(idCount));
                    idCount++;
                }
            }
        }

        for (int i = 0; i < actions.size(); i++) {
            String elemText = ((Element) actions.get(i)).getElementsByTagName("type").item(0).getTextContent();
            if (elemText != null) {
                if (elemText.contains("install")) {
                    // An install keeps an id it already has, such as one set by an earlier build,
                    // and the counter skips it.
                    if (!((Element) actions.get(i)).hasAttribute("id")) {
                        ((Element) actions.get(i)).setAttribute("id", String.valueOf(idCount));
                        idCount++;
                    }
                }
            }
        }

        for (int i = 0; i < actions.size(); i++) {
            String elemText = ((Element) actions.get(i)).getElementsByTagName("type").item(0).getTextContent();
            if (elemText != null) {
                if (elemText.contains("fix_permissions")) {
                    ((Element) actions.get(i)).setAttribute("id", String.valueOf(idCount));
                    idCount++;
                }
            }
        }

        for (int i = 0; i < actions.size(); i++) {
            String elemText = ((Element) actions.get(i)).getElementsByTagName("type").item(0).getTextContent();
            if (elemText != null) {
                if (elemText.contains("finish")) {
                    ((Element) actions.get(i)).setAttribute("id", String.valueOf(idCount));
                    idCount++;
                }
            }
        }

        currentAction = document.createElement("actions");

        // appendChild moves each action out of the removed old root, if any, into the new one, in
        // list order.
        for (int i = 0; i < actions.size(); i++) {
            currentAction.appendChild((Node) actions.get(i));
        }

        document.appendChild(currentAction);

        // The previous control file is cleared before writing; with no actions nothing new is
        // written and false is returned.
        DeviceInfo.clearControlFile();

        if(!actions.isEmpty()) {
            variable = DeviceInfo.writeControlFile(document);
        }
        return variable;
    }

    /**
     * Adds at most one finish action per script, with stay set to true; reset allows another.
     */
    public final void addFinish() {
        if (!finished) {
            finished = true;
            startAction("finish");
            addParam("stay", "true");
            addCurrentAction();
        }
    }

    /**
     * Full-mode counterpart of addBackupSd, using the same ext_sd folder.
     */
    public final void addFullBackupSd(String backupName) {
        startAction("backup");
        addParam("mode", "full");
        addParam("path", "/internal_sdcard/ext_sd/clockworkmod/backup/" + backupName);
        addCurrentAction();
        this.backupName = backupName;
    }

    public final void addFixPermissions() {
        startAction("fix_permissions");
        addCurrentAction();
        fixPermissionsRequested = true;
    }

    /**
     * Queues a full restore. Unlike addRestore, it stores the boot scan in bootFound and sets
     * bootOnly from hasNoStandardPartitions, both on the directory as given, before the path is
     * rewritten.
     */
    public final void addFullRestore(String restorePath) {
        String changedValue;
        Matcher matcher;
        Pattern pattern;
        bootFound = searchBootPath(restorePath);
        bootOnly = hasNoStandardPartitions(restorePath);

        pattern = Pattern.compile("^/mnt/sdcard/(.*)");
        UpdaterUtils.applySavedLanguage(dataPool);

        matcher = pattern.matcher(restorePath);
        if (matcher.find()) {
            if(DeviceInfo.isUseExtSd()) {
                changedValue = "/internal_sdcard/" + matcher.group(1);
            } else {
                changedValue = "/sdcard/" + matcher.group(1);
            }
            restorePath = changedValue;
        }

        startAction("restore");
        addParam("mode", "full");
        addParam("path", restorePath);

        // add md5dis when app_restore_checkmd5_inapp is set
        if (prefs.getBoolean("app_restore_checkmd5_inapp", true)) addParam("md5dis", "true");

        // set inapp_boot flag
        if (prefs.getBoolean("ext_system_device_son", false)) addParam("inapp_boot", "true");

        addCurrentAction();
        restoreQueued = true;
        // Same trimming as in addRestore, but this pattern needs no slash before clockworkmod.
        pattern = Pattern.compile(".*clockworkmod/backup/(.*)");
        matcher = pattern.matcher(restorePath);
        if (matcher.find()) {
            this.restorePath = matcher.group(1);
        } else
            this.restorePath = restorePath;
    }

    /**
     * Marks ext3 formatting and queues partitions for buildScript's format action only when
     * DeviceInfo.isVersionNewer accepts the given string; otherwise just the flag is set. sd-ext
     * and sd-ext2 are added as ext3 when sd-ext is mounted; system, data and cache get ext3 when
     * SysInterface.isSystemExt() is true and native otherwise.
     */
    public final void addExt3Format() {
        ext3Requested = true;
        if (partitions == null) {
            partitions = new ArrayList();
            partitionTypes = new ArrayList();
        }

        if (DeviceInfo.isVersionNewer("213.4.0")) {
            if (SysInterface.isSdExtMounted()) {
                partitions.add("sd-ext");
                partitionTypes.add("ext3");
                partitions.add("sd-ext2");
                partitionTypes.add("ext3");
            }

            if (SysInterface.isSystemExt()) {
                partitions.add("system");
                partitionTypes.add("ext3");

                partitions.add("data");
                partitionTypes.add("ext3");

                partitions.add("cache");
                partitionTypes.add("ext3");
            } else {
                partitions.add("system");
                partitionTypes.add("native");

                partitions.add("data");
                partitionTypes.add("native");

                partitions.add("cache");
                partitionTypes.add("native");
            }
        }
    }

    /**
     * Same scheme as addExt3Format with ext4, plus boot, which is formatted native in both
     * branches.
     */
    public final void addExt4Format() {
        ext4Requested = true;
        if (partitions == null) {
            partitions = new ArrayList();
            partitionTypes = new ArrayList();
        }

        if (DeviceInfo.isVersionNewer("213.4.0")) {
            if (SysInterface.isSdExtMounted()) {
                partitions.add("sd-ext");
                partitionTypes.add("ext4");
                partitions.add("sd-ext2");
                partitionTypes.add("ext4");
            }

            if (SysInterface.isSystemExt()) {
                partitions.add("system");
                partitionTypes.add("ext4");

                partitions.add("data");
                partitionTypes.add("ext4");

                partitions.add("cache");
                partitionTypes.add("ext4");

                partitions.add("boot");
                partitionTypes.add("native");
            } else {
                partitions.add("system");
                partitionTypes.add("native");

                partitions.add("data");
                partitionTypes.add("native");

                partitions.add("cache");
                partitionTypes.add("native");

                partitions.add("boot");
                partitionTypes.add("native");
            }
        }
    }

    /**
     * No parameters; buildScript numbers it right after the format action.
     */
    public final void addFactoryReset() {
        startAction("factory_reset");
        addCurrentAction();
        factoryResetRequested = true;
    }

    /**
     * Only queues cache with type native for the format action; no action element exists until
     * buildScript.
     */
    public final void addCacheWipe() {
        if (partitions == null) {
            partitions = new ArrayList();
            partitionTypes = new ArrayList();
        }

        partitions.add("cache");
        partitionTypes.add("native");
        cacheWipeRequested = true;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * True once any backup has been added since the last reset.
     */
    public final boolean hasBackup() {
        boolean retval = false;
        if (backupName != null) {
            retval = true;
        }
        return retval;
    }

    public final boolean hasRestorePath() {
        boolean retval = false;
        if (restorePath != null) {
            retval = true;
        }
        return retval;
    }

    public final boolean hasInstallPaths() {
        return installPaths != null && !installPaths.isEmpty();
    }

    /**
     * Returns the live list, not a copy, or null when no install is queued.
     */
    public final ArrayList getInstallPaths() {
        return installPaths;
    }

    public final boolean isExt4Requested() {
        return ext4Requested;
    }

    public final boolean isExt3Requested() {
        return ext3Requested;
    }

    public final boolean isFactoryResetRequested() {
        return factoryResetRequested;
    }

    public final boolean isFixPermissionsRequested() {
        return fixPermissionsRequested;
    }

    public final boolean isWipeDalvikRequested() {
        return wipeDalvikRequested;
    }

    public final boolean isCacheWipeRequested() {
        return cacheWipeRequested;
    }

    public final String getBackupName() {
        return backupName;
    }

    public final String getRestorePath() {
        return restorePath;
    }

    /**
     * Null until addWipePartition first runs; reset empties it.
     */
    public final ArrayList getExtraWipes() {
        return extraWipes;
    }

    /**
     * Set by addRestore only when the boot option is selected, by addFullRestore from the
     * directory scan, and cleared by reset.
     */
    public final boolean isBootFound() {
        return bootFound;
    }
}
