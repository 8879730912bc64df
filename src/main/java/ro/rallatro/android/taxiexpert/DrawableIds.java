/*
 * Names 305 drawable resources with fixed int ids, so other code can refer to each image, selector
 * or shape by an identifier instead of a raw number. There are no methods and no mutable state:
 * callers read a field and pass its value to whatever drawable lookup they use. The fields are
 * listed in ascending name order, and their values climb by exactly one per field, from 0x7f020000
 * to 0x7f020130. A field's position in the list and its numeric value therefore agree. Because
 * each field is a compile-time constant, its number is copied into every class that reads it when
 * that class is compiled.
 */
package ro.rallatro.android.taxiexpert;

/**
 * Only static final fields live here, so no instance is needed and fields are read as
 * DrawableIds.name. Each initializer is a literal, which makes every field a constant expression
 * that may appear in a switch case label. No two values repeat, so a switch listing any set of
 * these fields has no duplicate labels.
 */
public final class DrawableIds {
	  // aapt-generated R.drawable constants.
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f020000;
    public static final int abc_btn_borderless_material = 0x7f020001;
    public static final int abc_btn_check_material = 0x7f020002;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f020003;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f020004;
    public static final int abc_btn_default_mtrl_shape = 0x7f020005;
    public static final int abc_btn_radio_material = 0x7f020006;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f020007;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f020008;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f020009;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f02000a;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f02000b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f02000c;
    public static final int abc_cab_background_internal_bg = 0x7f02000d;
    public static final int abc_cab_background_top_material = 0x7f02000e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f02000f;
    public static final int abc_dialog_material_background_dark = 0x7f020010;
    public static final int abc_dialog_material_background_light = 0x7f020011;
    public static final int abc_edit_text_material = 0x7f020012;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020013;
    public static final int abc_ic_clear_mtrl_alpha = 0x7f020014;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f020015;
    public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f020016;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020017;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f020018;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f020019;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f02001a;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f02001b;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f02001c;
    public static final int abc_ic_search_api_mtrl_alpha = 0x7f02001d;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f02001e;
    public static final int abc_item_background_holo_dark = 0x7f02001f;
    public static final int abc_item_background_holo_light = 0x7f020020;
    public static final int abc_list_divider_mtrl_alpha = 0x7f020021;
    public static final int abc_list_focused_holo = 0x7f020022;
    public static final int abc_list_longpressed_holo = 0x7f020023;
    public static final int abc_list_pressed_holo_dark = 0x7f020024;
    public static final int abc_list_pressed_holo_light = 0x7f020025;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f020026;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f020027;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f020028;
    public static final int abc_list_selector_disabled_holo_light = 0x7f020029;
    public static final int abc_list_selector_holo_dark = 0x7f02002a;
    public static final int abc_list_selector_holo_light = 0x7f02002b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f02002c;
    public static final int abc_popup_background_mtrl_mult = 0x7f02002d;
    public static final int abc_ratingbar_full_material = 0x7f02002e;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f02002f;
    public static final int abc_spinner_textfield_background_material = 0x7f020030;
    public static final int abc_switch_thumb_material = 0x7f020031;
    public static final int abc_switch_track_mtrl_alpha = 0x7f020032;
    public static final int abc_tab_indicator_material = 0x7f020033;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f020034;
    public static final int abc_text_cursor_mtrl_alpha = 0x7f020035;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f020036;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f020037;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020038;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020039;
    public static final int abc_textfield_search_material = 0x7f02003a;
    /**
     * Ordering compares plain character codes. Here 'c' in "abc_" comes before 's' in "abs__", so
     * the 59 abc_-prefixed fields fill entries 0x00 to 0x3a (0 to 58) and this one takes 0x3b,
     * which is 59.
     */
    public static final int abs__ic_menu_moreoverflow_normal_holo_light = 0x7f02003b;
    /**
     * "abs__" sorts ahead of "actionbar" because their second characters compare 'b' below 'c',
     * which puts this field at entry 0x3c (60).
     */
    public static final int actionbar_back_yellow = 0x7f02003c;
    public static final int actionbar_btn_yellow = 0x7f02003d;
    public static final int adrese = 0x7f02003e;
    public static final int anulat = 0x7f02003f;
    public static final int apel = 0x7f020040;
    public static final int auto_refresh = 0x7f020041;
    public static final int back_480 = 0x7f020042;
    public static final int back_480_land = 0x7f020043;
    public static final int background_480 = 0x7f020044;
    /**
     * Worked check of the layout: 0x7f020045 minus the base 0x7f020000 leaves 0x45, which is 69.
     * This is the seventieth field in the list, matching a zero-based position of 69.
     */
    public static final int bad = 0x7f020045;
    public static final int bad_uncheck = 0x7f020046;
    public static final int blocat = 0x7f020047;
    public static final int bonuspack_bubble = 0x7f020048;
    public static final int btn_circle_red = 0x7f020049;
    public static final int btn_default = 0x7f02004a;
    public static final int btn_default_disabled_focused_holo_dark = 0x7f02004b;
    public static final int btn_default_disabled_holo_dark = 0x7f02004c;
    public static final int btn_default_focused_holo_dark = 0x7f02004d;
    public static final int btn_default_normal_holo_dark = 0x7f02004e;
    public static final int btn_default_pressed_holo_dark = 0x7f02004f;
    public static final int btn_green = 0x7f020050;
    public static final int btn_map = 0x7f020051;
    public static final int btn_moreinfo = 0x7f020052;
    public static final int btn_rating_star_off_focused_holo_dark = 0x7f020053;
    public static final int btn_rating_star_off_normal_holo_dark = 0x7f020054;
    public static final int btn_rating_star_off_pressed_holo_dark = 0x7f020055;
    public static final int btn_rating_star_on_focused_holo_dark = 0x7f020056;
    public static final int btn_rating_star_on_normal_holo_dark = 0x7f020057;
    public static final int btn_rating_star_on_pressed_holo_dark = 0x7f020058;
    public static final int btn_red = 0x7f020059;
    public static final int btn_toggle_holo_dark = 0x7f02005a;
    public static final int btn_toggle_off_disabled_focused_holo_dark = 0x7f02005b;
    public static final int btn_toggle_off_disabled_holo_dark = 0x7f02005c;
    public static final int btn_toggle_off_focused_holo_dark = 0x7f02005d;
    public static final int btn_toggle_off_normal_holo_dark = 0x7f02005e;
    public static final int btn_toggle_off_pressed_holo_dark = 0x7f02005f;
    public static final int btn_toggle_on_disabled_focused_holo_dark = 0x7f020060;
    public static final int btn_toggle_on_disabled_holo_dark = 0x7f020061;
    public static final int btn_toggle_on_focused_holo_dark = 0x7f020062;
    public static final int btn_toggle_on_normal_holo_dark = 0x7f020063;
    public static final int btn_toggle_on_pressed_holo_dark = 0x7f020064;
    public static final int btn_tr_green = 0x7f020065;
    public static final int btn_tr_red = 0x7f020066;
    public static final int btn_yellow = 0x7f020067;
    public static final int btn_yellow_round = 0x7f020068;
    public static final int bubble_white = 0x7f020069;
    public static final int bubble_yellow = 0x7f02006a;
    public static final int calendar = 0x7f02006b;
    public static final int calendar_white = 0x7f02006c;
    public static final int call = 0x7f02006d;
    public static final int ceas = 0x7f02006e;
    public static final int center = 0x7f02006f;
    public static final int chatbox_outline = 0x7f020070;
    public static final int chatbox_white = 0x7f020071;
    public static final int chatboxes_outline = 0x7f020072;
    /**
     * The seven checkbox_*_selector fields sit at consecutive entries 0x73 to 0x79 (115 to 121)
     * because their names share a prefix and so sort together. The consecutive values follow from
     * sorting alone.
     */
    public static final int checkbox_ac_selector = 0x7f020073;
    public static final int checkbox_bad_selector = 0x7f020074;
    public static final int checkbox_bagaje_selector = 0x7f020075;
    public static final int checkbox_favorit_selector = 0x7f020076;
    public static final int checkbox_fumator_selector = 0x7f020077;
    public static final int checkbox_good_selector = 0x7f020078;
    public static final int checkbox_pet_selector = 0x7f020079;
    public static final int client = 0x7f02007a;
    public static final int comanda = 0x7f02007b;
    public static final int custom_ratingbar = 0x7f02007c;
    public static final int custom_ratingbar_empty = 0x7f02007d;
    public static final int custom_ratingbar_filled = 0x7f02007e;
    public static final int direction_arrow = 0x7f02007f;
    public static final int dispecerat = 0x7f020080;
    public static final int drawer_shadow = 0x7f020081;
    public static final int edit_map = 0x7f020082;
    public static final int edit_text_holo_dark = 0x7f020083;
    public static final int fav = 0x7f020084;
    public static final int fav_uncheck = 0x7f020085;
    public static final int flag = 0x7f020086;
    public static final int flag_cursa = 0x7f020087;
    public static final int flag_person = 0x7f020088;
    public static final int fragments = 0x7f020089;
    public static final int good = 0x7f02008a;
    public static final int good_uncheck = 0x7f02008b;
    public static final int gps = 0x7f02008c;
    public static final int gps_auto = 0x7f02008d;
    public static final int gps_light = 0x7f02008e;
    public static final int harta = 0x7f02008f;
    /**
     * The 19 ic_action_ fields run from entry 0x90 (144) here to 0xa2 (162) at ic_action_web_site,
     * one per step with no gaps.
     */
    public static final int ic_action_about = 0x7f020090;
    public static final int ic_action_accept = 0x7f020091;
    public static final int ic_action_call = 0x7f020092;
    public static final int ic_action_chat = 0x7f020093;
    public static final int ic_action_directions = 0x7f020094;
    public static final int ic_action_favorite = 0x7f020095;
    public static final int ic_action_go_to_today = 0x7f020096;
    public static final int ic_action_map = 0x7f020097;
    public static final int ic_action_minus = 0x7f020098;
    public static final int ic_action_new = 0x7f020099;
    public static final int ic_action_phone = 0x7f02009a;
    public static final int ic_action_place = 0x7f02009b;
    public static final int ic_action_poi = 0x7f02009c;
    public static final int ic_action_remove = 0x7f02009d;
    public static final int ic_action_send_now = 0x7f02009e;
    public static final int ic_action_settings = 0x7f02009f;
    public static final int ic_action_share = 0x7f0200a0;
    public static final int ic_action_time = 0x7f0200a1;
    public static final int ic_action_web_site = 0x7f0200a2;
    /**
     * "ic_action_web_site" precedes "ic_actionbar_remove" because at the tenth character '_' (code
     * 95) is below 'b' (code 98). This gives this field entry 0xa3, which is 163.
     */
    public static final int ic_actionbar_remove = 0x7f0200a3;
    public static final int ic_connection_off = 0x7f0200a4;
    public static final int ic_drawer = 0x7f0200a5;
    /**
     * Names that differ only by a _checked or _unchecked suffix land on consecutive entries right
     * after their base name. For example, ic_fa_ac is at 0xa6, its _checked form at 0xa7 and its
     * _unchecked form at 0xa8. This happens because a shorter name that is a prefix of a longer
     * one sorts first.
     */
    public static final int ic_fa_ac = 0x7f0200a6;
    public static final int ic_fa_ac_checked = 0x7f0200a7;
    public static final int ic_fa_ac_unchecked = 0x7f0200a8;
    public static final int ic_fa_asterisk = 0x7f0200a9;
    public static final int ic_fa_asterisk_checked = 0x7f0200aa;
    public static final int ic_fa_asterisk_unchecked = 0x7f0200ab;
    public static final int ic_fa_bar_chart_o = 0x7f0200ac;
    public static final int ic_fa_briefcase = 0x7f0200ad;
    public static final int ic_fa_briefcase_checked = 0x7f0200ae;
    public static final int ic_fa_briefcase_unchecked = 0x7f0200af;
    public static final int ic_fa_check = 0x7f0200b0;
    public static final int ic_fa_dog = 0x7f0200b1;
    public static final int ic_fa_dog_checked = 0x7f0200b2;
    public static final int ic_fa_dog_unchecked = 0x7f0200b3;
    public static final int ic_fa_flag = 0x7f0200b4;
    public static final int ic_fa_flag_checkered = 0x7f0200b5;
    public static final int ic_fa_flag_white = 0x7f0200b6;
    public static final int ic_fa_lock = 0x7f0200b7;
    public static final int ic_fa_paw = 0x7f0200b8;
    public static final int ic_fa_paw_checked = 0x7f0200b9;
    public static final int ic_fa_paw_unchecked = 0x7f0200ba;
    public static final int ic_fa_smoking = 0x7f0200bb;
    public static final int ic_fa_smoking_checked = 0x7f0200bc;
    public static final int ic_fa_smoking_unchecked = 0x7f0200bd;
    public static final int ic_fa_suitcase = 0x7f0200be;
    public static final int ic_fa_suitcase_checked = 0x7f0200bf;
    public static final int ic_fa_suitcase_unchecked = 0x7f0200c0;
    public static final int ic_fa_times_circle = 0x7f0200c1;
    public static final int ic_fa_times_circle_o = 0x7f0200c2;
    /**
     * Like every other field, this one is placed purely by name order. It falls between
     * ic_fa_times_circle_o and ic_location_off and so takes entry 0xc3, which is 195.
     */
    public static final int ic_launcher = 0x7f0200c3;
    public static final int ic_location_off = 0x7f0200c4;
    public static final int ic_menu_compass = 0x7f0200c5;
    public static final int ic_menu_mapmode = 0x7f0200c6;
    public static final int ic_menu_mylocation = 0x7f0200c7;
    public static final int ic_menu_offline = 0x7f0200c8;
    public static final int ic_person = 0x7f0200c9;
    public static final int ic_person_add = 0x7f0200ca;
    public static final int ic_refresh = 0x7f0200cb;
    public static final int ic_server_off = 0x7f0200cc;
    public static final int ic_warning = 0x7f0200cd;
    public static final int imagebutton_selector = 0x7f0200ce;
    public static final int info = 0x7f0200cf;
    public static final int istoric = 0x7f0200d0;
    public static final int list_divider = 0x7f0200d1;
    public static final int list_focused_holo = 0x7f0200d2;
    public static final int list_longpressed_holo = 0x7f0200d3;
    public static final int list_preluat_map = 0x7f0200d4;
    public static final int list_pressed_holo_dark = 0x7f0200d5;
    public static final int list_selector = 0x7f0200d6;
    public static final int list_selector_background_transition_holo_dark = 0x7f0200d7;
    public static final int list_selector_disabled_holo_dark = 0x7f0200d8;
    public static final int list_selector_holo_dark = 0x7f0200d9;
    /**
     * "list_selector_holo_dark" precedes "lista_android" because at the fifth character '_' (code
     * 95) is smaller than 'a' (code 97). Reasoning that ignored underscores, or treated them as
     * sorting after letters, would predict the wrong order here and so the wrong values for every
     * field that follows.
     */
    public static final int lista_android = 0x7f0200da;
    public static final int lista_android_white = 0x7f0200db;
    public static final int lista_apel = 0x7f0200dc;
    public static final int lista_calendar = 0x7f0200dd;
    public static final int lista_taxi = 0x7f0200de;
    /**
     * "locatii" sorts before "location" because their seventh characters compare 'i' below 'o'. So
     * this field holds entry 0xdf (223), and location comes three steps later at 0xe2 (226).
     */
    public static final int locatii = 0x7f0200df;
    public static final int locatii_indicative_off = 0x7f0200e0;
    public static final int locatii_indicative_on = 0x7f0200e1;
    public static final int location = 0x7f0200e2;
    public static final int location_found = 0x7f0200e3;
    public static final int location_map = 0x7f0200e4;
    public static final int location_searching = 0x7f0200e5;
    public static final int map_bubble_white = 0x7f0200e6;
    public static final int marker_cluster = 0x7f0200e7;
    public static final int marker_default = 0x7f0200e8;
    public static final int marker_default_focused_base = 0x7f0200e9;
    public static final int moreinfo_arrow = 0x7f0200ea;
    public static final int moreinfo_arrow_pressed = 0x7f0200eb;
    public static final int navto_small = 0x7f0200ec;
    public static final int next = 0x7f0200ed;
    public static final int notificare = 0x7f0200ee;
    public static final int onorat = 0x7f0200ef;
    /**
     * The four osm_ic_ fields take entries 0xf0 to 0xf3 (240 to 243). They fall between onorat and
     * panic by the same character-code ordering as the rest.
     */
    public static final int osm_ic_center_map = 0x7f0200f0;
    public static final int osm_ic_follow_me = 0x7f0200f1;
    public static final int osm_ic_follow_me_on = 0x7f0200f2;
    public static final int osm_ic_ic_map_ortho = 0x7f0200f3;
    public static final int panic = 0x7f0200f4;
    public static final int person = 0x7f0200f5;
    public static final int phone_call = 0x7f0200f6;
    public static final int pin = 0x7f0200f7;
    public static final int pin_alerta = 0x7f0200f8;
    public static final int pin_client = 0x7f0200f9;
    public static final int pin_client_transparent = 0x7f0200fa;
    public static final int pin_green = 0x7f0200fb;
    public static final int pin_person = 0x7f0200fc;
    public static final int pin_poi = 0x7f0200fd;
    public static final int pin_red = 0x7f0200fe;
    public static final int pin_taxi = 0x7f0200ff;
    /**
     * Entry indices are not limited to one byte. pin_taxi above holds 0xff (255), and this field
     * continues at 0x100 (256) without touching the 0x02 byte, because the entry occupies the
     * whole low 16 bits of the value.
     */
    public static final int poi = 0x7f020100;
    public static final int preluat = 0x7f020101;
    public static final int previous = 0x7f020102;
    public static final int programat = 0x7f020103;
    public static final int progress_circle = 0x7f020104;
    public static final int qrcode = 0x7f020105;
    public static final int rate_star_big_half_holo_dark = 0x7f020106;
    public static final int rate_star_big_off_holo_dark = 0x7f020107;
    public static final int rate_star_big_on_holo_dark = 0x7f020108;
    public static final int rate_star_small_half_holo_dark = 0x7f020109;
    public static final int rate_star_small_off_holo_dark = 0x7f02010a;
    public static final int rate_star_small_on_holo_dark = 0x7f02010b;
    public static final int ratingbar_full_empty_holo_dark = 0x7f02010c;
    public static final int ratingbar_full_filled_holo_dark = 0x7f02010d;
    public static final int ratingbar_full_holo_dark = 0x7f02010e;
    public static final int ratingbar_holo_dark = 0x7f02010f;
    public static final int ratingbar_small_holo_dark = 0x7f020110;
    public static final int search = 0x7f020111;
    /**
     * seek at 0x112 (274) comes first as the shortest name, then seek_bk and seek_thumb. Last is
     * seekbar_taxi at 0x115 (277), since after "seek" the character '_' is below 'b'.
     */
    public static final int seek = 0x7f020112;
    public static final int seek_bk = 0x7f020113;
    public static final int seek_thumb = 0x7f020114;
    public static final int seekbar_taxi = 0x7f020115;
    public static final int setari = 0x7f020116;
    public static final int spinner_background_holo_dark = 0x7f020117;
    public static final int spinner_default_holo_dark = 0x7f020118;
    public static final int spinner_disabled_holo_dark = 0x7f020119;
    public static final int spinner_focused_holo_dark = 0x7f02011a;
    public static final int spinner_pressed_holo_dark = 0x7f02011b;
    /**
     * star_off, star_on and stare_liber follow the same rule: "star_" sorts before "stare" since
     * '_' is below 'e'. This gives them entries 0x11c, 0x11d and 0x11e (284 to 286).
     */
    public static final int star_off = 0x7f02011c;
    public static final int star_on = 0x7f02011d;
    public static final int stare_liber = 0x7f02011e;
    public static final int stare_ocupat = 0x7f02011f;
    public static final int statie = 0x7f020120;
    public static final int statie_white = 0x7f020121;
    public static final int stats = 0x7f020122;
    public static final int switch_bg_holo_dark = 0x7f020123;
    public static final int switch_bg_holo_light = 0x7f020124;
    public static final int switch_thumb_activated_holo_dark = 0x7f020125;
    public static final int switch_thumb_activated_holo_light = 0x7f020126;
    /**
     * taxi at 0x127 (295) is followed by taxi_white at 0x128 and text_map at 0x129. The shorter
     * prefix again comes first, and "taxi" sorts ahead of "text" because 'a' is below 'e'.
     */
    public static final int taxi = 0x7f020127;
    public static final int taxi_white = 0x7f020128;
    public static final int text_map = 0x7f020129;
    public static final int textfield_activated_holo_dark = 0x7f02012a;
    public static final int textfield_default_holo_dark = 0x7f02012b;
    public static final int textfield_disabled_focused_holo_dark = 0x7f02012c;
    public static final int textfield_disabled_holo_dark = 0x7f02012d;
    public static final int textfield_focused_holo_dark = 0x7f02012e;
    /**
     * zoom_in holds entry 0x12f (303), the second-to-last slot, since "zoom_in" sorts before
     * "zoom_out" by 'i' below 'o'.
     */
    public static final int zoom_in = 0x7f02012f;
    /**
     * The list closes at entry 0x130 (304). Adding one for the zero-based start gives the 305
     * fields in the class, confirming that the sequence from 0x000 has no gaps or repeats.
     */
    public static final int zoom_out = 0x7f020130;
}
