/*
 * Holds one reservation: start and end times, contact, address, comment and a confirmed flag, tied
 * to its LocalDatabase.
 */
package ro.rallatro.android.taxiexpert;

import java.util.Date;

public class Reservation
{
    final LocalDatabase owner;
    Date startTime;
    Date endTime;
    String contact;
    String address;
    String comment;
    boolean confirmed;

    public Reservation(LocalDatabase d)
    {
        owner = d;
        confirmed = false;
    }

    /**
     * Two reservations match when confirmed, startTime, endTime and contact are all equal; address
     * and comment are ignored. A null other, or a null field on this object, which throws and is
     * caught, gives false.
     */
    boolean isSameAs( Reservation other )
    {
        boolean result = false;
        try
        {
            if ( other != null )
            {
                if ( confirmed == other.confirmed &&
                        startTime.equals(other.startTime) &&
                        endTime.equals(other.endTime) &&
                        contact.equals(other.contact) )
                    result = true;
            }
        }
        catch ( Exception e )
        {
        }
        return result;
    }

}
