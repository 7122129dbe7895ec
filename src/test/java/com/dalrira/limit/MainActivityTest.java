/*
 * Robolectric tests of MainActivity's app list and its "next" menu item, using four faked
 * installed packages: two plain user apps and two with system flags. setUp installs them before
 * the activity is built, drops the permission request made at start and grants READ_PHONE_STATE
 * afterwards. Each test then clicks "next" and checks which single screen is opened, or none: the
 * device-admin request, a toast alone, TimerActivity with the ticked packages, or the app's
 * settings page.
 */
package com.dalrira.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt in setUp for each test, with its shadow used to click menu items and read started
     * intents.
     */
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // Installed before the activity is built, so the list it fills on setup already sees these
        // packages.
        install("com.user.one", "User One", 0);
        // a styled label, as some apps have
        install("com.user.two", new SpannableString("User Two"), 0);
        // Both system-flagged packages, including one only marked as an updated system app, are
        // expected to be left out, giving a count of 2.
        install("com.system.app", "System", ApplicationInfo.FLAG_SYSTEM);
        install("com.updated.app", "Updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        // drops the permission request made at start, which the user grants
        shadow.clearNextStartedActivities();
        // Granted after setup, so the request made at start still took place, which the first test
        // reads back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Fills the fields the activity's package listing reads: the name on both the package and its
     * ApplicationInfo, a label that needs no resources, and the flags that separate user apps from
     * system apps.
     */
    private static void install(String packageName, CharSequence label, int flags) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.processName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /**
     * Marks AdminClass active in the shadow policy manager; without it, "next" only opens the
     * admin request.
     */
    private void activateAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(activity, AdminClass.class));
    }

    private ListView appList() {
        return activity.findViewById(R.id.appList);
    }

    @Test
    public void listsOnlyUserAppsHidesSpinnerAndAsksForPermissions() {
        // The project's own ListAdapter, whose getApp gives the entry at a position, expected in
        // install order.
        ListAdapter adapter = (ListAdapter) appList().getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("User One", adapter.getApp(0).name);
        assertEquals("User Two", adapter.getApp(1).name);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void withoutActiveAdminAsksToAddAdminClass() {
        shadow.clickMenuItem(R.id.next);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, intent.getAction());
        assertEquals(new ComponentName(activity, AdminClass.class),
                intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }

    @Test
    public void withNothingTickedShowsToastOnly() {
        activateAdmin();
        shadow.clickMenuItem(R.id.next);
        // Admin active and permission granted, yet no tick: only the toast appears and nothing
        // starts.
        assertEquals("You need to choose app", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void tickedAppsGoToTimerAndSurviveRowRecycling() {
        activateAdmin();
        // A null convertView makes the adapter inflate a new row, and clicking its box ticks the
        // first package.
        View row = appList().getAdapter().getView(0, null, appList());
        ((CheckBox) row.findViewById(R.id.checkBox)).performClick();
        // the recycled row shows the second app unticked and leaves the first one ticked
        row = appList().getAdapter().getView(1, row, appList());
        assertFalse(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());

        shadow.clickMenuItem(R.id.next);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), intent.getComponent().getClassName());
        // Only the ticked package is passed, as a string list extra.
        assertEquals(Arrays.asList("com.user.one"), intent.getStringArrayListExtra("appList"));
    }

    @Test
    public void permissionNeedingRationaleOpensSettingsAndStops() {
        activateAdmin();
        // With a rationale due, "next" sends the user to this app's details page in settings.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        shadow.clickMenuItem(R.id.next);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.dalrira.limit", intent.getDataString());
        assertEquals("you have to allow permissions", ShadowToast.getTextOfLatestToast());
        // The settings page is the only start, so TimerActivity is not opened in this case.
        assertNull(shadow.getNextStartedActivity());
    }
}
