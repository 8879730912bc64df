/*
 * Holds a driver's contact details, priority, rating, count, status, notes and token; the
 * constructor gives count, priority, rating and active non-null starting values.
 */
package ro.rallatro.android.taxiexpert;

public class Driver {

    final LocalDatabase owner;
    String code;
    String name;
    String email;
    String phone;
    Integer priority;
    Float rating;
    Integer count;
    String status;
    String notes;
    Boolean active;
    String token;

    Driver(LocalDatabase o)
    {
        owner = o;
        count = 0;
        priority = 0;
        rating = 0f;
        active = false;
    }
}
