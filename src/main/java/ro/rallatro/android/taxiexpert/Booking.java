/*
 * Holds one booking's pickup time and address, passenger count, destination and note, tied to the
 * LocalDatabase given at construction.
 */
package ro.rallatro.android.taxiexpert;

import java.util.Date;

public class Booking
{
    final LocalDatabase owner;
    Date pickupTime;
    String pickupAddress;
    Integer passengers;
    String destination;
    String note;

    public Booking(LocalDatabase d )
    {
        owner = d;
    }
}
