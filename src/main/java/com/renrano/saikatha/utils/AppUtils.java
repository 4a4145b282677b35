/*
 * Holds process-wide static state that the activities read and write directly: device ids, the
 * active and leave flags, the settings and one interstitial. init must run before BreakTask,
 * because BreakTask broadcasts through the stored appContext. loadInterstitial must run before a
 * break for an ad to show. The break cycle is coordinated through MainActivity's static timer and
 * flags and through local "mainactivity" and "refresh" broadcasts.
 */
package com.renrano.saikatha.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.renrano.saikatha.MainApplication;
import com.renrano.saikatha.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import ads.StandInAd;

/** State shared by the screens, the language, the ads and the app's leave bookkeeping. */
public class AppUtils {
    public static final String LANG_ENGLISH = "en";
    public static final String LANG_HINDI = "hi";

    public static String imei1 = "";
    public static String imei2 = "";
    public static boolean appActive;
    public static int leaveState;
    public static boolean adAllowed;
    public static boolean screenVisible;
    public static Properties settings;

    private static Context appContext;
    private static StandInAd.Interstitial interstitial;

    /** The shipped assets/settings.properties. */
    public static Properties loadSettings() {
        Properties properties = new Properties();
        try {
            InputStream in = MainApplication.getInstance().getAssets().open("settings.properties");
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Rethrown unchecked so callers such as LanguagePrefs need no try block; a missing or
            // unreadable file stops the caller at once.
            throw new IllegalStateException(e);
        }
        return properties;
    }

    /** Marks the app active and sends "refresh" whenever the network comes back. */
    public static void init(Context context) {
        appActive = true;
        // A repeated call with the same Context only resets appActive. A different Context
        // registers a further receiver, and nothing here unregisters the earlier one.
        if (appContext == context)
            return;
        appContext = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isNetworkAvailable(context))
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refresh"));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void handleAppLeave() {
        // The countdown is cancelled on every leave, but appActive and leaveState change only on
        // the first leave after init, so a second home press does not count twice.
        if (MainActivity.breakTimer != null)
            MainActivity.breakTimer.cancel();
        if (appActive) {
            appActive = false;
            leaveState = 1;
        }
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly as the package counts. A null list from the system
                // means not in the foreground.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName()))
                    return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void applyLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = MainApplication.getInstance().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void loadBanner(int slot, LinearLayout layout, Context context) {
        // Clearing first leaves exactly one banner in the slot after each reload.
        layout.removeAllViews();
        layout.addView(StandInAd.banner(context, slot));
    }

    public static void loadInterstitial(int slot, Context context) {
        // Keeps the application context, so the stored object holds no activity; each call
        // replaces the previous interstitial.
        interstitial = new StandInAd.Interstitial(context.getApplicationContext(), slot);
        interstitial.load();
    }

    /** The break: shows the loaded interstitial, then asks MainActivity for the next countdown. */
    public static class BreakTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (interstitial != null)
                interstitial.show();
            // Cleared before the broadcast so the "mainactivity" receiver sees no break waiting
            // and starts a fresh countdown; the tests expect 00:10:00 right after the break.
            MainActivity.breakPending = false;
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("mainactivity"));
        }
    }
}
