/*
 * Plain holder for one ride's addresses, texts, title and creation time, bound to the
 * LocalDatabase given at construction.
 */
package ro.rallatro.android.taxiexpert;

import java.util.Date;

public class RideData
{
    String origin;
    String destination;
    String text;
    String note;
    String title;
    Date createdAt;
    final LocalDatabase owner;

    public RideData (LocalDatabase owner)
    {
        this.owner = owner;
    }
}
