/*
 * Drives MainActivity on Robolectric's paused main looper. Each test starts the countdown by
 * sending the same "mainactivity" local broadcast that FullPageActivity sends, then moves the
 * looper clock with advance. The resulting time is read from MainActivity.timerItem.
 */
package com.renrano.saikatha;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.renrano.saikatha.activity.MainActivity;
import com.renrano.saikatha.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import ads.StandInAd;

import static com.renrano.saikatha.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The break countdown and its interstitial, ads reloaded when the network returns, leaving. */
@RunWith(RobolectricTestRunner.class)
public class BreakAndAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        newInstall();
        // Runs AsyncTask work on the calling thread, so idling the looper carries BreakTask
        // through to onPostExecute within the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity startCountdown() {
        MainActivity activity = start();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("mainactivity"));
        idle();
        return activity;
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String timer() {
        return MainActivity.timerItem.getTitle().toString();
    }

    @Test
    public void countdownShowsHoursMinutesSecondsThenTheBreakAndStartsAgain() {
        startCountdown();
        // A connectivity change during the countdown must leave the timer visible and not reset
        // it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(MainActivity.timerItem.isVisible());
        assertEquals("00:10:00", timer());
        // The countdown starts at 00:10:00, which is 600 s. After 125 s, 475 s remain, shown as
        // 00:07:55; another 475 s ends it exactly.
        advance(125);
        assertEquals("00:07:55", timer());

        advance(475);
        idle();
        assertEquals(StandInAd.InterstitialActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MainActivity.breakPending);
        assertEquals("00:10:00", timer());
        advance(1);
        assertEquals("00:09:59", timer());
    }

    @Test
    public void homeKeyDuringCountdownStopsItAndRecordsTheLeave() {
        startCountdown();
        advance(5);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        // Five more seconds pass after the home key, yet the timer still shows 00:09:55 from the
        // first five, which shows that handleAppLeave's cancel stopped it.
        advance(5);
        assertEquals("00:09:55", timer());
        assertFalse(AppUtils.appActive);
        assertEquals(1, AppUtils.leaveState);
    }

    @Test
    public void networkReturningReloadsTheListBanner() {
        MainActivity activity = start();
        LinearLayout slot = (LinearLayout) activity.findViewById(R.id.llytAddView);
        View banner = slot.getChildAt(0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // One child that is a different view shows that the slot was cleared and refilled, not
        // given a second banner.
        assertEquals(1, slot.getChildCount());
        assertNotSame(banner, slot.getChildAt(0));
    }
}
