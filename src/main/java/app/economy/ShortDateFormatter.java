/*
 * Formats epoch-millisecond times and second counts as short text, using the catalog's default
 * locale and sort order to pick the separator and field order. formatDate and formatDateTime share
 * appendDate, which formatDateTime follows with appendTime.
 */
package app.economy;

import app.catalog.GameCatalog;
import java.util.Date;

public class ShortDateFormatter {
    private static StringBuilder buffer = new StringBuilder();


    public static String formatDate(long l){
        Date d = new Date(l);

        StringBuilder b = new StringBuilder();

        appendDate(d, b);
        return b.toString();
    }

    private static void appendDate(Date d, StringBuilder b) {
        char sep;

        // German gets dots as separators; every other locale gets slashes.
        if(GameCatalog.defaultLocale.equals("de"))
            sep = '.';
        else
            sep = '/';

        int m;
        int day;

        // month first for "en" with sort order 1, day first otherwise
        if(GameCatalog.defaultLocale.equals("en") && GameCatalog.sortOrder == 1){
            m = d.getMonth()+1;
            day = d.getDate();
        }else{
            // The names swap in this branch: m holds the day of month and day holds the month, so
            // the day is printed first.
            m = d.getDate();
            day = d.getMonth()+1;
        }

        if(m < 10)
            b.append('0');
        b.append(m);
        b.append(sep);

        if(day < 10)
            b.append('0');
        b.append(day);
        b.append(sep);

        // Date.getYear counts from 1900, so subtracting 100 gives the last two digits for years
        // 2000 to 2099.
        int year = d.getYear()-100;

        if(year < 10)
            b.append('0');
        b.append(year);
    }

    public static String formatDateTime(long l){
        Date d = new Date(l);
        StringBuilder b = new StringBuilder();

        appendDate(d, b);
        b.append(' ');
        appendTime(d, b);
        return b.toString();
    }

    private static void appendTime(Date d, StringBuilder b) {
        int h = d.getHours();
        if(h < 10)
            b.append('0');
        b.append(h);
        b.append(':');

        int m = d.getMinutes();
        if(m < 10)
            b.append('0');
        b.append(m);
        b.append(':');

        int s = d.getSeconds();
        if(s < 10)
            b.append('0');
        b.append(s);
    }

    public static String formatMinutesSeconds(int sec, boolean pad){
        // Reuses the shared static buffer rather than allocating one; the returned String is a
        // separate copy.
        buffer.setLength(0);

        // For 65 seconds, s is 5 and m is 1, so the result is "1:05", or " 1:05" when pad adds the
        // leading space.
        int s = sec % 60;
        int m = sec / 60;

        if(pad){
            if(m < 10)
                buffer.append(" ");
            else
                buffer.append("");
        }
        buffer.append(m);

        if(s < 10)
            buffer.append(":0");
        else
            buffer.append(":");
        buffer.append(s);
        return buffer.toString();
    }
}
