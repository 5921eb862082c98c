package com.dordero.android.idrivesync;

public final class R {

	public static final class styleable {
		public static final int[] StickyGridHeadersGridView = new int[] { com.dordero.android.idrivesync.R.attr.areHeadersSticky };

		public static final int StickyGridHeadersGridView_areHeadersSticky = 0;

		public static final int[] com_facebook_friend_picker_fragment = new int[] { com.dordero.android.idrivesync.R.attr.multi_select };

		public static final int com_facebook_friend_picker_fragment_multi_select = 0;

		public static final int[] com_facebook_login_view = new int[] {
				com.dordero.android.idrivesync.R.attr.confirm_logout,
				com.dordero.android.idrivesync.R.attr.fetch_user_info,
				com.dordero.android.idrivesync.R.attr.login_text,
				com.dordero.android.idrivesync.R.attr.logout_text };

		public static final int com_facebook_login_view_confirm_logout = 0;

		public static final int com_facebook_login_view_fetch_user_info = 1;

		public static final int com_facebook_login_view_login_text = 2;

		public static final int com_facebook_login_view_logout_text = 3;

		public static final int[] com_facebook_picker_fragment = new int[] {
				com.dordero.android.idrivesync.R.attr.show_pictures,
				com.dordero.android.idrivesync.R.attr.extra_fields,
				com.dordero.android.idrivesync.R.attr.show_title_bar,
				com.dordero.android.idrivesync.R.attr.title_text,
				com.dordero.android.idrivesync.R.attr.done_button_text,
				com.dordero.android.idrivesync.R.attr.title_bar_background,
				com.dordero.android.idrivesync.R.attr.done_button_background };

		public static final int com_facebook_picker_fragment_done_button_background = 6;

		public static final int com_facebook_picker_fragment_done_button_text = 4;

		public static final int com_facebook_picker_fragment_extra_fields = 1;

		public static final int com_facebook_picker_fragment_show_pictures = 0;

		public static final int com_facebook_picker_fragment_show_title_bar = 2;

		public static final int com_facebook_picker_fragment_title_bar_background = 5;

		public static final int com_facebook_picker_fragment_title_text = 3;

		public static final int[] com_facebook_place_picker_fragment = new int[] {
				com.dordero.android.idrivesync.R.attr.radius_in_meters,
				com.dordero.android.idrivesync.R.attr.results_limit,
				com.dordero.android.idrivesync.R.attr.search_text,
				com.dordero.android.idrivesync.R.attr.show_search_box };

		public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;

		public static final int com_facebook_place_picker_fragment_results_limit = 1;

		public static final int com_facebook_place_picker_fragment_search_text = 2;

		public static final int com_facebook_place_picker_fragment_show_search_box = 3;

		public static final int[] com_facebook_profile_picture_view = new int[] {
				com.dordero.android.idrivesync.R.attr.preset_size,
				com.dordero.android.idrivesync.R.attr.is_cropped };

		public static final int com_facebook_profile_picture_view_is_cropped = 1;

		public static final int com_facebook_profile_picture_view_preset_size = 0;

	}

	public static final class anim {
		public static final int appear = 0x7f040000;

		public static final int disappear = 0x7f040001;

		public static final int grow_from_bottom = 0x7f040002;

		public static final int grow_from_bottomleft_to_topright = 0x7f040003;

		public static final int grow_from_bottomright_to_topleft = 0x7f040004;

		public static final int grow_from_top = 0x7f040005;

		public static final int grow_from_topleft_to_bottomright = 0x7f040006;

		public static final int grow_from_topright_to_bottomleft = 0x7f040007;

		public static final int pump_bottom = 0x7f040008;

		public static final int pump_top = 0x7f040009;

		public static final int rail = 0x7f04000a;

		public static final int shrink_from_bottom = 0x7f04000b;

		public static final int shrink_from_bottomleft_to_topright = 0x7f04000c;

		public static final int shrink_from_bottomright_to_topleft = 0x7f04000d;

		public static final int shrink_from_top = 0x7f04000e;

		public static final int shrink_from_topleft_to_bottomright = 0x7f04000f;

		public static final int shrink_from_topright_to_bottomleft = 0x7f040010;

		public static final int slide_in_up = 0x7f040011;

		public static final int slide_out_bottom = 0x7f040012;

	}

	public static final class attr {
		public static final int areHeadersSticky = 0x7f010012;

		public static final int confirm_logout = 0x7f01000c;

		public static final int done_button_background = 0x7f010006;

		public static final int done_button_text = 0x7f010004;

		public static final int extra_fields = 0x7f010001;

		public static final int fetch_user_info = 0x7f01000d;

		public static final int is_cropped = 0x7f010011;

		public static final int login_text = 0x7f01000e;

		public static final int logout_text = 0x7f01000f;

		public static final int multi_select = 0x7f010007;

		public static final int preset_size = 0x7f010010;

		public static final int radius_in_meters = 0x7f010008;

		public static final int results_limit = 0x7f010009;

		public static final int search_text = 0x7f01000a;

		public static final int show_pictures = 0x7f010000;

		public static final int show_search_box = 0x7f01000b;

		public static final int show_title_bar = 0x7f010002;

		public static final int title_bar_background = 0x7f010005;

		public static final int title_text = 0x7f010003;

	}

	public static final class color {
		public static final int IcsBlueColor = 0x7f08000b;

		public static final int NiceButtonBorderColor = 0x7f080009;

		public static final int NiceButtonDisabledEndColor = 0x7f080008;

		public static final int NiceButtonDisabledStartColor = 0x7f080007;

		public static final int NiceButtonEndColor = 0x7f080006;

		public static final int NiceButtonStartColor = 0x7f080005;

		public static final int PasscodeScreenColor = 0x7f08000a;

		public static final int bottom_bar_bg = 0x7f080013;

		public static final int camera_upload_color1 = 0x7f080010;

		public static final int camera_upload_color2 = 0x7f080011;

		public static final int camera_upload_color3 = 0x7f080012;

		public static final int com_facebook_blue = 0x7f080000;

		public static final int com_facebook_loginview_text_color = 0x7f080004;

		public static final int com_facebook_usersettingsfragment_connected_shadow_color = 0x7f080002;

		public static final int com_facebook_usersettingsfragment_connected_text_color = 0x7f080001;

		public static final int com_facebook_usersettingsfragment_not_connected_text_color = 0x7f080003;

		public static final int grid = 0x7f08001c;

		public static final int head = 0x7f08001b;

		public static final int header = 0x7f080019;

		public static final int line = 0x7f08001a;

		public static final int list_header_color = 0x7f080014;

		public static final int list_header_text_color = 0x7f080015;

		public static final int stroke_color = 0x7f080016;

		public static final int text_view_color = 0x7f080017;

		public static final int twitter_background = 0x7f08000c;

		public static final int twitter_button_disabled = 0x7f08000f;

		public static final int twitter_button_hover = 0x7f08000d;

		public static final int twitter_button_normal = 0x7f08000e;

		public static final int white_alter_color = 0x7f080018;

	}

	public static final class dimen {
		public static final int camera_upload_min_height = 0x7f090017;

		public static final int com_facebook_loginview_height = 0x7f090007;

		public static final int com_facebook_loginview_padding_bottom = 0x7f090005;

		public static final int com_facebook_loginview_padding_left = 0x7f090002;

		public static final int com_facebook_loginview_padding_right = 0x7f090003;

		public static final int com_facebook_loginview_padding_top = 0x7f090004;

		public static final int com_facebook_loginview_text_size = 0x7f090008;

		public static final int com_facebook_loginview_width = 0x7f090006;

		public static final int com_facebook_profilepictureview_preset_size_large = 0x7f09000b;

		public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f09000a;

		public static final int com_facebook_profilepictureview_preset_size_small = 0x7f090009;

		public static final int com_facebook_usersettingsfragment_profile_picture_height = 0x7f090001;

		public static final int com_facebook_usersettingsfragment_profile_picture_width = 0x7f090000;

		public static final int dialog_textview_size = 0x7f090010;

		public static final int fb_dialog_img_size = 0x7f090016;

		public static final int fb_dialog_min_height = 0x7f090015;

		public static final int friend_gridview_size = 0x7f090014;

		public static final int keyboard_key_height = 0x7f09000c;

		public static final int keyboard_key_spacing = 0x7f09000e;

		public static final int keyboard_key_width = 0x7f09000d;

		public static final int menu_icon_size = 0x7f090013;

		public static final int menu_row_height = 0x7f090012;

		public static final int textview_size = 0x7f090011;

		public static final int top_bar_height = 0x7f09000f;

	}

	public static final class drawable {
		public static final int accinfo_cdpi = 0x7f020000;

		public static final int acntinfo_line = 0x7f020001;

		public static final int action_bar_background = 0x7f020002;

		public static final int action_bar_topbar = 0x7f020003;

		public static final int action_item_btn = 0x7f020004;

		public static final int action_item_selected = 0x7f020005;

		public static final int actionbar_menu_background = 0x7f020006;

		public static final int ad_book_icon = 0x7f020007;

		public static final int android = 0x7f020008;

		public static final int app_icon = 0x7f020009;

		public static final int arrow_down = 0x7f02000a;

		public static final int arrow_down_new = 0x7f02000b;

		public static final int arrow_up = 0x7f02000c;

		public static final int arrow_up_new = 0x7f02000d;

		public static final int back = 0x7f02000e;

		public static final int bkg_signup = 0x7f02000f;

		public static final int blue_drawable = 0x7f020124;

		public static final int btn_ontap_signup = 0x7f020010;

		public static final int btn_signup = 0x7f020011;

		public static final int button = 0x7f020012;

		public static final int button_disable = 0x7f020013;

		public static final int button_draw = 0x7f020014;

		public static final int button_gradient = 0x7f020015;

		public static final int button_logout = 0x7f020016;

		public static final int button_onpressed_gradient = 0x7f020017;

		public static final int camera_upload = 0x7f020018;

		public static final int camera_upload_button = 0x7f020019;

		public static final int camera_upload_white_bg = 0x7f02001a;

		public static final int cancel = 0x7f02001b;

		public static final int cancel_btn = 0x7f02001c;

		public static final int cel_strock = 0x7f02001d;

		public static final int cell = 0x7f02001e;

		public static final int cell_hover = 0x7f02001f;

		public static final int cell_normal = 0x7f020020;

		public static final int change_password = 0x7f020021;

		public static final int check_drawable = 0x7f020125;

		public static final int checkbox_active_icon = 0x7f020022;

		public static final int checkbox_icon = 0x7f020023;

		public static final int checkbox_new = 0x7f020024;

		public static final int checkboxdrawable = 0x7f020025;

		public static final int choose_btn = 0x7f020026;

		public static final int choose_button = 0x7f020027;

		public static final int close = 0x7f020028;

		public static final int close_fav = 0x7f020029;

		public static final int com_facebook_button_check = 0x7f02002a;

		public static final int com_facebook_button_check_off = 0x7f02002b;

		public static final int com_facebook_button_check_on = 0x7f02002c;

		public static final int com_facebook_button_grey_focused = 0x7f02002d;

		public static final int com_facebook_button_grey_normal = 0x7f02002e;

		public static final int com_facebook_button_grey_pressed = 0x7f02002f;

		public static final int com_facebook_close = 0x7f020030;

		public static final int com_facebook_icon = 0x7f020031;

		public static final int com_facebook_list_divider = 0x7f020032;

		public static final int com_facebook_list_section_header_background = 0x7f020033;

		public static final int com_facebook_loginbutton_blue = 0x7f020034;

		public static final int com_facebook_loginbutton_blue_focused = 0x7f020035;

		public static final int com_facebook_loginbutton_blue_normal = 0x7f020036;

		public static final int com_facebook_loginbutton_blue_pressed = 0x7f020037;

		public static final int com_facebook_loginbutton_silver = 0x7f020038;

		public static final int com_facebook_logo = 0x7f020039;

		public static final int com_facebook_picker_item_background = 0x7f02003a;

		public static final int com_facebook_picker_list_focused = 0x7f02003b;

		public static final int com_facebook_picker_list_longpressed = 0x7f02003c;

		public static final int com_facebook_picker_list_pressed = 0x7f02003d;

		public static final int com_facebook_picker_list_selector = 0x7f02003e;

		public static final int com_facebook_picker_list_selector_background_transition = 0x7f02003f;

		public static final int com_facebook_picker_list_selector_disabled = 0x7f020040;

		public static final int com_facebook_picker_top_button = 0x7f020041;

		public static final int com_facebook_place_default_icon = 0x7f020042;

		public static final int com_facebook_profile_default_icon = 0x7f020043;

		public static final int com_facebook_profile_picture_blank_portrait = 0x7f020044;

		public static final int com_facebook_profile_picture_blank_square = 0x7f020045;

		public static final int com_facebook_top_background = 0x7f020046;

		public static final int com_facebook_top_button = 0x7f020047;

		public static final int com_facebook_usersettingsfragment_background_gradient = 0x7f020048;

		public static final int context_menu_background = 0x7f020049;

		public static final int copy_icon = 0x7f02004a;

		public static final int create_wp_icon = 0x7f02004b;

		public static final int custom_button = 0x7f02004c;

		public static final int custom_button2 = 0x7f02004d;

		public static final int custom_button3 = 0x7f02004e;

		public static final int default_image = 0x7f02004f;

		public static final int defaultencryption_btn = 0x7f020050;

		public static final int delete = 0x7f020051;

		public static final int delete_cdpi = 0x7f020052;

		public static final int delete_icon_disabled = 0x7f020053;

		public static final int delete_icon_selector = 0x7f020054;

		public static final int delete_quick = 0x7f020055;

		public static final int disable = 0x7f020056;

		public static final int disable_btn = 0x7f020057;

		public static final int dll_icon = 0x7f020058;

		public static final int dll_icon_2x = 0x7f020059;

		public static final int dmg_icon = 0x7f02005a;

		public static final int dmg_icon_2x = 0x7f02005b;

		public static final int edit_disable = 0x7f02005c;

		public static final int edit_icon = 0x7f02005d;

		public static final int edittext_background = 0x7f02005e;

		public static final int edittext_cross = 0x7f02005f;

		public static final int email = 0x7f020060;

		public static final int excel_icon = 0x7f020061;

		public static final int excel_icon_2x = 0x7f020062;

		public static final int exe_icon = 0x7f020063;

		public static final int exe_icon_2x = 0x7f020064;

		public static final int existuser_btn = 0x7f020065;

		public static final int export = 0x7f020066;

		public static final int export_quick = 0x7f020067;

		public static final int facebook_cdpi = 0x7f020068;

		public static final int facebook_icon = 0x7f020069;

		public static final int facebook_signup = 0x7f02006a;

		public static final int failed_icon = 0x7f02006b;

		public static final int fb = 0x7f02006c;

		public static final int fb_default_image = 0x7f02006d;

		public static final int fb_dialog_button_bg = 0x7f02006e;

		public static final int fbtopbar_bg = 0x7f02006f;

		public static final int file_icon = 0x7f020070;

		public static final int file_icon_2x = 0x7f020071;

		public static final int folder_icon = 0x7f020072;

		public static final int folder_icon_2x = 0x7f020073;

		public static final int forgotpassword_bg = 0x7f020074;

		public static final int four_field_bg = 0x7f020075;

		public static final int fpline = 0x7f020076;

		public static final int friend_item_background = 0x7f020077;

		public static final int getpassword = 0x7f020078;

		public static final int grey_button = 0x7f020079;

		public static final int hdpi_checkbox_active_icon = 0x7f02007a;

		public static final int hdpi_checkbox_icon = 0x7f02007b;

		public static final int hdpi_create_wp_icon = 0x7f02007c;

		public static final int hdpi_more_icon = 0x7f02007d;

		public static final int hdpi_wp_icon = 0x7f02007e;

		public static final int help_cdpi = 0x7f02007f;

		public static final int hover = 0x7f020080;

		public static final int hover_2 = 0x7f020081;

		public static final int html_icon = 0x7f020082;

		public static final int html_icon_2x = 0x7f020083;

		public static final int ic_launcher = 0x7f020084;

		public static final int iconbg_normal = 0x7f020085;

		public static final int iconbg_normal_2 = 0x7f020086;

		public static final int idrivesync_btn = 0x7f020087;

		public static final int ids_branding = 0x7f020088;

		public static final int idsync_btn = 0x7f020089;

		public static final int idsync_logo = 0x7f02008a;

		public static final int image_placeholder = 0x7f02008b;

		public static final int images_icon = 0x7f02008c;

		public static final int images_icon_2x = 0x7f02008d;

		public static final int images_video_btn = 0x7f02008e;

		public static final int indeterminate_drawable = 0x7f02008f;

		public static final int ipad = 0x7f020090;

		public static final int iphone = 0x7f020091;

		public static final int keyboard_button = 0x7f020092;

		public static final int keyboard_num0 = 0x7f020093;

		public static final int keyboard_num1 = 0x7f020094;

		public static final int keyboard_num2 = 0x7f020095;

		public static final int keyboard_num3 = 0x7f020096;

		public static final int keyboard_num4 = 0x7f020097;

		public static final int keyboard_num5 = 0x7f020098;

		public static final int keyboard_num6 = 0x7f020099;

		public static final int keyboard_num7 = 0x7f02009a;

		public static final int keyboard_num8 = 0x7f02009b;

		public static final int keyboard_num9 = 0x7f02009c;

		public static final int ldpi_checkbox_active_icon = 0x7f02009d;

		public static final int ldpi_checkbox_icon = 0x7f02009e;

		public static final int ldpi_create_wp_icon = 0x7f02009f;

		public static final int ldpi_more_icon = 0x7f0200a0;

		public static final int ldpi_wp_icon = 0x7f0200a1;

		public static final int leave_icon = 0x7f0200a2;

		public static final int leave_icon_old = 0x7f0200a3;

		public static final int left = 0x7f0200a4;

		public static final int listitembackground = 0x7f0200a5;

		public static final int listview = 0x7f0200a6;

		public static final int listviewmenu = 0x7f0200a7;

		public static final int loading_cdpi = 0x7f0200a8;

		public static final int login = 0x7f0200a9;

		public static final int login_btn = 0x7f0200aa;

		public static final int logout = 0x7f0200ab;

		public static final int mask_strip = 0x7f0200ac;

		public static final int mdpi_checkbox_active_icon = 0x7f0200ad;

		public static final int mdpi_checkbox_icon = 0x7f0200ae;

		public static final int mdpi_create_wp_icon = 0x7f0200af;

		public static final int mdpi_more_icon = 0x7f0200b0;

		public static final int mdpi_wp_icon = 0x7f0200b1;

		public static final int menu_more = 0x7f0200b2;

		public static final int menu_sort = 0x7f0200b3;

		public static final int menu_sort_lmd = 0x7f0200b4;

		public static final int menubackground = 0x7f0200b5;

		public static final int mobileupload = 0x7f0200b6;

		public static final int mobileupload_2x = 0x7f0200b7;

		public static final int more = 0x7f0200b8;

		public static final int more_icon = 0x7f0200b9;

		public static final int more_menu = 0x7f0200ba;

		public static final int more_quick = 0x7f0200bb;

		public static final int move = 0x7f0200bc;

		public static final int move_quick = 0x7f0200bd;

		public static final int music_icon = 0x7f0200be;

		public static final int music_icon_2x = 0x7f0200bf;

		public static final int myphonebackup_bg = 0x7f0200c0;

		public static final int newfolder = 0x7f0200c1;

		public static final int newfolder_btn = 0x7f0200c2;

		public static final int no_image = 0x7f0200c3;

		public static final int notification_icon = 0x7f0200c4;

		public static final int notification_icon_new = 0x7f0200c5;

		public static final int ontap = 0x7f0200c6;

		public static final int other_files_btn = 0x7f0200c7;

		public static final int outofbox_2x = 0x7f0200c8;

		public static final int outofboxfolder = 0x7f0200c9;

		public static final int passcode_screen_background = 0x7f0200ca;

		public static final int paste = 0x7f0200cb;

		public static final int pc = 0x7f0200cc;

		public static final int pdf_icon = 0x7f0200cd;

		public static final int pdf_icon_2x = 0x7f0200ce;

		public static final int play_btn = 0x7f0200cf;

		public static final int popup = 0x7f0200d0;

		public static final int ppt_icon = 0x7f0200d1;

		public static final int ppt_icon_2x = 0x7f0200d2;

		public static final int preferenceitembackground = 0x7f0200d3;

		public static final int privateencryption_btn = 0x7f0200d4;

		public static final int progress_icon = 0x7f0200d5;

		public static final int progressdrawable = 0x7f0200d6;

		public static final int quick_action = 0x7f0200d7;

		public static final int quick_action_hover = 0x7f0200d8;

		public static final int quick_action_image = 0x7f0200d9;

		public static final int refresh = 0x7f0200da;

		public static final int refresh_cdpi = 0x7f0200db;

		public static final int rejoin_icon = 0x7f0200dc;

		public static final int remove_btn = 0x7f0200dd;

		public static final int remove_icon = 0x7f0200de;

		public static final int rename_quick = 0x7f0200df;

		public static final int restore_btn = 0x7f0200e0;

		public static final int right = 0x7f0200e1;

		public static final int rotate = 0x7f0200e2;

		public static final int rotate_icon_disabled = 0x7f0200e3;

		public static final int rotate_icon_selector = 0x7f0200e4;

		public static final int save = 0x7f0200e5;

		public static final int save_hover = 0x7f0200e6;

		public static final int script_icon = 0x7f0200e7;

		public static final int script_icon_2x = 0x7f0200e8;

		public static final int sdcard = 0x7f0200e9;

		public static final int search_button_background = 0x7f0200ea;

		public static final int search_cdpi = 0x7f0200eb;

		public static final int searchbut = 0x7f0200ec;

		public static final int shadow_web_image = 0x7f0200ed;

		public static final int share = 0x7f0200ee;

		public static final int share_cdpi = 0x7f0200ef;

		public static final int share_quick = 0x7f0200f0;

		public static final int signup_btn = 0x7f0200f1;

		public static final int signup_btn_old = 0x7f0200f2;

		public static final int signup_encr_bg = 0x7f0200f3;

		public static final int slate_grey_button = 0x7f0200f4;

		public static final int special_menu_background = 0x7f0200f5;

		public static final int star = 0x7f0200f6;

		public static final int star_quick = 0x7f0200f7;

		public static final int starred = 0x7f0200f8;

		public static final int starred_quick = 0x7f0200f9;

		public static final int strip = 0x7f0200fa;

		public static final int strip_ft = 0x7f0200fb;

		public static final int strip_hover_ft = 0x7f0200fc;

		public static final int tab_bg_land = 0x7f0200fd;

		public static final int tab_cell_bg = 0x7f0200fe;

		public static final int tab_cell_bg_ontap = 0x7f0200ff;

		public static final int tablet = 0x7f020100;

		public static final int tablet_bg_land = 0x7f020126;

		public static final int tablet_item_bg = 0x7f020101;

		public static final int tablet_outofbox_bg = 0x7f020102;

		public static final int temp = 0x7f020103;

		public static final int thumbnail_cdpi = 0x7f020104;

		public static final int tick_icon = 0x7f020105;

		public static final int tick_new = 0x7f020106;

		public static final int ticker_icon_sync = 0x7f020107;

		public static final int tickmark_active = 0x7f020108;

		public static final int tickmark_nonactive = 0x7f020109;

		public static final int topbar = 0x7f02010a;

		public static final int twitter_button_background = 0x7f02010b;

		public static final int unknown_icon = 0x7f02010c;

		public static final int unknown_icon_2x = 0x7f02010d;

		public static final int unlink = 0x7f02010e;

		public static final int unshare_icon = 0x7f02010f;

		public static final int upload_btn = 0x7f020110;

		public static final int upload_cdpi = 0x7f020111;

		public static final int upload_image = 0x7f020112;

		public static final int uploadcancel = 0x7f020113;

		public static final int video_icon = 0x7f020114;

		public static final int video_icon_2x = 0x7f020115;

		public static final int white_bar = 0x7f020116;

		public static final int word_icon = 0x7f020117;

		public static final int word_icon_2x = 0x7f020118;

		public static final int wp_icon = 0x7f020119;

		public static final int ws_icon_list = 0x7f02011a;

		public static final int xhdpi_checkbox_active_icon = 0x7f02011b;

		public static final int xhdpi_checkbox_icon = 0x7f02011c;

		public static final int xhdpi_create_wp_icon = 0x7f02011d;

		public static final int xhdpi_more_icon = 0x7f02011e;

		public static final int xhdpi_wp_icon = 0x7f02011f;

		public static final int xml_icon = 0x7f020120;

		public static final int xml_icon_2x = 0x7f020121;

		public static final int zip_icon = 0x7f020122;

		public static final int zip_icon_2x = 0x7f020123;

	}

	public static final class id {
		public static final int Account_info_Title = 0x7f060004;

		public static final int ChangePassword_button = 0x7f060008;

		public static final int CheckBox01 = 0x7f0600c6;

		public static final int Custom_listView = 0x7f060078;

		public static final int Delete = 0x7f06018d;

		public static final int EmailList_id = 0x7f060063;

		public static final int Getpass_button_id = 0x7f0600b5;

		public static final int Line_Image_id = 0x7f0600b7;

		public static final int MainLogo_Imageid = 0x7f0600b6;

		public static final int Main_text_id = 0x7f0600b8;

		public static final int PhoneImageGrid = 0x7f060151;

		public static final int RelativeLayout01 = 0x7f060003;

		public static final int RelativeLayout02 = 0x7f060005;

		public static final int RelativeLayout03 = 0x7f06000a;

		public static final int RelativeLayout04 = 0x7f060010;

		public static final int Reportprob_Link = 0x7f060011;

		public static final int Restore = 0x7f06018e;

		public static final int Searchfilter_id = 0x7f060062;

		public static final int Spaceused_Info = 0x7f06000e;

		public static final int Spaceused_TextView = 0x7f06000c;

		public static final int Title_text_id = 0x7f0600b2;

		public static final int Unlinkphone_button = 0x7f060014;

		public static final int User_Edit_id = 0x7f0600b4;

		public static final int Username_Info = 0x7f060006;

		public static final int Username_TextView = 0x7f060007;

		public static final int Version_Info = 0x7f06000d;

		public static final int Version_TextView = 0x7f06000b;

		public static final int accesText = 0x7f0600ea;

		public static final int alert = 0x7f06011e;

		public static final int arrow_down = 0x7f060117;

		public static final int arrow_up = 0x7f060113;

		public static final int audio_submenu = 0x7f060126;

		public static final int bottomBar = 0x7f060064;

		public static final int bottom_control_bar = 0x7f060031;

		public static final int bottom_progress_bar = 0x7f060092;

		public static final int btn_cancel = 0x7f06016b;

		public static final int btn_create = 0x7f06016a;

		public static final int btn_img_contact = 0x7f060163;

		public static final int button1 = 0x7f060049;

		public static final int button2 = 0x7f06004a;

		public static final int cancel = 0x7f060041;

		public static final int cancelButton = 0x7f060043;

		public static final int cancelbutton = 0x7f06008d;

		public static final int captionTextview = 0x7f0600a9;

		public static final int checkBox = 0x7f060060;

		public static final int checkBoxBar = 0x7f060035;

		public static final int checkboxWrapper = 0x7f060036;

		public static final int checkedTextView1 = 0x7f060037;

		public static final int com_facebook_login_activity_progress_bar = 0x7f06004d;

		public static final int com_facebook_picker_activity_circle = 0x7f06004c;

		public static final int com_facebook_picker_checkbox = 0x7f06004f;

		public static final int com_facebook_picker_checkbox_stub = 0x7f060053;

		public static final int com_facebook_picker_divider = 0x7f060057;

		public static final int com_facebook_picker_done_button = 0x7f060056;

		public static final int com_facebook_picker_image = 0x7f060050;

		public static final int com_facebook_picker_list_section_header = 0x7f060054;

		public static final int com_facebook_picker_list_view = 0x7f06004b;

		public static final int com_facebook_picker_profile_pic_stub = 0x7f060051;

		public static final int com_facebook_picker_row_activity_circle = 0x7f06004e;

		public static final int com_facebook_picker_title = 0x7f060052;

		public static final int com_facebook_picker_title_bar = 0x7f060059;

		public static final int com_facebook_picker_title_bar_stub = 0x7f060058;

		public static final int com_facebook_picker_top_bar = 0x7f060055;

		public static final int com_facebook_placepickerfragment_search_box_stub = 0x7f06005a;

		public static final int com_facebook_usersettingsfragment_login_button = 0x7f06005f;

		public static final int com_facebook_usersettingsfragment_logo_image = 0x7f06005d;

		public static final int com_facebook_usersettingsfragment_profile_name = 0x7f06005e;

		public static final int confirm = 0x7f06011b;

		public static final int confirmnewpassword = 0x7f060048;

		public static final int content = 0x7f0600f7;

		public static final int contentnew = 0x7f06008b;

		public static final int customOptionsMenuContainerLL = 0x7f0600ad;

		public static final int custom_menu = 0x7f060072;

		public static final int defEncr = 0x7f060138;

		public static final int defaultCheck = 0x7f060139;

		public static final int delete = 0x7f060191;

		public static final int descriptionTextview = 0x7f0600aa;

		public static final int doneButton = 0x7f060044;

		public static final int edit = 0x7f060176;

		public static final int editHeader1 = 0x7f060088;

		public static final int editHeader2 = 0x7f060089;

		public static final int editImgBtn = 0x7f060073;

		public static final int editText1 = 0x7f060119;

		public static final int editText2 = 0x7f06011a;

		public static final int edit_table = 0x7f0600fc;

		public static final int email = 0x7f06010a;

		public static final int emailLink = 0x7f06018c;

		public static final int emailtext = 0x7f0600eb;

		public static final int empty = 0x7f060027;

		public static final int enable = 0x7f060042;

		public static final int enckeytext = 0x7f060045;

		public static final int enckeyval = 0x7f060079;

		public static final int enclayout = 0x7f060018;

		public static final int exsting_user = 0x7f060137;

		public static final int faqname = 0x7f0600c3;

		public static final int fileName = 0x7f06002e;

		public static final int fileName1 = 0x7f06002f;

		public static final int fileText = 0x7f060106;

		public static final int file_name = 0x7f0600f9;

		public static final int filefoldermoddate = 0x7f060123;

		public static final int filefoldername = 0x7f060122;

		public static final int filefolderpath = 0x7f060125;

		public static final int filefoldersize = 0x7f060124;

		public static final int folder_listview = 0x7f0600e8;

		public static final int folderval = 0x7f06007d;

		public static final int forgotpassword = 0x7f0600ed;

		public static final int forgotpasswordlabel = 0x7f0600b3;

		public static final int friendGrid = 0x7f0600a3;

		public static final int friendName = 0x7f0600b9;

		public static final int full_layout = 0x7f060084;

		public static final int full_layout1 = 0x7f060080;

		public static final int gridView1 = 0x7f060159;

		public static final int header = 0x7f0600c1;

		public static final int header1 = 0x7f06013b;

		public static final int header_layout = 0x7f0600c0;

		public static final int header_text_other_files = 0x7f060021;

		public static final int help_link = 0x7f060012;

		public static final int icon = 0x7f06011c;

		public static final int id_ProgressBar01 = 0x7f060070;

		public static final int id_arrow = 0x7f0600c4;

		public static final int id_brandname = 0x7f06009e;

		public static final int id_browsefolder = 0x7f06010c;

		public static final int id_btn_remove = 0x7f06006b;

		public static final int id_cancel = 0x7f060025;

		public static final int id_cel_strock = 0x7f0600e2;

		public static final int id_checkBox = 0x7f0600bb;

		public static final int id_checkbox_layout = 0x7f0600de;

		public static final int id_choose = 0x7f0600e6;

		public static final int id_chooselocation = 0x7f06010b;

		public static final int id_ckbox_1 = 0x7f06006d;

		public static final int id_confirm_enc_password = 0x7f06013f;

		public static final int id_copy = 0x7f0600fe;

		public static final int id_copy_link = 0x7f060173;

		public static final int id_count = 0x7f0600b0;

		public static final int id_count_pager = 0x7f060104;

		public static final int id_create_workspace = 0x7f06016e;

		public static final int id_createfolder = 0x7f060023;

		public static final int id_createfoldertext = 0x7f06007c;

		public static final int id_crossImage = 0x7f0600e3;

		public static final int id_default_enc = 0x7f060099;

		public static final int id_delete = 0x7f0600d7;

		public static final int id_deviceicon = 0x7f060086;

		public static final int id_divider = 0x7f0600af;

		public static final int id_download = 0x7f060024;

		public static final int id_editHeader = 0x7f0600ab;

		public static final int id_email = 0x7f06012b;

		public static final int id_email_br = 0x7f06012c;

		public static final int id_enc_password = 0x7f06013d;

		public static final int id_enc_password_br = 0x7f06013e;

		public static final int id_et_text = 0x7f060069;

		public static final int id_export = 0x7f0600d6;

		public static final int id_fav = 0x7f0600dd;

		public static final int id_folderName = 0x7f0600e7;

		public static final int id_footer = 0x7f060105;

		public static final int id_footer_layout = 0x7f0600ae;

		public static final int id_header_filelist = 0x7f06002b;

		public static final int id_header_filelist1 = 0x7f060082;

		public static final int id_header_text = 0x7f060095;

		public static final int id_idrivelogo = 0x7f060096;

		public static final int id_idrivesync_upload = 0x7f060028;

		public static final int id_imagefilesfolders = 0x7f060120;

		public static final int id_imagelayout = 0x7f0600a5;

		public static final int id_imgView = 0x7f0600f8;

		public static final int id_last_name_br = 0x7f060145;

		public static final int id_linkedin = 0x7f060174;

		public static final int id_listimage = 0x7f0600a7;

		public static final int id_lv_docu = 0x7f06015c;

		public static final int id_lv_invitielist = 0x7f060169;

		public static final int id_lv_mebers = 0x7f0600f2;

		public static final int id_lv_memberlist = 0x7f0600f6;

		public static final int id_ly_add_email = 0x7f060161;

		public static final int id_ly_docu_email = 0x7f06015e;

		public static final int id_machine_info_layout = 0x7f060121;

		public static final int id_machine_layout = 0x7f06011f;

		public static final int id_more = 0x7f0600d9;

		public static final int id_move = 0x7f0600ff;

		public static final int id_newfolder = 0x7f060101;

		public static final int id_password = 0x7f06012d;

		public static final int id_paste = 0x7f060102;

		public static final int id_photo_video = 0x7f06014a;

		public static final int id_post = 0x7f060170;

		public static final int id_post_on_my_wall = 0x7f06016f;

		public static final int id_private_enc = 0x7f06009a;

		public static final int id_privatemesg = 0x7f060171;

		public static final int id_quickAction = 0x7f060085;

		public static final int id_relativebottom = 0x7f060136;

		public static final int id_relativetop = 0x7f06012a;

		public static final int id_rename = 0x7f060175;

		public static final int id_rl_btn = 0x7f060165;

		public static final int id_rl_list = 0x7f060164;

		public static final int id_rl_list_invited = 0x7f060167;

		public static final int id_rl_list_members = 0x7f060166;

		public static final int id_rl_row1 = 0x7f060068;

		public static final int id_rotate = 0x7f0600da;

		public static final int id_search_but = 0x7f0600e5;

		public static final int id_share = 0x7f0600fd;

		public static final int id_signup = 0x7f060135;

		public static final int id_star = 0x7f0600d5;

		public static final int id_tablerow = 0x7f0600d3;

		public static final int id_thumb_grid = 0x7f06015a;

		public static final int id_title = 0x7f060029;

		public static final int id_title_layout = 0x7f060094;

		public static final int id_tv_folder = 0x7f06015f;

		public static final int id_tv_invite = 0x7f060162;

		public static final int id_tv_memberInvitie = 0x7f060168;

		public static final int id_tv_member_count = 0x7f0600f3;

		public static final int id_tv_member_permissions = 0x7f0600f4;

		public static final int id_tv_member_status = 0x7f0600f5;

		public static final int id_tv_memeber = 0x7f06006c;

		public static final int id_tv_permission = 0x7f06016c;

		public static final int id_tv_status = 0x7f06016d;

		public static final int id_tv_userids = 0x7f060160;

		public static final int id_tweet = 0x7f060172;

		public static final int id_upload = 0x7f06010d;

		public static final int id_upload_cancel = 0x7f06014e;

		public static final int id_upload_file_src_path = 0x7f060150;

		public static final int id_upload_gallery_footer = 0x7f060108;

		public static final int id_upload_image_filename = 0x7f06014f;

		public static final int id_upload_list_image = 0x7f06014d;

		public static final int id_upload_progress = 0x7f060154;

		public static final int id_upload_wait = 0x7f060153;

		public static final int id_uploadbottom = 0x7f060149;

		public static final int id_uploadbottombar = 0x7f060022;

		public static final int id_uploaded = 0x7f060071;

		public static final int id_uploading_file_text = 0x7f06002a;

		public static final int id_webImageView = 0x7f0600a6;

		public static final int id_webview = 0x7f06015b;

		public static final int idrivelogo = 0x7f0600b1;

		public static final int idrivesyncline = 0x7f060142;

		public static final int idrivesynclogo = 0x7f0600e9;

		public static final int imageThumb = 0x7f06002c;

		public static final int imageView1 = 0x7f060033;

		public static final int image_submenu = 0x7f0600fa;

		public static final int imgView1 = 0x7f060156;

		public static final int invisibleview = 0x7f060015;

		public static final int itemCheckBox = 0x7f0600be;

		public static final int iv_icon = 0x7f060016;

		public static final int key0 = 0x7f0600ce;

		public static final int key1 = 0x7f0600c7;

		public static final int key2 = 0x7f0600cb;

		public static final int key3 = 0x7f0600cf;

		public static final int key4 = 0x7f0600c8;

		public static final int key5 = 0x7f0600cc;

		public static final int key6 = 0x7f0600d0;

		public static final int key7 = 0x7f0600c9;

		public static final int key8 = 0x7f0600cd;

		public static final int key9 = 0x7f0600d1;

		public static final int key_back = 0x7f0600d2;

		public static final int key_logout = 0x7f0600ca;

		public static final int label = 0x7f06011d;

		public static final int large = 0x7f060002;

		public static final int layout_root = 0x7f06006e;

		public static final int layoutlinear = 0x7f060087;

		public static final int line = 0x7f0600bf;

		public static final int line1 = 0x7f060009;

		public static final int line2 = 0x7f06000f;

		public static final int line3 = 0x7f060013;

		public static final int linear = 0x7f060143;

		public static final int linear1 = 0x7f060144;

		public static final int linearLayout1 = 0x7f0600ee;

		public static final int linearlayout = 0x7f06014c;

		public static final int linearlayout001 = 0x7f060109;

		public static final int list = 0x7f060189;

		public static final int listView1 = 0x7f060026;

		public static final int listdata = 0x7f0600ba;

		public static final int listview = 0x7f0600a0;

		public static final int lmd = 0x7f0600e0;

		public static final int login = 0x7f0600ef;

		public static final int loginFb = 0x7f0600f0;

		public static final int logo = 0x7f060128;

		public static final int main_audio_view = 0x7f06001c;

		public static final int mainlayout = 0x7f060140;

		public static final int menu_accinfo = 0x7f060177;

		public static final int menu_cancel = 0x7f060184;

		public static final int menu_copy = 0x7f060187;

		public static final int menu_create_workspace = 0x7f060193;

		public static final int menu_delete = 0x7f060188;

		public static final int menu_edit = 0x7f060179;

		public static final int menu_email = 0x7f060185;

		public static final int menu_fav = 0x7f060181;

		public static final int menu_help = 0x7f060178;

		public static final int menu_more = 0x7f060182;

		public static final int menu_move = 0x7f060186;

		public static final int menu_move_final = 0x7f060183;

		public static final int menu_newFolder = 0x7f06017b;

		public static final int menu_refresh = 0x7f060180;

		public static final int menu_search = 0x7f06017e;

		public static final int menu_sort = 0x7f06017f;

		public static final int menu_thumbnail = 0x7f06017d;

		public static final int menu_upload = 0x7f06017c;

		public static final int menu_workspace = 0x7f06017a;

		public static final int messageBox = 0x7f0600a4;

		public static final int moreImgBtn = 0x7f060077;

		public static final int move_bar = 0x7f0600ac;

		public static final int move_table = 0x7f060100;

		public static final int mydevicelist = 0x7f060083;

		public static final int mylist = 0x7f0600c2;

		public static final int mylistview = 0x7f060091;

		public static final int nameTextview = 0x7f0600a8;

		public static final int negativeButton = 0x7f06007b;

		public static final int newFolderImgBtn = 0x7f060074;

		public static final int newfolder_cancel = 0x7f06007f;

		public static final int newfolder_ok = 0x7f06007e;

		public static final int newpassword = 0x7f060047;

		public static final int no = 0x7f06009c;

		public static final int noBotton = 0x7f06001b;

		public static final int normal = 0x7f060001;

		public static final int now_playing_text = 0x7f06001d;

		public static final int ok = 0x7f060107;

		public static final int okbutton = 0x7f06008c;

		public static final int oldpassword = 0x7f060046;

		public static final int other_submenu = 0x7f060127;

		public static final int otherfiles = 0x7f06014b;

		public static final int parentlayout = 0x7f06008a;

		public static final int passwordstrength_text = 0x7f060134;

		public static final int passwordstrengthlayout = 0x7f06012e;

		public static final int passwordtext = 0x7f0600ec;

		public static final int photo = 0x7f060039;

		public static final int photo_bar = 0x7f060038;

		public static final int photo_wifi_data = 0x7f06003d;

		public static final int photo_wifi_data_wrapper = 0x7f06003c;

		public static final int photo_wifi_only = 0x7f06003b;

		public static final int photo_wifi_only_wrapper = 0x7f06003a;

		public static final int picker_subtitle = 0x7f06005c;

		public static final int positiveButton = 0x7f06007a;

		public static final int postButton = 0x7f0600a2;

		public static final int postonwall = 0x7f060190;

		public static final int privCheck = 0x7f06013c;

		public static final int privEncr = 0x7f06013a;

		public static final int progreesBar = 0x7f060157;

		public static final int progressBar = 0x7f06001e;

		public static final int progressBar1 = 0x7f060090;

		public static final int progressText = 0x7f06001f;

		public static final int refresh = 0x7f06018a;

		public static final int relativeLayout = 0x7f0600df;

		public static final int relativeLayout1 = 0x7f06006a;

		public static final int relativeLayout2 = 0x7f060118;

		public static final int relativelayout1 = 0x7f06008e;

		public static final int restore = 0x7f060192;

		public static final int scrollView = 0x7f060032;

		public static final int scroller = 0x7f060115;

		public static final int scroller1 = 0x7f060114;

		public static final int scrollview = 0x7f060097;

		public static final int search_box = 0x7f06005b;

		public static final int searchfiles = 0x7f0600e4;

		public static final int separator = 0x7f0600dc;

		public static final int share = 0x7f06018f;

		public static final int shareImage = 0x7f060065;

		public static final int shareText = 0x7f060066;

		public static final int share_layout = 0x7f0600d8;

		public static final int signup = 0x7f0600f1;

		public static final int signupmesg = 0x7f060141;

		public static final int signupmsg = 0x7f060129;

		public static final int size = 0x7f0600e1;

		public static final int small = 0x7f060000;

		public static final int space1 = 0x7f06010f;

		public static final int space2 = 0x7f060110;

		public static final int space3 = 0x7f060111;

		public static final int space4 = 0x7f060112;

		public static final int star_layout = 0x7f0600d4;

		public static final int storeheader = 0x7f060146;

		public static final int surface_view = 0x7f060155;

		public static final int text = 0x7f06006f;

		public static final int textEmail = 0x7f060093;

		public static final int textMesg = 0x7f060158;

		public static final int textMiddle = 0x7f060067;

		public static final int textView0 = 0x7f06008f;

		public static final int textView1 = 0x7f060019;

		public static final int textView2 = 0x7f060034;

		public static final int textView3 = 0x7f060061;

		public static final int textView4 = 0x7f060098;

		public static final int textViewTitle = 0x7f0600c5;

		public static final int thumbImage = 0x7f0600bd;

		public static final int thumbnail = 0x7f06018b;

		public static final int thumbnailImgBtn = 0x7f060076;

		public static final int title = 0x7f06010e;

		public static final int title_progress_bar = 0x7f06009f;

		public static final int topLayout = 0x7f06009b;

		public static final int top_control_bar = 0x7f060020;

		public static final int top_control_bar1 = 0x7f060081;

		public static final int topbar = 0x7f0600a1;

		public static final int tracks = 0x7f060116;

		public static final int tv_title = 0x7f060017;

		public static final int uploadImgBtn = 0x7f060075;

		public static final int upload_imageview = 0x7f060147;

		public static final int upload_listview = 0x7f060152;

		public static final int upload_textview = 0x7f060148;

		public static final int uploadqueue = 0x7f060030;

		public static final int vdoIcon = 0x7f06002d;

		public static final int video_submenu = 0x7f0600fb;

		public static final int video_wifi_data = 0x7f060040;

		public static final int video_wifi_only = 0x7f06003f;

		public static final int videos = 0x7f06003e;

		public static final int view1 = 0x7f06012f;

		public static final int view2 = 0x7f060130;

		public static final int view3 = 0x7f060131;

		public static final int view4 = 0x7f060132;

		public static final int view5 = 0x7f060133;

		public static final int viewPager = 0x7f060103;

		public static final int webImageView = 0x7f0600bc;

		public static final int webkitWebView1 = 0x7f0600db;

		public static final int wspce_img_icon = 0x7f06015d;

		public static final int yes = 0x7f06009d;

		public static final int yesBotton = 0x7f06001a;
	}

	public static final class integer {
		public static final int enckeyMaxLength = 0x7f0b0003;

		public static final int fb_post_max_length = 0x7f0b0001;

		public static final int friendCount = 0x7f0b0002;

		public static final int tweet_max_length = 0x7f0b0000;

	}

	public static final class layout {
		public static final int acc_info = 0x7f030000;

		public static final int action_item_horizontal = 0x7f030001;

		public static final int action_item_vertical = 0x7f030002;

		public static final int alert = 0x7f030003;

		public static final int audio_player = 0x7f030004;

		public static final int bottom_progress_filelist = 0x7f030005;

		public static final int browsesdcard = 0x7f030006;

		public static final int button_disable = 0x7f030007;

		public static final int camera_notification = 0x7f030008;

		public static final int camera_upload_progress_dialog = 0x7f030009;

		public static final int camera_upload_settings = 0x7f03000a;

		public static final int change_camera_upload_settings = 0x7f03000b;

		public static final int changepassword = 0x7f03000c;

		public static final int clearable_edit_text = 0x7f03000d;

		public static final int clearable_edit_text_withbg = 0x7f03000e;

		public static final int com_facebook_friendpickerfragment = 0x7f03000f;

		public static final int com_facebook_login_activity_layout = 0x7f030010;

		public static final int com_facebook_picker_activity_circle_row = 0x7f030011;

		public static final int com_facebook_picker_checkbox = 0x7f030012;

		public static final int com_facebook_picker_image = 0x7f030013;

		public static final int com_facebook_picker_list_row = 0x7f030014;

		public static final int com_facebook_picker_list_section_header = 0x7f030015;

		public static final int com_facebook_picker_search_box = 0x7f030016;

		public static final int com_facebook_picker_title_bar = 0x7f030017;

		public static final int com_facebook_picker_title_bar_stub = 0x7f030018;

		public static final int com_facebook_placepickerfragment = 0x7f030019;

		public static final int com_facebook_placepickerfragment_list_row = 0x7f03001a;

		public static final int com_facebook_usersettingsfragment = 0x7f03001b;

		public static final int contact_item = 0x7f03001c;

		public static final int contactshare = 0x7f03001d;

		public static final int createwspce = 0x7f03001e;

		public static final int custom_dialog = 0x7f03001f;

		public static final int custom_notification = 0x7f030020;

		public static final int custom_options_menu = 0x7f030021;

		public static final int customenc = 0x7f030022;

		public static final int customfolder = 0x7f030023;

		public static final int customrename = 0x7f030024;

		public static final int devicelist = 0x7f030025;

		public static final int devicerow = 0x7f030026;

		public static final int deviceunlinkmsge = 0x7f030027;

		public static final int download_dialog = 0x7f030028;

		public static final int email_list = 0x7f030029;

		public static final int email_list_item = 0x7f03002a;

		public static final int encryption = 0x7f03002b;

		public static final int existing_photos_videos_dialog = 0x7f03002c;

		public static final int exportlist = 0x7f03002d;

		public static final int favourite = 0x7f03002e;

		public static final int fb_share_dialog = 0x7f03002f;

		public static final int filelist = 0x7f030030;

		public static final int filelist1 = 0x7f030031;

		public static final int footerforfilelist = 0x7f030032;

		public static final int footerforlist = 0x7f030033;

		public static final int forgot_password = 0x7f030034;

		public static final int friend_grid_item = 0x7f030035;

		public static final int friendlistitem = 0x7f030036;

		public static final int gallery_item = 0x7f030037;

		public static final int galleryitemuploadlocal = 0x7f030038;

		public static final int header_mob_upl = 0x7f030039;

		public static final int headerencryp = 0x7f03003a;

		public static final int help = 0x7f03003b;

		public static final int helpdata = 0x7f03003c;

		public static final int horiz_separator = 0x7f03003d;

		public static final int itemotherfiles = 0x7f03003e;

		public static final int keyboard = 0x7f03003f;

		public static final int layout_header = 0x7f030040;

		public static final int layoutfooter = 0x7f030041;

		public static final int linked_in_uploader = 0x7f030042;

		public static final int linkedin_dialog = 0x7f030043;

		public static final int list_header = 0x7f030044;

		public static final int listitem = 0x7f030045;

		public static final int listitemforfav = 0x7f030046;

		public static final int listsearch = 0x7f030047;

		public static final int location_choose = 0x7f030048;

		public static final int loginalert = 0x7f030049;

		public static final int main = 0x7f03004a;

		public static final int manage_member_workspace = 0x7f03004b;

		public static final int message = 0x7f03004c;

		public static final int mobile_uploadlistitem = 0x7f03004d;

		public static final int moremenu = 0x7f03004e;

		public static final int move_mode = 0x7f03004f;

		public static final int myviewpager = 0x7f030050;

		public static final int newfile = 0x7f030051;

		public static final int newlist = 0x7f030052;

		public static final int newlogin = 0x7f030053;

		public static final int otherfiles = 0x7f030054;

		public static final int passcode_screen = 0x7f030055;

		public static final int popup_horizontal = 0x7f030056;

		public static final int popup_vertical = 0x7f030057;

		public static final int privencryption = 0x7f030058;

		public static final int row = 0x7f030059;

		public static final int sdcard_alert = 0x7f03005a;

		public static final int searchlistdata = 0x7f03005b;

		public static final int select_dialog_multichoice = 0x7f03005c;

		public static final int select_dialog_multichoice_holo_honeycomb = 0x7f03005d;

		public static final int select_dialog_multichoice_holo_ics = 0x7f03005e;

		public static final int sharemenu = 0x7f03005f;

		public static final int signup = 0x7f030060;

		public static final int small_context_menu = 0x7f030061;

		public static final int storeenc = 0x7f030062;

		public static final int thumb_edit_mode = 0x7f030063;

		public static final int twitter_tweet_dialog = 0x7f030064;

		public static final int upload_image = 0x7f030065;

		public static final int upload_new = 0x7f030066;

		public static final int upload_notification = 0x7f030067;

		public static final int upload_notification_ics = 0x7f030068;

		public static final int uploadcompleteitem = 0x7f030069;

		public static final int uploadgallerylocal = 0x7f03006a;

		public static final int uploadlist = 0x7f03006b;

		public static final int uploadqueue = 0x7f03006c;

		public static final int uploadqueueitem = 0x7f03006d;

		public static final int video_view = 0x7f03006e;

		public static final int viewpageritem = 0x7f03006f;

		public static final int viewpageritem2 = 0x7f030070;

		public static final int viewthumbnails = 0x7f030071;

		public static final int webviewlayout = 0x7f030072;

		public static final int workspace = 0x7f030073;

		public static final int workspace_manage_item = 0x7f030074;

		public static final int wrkspclist = 0x7f030075;

		public static final int wrkspclist1 = 0x7f030076;

		public static final int wrkspclistitem = 0x7f030077;

	}

	public static final class menu {

		public static final int context_filelist = 0x7f0c0000;

		public static final int evs_gallery_menu = 0x7f0c0001;

		public static final int fav_context_menu = 0x7f0c0002;

		public static final int holo_listmenu = 0x7f0c0003;

		public static final int listmenu = 0x7f0c0004;

		public static final int movemenu = 0x7f0c0005;

		public static final int multipleoptions = 0x7f0c0006;

		public static final int new_menu_gallery = 0x7f0c0007;

		public static final int new_search_menu = 0x7f0c0008;

		public static final int restore_screen_menu = 0x7f0c0009;

		public static final int searchmenu = 0x7f0c000a;

		public static final int sharemenu = 0x7f0c000b;

		public static final int uploadmenu = 0x7f0c000c;

		public static final int viewpagermenu = 0x7f0c000d;

		public static final int wrkspc_holo_listmenu = 0x7f0c000e;

		public static final int wrkspc_listmenu = 0x7f0c000f;

	}

	public static final class string {
		public static final int SAVE_TO_SD_CARD = 0x7f070033;

		public static final int Unlink_device = 0x7f070091;

		public static final int Upload_wait = 0x7f07005b;

		public static final int access_content = 0x7f070083;

		public static final int accinfo = 0x7f07004b;

		public static final int accinfo_category1 = 0x7f07008e;

		public static final int accinfo_category2 = 0x7f07008f;

		public static final int acct_info_email_label = 0x7f07001e;

		public static final int acct_info_quota_used_label = 0x7f07001c;

		public static final int alert = 0x7f070073;

		public static final int app_name = 0x7f070019;

		public static final int app_version_label = 0x7f07001b;

		public static final int browsefoldername = 0x7f070071;

		public static final int camerauploadlabel = 0x7f070077;

		public static final int cancel = 0x7f070049;

		public static final int changepassword = 0x7f07005e;

		public static final int chooseuploadloc = 0x7f070062;

		public static final int com_facebook_choose_friends = 0x7f07000f;

		public static final int com_facebook_dialogloginactivity_ok_button = 0x7f070000;

		public static final int com_facebook_internet_permission_error_message = 0x7f070013;

		public static final int com_facebook_internet_permission_error_title = 0x7f070012;

		public static final int com_facebook_loading = 0x7f070011;

		public static final int com_facebook_loginview_cancel_action = 0x7f070006;

		public static final int com_facebook_loginview_log_in_button = 0x7f070002;

		public static final int com_facebook_loginview_log_out_action = 0x7f070005;

		public static final int com_facebook_loginview_log_out_button = 0x7f070001;

		public static final int com_facebook_loginview_logged_in_as = 0x7f070003;

		public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f070004;

		public static final int com_facebook_logo_content_description = 0x7f070007;

		public static final int com_facebook_nearby = 0x7f070010;

		public static final int com_facebook_picker_done_button_text = 0x7f07000e;

		public static final int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f07000c;

		public static final int com_facebook_placepicker_subtitle_format = 0x7f07000b;

		public static final int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f07000d;

		public static final int com_facebook_requesterror_password_changed = 0x7f070016;

		public static final int com_facebook_requesterror_permissions = 0x7f070018;

		public static final int com_facebook_requesterror_reconnect = 0x7f070017;

		public static final int com_facebook_requesterror_relogin = 0x7f070015;

		public static final int com_facebook_requesterror_web_login = 0x7f070014;

		public static final int com_facebook_usersettingsfragment_log_in_button = 0x7f070008;

		public static final int com_facebook_usersettingsfragment_logged_in = 0x7f070009;

		public static final int com_facebook_usersettingsfragment_not_logged_in = 0x7f07000a;

		public static final int configure_your_idrive_account = 0x7f07007f;

		public static final int confirm_password = 0x7f070058;

		public static final int confirm_privEncKey = 0x7f07007e;

		public static final int confirmnewpassword = 0x7f070061;

		public static final int copy = 0x7f07008b;

		public static final int copyLink = 0x7f07008a;

		public static final int create_workspace = 0x7f070092;

		public static final int createfoldertext = 0x7f070066;

		public static final int credentials = 0x7f07004a;

		public static final int default_encr_desc = 0x7f070087;

		public static final int default_encr_header = 0x7f070084;

		public static final int delete = 0x7f07004e;

		public static final int deletelabel = 0x7f070078;

		public static final int device_list = 0x7f070090;

		public static final int downloadlabel = 0x7f070079;

		public static final int edit = 0x7f070039;

		public static final int editText = 0x7f07002d;

		public static final int edittext_tag = 0x7f070086;

		public static final int edittexthint = 0x7f070072;

		public static final int emailLink = 0x7f070048;

		public static final int email_et = 0x7f070021;

		public static final int email_text_box = 0x7f070020;

		public static final int enable = 0x7f07003c;

		public static final int enter_passcode = 0x7f070034;

		public static final int enter_passcode_title = 0x7f070035;

		public static final int existing = 0x7f070074;

		public static final int fb_dialog_edittext_hint = 0x7f070069;

		public static final int fb_dialog_str_cancel = 0x7f07006c;

		public static final int fb_dialog_str_post = 0x7f07006b;

		public static final int fb_dialog_str_post_wall = 0x7f07006a;

		public static final int file_list_header = 0x7f070022;

		public static final int first_name = 0x7f070056;

		public static final int forgotPassword = 0x7f070089;

		public static final int forgot_password_label = 0x7f07005d;

		public static final int gallery_edit = 0x7f07003a;

		public static final int getextraspace = 0x7f07008c;

		public static final int header_text_other_files = 0x7f070067;

		public static final int help = 0x7f07004c;

		public static final int help_list_header = 0x7f07005a;

		public static final int last_name = 0x7f070057;

		public static final int loading = 0x7f070046;

		public static final int login = 0x7f070047;

		public static final int logout = 0x7f070050;

		public static final int menu_export = 0x7f070043;

		public static final int menu_fav = 0x7f070040;

		public static final int menu_fav_remove = 0x7f070042;

		public static final int menu_offine = 0x7f070041;

		public static final int menumore = 0x7f070032;

		public static final int mobile_upload_broadcast = 0x7f07006f;

		public static final int mobile_upload_gallery_broadcast = 0x7f070070;

		public static final int mobile_upload_text_disable = 0x7f07002c;

		public static final int mobile_upload_text_enable = 0x7f07002b;

		public static final int mobile_uploads = 0x7f070024;

		public static final int move = 0x7f07004d;

		public static final int newFolder = 0x7f070037;

		public static final int newpassword = 0x7f070060;

		public static final int no_fav = 0x7f070044;

		public static final int no_files = 0x7f07002e;

		public static final int no_workspace = 0x7f07002f;

		public static final int oldpassword = 0x7f07005f;

		public static final int outofbox = 0x7f070075;

		public static final int passcode_lock = 0x7f07001d;

		public static final int password_text_box = 0x7f07001f;

		public static final int paste = 0x7f07004f;

		public static final int pnslabel = 0x7f070076;

		public static final int privEnc = 0x7f07007c;

		public static final int privEncKey = 0x7f07007d;

		public static final int priv_encr_desc = 0x7f070088;

		public static final int priv_encr_header = 0x7f070085;

		public static final int private_encryption_dialog_title = 0x7f07007b;

		public static final int referaloffer = 0x7f07008d;

		public static final int refresh = 0x7f070045;

		public static final int renametext = 0x7f070030;

		public static final int report = 0x7f070051;

		public static final int restore_broadcast = 0x7f07006e;

		public static final int search = 0x7f07003d;

		public static final int search_label = 0x7f07001a;

		public static final int search_text_box = 0x7f07005c;

		public static final int searchemail = 0x7f070054;

		public static final int searchname = 0x7f070055;

		public static final int selectfriends = 0x7f070053;

		public static final int set_encryption_dialog_title = 0x7f070080;

		public static final int share = 0x7f07003f;

		public static final int signup_mesg = 0x7f070059;

		public static final int sort = 0x7f07003e;

		public static final int store_encryption_content = 0x7f070082;

		public static final int store_encryption_content_old = 0x7f070081;

		public static final int submenu_audio = 0x7f070068;

		public static final int submenu_image = 0x7f070063;

		public static final int submenu_otherfile = 0x7f070065;

		public static final int submenu_video = 0x7f070064;

		public static final int thumbnail = 0x7f070036;

		public static final int upload = 0x7f070031;

		public static final int upload_Text = 0x7f070052;

		public static final int upload_broadcast = 0x7f07006d;

		public static final int upload_photo_video = 0x7f07003b;

		public static final int upload_text1 = 0x7f070025;

		public static final int upload_text2 = 0x7f070026;

		public static final int upload_text3 = 0x7f070027;

		public static final int upload_text4 = 0x7f070028;

		public static final int uploadlabel = 0x7f07007a;

		public static final int wifi_only = 0x7f070029;

		public static final int wifi_plus_data = 0x7f07002a;

		public static final int workspace = 0x7f070038;

		public static final int workspace_list_header = 0x7f070023;

	}

	public static final class style {

		public static final int ActionBarStyle = 0x7f0a0014;

		public static final int Animations = 0x7f0a0002;

		public static final int Animations_PopDownMenu = 0x7f0a0003;

		public static final int Animations_PopDownMenu_Center = 0x7f0a0004;

		public static final int Animations_PopDownMenu_Left = 0x7f0a0005;

		public static final int Animations_PopDownMenu_Reflect = 0x7f0a0007;

		public static final int Animations_PopDownMenu_Right = 0x7f0a0006;

		public static final int Animations_PopUpMenu = 0x7f0a0008;

		public static final int Animations_PopUpMenu_Center = 0x7f0a0009;

		public static final int Animations_PopUpMenu_Left = 0x7f0a000a;

		public static final int Animations_PopUpMenu_Reflect = 0x7f0a000c;

		public static final int Animations_PopUpMenu_Right = 0x7f0a000b;

		public static final int BackgroundColorStyle = 0x7f0a0013;

		public static final int MyTheme = 0x7f0a000f;

		public static final int MyTheme_ActionBar_TitleTextStyle = 0x7f0a0015;

		public static final int MyTheme_Dialog = 0x7f0a0010;

		public static final int MyTheme_FbDialogTheme = 0x7f0a0011;

		public static final int PasswordEditText = 0x7f0a000e;

		public static final int TextColorStyle = 0x7f0a0012;

		public static final int Widget_Holo_Light_ActionButton_Overflow = 0x7f0a0016;

		public static final int com_facebook_loginview_default_style = 0x7f0a0000;

		public static final int com_facebook_loginview_silver_style = 0x7f0a0001;

		public static final int custom_dialog_theme = 0x7f0a000d;

	}

	public static final class xml {
		public static final int passcode_preference = 0x7f050000;

		public static final int preferences = 0x7f050001;

		public static final int searchable = 0x7f050002;
	}

}
