/*
 * Parses timestamps and turns the time elapsed since a date into a short label such as "5 s", "2 h
 * 15 m" or "3 w".
 */
package com.jalraro.favechic.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FaveDateUtils {

  private static final String DEF_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

  /**
   * month is zero-based, so 0 gives "Jan" and 11 gives "Dec"; any other value throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String getMonthName(int month) {
    String[] monthName = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    return monthName[month];
  }

  public static Date getDateFormatted(String date) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(DEF_DATE_PATTERN, Locale.getDefault());
    Date dateFormatted = null;
    try {
      // Returns null when the text does not match yyyy-MM-dd HH:mm:ss, so callers must check the
      // result.
      dateFormatted = dateFormat.parse(date);
    } catch (Exception e) {
      Logger.log(e);
    }
    return dateFormatted;
  }

  public static String getPassedTime(Date date) {
    Calendar now = Calendar.getInstance();
    Calendar then = Calendar.getInstance();

    then.setTime(date);
    long diff = now.getTimeInMillis() - then.getTimeInMillis();
    long seconds = changeMillisToSeconds(diff);
    return getFormattedPassedTime(seconds);
  }

  public static long changeMillisToSeconds(long milis) {
    // 90000 ms gives 90, which is the unit getFormattedPassedTime expects.
    return milis / 1000;
  }

  /**
   * For example, 5400 seconds gives "1 h 30 m" and 90000 gives "1 d". 3,000,000 is 34
   * days, which is past 31, so 34/30 gives "1m", written without a space. A date in the future
   * makes the difference negative, and it lands in the seconds branch.
   */
  private static String getFormattedPassedTime(long seconds) {
    String value = "";
    if (seconds < 60) {
      value = seconds + " s";
    } else if (seconds < 3600) {
      int minute = (int) (seconds / 60);
      value = String.valueOf(minute) + " m";
    } else if (seconds < 86400) {
      int jam = (int) (seconds / 3600);
      int minute = (int) (seconds - (jam * 3600)) / 60;
      value = String.valueOf(jam) + " h ";
      if (minute > 0) {
        value = value + minute + " m";
      }
    } else {
      int dayInt = (int) seconds / 86400;
      if (dayInt < 7) {
        value = dayInt + " d";
      } else if (dayInt < 31) {
        int minggu = dayInt / 7;
        value = String.valueOf(minggu) + " w";
      } else if (dayInt < 365) {
        int bulan = dayInt / 30;
        value = String.valueOf(bulan) + "m";
      } else {
        int tahun = dayInt / 365;
        value = String.valueOf(tahun) + " y";
      }
    }

    return value;
  }
}
