package com.dalrira.limit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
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
    private final Context context = RuntimeEnvironment.getApplication();

    // The service's polling thread outlives its test, so each test watches packages of its own.

    /** Puts the given package in front, starts the service and returns how long it took to lock, or -1. */
    private long secondsToLock(String front, int minute, long waitSeconds, String... chosen) throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = front;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        Intent intent = new Intent(context, CheckerService.class);
        intent.putExtra("appList", new ArrayList<>(Arrays.asList(chosen)));
        intent.putExtra("minute", minute);
        long start = System.currentTimeMillis();
        CheckerService service = Robolectric.buildService(CheckerService.class, intent).create().startCommand(0, 1).get();
        while (!keyguard.isKeyguardLocked() && System.currentTimeMillis() - start < waitSeconds * 1000)
            Thread.sleep(100);
        if (!keyguard.isKeyguardLocked())
            return -1;
        Thread.sleep(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
        return (System.currentTimeMillis() - start) / 1000;
    }

    @Test
    public void chosenAppInFrontWithZeroLimitLocksAndStops() throws Exception {
        assertTrue(secondsToLock("com.zero.app", 0, 10, "com.zero.app") >= 0);
    }

    @Test
    public void otherAppInFrontLocksNothing() throws Exception {
        assertTrue(secondsToLock("com.other.app", 0, 8, "com.watched.app") < 0);
    }

    @Test
    public void polledChosenAppNotInFrontKeepsTheCountdownGoing() throws Exception {
        long seconds = secondsToLock("com.first.app", 1, 90, "com.first.app", "com.second.app");
        assertTrue("locked after " + seconds + " s", seconds >= 60 && seconds < 80);
    }
}
