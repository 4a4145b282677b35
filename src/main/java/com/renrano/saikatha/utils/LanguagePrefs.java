/*
 * Persists the language code as one serialized String in a private app file that each save
 * overwrites. Break settings are read lazily from AppUtils.settings, which is filled from the
 * properties file on first use. load throws FileNotFoundException if save has never run, so
 * callers must handle the first start.
 */
package com.renrano.saikatha.utils;

import android.content.Context;

import com.renrano.saikatha.MainApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The chosen language, kept in the app's files, and the break settings shipped in
 * assets/settings.properties.
 */
public class LanguagePrefs {
    private static final String LANGUAGE_FILE = "language";

    public static void save(String lang) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(
                MainApplication.getInstance().openFileOutput(LANGUAGE_FILE, Context.MODE_PRIVATE));
        try {
            out.writeObject(lang);
        } finally {
            out.close();
        }
    }

    public static String load() throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(
                MainApplication.getInstance().openFileInput(LANGUAGE_FILE));
        try {
            return (String) in.readObject();
        } finally {
            in.close();
        }
    }

    /** Milliseconds; also read before MainActivity.onCreate has set AppUtils.settings. */
    public static long getBreakDuration() {
        // A missing key makes getProperty return null, and parseLong(null) throws
        // NumberFormatException.
        return Long.parseLong(setting("break_duration"));
    }

    public static String getBreakMode() {
        return setting("break_mode");
    }

    private static String setting(String name) {
        // Filled once into the shared field, so later reads here and elsewhere reuse the same
        // Properties object.
        if (AppUtils.settings == null)
            AppUtils.settings = AppUtils.loadSettings();
        return AppUtils.settings.getProperty(name);
    }
}
