/*
 * Holds nine int constants with consecutive values from 2131623936 to 2131623944, in name order.
 * Several names also appear in StringIds with different values, so each use should name its class.
 */
package ro.rallatro.android.taxiexpert;

/**
 * Definitii ID meniuri
 */
public final class MenuIds {
	public static final int	dispecerate		= 2131623936;
	public static final int	menu_adrese		= 2131623937;
	public static final int	menu_istoric	= 2131623938;
	public static final int	menu_main		= 2131623939;
	public static final int	menu_map		= 2131623940;
	public static final int	menu_mesaje		= 2131623941;
	public static final int	menu_refresh	= 2131623942;
	public static final int	menu_sofer		= 2131623943;
	public static final int	menu_statistici	= 2131623944;
}
