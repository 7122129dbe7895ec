/*
 * Builds the list of user-installed apps, lets the user check some, and from the menu passes their
 * process names on to the timer screen. Before that, the permission check must pass and this app
 * must be an active device admin; otherwise the user is sent off to grant them first.
 */
package com.dalrira.limit;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private PermissionsClass permissionsClass;
    private ListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        permissionsClass = new PermissionsClass(this);
        // Passing false requests the phone-state permission at runtime if it is missing, with no
        // settings-page fallback.
        permissionsClass.startRequest(false);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        ListView appList = findViewById(R.id.appList);

        List<ApplicationInfo> packagesInfo = getPackageManager().getInstalledApplications(0);
        List<AppView> appViews = new ArrayList<>();

        for (int i = 0; i < packagesInfo.size(); i++) {
            // Skips this app itself, then any system app or updated system app, so only
            // user-installed apps are listed.
            if (!packagesInfo.get(i).processName.equals(this.getPackageName())) {
                if ((packagesInfo.get(i).flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    if ((packagesInfo.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        String name = getPackageManager().getApplicationLabel(packagesInfo.get(i)).toString();
                        Drawable icon = getPackageManager().getApplicationIcon(packagesInfo.get(i));
                        AppView app = new AppView(name, false, icon, packagesInfo.get(i));
                        appViews.add(app);
                    }
                }
            }
            // Hides the spinner once the last entry is examined; with an empty package list the
            // loop never runs and the spinner stays visible.
            if (i == packagesInfo.size() - 1)
                progressBar.setVisibility(View.GONE);
        }
        listAdapter = new ListAdapter(this, appViews);
        appList.setAdapter(listAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With true, the app's settings page opens and nothing more happens unless the permission
        // is held and no rationale is due.
        if (permissionsClass.startRequest(true)) {
            DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName deviceAdmin = new ComponentName(this, AdminClass.class);
            // Device admin is needed because CheckerService locks the screen through
            // DevicePolicyManager.lockNow.
            if (dpm.isAdminActive(deviceAdmin)) {
                ArrayList<String> processName = listAdapter.getApps();
                if (processName.size() == 0)
                    Toast.makeText(this, "You need to choose app", Toast.LENGTH_LONG).show();
                else{
                    final Intent intentTimer = new Intent(MainActivity.this, TimerActivity.class);
                    intentTimer.putExtra("appList", processName);
                    startActivity(intentTimer);
                }
            } else {
                // Asks the user to activate AdminClass as device admin; the menu item has to be
                // chosen again afterwards.
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
