/*
 * Loads and saves a DisplaySettings object as four entries in the SharedPreferences store that
 * AppConfig supplies. load and save use the same keys, so a saved object reads back with the same
 * values.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.DisplaySettings;
import app.support.AppConfig;

/**
 * Reads and writes display preferences from the application preference store.
 */
public final class DisplayPreferences {
    private SharedPreferences preferences;
    public DisplayPreferences(Context context) {
        preferences = AppConfig.getPreferences(context);
    }

    public DisplaySettings load() {
        DisplaySettings settings = new DisplaySettings();
        settings.setUpdateDate(preferences.getString("updateDate", ""));
        // Missing keys default to 0.0f, not the 1.0f a fresh DisplaySettings holds, so a store
        // that was never saved yields zero scales.
        settings.setScaleX(preferences.getFloat("scaleX", 0.0f));
        settings.setScaleY(preferences.getFloat("scaleY", 0.0f));
        settings.setScaledDensity(preferences.getFloat("scaledDensity", 0.0f));
        return settings;
    }

    public void save(DisplaySettings settings) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("updateDate", settings.getUpdateDate());
        editor.putFloat("scaleX", settings.getScaleX());
        editor.putFloat("scaleY", settings.getScaleY());
        editor.putFloat("scaledDensity", settings.getScaledDensity());
        // Commit to disk
        editor.commit();
    }
}
