/*
 * Holds a single named setting tied to its owning LocalDatabase.
 */
package ro.rallatro.android.taxiexpert;

public class Setting {

    final LocalDatabase owner;
    String name;

    public Setting(LocalDatabase d)
    {
        owner = d;
    }

}
