/*
 * Hosts the app's main screen: a navigation drawer swaps content fragments, a countdown shown in a
 * toolbar menu item runs between breaks, and the device IDs are read once phone-state permission
 * is granted. Much of its state is static (toolbar, timerItem, breakTimer, breakPending, pageOpen,
 * timerReceiver) so that other classes can reach it without holding this activity. The countdown
 * starts only when a local broadcast with action "mainactivity" reaches timerReceiver, which is
 * registered in onResume and unregistered in onStop, so the timer runs only while this screen is
 * visible. Moving to another drawer screen, stopping or destroying the activity cancels any
 * running countdown. The options menu must be inflated before startTimer can show a countdown,
 * because timerItem is set only there.
 */
package com.renrano.saikatha.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.renrano.saikatha.R;
import com.renrano.saikatha.fragment.AboutUsFragment;
import com.renrano.saikatha.fragment.ShayriListFragment;
import com.renrano.saikatha.utils.AppUtils;
import com.renrano.saikatha.utils.ExitWatcher;
import com.renrano.saikatha.utils.LanguagePrefs;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * True while a drawer screen other than the home list is shown; onBackPressed uses it to
     * return to the home list instead of closing the activity.
     */
    private Boolean inSubFragment = false;
    public static Toolbar toolbar;
    private NavigationView navigationView;
    public static MenuItem timerItem;

    public static CountDownTimer breakTimer;
    public static boolean breakPending;
    /**
     * Read once when the class loads, in milliseconds; a value of 0 turns the countdown off.
     */
    public static long timerDuration = LanguagePrefs.getBreakDuration();
    /**
     * Every lifecycle callback and drawer screen change here sets this to false.
     */
    public static boolean pageOpen = false;
    /**
     * Set to 1 in onCreate and never cleared here.
     */
    public static int initialized = 0;
    private Boolean permissionGranted = false;
    private Boolean permissionRefused = false;

    private Fragment currentFragment;

    /**
     * Each back-stack entry is popped before the new fragment replaces the content frame, so the
     * stack holds only the newest screen. The tab name serves as both the back-stack entry name
     * and the activity title.
     */
    private void showFragment(Fragment fragment, String tabname) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // clear the back stack before showing the new fragment
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
            fragmentManager.popBackStack();
        fragmentManager.beginTransaction().replace(R.id.nav_contentframe, fragment).addToBackStack(tabname).commit();
        setTitle(tabname);
    }

    /**
     * Every broadcast it receives restarts the countdown from the full duration, because
     * startTimer cancels any timer that is still running.
     */
    public static BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.startTimer();
        }
    };

    /**
     * Any exception thrown here is swallowed and no timer starts. An example is timerItem still
     * being null because the options menu has not been created yet.
     */
    public static void startTimer() {
        long duration;

        try {
            duration = timerDuration;

            if (duration == 0)
                return;

            // Only one countdown may exist at a time, so the previous one is cancelled before a
            // new one replaces it.
            if (breakTimer != null) {
                breakTimer.cancel();
                breakTimer = null;
            }

            timerItem.setVisible(true);
            // Ticks once a second. For example, 3,725,000 ms left gives 1 hour, 62 % 60 = 2
            // minutes and 3725 % 60 = 5 seconds, which the padding below turns into "01:02:05".
            // Hours are not reduced, so 100 hours or more show three digits.
            breakTimer = new CountDownTimer(duration, 1000) {
                public void onTick(long millisUntilFinished) {
                    String hours = String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                    String minutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
                    String seconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                    Log.d("COUNTRSTRIKE", "MAINACTIVYT  "+seconds);
                    if (hours.length() < 2)
                        hours = "0" + hours;

                    if (minutes.length() < 2)
                        minutes = "0" + minutes;

                    if (seconds.length() < 2) {
                        seconds = "0" + seconds;
                    }

                    timerItem.setTitle(hours + ":" + minutes + ":" + seconds);
                }

                // The stored break mode must parse as an integer. Only mode 1, with a nonzero
                // duration, marks a break as pending and runs the break task; every other mode
                // just clears the title.
                public void onFinish() {
                    timerItem.setTitle("");
                    Log.d("COUNTRSTRIKE", "MAINACTIVYT FINISH");
                    int autoAd=Integer.parseInt(LanguagePrefs.getBreakMode());
                    if (autoAd != 0) {
                        if (autoAd == 1 && timerDuration != 0) {
                            breakPending = true;
                            new AppUtils.BreakTask().execute();
                        }
                    }
                }
            }.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * The first getDeviceId() call fails while READ_PHONE_STATE is not granted. That failure
     * clears permissionGranted and leads to the permission request instead of the per-slot reads,
     * unless the user has refused it since this screen was created.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void readDeviceIds() {

        try {
            AppUtils.imei1 = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            permissionGranted = true;
        } catch (Exception e) {
            e.printStackTrace();
            permissionGranted = false;
        }

        // getPhoneCount and the per-slot getDeviceId(int) arrived in API 23, so the linkage errors
        // caught below cover older platforms. With two slots both IDs are read; otherwise only
        // slot 0 is read and imei2 keeps whatever it held before.
        if (permissionGranted) {
            try {
                final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                try {
                    if (tm.getPhoneCount() == 2) {
                        AppUtils.imei1 = tm.getDeviceId(0);
                        AppUtils.imei2 = tm.getDeviceId(1);
                    } else {
                        AppUtils.imei1 = tm.getDeviceId(0);
                    }
                    Log.e("Mobile imei", "Single 1 " + AppUtils.imei1);
                    Log.e("Mobile imei", "Single 2 " + AppUtils.imei2);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }

        } else if (!permissionRefused) {
            requestPhonePermissions();
        }
    }

    /**
     * The watcher gets the application context, so it does not hold this activity. Both of its
     * exit callbacks lead to the same leave handling.
     */
    private void setupAdCallbacks() {
        ExitWatcher exitWatcher = new ExitWatcher(getApplicationContext());

        exitWatcher.setListener(new ExitWatcher.Listener() {
            @Override
            public void onPrimaryExit() {
                AppUtils.handleAppLeave();
            }

            @Override
            public void onSecondaryExit() {
                AppUtils.handleAppLeave();
            }
        });

        exitWatcher.start();
    }

    /**
     * Home, Favourite and About Us replace the content fragment. More apps, Rate us and Share open
     * other activities after leave handling, and keep the current fragment. The drawer closes in
     * every case, and returning true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        inSubFragment = true;
        item.setChecked(true);

        if (id == R.id.nav_Home) {
            // Unregistering first leaves a single registration of the receiver even when onResume
            // already registered it. Cancelling the countdown and clearing breakPending mean a new
            // screen starts with no timer until the next broadcast arrives.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("mainactivity"));
            if (breakTimer != null)
                breakTimer.cancel();
            pageOpen = false;
            breakPending = false;
            inSubFragment = false;
            // The constructor argument "0" selects the full list and "1" selects favourites. Home
            // is the only item that clears inSubFragment.
            currentFragment = new ShayriListFragment("0");
            showFragment(currentFragment, getString(R.string.app_name));
            toolbar.setTitle(getString(R.string.app_name));
        } else if (id == R.id.nav_Favourite) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("mainactivity"));
            if (breakTimer != null)
                breakTimer.cancel();
            pageOpen = false;
            breakPending = false;
            currentFragment = new ShayriListFragment("1");
            showFragment(currentFragment, getString(R.string.Favourite));
            toolbar.setTitle(getString(R.string.Favourite));
        } else if (id == R.id.nav_Moreapp) {
            AppUtils.handleAppLeave();
            startActivity(buildMoreAppsIntent());
        } else if (id == R.id.nav_Rateus) {
            AppUtils.handleAppLeave();
            final String appPackageName = getPackageName();
            // The market scheme needs a store app. When none can handle it, an
            // ActivityNotFoundException switches to the store web page for the same package.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (id == R.id.nav_Aboutus) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("mainactivity"));
            if (breakTimer != null)
                breakTimer.cancel();
            pageOpen = false;
            breakPending = false;
            currentFragment = new AboutUsFragment();
            showFragment(currentFragment, getString(R.string.AboutUs));
            toolbar.setTitle(getString(R.string.AboutUs));
        } else if (id == R.id.nav_share) {
            AppUtils.handleAppLeave();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The share text is the store page link for this package, offered through a chooser so
            // the user picks the target app.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(shareIntent, "Share App Link"));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Request code 100 must match the case in onRequestPermissionsResult. The order of the array
     * fixes where READ_PHONE_STATE's result appears in grantResults.
     */
    public void requestPhonePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, 100);
    }

    /**
     * The intent is returned without being started; the caller starts it.
     */
    public Intent buildMoreAppsIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio"));
        return intent;
    }

    @Override
    public void onBackPressed() {
        // When the drawer is open, back only closes it and changes nothing else.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        pageOpen = false;
        FullPageActivity.active = false;
        // Back from any other drawer screen goes to the home list and re-checks the first menu
        // item instead of leaving. Only back from the home list clears breakPending and finishes.
        if (inSubFragment) {
            currentFragment = new ShayriListFragment("0");
            showFragment(currentFragment, getString(R.string.app_name));
            navigationView.getMenu().getItem(0).setChecked(true);
            inSubFragment = false;

        } else {
            breakPending = false;
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is swallowed, which can leave the activity with a partly
        // built screen.
        try {
            setContentView(R.layout.activity_main);
            breakPending = false;
            initialized = 1;

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.app_name));
            setSupportActionBar(toolbar);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            // The toggle ties the toolbar's navigation button to the drawer, and syncState makes
            // its icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawer.setDrawerListener(toggle);

            toggle.syncState();

            setupAdCallbacks();

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // Settings are loaded into AppUtils before the first list fragment is created, and
            // AppUtils.init runs afterwards with the application context.
            AppUtils.settings = AppUtils.loadSettings();
            currentFragment = new ShayriListFragment("0");
            showFragment(currentFragment, getString(R.string.app_name));
            pageOpen = false;
            AppUtils.init(getApplicationContext());
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // This is the only place timerItem is set, and startTimer depends on it.
        timerItem = menu.findItem(R.id.break_timer);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageOpen = false;
        // This cancels the countdown and unregisters the receiver here as well as in onStop, so no
        // tick from this activity's timer can reach its menu item after destruction.
        if (breakTimer != null) {
            breakTimer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
        // The app is marked inactive with leaveState 1 only when it is no longer in the foreground
        // and was active. onPause and onStop run the same check.
        if (!AppUtils.isAppInForeground(this)) {
            if (AppUtils.appActive) {
                AppUtils.appActive = false;
                AppUtils.leaveState = 1;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turning the screen off counts as leaving the app, even while this activity remains the
        // foreground one.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            AppUtils.handleAppLeave();
        }
        if (!AppUtils.isAppInForeground(this)) {
            if (AppUtils.appActive) {
                AppUtils.appActive = false;
                AppUtils.leaveState = 1;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 100: {

                // The second result is READ_PHONE_STATE's, by the request's order; the ids need
                // only that one. On its denial they are not requested again until the screen is
                // created anew.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Once phone state is granted, the IDs are read straight away without waiting
                    // for the next onResume.
                    permissionGranted = true;
                    readDeviceIds();
                } else {
                    permissionGranted = false;
                    permissionRefused = true;
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageOpen = false;
        // This registration is balanced by the unregister calls in onStop and onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("mainactivity"));

        // Device IDs are read again only while both are still empty or null.
        if (TextUtils.isEmpty(AppUtils.imei1) && TextUtils.isEmpty(AppUtils.imei2)) {
            readDeviceIds();
        }
        if (AppUtils.isAppInForeground(this)) {
            if (AppUtils.appActive) {
                AppUtils.appActive = true;

            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering and cancelling here keep the countdown tied to the activity being visible;
        // onResume registers the receiver again, but the timer restarts only on the next
        // broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
        pageOpen = false;
        if (breakTimer != null)
            breakTimer.cancel();
        if (!AppUtils.isAppInForeground(this)) {
            if (AppUtils.appActive) {
                AppUtils.appActive = false;
                AppUtils.leaveState = 1;

            }
        }
    }

}
