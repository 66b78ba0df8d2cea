/*
 * Static helpers for the UI layer: locale-aware text for weekdays, months, times, dates and
 * ordinals, display-density conversions, day counting, a process-wide counter, keyboard hiding,
 * and capturing a view and sharing a bitmap as a PNG. The formatting methods choose their wording
 * through getLanguageCode, so the output follows the language of the first configured locale.
 * Language "ko" gets its own escaped strings, and every other language falls back to English.
 * formatDate builds its English output from getMonthAbbreviation. shareBitmap accepts any bitmap,
 * for instance the one captureView returns. The only mutable state is the count field.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtil {

    public static double percentage( double num, double total)
    {
        // Returns num as a percentage of total, so 1 of 4 gives 25.0. A zero total yields 0
        // instead of dividing, so no Infinity or NaN is produced.
        if(total!=0) return num/total * 100d;
        else return 0;
    }

    // 요일 이니셜 반환 (한글)
    public static String getWeekdayInitial(Context context, int dayOfWeek) {
        String   weekdayInitial;
        Resources res = context.getResources();
        Locale   locale = res.getConfiguration().locale;

        // dayOfWeek is a Calendar constant, SUNDAY = 1 through SATURDAY = 7. For language "ko"
        // there is one escaped string per day. Any other language gets a single English letter, so
        // Tuesday and Thursday both give "T" and Saturday and Sunday both give "S". Values outside
        // the range fall to the default text, never null.
        if (AppUtil.getLanguageCode(context).equals("ko")) {
            switch (dayOfWeek) {
                case Calendar.SUNDAY    : weekdayInitial = "\uc77c"   ; break;
                case Calendar.MONDAY    : weekdayInitial = "\uc6d4"   ; break;
                case Calendar.TUESDAY   : weekdayInitial = "\ud654"   ; break;
                case Calendar.WEDNESDAY : weekdayInitial = "\uc218"   ; break;
                case Calendar.THURSDAY  : weekdayInitial = "\ubaa9"   ; break;
                case Calendar.FRIDAY    : weekdayInitial = "\uae08"   ; break;
                case Calendar.SATURDAY  : weekdayInitial = "\ud1a0"   ; break;
                default                 : weekdayInitial = "\uc798\ubabb\ub41c\uc694\uc77c" ; break;
            }
        }
        else    // English
        {
            switch (dayOfWeek) {
                case Calendar.SUNDAY    : weekdayInitial = "S"   ; break;
                case Calendar.MONDAY    : weekdayInitial = "M"   ; break;
                case Calendar.TUESDAY   : weekdayInitial = "T"   ; break;
                case Calendar.WEDNESDAY : weekdayInitial = "W"   ; break;
                case Calendar.THURSDAY  : weekdayInitial = "T"   ; break;
                case Calendar.FRIDAY    : weekdayInitial = "F"   ; break;
                case Calendar.SATURDAY  : weekdayInitial = "S"   ; break;
                default                 : weekdayInitial = "Unknown" ; break;
            }
        }
        return weekdayInitial;

    }




    // 요일 이름 반환 (한글)
    public static String getWeekdayName(Context context, int dayOfWeek) {
        String   weekdayName = null;
        Resources res = context.getResources();
        Locale   locale = res.getConfiguration().locale;
        // Unlike getWeekdayInitial, an out-of-range dayOfWeek returns null here in both languages,
        // so callers must handle null. Languages other than "ko" get three-letter uppercase
        // English abbreviations.
        if(AppUtil.getLanguageCode(context).equals("ko")) {
            switch (dayOfWeek) {
                case Calendar.SUNDAY    : weekdayName = "\uc77c\uc694\uc77c"  ; break;
                case Calendar.MONDAY    : weekdayName = "\uc6d4\uc694\uc77c"  ; break;
                case Calendar.TUESDAY   : weekdayName = "\ud654\uc694\uc77c"  ; break;
                case Calendar.WEDNESDAY : weekdayName = "\uc218\uc694\uc77c"  ; break;
                case Calendar.THURSDAY  : weekdayName = "\ubaa9\uc694\uc77c"  ; break;
                case Calendar.FRIDAY    : weekdayName = "\uae08\uc694\uc77c"  ; break;
                case Calendar.SATURDAY  : weekdayName = "\ud1a0\uc694\uc77c"  ; break;
                default                 : weekdayName = null     ; break;
            }
            return weekdayName;
        }
        else {
            switch (dayOfWeek) {
                case Calendar.SUNDAY    : weekdayName = "SUN"  ; break;
                case Calendar.MONDAY    : weekdayName = "MON"  ; break;
                case Calendar.TUESDAY   : weekdayName = "TUE"  ; break;
                case Calendar.WEDNESDAY : weekdayName = "WED"  ; break;
                case Calendar.THURSDAY  : weekdayName = "THU"  ; break;
                case Calendar.FRIDAY    : weekdayName = "FRI"  ; break;
                case Calendar.SATURDAY  : weekdayName = "SAT"  ; break;
                default                 : weekdayName = null     ; break;
            }
            return weekdayName;
        }
    }


    // 월 약어 반환 (영어 3글자)
    public static String getMonthAbbreviation(int monthIndex) {
        String monthAbbreviation;
        // monthIndex is zero-based like Calendar.MONTH, so 0 is JAN and 11 is DEC. Any other value
        // returns null. The names are English whatever the locale.
        switch (monthIndex) {
            case   0 : monthAbbreviation = "JAN"; break;
            case   1 : monthAbbreviation = "FEB"; break;
            case   2 : monthAbbreviation = "MAR"; break;
            case   3 : monthAbbreviation = "APR"; break;
            case   4 : monthAbbreviation = "MAY"; break;
            case   5 : monthAbbreviation = "JUN"; break;
            case   6 : monthAbbreviation = "JUL"; break;
            case   7 : monthAbbreviation = "AUG"; break;
            case   8 : monthAbbreviation = "SEP"; break;
            case   9 : monthAbbreviation = "OCT"; break;
            case  10 : monthAbbreviation = "NOV"; break;
            case  11 : monthAbbreviation = "DEC"; break;
            default  : monthAbbreviation = null ; break;
        }
 return monthAbbreviation;
    }


    public static String getOrdinal(int num) {
        String result = "";
        // The suffix is picked from the last digit, with 11, 12 and 13 excluded so they take "th".
        // For example, 1 gives "1st", 22 gives "22nd" and 12 gives "12th".
        if ((num % 10 == 1) && (num != 11)) {
            result = "st";
        } else if ((num % 10 == 2) && (num != 12)) {
            result = "nd";
        } else if ((num % 10 == 3) && (num != 13)) {
            result = "rd";
        } else {
            result = "th";
        }
        return Integer.toString(num) + result ;
    }

    public static String formatTime(Context context, int hour, int minute) {
        String formattedTime;
        String period = "";

        // The device's 12/24-hour setting decides the format. In 24-hour mode both fields are
        // zero-padded, so hour 9 and minute 5 give "09:05".
        if (DateFormat.is24HourFormat(context)) {
            formattedTime = String.format("%02d:%02d", hour, minute);
        } else {
            // hour is expected in 0..23, where 0-11 is the morning period and 12-23 the afternoon.
            // Hour 0 maps to 12 and 13-23 have 12 subtracted, so 0 gives 12 AM, 12 gives 12 PM and
            // 15 gives 3 PM. For "ko" the period is an escaped string instead of AM/PM.
            if (hour >= 0 && hour <= 11) {
                period = getLanguageCode(context).equals("ko") ? "\uc624\uc804" : "AM";
                hour = hour == 0 ? 12 : hour;
            } else {
                period = getLanguageCode(context).equals("ko") ? "\uc624\ud6c4" : "PM";
                hour = hour == 12 ? hour : hour - 12;
            }
            // The period always comes first and only the minute is padded, so 15:07 reads "PM
            // 3:07".
            formattedTime = String.format("%s %d:%02d", period, hour, minute);
        }
        return formattedTime;
    }

    public static Double scaleByDensity (Double p, Context context){
        Resources resource = context.getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        // Multiplies by densityDpi over the 160-dpi baseline, so 10.0 on a 480-dpi screen gives
        // 30.0. A null p throws on unboxing.
        return p * ((double)metrics.densityDpi/ (double) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int dpToPx(Context context, int dp)
    {
        Resources r = context.getResources();
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel. For
        // example, 10 dp at density 2.625 is 26.25 + 0.5 = 26.75, which truncates to 26.
        int px = (int) ((double) dp * r.getDisplayMetrics().density + 0.5);
        return px;
    }

    /**
     * Shared by every caller of increment, decrement and getCount. It is not persisted, so it
     * starts at 0 again with each new process.
     */
    private static int count = 0;

    public static void increment () { count++; }
    public static void decrement () { count--; }
    public static int getCount () { return count; }

    public static String getAppVersionName(Context context)
    {
        String versionName = "";
        try
        {
            // If the package lookup fails, the stack trace is printed and the empty string
            // initialised above is returned.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void hideKeyboard (Context context, View view){
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies only its window token, which identifies the window whose keyboard is
        // hidden.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    public static String getLanguageCode(Context context){
        Locale locale;
        // From API 24 the configuration holds a locale list, and entry 0 is the primary locale;
        // older versions expose a single locale. Only the language part is returned, such as "ko"
        // or "en", and the formatting methods compare it with "ko".
        if (Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else{locale = context.getResources().getConfiguration().locale;}
        return locale.getLanguage();
    }

    public static String getFragmentLanguageCode(Fragment fragment){
        Locale locale;
        // Same lookup as getLanguageCode but through the fragment's resources, so the fragment
        // must be attached to a host when this is called.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = fragment.getResources().getConfiguration().getLocales().get(0);
        } else{locale = fragment.getResources().getConfiguration().locale;}
        return locale.getLanguage();
    }

    public static long getDaysSince2000() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        long totalDays = 0;
        // Adds whole years from 2000 up to, but not including, the current year, counting 366 for
        // leap years. Before 2000 the loop adds nothing.
        for (int year = 2000; year < currentYear; year++) {
            totalDays += (isLeapYear(year)) ? 366 : 365;
        }

        // DAY_OF_YEAR is 1-based, so on the first day of 2001 the result is 366 + 1 = 367.
        totalDays += calendar.get(Calendar.DAY_OF_YEAR);

        return totalDays;
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: 2000 is a leap year because it divides by 400, 2100 is not because it
        // divides by 100 but not 400, and 2024 is.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }




    public static Bitmap captureView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap map = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(map);
        if (view instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) view;
            // A SurfaceView is drawn with its Z-order raised to the top, then reset to false.
            surfaceView.setZOrderOnTop(true);
            surfaceView.draw(canvas);
            surfaceView.setZOrderOnTop(false);
        } else {
            view.draw(canvas);
        }
        return map;
    }



    /**
     * A write failure is only logged, and sharing is still attempted with whatever file exists.
     * Returns true once the chooser has opened.
     */
    public static Boolean shareBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        //save to the app's files directory
        Context applicationContext = context.getApplicationContext();
        File cacheDirectory = applicationContext.getFilesDir();
        // The filename is fixed, so each share overwrites the previous image in the app's files
        // directory.
        File pngFile = new File(cacheDirectory, "share_resolution_state.png");
        try {
            OutputStream output = new FileOutputStream(pngFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            Log.e(context.getClass().getSimpleName(), "Error writing bitmap", e);
        }
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Grants the app that receives the intent read access to the content URI, while the
            // file itself stays in app-private storage.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider maps the file to a content URI under the fixed authority, which must
            // match a declared provider whose paths cover the files directory. Otherwise it throws
            // IllegalArgumentException, which is caught below and the method returns false.
            Uri uri = FileProvider.getUriForFile(context, "com.velvitia.resolution", pngFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            context.startActivity(Intent.createChooser(shareIntent, "Share with"));
            // true only means the chooser was launched, not that anything was actually shared.
            return true;
        } catch (Exception e) {
            Log.e(context.getClass().getSimpleName(), "Error uri bitmap", e);
        }
        return false;
    }


    public static String formatDate(Context context, boolean dateDivision, int year, int month, int dayOfMonth) {
        String formattedDay;
        Resources res = context.getResources();
        Locale locale = res.getConfiguration().locale;
        // month is zero-based and shown as month + 1 in both "ko" forms. Year 2000, month 0, day 5
        // gives "2000/1/5" when dateDivision is set, or the escaped year-month-day pattern when it
        // is not.
        if (AppUtil.getLanguageCode(context).equals("ko")) {
            if(dateDivision){
                formattedDay = String.format("%d/%d/%d", year, month + 1, dayOfMonth);
            }else{
                formattedDay = String.format("%d\ub144 %d\uc6d4 %d\uc77c", year, month + 1, dayOfMonth);
            }

        }
        else{
            logKeyValue("Country",locale.getCountry());
            // Other languages use English month abbreviations, and the order depends only on the
            // configured country. Month 0, day 5, year 2000 reads "JAN 5 2000" for US and "5 JAN
            // 2000" elsewhere. An out-of-range month prints "null".
            if (locale.getCountry().equals("US")) {
                // If the country is the United States, display the month first
                formattedDay = String.format(
                        "%s %d %d",
                        AppUtil.getMonthAbbreviation(month),
                        dayOfMonth,
                        year
                );
            } else {
                // Otherwise, display the day first
                formattedDay = String.format(
                        "%d %s %d",
                        dayOfMonth,
                        AppUtil.getMonthAbbreviation(month),
                        year
                );
            }
        }
        return formattedDay;
    }





    // 두 날짜 사이의 일 수 (월은 0부터 시작)
    public static int daysBetween(int year1, int month1, int day1, int year2, int month2, int day2) {
        int gap = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
            // Months are shifted to 1-based before parsing. SimpleDateFormat is lenient by
            // default, so an out-of-range day rolls over: day 32 of month 0 parses as the first
            // day of the next month.
            String strDate1 = String.format("%04d.%02d.%02d", year1, month1 + 1, day1);
            String strDate2 = String.format("%04d.%02d.%02d", year2, month2 + 1, day2);

            Date date1 = dateFormat.parse(strDate1);
            Date date2 = dateFormat.parse(strDate2);

            // The result is positive when the second date is later. For example, month1 0, day1 31
            // and month2 1, day2 1 in the same year give 1, and swapping the dates gives -1. A
            // parse failure leaves the result at 0.
            long differenceInMilliseconds = date2.getTime() - date1.getTime();
            // Rounded, so a day of 23 or 25 hours across a clock change still counts as one.
            gap = (int) Math.round(differenceInMilliseconds / (1000.0 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return gap;
    }

    public static final void logMessage(String tag, String message) {
    }

    public static final void logKeyValue(String key, String value) {
    }

}
