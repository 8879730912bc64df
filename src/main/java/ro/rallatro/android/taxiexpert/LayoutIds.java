/*
 * Holds 92 compile-time int constants, one per layout name, in name order. Their values rise by
 * exactly one per entry, from 2130903040 to 2130903131. Because they are static final ints, the
 * compiler copies each value into every class that uses it, so a changed value reaches a caller
 * only once that caller is recompiled. The same property lets them serve as switch case labels.
 * The class has no methods or state, and being final it cannot be extended.
 */
package ro.rallatro.android.taxiexpert;

/**
 * Definitii ID layout-uri
 */
public final class LayoutIds {
	/**
	 * Base of the run. A layout's value is 2130903040 plus its position counted from zero; for
	 * example, activity_main is 26 entries down, so it is 2130903066.
	 */
	public static final int	abc_action_bar_title_item				= 2130903040;
	public static final int	abc_action_bar_up_container				= 2130903041;
	public static final int	abc_action_bar_view_list_nav_layout		= 2130903042;
	public static final int	abc_action_menu_item_layout				= 2130903043;
	public static final int	abc_action_menu_layout					= 2130903044;
	public static final int	abc_action_mode_bar						= 2130903045;
	public static final int	abc_action_mode_close_item_material		= 2130903046;
	public static final int	abc_activity_chooser_view				= 2130903047;
	public static final int	abc_activity_chooser_view_list_item		= 2130903048;
	public static final int	abc_alert_dialog_material				= 2130903049;
	public static final int	abc_dialog_title_material				= 2130903050;
	public static final int	abc_expanded_menu_layout				= 2130903051;
	public static final int	abc_list_menu_item_checkbox				= 2130903052;
	public static final int	abc_list_menu_item_icon					= 2130903053;
	public static final int	abc_list_menu_item_layout				= 2130903054;
	public static final int	abc_list_menu_item_radio				= 2130903055;
	public static final int	abc_popup_menu_item_layout				= 2130903056;
	public static final int	abc_screen_content_include				= 2130903057;
	public static final int	abc_screen_simple						= 2130903058;
	public static final int	abc_screen_simple_overlay_action_mode	= 2130903059;
	public static final int	abc_screen_toolbar						= 2130903060;
	public static final int	abc_search_dropdown_item_icons_2line	= 2130903061;
	public static final int	abc_search_view							= 2130903062;
	public static final int	abc_select_dialog_material				= 2130903063;
	public static final int	abc_simple_dropdown_hint				= 2130903064;
	/**
	 * The 25 abc_ entries end one line above at 2130903064, and the run carries on here at
	 * 2130903065 with no gap.
	 */
	public static final int	actionbar_progress						= 2130903065;
	public static final int	activity_main							= 2130903066;
	public static final int	activity_pref							= 2130903067;
	public static final int	bonuspack_bubble						= 2130903068;
	public static final int	crop_selector							= 2130903069;
	/**
	 * The 16 dialog_ entries take consecutive values, 2130903070 through 2130903085.
	 */
	public static final int	dialog_add_grup							= 2130903070;
	public static final int	dialog_add_poi							= 2130903071;
	public static final int	dialog_comanda							= 2130903072;
	public static final int	dialog_comanda_alternative				= 2130903073;
	public static final int	dialog_comanda_rapida					= 2130903074;
	public static final int	dialog_filtre							= 2130903075;
	public static final int	dialog_input							= 2130903076;
	public static final int	dialog_list_item						= 2130903077;
	public static final int	dialog_poi_grid							= 2130903078;
	public static final int	dialog_rating							= 2130903079;
	public static final int	dialog_sharing							= 2130903080;
	public static final int	dialog_start							= 2130903081;
	public static final int	dialog_suspendare						= 2130903082;
	public static final int	dialog_title_rating						= 2130903083;
	public static final int	dialog_urgenta							= 2130903084;
	public static final int	dialog_utilizatori						= 2130903085;
	public static final int	drawer_list_item						= 2130903086;
	public static final int	drawer_list_setari						= 2130903087;
	/**
	 * The 12 fragment_ entries take 2130903088 to 2130903099.
	 */
	public static final int	fragment_adrese							= 2130903088;
	public static final int	fragment_clienti_blocati				= 2130903089;
	public static final int	fragment_detalii						= 2130903090;
	public static final int	fragment_history						= 2130903091;
	public static final int	fragment_home							= 2130903092;
	public static final int	fragment_manual							= 2130903093;
	public static final int	fragment_map							= 2130903094;
	public static final int	fragment_mesaje							= 2130903095;
	public static final int	fragment_phone							= 2130903096;
	public static final int	fragment_sofer							= 2130903097;
	public static final int	fragment_statii							= 2130903098;
	public static final int	fragment_statistici						= 2130903099;
	/**
	 * The 19 item_ entries take 2130903100 to 2130903118, in the same order as their names.
	 */
	public static final int	item_adresa								= 2130903100;
	public static final int	item_adrese								= 2130903101;
	public static final int	item_adrese_detalii						= 2130903102;
	public static final int	item_client_blocat						= 2130903103;
	public static final int	item_clienti_noi						= 2130903104;
	public static final int	item_clienti_pierduti					= 2130903105;
	public static final int	item_comanda							= 2130903106;
	public static final int	item_comanda_slim						= 2130903107;
	public static final int	item_dispecerat							= 2130903108;
	public static final int	item_favorit							= 2130903109;
	public static final int	item_grup								= 2130903110;
	public static final int	item_indicative_statii					= 2130903111;
	public static final int	item_istoric							= 2130903112;
	public static final int	item_istoric_apel						= 2130903113;
	public static final int	item_mesaj								= 2130903114;
	public static final int	item_statie								= 2130903115;
	public static final int	item_tarife								= 2130903116;
	public static final int	item_telefoane							= 2130903117;
	public static final int	item_utilizator							= 2130903118;
	public static final int	list_custom								= 2130903119;
	public static final int	list_header								= 2130903120;
	public static final int	map_infowindow							= 2130903121;
	public static final int	poi_grid_item							= 2130903122;
	public static final int	poi_grid_item_header					= 2130903123;
	public static final int	preference_list_fragment				= 2130903124;
	/**
	 * The three select_dialog_ entries take 2130903125 to 2130903127.
	 */
	public static final int	select_dialog_item_material				= 2130903125;
	public static final int	select_dialog_multichoice_material		= 2130903126;
	public static final int	select_dialog_singlechoice_material		= 2130903127;
	public static final int	spinner_item							= 2130903128;
	public static final int	spinner_title							= 2130903129;
	public static final int	support_simple_spinner_dropdown_item	= 2130903130;
	/**
	 * Last entry, 2130903040 + 91. A new name placed in sorted position keeps the run gap-free
	 * only if every later value moves up by one.
	 */
	public static final int	title_infowindow						= 2130903131;
}
