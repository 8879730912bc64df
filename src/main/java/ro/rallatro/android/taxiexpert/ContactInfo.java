/*
 * Holds a contact's name, a short kind code and a display label, together with the local database
 * it belongs to. The one-argument constructor starts kind at 0 and leaves the text fields null.
 */
package ro.rallatro.android.taxiexpert;

public class ContactInfo {
    final LocalDatabase database;
    Short kind;
    String name;
    String label;

    public ContactInfo(LocalDatabase database) {
        this.database=database;
        this.kind = (short) 0;
    }

    public ContactInfo(LocalDatabase database, String name, Short kind, String label) {
        this.database=database;
        this.name = name;
        this.kind = kind;
        this.label = label;
    }
}
