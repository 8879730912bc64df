/*
 * Parses and formats date text through a shared table of SimpleDateFormat patterns, all set to
 * GMT. formatDate always writes with the first pattern. parseDate rewrites a trailing numeric
 * offset into a form the patterns accept, then tries each pattern in order and returns the first
 * success. parseJsonDate handles the "/Date(...)/" form by plain arithmetic instead of the table.
 * Every member is static, and the private constructor blocks instances.
 */
package ro.rallatro.android.taxiexpert;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateUtils
{
    private static final String TAG = "DateUtils";
    /**
     * Order matters: parse(String) accepts a match on a leading part of the text, so an earlier
     * pattern wins even if a later one would read more. Moving the zoneless patterns forward would
     * let them ignore a trailing zone.
     */
    private static final SimpleDateFormat[] FORMATS;
    private static final int DEFAULT_FORMAT_INDEX = 0;

    static {
        SimpleDateFormat[] formats = {
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH),
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH),
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm zzzz", Locale.ENGLISH),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzzz", Locale.ENGLISH),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzzz", Locale.ENGLISH),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss z", Locale.ENGLISH),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
                new SimpleDateFormat("yyyy-MM-dd'T'HHmmss.SSSz", Locale.ENGLISH),
                new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH),
                new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH),
                new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
        };
        FORMATS = new java.text.SimpleDateFormat[formats.length];
        // Every pattern gets GMT, so zoneless input such as "yyyy-MM-dd" text is read as GMT, and
        // formatDate output is in GMT rather than the device zone.
        TimeZone gmtZone = TimeZone.getTimeZone("GMT");
        for (int i = 0; i < formats.length; i++) {
            FORMATS[i] = formats[i];
            FORMATS[i].setTimeZone(gmtZone);
        }
    }

    private DateUtils()
    {

    }

    /**
     * Pattern 0 puts a 'T' between date and time and ends with a general time-zone name, here
     * always GMT.
     */
    public static String formatDate(Date date)
    {
        return  FORMATS[DEFAULT_FORMAT_INDEX].format(date);
    }

    /**
     * Reads the "/Date(millis+hhmm)/" and "/Date(millis-hhmm)/" forms. Anything else, a null input
     * or an unparsable number gives null.
     */
    public static Date parseJsonDate( String jsonDate )
    {
        long longDate;
        Date result = null;
        try
        {
            // Text must begin with "/Date"; anything else leaves result null.
            if(jsonDate.indexOf("/Date") == 0)
            {
                int posO = jsonDate.indexOf("(");
                int posP = jsonDate.indexOf("+");
                if (posP < 0)
                    posP = jsonDate.indexOf("-", posO + 2); // a western offset, after the number's own sign
                int posT = jsonDate.indexOf(")");
                // Both parentheses must be present, with ')' after '('; otherwise no date is
                // built.
                if (posO >= 0 && posT >= 0 && posT >= posO)
                {
                    longDate = 0;
                    // The offset is read only when a sign was found and it lies before ')'.
                    if (posP > 0 && posT > posP)
                    {
                        String gmtTime = jsonDate.substring(posP, posT);
                        // hhmm is split into hours and minutes, both with the offset's sign:
                        // "+0530" gives 5 * 3,600,000 + 30 * 60,000 = 19,800,000 ms.
                        long hhmm = Long.parseLong(gmtTime);
                        // Java division and remainder keep the sign, so "-0130" gives -1 *
                        // 3,600,000 + -30 * 60,000 = -5,400,000 ms. The offset is added to the
                        // millisecond count, not subtracted.
                        longDate += (hhmm / 100) * 3600000L + (hhmm % 100) * 60000L;
                    }
                    String justmSecondes;
                    // With an offset, the millisecond digits end at its sign; without one, they
                    // end at ')'.
                    if (posP > 0)
                        justmSecondes = jsonDate.substring(posO + 1, posP);
                    else
                        justmSecondes = jsonDate.substring(posO + 1, posT);
                    longDate += Long.parseLong(justmSecondes);
                    // A remainder over half a second rounds up to the next whole second: 1,600 ms
                    // becomes 2,000, while 1,500 stays as it is.
                    if (longDate % 1000 > 500)
                        longDate += 1000 - longDate % 1000;
                    result = new Date(longDate);
                }
            }
        }
        catch (Exception e) { }
        return result;
    }

    public static Date parseDate(String dateStr)
    {
        // Null gives null; surrounding whitespace is removed before any matching.
        if ( dateStr == null )
            return null;
        dateStr = dateStr.trim();

        // Offsets are rewritten only in text longer than 10 characters, so plain "yyyy-MM-dd" and
        // shorter forms go straight to the pattern loop.
        if (dateStr.length() > 10)
        {
            // offset with a one-digit hour, e.g. +3:00, gets a leading zero
            if (
               ( dateStr.substring(dateStr.length() - 5).indexOf("+") == 0 ||  dateStr.substring(dateStr.length() - 5).indexOf("-") == 0 ) &&
               dateStr.substring(dateStr.length() - 5).indexOf(":") == 2
               )
            {
                String temp =
                        dateStr.substring(dateStr.length() - 5, dateStr.length() - 5 + 1) +
                                "0" +
                                dateStr.substring(dateStr.length() - 5 + 1);
                dateStr = dateStr.substring(0, dateStr.length() - 5) + temp;
            }

            // Change modifier for timezone to be compatible with Java SimpleDateFormat
            String temp = dateStr.substring( dateStr.length() - 6 );
            // time zone offset in the form [-+]02:00
            if ( (temp.indexOf("-") == 0 || temp.indexOf("+") == 0) && temp.indexOf(":") == 3 )
            {
                if ( "GMT".equals(dateStr.substring( dateStr.length() - 9, dateStr.length() - 6 )) )
                {
                    Log.d(TAG, "General time zone with offset, no change");
                }
                else
                {
                    // For suffix "+03:00", sName is "+03" and hMinutes is "00", so the text ends
                    // in "+0300", the RFC 822 form that the 'Z' pattern reads.
                    String sName = temp.substring(0, 3); // sign and hour
                    String hMinutes = temp.substring(4);
                    // apply timezone changes
                    dateStr = dateStr.substring(0, dateStr.length() - 6) + sName + hMinutes;
                }
            }
        }

        // Patterns are tried in array order and the first successful parse is returned. A
        // ParseException moves on to the next pattern, and null means none matched.
        for (int i = 0; i < FORMATS.length; i++) {
            try {
                return FORMATS[i].parse(dateStr);
            } catch (ParseException e) {
            }
        }
        return null;
    }

}
