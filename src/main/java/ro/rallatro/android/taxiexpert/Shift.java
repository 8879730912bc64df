/*
 * Holds a named shift; index and order start at -1 and flags at 0.
 */
package ro.rallatro.android.taxiexpert;

public class Shift {

    final LocalDatabase owner;
    String name;
    Integer index;
    Short flags;
    Short order;

    Shift(LocalDatabase d)
    {
        owner = d;
        index = -1;
        flags = 0;
        order = -1;
    }


}
