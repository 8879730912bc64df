/*
 * Holds one public int constant, poi_tags, with a fixed value.
 */
package ro.rallatro.android.taxiexpert;

public final class PoiResources {
    public static final int poi_tags = 2131558400;
}
