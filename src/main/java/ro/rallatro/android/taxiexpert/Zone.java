/*
 * Holds a named zone with minimum and maximum counts, both starting at 0.
 */
package ro.rallatro.android.taxiexpert;

public class Zone
{
    final LocalDatabase owner;
    String name;
    Integer minCount;
    Integer maxCount;

    public Zone(LocalDatabase d)
    {
        owner = d;
        minCount = 0;
        maxCount = 0;
    }
}
