/*
 * Pairs a name with a text value for a DispatchClient; type is 0 for the empty-value form and 1
 * when built from an Integer.
 */
package ro.rallatro.android.taxiexpert;

class SqlValue
{
    final DispatchClient owner;

    short type;
    String name;
    String value;

    SqlValue(DispatchClient o, String n)
    {
        owner = o;
        name = n;
        value = "";
        type = 0;
    }

    SqlValue(DispatchClient o, String n, Integer i)
    {
        owner = o;
        name = n;
        // i must not be null, because toString is called on it.
        value = i.toString();
        type = 1;
    }
}
