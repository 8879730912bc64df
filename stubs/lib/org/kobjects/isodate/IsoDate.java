// Replacement for the kobjects library's IsoDate, written for this project's calls: reads an ISO 8601 date
// and time (yyyy-MM-dd'T'HH:mm[:ss[.fraction]] with an optional Z or +-hh[:]mm zone; no zone: local time).
package org.kobjects.isodate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsoDate {
    public static final int DATE_TIME = 3;
    private static final Pattern DATE_TIME_FORM = Pattern.compile(
            "(\\d{4})-(\\d\\d)-(\\d\\d)T(\\d\\d):(\\d\\d)(?::(\\d\\d)(?:\\.(\\d{1,3})\\d*)?)?(Z|[+-]\\d\\d:?\\d\\d)?");

    // DATE_TIME is the only form the project reads.
    public static Date stringToDate(String text, int type) {
        Matcher m = DATE_TIME_FORM.matcher(text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Not an ISO date and time: " + text);
        }
        String zone = m.group(8);
        Calendar calendar = Calendar.getInstance(zone == null ? TimeZone.getDefault()
                : TimeZone.getTimeZone(zone.equals("Z") ? "GMT" : "GMT" + zone));
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        calendar.set(Calendar.MILLISECOND, m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "00").substring(0, 3)));
        return calendar.getTime();
    }
}
