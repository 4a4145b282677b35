/*
 * Shared helpers for the test classes. newInstall resets the static ids and the permission, which
 * would otherwise carry over from an earlier test. start builds MainActivity and runs its setup.
 * Every helper that triggers work idles the paused main looper, so posted messages run before the
 * assertions. listedTitles reads titles from the adapter's row maps, whichever rows are laid out.
 */
package com.renrano.saikatha;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.renrano.saikatha.activity.MainActivity;
import com.renrano.saikatha.utils.AppUtils;
import com.renrano.saikatha.utils.ShayriColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app from its start, as a user would, for the tests. */
final class Screens {
    /** A new install: no device ids read yet, and READ_PHONE_STATE not granted. */
    static void newInstall() {
        AppUtils.imei1 = "";
        AppUtils.imei2 = "";
        phoneState(false);
    }

    static void phoneState(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(granted);
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void openFromDrawer(MainActivity activity, int itemId) {
        // Runs the drawer item's selection directly, without opening the drawer, then idles so the
        // page change completes.
        drawer(activity).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static NavigationView drawer(MainActivity activity) {
        return (NavigationView) activity.findViewById(R.id.nav_view);
    }

    static List<String> listedTitles(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        List<String> titles = new ArrayList<>();
        // Counts through the adapter, not through child views, so rows that are off screen are
        // included.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get(ShayriColumns.TITLE).toString());
        return titles;
    }
}
