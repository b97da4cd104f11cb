/*
 * Loads the recovery install options from shared preferences, lets a dialog toggle them by index,
 * and writes them back. load picks either four basic options or ten advanced ones and reads each
 * checked state from the preference with the same key. setChoice and unset change the option
 * objects, getCheckedStates copies their states into the shared checked array, and save commits
 * every loaded option. The option map holds the state; the checked array is refreshed only by
 * load, unset and getCheckedStates.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Options are keyed by preference key in insertion order. Every index used by setChoice, indexOf,
 * getLabels and getCheckedStates follows that order. load must run first, since options is null
 * until then.
 */
public final class RecoveryOptions {
    /**
     * Maps each preference key to its RecoveryOption; null until load runs, empty after reset.
     */
    private LinkedHashMap options;
    private DataPool pool = null;
    private SharedPreferences prefs = null;
    private boolean advanced = false;
    /**
     * Sized to the option count at load time, 4 or 10, and returned by getCheckedStates.
     */
    private boolean[] checked = null;

    public RecoveryOptions(DataPool dataPool) {
        this.pool = dataPool;
    }

    /**
     * Keys that were not loaded count as unset, for example recovery_stay in basic mode.
     */
    public final Boolean isOptionSet(String key) {
        if (this.options.containsKey(key)) {
            return Boolean.valueOf(((RecoveryOption) this.options.get(key)).checked.booleanValue());
        }
        return Boolean.valueOf(false);
    }

    public final void load() {
        this.options = new LinkedHashMap();
        this.prefs = this.pool.getPreferences();
        // Advanced options need both the app_use_advanced_mode preference and
        // DeviceInfo.isVersionNewer("213.4.0") to be true; otherwise only the four basic options
        // load.
        if (this.prefs.getBoolean("app_use_advanced_mode", false) && DeviceInfo.isVersionNewer("213.4.0")) {
            this.advanced = true;
            this.options.put("recovery_install_backup_current", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_backup_current), this.prefs.getBoolean("recovery_install_backup_current", false)));
            this.options.put("recovery_install_superwipe_ext3", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_superwipe_ext3), this.prefs.getBoolean("recovery_install_superwipe_ext3", false)));
            this.options.put("recovery_install_superwipe_ext4", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_superwipe_ext4), this.prefs.getBoolean("recovery_install_superwipe_ext4", false)));
            this.options.put("recovery_install_format_system", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_format) + " system", this.prefs.getBoolean("recovery_install_format_system", false)));
            this.options.put("recovery_install_wipe_data", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_wipe_data), this.prefs.getBoolean("recovery_install_wipe_data", false)));
            this.options.put("recovery_dlg_format_cache", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_format_cache), this.prefs.getBoolean("recovery_dlg_format_cache", false)));
            this.options.put("recovery_install_wipe_dalvik", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_wipe_dalvik), this.prefs.getBoolean("recovery_install_wipe_dalvik", false)));
            this.options.put("recovery_dlg_fix", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_fix), this.prefs.getBoolean("recovery_dlg_fix", false)));
            this.options.put("recovery_install_show_md5", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_showmd5), this.prefs.getBoolean("recovery_install_show_md5", false)));
            this.options.put("recovery_stay", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_stay), this.prefs.getBoolean("recovery_stay", false)));
        } else {
            this.advanced = false;
            this.options.put("recovery_install_backup_current", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_backup_current), this.prefs.getBoolean("recovery_install_backup_current", false)));
            this.options.put("recovery_install_wipe_data", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_wipe_data), this.prefs.getBoolean("recovery_install_wipe_data", false)));
            this.options.put("recovery_dlg_format_cache", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_format_cache), this.prefs.getBoolean("recovery_dlg_format_cache", false)));
            this.options.put("recovery_install_wipe_dalvik", new RecoveryOption(this.pool.getString(R.string.recovery_dlg_wipe_dalvik), this.prefs.getBoolean("recovery_install_wipe_dalvik", false)));
        }
        // In basic mode the indexes are 0 for backup, 1 for wipe data, 2 for format cache and 3
        // for wipe dalvik.
        this.checked = new boolean[this.options.size()];
        int index = 0;
        for (Map.Entry entry : (Set<Map.Entry>) this.options.entrySet()) {
            this.checked[index] = ((RecoveryOption) entry.getValue()).checked.booleanValue();
            index++;
        }
    }

    /**
     * Walks the entries, counting up to idx. An index at or past the size, or a negative one,
     * changes nothing. The checked array is not touched here.
     */
    public final void setChoice(int idx, boolean check) {
        if (idx >= this.options.size()) {
            return;
        }
        int counter = 0;
        Iterator it = this.options.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (counter == idx) {
                ((RecoveryOption) entry.getValue()).setChecked(check);
            }
            counter++;
        }
    }

    /**
     * Each loaded option is written under its own key and committed once; keys not loaded in this
     * mode keep their stored values.
     */
    public final void save(SharedPreferences.Editor apply) {
        Iterator it = this.options.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            apply.putBoolean((String) entry.getKey(), ((RecoveryOption) entry.getValue()).checked.booleanValue());
        }
        apply.commit();
    }

    /**
     * A missing key also returns 0, the index of the first option, so the result alone can't show
     * whether the key exists. In advanced mode, recovery_install_wipe_data gives 4.
     */
    public final int indexOf(String key) {
        if (!this.options.containsKey(key)) {
            return 0;
        }
        int counter = 0;
        Iterator it = this.options.entrySet().iterator();
        while (it.hasNext()) {
            if (((String) ((Map.Entry) it.next()).getKey()).contentEquals(key)) {
                return counter;
            }
            counter++;
        }
        return 0;
    }

    /**
     * Builds a new array on each call, so the returned labels are not tied to later changes.
     */
    public final CharSequence[] getLabels() {
        CharSequence[] temp = new CharSequence[this.options.size()];
        int counter = 0;
        Iterator it = this.options.entrySet().iterator();
        while (it.hasNext()) {
            temp[counter] = ((RecoveryOption) ((Map.Entry) it.next()).getValue()).label;
            counter++;
        }
        return temp;
    }

    public final void unset(String key) {
        if (this.options.containsKey(key)) {
            ((RecoveryOption) this.options.get(key)).setChecked(false);
            // Keeps the checked array in step with the option, which setChoice does not do.
            this.checked[indexOf(key)] = false;
        }
    }

    /**
     * Returns the field itself, not a copy, so an array a caller got earlier also shows the
     * refresh.
     */
    public final boolean[] getCheckedStates() {
        int index = 0;
        for (Map.Entry entry : (Set<Map.Entry>) this.options.entrySet()) {
            this.checked[index] = ((RecoveryOption) entry.getValue()).checked.booleanValue();
            index++;
        }
        return this.checked;
    }

    /**
     * Reports the mode chosen by the last load.
     */
    public final boolean isEnabled() {
        return this.advanced;
    }

    /**
     * The checked array is kept. After clearing, setChoice ignores every index until load runs
     * again.
     */
    public final void reset() {
        // The null check lets reset run before load.
        if (this.options != null) {
            this.options.clear();
        }
    }
}
