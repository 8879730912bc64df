/*
 * Gives fixed int values names so other code can write a name instead of a raw number. Every field
 * is public static final int with a literal initializer, which makes it a compile-time constant.
 * The compiler copies each value into every class that reads it, so changing a number here does
 * not reach already-compiled callers until they are rebuilt. Reading such a field does not trigger
 * initialization of this class. There is no state, no method and no required call order, and
 * fields are not declared in numeric order.
 */
package ro.rallatro.android.taxiexpert;

/**
 * Final with only static fields, so values are read as ViewIds.name without an instance. Because
 * each field is a constant expression, any of them can serve as a case label in a switch over an
 * int. Two fields with equal values used in one switch would be rejected as duplicate labels.
 */
public final class ViewIds
{

	/**
	 * Declared first but numerically near the top: 2131427722 comes just after
	 * actionbar_dispecerate (2131427719) and the two uppercase fields further down (2131427720 and
	 * 2131427721).
	 */
	public static final int RO_AG_PITESTI_TEST = 2131427722;

	/**
	 * 2131427519 is one below listView_validate (2131427520) and two below listView_adrese
	 * (2131427521).
	 */
	public static final int RelativeLayout_Adrese = 2131427519;

	public static final int RelativeLayout_ClientiBlocati = 2131427522;

	public static final int TableLayout_Home = 2131427536;

	public static final int RelativeLayout_Map = 2131427549;

	public static final int LinearLayout_History = 2131427534;

	public static final int LinearLayout_PhoneCall = 2131427593;

	public static final int RelativeLayout_Mesaje = 2131427587;

	public static final int RelativeLayout_Statii = 2131427613;

	public static final int RelativeLayout_Statistici = 2131427615;

	/**
	 * Java names are case-sensitive, so this field and relativeLayout_sofer are separate
	 * constants, 2131427595 and 2131427598. scrollView_sofer (2131427596) and linearLayout_sofer
	 * (2131427597) lie between them, so mixing up these names yields a different number without
	 * any compile error.
	 */
	public static final int RelativeLayout_sofer = 2131427595;

	public static final int RelativeLayout1 = 2131427524;

	public static final int RO_AG_PITESTI_VALENTIN = 2131427720;

	public static final int RO_CJ_CLUJ_NAPOCA_PRO_RAPID_TAXI = 2131427721;

	/**
	 * Lies between action_bar_container (2131427391) and action_context_bar (2131427393).
	 */
	public static final int action_bar = 2131427392;

	public static final int action_bar_activity_content = 2131427331;

	public static final int action_bar_container = 2131427391;

	public static final int action_bar_root = 2131427387;

	public static final int action_bar_spinner = 2131427330;

	public static final int action_bar_subtitle = 2131427364;

	public static final int action_bar_title = 2131427363;

	public static final int action_context_bar = 2131427393;

	public static final int action_menu_divider = 2131427333;

	public static final int action_menu_presenter = 2131427334;

	public static final int action_mode_bar = 2131427389;

	public static final int action_mode_bar_stub = 2131427388;

	public static final int action_mode_close_button = 2131427365;

	/**
	 * The actionbar_ fields are scattered from 2131427718 (actionbar_refresh) to 2131427740 rather
	 * than forming one run; actionbar_add (2131427739) and actionbar_reset (2131427740) are the
	 * two highest values in the class.
	 */
	public static final int actionbar_add = 2131427739;

	public static final int actionbar_cursa = 2131427733;

	public static final int actionbar_locatii_indicative = 2131427734;

	public static final int actionbar_map_select = 2131427735;

	public static final int actionbar_reset = 2131427740;

	public static final int actionbar_search = 2131427723;

	public static final int actionbar_suspenda_indicativ = 2131427738;

	public static final int actionbar_cauta = 2131427724;

	public static final int actionbar_refresh = 2131427718;

	public static final int actionbar_dispecerate = 2131427719;

	public static final int actionbar_mesaje = 2131427725;

	public static final int actionbar_share = 2131427726;

	public static final int actionbar_warning = 2131427727;

	public static final int activity_chooser_view_content = 2131427366;

	public static final int adresa = 2131427467;

	public static final int adresa_detalii = 2131427526;

	public static final int adresa_detalii_noi = 2131427532;

	public static final int adresa_numar = 2131427629;

	public static final int adresa_strada = 2131427529;

	public static final int alertTitle = 2131427376;

	public static final int alertaButton = 2131427583;

	public static final int always = 2131427353;

	public static final int antet = 2131427588;

	public static final int avatar_left = 2131427687;

	public static final int avatar_right = 2131427692;

	public static final int back_button = 2131427714;

	public static final int beginning = 2131427360;

	/**
	 * btnCallDispecer, btnHistory, btnComandaRapida, btnMap and btnComandaManuala take the
	 * consecutive values 2131427537 to 2131427541, directly after TableLayout_Home (2131427536),
	 * although they are declared in another order.
	 */
	public static final int btnCallDispecer = 2131427537;

	public static final int btnComandaManuala = 2131427541;

	public static final int btnComandaRapida = 2131427539;

	public static final int btnHistory = 2131427538;

	public static final int btnLiber = 2131427575;

	public static final int btnMap = 2131427540;

	public static final int btnModificaDetalii = 2131427533;

	public static final int btnOcupat = 2131427576;

	public static final int btnRenuntare = 2131427643;

	public static final int btnStatie = 2131427577;

	/**
	 * The five btn_ fields occupy 2131427462 to 2131427466 and are distinct from the camelCase btn
	 * fields. For example, btn_comanda_manuala is 2131427464 while btnComandaManuala is
	 * 2131427541.
	 */
	public static final int btn_adrese = 2131427463;

	public static final int btn_astept = 2131427466;

	public static final int btn_comanda_istoric = 2131427465;

	public static final int btn_comanda_manuala = 2131427464;

	public static final int btn_comanda_telefonica = 2131427462;

	public static final int btn_mesaj = 2131427492;

	/**
	 * container (2131427415), the five bubble_ fields (2131427416 to 2131427420), iv_icon and
	 * tv_name (2131427421, 2131427422) are numbered without a gap. Within the bubble_ run the
	 * order is image, title, moreinfo, description, subdescription.
	 */
	public static final int bubble_description = 2131427419;

	public static final int bubble_image = 2131427416;

	public static final int bubble_moreinfo = 2131427418;

	public static final int bubble_subdescription = 2131427420;

	public static final int bubble_title = 2131427417;

	public static final int buton_foto = 2131427599;

	public static final int buton_trimite = 2131427612;

	public static final int buttonPanel = 2131427382;

	public static final int button_add = 2131427516;

	public static final int button_bar = 2131427713;

	public static final int button_send = 2131427592;

	public static final int categorie = 2131427435;

	public static final int ceas_icon = 2131427640;

	/**
	 * checkBox_bagaje, checkBox_fumator, checkBox_ac and checkBox_pet run from 2131427472 to
	 * 2131427475. This is the same relative order as optiuni_bagaje to optiuni_pet (2131427650 to
	 * 2131427653), and the two groups share no value.
	 */
	public static final int checkBox_ac = 2131427474;

	public static final int checkBox_bad = 2131427509;

	public static final int checkBox_bagaje = 2131427472;

	public static final int checkBox_expirare = 2131427428;

	/**
	 * checkBox_fav (2131427508) through subtitle (2131427518) form one unbroken run. checkBox_bad,
	 * progress, timeout, info, dialog_utilizatori, edit_utilizator, indicativ, button_add and
	 * listView_utilizatori lie in between in that numeric order.
	 */
	public static final int checkBox_fav = 2131427508;

	public static final int checkBox_fumator = 2131427473;

	public static final int checkBox_pet = 2131427475;

	public static final int checkbox = 2131427384;

	public static final int clear_strada = 2131427530;

	public static final int client_icon = 2131427648;

	public static final int collapseActionView = 2131427354;

	public static final int comanda_indicativ = 2131427451;

	public static final int comanda_sofer = 2131427457;

	public static final int comanda_timeout = 2131427446;

	public static final int comanda_varsta = 2131427461;

	public static final int contact = 2131427442;

	public static final int container = 2131427415;

	public static final int contentPanel = 2131427377;

	/**
	 * Last of the run 2131427557 to 2131427561, which starts at cursaDetalii and includes
	 * label_cursa (2131427558), even though label_cursa is declared much further down.
	 */
	public static final int cursaCost = 2131427561;

	public static final int cursaDetalii = 2131427557;

	public static final int cursaDistanta = 2131427559;

	public static final int cursaTimp = 2131427560;

	public static final int custom = 2131427381;

	public static final int customPanel = 2131427380;

	public static final int data = 2131427709;

	public static final int dataOra = 2131427691;

	public static final int data_dispecerat = 2131427607;

	/**
	 * label_expirare, tableRow_inceput_perioada, checkBox_expirare, data_expirare and ora_expirare
	 * take 2131427426 to 2131427430 in that order.
	 */
	public static final int data_expirare = 2131427429;

	public static final int data_nastere = 2131427605;

	/**
	 * data_start (2131427477) and ora_start (2131427478) follow label_inceput_perioada
	 * (2131427476). data_stop and ora_stop (2131427481, 2131427482) follow label_sfarsit_perioada
	 * and tableRow_sfarsit_perioada (2131427479, 2131427480), while tableRow_inceput_perioada sits
	 * apart at 2131427427.
	 */
	public static final int data_start = 2131427477;

	public static final int data_stop = 2131427481;

	public static final int dataora = 2131427631;

	public static final int decor_content_parent = 2131427390;

	public static final int default_activity_button = 2131427369;

	public static final int denumire = 2131427438;

	public static final int descriere = 2131427440;

	public static final int detalii = 2131427470;

	public static final int detalii_indicativ = 2131427453;

	public static final int detalii_loading_indicator = 2131427527;

	public static final int detalii_sofer = 2131427459;

	public static final int detaliu = 2131427646;

	public static final int dialog = 2131427358;

	public static final int dialog_filtre = 2131427423;

	public static final int dialog_input = 2131427485;

	/**
	 * Followed numerically by label and edit pairs in the order label_indicativ, edit_indicativ,
	 * label_perioada_suspendare, edit_perioada_suspendare, label_motiv, edit_motiv, which run from
	 * 2131427501 to 2131427506.
	 */
	public static final int dialog_suspendare = 2131427500;

	public static final int dialog_utilizatori = 2131427513;

	public static final int disableHome = 2131427341;

	public static final int dispecerat = 2131427494;

	public static final int dispecerat_nume = 2131427659;

	public static final int dispecerat_sediu = 2131427661;

	public static final int dispecerat_site = 2131427660;

	/**
	 * toolbar, drawer_layout, viewPager, pager_tab_strip, left_drawer, imagineDispecerat,
	 * list_slidermenu and list_settings are numbered consecutively from 2131427407 to 2131427414.
	 */
	public static final int drawer_layout = 2131427408;

	public static final int dropdown = 2131427359;

	public static final int editIndicativ = 2131427574;

	public static final int edit_denumire = 2131427425;

	public static final int edit_detalii = 2131427432;

	public static final int edit_filtru = 2131427484;

	public static final int edit_indicativ = 2131427502;

	public static final int edit_mesaj = 2131427591;

	public static final int edit_motiv = 2131427506;

	public static final int edit_perioada_suspendare = 2131427504;

	public static final int edit_query = 2131427394;

	public static final int edit_utilizator = 2131427514;

	public static final int email = 2131427498;

	public static final int end = 2131427361;

	public static final int expand_activities_button = 2131427367;

	public static final int expanded_menu = 2131427383;

	public static final int experienta = 2131427609;

	public static final int expirare = 2131427666;

	public static final int favorit = 2131427663;

	public static final int feedback = 2131427490;

	/**
	 * The five fragment_warning_ fields run from 2131427728 (connection) to 2131427732 (location),
	 * right after actionbar_warning (2131427727). Their numeric order is connection, server,
	 * sofer, alt_sofer, location, which differs from their declaration order.
	 */
	public static final int fragment_warning_alt_sofer = 2131427731;

	public static final int fragment_warning_connection = 2131427728;

	public static final int fragment_warning_location = 2131427732;

	public static final int fragment_warning_server = 2131427729;

	public static final int fragment_warning_sofer = 2131427730;

	public static final int header = 2131427689;

	public static final int home = 2131427328;

	public static final int homeAsUp = 2131427342;

	public static final int icon = 2131427371;

	public static final int icon_ceas = 2131427445;

	public static final int icon_sofer = 2131427456;

	public static final int icon_taxi = 2131427450;

	public static final int id = 2131427644;

	public static final int ifRoom = 2131427355;

	public static final int image = 2131427368;

	public static final int imageView1 = 2131427634;

	public static final int imageView_nevalidate = 2131427625;

	public static final int imageView_validate = 2131427624;

	public static final int image_minus = 2131427701;

	public static final int image_qrcode = 2131427491;

	public static final int image_user = 2131427702;

	public static final int imagineDispecerat = 2131427412;

	public static final int imagine_varsta = 2131427568;

	public static final int imagine_vechime = 2131427566;

	public static final int indicativ = 2131427515;

	public static final int indicativ_timeout = 2131427454;

	public static final int info = 2131427512;

	public static final int input = 2131427487;

	public static final int intarziere = 2131427641;

	/**
	 * item_istoric (2131427670) is followed by an unbroken block of istoric_ fields, from
	 * istoric_taxi_icon (2131427671) to istoric_calendar (2131427682). istoric_apel_icon falls
	 * inside the block at 2131427677, and item_istoric_apel (2131427683) closes it.
	 */
	public static final int istoric_apel_icon = 2131427677;

	public static final int istoric_calendar = 2131427682;

	public static final int istoric_calendar_icon = 2131427672;

	public static final int istoric_detalii = 2131427675;

	public static final int istoric_id = 2131427681;

	public static final int istoric_index = 2131427680;

	public static final int istoric_nume = 2131427676;

	public static final int istoric_stare = 2131427674;

	public static final int istoric_strada = 2131427673;

	public static final int istoric_taxi = 2131427679;

	public static final int istoric_taxi_icon = 2131427671;

	public static final int istoric_telefon = 2131427678;

	public static final int item = 2131427688;

	/**
	 * item_adresa (2131427617) and item_adrese (2131427623) differ by one letter but are distinct
	 * constants six apart. Likewise, validat, validate and valideaza are 2131427620, 2131427626
	 * and 2131427706.
	 */
	public static final int item_adresa = 2131427617;

	public static final int item_adrese = 2131427623;

	public static final int item_adrese_detalii = 2131427628;

	public static final int item_client_blocat = 2131427630;

	public static final int item_clienti_noi = 2131427633;

	public static final int item_clienti_pierduti = 2131427637;

	public static final int item_comanda_slim = 2131427654;

	public static final int item_data = 2131427684;

	public static final int item_detalii = 2131427657;

	public static final int item_dispecerat = 2131427658;

	public static final int item_favorit = 2131427662;

	public static final int item_grup = 2131427664;

	public static final int item_indicativ = 2131427656;

	public static final int item_indicative = 2131427669;

	public static final int item_istoric = 2131427670;

	public static final int item_istoric_apel = 2131427683;

	public static final int item_mesaj = 2131427686;

	public static final int item_numar = 2131427668;

	public static final int item_preluare_comanda = 2131427443;

	public static final int item_statie = 2131427667;

	public static final int item_strada = 2131427655;

	public static final int item_tarife = 2131427693;

	public static final int item_telefoane = 2131427697;

	public static final int item_tip = 2131427685;

	public static final int iv_icon = 2131427421;

	public static final int labelStatie = 2131427710;

	public static final int label_categorie = 2131427436;

	public static final int label_companie = 2131427542;

	public static final int label_contact = 2131427441;

	public static final int label_cursa = 2131427558;

	public static final int label_data_dispecerat = 2131427606;

	public static final int label_data_nastere = 2131427604;

	public static final int label_denumire = 2131427424;

	public static final int label_descriere = 2131427439;

	public static final int label_detalii = 2131427431;

	public static final int label_detalii_noi = 2131427531;

	/**
	 * label_dispecerat through label_nume take 2131427493 to 2131427499, alternating label and
	 * value fields: label_dispecerat, dispecerat, label_telefon, telefon, label_email, email,
	 * label_nume.
	 */
	public static final int label_dispecerat = 2131427493;

	public static final int label_email = 2131427497;

	public static final int label_experienta = 2131427608;

	public static final int label_expirare = 2131427426;

	public static final int label_filtru = 2131427483;

	public static final int label_inceput_perioada = 2131427476;

	public static final int label_indicativ = 2131427501;

	public static final int label_limbi = 2131427602;

	public static final int label_motiv = 2131427505;

	public static final int label_note = 2131427610;

	public static final int label_numar = 2131427545;

	public static final int label_nume = 2131427499;

	public static final int label_perioada_suspendare = 2131427503;

	public static final int label_pseudonim = 2131427600;

	public static final int label_sfarsit_perioada = 2131427479;

	public static final int label_strada = 2131427528;

	public static final int label_telefon = 2131427495;

	public static final int layout_send = 2131427590;

	public static final int left_drawer = 2131427411;

	public static final int limbi = 2131427603;

	public static final int linearLayout1 = 2131427698;

	public static final int linearLayout_poi = 2131427433;

	public static final int linearLayout_sofer = 2131427597;

	public static final int listMode = 2131427338;

	public static final int listView_adrese = 2131427521;

	public static final int listView_clienti_blocati = 2131427523;

	public static final int listView_comenzi = 2131427579;

	public static final int listView_custom = 2131427703;

	public static final int listView_dispecerat = 2131427594;

	public static final int listView_istoric = 2131427535;

	public static final int listView_mesaje = 2131427589;

	public static final int listView_statii = 2131427614;

	public static final int listView_statistica = 2131427616;

	public static final int listView_utilizatori = 2131427517;

	public static final int listView_validate = 2131427520;

	public static final int list_header_title = 2131427704;

	public static final int list_item = 2131427370;

	public static final int list_settings = 2131427414;

	public static final int list_slidermenu = 2131427413;

	public static final int locatie = 2131427619;

	public static final int locatii = 2131427621;

	/**
	 * manual_companie through manual_nume lie in 2131427542 to 2131427548, with label_companie
	 * (2131427542) and label_numar (2131427545) interleaved among them.
	 */
	public static final int manual_companie = 2131427543;

	public static final int manual_detalii = 2131427547;

	public static final int manual_numar = 2131427546;

	public static final int manual_nume = 2131427548;

	public static final int manual_strada = 2131427544;

	public static final int map = 2131427550;

	public static final int map_road = 2131427736;

	public static final int map_road_inversed = 2131427737;

	public static final int mesaj = 2131427486;

	public static final int middle = 2131427362;

	public static final int motiv = 2131427632;

	public static final int multiply = 2131427348;

	/**
	 * RelativeLayout_Map (2131427549) and map (2131427550) are followed by the six my- fields,
	 * from mySearchButton (2131427551) to myBtnComanda (2131427556).
	 */
	public static final int myBtnComanda = 2131427556;

	public static final int myComenziButton = 2131427554;

	public static final int myLocationButton = 2131427553;

	public static final int myPOIButton = 2131427555;

	public static final int myRefreshButton = 2131427552;

	public static final int mySearchButton = 2131427551;

	public static final int necitite = 2131427665;

	public static final int nevalidate = 2131427627;

	public static final int never = 2131427356;

	public static final int next_button = 2131427716;

	public static final int none = 2131427343;

	public static final int normal = 2131427339;

	public static final int note = 2131427611;

	public static final int numar = 2131427469;

	public static final int numar_layout = 2131427468;

	public static final int nume = 2131427471;

	public static final int optiuni = 2131427649;

	public static final int optiuni_ac = 2131427652;

	public static final int optiuni_bagaje = 2131427650;

	public static final int optiuni_fumator = 2131427651;

	public static final int optiuni_pet = 2131427653;

	public static final int ora_expirare = 2131427430;

	public static final int ora_start = 2131427478;

	public static final int ora_stop = 2131427482;

	public static final int pager_tab_strip = 2131427410;

	public static final int panicLayout = 2131427581;

	public static final int panicStart = 2131427582;

	public static final int parentPanel = 2131427373;

	public static final int poi_grid = 2131427488;

	public static final int poi_header = 2131427712;

	public static final int poi_header_layout = 2131427711;

	public static final int preluare = 2131427645;

	public static final int progress = 2131427510;

	public static final int progressBar_indicativ = 2131427452;

	public static final int progressBar_sofer = 2131427458;

	public static final int progress_circular = 2131427335;

	public static final int progress_comanda = 2131427447;

	public static final int progress_horizontal = 2131427336;

	public static final int pseudonim = 2131427601;

	public static final int radio = 2131427386;

	public static final int rating = 2131427489;

	public static final int rating_indicativ = 2131427448;

	public static final int rating_sofer = 2131427460;

	public static final int relativeLayout_poi = 2131427434;

	public static final int relativeLayout_sofer = 2131427598;

	public static final int relativelayout_detalii = 2131427707;

	public static final int relativelayout_infowindow = 2131427705;

	public static final int relativelayout_title_infowindow = 2131427717;

	public static final int screen = 2131427349;

	public static final int scrollView = 2131427378;

	public static final int scrollView_Manual = 2131427525;

	public static final int scrollView_sofer = 2131427596;

	/**
	 * The search_ fields fill 2131427395 to 2131427405 without a gap, with search_bar first and
	 * search_voice_btn last. edit_query (2131427394) sits just below this run and
	 * select_dialog_listview (2131427406) just above it.
	 */
	public static final int search_badge = 2131427396;

	public static final int search_bar = 2131427395;

	public static final int search_button = 2131427397;

	public static final int search_close_btn = 2131427402;

	public static final int search_edit_frame = 2131427398;

	public static final int search_go_btn = 2131427404;

	public static final int search_mag_icon = 2131427399;

	public static final int search_plate = 2131427400;

	public static final int search_src_text = 2131427401;

	public static final int search_voice_btn = 2131427405;

	public static final int seekbar = 2131427580;

	public static final int select_dialog_listview = 2131427406;

	public static final int shortcut = 2131427385;

	public static final int showCustom = 2131427344;

	public static final int showHome = 2131427345;

	public static final int showTitle = 2131427346;

	public static final int skip_button = 2131427715;

	/**
	 * sofer_layout through sofer_indicativ span 2131427562 to 2131427572, with imagine_vechime
	 * (2131427566) and imagine_varsta (2131427568) interleaved. tableRowIndicativ and
	 * editIndicativ continue the run at 2131427573 and 2131427574.
	 */
	public static final int sofer_call = 2131427570;

	public static final int sofer_foto = 2131427564;

	public static final int sofer_indicativ = 2131427572;

	public static final int sofer_layout = 2131427562;

	public static final int sofer_mesaj = 2131427571;

	public static final int sofer_nume = 2131427567;

	public static final int sofer_rating = 2131427563;

	public static final int sofer_varsta = 2131427569;

	public static final int sofer_vechime = 2131427565;

	public static final int split_action_bar = 2131427332;

	/**
	 * multiply, screen, src_atop, src_in and src_over are consecutive, from 2131427348 to
	 * 2131427352.
	 */
	public static final int src_atop = 2131427350;

	public static final int src_in = 2131427351;

	public static final int src_over = 2131427352;

	public static final int stare = 2131427647;

	public static final int statie = 2131427642;

	/**
	 * statistica_telefon and statistica_numar (2131427635, 2131427636) are separated from
	 * statistica_after and statistica_before (2131427638, 2131427639) by item_clienti_pierduti
	 * (2131427637). statistica_after is one lower than statistica_before.
	 */
	public static final int statistica_after = 2131427638;

	public static final int statistica_before = 2131427639;

	public static final int statistica_numar = 2131427636;

	public static final int statistica_telefon = 2131427635;

	public static final int sterge = 2131427708;

	public static final int strada = 2131427618;

	public static final int submit_area = 2131427403;

	public static final int subtitle = 2131427518;

	public static final int tabMode = 2131427340;

	public static final int tableRowIndicativ = 2131427573;

	public static final int tableRow_inceput_perioada = 2131427427;

	public static final int tableRow_indicativ = 2131427449;

	public static final int tableRow_sfarsit_perioada = 2131427480;

	public static final int tableRow_sofer = 2131427455;

	public static final int tableRow_time = 2131427444;

	/**
	 * item_tarife (2131427693) precedes tarif_tip, tarif_interval and tarif_valoare (2131427694 to
	 * 2131427696). item_telefoane (2131427697) precedes telefon_numar and telefon_retea
	 * (2131427699, 2131427700), with linearLayout1 (2131427698) between them.
	 */
	public static final int tarif_interval = 2131427695;

	public static final int tarif_tip = 2131427694;

	public static final int tarif_valoare = 2131427696;

	public static final int telefon = 2131427496;

	public static final int telefon_numar = 2131427699;

	public static final int telefon_retea = 2131427700;

	public static final int textSpacerNoButtons = 2131427379;

	public static final int textStatie = 2131427578;

	public static final int timeout = 2131427511;

	public static final int tipHarta = 2131427586;

	public static final int tipPOI = 2131427437;

	public static final int title = 2131427372;

	public static final int title_template = 2131427375;

	public static final int titlu = 2131427507;

	public static final int toolbar = 2131427407;

	public static final int topPanel = 2131427374;

	public static final int tv_name = 2131427422;

	public static final int up = 2131427329;

	public static final int useLogo = 2131427347;

	public static final int utilizator = 2131427690;

	public static final int validat = 2131427620;

	public static final int validate = 2131427626;

	public static final int valideaza = 2131427706;

	public static final int viewPager = 2131427409;

	public static final int virgula = 2131427622;

	public static final int withText = 2131427357;

	public static final int wrap_content = 2131427337;

	/**
	 * zoomIn and zoomOut are adjacent (2131427584, 2131427585). seekbar, panicLayout, panicStart
	 * and alertaButton (2131427580 to 2131427583) come just before them, and tipHarta (2131427586)
	 * just after.
	 */
	public static final int zoomIn = 2131427584;

	public static final int zoomOut = 2131427585;

}
