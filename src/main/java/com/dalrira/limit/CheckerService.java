package com.dalrira.limit;

import android.app.ActivityManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CheckerService extends Service {
    private volatile String packageName;
    private volatile int count;
    private volatile boolean startTimer, startChecker;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ArrayList<String> appList = intent.getStringArrayListExtra("appList");
        int hour = intent.getIntExtra("hour", 0);
        int minute = intent.getIntExtra("minute", 0);
        // the timer thread ticks once per second, so the limit is kept in seconds
        int seconds = hour * 3600 + (minute * 60);
        startChecker = true;
        checkerStarted(appList, seconds);
        // A restart after the system kills the service gets the intent back, and the limit with it.
        return START_REDELIVER_INTENT;
    }

    /**
     * Polls the foreground app every 5 seconds per watched package; while one of them is in
     * front, a second thread counts the remaining seconds down once per second.
     */
    private void checkerStarted(final ArrayList<String> packeges, int timer) {
        // count is shared with the countdown thread and is set only here, so time used before a
        // restart of the service is forgotten.
        count = timer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until lock() clears startChecker; nothing else stops this loop.
                while (startChecker) {
                    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    for (final String packege: packeges) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Above KITKAT_WATCH only this app's own processes are listed, so the app
                        // last moved to the front is read from the usage events of the past 10
                        // seconds (this needs usage access), else the last one read stays; older
                        // versions ask for the top task.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                            UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                            long now = System.currentTimeMillis();
                            UsageEvents events = usage.queryEvents(now - 10000, now);
                            UsageEvents.Event event = new UsageEvents.Event();
                            while (events.getNextEvent(event))
                                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                                    packageName = event.getPackageName();
                        } else
                            packageName = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
                        // Only a package outside the chosen ones in front stops the countdown, so the
                        // next match starts a fresh timer thread while count keeps its value.
                        if (packege.equals(packageName)) {
                            if (!startTimer) {
                                // Set before start(), so the new thread's loop runs.
                                startTimer = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        while (startTimer) {
                                            try {
                                                TimeUnit.MILLISECONDS.sleep(1000);
                                                // packageName is written by the polling thread, so
                                                // the countdown only sees switches at most 5 seconds
                                                // late.
                                                if (packeges.contains(packageName)) {
                                                    // When count reaches 0 the screen is locked and both
                                                    // loops end; with a 0:00 limit this happens on the
                                                    // first tick.
                                                    if (count > 0)
                                                        count--;
                                                    else
                                                        lock();
                                                } else
                                                    startTimer = false;
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();
                            }
                        } else
                            if (startTimer && !packeges.contains(packageName))
                                startTimer = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Locks the device through the device admin and ends both threads and the service for good.
     */
    private void lock() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        dpm.lockNow();
        startChecker = false;
        startTimer = false;
        stopSelf();
    }
}
