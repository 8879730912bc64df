package ro.rallatro.android.taxiexpert;

/**
 * Holds the fields of one entry of a LocalDatabase, linked to its owner. Boxed fields stay null
 * until they are set.
 */
public class AddressEntry {
    Integer capacity;
    String origin;
    String status;
    Integer total;
    Integer distance;
    String note;
    Short rating;
    String plate;
    String phone;
    Integer sequence;
    String destination;
    String label;
    Integer zone;
    String code;
    String extra;
    Integer count;
    String reference;

    Short level;
    String detail;

    final LocalDatabase owner;

    public AddressEntry(LocalDatabase owner) {
        this.owner = owner;
    }
}
