package ext.recovery.updater;

import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Locale;

/**
 * Sets the language list's summary to the human-readable name of the chosen language code.
 */
final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {

    final MainSettings settings;
    private final ListPreference listPreference;

    LanguageChangeListener(MainSettings settings, ListPreference listPreference) {
        this.settings = settings;
        this.listPreference = listPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is taken as a language code; for example, "de" under an English default
        // locale gives the display name "German".
        Locale locale = new Locale(newValue.toString());
        String language = locale.getDisplayLanguage();
        // If no display name comes back, the raw code is shown instead.
        if(language != null) {
            this.listPreference.setSummary(language);
        } else {
            this.listPreference.setSummary(newValue.toString());
        }
        // Returning true lets the preference store the new value.
        return true;
    }
}
