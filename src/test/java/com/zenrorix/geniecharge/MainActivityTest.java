/*
 * Robolectric tests for navigation from the start and home screens and for the daily reset alarm
 * that MainActivity arms. The alarm test stores a day's count and answered flag, and creates the
 * start screen twice. It then fires the one scheduled alarm and checks that both values are
 * cleared and a new alarm is set for the next midnight.
 */
package com.zenrorix.geniecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensLoginAndRegister() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btn_login).performClick();
        // Each intent is read right after its click, since getNextStartedActivity hands them out
        // in start order.
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_register).performClick();
        assertEquals(Register.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeStartsGame() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_play).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startArmsDailyResetThatClearsTheDayAndRearms() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        pref.edit().putInt("count", 20).putBoolean("answered", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second create must replace the alarm rather than add one, hence the single scheduled
        // alarm below.
        Robolectric.buildActivity(MainActivity.class).setup();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The tolerance of one second allows for time passing between scheduling and this check.
        assertEquals(comingMidnight(), scheduled.get(0).getTriggerAtMs(), 1000);
        // Arming alone must not reset anything; only firing clears the day.
        assertEquals(20, pref.getInt("count", 0));

        // Idling after firing runs the receiver, which both clears the day's values and arms the
        // next alarm.
        alarms.fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.contains("count"));
        assertFalse(pref.contains("answered"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(comingMidnight(), alarms.getScheduledAlarms().get(0).getTriggerAtMs(), 1000);
    }

    /**
     * Today at 00:00:00.000, moved one day on, so 23:59 and 00:01 both give the next 00:00 in the
     * default time zone.
     */
    private static long comingMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // add rolls the month and year over, so the last day of a month gives the first of the
        // next.
        midnight.add(Calendar.DATE, 1);
        return midnight.getTimeInMillis();
    }
}
