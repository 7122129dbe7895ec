/*
 * Lets the user pick hours and minutes, then starts CheckerService with that limit and the app
 * list received from MainActivity, and sends the user to the home screen.
 */
package com.dalrira.limit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class TimerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        final NumberPicker hourPic = findViewById(R.id.hourPic);
        final NumberPicker minutPic = findViewById(R.id.minutPic);
        Button btnStart = findViewById(R.id.btnStart);

        hourPic.setMinValue(0);
        // The pickers allow 0 to 24 hours and 0 to 60 minutes; CheckerService turns them into
        // seconds, so 1 hour 30 minutes gives 5400.
        hourPic.setMaxValue(24);
        minutPic.setMinValue(0);
        minutPic.setMaxValue(60);

        final ArrayList<String> appList = getIntent().getStringArrayListExtra("appList");

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TimerActivity.this, CheckerService.class);
                intent.putExtra("appList", appList);
                intent.putExtra("hour", hourPic.getValue());
                intent.putExtra("minute", minutPic.getValue());
                startService(intent);

                // Opens the home screen as a new task, so the chosen apps can be started from
                // there while the service counts.
                Intent mainMenu = new Intent(Intent.ACTION_MAIN);
                mainMenu.addCategory(Intent.CATEGORY_HOME);
                mainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainMenu);
            }
        });
    }
}
