/*
 * Holds four int constants; each is a compile-time constant, so its value is copied into every
 * class that uses it.
 */
package ro.rallatro.android.taxiexpert;

public final class IntegerResources
{

	public static final int abc_config_activityDefaultDur = 2131361793;

	public static final int abc_config_activityShortDur = 2131361792;

	public static final int abc_max_action_buttons = 2131361794;

	public static final int preference_fragment_scrollbarStyle = 2131361795;

}
