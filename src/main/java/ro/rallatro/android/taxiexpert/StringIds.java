/*
 * Holds 236 compile-time int constants for string resources, listed in name order, while their
 * values, 2131099648 to 2131099883, follow a different order. Related names therefore cannot be
 * reached by arithmetic on one another: a label's hint may sit one above it, one below it, or far
 * away. As static final ints, the values are copied into each class that uses them, so a changed
 * value reaches a caller only after that caller is recompiled.
 */
package ro.rallatro.android.taxiexpert;

/**
 * Definitii ID resurse de tip string
 */
public final class StringIds {
	/**
	 * Sorts ahead of the abc_ entries because an uppercase letter precedes every lowercase one in
	 * character order. Its value, 2131099768, sits between puncte (2131099767) and pseudonim
	 * (2131099769).
	 */
	public static final int	An															= 2131099768;
	public static final int	abc_action_bar_home_description				= 2131099707;
	public static final int	abc_action_bar_home_description_format		= 2131099711;
	public static final int	abc_action_bar_home_subtitle_description_format			= 2131099712;
	public static final int	abc_action_bar_up_description				= 2131099708;
	public static final int	abc_action_menu_overflow_description		= 2131099709;
	/**
	 * Holds the lowest abc_ value, 2131099706. The 17 abc_ entries span 2131099706 to 2131099722,
	 * but not in name order; for example, abc_action_bar_home_description_format is 2131099711
	 * while the entry below it is 2131099712.
	 */
	public static final int	abc_action_mode_done						= 2131099706;
	public static final int	abc_activity_chooser_view_see_all			= 2131099720;
	public static final int	abc_activitychooserview_choose_application	= 2131099719;
	public static final int	abc_search_hint								= 2131099714;
	public static final int	abc_searchview_description_clear			= 2131099716;
	public static final int	abc_searchview_description_query			= 2131099715;
	public static final int	abc_searchview_description_search			= 2131099713;
	public static final int	abc_searchview_description_submit			= 2131099717;
	public static final int	abc_searchview_description_voice			= 2131099718;
	public static final int	abc_shareactionprovider_share_with			= 2131099722;
	public static final int	abc_shareactionprovider_share_with_application			= 2131099721;
	public static final int	abc_toolbar_collapse_description						= 2131099710;
	/**
	 * about and about_message take adjacent values, 2131099674 and 2131099675, just above the last
	 * osmbonuspack_format_ value, 2131099673.
	 */
	public static final int	about														= 2131099674;
	public static final int	about_message												= 2131099675;
	public static final int	ac															= 2131099851;
	public static final int	add_grup													= 2131099786;
	public static final int	adresa_email												= 2131099843;
	public static final int	adresa_strada												= 2131099765;
	public static final int	apeleaza_sofer												= 2131099846;
	public static final int	app_name													= 2131099683;
	public static final int	app_play_name												= 2131099726;
	public static final int	astept														= 2131099857;
	public static final int	atentie														= 2131099806;
	public static final int	back_button_label											= 2131099723;
	public static final int	bagaje														= 2131099849;
	public static final int	base														= 2131099676;
	public static final int	base_nl														= 2131099684;
	public static final int	bing														= 2131099685;
	/**
	 * btn_call through btn_comanda_manuala take 2131099731 to 2131099735, but not in name order:
	 * btn_comanda_rapida is 2131099734, one below btn_comanda_manuala. btn_liber and btn_ocupat
	 * sit apart at 2131099818 and 2131099819.
	 */
	public static final int	btn_call													= 2131099731;
	public static final int	btn_comanda_manuala											= 2131099735;
	public static final int	btn_comanda_rapida											= 2131099734;
	public static final int	btn_history													= 2131099732;
	public static final int	btn_liber													= 2131099818;
	public static final int	btn_map														= 2131099733;
	public static final int	btn_ocupat													= 2131099819;
	public static final int	call														= 2131099841;
	public static final int	categorie													= 2131099872;
	public static final int	categorie_hint												= 2131099873;
	public static final int	cauta														= 2131099787;
	public static final int	cluj_napoca_pro_rapid_taxi									= 2131099816;
	public static final int	comanda														= 2131099804;
	public static final int	comanda_adrese												= 2131099859;
	public static final int	comanda_istoric												= 2131099861;
	public static final int	comanda_manuala												= 2131099860;
	public static final int	comanda_taxi												= 2131099739;
	public static final int	comanda_telefonica											= 2131099858;
	public static final int	companie													= 2131099766;
	public static final int	compass														= 2131099686;
	public static final int	contact														= 2131099877;
	public static final int	contact_hint												= 2131099878;
	public static final int	cursa														= 2131099862;
	public static final int	cyclemap													= 2131099677;
	/**
	 * data (2131099831) and ora (2131099832) lie in a run from data_start, 2131099825, to
	 * tip_statistica, 2131099834. That run also holds data_de_start, ora_de_start, perioada_start,
	 * inceput_perioada, sfarsit_perioada and genereaza_statistica, scattered through the list.
	 */
	public static final int	data														= 2131099831;
	public static final int	data_de_start												= 2131099826;
	public static final int	data_dispecerat												= 2131099777;
	public static final int	data_dispecerat_hint										= 2131099778;
	public static final int	data_nastere												= 2131099775;
	public static final int	data_nastere_hint											= 2131099776;
	public static final int	data_start													= 2131099825;
	/**
	 * denumire_hint is 2131099874, far from denumire at 2131099755, whereas hint_denumire is
	 * 2131099756. The two hint constants are distinct values.
	 */
	public static final int	denumire													= 2131099755;
	public static final int	denumire_hint												= 2131099874;
	public static final int	descriere													= 2131099875;
	public static final int	descriere_hint												= 2131099876;
	public static final int	detalii														= 2131099748;
	public static final int	detalii_curente												= 2131099750;
	public static final int	detalii_grup												= 2131099753;
	public static final int	detalii_noi													= 2131099752;
	public static final int	dispecerat													= 2131099812;
	public static final int	dispecerate													= 2131099813;
	/**
	 * drawer_close (2131099845) is listed before drawer_open but holds the value one above it, so
	 * name order and value order run opposite here.
	 */
	public static final int	drawer_close												= 2131099845;
	public static final int	drawer_open													= 2131099844;
	public static final int	email														= 2131099842;
	public static final int	empty														= 2131099736;
	public static final int	exclamatie													= 2131099871;
	public static final int	experienta													= 2131099779;
	public static final int	experienta_hint												= 2131099780;
	public static final int	expira														= 2131099758;
	public static final int	expirare													= 2131099757;
	public static final int	favorit														= 2131099847;
	public static final int	fiets_nl													= 2131099687;
	public static final int	filtru														= 2131099865;
	public static final int	filtru_hint													= 2131099866;
	public static final int	filtru_utilizator											= 2131099867;
	public static final int	first_fix_message											= 2131099688;
	/**
	 * The five format_distance_ entries run consecutively from 2131099689 to 2131099693, in name
	 * order. They are separate from osmbonuspack_format_distance_kilometers and
	 * osmbonuspack_format_distance_meters, which are 2131099669 and 2131099670.
	 */
	public static final int	format_distance_feet										= 2131099689;
	public static final int	format_distance_kilometers									= 2131099690;
	public static final int	format_distance_meters										= 2131099691;
	public static final int	format_distance_miles										= 2131099692;
	public static final int	format_distance_nautical_miles								= 2131099693;
	public static final int	foto														= 2131099840;
	public static final int	fumator														= 2131099850;
	public static final int	genereaza_statistica										= 2131099833;
	public static final int	harta														= 2131099802;
	public static final int	harta_rutiera												= 2131099824;
	public static final int	harta_rutiera_inversata										= 2131099822;
	public static final int	hills														= 2131099678;
	public static final int	hint_denumire												= 2131099756;
	public static final int	hint_detalii_grup											= 2131099754;
	public static final int	hint_send													= 2131099854;
	public static final int	inceput_perioada											= 2131099829;
	public static final int	indicativ													= 2131099868;
	public static final int	indicativ_lower												= 2131099869;
	public static final int	info														= 2131099730;
	public static final int	instatie													= 2131099838;
	public static final int	istoric														= 2131099799;
	public static final int	label_adresa_strada											= 2131099764;
	public static final int	label_detalii_curente										= 2131099749;
	public static final int	label_detalii_noi											= 2131099751;
	/**
	 * latitudine and longitudine hold adjacent values, 2131099820 and 2131099821, though many
	 * names lie between them in the list.
	 */
	public static final int	latitudine													= 2131099820;
	public static final int	limbi														= 2131099773;
	public static final int	limbi_hint													= 2131099774;
	public static final int	locatie														= 2131099836;
	public static final int	locatii_indicative											= 2131099863;
	public static final int	longitudine													= 2131099821;
	public static final int	map_mode													= 2131099679;
	public static final int	mapbox														= 2131099694;
	public static final int	mapnik														= 2131099695;
	public static final int	mapquest_aerial												= 2131099696;
	public static final int	mapquest_osm												= 2131099697;
	public static final int	meniu														= 2131099728;
	/**
	 * Here menu_adrese is 2131099795, while MenuIds.menu_adrese is 2131623937. Names present in
	 * both classes resolve to different values, so a static import of both makes the simple name
	 * ambiguous.
	 */
	public static final int	menu_adrese													= 2131099795;
	public static final int	menu_clienti_blocati										= 2131099796;
	public static final int	menu_comanda												= 2131099797;
	public static final int	menu_harta													= 2131099792;
	public static final int	menu_istoric												= 2131099789;
	public static final int	menu_panou													= 2131099791;
	public static final int	menu_sofer													= 2131099793;
	public static final int	menu_statii													= 2131099794;
	public static final int	menu_statistici												= 2131099790;
	public static final int	menu_telefoane												= 2131099788;
	public static final int	mesaj_share													= 2131099853;
	public static final int	mesaje														= 2131099856;
	public static final int	modifica_detalii											= 2131099740;
	public static final int	motiv														= 2131099881;
	public static final int	motiv_hint													= 2131099882;
	public static final int	my_location													= 2131099680;
	public static final int	nedorit														= 2131099848;
	public static final int	next_button_label											= 2131099724;
	public static final int	note														= 2131099781;
	public static final int	note_hint													= 2131099782;
	/**
	 * numar_strada_hint, at 2131099760, is one below numar_strada, at 2131099761. This is the
	 * reverse of nume and nume_hint, which are 2131099743 and 2131099744.
	 */
	public static final int	numar_strada												= 2131099761;
	public static final int	numar_strada_hint											= 2131099760;
	public static final int	nume														= 2131099743;
	public static final int	nume_hint													= 2131099744;
	public static final int	nume_strada													= 2131099762;
	public static final int	observatii													= 2131099759;
	public static final int	offline														= 2131099698;
	public static final int	ora															= 2131099832;
	public static final int	ora_de_start												= 2131099827;
	public static final int	oras														= 2131099745;
	public static final int	oras_hint													= 2131099746;
	public static final int	ore_suspendare												= 2131099879;
	public static final int	ore_suspendare_hint											= 2131099880;
	/**
	 * The osmbonuspack_directions_ values follow the string order of their suffixes, except that
	 * 17, 18 and 19 come last. For example, _1 is 2131099648, _12 is 2131099649, _2 is 2131099650
	 * and _17 is 2131099666, so a value cannot be derived from the number in the name.
	 */
	public static final int	osmbonuspack_directions_1									= 2131099648;
	public static final int	osmbonuspack_directions_12									= 2131099649;
	public static final int	osmbonuspack_directions_17									= 2131099666;
	public static final int	osmbonuspack_directions_18									= 2131099667;
	public static final int	osmbonuspack_directions_19									= 2131099668;
	public static final int	osmbonuspack_directions_2									= 2131099650;
	public static final int	osmbonuspack_directions_24									= 2131099651;
	public static final int	osmbonuspack_directions_27									= 2131099652;
	public static final int	osmbonuspack_directions_28									= 2131099653;
	public static final int	osmbonuspack_directions_29									= 2131099654;
	public static final int	osmbonuspack_directions_3									= 2131099655;
	public static final int	osmbonuspack_directions_30									= 2131099656;
	public static final int	osmbonuspack_directions_31									= 2131099657;
	public static final int	osmbonuspack_directions_32									= 2131099658;
	public static final int	osmbonuspack_directions_33									= 2131099659;
	public static final int	osmbonuspack_directions_34									= 2131099660;
	public static final int	osmbonuspack_directions_4									= 2131099661;
	public static final int	osmbonuspack_directions_5									= 2131099662;
	public static final int	osmbonuspack_directions_6									= 2131099663;
	public static final int	osmbonuspack_directions_7									= 2131099664;
	public static final int	osmbonuspack_directions_8									= 2131099665;
	/**
	 * The five osmbonuspack_format_ entries take 2131099669 to 2131099673, in name order.
	 */
	public static final int	osmbonuspack_format_distance_kilometers						= 2131099669;
	public static final int	osmbonuspack_format_distance_meters							= 2131099670;
	public static final int	osmbonuspack_format_hours									= 2131099671;
	public static final int	osmbonuspack_format_minutes									= 2131099672;
	public static final int	osmbonuspack_format_seconds									= 2131099673;
	public static final int	panou														= 2131099801;
	public static final int	perioada_start												= 2131099828;
	public static final int	persoana_de_contact											= 2131099741;
	public static final int	pet															= 2131099852;
	public static final int	petraseu													= 2131099837;
	public static final int	pitesti_taxi_valentin										= 2131099815;
	public static final int	pitesti_test												= 2131099817;
	public static final int	politica_confidentialitate									= 2131099727;
	public static final int	pseudonim													= 2131099769;
	public static final int	pseudonim_hint												= 2131099770;
	public static final int	public_transport											= 2131099699;
	public static final int	puncte														= 2131099767;
	public static final int	rating														= 2131099742;
	public static final int	refresh														= 2131099784;
	public static final int	reper														= 2131099747;
	public static final int	reset_sofer													= 2131099785;
	public static final int	roads_nl													= 2131099700;
	public static final int	samples														= 2131099701;
	public static final int	selecteaza													= 2131099805;
	public static final int	selecteaza_dispecerat										= 2131099814;
	public static final int	selecteaza_harta											= 2131099823;
	/**
	 * The four set_mode_ entries are consecutive, 2131099702 to 2131099705, in name order.
	 */
	public static final int	set_mode_hide_me											= 2131099702;
	public static final int	set_mode_offline											= 2131099703;
	public static final int	set_mode_online												= 2131099704;
	public static final int	set_mode_show_me											= 2131099705;
	public static final int	setari														= 2131099729;
	public static final int	sfarsit_perioada											= 2131099830;
	public static final int	share														= 2131099855;
	public static final int	skip_button_label											= 2131099725;
	public static final int	slash														= 2131099737;
	/**
	 * statie and statii are adjacent in the list but far apart in value, 2131099835 and
	 * 2131099803.
	 */
	public static final int	statie														= 2131099835;
	public static final int	statii														= 2131099803;
	public static final int	stationare													= 2131099839;
	public static final int	statistici													= 2131099800;
	public static final int	strada														= 2131099763;
	public static final int	suspenda_indicativ											= 2131099864;
	public static final int	telefoane													= 2131099798;
	public static final int	telefon														= 2131099771;
	public static final int	telefon_hint												= 2131099772;
	public static final int	tip_statistica												= 2131099834;
	public static final int	topo														= 2131099681;
	public static final int	trimite_date												= 2131099783;
	public static final int	unknown														= 2131099682;
	public static final int	urgenta														= 2131099870;
	/**
	 * Holds 2131099883, the highest value in the class. The lowest, 2131099648, belongs to
	 * osmbonuspack_directions_1.
	 */
	public static final int	user_agent													= 2131099883;
	public static final int	virgula														= 2131099738;
	/**
	 * The warning_ values are consecutive, 2131099807 to 2131099811, but run in the order
	 * connection, server, location, sofer, alt_sofer. So warning_alt_sofer, listed first, holds
	 * the highest value.
	 */
	public static final int	warning_alt_sofer											= 2131099811;
	public static final int	warning_connection											= 2131099807;
	public static final int	warning_location											= 2131099809;
	public static final int	warning_server												= 2131099808;
	public static final int	warning_sofer												= 2131099810;
}
