/*
 * Holds one compile-time constant, DEBUG, set to false.
 */
package ro.rallatro.android.taxiexpert;

public final class Flags {
    public static final boolean DEBUG = false;
}
