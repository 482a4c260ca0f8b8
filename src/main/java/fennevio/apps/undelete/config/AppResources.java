/*
 * Holds integer resource identifiers as static final int fields, split into a drawable group and a
 * string group, so callers can pass a named id to a resource lookup instead of a raw number.
 * Neither the outer class nor the two nested classes can be instantiated, and all access goes
 * through static fields. Most fields take their value from an initializer and so are compile-time
 * constants. The rest are blank finals filled in by each nested class's static block, so they are
 * set only when that nested class is initialized. There are no methods, so no call order or shared
 * mutable state is involved, and no value changes after initialization.
 */
package fennevio.apps.undelete.config;

/**
 * Provides constants for resources (string, drawable, etc...)
 */
 @SuppressWarnings("unused")
public final class AppResources {

	private AppResources() {
		// Empty
	}

	/**
	 * Drawable ids. javac inlines the fields that have an initializer into any class that reads
	 * them, so changing one of those values means recompiling the readers. The blank finals
	 * declared without a value are read at run time from this class instead.
	 */
	public final static class DrawableResources {

        /**
         * file_folder and the file_format_ and file_type_ entries form one run of consecutive ids
         * in alphabetical order, from 2131099759 for file_folder to 2131099842 for
         * file_type_video. For example, file_format_3dm is 2131099760 and file_format_3ds is
         * 2131099761. Nothing derives one id from another, so the order holds only because each
         * value is written that way.
         */
        public static final int file_folder;
        /**
         * An inline initializer makes this a compile-time constant that can serve as a switch case
         * label, whereas blank finals such as file_folder cannot be case labels.
         */
        public static final int file_format_3dm = 2131099760;
        public static final int file_format_3ds = 2131099761;
        public static final int file_format_ai = 2131099762;
        public static final int file_format_aiff = 2131099763;
        public static final int file_format_au = 2131099764;
        /**
         * Blank final whose value, 2131099765, comes from the static block and still sits between
         * file_format_au (2131099764) and file_format_blend (2131099766), like its neighbours.
         */
        public static final int file_format_avi;
        public static final int file_format_blend = 2131099766;
        public static final int file_format_blend2 = 2131099767;
        public static final int file_format_bmp;
        public static final int file_format_byu = 2131099769;
        public static final int file_format_cda = 2131099770;
        public static final int file_format_csv = 2131099771;
        public static final int file_format_dem = 2131099772;
        public static final int file_format_divx = 2131099773;
        public static final int file_format_doc;
        public static final int file_format_dvd = 2131099775;
        public static final int file_format_dxf = 2131099776;
        public static final int file_format_dxf_release_10 = 2131099777;
        public static final int file_format_dxf_release_12 = 2131099778;
        public static final int file_format_dxf_release_13 = 2131099779;
        public static final int file_format_enff = 2131099780;
        public static final int file_format_fig = 2131099781;
        public static final int file_format_flt = 2131099782;
        public static final int file_format_fon = 2131099783;
        public static final int file_format_gif;
        public static final int file_format_glc = 2131099785;
        public static final int file_format_hdf = 2131099786;
        public static final int file_format_ico = 2131099787;
        public static final int file_format_ies = 2131099788;
        public static final int file_format_iff = 2131099789;
        public static final int file_format_iges = 2131099790;
        public static final int file_format_imap = 2131099791;
        public static final int file_format_iv = 2131099792;
        public static final int file_format_jpg;
        public static final int file_format_lightwave = 2131099794;
        public static final int file_format_lwo = 2131099795;
        public static final int file_format_lwob = 2131099796;
        public static final int file_format_lwsc = 2131099797;
        public static final int file_format_max = 2131099798;
        public static final int file_format_mgf = 2131099799;
        public static final int file_format_midi = 2131099800;
        public static final int file_format_mli = 2131099801;
        public static final int file_format_mod = 2131099802;
        public static final int file_format_module = 2131099803;
        public static final int file_format_mp3;
        public static final int file_format_mpeg;
        public static final int file_format_msdl = 2131099806;
        public static final int file_format_obj = 2131099807;
        public static final int file_format_off = 2131099808;
        public static final int file_format_oogl = 2131099809;
        public static final int file_format_otf = 2131099810;
        public static final int file_format_pcm = 2131099811;
        public static final int file_format_pdf;
        public static final int file_format_ply = 2131099813;
        public static final int file_format_png;
        public static final int file_format_pop = 2131099815;
        public static final int file_format_pop3 = 2131099816;
        public static final int file_format_pov = 2131099817;
        public static final int file_format_ppt;
        public static final int file_format_psd = 2131099819;
        public static final int file_format_rtf = 2131099820;
        public static final int file_format_smtp = 2131099821;
        public static final int file_format_swf = 2131099822;
        public static final int file_format_tga = 2131099823;
        public static final int file_format_tiff = 2131099824;
        public static final int file_format_ttf = 2131099825;
        public static final int file_format_txt = 2131099826;
        public static final int file_format_vox = 2131099827;
        public static final int file_format_vrml = 2131099828;
        public static final int file_format_wav;
        public static final int file_format_wld = 2131099830;
        public static final int file_format_wma = 2131099831;
        public static final int file_format_wmv = 2131099832;
        public static final int file_format_wrl = 2131099833;
        public static final int file_format_x3d = 2131099834;
        public static final int file_format_xls;
        public static final int file_format_xml = 2131099836;
        public static final int file_format_zip;
        public static final int file_format_ztl = 2131099838;
        /**
         * All four file_type_ ids, 2131099839 to 2131099842, are blank finals assigned in the
         * static block, unlike most file_format_ entries, which carry inline values.
         */
        public static final int file_type_audio;
        public static final int file_type_raw;
        public static final int file_type_text;
        public static final int file_type_video;
        /**
         * The abc_ drawable ids run consecutively from 2131099648 to 2131099730, eighty-three
         * values below the file_ run, and all have inline values.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131099648;
        public static final int abc_action_bar_item_background_material = 2131099649;
        public static final int abc_btn_borderless_material = 2131099650;
        public static final int abc_btn_check_material = 2131099651;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131099652;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131099653;
        public static final int abc_btn_colored_material = 2131099654;
        public static final int abc_btn_default_mtrl_shape = 2131099655;
        public static final int abc_btn_radio_material = 2131099656;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131099657;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131099658;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131099659;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131099660;
        public static final int abc_cab_background_internal_bg = 2131099661;
        public static final int abc_cab_background_top_material = 2131099662;
        public static final int abc_cab_background_top_mtrl_alpha = 2131099663;
        public static final int abc_control_background_material = 2131099664;
        public static final int abc_dialog_material_background = 2131099665;
        public static final int abc_edit_text_material = 2131099666;
        public static final int abc_ic_ab_back_material = 2131099667;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131099668;
        public static final int abc_ic_clear_material = 2131099669;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131099670;
        public static final int abc_ic_go_search_api_material = 2131099671;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131099672;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131099673;
        public static final int abc_ic_menu_overflow_material = 2131099674;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131099675;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131099676;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131099677;
        public static final int abc_ic_search_api_material = 2131099678;
        public static final int abc_ic_star_black_16dp = 2131099679;
        public static final int abc_ic_star_black_36dp = 2131099680;
        public static final int abc_ic_star_black_48dp = 2131099681;
        public static final int abc_ic_star_half_black_16dp = 2131099682;
        public static final int abc_ic_star_half_black_36dp = 2131099683;
        public static final int abc_ic_star_half_black_48dp = 2131099684;
        public static final int abc_ic_voice_search_api_material = 2131099685;
        public static final int abc_item_background_holo_dark = 2131099686;
        public static final int abc_item_background_holo_light = 2131099687;
        public static final int abc_list_divider_mtrl_alpha = 2131099688;
        public static final int abc_list_focused_holo = 2131099689;
        public static final int abc_list_longpressed_holo = 2131099690;
        public static final int abc_list_pressed_holo_dark = 2131099691;
        public static final int abc_list_pressed_holo_light = 2131099692;
        public static final int abc_list_selector_background_transition_holo_dark = 2131099693;
        public static final int abc_list_selector_background_transition_holo_light = 2131099694;
        public static final int abc_list_selector_disabled_holo_dark = 2131099695;
        public static final int abc_list_selector_disabled_holo_light = 2131099696;
        public static final int abc_list_selector_holo_dark = 2131099697;
        public static final int abc_list_selector_holo_light = 2131099698;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131099699;
        public static final int abc_popup_background_mtrl_mult = 2131099700;
        public static final int abc_ratingbar_indicator_material = 2131099701;
        public static final int abc_ratingbar_material = 2131099702;
        public static final int abc_ratingbar_small_material = 2131099703;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131099704;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131099705;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131099706;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131099707;
        public static final int abc_scrubber_track_mtrl_alpha = 2131099708;
        public static final int abc_seekbar_thumb_material = 2131099709;
        public static final int abc_seekbar_tick_mark_material = 2131099710;
        public static final int abc_seekbar_track_material = 2131099711;
        public static final int abc_spinner_mtrl_am_alpha = 2131099712;
        public static final int abc_spinner_textfield_background_material = 2131099713;
        public static final int abc_switch_thumb_material = 2131099714;
        public static final int abc_switch_track_mtrl_alpha = 2131099715;
        public static final int abc_tab_indicator_material = 2131099716;
        public static final int abc_tab_indicator_mtrl_alpha = 2131099717;
        public static final int abc_text_cursor_material = 2131099718;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131099719;
        public static final int abc_text_select_handle_left_mtrl_light = 2131099720;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131099721;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131099722;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131099723;
        public static final int abc_text_select_handle_right_mtrl_light = 2131099724;
        public static final int abc_textfield_activated_mtrl_alpha = 2131099725;
        public static final int abc_textfield_default_mtrl_alpha = 2131099726;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131099727;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131099728;
        public static final int abc_textfield_search_material = 2131099729;
        public static final int abc_vector_test = 2131099730;
        /**
         * From here the ids are no longer consecutive: ic_arrow_down_24dp is 2131099862 and
         * notification_action_background jumps to 2131099885, so no id here can be computed as an
         * offset from a neighbour.
         */
        public static final int ic_arrow_down_24dp = 2131099862;
        public static final int notification_action_background = 2131099885;
        public static final int notification_bg = 2131099886;
        public static final int notification_bg_low = 2131099887;
        public static final int notification_bg_low_normal = 2131099888;
        public static final int notification_bg_low_pressed = 2131099889;
        public static final int notification_bg_normal = 2131099890;
        public static final int notification_bg_normal_pressed = 2131099891;
        public static final int notification_icon_background = 2131099892;
        public static final int notification_template_icon_bg = 2131099893;
        public static final int notification_template_icon_low_bg = 2131099894;
        public static final int notification_tile_bg = 2131099895;
        public static final int notify_panel_notification_icon_bg = 2131099896;
        public static final int preference_list_divider_material = 2131099897;
        public static final int scrubber_control_material_anim = 2131099899;
        public static final int scrubber_control_off_mtrl_alpha = 2131099900;
        public static final int scrubber_control_off_pressed_mtrl_alpha = 2131099901;
        public static final int scrubber_control_to_pressed_mtrl_000 = 2131099902;
        public static final int scrubber_control_to_pressed_mtrl_005 = 2131099903;
        public static final int scrubber_primary_mtrl_alpha = 2131099904;
        public static final int scrubber_primary_mtrl_alpha_tint = 2131099905;
        public static final int scrubber_progress_horizontal_material = 2131099906;
        public static final int scrubber_track_mtrl_alpha = 2131099907;
        public static final int tooltip_frame_dark = 2131099913;
        public static final int tooltip_frame_light = 2131099914;

        // Assigned at class initialization, not as compile-time constants
        static {
            // Each blank final declared above must be assigned exactly once in this block, or
            // javac rejects the class, so a new field without an initializer needs its assignment
            // here. The order of the assignments does not matter.
            file_folder = 2131099759;
            file_format_avi = 2131099765;
            file_format_bmp = 2131099768;
            file_format_doc = 2131099774;
            file_format_gif = 2131099784;
            file_format_jpg = 2131099793;
            file_format_mp3 = 2131099804;
            file_format_mpeg = 2131099805;
            file_format_pdf = 2131099812;
            file_format_png = 2131099814;
            file_format_ppt = 2131099818;
            file_format_wav = 2131099829;
            file_format_xls = 2131099835;
            file_format_zip = 2131099837;
            file_type_audio = 2131099839;
            file_type_raw = 2131099840;
            file_type_text = 2131099841;
            file_type_video = 2131099842;
        }

        /**
         * Private so the drawable holder is never instantiated. Reading one of its blank finals
         * from elsewhere still runs the static block first, while reading an inline constant does
         * not trigger initialization.
         */
        private DrawableResources() {
        }
    }

	/**
	 * String ids, with the same split as the drawable group between inline constants and blank
	 * finals set in the static block.
	 */
	public final static class StringResources {

        /**
         * meta_key_layer is declared apart from the other meta_key_ entries, yet its value
         * 2131493049 falls in their run, between meta_key_height (2131493048) and meta_key_lens
         * (2131493050).
         */
        public static final int meta_key_layer = 2131493049;
        /**
         * The size-unit ids are not in size order numerically: gigabyteShort is 2131492972,
         * kilobyteShort 2131492992 and megabyteShort 2131493017. Code that picks a unit must
         * therefore select the field by name, for instance from an array built out of these
         * fields, rather than by adding an offset to byteShort.
         */
        public static final int byteShort;
        public static final int kilobyteShort;
        public static final int megabyteShort;
        public static final int gigabyteShort;
        public static final int terabyteShort;
        public static final int petabyteShort;
        /**
         * The message_ ids also differ from the declared order. message_ext_inode_examine
         * (2131493023) comes before message_ext_inode_pass_1 (2131493024) and pass_2 (2131493025),
         * while message_initializing is 2131493030.
         */
        public static final int message_initializing;
        public static final int message_reading_blocks;
        public static final int message_ext_inode_pass_1;
        public static final int message_ext_inode_pass_2;
        public static final int message_fs_failed_read_journal;
        public static final int message_ext_inode_examine;
        public static final int message_scanning_for_files;
        public static final int message_fs_failed_read;
        public static final int default_file_name;
        public static final int status_bar_notification_info_overflow = 2131493121;
        /**
         * The seven tab_ ids are consecutive, 2131493127 through 2131493133, and follow the
         * declared order.
         */
        public static final int tab_all = 2131493127;
        public static final int tab_archives = 2131493128;
        public static final int tab_audio = 2131493129;
        public static final int tab_books = 2131493130;
        public static final int tab_documents = 2131493131;
        public static final int tab_images = 2131493132;
        public static final int tab_video = 2131493133;
        /**
         * The meta_key_ ids from meta_key_album (2131493037) to meta_key_width (2131493056) form a
         * consecutive, alphabetical run of twenty values. Their definitions are split between
         * inline initializers, static-block assignments and the separately declared
         * meta_key_layer.
         */
        public static final int meta_key_album = 2131493037;
        public static final int meta_key_artist;
        public static final int meta_key_author = 2131493039;
        public static final int meta_key_bitrate = 2131493040;
        public static final int meta_key_camera;
        public static final int meta_key_camera_owner;
        public static final int meta_key_copyright;
        public static final int meta_key_created;
        public static final int meta_key_date;
        public static final int meta_key_dimensions;
        public static final int meta_key_duration = 2131493047;
        public static final int meta_key_height;
        public static final int meta_key_lens;
        public static final int meta_key_lens_model;
        public static final int meta_key_time = 2131493053;
        public static final int meta_key_title = 2131493054;
        public static final int meta_key_version = 2131493055;
        public static final int meta_key_width;
        /**
         * meta_key_software is declared after meta_key_width, but its value 2131493052 places it
         * between meta_key_lens_model (2131493051) and meta_key_time (2131493053).
         */
        public static final int meta_key_software;
        public static final int no_volumes_found;
        /**
         * The abc_ string ids run consecutively from 2131492864 to 2131492892 and are the lowest
         * values in this group, below byteShort at 2131492906.
         */
        public static final int abc_action_bar_home_description = 2131492864;
        public static final int abc_action_bar_up_description = 2131492865;
        public static final int abc_action_menu_overflow_description = 2131492866;
        public static final int abc_action_mode_done = 2131492867;
        public static final int abc_activity_chooser_view_see_all = 2131492868;
        public static final int abc_activitychooserview_choose_application = 2131492869;
        public static final int abc_capital_off = 2131492870;
        public static final int abc_capital_on = 2131492871;
        public static final int abc_font_family_body_1_material = 2131492872;
        public static final int abc_font_family_body_2_material = 2131492873;
        public static final int abc_font_family_button_material = 2131492874;
        public static final int abc_font_family_caption_material = 2131492875;
        public static final int abc_font_family_display_1_material = 2131492876;
        public static final int abc_font_family_display_2_material = 2131492877;
        public static final int abc_font_family_display_3_material = 2131492878;
        public static final int abc_font_family_display_4_material = 2131492879;
        public static final int abc_font_family_headline_material = 2131492880;
        public static final int abc_font_family_menu_material = 2131492881;
        public static final int abc_font_family_subhead_material = 2131492882;
        public static final int abc_font_family_title_material = 2131492883;
        public static final int abc_search_hint = 2131492884;
        public static final int abc_searchview_description_clear = 2131492885;
        public static final int abc_searchview_description_query = 2131492886;
        public static final int abc_searchview_description_search = 2131492887;
        public static final int abc_searchview_description_submit = 2131492888;
        public static final int abc_searchview_description_voice = 2131492889;
        public static final int abc_shareactionprovider_share_with = 2131492890;
        public static final int abc_shareactionprovider_share_with_application = 2131492891;
        public static final int abc_toolbar_collapse_description = 2131492892;
        /**
         * The remaining entries are scattered values that share no run with each other.
         */
        public static final int search_menu_title = 2131493101;
        public static final int expand_button_title = 2131492964;
        public static final int summary_collapsed_preference_list = 2131493124;
        public static final int v7_preference_off = 2131493147;
        public static final int v7_preference_on = 2131493148;

        // Assigned at class initialization, not as compile-time constants
        static {
            // Each blank final in this group gets exactly one assignment here, whatever the order.
            // The first read of any of them from another class runs this block, so all of them are
            // set by the time that read returns.
            byteShort = 2131492906;
            kilobyteShort = 2131492992;
            megabyteShort = 2131493017;
            gigabyteShort = 2131492972;
            terabyteShort = 2131493134;
            petabyteShort = 2131493069;
            message_initializing = 2131493030;
            message_reading_blocks = 2131493033;
            message_ext_inode_pass_1 = 2131493024;
            message_ext_inode_pass_2 = 2131493025;
            message_fs_failed_read_journal = 2131493029;
            message_ext_inode_examine = 2131493023;
            message_scanning_for_files = 2131493034;
            message_fs_failed_read = 2131493028;
            default_file_name = 2131492933;
            meta_key_artist = 2131493038;
            meta_key_camera = 2131493041;
            meta_key_camera_owner = 2131493042;
            meta_key_copyright = 2131493043;
            meta_key_created = 2131493044;
            meta_key_date = 2131493045;
            meta_key_dimensions = 2131493046;
            meta_key_height = 2131493048;
            meta_key_lens = 2131493050;
            meta_key_lens_model = 2131493051;
            meta_key_width = 2131493056;
            meta_key_software = 2131493052;
            no_volumes_found = 2131493062;
        }

        /**
         * Private constructor, so, as with the other holders, only static access is possible.
         */
        private StringResources() {
        }
    }
}
