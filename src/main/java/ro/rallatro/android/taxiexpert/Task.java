/*
 * Holds a task's label, description, three short codes, note and total; the codes and total start
 * at 0, and the text fields start null.
 */
package ro.rallatro.android.taxiexpert;

public class Task {

    final LocalDatabase owner;
    String label;
    String description;
    Short kind;
    Short level;
    Short mode;
    String note;
    Integer total;

    Task(LocalDatabase d)
    {
        owner = d;
        description = null;
        kind = 0;
        level = 0;
        mode = 0;
        note = null;
        total = 0;
    }


}
