package jp.co.zenlabex.app.android.am825006free;

public final class R {
    public static final class xml {
        public static final int button_contents_gray = 2131034112;
        public static final int button_gray = 2131034113;
        public static final int button_transparent = 2131034114;
        public static final int gray_frame = 2131034115;
        public static final int icon_background = 2131034116;
        public static final int in_form_left_anim = 2131034117;
        public static final int in_form_right_anim = 2131034118;
        public static final int menu_bottom = 2131034119;
        public static final int menu_top = 2131034120;
        public static final int out_to_left_anim = 2131034121;
        public static final int out_to_right_anim = 2131034122;
        public static final int setting = 2131034123;
    }

    public static final class style {
        public static final int AnimationActivity = 2131361792;
        public static final int Animation_Activity = 2131361793;
        public static final int Dialog = 2131361796;
        public static final int NonAnimationTheme = 2131361794;
        public static final int RightSendingTheme = 2131361795;
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int button_cancel = 2131296265;
        public static final int button_goback = 2131296262;
        public static final int button_golist = 2131296263;
        public static final int button_gotop = 2131296261;
        public static final int button_info = 2131296259;
        public static final int button_list = 2131296257;
        public static final int button_restart = 2131296266;
        public static final int button_setting = 2131296268;
        public static final int button_slide = 2131296260;
        public static final int button_start = 2131296264;
        public static final int button_stop = 2131296267;
        public static final int button_view = 2131296258;
        public static final int caption_error_slideshow_interval = 2131296293;
        public static final int caption_external_link_message = 2131296292;
        public static final int guidebook_register_message = 2131296287;
        public static final int guidebook_register_positive_button_message = 2131296288;
        public static final int guidebook_remove_message = 2131296289;
        public static final int guidebook_remove_neutral_button_message = 2131296291;
        public static final int guidebook_remove_positive_button_message = 2131296290;
        public static final int guidebook_title = 2131296286;
        public static final int info_dialog_message = 2131296272;
        public static final int info_dialog_title = 2131296271;
        public static final int min_caption = 2131296280;
        public static final int playtime = 2131296269;
        public static final int playtime_prompt = 2131296270;
        public static final int save_error_message = 2131296285;
        public static final int save_success_message = 2131296284;
        public static final int save_wallpaer = 2131296282;
        public static final int save_wallpaer_info = 2131296283;
        public static final int sec10 = 2131296275;
        public static final int sec15 = 2131296276;
        public static final int sec3 = 2131296273;
        public static final int sec30 = 2131296277;
        public static final int sec5 = 2131296274;
        public static final int sec60 = 2131296278;
        public static final int sec_caption = 2131296281;
        public static final int slide_interval = 2131296279;
    }

    public static final class layout {
        public static final int caption = 2130903040;
        public static final int contentsline = 2130903041;
        public static final int gallery = 2130903042;
        public static final int imagelist = 2130903043;
        public static final int information = 2130903044;
        public static final int slideshow = 2130903045;
        public static final int slideshow2 = 2130903046;
        public static final int tablecaption = 2130903047;
        public static final int top = 2130903048;
    }

    public static final class id {
        public static final int adview = 2131427352;
        public static final int backButton = 2131427330;
        public static final int bottom = 2131427345;
        public static final int cancelButton = 2131427364;
        public static final int caption_button = 2131427351;
        public static final int content_number = 2131427334;
        public static final int content_title = 2131427332;
        public static final int counter = 2131427341;
        public static final int footer = 2131427342;
        public static final int gallarybase = 2131427335;
        public static final int goinfo = 2131427368;
        public static final int golist = 2131427369;
        public static final int goslide = 2131427370;
        public static final int goview = 2131427371;
        public static final int guide_book_image = 2131427333;
        public static final int guidebook = 2131427347;
        public static final int header = 2131427338;
        public static final int headerfooter = 2131427337;
        public static final int imageswitcher = 2131427336;
        public static final int information = 2131427328;
        public static final int listButton = 2131427340;
        public static final int myGrid = 2131427353;
        public static final int nextImage = 2131427350;
        public static final int pickerdown_min = 2131427359;
        public static final int pickerdown_sec = 2131427362;
        public static final int pickertext_min = 2131427358;
        public static final int pickertext_sec = 2131427361;
        public static final int pickerup_min = 2131427357;
        public static final int pickerup_sec = 2131427360;
        public static final int playImage = 2131427349;
        public static final int prevImage = 2131427348;
        public static final int seekBar = 2131427344;
        public static final int seekCounter = 2131427343;
        public static final int setting = 2131427355;
        public static final int startButton = 2131427363;
        public static final int switcher = 2131427354;
        public static final int table_of_caption_list = 2131427365;
        public static final int timerselect = 2131427356;
        public static final int title = 2131427329;
        public static final int topButton = 2131427339;
        public static final int topimage = 2131427367;
        public static final int topimage_layout = 2131427366;
        public static final int wallpaper = 2131427346;
        public static final int webview = 2131427331;
    }

    public static final class drawable {
        public static final int caption = 2130837504;
        public static final int guidebook = 2130837505;
        public static final int guidebook_select = 2130837506;
        public static final int ic_left = 2130837507;
        public static final int ic_menu_play_clip = 2130837508;
        public static final int ic_menu_preferences = 2130837509;
        public static final int ic_menu_set_as = 2130837510;
        public static final int ic_menu_stop = 2130837511;
        public static final int ic_play = 2130837512;
        public static final int ic_right = 2130837513;
        public static final int icon = 2130837514;
        public static final int icon_count_down = 2130837515;
        public static final int icon_count_up = 2130837516;
        public static final int icon_index_a = 2130837517;
        public static final int icon_info_a = 2130837518;
        public static final int icon_list_a = 2130837519;
        public static final int icon_play_a = 2130837520;
        public static final int icon_top_a = 2130837521;
        public static final int icon_top_right = 2130837522;
        public static final int menu_list_select_none = 2130837523;
        public static final int picture_frame = 2130837524;
        public static final int popup_bottom_bright = 2130837525;
        public static final int popup_bottom_medium = 2130837526;
        public static final int popup_center_bright = 2130837527;
        public static final int popup_top_dark = 2130837528;
        public static final int seekprogress = 2130837529;
        public static final int shiori = 2130837530;
        public static final int thumb = 2130837531;
        public static final int thumbskin = 2130837532;
        public static final int thumbskin_focus = 2130837533;
        public static final int timepicker_down_btn = 2130837534;
        public static final int timepicker_down_disabled = 2130837535;
        public static final int timepicker_down_disabled_focused = 2130837536;
        public static final int timepicker_down_normal = 2130837537;
        public static final int timepicker_down_pressed = 2130837538;
        public static final int timepicker_down_selected = 2130837539;
        public static final int timepicker_input = 2130837540;
        public static final int timepicker_input_disabled = 2130837541;
        public static final int timepicker_input_normal = 2130837542;
        public static final int timepicker_input_pressed = 2130837543;
        public static final int timepicker_input_selected = 2130837544;
        public static final int timepicker_up_btn = 2130837545;
        public static final int timepicker_up_disabled = 2130837546;
        public static final int timepicker_up_disabled_focused = 2130837547;
        public static final int timepicker_up_normal = 2130837548;
        public static final int timepicker_up_pressed = 2130837549;
        public static final int timepicker_up_selected = 2130837550;
        public static final int top = 2130837551;
    }

    public static final class dimen {
        public static final int bottom_view_width = 2131230720;
    }

    public static final class color {
        public static final int chocolate = 2131165185;
        public static final int transparent = 2131165184;
    }

    public static final class attr {
    }

    public static final class array {
        public static final int times = 2131099648;
    }

    public static final class anim {
        public static final int alpha_close_enter = 2130968576;
        public static final int alpha_close_exit = 2130968577;
        public static final int alpha_open_enter = 2130968578;
        public static final int alpha_open_exit = 2130968579;
        public static final int fade_in = 2130968580;
        public static final int fade_out = 2130968581;
        public static final int noanim_close_enter = 2130968582;
        public static final int noanim_close_exit = 2130968583;
        public static final int noanim_open_enter = 2130968584;
        public static final int noanim_open_exit = 2130968585;
        public static final int zoom_in = 2130968586;
    }
}
