package ext.recovery.updater;

import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * Stores the picked colour for row one under "color_row1" in the app's shared preferences.
 */
final class Row1ColorChangeListener implements Preference.OnPreferenceChangeListener {

    final MainSettings settings;

    Row1ColorChangeListener(MainSettings settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = ((DataPool) settings.getApplication()).getPreferences().edit();
        // newValue must be the decimal text of an int; any other text throws
        // NumberFormatException.
        int color = Integer.valueOf(String.valueOf(newValue));
        String colorString = ColorPickerPreference.toColorString(color);
        // The int goes through ColorPickerPreference's string form and back before it is stored.
        editor.putInt("color_row1", ColorPickerPreference.parseColorString(colorString));
        // commit() writes synchronously, and returning true lets the preference keep its value
        // too.
        editor.commit();
        return true;
    }
}
