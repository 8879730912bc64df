/*
 * Plain holder for a date, a number and an active flag, tied to the LocalDatabase given at
 * construction.
 */
package ro.rallatro.android.taxiexpert;

import java.util.Date;

public class StatusRecord {
    final LocalDatabase owner;
    Date date;
    Integer number;
    boolean active;

    public StatusRecord(LocalDatabase owner) {
        this.owner = owner;
    }
}
