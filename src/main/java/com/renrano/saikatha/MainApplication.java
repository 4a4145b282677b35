/*
 * Sets a static handle to the running Application so code without a Context can reach it. Then,
 * whenever no file exists at the database path, it creates that folder and copies the shipped
 * database in through DatabaseHelper. A failed copy is only printed, so startup carries on without
 * the file.
 */
package com.renrano.saikatha;

import android.app.Application;

import com.renrano.saikatha.db.DatabaseHelper;

import java.io.File;
import java.io.IOException;

/**
 * The app's start: keeps the instance for the screens and copies the prebuilt database from the
 * assets on the first run.
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        File database = getDatabasePath(dbHelper.getDatabaseName());
        if (!database.exists()) {
            database.getParentFile().mkdirs();
            try {
                dbHelper.copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
