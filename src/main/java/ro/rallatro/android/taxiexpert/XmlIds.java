package ro.rallatro.android.taxiexpert;

/**
 * Definitii ID fisiere xml
 */
public final class XmlIds {
	/**
	 * The two XML resource IDs are one apart, device_admin first. Each must equal the ID of the
	 * resource it names.
	 */
	public static final int	device_admin	= 2131034112;
	public static final int	preferences		= 2131034113;
}
