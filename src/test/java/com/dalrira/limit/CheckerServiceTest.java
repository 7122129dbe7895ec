/*
 * Robolectric tests run CheckerService against a faked foreground app and measure how long it
 * takes until the keyguard reports locked. secondsToLock builds the start intent with the chosen
 * packages and a minute limit, records one foreground event, creates and starts the service, then
 * polls every 100 ms up to a time bound. The application context is shared, so usage events and
 * keyguard state built up in one test are still there in the next.
 */
package com.dalrira.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CheckerServiceTest {
    /**
     * One application for the whole class; system services fetched from it, and their shadows,
     * hold the recorded events and lock state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // The service's polling thread outlives its test, so each test watches packages of its own.

    private void moveToFront(String packageName) {
        // Adds a MOVE_TO_FOREGROUND event stamped with the current time, so that package becomes
        // the latest one the usage stats show in front.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /**
     * Puts the given package in front (and, if given, another one after 17 s), starts the service
     * and returns how long it took to lock, or -1.
     */
    private long secondsToLock(String front, String later, int minute, long waitSeconds, String... chosen) throws Exception {
        // as on a device, only this app's own process is listed
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        moveToFront(front);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        Intent intent = new Intent(context, CheckerService.class);
        intent.putExtra("appList", new ArrayList<>(Arrays.asList(chosen)));
        intent.putExtra("minute", minute);
        // Taken before the service is built, so the measured time includes creation and the first
        // start.
        long start = System.currentTimeMillis();
        CheckerService service = Robolectric.buildService(CheckerService.class, intent).create().get();
        // redelivered after a kill, so the restarted service keeps the limit
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 1));
        // Ends on lock or when waitSeconds runs out; waitSeconds * 1000 is long arithmetic, so
        // large bounds cannot overflow.
        while (!keyguard.isKeyguardLocked() && System.currentTimeMillis() - start < waitSeconds * 1000) {
            // The second package moves to front once, at about 17 s; clearing later stops it being
            // added again on every pass.
            if (later != null && System.currentTimeMillis() - start >= 17000) {
                moveToFront(later);
                later = null;
            }
            Thread.sleep(100);
        }
        if (!keyguard.isKeyguardLocked())
            return -1;
        // Gives the service 100 ms after the lock to stop itself before the check.
        Thread.sleep(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Integer division truncates, so a lock at 63.8 s returns 63.
        return (System.currentTimeMillis() - start) / 1000;
    }

    @Test
    public void chosenAppInFrontWithZeroLimitLocksAndStops() throws Exception {
        assertTrue(secondsToLock("com.zero.app", null, 0, 10, "com.zero.app") >= 0);
    }

    @Test
    public void otherAppInFrontLocksNothing() throws Exception {
        // A package outside the chosen list never counts, even with a zero limit, so 8 s pass with
        // no lock and -1 comes back.
        assertTrue(secondsToLock("com.other.app", null, 0, 8, "com.watched.app") < 0);
    }

    @Test
    public void switchingBetweenChosenAppsKeepsTheCountdownGoing() throws Exception {
        // With a 1-minute limit and a switch at 17 s, a lock between 60 and 69 s shows the count
        // carried over; had it restarted at the switch, the lock would come near 17 + 60 = 77 s.
        long seconds = secondsToLock("com.first.app", "com.second.app", 1, 90, "com.first.app", "com.second.app");
        assertTrue("locked after " + seconds + " s", seconds >= 60 && seconds < 70);
    }
}
