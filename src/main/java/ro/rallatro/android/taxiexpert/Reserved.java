/*
 * Declares an empty final class with no fields or methods.
 */
package ro.rallatro.android.taxiexpert;

public final class Reserved {
}
