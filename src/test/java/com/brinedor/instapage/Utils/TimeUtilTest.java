package com.brinedor.instapage.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

  /**
   * Epoch seconds as a string, the form both methods take. For example, ago(150) is now minus 150
   * s.
   */
  private static String ago(long seconds) {
    return String.valueOf(System.currentTimeMillis() / 1000 - seconds);
  }

  @Test
  public void relativeTimes() {
    Context ctx = RuntimeEnvironment.getApplication();
    assertEquals("just now", TimeUtil.revertTime(ctx, ago(30)));
    // 150 s gives 2 minutes, so partial units are rounded down.
    assertEquals("2minutes ago", TimeUtil.revertTime(ctx, ago(150)));
    assertEquals("3hours ago", TimeUtil.revertTime(ctx, ago(3 * 3600 + 60)));
    assertEquals("5days ago", TimeUtil.revertTime(ctx, ago(5 * 86400)));
    // A month counts as 2,592,000 s (30 days) and a year as 31,104,000 s (360 days). The extra day
    // keeps the value clear of the two-month edge.
    assertEquals("2months ago", TimeUtil.revertTime(ctx, ago(2 * 2592000L + 86400)));
    assertEquals("3years ago", TimeUtil.revertTime(ctx, ago(3 * 31104000L)));
  }

  @Test
  public void isThisYearGivesRelativeThenDayThenFullDate() {
    Context ctx = RuntimeEnvironment.getApplication();
    // DateUtils.isToday reads the framework clock, which Robolectric keeps apart: set it to now
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    Calendar now = Calendar.getInstance();
    assertEquals("just now", TimeUtil.isThisYear(ctx, ago(0)));
    Calendar day = Calendar.getInstance();
    // On 1 January, the 1st would be today and come back as relative time, so the 2nd is used
    // instead. Noon keeps the value away from day edges.
    day.set(now.get(Calendar.YEAR), Calendar.JANUARY, now.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1, 12, 0, 0);
    assertEquals(now.get(Calendar.DAY_OF_YEAR) == 1 ? "01-02" : "01-01",
        TimeUtil.isThisYear(ctx, String.valueOf(day.getTimeInMillis() / 1000)));
    // A date in another year gives the full yyyy-MM-dd form.
    day.set(2015, Calendar.JUNE, 15, 12, 0, 0);
    assertEquals("2015-06-15", TimeUtil.isThisYear(ctx, String.valueOf(day.getTimeInMillis() / 1000)));
  }
}
