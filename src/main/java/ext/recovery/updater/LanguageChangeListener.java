package ext.recovery.updater;

import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Locale;

final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {

    final MainSettings settings;
    private final ListPreference listPreference;

    LanguageChangeListener(MainSettings settings, ListPreference listPreference) {
        this.settings = settings;
        this.listPreference = listPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Locale k = new Locale(newValue.toString());
        String s = k.getDisplayLanguage();
        if(s != null) {
            this.listPreference.setSummary(s);
        } else {
            this.listPreference.setSummary(newValue.toString());
        }
        return true;
    }
}
