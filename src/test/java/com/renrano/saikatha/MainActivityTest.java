/*
 * Each test resets the device ids and the phone-state permission, starts MainActivity through
 * Screens, and checks either the screen or the Intent that Robolectric's shadow application
 * recorded as started. Drawer pages are opened with openFromDrawer. Permission answers are
 * simulated by calling onRequestPermissionsResult directly with request code 100.
 */
package com.renrano.saikatha;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.saikatha.activity.MainActivity;
import com.renrano.saikatha.fragment.ShayriListFragment;
import com.renrano.saikatha.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.renrano.saikatha.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: start, drawer pages and links, Back, device ids. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        newInstall();
    }

    private static String bannerWord(LinearLayout slot) {
        // Expects the slot's first child to be a TextView; StandInAd.banner returns one showing
        // "Ad".
        return ((TextView) slot.getChildAt(0)).getText().toString();
    }

    @Test
    public void startShowsToolbarTitleHomeListAndBanner() {
        MainActivity activity = start();
        assertEquals("Saikatha", MainActivity.toolbar.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe)
                instanceof ShayriListFragment);
        assertEquals("Ad", bannerWord((LinearLayout) activity.findViewById(R.id.llytAddView)));
    }

    @Test
    public void aboutShowsVersionAndBanner() {
        MainActivity activity = start();
        openFromDrawer(activity, R.id.nav_Aboutus);
        assertEquals("About Us", MainActivity.toolbar.getTitle().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("Ad", bannerWord((LinearLayout) activity.findViewById(R.id.banner1)));
    }

    @Test
    public void rateUsOpensMarketThenWebPageWhenNothingHandlesMarket() {
        MainActivity activity = start();
        openFromDrawer(activity, R.id.nav_Rateus);
        // By default Robolectric records a started Intent without checking that anything resolves
        // it, so the market link is seen even with no market app.
        assertEquals("market://details?id=com.renrano.saikatha",
                shadowOf(app).getNextStartedActivity().getData().toString());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.renrano.saikatha");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // After a browser is registered for the web link and checkActivities is on, the market
        // Intent no longer resolves, so startActivity throws ActivityNotFoundException and the app
        // must open the web page instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        openFromDrawer(activity, R.id.nav_Rateus);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void moreAppsSearchesThePublisher() {
        openFromDrawer(start(), R.id.nav_Moreapp);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the prefix is compared, so the publisher name in the query can change.
        assertTrue(intent.getData().toString().startsWith("http://play.google.com/store/search?q=pub:"));
    }

    @Test
    public void shareOffersTheStoreLinkInAChooser() {
        openFromDrawer(start(), R.id.nav_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share Intent in EXTRA_INTENT, so the link is read from that
        // inner Intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.renrano.saikatha",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backReturnsHomeThenTwoPressesOnTheListExit() {
        MainActivity activity = start();
        openFromDrawer(activity, R.id.nav_Aboutus);
        // Back on a drawer page returns to the list and checks the Home item instead of closing
        // the activity.
        activity.onBackPressed();
        idle();
        assertTrue(drawer(activity).getMenu().findItem(R.id.nav_Home).isChecked());
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe).getView();
        assertNotNull(list.findViewById(R.id.listview));

        // The key goes to the list fragment's view: the first press only shows the toast and keeps
        // the activity, and the second press finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        list.dispatchKeyEvent(back);
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        list.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPhoneStateResumeRequestsThePermissions() {
        MainActivity activity = start();
        // Without phone state, resuming asks for storage and phone state together, in that order,
        // and leaves imei1 at the "" that newInstall set.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("", AppUtils.imei1);
    }

    @Test
    public void withPhoneStateResumeReadsBothSlots() {
        // Granting phone state and setting two slots before start lets onResume read both ids.
        setDeviceIds();
        start();
        assertEquals("111", AppUtils.imei1);
        assertEquals("222", AppUtils.imei2);
    }

    @Test
    public void grantingPhoneStateButNotStorageReadsTheIds() {
        MainActivity activity = start();
        setDeviceIds();
        // Only the phone-state answer decides whether the ids are read; the denied storage entry
        // does not block them.
        activity.onRequestPermissionsResult(100,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("111", AppUtils.imei1);
    }

    @Test
    public void refusingPhoneStateIsNotAskedAgainAtOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Object asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(100,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // After a refusal, a pause and resume makes no new request: the last request is still the
        // same object.
        controller.pause().resume();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals("", AppUtils.imei1);
    }

    @Test
    public void aDeviceWithoutIdsResumesAgain() {
        phoneState(true);
        // With permission granted but no ids set on the shadow TelephonyManager, the read stores
        // null, and the second resume must cope with it.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        assertNull(AppUtils.imei1);
    }

    private void setDeviceIds() {
        // Grants phone state, then sets a two-slot device with ids 111 and 222; when called after
        // start, as one test does, it affects only later reads.
        phoneState(true);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setDeviceId(0, "111");
        shadowOf(tm).setDeviceId(1, "222");
    }
}
