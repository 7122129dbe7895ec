/*
 * A single Robolectric test starts TimerActivity with one chosen package, checks both pickers'
 * ranges, sets 2 h 30 min and presses start. It then expects a CheckerService start carrying the
 * list, hour and minute, followed by a jump to the home screen.
 */
package com.dalrira.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {
    @Test
    public void startPassesLimitToCheckerServiceAndGoesHome() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class);
        start.putExtra("appList", new ArrayList<>(Arrays.asList("com.user.one")));
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class, start).setup().get();
        NumberPicker hourPic = activity.findViewById(R.id.hourPic);
        NumberPicker minutPic = activity.findViewById(R.id.minutPic);
        // Both bounds are inclusive: hours run 0 to 24 and minutes 0 to 60.
        assertEquals(0, hourPic.getMinValue());
        assertEquals(24, hourPic.getMaxValue());
        assertEquals(0, minutPic.getMinValue());
        assertEquals(60, minutPic.getMaxValue());

        hourPic.setValue(2);
        minutPic.setValue(30);
        activity.findViewById(R.id.btnStart).performClick();

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CheckerService.class.getName(), service.getComponent().getClassName());
        assertEquals(Arrays.asList("com.user.one"), service.getStringArrayListExtra("appList"));
        // A -1 default tells a missing extra apart from a real zero.
        assertEquals(2, service.getIntExtra("hour", -1));
        assertEquals(30, service.getIntExtra("minute", -1));
        // Read after the service start: the home intent follows it.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
