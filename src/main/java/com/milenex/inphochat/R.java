package com.milenex.inphochat;

public final class R {
	public static final class attr {
		public static int adSize = 0x7f010012;
		public static int adSizes = 0x7f010013;
		public static int adUnitId = 0x7f010014;
		public static int cameraBearing = 0x7f010016;
		public static int cameraTargetLat = 0x7f010017;
		public static int cameraTargetLng = 0x7f010018;
		public static int cameraTilt = 0x7f010019;
		public static int cameraZoom = 0x7f01001a;
		public static int confirm_logout = 0x7f01000c;
		public static int done_button_background = 0x7f010006;
		public static int done_button_text = 0x7f010004;
		public static int extra_fields = 0x7f010001;
		public static int fetch_user_info = 0x7f01000d;
		public static int is_cropped = 0x7f010011;
		public static int login_text = 0x7f01000e;
		public static int logout_text = 0x7f01000f;
		public static int mapType = 0x7f010015;
		public static int multi_select = 0x7f010007;
		public static int preset_size = 0x7f010010;
		public static int radius_in_meters = 0x7f010008;
		public static int results_limit = 0x7f010009;
		public static int search_text = 0x7f01000a;
		public static int show_pictures = 0x7f010000;
		public static int show_search_box = 0x7f01000b;
		public static int show_title_bar = 0x7f010002;
		public static int title_bar_background = 0x7f010005;
		public static int title_text = 0x7f010003;
		public static int uiCompass = 0x7f01001b;
		public static int uiRotateGestures = 0x7f01001c;
		public static int uiScrollGestures = 0x7f01001d;
		public static int uiTiltGestures = 0x7f01001e;
		public static int uiZoomControls = 0x7f01001f;
		public static int uiZoomGestures = 0x7f010020;
		public static int useViewLifecycle = 0x7f010021;
		public static int zOrderOnTop = 0x7f010022;
	}

	public static final class style {
		
		public static int AppBaseTheme = 0x7f080000;
		
		public static int AppTheme = 0x7f080001;
		
		
		public static int check_version_dialog = 0x7f080002;
		
		
		public static int ToastContent = 0x7f080004;
		
		public static int ToastTitle = 0x7f080003;
		
		public static int ToastButton = 0x7f080005;
		
		public static int ToastButtonLeft = 0x7f080006;
		
		public static int ToastButtonRight = 0x7f080007;
		
		
		public static int com_facebook_loginview_default_style = 0x7f080008;
		
		public static int com_facebook_loginview_silver_style = 0x7f080009;
		
		public static int CropButton = 0x7f08000a;
		
		
	}
	
	public static final class string {
		
		public static int hello_world = 0x7f070296;
		
		
		public static int menu_settings = 0x7f070297;
		
		
		public static int action_settings = 0x7f070295;
		
		
		public static int response_message = 0x7f070298;
		
		
		public static int response_status = 0x7f070299;
		
		
		public static int response_signUpToken = 0x7f07029a;
		
		
		public static int response_encrypt_pass = 0x7f07029d;
		
		
		public static int response_username = 0x7f07029b;
		
		
		public static int response_name = 0x7f07029c;
		
		
		public static int response_message_archieved = 0x7f07029e;
		
		
		public static int response_message_archieved_timestamp = 0x7f07029f;
		
		
		public static int response_msisdnStatus = 0x7f0702a0;
		
		
		public static int response_msisdn = 0x7f0702a1;
		
		
		public static int response_title = 0x7f0702a2;
		
		
		public static int response_body = 0x7f0702a3;
		
		
		public static int no_connection_title = 0x7f0702a4;
		
		
		public static int no_connection_body = 0x7f0702a5;
		
		
		public static int information_title = 0x7f0702a6;
		
		
		public static int server_timeout_title = 0x7f0702a7;
		
		
		public static int service_unavailable = 0x7f0702a8;
		
		
		public static int error_message_body = 0x7f0702a9;
		
		
		public static int sends = 0x7f0702ab;
		
		
		public static int twitter_connect_failed = 0x7f0702aa;
		
		
		public static int interval_timeout = 0x7f0702ae;
		
		
		public static int interval_max_resent = 0x7f0702af;
		
		
		public static int ACCOUNT_TYPE = 0x7f0702ac;
		
		
		public static int TIMEOUT_TIME = 0x7f0702ad;
		
		
		public static int media_images = 0x7f0702b0;
		
		
		public static int media_video = 0x7f0702b1;
		
		
		public static int media_audio = 0x7f0702b2;
		
		
		public static int media_document = 0x7f0702b3;
		
		
		public static int media_sent = 0x7f0702b4;
		
		
		public static int media_received = 0x7f0702b5;
		
		
		public static int media_profile = 0x7f0702b6;
		
		
		public static int media_chat_wallpaper = 0x7f0702b7;
		
		
		public static int channel = 0x7f0702b8;
		
		
		public static int group = 0x7f0702b9;
		
		
		public static int chat = 0x7f0702ba;
		
		
		public static int subject_sharing = 0x7f0702bc;
		
		
		public static int body_sharing = 0x7f0702bb;
		
		
		public static int link_sharing = 0x7f0702bd;
		
		
		public static int images_sharing = 0x7f0702be;
		
		
		public static int label_share_contact = 0x7f0702bf;
		
		
		public static int label_share_audio = 0x7f0702c0;
		
		
		public static int label_share_video = 0x7f0702c1;
		
		
		public static int label_share_image = 0x7f0702c2;
		
		
		public static int label_share_stickers = 0x7f0702c3;
		
		
		public static int label_share_document = 0x7f0702c4;
		
		
		public static int label_share_unknown = 0x7f0702c5;
		
		
		public static int label_share_coupon = 0x7f0702c6;
		
		
		public static int label_share_recommend = 0x7f0702c7;
		
		
		public static int label_recommend_channel = 0x7f0702c8;
		
		
		public static int label_share_contact_text = 0x7f0702c9;
		
		
		public static int label_share_image_text = 0x7f0702ca;
		
		
		public static int label_share_audio_text = 0x7f0702cb;
		
		
		public static int label_share_video_text = 0x7f0702cc;
		
		
		public static int label_share_document_text = 0x7f0702cd;
		
		
		public static int last_seen_online = 0x7f0702ce;
		
		
		public static int last_seen_today_at = 0x7f0702cf;
		
		
		public static int last_seen_yesterday = 0x7f0702d2;
		
		
		public static int last_seen_yesterday_at = 0x7f0702d0;
		
		
		public static int last_seen = 0x7f0702d1;
		
		
		public static int group_created_owner = 0x7f0702d3;
		
		
		public static int group_created_participant = 0x7f0702d4;
		
		
		public static int group_left = 0x7f0702d5;
		
		
		public static int group_join = 0x7f0702d6;
		
		
		public static int group_join_1 = 0x7f0702d7;
		
		
		public static int group_kick_part1 = 0x7f0702d8;
		
		
		public static int group_kick_part2 = 0x7f0702d9;
		
		
		public static int group_grant_ownership = 0x7f0702da;
		
		
		public static int group_grant_ownership_owner = 0x7f0702db;
		
		
		public static int chat_history_title = 0x7f0702dc;
		
		
		public static int chat_history_body = 0x7f0702dd;
		
		
		public static int premium = 0x7f0702de;
		
		
		public static int personal = 0x7f0702df;
		
		
		public static int group_mode = 0x7f0702e2;
		
		
		public static int two_way = 0x7f0702e1;
		
		
		public static int one_way = 0x7f0702e0;
		
		
		public static int one_way_error = 0x7f0702e3;
		
		
		public static int sidebar_profile = 0x7f0702e4;
		
		
		public static int sidebar_chats = 0x7f0702e5;
		
		
		public static int sidebar_contacts = 0x7f0702e6;
		
		
		public static int sidebar_channels = 0x7f0702e8;
		
		
		public static int sidebar_promotions = 0x7f0702e7;
		
		
		public static int sidebar_subscription = 0x7f0702e9;
		
		
		public static int sidebar_channelsmarket = 0x7f0702ea;
		
		
		public static int sidebar_channelsmarket_short = 0x7f0702eb;
		
		
		public static int sidebar_settings = 0x7f0702ec;
		
		
		public static int tab_cm_featured = 0x7f0702ed;
		
		
		public static int tab_cm_top = 0x7f0702ee;
		
		
		public static int tab_cm_category = 0x7f0702ef;
		
		
		public static int tab_cm_new = 0x7f0702f0;
		
		
		public static int tab_cm_search = 0x7f0702f1;
		
		
		public static int group_recommend_text = 0x7f0702f2;
		
		
		public static int system_promoted_channel_text = 0x7f0702f3;
		
		
		public static int approve = 0x7f07033e;
		
		
		public static int rejected = 0x7f07033f;
		
		
		public static int this_account_is_hacked = 0x7f07033c;
		
		
		public static int its_annoying = 0x7f07033a;
		
		
		public static int its_harassment = 0x7f07033b;
		
		
		public static int its_spam = 0x7f070339;
		
		
		public static int its_rude = 0x7f07033d;
		
		
		public static int has_flag_a_message = 0x7f070340;
		
		
		public static int has_flag_a_channel = 0x7f070341;
		
		
		public static int approval_request_channel_message_notif = 0x7f070342;
		
		
		public static int approval_request_channel_notif = 0x7f070343;
		
		
		public static int someone = 0x7f070344;
		
		
		public static int unicode_e101 = 0x7f070119;
		
		
		public static int unicode_e102 = 0x7f07011a;
		
		
		public static int unicode_e103 = 0x7f07011b;
		
		
		public static int unicode_e104 = 0x7f07011c;
		
		
		public static int unicode_e105 = 0x7f07011d;
		
		
		public static int unicode_e106 = 0x7f07011e;
		
		
		public static int unicode_e107 = 0x7f07011f;
		
		
		public static int unicode_e108 = 0x7f070120;
		
		
		public static int unicode_e109 = 0x7f070121;
		
		
		public static int unicode_e10a = 0x7f070122;
		
		
		public static int unicode_e10b = 0x7f070123;
		
		
		public static int unicode_e10c = 0x7f070124;
		
		
		public static int unicode_e10d = 0x7f070125;
		
		
		public static int unicode_e10e = 0x7f070126;
		
		
		public static int unicode_e10f = 0x7f070127;
		
		
		public static int unicode_e110 = 0x7f070128;
		
		
		public static int unicode_e111 = 0x7f070129;
		
		
		public static int unicode_e112 = 0x7f07012a;
		
		
		public static int unicode_e113 = 0x7f07012b;
		
		
		public static int unicode_e114 = 0x7f07012c;
		
		
		public static int unicode_e115 = 0x7f07012d;
		
		
		public static int unicode_e116 = 0x7f07012e;
		
		
		public static int unicode_e117 = 0x7f07012f;
		
		
		public static int unicode_e118 = 0x7f070130;
		
		
		public static int unicode_e119 = 0x7f070131;
		
		
		public static int unicode_e11a = 0x7f070132;
		
		
		public static int unicode_e11b = 0x7f070133;
		
		
		public static int unicode_e11c = 0x7f070134;
		
		
		public static int unicode_e11d = 0x7f070135;
		
		
		public static int unicode_e11e = 0x7f070136;
		
		
		public static int unicode_e11f = 0x7f070137;
		
		
		public static int unicode_e120 = 0x7f070138;
		
		
		public static int unicode_e121 = 0x7f070139;
		
		
		public static int unicode_e122 = 0x7f07013a;
		
		
		public static int unicode_e123 = 0x7f07013b;
		
		
		public static int unicode_e124 = 0x7f07013c;
		
		
		public static int unicode_e125 = 0x7f07013d;
		
		
		public static int unicode_e126 = 0x7f07013e;
		
		
		public static int unicode_e127 = 0x7f07013f;
		
		
		public static int unicode_e128 = 0x7f070140;
		
		
		public static int unicode_e129 = 0x7f070141;
		
		
		public static int unicode_e12a = 0x7f070142;
		
		
		public static int unicode_e12b = 0x7f070143;
		
		
		public static int unicode_e12c = 0x7f070144;
		
		
		public static int unicode_e12d = 0x7f070145;
		
		
		public static int unicode_e12e = 0x7f070146;
		
		
		public static int unicode_e12f = 0x7f070147;
		
		
		public static int unicode_e130 = 0x7f070148;
		
		
		public static int unicode_e131 = 0x7f070149;
		
		
		public static int unicode_e132 = 0x7f07014a;
		
		
		public static int unicode_e133 = 0x7f07014b;
		
		
		public static int unicode_e134 = 0x7f07014c;
		
		
		public static int unicode_e135 = 0x7f07014d;
		
		
		public static int unicode_e136 = 0x7f07014e;
		
		
		public static int unicode_e137 = 0x7f07014f;
		
		
		public static int unicode_e138 = 0x7f070150;
		
		
		public static int unicode_e139 = 0x7f070151;
		
		
		public static int unicode_e13a = 0x7f070152;
		
		
		public static int unicode_e13b = 0x7f070153;
		
		
		public static int unicode_e13c = 0x7f070154;
		
		
		public static int unicode_e13d = 0x7f070155;
		
		
		public static int unicode_e13e = 0x7f070156;
		
		
		public static int unicode_e13f = 0x7f070157;
		
		
		public static int unicode_e140 = 0x7f070158;
		
		
		public static int unicode_e141 = 0x7f070159;
		
		
		public static int unicode_e142 = 0x7f07015a;
		
		
		public static int unicode_e143 = 0x7f07015b;
		
		
		public static int unicode_e144 = 0x7f07015c;
		
		
		public static int unicode_e145 = 0x7f07015d;
		
		
		public static int unicode_e146 = 0x7f07015e;
		
		
		public static int unicode_e147 = 0x7f07015f;
		
		
		public static int unicode_e148 = 0x7f070160;
		
		
		public static int unicode_e149 = 0x7f070161;
		
		public static int unicode_e14a = 0x7f070162;
		
		
		public static int unicode_e14b = 0x7f070163;
		
		
		public static int unicode_e14c = 0x7f070164;
		
		
		public static int unicode_e14d = 0x7f070165;
		
		
		public static int unicode_e14e = 0x7f070166;
		
		
		public static int unicode_e14f = 0x7f070167;
		
		
		public static int unicode_e150 = 0x7f070168;
		
		
		public static int unicode_e151 = 0x7f070169;
		
		
		public static int unicode_e152 = 0x7f07016a;
		
		
		public static int unicode_e153 = 0x7f07016b;
		
		
		public static int unicode_e154 = 0x7f07016c;
		
		
		public static int unicode_e155 = 0x7f07016d;
		
		
		public static int unicode_e156 = 0x7f07016e;
		
		
		public static int unicode_e157 = 0x7f07016f;
		
		
		public static int unicode_e158 = 0x7f070170;
		
		
		public static int unicode_e159 = 0x7f070171;
		
		
		public static int unicode_e15a = 0x7f070172;
		
		
		public static int unicode_e201 = 0x7f070173;
		
		
		public static int unicode_e202 = 0x7f070174;
		
		
		public static int unicode_e203 = 0x7f070175;
		
		
		public static int unicode_e204 = 0x7f070176;
		
		
		public static int unicode_e205 = 0x7f070177;
		
		
		public static int unicode_e206 = 0x7f070178;
		
		
		public static int unicode_e207 = 0x7f070179;
		
		
		public static int unicode_e208 = 0x7f07017a;
		
		
		public static int unicode_e209 = 0x7f07017b;
		
		
		public static int unicode_e20a = 0x7f07017c;
		
		
		public static int unicode_e20b = 0x7f07017d;
		
		
		public static int unicode_e20c = 0x7f07017e;
		
		
		public static int unicode_e20d = 0x7f07017f;
		
		
		public static int unicode_e20e = 0x7f070180;
		
		
		public static int unicode_e20f = 0x7f070181;
		
		
		public static int unicode_e210 = 0x7f070182;
		
		
		public static int unicode_e212 = 0x7f070183;
		
		
		public static int unicode_e213 = 0x7f070184;
		
		
		public static int unicode_e214 = 0x7f070185;
		
		
		public static int unicode_e215 = 0x7f070186;
		
		
		public static int unicode_e216 = 0x7f070187;
		
		
		public static int unicode_e217 = 0x7f070188;
		
		
		public static int unicode_e218 = 0x7f070189;
		
		
		public static int unicode_e219 = 0x7f07018a;
		
		
		public static int unicode_e21a = 0x7f07018b;
		
		
		public static int unicode_e21b = 0x7f07018c;
		
		
		public static int unicode_e21c = 0x7f07018d;
		
		
		public static int unicode_e21d = 0x7f07018e;
		
		
		public static int unicode_e21e = 0x7f07018f;
		
		
		public static int unicode_e21f = 0x7f070190;
		
		
		public static int unicode_e220 = 0x7f070191;
		
		
		public static int unicode_e221 = 0x7f070192;
		
		
		public static int unicode_e222 = 0x7f070193;
		
		
		public static int unicode_e223 = 0x7f070194;
		
		
		public static int unicode_e224 = 0x7f070195;
		
		
		public static int unicode_e225 = 0x7f070196;
		
		
		public static int unicode_e226 = 0x7f070197;
		
		
		public static int unicode_e227 = 0x7f070198;
		
		
		public static int unicode_e228 = 0x7f070199;
		
		
		public static int unicode_e229 = 0x7f07019a;
		
		
		public static int unicode_e22a = 0x7f07019b;
		
		
		public static int unicode_e22b = 0x7f07019c;
		
		
		public static int unicode_e22c = 0x7f07019d;
		
		
		public static int unicode_e22d = 0x7f07019e;
		
		
		public static int unicode_e22e = 0x7f07019f;
		
		
		public static int unicode_e22f = 0x7f0701a0;
		
		
		public static int unicode_e230 = 0x7f0701a1;
		
		
		public static int unicode_e231 = 0x7f0701a2;
		
		
		public static int unicode_e232 = 0x7f0701a3;
		
		
		public static int unicode_e233 = 0x7f0701a4;
		
		
		public static int unicode_e234 = 0x7f0701a5;
		
		
		public static int unicode_e235 = 0x7f0701a6;
		
		
		public static int unicode_e236 = 0x7f0701a7;
		
		
		public static int unicode_e237 = 0x7f0701a8;
		
		
		public static int unicode_e238 = 0x7f0701a9;
		
		
		public static int unicode_e239 = 0x7f0701aa;
		
		
		public static int unicode_e23a = 0x7f0701ab;
		
		
		public static int unicode_e23b = 0x7f0701ac;
		
		
		public static int unicode_e23c = 0x7f0701ad;
		
		
		public static int unicode_e23d = 0x7f0701ae;
		
		
		public static int unicode_e23e = 0x7f0701af;
		
		
		public static int unicode_e23f = 0x7f0701b0;
		
		
		public static int unicode_e240 = 0x7f0701b1;
		
		
		public static int unicode_e241 = 0x7f0701b2;
		
		
		public static int unicode_e242 = 0x7f0701b3;
		
		
		public static int unicode_e243 = 0x7f0701b4;
		
		
		public static int unicode_e244 = 0x7f0701b5;
		
		
		public static int unicode_e245 = 0x7f0701b6;
		
		
		public static int unicode_e246 = 0x7f0701b7;
		
		
		public static int unicode_e247 = 0x7f0701b8;
		
		
		public static int unicode_e248 = 0x7f0701b9;
		
		
		public static int unicode_e249 = 0x7f0701ba;
		
		
		public static int unicode_e24a = 0x7f0701bb;
		
		
		public static int unicode_e24b = 0x7f0701bc;
		
		
		public static int unicode_e24c = 0x7f0701bd;
		
		
		public static int unicode_e24d = 0x7f0701be;
		
		
		public static int unicode_e24e = 0x7f0701bf;
		
		
		public static int unicode_e24f = 0x7f0701c0;
		
		
		public static int unicode_e250 = 0x7f0701c1;
		
		
		public static int unicode_e251 = 0x7f0701c2;
		
		
		public static int unicode_e252 = 0x7f0701c3;
		
		
		public static int unicode_e253 = 0x7f0701c4;
		
		
		public static int unicode_e301 = 0x7f0701c5;
		
		
		public static int unicode_e302 = 0x7f0701c6;
		
		
		public static int unicode_e303 = 0x7f0701c7;
		
		
		public static int unicode_e304 = 0x7f0701c8;
		
		
		public static int unicode_e305 = 0x7f0701c9;
		
		
		public static int unicode_e306 = 0x7f0701ca;
		
		
		public static int unicode_e307 = 0x7f0701cb;
		
		
		public static int unicode_e308 = 0x7f0701cc;
		
		
		public static int unicode_e309 = 0x7f0701cd;
		
		
		public static int unicode_e30a = 0x7f0701ce;
		
		
		public static int unicode_e30b = 0x7f0701cf;
		
		
		public static int unicode_e30c = 0x7f0701d0;
		
		
		public static int unicode_e30d = 0x7f0701d1;
		
		
		public static int unicode_e30e = 0x7f0701d2;
		
		
		public static int unicode_e30f = 0x7f0701d3;
		
		
		public static int unicode_e310 = 0x7f0701d4;
		
		
		public static int unicode_e311 = 0x7f0701d5;
		
		
		public static int unicode_e312 = 0x7f0701d6;
		
		
		public static int unicode_e313 = 0x7f0701d7;
		
		
		public static int unicode_e314 = 0x7f0701d8;
		
		
		public static int unicode_e315 = 0x7f0701d9;
		
		
		public static int unicode_e316 = 0x7f0701da;
		
		
		public static int unicode_e317 = 0x7f0701db;
		
		
		public static int unicode_e318 = 0x7f0701dc;
		
		
		public static int unicode_e319 = 0x7f0701dd;
		
		
		public static int unicode_e31a = 0x7f0701de;
		
		
		public static int unicode_e31b = 0x7f0701df;
		
		
		public static int unicode_e31c = 0x7f0701e0;
		
		
		public static int unicode_e31d = 0x7f0701e1;
		
		
		public static int unicode_e31e = 0x7f0701e2;
		
		
		public static int unicode_e31f = 0x7f0701e3;
		
		
		public static int unicode_e320 = 0x7f0701e4;
		
		
		public static int unicode_e321 = 0x7f0701e5;
		
		
		public static int unicode_e322 = 0x7f0701e6;
		
		
		public static int unicode_e323 = 0x7f0701e7;
		
		
		public static int unicode_e324 = 0x7f0701e8;
		
		
		public static int unicode_e325 = 0x7f0701e9;
		
		
		public static int unicode_e326 = 0x7f0701ea;
		
		
		public static int unicode_e327 = 0x7f0701eb;
		
		
		public static int unicode_e328 = 0x7f0701ec;
		
		
		public static int unicode_e329 = 0x7f0701ed;
		
		
		public static int unicode_e32a = 0x7f0701ee;
		
		
		public static int unicode_e32b = 0x7f0701ef;
		
		
		public static int unicode_e32c = 0x7f0701f0;
		
		
		public static int unicode_e32d = 0x7f0701f1;
		
		
		public static int unicode_e32e = 0x7f0701f2;
		
		
		public static int unicode_e32f = 0x7f0701f3;
		
		
		public static int unicode_e330 = 0x7f0701f4;
		
		
		public static int unicode_e331 = 0x7f0701f5;
		
		
		public static int unicode_e332 = 0x7f0701f6;
		
		
		public static int unicode_e333 = 0x7f0701f7;
		
		
		public static int unicode_e334 = 0x7f0701f8;
		
		
		public static int unicode_e335 = 0x7f0701f9;
		
		
		public static int unicode_e336 = 0x7f0701fa;
		
		
		public static int unicode_e337 = 0x7f0701fb;
		
		
		public static int unicode_e338 = 0x7f0701fc;
		
		
		public static int unicode_e339 = 0x7f0701fd;
		
		
		public static int unicode_e33a = 0x7f0701fe;
		
		
		public static int unicode_e33b = 0x7f0701ff;
		
		
		public static int unicode_e33c = 0x7f070200;
		
		
		public static int unicode_e33d = 0x7f070201;
		
		
		public static int unicode_e33e = 0x7f070202;
		
		
		public static int unicode_e33f = 0x7f070203;
		
		
		public static int unicode_e340 = 0x7f070204;
		
		
		public static int unicode_e341 = 0x7f070205;
		
		
		public static int unicode_e342 = 0x7f070206;
		
		
		public static int unicode_e343 = 0x7f070207;
		
		
		public static int unicode_e344 = 0x7f070208;
		
		
		public static int unicode_e345 = 0x7f070209;
		
		
		public static int unicode_e346 = 0x7f07020a;
		
		
		public static int unicode_e347 = 0x7f07020b;
		
		
		public static int unicode_e348 = 0x7f07020c;
		
		
		public static int unicode_e349 = 0x7f07020d;
		
		
		public static int unicode_e34a = 0x7f07020e;
		
		
		public static int unicode_e34b = 0x7f07020f;
		
		
		public static int unicode_e34c = 0x7f070210;
		
		
		public static int unicode_e34d = 0x7f070211;
		
		
		public static int unicode_e401 = 0x7f070212;
		
		
		public static int unicode_e402 = 0x7f070213;
		
		
		public static int unicode_e403 = 0x7f070214;
		
		
		public static int unicode_e404 = 0x7f070215;
		
		
		public static int unicode_e405 = 0x7f070216;
		
		
		public static int unicode_e406 = 0x7f070217;
		
		
		public static int unicode_e407 = 0x7f070218;
		
		public static int unicode_e408 = 0x7f070219;
		
		
		public static int unicode_e409 = 0x7f07021a;
		
		
		public static int unicode_e40a = 0x7f07021b;
		
		
		public static int unicode_e40b = 0x7f07021c;
		
		
		public static int unicode_e40c = 0x7f07021d;
		
		
		public static int unicode_e40d = 0x7f07021e;
		
		
		public static int unicode_e40e = 0x7f07021f;
		
		
		public static int unicode_e40f = 0x7f070220;
		
		
		public static int unicode_e410 = 0x7f070221;
		
		
		public static int unicode_e411 = 0x7f070222;
		
		
		public static int unicode_e412 = 0x7f070223;
		
		
		public static int unicode_e413 = 0x7f070224;
		
		public static int unicode_e414 = 0x7f070225;
		
		
		public static int unicode_e415 = 0x7f070226;
		
		
		public static int unicode_e416 = 0x7f070227;
		
		
		public static int unicode_e417 = 0x7f070228;
		
		
		public static int unicode_e418 = 0x7f070229;
		
		
		public static int unicode_e419 = 0x7f07022a;
		
		
		public static int unicode_e41a = 0x7f07022b;
		
		
		public static int unicode_e41b = 0x7f07022c;
		
		
		public static int unicode_e41c = 0x7f07022d;
		
		
		public static int unicode_e41d = 0x7f07022e;
		
		
		public static int unicode_e41e = 0x7f07022f;
		
		
		public static int unicode_e41f = 0x7f070230;
		
		
		public static int unicode_e420 = 0x7f070231;
		
		
		public static int unicode_e421 = 0x7f070232;
		
		
		public static int unicode_e422 = 0x7f070233;
		
		
		public static int unicode_e423 = 0x7f070234;
		
		
		public static int unicode_e424 = 0x7f070235;
		
		
		public static int unicode_e425 = 0x7f070236;
		
		
		public static int unicode_e426 = 0x7f070237;
		
		
		public static int unicode_e427 = 0x7f070238;
		
		
		public static int unicode_e428 = 0x7f070239;
		
		
		public static int unicode_e429 = 0x7f07023a;
		
		
		public static int unicode_e42a = 0x7f07023b;
		
		
		public static int unicode_e42b = 0x7f07023c;
		
		
		public static int unicode_e42c = 0x7f07023d;
		
		
		public static int unicode_e42d = 0x7f07023e;
		
		
		public static int unicode_e42e = 0x7f07023f;
		
		
		public static int unicode_e42f = 0x7f070240;
		
		
		public static int unicode_e430 = 0x7f070241;
		
		
		public static int unicode_e431 = 0x7f070242;
		
		
		public static int unicode_e432 = 0x7f070243;
		
		
		public static int unicode_e433 = 0x7f070244;
		
		
		public static int unicode_e435 = 0x7f070245;
		
		
		public static int unicode_e436 = 0x7f070246;
		
		
		public static int unicode_e437 = 0x7f070247;
		
		
		public static int unicode_e438 = 0x7f070248;
		
		
		public static int unicode_e439 = 0x7f070249;
		
		
		public static int unicode_e43a = 0x7f07024a;
		
		
		public static int unicode_e43b = 0x7f07024b;
		
		
		public static int unicode_e43c = 0x7f07024c;
		
		
		public static int unicode_e43d = 0x7f07024d;
		
		
		public static int unicode_e43e = 0x7f07024e;
		
		
		public static int unicode_e43f = 0x7f07024f;
		
		
		public static int unicode_e440 = 0x7f070250;
		
		
		public static int unicode_e441 = 0x7f070251;
		
		public static int unicode_e442 = 0x7f070252;
		
		public static int unicode_e443 = 0x7f070253;
		
		public static int unicode_e444 = 0x7f070254;
		
		public static int unicode_e445 = 0x7f070255;
		
		public static int unicode_e446 = 0x7f070256;
		
		public static int unicode_e447 = 0x7f070257;
		
		public static int unicode_e448 = 0x7f070258;
		
		public static int unicode_e449 = 0x7f070259;
		
		public static int unicode_e44a = 0x7f07025a;
		
		public static int unicode_e44b = 0x7f07025b;
		
		public static int unicode_e44c = 0x7f07025c;
		
		
		public static int unicode_e501 = 0x7f07025d;
		
		
		public static int unicode_e502 = 0x7f07025e;
		
		
		public static int unicode_e503 = 0x7f07025f;
		
		
		public static int unicode_e504 = 0x7f070260;
		
		public static int unicode_e505 = 0x7f070261;
		
		
		public static int unicode_e506 = 0x7f070262;
		
		
		public static int unicode_e507 = 0x7f070263;
		
		public static int unicode_e508 = 0x7f070264;
		
		
		public static int unicode_e509 = 0x7f070265;
		
		
		public static int unicode_e50b = 0x7f070266;
		
		
		public static int unicode_e50c = 0x7f070267;
		public static int unicode_e50d = 0x7f070268;
		public static int unicode_e50e = 0x7f070269;
		
		public static int unicode_e50f = 0x7f07026a;
		public static int unicode_e510 = 0x7f07026b;
		
		public static int unicode_e511 = 0x7f07026c;
		public static int unicode_e512 = 0x7f07026d;
		
		public static int unicode_e513 = 0x7f07026e;
		public static int unicode_e514 = 0x7f07026f;
		
		public static int unicode_e515 = 0x7f070270;
		public static int unicode_e516 = 0x7f070271;
		public static int unicode_e517 = 0x7f070272;
		public static int unicode_e518 = 0x7f070273;
		public static int unicode_e519 = 0x7f070274;
		public static int unicode_e51a = 0x7f070275;
		public static int unicode_e51b = 0x7f070276;
		public static int unicode_e51c = 0x7f070277;
		public static int unicode_e51d = 0x7f070278;
		public static int unicode_e51e = 0x7f070279;
		public static int unicode_e51f = 0x7f07027a;
		public static int unicode_e520 = 0x7f07027b;
		public static int unicode_e521 = 0x7f07027c;
		public static int unicode_e522 = 0x7f07027d;
		public static int unicode_e523 = 0x7f07027e;
		public static int unicode_e524 = 0x7f07027f;
		public static int unicode_e525 = 0x7f070280;
		public static int unicode_e526 = 0x7f070281;
		public static int unicode_e527 = 0x7f070282;
		public static int unicode_e528 = 0x7f070283;
		public static int unicode_e529 = 0x7f070284;
		public static int unicode_e52a = 0x7f070285;
		public static int unicode_e52b = 0x7f070286;
		public static int unicode_e52c = 0x7f070287;
		public static int unicode_e52d = 0x7f070288;
		public static int unicode_e52e = 0x7f070289;
		public static int unicode_e52f = 0x7f07028a;
		public static int unicode_e530 = 0x7f07028b;
		public static int unicode_e531 = 0x7f07028c;
		public static int unicode_e532 = 0x7f07028d;
		
		public static int unicode_e533 = 0x7f07028e;
		public static int unicode_e534 = 0x7f07028f;
		public static int unicode_e535 = 0x7f070290;
		public static int unicode_e536 = 0x7f070291;
		public static int unicode_e537 = 0x7f070292;
		
		
		public static int unicode_e001 = 0x7f0700bf;
		
		
		public static int unicode_e002 = 0x7f0700c0;
		
		
		public static int unicode_e003 = 0x7f0700c1;
		
		
		public static int unicode_e004 = 0x7f0700c2;
		
		
		public static int unicode_e005 = 0x7f0700c3;
		
		
		public static int unicode_e006 = 0x7f0700c4;
		
		
		public static int unicode_e007 = 0x7f0700c5;
		
		
		public static int unicode_e008 = 0x7f0700c6;
		
		
		public static int unicode_e009 = 0x7f0700c7;
		
		
		public static int unicode_e00a = 0x7f0700c8;
		
		
		public static int unicode_e00b = 0x7f0700c9;
		
		
		public static int unicode_e00c = 0x7f0700ca;
		
		
		public static int unicode_e00d = 0x7f0700cb;
		
		
		public static int unicode_e00e = 0x7f0700cc;
		
		
		public static int unicode_e00f = 0x7f0700cd;
		
		
		public static int unicode_e010 = 0x7f0700ce;
		
		
		public static int unicode_e011 = 0x7f0700cf;
		
		
		public static int unicode_e012 = 0x7f0700d0;
		
		
		public static int unicode_e013 = 0x7f0700d1;
		
		
		public static int unicode_e014 = 0x7f0700d2;
		
		
		public static int unicode_e015 = 0x7f0700d3;
		
		
		public static int unicode_e016 = 0x7f0700d4;
		
		
		public static int unicode_e017 = 0x7f0700d5;
		
		
		public static int unicode_e018 = 0x7f0700d6;
		
		
		public static int unicode_e019 = 0x7f0700d7;
		
		
		public static int unicode_e01a = 0x7f0700d8;
		
		
		public static int unicode_e01b = 0x7f0700d9;
		
		
		public static int unicode_e01c = 0x7f0700da;
		
		
		public static int unicode_e01d = 0x7f0700db;
		
		
		public static int unicode_e01e = 0x7f0700dc;
		
		
		public static int unicode_e01f = 0x7f0700dd;
		
		
		public static int unicode_e020 = 0x7f0700de;
		
		
		public static int unicode_e021 = 0x7f0700df;
		
		
		public static int unicode_e022 = 0x7f0700e0;
		
		
		public static int unicode_e023 = 0x7f0700e1;
		
		
		public static int unicode_e024 = 0x7f0700e2;
		
		
		public static int unicode_e025 = 0x7f0700e3;
		
		
		public static int unicode_e026 = 0x7f0700e4;
		
		
		public static int unicode_e027 = 0x7f0700e5;
		
		
		public static int unicode_e028 = 0x7f0700e6;
		
		
		public static int unicode_e029 = 0x7f0700e7;
		
		
		public static int unicode_e02a = 0x7f0700e8;
		
		
		public static int unicode_e02b = 0x7f0700e9;
		
		
		public static int unicode_e02c = 0x7f0700ea;
		
		
		public static int unicode_e02d = 0x7f0700eb;
		
		
		public static int unicode_e02e = 0x7f0700ec;
		
		
		public static int unicode_e02f = 0x7f0700ed;
		
		
		public static int unicode_e030 = 0x7f0700ee;
		
		
		public static int unicode_e031 = 0x7f0700ef;
		
		
		public static int unicode_e032 = 0x7f0700f0;
		
		
		public static int unicode_e033 = 0x7f0700f1;
		
		
		public static int unicode_e034 = 0x7f0700f2;
		
		
		public static int unicode_e035 = 0x7f0700f3;
		
		
		public static int unicode_e036 = 0x7f0700f4;
		
		
		public static int unicode_e037 = 0x7f0700f5;
		
		
		public static int unicode_e038 = 0x7f0700f6;
		
		
		public static int unicode_e039 = 0x7f0700f7;
		
		
		public static int unicode_e03a = 0x7f0700f8;
		
		
		public static int unicode_e03b = 0x7f0700f9;
		
		
		public static int unicode_e03c = 0x7f0700fa;
		
		
		public static int unicode_e03d = 0x7f0700fb;
		
		
		public static int unicode_e03e = 0x7f0700fc;
		
		
		public static int unicode_e03f = 0x7f0700fd;
		
		
		public static int unicode_e040 = 0x7f0700fe;
		
		
		public static int unicode_e041 = 0x7f0700ff;
		
		
		public static int unicode_e042 = 0x7f070100;
		
		
		public static int unicode_e043 = 0x7f070101;
		
		
		public static int unicode_e044 = 0x7f070102;
		
		
		public static int unicode_e045 = 0x7f070103;
		
		
		public static int unicode_e046 = 0x7f070104;
		
		
		public static int unicode_e047 = 0x7f070105;
		
		
		public static int unicode_e048 = 0x7f070106;
		
		
		public static int unicode_e049 = 0x7f070107;
		
		
		public static int unicode_e04a = 0x7f070108;
		
		
		public static int unicode_e04b = 0x7f070109;
		
		
		public static int unicode_e04c = 0x7f07010a;
		
		public static int unicode_e04d = 0x7f07010b;
		
		public static int unicode_e04e = 0x7f07010c;
		
		
		public static int unicode_e04f = 0x7f07010d;
		
		
		public static int unicode_e050 = 0x7f07010e;
		
		
		public static int unicode_e051 = 0x7f07010f;
		
		
		public static int unicode_e052 = 0x7f070110;
		
		
		public static int unicode_e053 = 0x7f070111;
		
		
		public static int unicode_e054 = 0x7f070112;
		
		
		public static int unicode_e055 = 0x7f070113;
		
		
		public static int unicode_e056 = 0x7f070114;
		
		
		public static int unicode_e057 = 0x7f070115;
		
		
		public static int unicode_e058 = 0x7f070116;
		
		
		public static int unicode_e059 = 0x7f070117;
		
		
		public static int unicode_e05a = 0x7f070118;
		
		
		public static int ack_messages = 0x7f0700be;
		
		
		public static int ack_message = 0x7f0700b6;
		
		
		public static int application_code = 0x7f0700b5;
		
		
		public static int gcm_key_messenger = 0x7f0700b3;
		
		
		public static int fb_app_id = 0x7f0700b4;
		
		
		public static int default_domain = 0x7f0700b1;
		
		
		public static int default_host = 0x7f0700b2;
		
		
		public static int default_http = 0x7f0700ab;
		
		
		public static int default_https = 0x7f0700aa;
		
		
		public static int url_download_config = 0x7f0700ad;
		
		
		public static int url_latest_config = 0x7f0700ae;
		
		
		public static int url_term_conditions = 0x7f0700af;
		
		
		public static int flag_message = 0x7f0700b7;
		
		
		public static int flag_channel = 0x7f0700b8;
		
		
		public static int get_flagged_message = 0x7f0700bc;
		
		
		public static int get_channel_flag = 0x7f0700bb;
		
		
		public static int set_message_flag_approval = 0x7f0700b9;
		
		
		public static int set_channel_flag_approval = 0x7f0700ba;
		
		
		public static int get_flag_request0r = 0x7f0700bd;
		
		public static int error_recovery_get_groups = 0x7f070321;
		
		
		public static int error_recovery_get_channel = 0x7f070322;
		
		
		public static int error_recovery_get_messages = 0x7f070323;
		
		
		public static int error_recovery_read_attachments = 0x7f070325;
		
		
		public static int error_recovery_read_messages = 0x7f070324;
		
		
		public static int message_recovery_content = 0x7f070320;
		
		public static int notification_sub_text = 0x7f07031f;
		
		
		public static int notification_account = 0x7f070310;
		
		
		public static int notification_group = 0x7f070311;
		
		
		public static int notification_admin = 0x7f070312;
		
		
		public static int notification_channel = 0x7f070313;
		
		
		public static int notification_message = 0x7f070314;
		
		
		public static int notification_approval = 0x7f070315;
		
		
		public static int notification_accounts = 0x7f070316;
		
		
		public static int notification_groups = 0x7f070317;
		
		
		public static int notification_admins = 0x7f070318;
		
		
		public static int notification_channels = 0x7f070319;
		
		
		public static int notification_messages = 0x7f07031a;
		
		
		public static int notification_approvals = 0x7f07031b;
		
		
		public static int action_button_approve = 0x7f07031c;
		
		
		public static int action_button_reject = 0x7f07031d;
		
		
		public static int action_button_reply = 0x7f07031e;
		
		
		public static int action_get_sticker_group_info = 0x7f070091;
		
		
		public static int get_group_info = 0x7f07005c;
		
		
		public static int action_get_sticker_download_group = 0x7f070092;
		
		
		public static int action_get_sticker_item = 0x7f070093;
		
		
		public static int action_get_sticker_all_group = 0x7f070094;
		
		
		public static int downlaod_attch_start = 0x7f07032f;
		
		
		public static int downlaod_attch_progress = 0x7f070330;
		
		
		public static int attch_download_progress = 0x7f070333;
		
		
		public static int attch_download_paused = 0x7f070334;
		
		
		public static int attch_download_btn_pause = 0x7f070335;
		
		
		public static int attch_download_btn_resume = 0x7f070336;
		
		
		public static int downlaod_attch_cancel = 0x7f070332;
		
		
		public static int downlaod_attch_finished = 0x7f070331;
		
		
		public static int channel_has_been = 0x7f070337;
		
		
		public static int content_has_been = 0x7f070338;
		
		
		public static int message_failed_noun_singular = 0x7f07032b;
		
		
		public static int message_failed_noun_plurar = 0x7f07032c;
		
		
		public static int message_failed = 0x7f07032d;
		
		
		public static int message_failed_title = 0x7f07032e;
		
		
		public static int tag_recovery_get_groups = 0x7f070326;
		
		
		public static int tag_recovery_get_channels = 0x7f070327;
		
		
		public static int tag_recovery_read_messages = 0x7f070329;
		
		
		public static int tag_recovery_read_attachments = 0x7f07032a;
		
		
		public static int tag_recovery_download_messages = 0x7f070328;
		
		
		public static int action_post_read = 0x7f070097;
		
		
		public static int action_post_delete = 0x7f070098;
		
		
		public static int action_download_files = 0x7f070099;
		
		
		public static int channel_version = 0x7f07009f;
		
		
		public static int client_config = 0x7f0700ac;
		
		
		public static int send_log = 0x7f0700b0;
		
		
		public static int default_port_service = 0x7f0700a0;
		
		
		public static int secure_port_service = 0x7f0700a1;
		
		
		public static int database_name = 0x7f07009d;
		
		
		public static int database_version = 0x7f07009e;
		
		
		public static int promo_picture = 0x7f07009c;
		
		
		public static int redeem = 0x7f07009a;
		
		
		public static int coupon_detail = 0x7f07009b;
		
		
		public static int server_upload = 0x7f0700a3;
		
		
		public static int server_action = 0x7f0700a4;
		
		
		public static int server_info = 0x7f0700a5;
		
		
		public static int server_servlet = 0x7f0700a6;
		
		
		public static int server_terms_type = 0x7f0700a7;
		
		
		public static int server_faq_type = 0x7f0700a8;
		
		
		public static int server_contact_us_type = 0x7f0700a9;
		
		
		public static int server_plugins = 0x7f0700a2;
		
		
		public static int sync_service = 0x7f070293;
		
		
		public static int contact_service = 0x7f070294;
		
		
		public static int account_name = 0x7f07003d;
		
		
		public static int account_data2 = 0x7f07003c;
		
		
		public static int account_access = 0x7f07003e;
		
		
		public static int account_token = 0x7f07003f;
		
		
		public static int account_type = 0x7f070040;
		
		
		public static int admin_name_config = 0x7f070048;
		
		
		public static int admin_jid = 0x7f070049;
		
		
		public static int admin_name = 0x7f07004a;
		
		
		public static int group_service = 0x7f07004b;
		
		
		public static int channel_service = 0x7f07004c;
		
		
		public static int folder_name = 0x7f070044;
		
		
		public static int badge_main_activity = 0x7f070043;
		
		
		public static int badge_feature = 0x7f07005a;
		
		
		public static int default_ping_interval = 0x7f070054;
		
		
		public static int default_timeout_ping_interval = 0x7f070053;
		
		
		public static int is_sync = 0x7f070046;
		
		
		public static int stickers_version = 0x7f070047;
		
		
		public static int sticker_asset_ted = 0x7f070042;
		
		
		public static int sticker_asset_batman = 0x7f070041;
		
		
		public static int is_production = 0x7f070045;
		
		
		public static int is_secured = 0x7f070051;
		
		
		public static int default_sasl_mechanism = 0x7f070050;
		
		
		public static int default_transfer_port = 0x7f07004f;
		
		
		public static int port_default_xmpp = 0x7f07004d;
		
		
		public static int port_secure_xmpp = 0x7f07004e;
		
		
		public static int maks_size_of_image = 0x7f070052;
		
		
		public static int max_length_channel = 0x7f070055;
		
		
		public static int max_length_channel_description = 0x7f070056;
		
		
		public static int max_length_channel_short_description = 0x7f070057;
		
		
		public static int channel_notification_approval_interval = 0x7f070058;
		
		
		public static int max_channel_notification_approval_interval = 0x7f070059;
		
		
		public static int twitter_consumer_key = 0x7f07005e;
		
		
		public static int twitter_consumer_secret = 0x7f07005f;
		
		
		public static int twitter_callback_url = 0x7f070060;
		
		
		public static int signup_init = 0x7f070062;
		
		
		public static int signup_generatepin = 0x7f070063;
		
		
		public static int signup_verifypin = 0x7f070064;
		
		
		public static int signup_verifypin2 = 0x7f070065;
		
		
		public static int set_name = 0x7f070068;
		
		
		public static int reset_password = 0x7f070066;
		
		
		public static int flurry_api_key = 0x7f070061;
		
		
		public static int find_friends = 0x7f070067;
		
		
		public static int create_channel = 0x7f070069;
		
		
		public static int create_channel_v2 = 0x7f07008c;
		
		
		public static int check_channel_key = 0x7f07006a;
		
		
		public static int channel_key_already_used = 0x7f070305;
		
		
		public static int channel_request_subscribe_approval = 0x7f070303;
		
		
		public static int channel_request_unsubscribe_approval = 0x7f070304;
		
		
		public static int get_channel_setting = 0x7f07006b;
		
		
		public static int set_channel_setting = 0x7f07006c;
		
		
		public static int get_updated_channel_detail = 0x7f07006e;
		
		
		public static int get_channel_detail = 0x7f07006d;
		
		
		public static int get_number_pending_channel = 0x7f07006f;
		
		
		public static int get_all_pending_subscribers = 0x7f070070;
		
		
		public static int get_group = 0x7f07005b;
		
		
		public static int get_blocked_user = 0x7f070071;
		
		
		public static int update_blocked_user = 0x7f070072;
		
		
		public static int change_admin = 0x7f070073;
		
		
		public static int transfer_ownership = 0x7f070074;
		
		
		public static int delete_channel = 0x7f070075;
		
		
		public static int process_subcription_requests = 0x7f070077;
		
		
		public static int get_pending_subcribers = 0x7f070076;
		
		
		public static int subcribe_channel = 0x7f070078;
		
		
		public static int unsubcribe_channel = 0x7f070079;
		
		
		public static int rate_channel = 0x7f07007b;
		
		
		public static int recommend_channels = 0x7f07007a;
		
		
		public static int get_channels = 0x7f07007c;
		
		
		public static int get_newest_channels = 0x7f07007d;
		
		
		public static int search_channels = 0x7f07007e;
		
		
		public static int get_channel_categories = 0x7f07007f;
		
		
		public static int get_my_subcriptions = 0x7f070080;
		
		
		public static int get_my_channels = 0x7f070081;
		
		
		public static int get_all_my_channels = 0x7f070082;
		
		
		public static int get_channel_statistics = 0x7f070083;
		
		
		public static int search_subscribers = 0x7f070085;
		
		
		public static int get_subscribers = 0x7f070084;
		
		
		public static int get_channel_management = 0x7f070086;
		
		
		public static int get_channel_review = 0x7f070087;
		
		
		public static int get_managed_channel = 0x7f070088;
		
		
		public static int get_message_archive = 0x7f07008b;
		
		
		public static int remove_message_archive = 0x7f07008a;
		
		
		public static int update_device_token = 0x7f070089;
		
		
		public static int get_channel_setting_v2 = 0x7f07008d;
		
		
		public static int set_channel_setting_v2 = 0x7f07008e;
		
		
		public static int get_updated_channel_details = 0x7f070090;
		
		
		public static int get_channel_detail_v2 = 0x7f07008f;
		
		
		public static int param_group = 0x7f07005d;
		
		
		public static int params_group_key = 0x7f070095;
		
		
		public static int params_sticker_key = 0x7f070096;
		
		
		public static int promotion_start_date = 0x7f0702fb;
		
		
		public static int promotion_end_date = 0x7f0702fc;
		
		
		public static int preparing_card = 0x7f070300;
		
		
		public static int save = 0x7f0702fe;
		
		
		public static int saving_image = 0x7f0702ff;
		
		
		public static int not_enough_space = 0x7f070302;
		
		
		public static int no_storage_card = 0x7f070301;
		
		
		public static int alert_dialog_lib_create_channel_title = 0x7f070309;
		
		
		public static int alert_dialog_lib_update_channel_title = 0x7f07030a;
		
		
		public static int alert_dialog_lib_upload_channel_image_title = 0x7f07030b;
		
		
		public static int alert_dialog_lib_upload_channel_image_content = 0x7f07030c;
		
		
		public static int size_mb = 0x7f07030d;
		
		
		public static int size_kb = 0x7f07030e;
		
		
		public static int size_byte = 0x7f07030f;
		
		
		public static int select_image = 0x7f070308;
		
		
		public static int select_audio = 0x7f070306;
		
		
		public static int select_video = 0x7f070307;
		
		
		public static int approve_channel = 0x7f0702f4;
		
		
		public static int rejected_channel = 0x7f0702f5;
		
		
		public static int deleted_channel = 0x7f0702f6;
		
		
		public static int channel_error_message = 0x7f0702f7;
		
		
		public static int success_subscribe = 0x7f0702f8;
		
		
		public static int success_unsubscribe = 0x7f0702f9;
		
		
		public static int subscribers = 0x7f0702fa;
		
		
		public static int cancel = 0x7f0702fd;
		
		
		public static int common_google_play_services_unknown_issue = 0x7f07002f;
		
		
		public static int common_signin_button_text = 0x7f070034;
		
		
		public static int common_signin_button_text_long = 0x7f070035;
		
		
		public static int auth_client_using_bad_version_title = 0x7f070036;
		
		
		public static int auth_client_needs_enabling_title = 0x7f070037;
		
		
		public static int auth_client_needs_installation_title = 0x7f070038;
		
		
		public static int auth_client_needs_update_title = 0x7f070039;
		
		
		public static int auth_client_play_services_err_notification_msg = 0x7f07003a;
		
		
		public static int auth_client_requested_by_msg = 0x7f07003b;
		
		
		public static int common_google_play_services_enable_button = 0x7f070028;
		
		
		public static int common_google_play_services_enable_text = 0x7f070027;
		
		
		public static int common_google_play_services_enable_title = 0x7f070026;
		
		
		public static int common_google_play_services_install_button = 0x7f070025;
		
		
		public static int common_google_play_services_install_text_phone = 0x7f070023;
		
		
		public static int common_google_play_services_install_text_tablet = 0x7f070024;
		
		
		public static int common_google_play_services_install_title = 0x7f070022;
		
		
		public static int common_google_play_services_invalid_account_text = 0x7f07002e;
		
		
		public static int common_google_play_services_invalid_account_title = 0x7f07002d;
		
		
		public static int common_google_play_services_network_error_text = 0x7f07002c;
		
		
		public static int common_google_play_services_network_error_title = 0x7f07002b;
		
		
		public static int common_google_play_services_update_button = 0x7f070033;
		
		
		public static int common_google_play_services_update_text = 0x7f07002a;
		
		
		public static int common_google_play_services_update_title = 0x7f070029;
		
		
		public static int common_google_play_services_unsupported_date_text = 0x7f070032;
		
		
		public static int common_google_play_services_unsupported_text = 0x7f070031;
		
		
		public static int common_google_play_services_unsupported_title = 0x7f070030;
		
		
		public static int com_facebook_choose_friends = 0x7f070017;
		
		
		public static int com_facebook_loading = 0x7f070019;
		
		
		public static int com_facebook_loading_login = 0x7f07001a;
		
		
		public static int com_facebook_internet_permission_error_title = 0x7f07001b;
		
		
		public static int com_facebook_internet_permission_error_message = 0x7f07001c;
		
		
		public static int com_facebook_requesterror_web_login = 0x7f07001d;
		
		
		public static int com_facebook_requesterror_relogin = 0x7f07001e;
		
		
		public static int com_facebook_requesterror_password_changed = 0x7f07001f;
		
		
		public static int com_facebook_requesterror_reconnect = 0x7f070020;
		
		
		public static int com_facebook_requesterror_permissions = 0x7f070021;
		
		
		public static int com_facebook_dialogloginactivity_ok_button = 0x7f070008;
		
		
		public static int com_facebook_loginview_log_in_button = 0x7f07000a;
		
		
		public static int com_facebook_loginview_log_out_button = 0x7f070009;
		
		
		public static int com_facebook_loginview_log_out_action = 0x7f07000d;
		
		
		public static int com_facebook_loginview_cancel_action = 0x7f07000e;
		
		
		public static int com_facebook_loginview_logged_in_as = 0x7f07000b;
		
		
		public static int com_facebook_loginview_logged_in_using_facebook = 0x7f07000c;
		
		
		public static int com_facebook_logo_content_description = 0x7f07000f;
		
		
		public static int com_facebook_usersettingsfragment_log_in_button = 0x7f070010;
		
		
		public static int com_facebook_usersettingsfragment_logged_in = 0x7f070011;
		
		
		public static int com_facebook_usersettingsfragment_not_logged_in = 0x7f070012;
		
		
		public static int com_facebook_nearby = 0x7f070018;
		
		
		public static int com_facebook_picker_done_button_text = 0x7f070016;
		
		
		public static int com_facebook_placepicker_subtitle_format = 0x7f070013;
		
		
		public static int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f070014;
		
		
		public static int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f070015;
		
		
		public static int check_update_link = 0x7f070000;
		
		
		public static int app_version_left_button = 0x7f070005;
		
		
		public static int app_version_right_button = 0x7f070006;
		
		
		public static int app_version_check_button = 0x7f070007;
		
		
		public static int app_code = 0x7f070003;
		
		
		public static int app_name = 0x7f070004;
		
		
		public static int app_check_update_timeout = 0x7f070001;
		
		
		public static int check_update_version_threshold = 0x7f070002;
	}
	
	public static final class drawable {
		
		public static int ic_launcher = 0x7f0201ce;
		
		public static int indicator_autocrop = 0x7f020206;
		
		public static int rhm_toast_corner = 0x7f020498;
		
		
		public static int toast_black = 0x7f0205df;
		
		public static int toast_white = 0x7f0205de;
		
		public static int rhm_toast_button_left_background = 0x7f020493;
		
		public static int rhm_toast_button_right_background = 0x7f020495;
		
		
		public static int com_facebook_close = 0x7f0200cd;
		
		public static int com_facebook_inverse_icon = 0x7f0200ce;
		
		public static int com_facebook_list_divider = 0x7f0200cf;
		
		public static int com_facebook_list_section_header_background = 0x7f0200d0;
		
		public static int com_facebook_loginbutton_silver = 0x7f0200d1;
		
		public static int com_facebook_logo = 0x7f0200d2;
		
		public static int com_facebook_picker_item_background = 0x7f0200d3;
		
		public static int com_facebook_picker_list_focused = 0x7f0200d4;
		
		public static int com_facebook_picker_list_longpressed = 0x7f0200d5;
		
		public static int com_facebook_picker_list_pressed = 0x7f0200d6;
		
		public static int com_facebook_picker_list_selector = 0x7f0200d7;
		
		public static int com_facebook_picker_list_selector_background_transition = 0x7f0200d8;
		
		public static int com_facebook_picker_list_selector_disabled = 0x7f0200d9;
		
		public static int com_facebook_picker_magnifier = 0x7f0200da;
		
		public static int com_facebook_picker_top_button = 0x7f0200db;
		
		public static int com_facebook_place_default_icon = 0x7f0200dc;
		
		public static int com_facebook_profile_default_icon = 0x7f0200dd;
		
		public static int com_facebook_profile_picture_blank_portrait = 0x7f0200de;
		
		public static int com_facebook_profile_picture_blank_square = 0x7f0200df;
		
		public static int com_facebook_top_background = 0x7f0200e0;
		
		public static int com_facebook_top_button = 0x7f0200e1;
		
		public static int com_facebook_usersettingsfragment_background_gradient = 0x7f0200e2;
		
		
		public static int com_facebook_button_blue_focused = 0x7f0200c4;
		
		public static int com_facebook_button_blue_normal = 0x7f0200c5;
		
		public static int com_facebook_button_blue_pressed = 0x7f0200c6;
		
		public static int com_facebook_button_check = 0x7f0200c7;
		
		public static int com_facebook_button_check_off = 0x7f0200c8;
		
		public static int com_facebook_button_check_on = 0x7f0200c9;
		
		public static int com_facebook_button_grey_focused = 0x7f0200ca;
		
		public static int com_facebook_button_grey_normal = 0x7f0200cb;
		
		public static int com_facebook_button_grey_pressed = 0x7f0200cc;
		
		
		public static int com_facebook_picker_default_separator_color = 0x7f0205e0;
		
		
		public static int img_milenex_logo = 0x7f0201f5;
		
		public static int rhm_ic_owner = 0x7f02041f;
		public static int rhm_ic_admin = 0x7f0203a3;
		
		
		public static int rhm_ic_system_thread = 0x7f02043a;
		
		
		public static int ic_plusone_medium_off_client = 0x7f0201d2;
		
		public static int ic_plusone_small_off_client = 0x7f0201d3;
		
		public static int ic_plusone_standard_off_client = 0x7f0201d4;
		
		public static int ic_plusone_tall_off_client = 0x7f0201d5;
		
		
		public static int ic_rotate_left = 0x7f0201d6;
		
		public static int ic_rotate_right = 0x7f0201d7;
		
		
		public static int rhm_ic_audio_pause_left = 0x7f0203a6;
		
		public static int rhm_ic_audio_pause_right = 0x7f0203a7;
		
		public static int rhm_ic_audio_play_left = 0x7f0203a8;
		
		public static int rhm_ic_audio_play_right = 0x7f0203a9;
		
		
		public static int a = 0x7f020000;
		
		public static int ab = 0x7f020001;
		
		public static int abc = 0x7f020002;
		
		public static int abcd = 0x7f020003;
		
		
		public static int accept = 0x7f020005;
		
		
		public static int aerial_tramway = 0x7f020006;
		
		
		public static int airplane = 0x7f020007;
		
		
		public static int alarm_clock = 0x7f020008;
		
		
		public static int alien = 0x7f020009;
		
		
		public static int ambulance = 0x7f02000a;
		
		
		public static int anchor = 0x7f02000b;
		
		
		public static int angel = 0x7f02000c;
		
		
		public static int anger = 0x7f02000d;
		
		
		public static int angry = 0x7f02000e;
		
		
		public static int anguished = 0x7f02000f;
		
		
		public static int ant = 0x7f020010;
		
		
		public static int apple = 0x7f020011;
		
		
		public static int aquarius = 0x7f020012;
		
		
		public static int aries = 0x7f020013;
		
		
		public static int arrow_backward = 0x7f020014;
		
		
		public static int arrow_double_down = 0x7f020015;
		
		
		public static int arrow_double_up = 0x7f020016;
		
		
		public static int arrow_down = 0x7f020017;
		
		
		public static int arrow_down_small = 0x7f020018;
		
		
		public static int arrow_forward = 0x7f020019;
		
		
		public static int arrow_heading_down = 0x7f02001a;
		
		
		public static int arrow_heading_up = 0x7f02001b;
		
		
		public static int arrow_left = 0x7f02001c;
		
		
		public static int arrow_lower_left = 0x7f02001d;
		
		
		public static int arrow_lower_right = 0x7f02001e;
		
		
		public static int arrow_right = 0x7f02001f;
		
		
		public static int arrow_right_hook = 0x7f020020;
		
		
		public static int arrow_up = 0x7f020021;
		
		
		public static int arrow_up_down = 0x7f020022;
		
		
		public static int arrow_up_small = 0x7f020023;
		
		
		public static int arrow_upper_left = 0x7f020024;
		
		
		public static int arrow_upper_right = 0x7f020025;
		
		
		public static int arrows_clockwise = 0x7f020026;
		
		
		public static int arrows_counterclockwise = 0x7f020027;
		
		
		public static int art = 0x7f020028;
		
		
		public static int articulated_lorry = 0x7f020029;
		
		
		public static int astonished = 0x7f02002a;
		
		
		public static int atm = 0x7f02002b;
		
		
		public static int b = 0x7f02002c;
		
		
		public static int baby = 0x7f02002d;
		
		
		public static int baby_bottle = 0x7f02002e;
		
		
		public static int baby_chick = 0x7f02002f;
		
		
		public static int baby_symbol = 0x7f020030;
		
		
		public static int back = 0x7f020031;
		
		
		public static int baggage_claim = 0x7f020032;
		
		
		public static int ball = 0x7f020033;
		
		
		public static int balloon = 0x7f020034;
		
		
		public static int ballot_box_with_check = 0x7f020035;
		
		
		public static int bamboo = 0x7f020036;
		
		
		public static int banana = 0x7f020037;
		
		
		public static int bangbang = 0x7f020038;
		
		
		public static int bank = 0x7f020039;
		
		
		public static int bar_chart = 0x7f02003b;
		
		
		public static int barber = 0x7f02003c;
		
		
		public static int baseball = 0x7f02003d;
		
		
		public static int basketball = 0x7f02003e;
		
		
		public static int bath = 0x7f02003f;
		
		
		public static int bathtub = 0x7f020040;
		
		
		public static int battery = 0x7f020042;
		
		
		public static int bear = 0x7f020043;
		
		
		public static int beer = 0x7f020044;
		
		
		public static int beers = 0x7f020045;
		
		
		public static int beetle = 0x7f020046;
		
		
		public static int beginner = 0x7f020047;
		
		
		public static int bell = 0x7f020048;
		
		
		public static int bento = 0x7f020049;
		
		
		public static int bicyclist = 0x7f02004a;
		
		
		public static int bike = 0x7f02004b;
		
		
		public static int bikini = 0x7f02004c;
		
		
		public static int bird = 0x7f02004d;
		
		
		public static int birthday = 0x7f02004e;
		
		
		public static int black_circle = 0x7f02004f;
		
		
		public static int black_joker = 0x7f020050;
		
		
		public static int black_nib = 0x7f020051;
		
		
		public static int black_square = 0x7f020052;
		
		
		public static int black_square_button = 0x7f020053;
		
		
		public static int black_square_medium = 0x7f020054;
		
		
		public static int black_square_small = 0x7f020055;
		
		
		public static int blossom = 0x7f020056;
		
		
		public static int blowfish = 0x7f020057;
		
		
		public static int blue_book = 0x7f020058;
		
		
		public static int blue_car = 0x7f020059;
		
		
		public static int blue_heart = 0x7f02005a;
		
		
		public static int blush = 0x7f02005b;
		
		
		public static int boar = 0x7f02005c;
		
		
		public static int boat = 0x7f02005d;
		
		
		public static int bomb = 0x7f02005e;
		
		
		public static int book = 0x7f02005f;
		
		
		public static int bookmark = 0x7f020060;
		
		
		public static int bookmark_tabs = 0x7f020061;
		
		
		public static int books = 0x7f020062;
		
		
		public static int boom = 0x7f020063;
		
		
		public static int boot = 0x7f020064;
		
		
		public static int bouquet = 0x7f020065;
		
		
		public static int bow = 0x7f020066;
		
		
		public static int bowling = 0x7f020067;
		
		
		public static int boy = 0x7f020068;
		
		
		public static int bread = 0x7f020069;
		
		
		public static int bride_with_veil = 0x7f02006a;
		
		
		public static int bridge_at_night = 0x7f02006b;
		
		
		public static int briefcase = 0x7f02006c;
		
		
		public static int broken_heart = 0x7f02006d;
		
		public static int btn_crop_operator = 0x7f02006e;
		public static int btn_crop_pressed = 0x7f02006f;
		
		
		public static int bug = 0x7f020071;
		
		
		public static int bulb = 0x7f020072;
		
		
		public static int bullettrain_side = 0x7f020073;
		
		
		public static int bus = 0x7f020074;
		
		
		public static int busstop = 0x7f020075;
		
		
		public static int bust_in_silhouette = 0x7f020076;
		
		
		public static int busts_in_silhouette = 0x7f020077;
		
		
		public static int cactus = 0x7f020079;
		
		
		public static int cake = 0x7f02007a;
		
		
		public static int calendar = 0x7f02007b;
		
		
		public static int calling = 0x7f02007c;
		
		
		public static int camel = 0x7f02007d;
		
		
		public static int camera = 0x7f02007e;
		
		
		public static int camera_crop_height = 0x7f02007f;
		
		
		public static int camera_crop_width = 0x7f020080;
		
		
		public static int cancer = 0x7f020081;
		
		
		public static int candy = 0x7f020082;
		
		
		public static int capital_abcd = 0x7f020083;
		
		
		public static int capricorn = 0x7f020084;
		
		
		public static int car = 0x7f020085;
		
		
		public static int card_index = 0x7f020086;
		
		
		public static int carousel_horse = 0x7f020087;
		
		
		public static int cat = 0x7f020088;
		
		
		public static int cat2 = 0x7f020089;
		
		
		public static int cd = 0x7f02008a;
		
		
		public static int chart = 0x7f02008b;
		
		
		public static int chart_with_downwards_trend = 0x7f02008c;
		
		
		public static int chart_with_upwards_trend = 0x7f02008d;
		
		
		public static int checkered_flag = 0x7f02008e;
		
		
		public static int cherries = 0x7f02008f;
		
		
		public static int cherry_blossom = 0x7f020090;
		
		
		public static int chestnut = 0x7f020091;
		
		
		public static int chicken = 0x7f020092;
		
		
		public static int children_crossing = 0x7f020093;
		
		
		public static int chocolate_bar = 0x7f020094;
		
		
		public static int christmas_tree = 0x7f020097;
		
		
		public static int church = 0x7f020098;
		
		
		public static int cinema = 0x7f020099;
		
		
		public static int circle = 0x7f02009a;
		
		
		public static int circus_tent = 0x7f02009b;
		
		
		public static int city_sunrise = 0x7f02009c;
		
		
		public static int city_sunset = 0x7f02009d;
		
		
		public static int cl = 0x7f02009e;
		
		
		public static int clap = 0x7f02009f;
		
		
		public static int clapper = 0x7f0200a0;
		
		
		public static int clipboard = 0x7f0200a1;
		
		
		public static int clock1 = 0x7f0200a2;
		
		
		public static int clock10 = 0x7f0200a3;
		
		
		public static int clock1030 = 0x7f0200a4;
		
		
		public static int clock11 = 0x7f0200a5;
		
		
		public static int clock1130 = 0x7f0200a6;
		
		
		public static int clock12 = 0x7f0200a7;
		
		
		public static int clock1230 = 0x7f0200a8;
		
		
		public static int clock130 = 0x7f0200a9;
		
		
		public static int clock2 = 0x7f0200aa;
		
		
		public static int clock230 = 0x7f0200ab;
		
		
		public static int clock3 = 0x7f0200ac;
		
		
		public static int clock330 = 0x7f0200ad;
		
		
		public static int clock4 = 0x7f0200ae;
		
		
		public static int clock430 = 0x7f0200af;
		
		
		public static int clock5 = 0x7f0200b0;
		
		
		public static int clock530 = 0x7f0200b1;
		
		
		public static int clock6 = 0x7f0200b2;
		
		
		public static int clock630 = 0x7f0200b3;
		
		
		public static int clock7 = 0x7f0200b4;
		
		
		public static int clock730 = 0x7f0200b5;
		
		
		public static int clock8 = 0x7f0200b6;
		
		
		public static int clock830 = 0x7f0200b7;
		
		
		public static int clock9 = 0x7f0200b8;
		
		
		public static int closed_book = 0x7f0200b9;
		
		
		public static int closed_lock_with_key = 0x7f0200ba;
		
		
		public static int closed_umbrella = 0x7f0200bb;
		
		
		public static int cloud = 0x7f0200bc;
		
		
		public static int club_suit = 0x7f0200bd;
		
		
		public static int cn = 0x7f0200be;
		
		
		public static int cocktail = 0x7f0200bf;
		
		
		public static int coffee = 0x7f0200c0;
		
		
		public static int cold_sweat = 0x7f0200c1;
		
		
		public static int com_facebook_button_blue = 0x7f0200c3;
		
		
		public static int common_signin_btn_icon_dark = 0x7f0200e3;
		
		
		public static int common_signin_btn_icon_disabled_dark = 0x7f0200e4;
		
		
		public static int common_signin_btn_icon_disabled_focus_dark = 0x7f0200e5;
		
		
		public static int common_signin_btn_icon_disabled_focus_light = 0x7f0200e6;
		
		
		public static int common_signin_btn_icon_disabled_light = 0x7f0200e7;
		
		
		public static int common_signin_btn_icon_focus_dark = 0x7f0200e8;
		
		
		public static int common_signin_btn_icon_focus_light = 0x7f0200e9;
		
		
		public static int common_signin_btn_icon_light = 0x7f0200ea;
		
		
		public static int common_signin_btn_icon_normal_dark = 0x7f0200eb;
		
		
		public static int common_signin_btn_icon_normal_light = 0x7f0200ec;
		
		
		public static int common_signin_btn_icon_pressed_dark = 0x7f0200ed;
		
		
		public static int common_signin_btn_icon_pressed_light = 0x7f0200ee;
		
		
		public static int common_signin_btn_text_dark = 0x7f0200ef;
		
		
		public static int common_signin_btn_text_disabled_dark = 0x7f0200f0;
		
		
		public static int common_signin_btn_text_disabled_focus_dark = 0x7f0200f1;
		
		
		public static int common_signin_btn_text_disabled_focus_light = 0x7f0200f2;
		
		
		public static int common_signin_btn_text_disabled_light = 0x7f0200f3;
		
		
		public static int common_signin_btn_text_focus_dark = 0x7f0200f4;
		
		
		public static int common_signin_btn_text_focus_light = 0x7f0200f5;
		
		
		public static int common_signin_btn_text_light = 0x7f0200f6;
		
		
		public static int common_signin_btn_text_normal_dark = 0x7f0200f7;
		
		
		public static int common_signin_btn_text_normal_light = 0x7f0200f8;
		
		
		public static int common_signin_btn_text_pressed_dark = 0x7f0200f9;
		
		
		public static int common_signin_btn_text_pressed_light = 0x7f0200fa;
		
		
		public static int computer = 0x7f0200fb;
		
		
		public static int confetti_ball = 0x7f0200fc;
		
		
		public static int confounded = 0x7f0200fd;
		
		
		public static int confused = 0x7f0200fe;
		
		
		public static int congratulations = 0x7f0200ff;
		
		
		public static int construction = 0x7f020100;
		
		
		public static int construction_worker = 0x7f020101;
		
		
		public static int convenience_store = 0x7f020103;
		
		
		public static int cookie = 0x7f020104;
		
		
		public static int cool = 0x7f020105;
		
		
		public static int cop = 0x7f020106;
		
		
		public static int copyright = 0x7f020107;
		
		
		public static int corn = 0x7f020108;
		
		
		public static int couple = 0x7f020109;
		
		
		public static int couple_with_heart = 0x7f02010a;
		
		
		public static int couplekiss = 0x7f02010b;
		
		
		public static int cow = 0x7f02010c;
		
		
		public static int cow2 = 0x7f02010d;
		
		
		public static int credit_card = 0x7f02010e;
		
		
		public static int crocodile = 0x7f02010f;
		
		
		public static int crossed_flags = 0x7f020110;
		
		
		public static int crown = 0x7f020111;
		
		
		public static int cry = 0x7f020112;
		
		
		public static int crying_cat_face = 0x7f020113;
		
		
		public static int crystal_ball = 0x7f020114;
		
		
		public static int cupid = 0x7f020115;
		
		
		public static int curly_loop = 0x7f020116;
		
		
		public static int currency_exchange = 0x7f020117;
		
		
		public static int curry = 0x7f020118;
		
		
		public static int custard = 0x7f020119;
		
		public static int customs = 0x7f020125;
		
		
		public static int cyclone = 0x7f020126;
		
		
		public static int dancer = 0x7f020127;
		
		
		public static int dancers = 0x7f020128;
		
		
		public static int dango = 0x7f020129;
		
		
		public static int dart = 0x7f02012a;
		
		
		public static int dash = 0x7f02012b;
		
		
		public static int date = 0x7f02012c;
		
		
		public static int de = 0x7f02012d;
		
		
		public static int deciduous_tree = 0x7f02012e;
		
		public static int department_store = 0x7f020131;
		
		
		public static int diamond_shape_with_a_dot_inside = 0x7f020132;
		
		
		public static int diamond_suit = 0x7f020133;
		
		
		public static int disapointed = 0x7f020134;
		
		
		public static int disapointed_relieved = 0x7f020135;
		
		
		public static int dizzy = 0x7f020136;
		
		
		public static int dizzy_face = 0x7f020137;
		
		
		public static int do_not_litter = 0x7f020138;
		
		
		public static int dog = 0x7f020139;
		
		
		public static int dog2 = 0x7f02013a;
		
		
		public static int dollar = 0x7f02013b;
		
		
		public static int dolls = 0x7f02013c;
		
		
		public static int dolphin = 0x7f02013d;
		
		
		public static int door = 0x7f02013e;
		
		
		public static int doughnut = 0x7f02013f;
		
		
		public static int dragon = 0x7f020140;
		
		
		public static int dragon_face = 0x7f020141;
		
		
		public static int dress = 0x7f020142;
		
		
		public static int dromedary_camel = 0x7f020143;
		
		
		public static int droplet = 0x7f020144;
		
		
		public static int dvd = 0x7f020145;
		
		
		public static int ear = 0x7f020146;
		
		
		public static int ear_of_rice = 0x7f020147;
		
		public static int earth_africa = 0x7f020148;
		
		
		public static int earth_americas = 0x7f020149;
		
		
		public static int earth_asia = 0x7f02014a;
		
		
		public static int egg = 0x7f02014c;
		
		
		public static int eggplant = 0x7f02014d;
		
		
		public static int eight = 0x7f02014e;
		
		
		public static int eight_pointed_black_star = 0x7f02014f;
		
		
		public static int eight_spoked_asterisk = 0x7f020150;
		
		
		public static int eightball = 0x7f020151;
		
		
		public static int electric_plug = 0x7f020152;
		
		
		public static int elephant = 0x7f020153;
		
		
		public static int emails = 0x7f020154;
		
		
		public static int end = 0x7f020155;
		
		
		public static int envelope = 0x7f020156;
		
		
		public static int es = 0x7f020157;
		
		
		public static int euro = 0x7f020158;
		
		
		public static int european_castle = 0x7f020159;
		
		
		public static int european_post_office = 0x7f02015a;
		
		
		public static int evergreen_tree = 0x7f02015b;
		
		
		public static int expressionless = 0x7f02015c;
		
		
		public static int eyeglasses = 0x7f02015d;
		
		
		public static int eyes = 0x7f02015e;
		
		
		public static int facepunch = 0x7f02015f;
		
		
		public static int factory = 0x7f020160;
		
		
		public static int fallen_leaf = 0x7f020161;
		
		
		public static int family = 0x7f020162;
		
		
		public static int fast_forward = 0x7f020163;
		
		
		public static int fax = 0x7f020164;
		
		
		public static int fearful = 0x7f020165;
		
		
		public static int feet = 0x7f020166;
		
		
		public static int ferris_wheel = 0x7f020167;
		
		
		public static int file_folder = 0x7f020168;
		
		
		public static int fire = 0x7f020169;
		
		
		public static int fire_engine = 0x7f02016a;
		
		
		public static int fireworks = 0x7f02016b;
		
		
		public static int first_quarter_moon = 0x7f02016c;
		
		
		public static int first_quarter_moon_with_face = 0x7f02016d;
		
		
		public static int fish = 0x7f02016e;
		
		
		public static int fish_cake = 0x7f02016f;
		
		public static int fishing_pole_and_fish = 0x7f020170;
		
		
		public static int fist = 0x7f020171;
		
		
		public static int five = 0x7f020172;
		
		
		public static int flags = 0x7f020173;
		
		
		public static int flashlight = 0x7f020174;
		
		
		public static int floppy_disk = 0x7f020175;
		
		
		public static int flower_playing_cards = 0x7f020176;
		
		
		public static int flushed = 0x7f020177;
		
		
		public static int foggy = 0x7f020178;
		
		
		public static int football = 0x7f020179;
		
		
		public static int fork_and_knife = 0x7f02017a;
		
		
		public static int fountain = 0x7f02017b;
		
		
		public static int four = 0x7f02017c;
		
		
		public static int four_leaf_clover = 0x7f02017d;
		
		
		public static int fr = 0x7f02017e;
		
		
		public static int free = 0x7f02017f;
		
		
		public static int fried_shrimp = 0x7f020180;
		
		
		public static int fries = 0x7f020181;
		
		
		public static int frog = 0x7f020182;
		
		
		public static int frowning = 0x7f020183;
		
		
		public static int fuelpump = 0x7f020184;
		
		
		public static int full_moon = 0x7f020185;
		
		
		public static int full_moon_with_face = 0x7f020186;
		
		
		public static int game_die = 0x7f020187;
		
		
		public static int gb = 0x7f020188;
		
		
		public static int gem = 0x7f020189;
		
		
		public static int gemini = 0x7f02018a;
		
		
		public static int ghost = 0x7f02018b;
		
		
		public static int gift = 0x7f02018c;
		
		
		public static int gift_heart = 0x7f02018d;
		
		
		public static int girl = 0x7f02018e;
		
		
		public static int globe_with_meridians = 0x7f02018f;
		
		
		public static int goat = 0x7f020190;
		
		
		public static int golf = 0x7f020191;
		
		
		public static int grapes = 0x7f020192;
		
		
		public static int green_apple = 0x7f020193;
		
		
		public static int green_book = 0x7f020194;
		
		
		public static int green_heart = 0x7f020195;
		
		
		public static int grey_exclamation = 0x7f020196;
		
		
		public static int grey_question = 0x7f020197;
		
		
		public static int grimacing = 0x7f020198;
		
		
		public static int grin = 0x7f020199;
		
		
		public static int grinning = 0x7f02019a;
		
		
		public static int guardsman = 0x7f02019b;
		
		
		public static int guitar = 0x7f02019c;
		
		
		public static int gun = 0x7f02019d;
		
		
		public static int haircut = 0x7f02019e;
		
		
		public static int hamburger = 0x7f02019f;
		
		
		public static int hammer = 0x7f0201a0;
		
		
		public static int hamster = 0x7f0201a1;
		
		
		public static int handbag = 0x7f0201a2;
		
		
		public static int hash = 0x7f0201a3;
		
		
		public static int hatched_chick = 0x7f0201a4;
		
		
		public static int hatching_chick = 0x7f0201a5;
		
		
		public static int headphones = 0x7f0201a6;
		
		
		public static int hear_no_evil = 0x7f0201a7;
		
		
		public static int heart = 0x7f0201a8;
		
		
		public static int heart_decoration = 0x7f0201a9;
		
		
		public static int heart_eyes = 0x7f0201aa;
		
		
		public static int heart_eyes_cat = 0x7f0201ab;
		
		
		public static int heart_suit = 0x7f0201ac;
		
		
		public static int heartbeat = 0x7f0201ad;
		
		
		public static int heartpulse = 0x7f0201ae;
		
		
		public static int heavy_check_mark = 0x7f0201af;
		
		
		public static int heavy_division_sign = 0x7f0201b0;
		
		
		public static int heavy_dollar_sign = 0x7f0201b1;
		
		
		public static int heavy_exclamation_mark = 0x7f0201b2;
		
		
		public static int heavy_minus_sign = 0x7f0201b3;
		
		
		public static int heavy_multiplication_x = 0x7f0201b4;
		
		
		public static int heavy_plus_sign = 0x7f0201b5;
		
		
		public static int helicopter = 0x7f0201b6;
		
		
		public static int herb = 0x7f0201b7;
		
		
		public static int hibiscus = 0x7f0201b8;
		
		
		public static int high_brightness = 0x7f0201b9;
		
		
		public static int high_heel = 0x7f0201ba;
		
		
		public static int hocho = 0x7f0201bb;
		
		
		public static int honey_pot = 0x7f0201bc;
		
		
		public static int honeybee = 0x7f0201bd;
		
		
		public static int horse = 0x7f0201be;
		
		
		public static int horse_racing = 0x7f0201bf;
		
		
		public static int hospital = 0x7f0201c0;
		
		
		public static int hotel = 0x7f0201c1;
		
		
		public static int hotsprings = 0x7f0201c2;
		
		
		public static int hourglass = 0x7f0201c3;
		
		
		public static int hourglass_flowing_sand = 0x7f0201c4;
		
		
		public static int house = 0x7f0201c5;
		
		
		public static int house_with_garden = 0x7f0201c6;
		
		
		public static int hundred = 0x7f0201c7;
		
		
		public static int hushed = 0x7f0201c8;
		
		
		public static int ice_cream = 0x7f0201da;
		
		
		public static int icecream = 0x7f0201db;
		
		
		public static int id = 0x7f0201e5;
		
		
		public static int ideograph_advantage = 0x7f0201e6;
		
		
		public static int imp = 0x7f020201;
		
		
		public static int inbox_tray = 0x7f020202;
		
		
		public static int incoming_envelope = 0x7f020203;
		
		
		public static int incoming_envelope2 = 0x7f020204;
		
		public static int information_desk_person = 0x7f020209;
		
		
		public static int information_source = 0x7f02020a;
		
		
		public static int innocent = 0x7f02020b;
		
		
		public static int interrobang = 0x7f02020c;
		
		
		public static int iphone = 0x7f02020d;
		
		
		public static int it = 0x7f02020e;
		
		
		public static int izakaya_lantern = 0x7f02020f;
		
		
		public static int jack_o_lantern = 0x7f020210;
		
		
		public static int japan = 0x7f020211;
		
		
		public static int japanese_castle = 0x7f020212;
		
		
		public static int japanese_goblin = 0x7f020213;
		
		
		public static int japanese_ogre = 0x7f020214;
		
		
		public static int jeans = 0x7f020215;
		
		
		public static int joy = 0x7f020216;
		
		
		public static int joy_cat = 0x7f020217;
		
		
		public static int jp = 0x7f020218;
		
		
		public static int key = 0x7f020219;
		
		public static int kimono = 0x7f02021a;
		
		
		public static int kiss = 0x7f02021b;
		
		
		public static int kissing = 0x7f02021c;
		
		
		public static int kissing_cat = 0x7f02021d;
		
		
		public static int kissing_closed_eyes = 0x7f02021e;
		
		
		public static int kissing_heart = 0x7f02021f;
		
		
		public static int kissing_smiling_eyes = 0x7f020220;
		
		
		public static int koala = 0x7f020221;
		
		
		public static int koko = 0x7f020222;
		
		
		public static int kr = 0x7f020223;
		
		
		public static int large_blue_circle = 0x7f020224;
		
		
		public static int large_blue_diamond = 0x7f020225;
		
		
		public static int large_orange_diamond = 0x7f020226;
		
		
		public static int last_quarter_moon = 0x7f020227;
		
		
		public static int last_quarter_moon_with_face = 0x7f020228;
		
		
		public static int leaves = 0x7f020229;
		
		
		public static int ledger = 0x7f02022a;
		
		
		public static int left_luggage = 0x7f02022b;
		
		
		public static int left_right_arrow = 0x7f02022c;
		
		
		public static int leftwards_arrow_with_hook = 0x7f02022d;
		
		
		public static int lemon = 0x7f02022e;
		
		
		public static int leo = 0x7f02022f;
		
		
		public static int leopard = 0x7f020230;
		
		
		public static int libra = 0x7f020231;
		
		
		public static int light_rail = 0x7f020232;
		
		
		public static int link = 0x7f020233;
		
		
		public static int lips = 0x7f020234;
		
		
		public static int lipstick = 0x7f020235;
		
		
		public static int lock = 0x7f020236;
		
		
		public static int lock_with_ink_pen = 0x7f020237;
		
		
		public static int logo_notification = 0x7f020238;
		
		
		public static int lollipop = 0x7f020239;
		
		
		public static int loop = 0x7f02023a;
		
		
		public static int loud_speaker = 0x7f02023b;
		
		
		public static int loudspeaker = 0x7f02023c;
		
		
		public static int love_hotel = 0x7f02023d;
		
		
		public static int love_letter = 0x7f02023e;
		
		
		public static int low_brightness = 0x7f02023f;
		
		public static int m = 0x7f020240;
		
		public static int mag = 0x7f020241;
		
		
		public static int mag_right = 0x7f020242;
		
		
		public static int mahjong = 0x7f020243;
		
		
		public static int mailbox = 0x7f020244;
		
		
		public static int mailbox_closed = 0x7f020245;
		
		
		public static int mailbox_with_mail = 0x7f020246;
		
		
		public static int mailbox_with_no_mail = 0x7f020247;
		
		
		public static int man = 0x7f020248;
		
		
		public static int man_with_gua_pi_mao = 0x7f020249;
		
		
		public static int man_with_turban = 0x7f02024a;
		
		
		public static int mans_shoe = 0x7f02024b;
		
		
		public static int maple_leaf = 0x7f02024c;
		
		
		public static int mask = 0x7f02024d;
		
		
		public static int massage = 0x7f02024e;
		
		
		public static int meat_on_bone = 0x7f02024f;
		
		
		public static int mega = 0x7f020250;
		
		
		public static int melon = 0x7f020251;
		
		
		public static int mens = 0x7f020252;
		
		
		public static int microphone = 0x7f020253;
		
		
		public static int microscope = 0x7f020254;
		
		
		public static int milky_way = 0x7f020255;
		
		
		public static int minibus = 0x7f020256;
		
		
		public static int minidisc = 0x7f020257;
		
		
		public static int mobile_phone_off = 0x7f020258;
		
		
		public static int money_with_wings = 0x7f020259;
		
		
		public static int moneybag = 0x7f02025a;
		
		
		public static int monkey = 0x7f02025b;
		
		
		public static int monkey_face = 0x7f02025c;
		
		
		public static int monorail = 0x7f02025d;
		
		
		public static int montar_board = 0x7f02025e;
		
		
		public static int moon = 0x7f02025f;
		
		
		public static int mount_fuji = 0x7f020260;
		
		
		public static int mountain_bicyclist = 0x7f020261;
		
		
		public static int mountain_cableway = 0x7f020262;
		
		
		public static int mountain_railway = 0x7f020263;
		
		
		public static int mouse = 0x7f020264;
		
		
		public static int mouse2 = 0x7f020265;
		
		
		public static int movie_camera = 0x7f020266;
		
		
		public static int moyai = 0x7f020267;
		
		
		public static int muscle = 0x7f020268;
		
		
		public static int mushroom = 0x7f020269;
		
		
		public static int musical_keyboard = 0x7f02026a;
		
		
		public static int musical_note = 0x7f02026b;
		
		
		public static int musical_score = 0x7f02026c;
		
		
		public static int mute = 0x7f02026d;
		
		
		public static int nail_care = 0x7f02026e;
		
		
		public static int name_badge = 0x7f02026f;
		
		
		public static int necktie = 0x7f020272;
		
		
		public static int negative_squared_cross_mark = 0x7f020273;
		
		
		public static int neutral_face = 0x7f020274;
		
		
		public static int new1 = 0x7f020275;
		
		
		public static int new_moon = 0x7f020276;
		
		
		public static int new_moon_with_face = 0x7f020277;
		
		
		public static int newspaper = 0x7f020278;
		
		
		public static int ng = 0x7f020279;
		
		
		public static int nine = 0x7f02027a;
		
		
		public static int no_bell = 0x7f02027b;
		
		
		public static int no_bicycles = 0x7f02027c;
		
		
		public static int no_entry = 0x7f02027d;
		
		
		public static int no_entry_sign = 0x7f02027e;
		
		
		public static int no_good = 0x7f02027f;
		
		
		public static int no_mobile_phones = 0x7f020280;
		
		
		public static int no_mouth = 0x7f020281;
		
		
		public static int no_pedestrians = 0x7f020282;
		
		
		public static int no_smoking = 0x7f020283;
		
		
		public static int non_potable_water = 0x7f020284;
		
		
		public static int nose = 0x7f020285;
		
		
		public static int notebook = 0x7f020286;
		
		
		public static int notebook_with_decorative_cover = 0x7f020287;
		
		
		public static int notes = 0x7f020288;
		
		
		public static int notif_img_approved = 0x7f020289;
		
		public static int notif_img_channel = 0x7f02028a;
		
		
		public static int notif_img_chat = 0x7f02028b;
		
		
		public static int notif_img_reject = 0x7f02028c;
		
		
		public static int notif_img_reply = 0x7f02028d;
		
		public static int notif_img_subscription = 0x7f02028e;
		
		
		public static int nut_and_bolt = 0x7f02028f;
		
		
		public static int o = 0x7f020290;
		
		
		public static int o2 = 0x7f020291;
		
		
		public static int ocean = 0x7f020292;
		
		
		public static int octopus = 0x7f020293;
		
		
		public static int oden = 0x7f020294;
		
		
		public static int office = 0x7f020295;
		
		
		public static int ok = 0x7f020296;
		
		
		public static int ok_hand = 0x7f020297;
		
		
		public static int ok_woman = 0x7f020298;
		
		
		public static int older_man = 0x7f020299;
		
		
		public static int older_woman = 0x7f02029a;
		
		
		public static int on = 0x7f02029b;
		
		
		public static int oncoming_automobile = 0x7f02029c;
		
		
		public static int oncoming_police_car = 0x7f02029d;
		
		
		public static int oncoming_taxi = 0x7f02029e;
		
		
		public static int one = 0x7f02029f;
		
		
		public static int onetwothreefour = 0x7f0202a0;
		
		
		public static int open_file_folder = 0x7f0202a1;
		
		
		public static int open_hands = 0x7f0202a2;
		
		
		public static int open_mouth = 0x7f0202a3;
		
		
		public static int ophiuchus = 0x7f0202a4;
		
		
		public static int orange_book = 0x7f0202a5;
		
		
		public static int outbox_tray = 0x7f0202a6;
		
		
		public static int ox = 0x7f0202a7;
		
		
		public static int packaging = 0x7f0202a8;
		
		
		public static int page_facing_up = 0x7f0202a9;
		
		
		public static int page_with_curl = 0x7f0202aa;
		
		
		public static int pager = 0x7f0202ab;
		
		
		public static int palm_tree = 0x7f0202ac;
		
		
		public static int panda_face = 0x7f0202ad;
		
		
		public static int paperclip = 0x7f0202ae;
		
		
		public static int parking = 0x7f0202c3;
		
		
		public static int part_alternation_mark = 0x7f0202c4;
		
		
		public static int partly_sunny = 0x7f0202c5;
		
		
		public static int passport_control = 0x7f0202c6;
		
		
		public static int paw_prints = 0x7f0202c7;
		
		
		public static int peach = 0x7f0202c8;
		
		
		public static int pear = 0x7f0202c9;
		
		
		public static int pencil = 0x7f0202ca;
		
		
		public static int pencil2 = 0x7f0202cb;
		
		
		public static int penguin = 0x7f0202cc;
		
		
		public static int pensive = 0x7f0202cd;
		
		
		public static int performing_arts = 0x7f0202ce;
		
		
		public static int persevere = 0x7f0202cf;
		
		
		public static int person_frowning = 0x7f0202d0;
		
		
		public static int person_with_blond_hair = 0x7f0202d1;
		
		
		public static int person_with_pouting_face = 0x7f0202d2;
		
		
		public static int phone = 0x7f0202d3;
		
		
		public static int pig = 0x7f0202d4;
		
		
		public static int pig2 = 0x7f0202d5;
		
		
		public static int pig_nose = 0x7f0202d6;
		
		
		public static int pill = 0x7f0202d7;
		
		
		public static int pineapple = 0x7f0202d8;
		
		
		public static int pisces = 0x7f0202d9;
		
		
		public static int pizza = 0x7f0202da;
		
		
		public static int point_down = 0x7f0202db;
		
		
		public static int point_left = 0x7f0202dc;
		
		
		public static int point_right = 0x7f0202dd;
		
		
		public static int point_up = 0x7f0202de;
		
		
		public static int point_up_2 = 0x7f0202df;
		
		
		public static int police_car = 0x7f0202e0;
		
		
		public static int poodle = 0x7f0202e1;
		
		
		public static int post_office = 0x7f0202e2;
		
		
		public static int postal_horn = 0x7f0202e3;
		
		
		public static int postbox = 0x7f0202e4;
		
		
		public static int potable_water = 0x7f0202e5;
		
		
		public static int pouch = 0x7f0202e6;
		
		
		public static int poultry_leg = 0x7f0202e7;
		
		
		public static int pound = 0x7f0202e8;
		
		
		public static int pouting_cat = 0x7f0202e9;
		
		
		public static int pray = 0x7f0202ea;
		
		
		public static int princess = 0x7f0202eb;
		
		
		public static int purple_heart = 0x7f0202ed;
		
		
		public static int purse = 0x7f0202ee;
		
		
		public static int pushpin = 0x7f0202ef;
		
		
		public static int put_litter_in_its_place = 0x7f0202f0;
		
		
		public static int question = 0x7f0202f1;
		
		
		public static int rabbit = 0x7f0202fe;
		
		
		public static int rabbit2 = 0x7f0202ff;
		
		
		public static int racehorse = 0x7f020300;
		
		
		public static int radio = 0x7f020301;
		
		
		public static int radio_button = 0x7f020302;
		
		
		public static int rage = 0x7f020303;
		
		
		public static int railway_car = 0x7f020304;
		
		
		public static int rainbow = 0x7f020305;
		
		
		public static int raised_hand = 0x7f020306;
		
		
		public static int raised_hands = 0x7f020307;
		
		
		public static int raising_hand = 0x7f020308;
		
		
		public static int ram = 0x7f020309;
		
		
		public static int ramen = 0x7f02030a;
		
		
		public static int rat = 0x7f02030b;
		
		
		public static int recycle = 0x7f02030d;
		
		
		public static int red_circle = 0x7f02030e;
		
		
		public static int registered = 0x7f02030f;
		
		
		public static int relaxed = 0x7f020310;
		
		
		public static int relieved = 0x7f020311;
		
		
		public static int repeat = 0x7f020312;
		
		
		public static int restroom = 0x7f020313;
		
		
		public static int revolving_hearts = 0x7f020314;
		
		
		public static int rewind = 0x7f020315;
		
		
		public static int ribbon = 0x7f02049a;
		
		
		public static int rice = 0x7f02049b;
		
		
		public static int rice_ball = 0x7f02049c;
		
		
		public static int rice_cracker = 0x7f02049d;
		
		
		public static int rice_scene = 0x7f02049e;
		
		
		public static int ring = 0x7f02049f;
		
		
		public static int rocket = 0x7f0204a0;
		
		
		public static int roller_coaster = 0x7f0204a1;
		
		
		public static int rooster = 0x7f0204a2;
		
		
		public static int rose = 0x7f0204a3;
		
		
		public static int rotating_light = 0x7f0204a4;
		
		
		public static int round_pushpin = 0x7f0204a6;
		
		
		public static int rowboat = 0x7f0204a7;
		
		
		public static int ru = 0x7f0204a8;
		
		
		public static int rugby_football = 0x7f0204a9;
		
		
		public static int runner = 0x7f0204aa;
		
		
		public static int running_shirt_with_sash = 0x7f0204ab;
		
		
		public static int sa = 0x7f0204ac;
		
		
		public static int sagittarius = 0x7f0204ad;
		
		
		public static int sake = 0x7f0204ae;
		
		
		public static int sandal = 0x7f0204af;
		
		
		public static int santa = 0x7f0204b0;
		
		
		public static int satellite = 0x7f0204b1;
		
		
		public static int satisfied = 0x7f0204b2;
		
		
		public static int saxophone = 0x7f0204b3;
		
		
		public static int school = 0x7f0204b4;
		
		
		public static int school_satchel = 0x7f0204b5;
		
		
		public static int scissors = 0x7f0204b6;
		
		
		public static int scorpius = 0x7f0204b7;
		
		
		public static int scream = 0x7f0204b8;
		
		
		public static int scream_cat = 0x7f0204b9;
		
		
		public static int scroll = 0x7f0204ba;
		
		
		public static int seat = 0x7f0204bb;
		
		
		public static int secret = 0x7f0204bc;
		
		
		public static int see_no_evil = 0x7f0204be;
		
		
		public static int seedling = 0x7f0204bf;
		
		public static int selector_crop_button = 0x7f0204c0;
		
		
		public static int seven = 0x7f0204c2;
		
		
		public static int shaved_ice = 0x7f0204c3;
		
		
		public static int sheep = 0x7f0204c4;
		
		
		public static int shell = 0x7f0204c5;
		
		
		public static int ship = 0x7f0204c6;
		
		
		public static int shirt = 0x7f0204c7;
		
		
		public static int shit = 0x7f0204c8;
		
		
		public static int shoe = 0x7f0204c9;
		
		
		public static int shower = 0x7f0204ca;
		
		
		public static int signal_strength = 0x7f0204cb;
		
		
		public static int six = 0x7f0204cc;
		
		
		public static int six_pointed_star = 0x7f0204cd;
		
		
		public static int ski = 0x7f0204ce;
		
		
		public static int skull = 0x7f0204cf;
		
		
		public static int sleeping = 0x7f0204d0;
		
		
		public static int sleepy = 0x7f0204d1;
		
		
		public static int slot_machine = 0x7f0204d2;
		
		
		public static int small_blue_diamond = 0x7f0204d3;
		
		
		public static int small_orange_diamond = 0x7f0204d4;
		
		
		public static int small_red_triangle = 0x7f0204d5;
		
		
		public static int small_red_triangle_down = 0x7f0204d6;
		
		
		public static int smile = 0x7f0204d7;
		
		
		public static int smile_cat = 0x7f0204d8;
		
		
		public static int smiley = 0x7f0204d9;
		
		
		public static int smiley_cat = 0x7f0204da;
		
		
		public static int smiling_imp = 0x7f0204db;
		
		
		public static int smirk = 0x7f0204dc;
		
		
		public static int smirk_cat = 0x7f0204dd;
		
		
		public static int smoking = 0x7f0204de;
		
		
		public static int snail = 0x7f0204df;
		
		
		public static int snake = 0x7f0204e0;
		
		
		public static int snowboarder = 0x7f0204e1;
		
		
		public static int snowflake = 0x7f0204e2;
		
		
		public static int snowman = 0x7f0204e3;
		
		
		public static int sob = 0x7f0204e4;
		
		
		public static int soccer = 0x7f0204e5;
		
		
		public static int soon = 0x7f0204e7;
		
		
		public static int sos = 0x7f0204e8;
		
		
		public static int sound = 0x7f0204e9;
		
		
		public static int space_invader = 0x7f0204ea;
		
		
		public static int spade_suit = 0x7f0204ec;
		
		
		public static int spaghetti = 0x7f0204ed;
		
		
		public static int sparkler = 0x7f0204ee;
		
		
		public static int sparkler1 = 0x7f0204ef;
		
		
		public static int sparkles = 0x7f0204f0;
		
		
		public static int sparkling_heart = 0x7f0204f1;
		
		
		public static int speak_no_evil = 0x7f0204f2;
		
		
		public static int speaker = 0x7f0204f3;
		
		
		public static int speech_balloon = 0x7f0204f4;
		
		
		public static int speedboat = 0x7f0204f5;
		
		
		public static int star = 0x7f0204f6;
		
		
		public static int star2 = 0x7f0204f7;
		
		
		public static int stars = 0x7f0204f8;
		
		
		public static int station = 0x7f0204f9;
		
		public static int statue_of_liberty = 0x7f0204fa;
		
		
		public static int steam_locomotive = 0x7f0204fb;
		
		
		public static int stew = 0x7f0204fc;
		
		
		public static int straight_ruler = 0x7f0204fd;
		
		
		public static int strawberry = 0x7f0204fe;
		
		
		public static int stuck_out_tongue = 0x7f0204ff;
		
		
		public static int stuck_out_tongue_closed_eyes = 0x7f020500;
		
		
		public static int stuck_out_tongue_winking_eye = 0x7f020501;
		
		
		public static int sun_with_face = 0x7f020502;
		
		
		public static int sunflower = 0x7f020503;
		
		
		public static int sunglasses = 0x7f020504;
		
		
		public static int sunny = 0x7f020505;
		
		
		public static int sunrise = 0x7f020506;
		
		
		public static int sunrise_over_mountains = 0x7f020507;
		
		
		public static int surfer = 0x7f020508;
		
		
		public static int sushi = 0x7f020509;
		
		
		public static int suspension_railway = 0x7f02050a;
		
		
		public static int sweat = 0x7f02050b;
		
		
		public static int sweat_drops = 0x7f02050c;
		
		
		public static int sweat_smile = 0x7f02050d;
		
		
		public static int sweet_potato = 0x7f02050e;
		
		
		public static int swimmer = 0x7f02050f;
		
		
		public static int symbols = 0x7f020510;
		
		
		public static int syringe = 0x7f020511;
		
		
		public static int tada = 0x7f020514;
		
		
		public static int tanabata_tree = 0x7f020515;
		
		
		public static int tangerine = 0x7f020516;
		
		
		public static int taurus = 0x7f020519;
		
		
		public static int taxi = 0x7f02051a;
		
		
		public static int tea = 0x7f02051b;
		
		
		public static int telephone_receiver = 0x7f02051d;
		
		
		public static int telescope = 0x7f02051e;
		
		
		public static int ten = 0x7f02051f;
		
		
		public static int tennis = 0x7f020520;
		
		
		public static int tent = 0x7f020521;
		
		
		public static int thought_balloon = 0x7f020547;
		
		
		public static int three = 0x7f020548;
		
		
		public static int thumbsdown = 0x7f020549;
		
		
		public static int thumbsup = 0x7f02054a;
		
		
		public static int ticket = 0x7f02054d;
		
		
		public static int tiger = 0x7f02054e;
		
		
		public static int tiger2 = 0x7f02054f;
		
		
		public static int tired_face = 0x7f020550;
		
		
		public static int tm = 0x7f020551;
		
		
		public static int toilet = 0x7f020552;
		
		
		public static int tokyo_tower = 0x7f020553;
		
		
		public static int tomato = 0x7f020554;
		
		
		public static int tongue = 0x7f020555;
		
		
		public static int top = 0x7f020556;
		
		
		public static int tophat = 0x7f020557;
		
		
		public static int tractor = 0x7f020558;
		
		
		public static int traffic_light = 0x7f020559;
		
		
		public static int train = 0x7f02055a;
		
		
		public static int train2 = 0x7f02055b;
		
		
		public static int tram = 0x7f02055c;
		
		
		public static int triangular_flag_on_post = 0x7f02055d;
		
		
		public static int triangular_ruler = 0x7f02055e;
		
		
		public static int trident = 0x7f02055f;
		
		
		public static int triumph = 0x7f020560;
		
		
		public static int trolleybus = 0x7f020561;
		
		
		public static int trophy = 0x7f020562;
		
		
		public static int tropical_drink = 0x7f020563;
		
		
		public static int tropical_fish = 0x7f020564;
		
		
		public static int truck = 0x7f020565;
		
		
		public static int trumpet = 0x7f020566;
		
		
		public static int tulip = 0x7f020567;
		
		
		public static int turtle = 0x7f020568;
		
		
		public static int tv = 0x7f020569;
		
		
		public static int twisted_rightwards_arrows = 0x7f02056a;
		
		
		public static int two = 0x7f02056b;
		
		
		public static int two_hearts = 0x7f02056c;
		
		
		public static int two_men_holding_hands = 0x7f02056d;
		
		
		public static int two_women_holding_hands = 0x7f02056e;
		
		
		public static int u5272 = 0x7f02056f;
		
		
		public static int u5408 = 0x7f020570;
		
		
		public static int u55b6 = 0x7f020571;
		
		
		public static int u6307 = 0x7f020572;
		
		
		public static int u6708 = 0x7f020573;
		
		
		public static int u6709 = 0x7f020574;
		
		
		public static int u6e80 = 0x7f020575;
		
		
		public static int u7121 = 0x7f020576;
		
		
		public static int u7533 = 0x7f020577;
		
		
		public static int u7981 = 0x7f020578;
		
		
		public static int u7a7a = 0x7f020579;
		
		
		public static int umbrella = 0x7f02057a;
		
		
		public static int unamused = 0x7f02057b;
		
		
		public static int underage = 0x7f02057c;
		
		
		public static int unlock = 0x7f02057d;
		
		
		public static int up = 0x7f02057f;
		
		
		public static int us = 0x7f020580;
		
		
		public static int v = 0x7f020581;
		
		
		public static int vertical_traffic_light = 0x7f020582;
		
		
		public static int vhs = 0x7f020583;
		
		
		public static int vibration_mode = 0x7f020584;
		
		
		public static int video_camera = 0x7f020585;
		
		
		public static int video_game = 0x7f020586;
		
		
		public static int violin = 0x7f0205a9;
		
		public static int virgo = 0x7f0205aa;
		
		
		public static int volcano = 0x7f0205ab;
		
		public static int vs = 0x7f0205b3;
		
		public static int walking = 0x7f0205b4;
		
		
		public static int waning_crescent_moon = 0x7f0205b5;
		
		
		public static int waning_gibbous_moon = 0x7f0205b6;
		
		
		public static int warning = 0x7f0205b7;
		
		
		public static int watch = 0x7f0205b8;
		
		
		public static int water_buffalo = 0x7f0205b9;
		
		
		public static int watermelon = 0x7f0205ba;
		
		
		public static int wave = 0x7f0205bb;
		
		
		public static int wavy_dash = 0x7f0205bc;
		
		
		public static int waxing_crescent_moon = 0x7f0205bd;
		
		
		public static int wc = 0x7f0205be;
		
		
		public static int weary = 0x7f0205bf;
		
		
		public static int wedding = 0x7f0205c0;
		
		
		public static int whale = 0x7f0205c1;
		
		
		public static int whale2 = 0x7f0205c2;
		
		
		public static int wheelchair = 0x7f0205c3;
		
		
		public static int white_check_mark = 0x7f0205c4;
		
		
		public static int white_circle = 0x7f0205c5;
		
		
		public static int white_flower = 0x7f0205c8;
		
		
		public static int white_square = 0x7f0205c9;
		
		
		public static int white_square_button = 0x7f0205ca;
		
		
		public static int white_square_medium = 0x7f0205cb;
		
		
		public static int white_square_small = 0x7f0205cc;
		
		
		public static int wind_chime = 0x7f0205cd;
		
		
		public static int wine_glass = 0x7f0205ce;
		
		
		public static int wink = 0x7f0205cf;
		
		
		public static int wolf = 0x7f0205d0;
		
		
		public static int woman = 0x7f0205d1;
		
		
		public static int womans_clothes = 0x7f0205d2;
		
		
		public static int womans_hat = 0x7f0205d3;
		
		
		public static int womens = 0x7f0205d4;
		
		
		public static int worried = 0x7f0205d5;
		
		
		public static int wrench = 0x7f0205d6;
		
		
		public static int x = 0x7f0205d7;
		
		
		public static int yellow_heart = 0x7f0205d8;
		
		
		public static int yen = 0x7f0205d9;
		
		
		public static int yum = 0x7f0205da;
		
		
		public static int zap = 0x7f0205db;
		
		
		public static int zero = 0x7f0205dc;
		
		
		public static int zzz = 0x7f0205dd;
	}
	
	public static final class id {
		
		public static int none = 0x7f0d0007;
		
		
		public static int normal = 0x7f0d0004;
		
		
		public static int large = 0x7f0d0003;
		
		
		public static int small = 0x7f0d0005;
		
		
		public static int satellite = 0x7f0d0008;
		
		
		public static int terrain = 0x7f0d0009;
		
		
		public static int hybrid = 0x7f0d0006;
		
		
		public static int image = 0x7f0d0026;
		
		
		public static int com_facebook_usersettingsfragment_logo_image = 0x7f0d003b;
		
		
		public static int com_facebook_usersettingsfragment_profile_name = 0x7f0d003c;
		
		
		public static int com_facebook_usersettingsfragment_login_button = 0x7f0d003d;
		
		
		public static int discard = 0x7f0d003e;
		
		
		public static int rotateLeft = 0x7f0d003f;
		
		
		public static int rotateRight = 0x7f0d0040;
		
		
		public static int save = 0x7f0d0041;
		
		
		public static int com_facebook_picker_activity_circle = 0x7f0d002a;
		
		
		public static int com_facebook_login_activity_progress_bar = 0x7f0d002b;
		
		
		public static int com_facebook_picker_row_activity_circle = 0x7f0d002c;
		
		
		public static int com_facebook_picker_checkbox = 0x7f0d002d;
		
		
		public static int com_facebook_picker_image = 0x7f0d002e;
		
		
		public static int com_facebook_picker_profile_pic_stub = 0x7f0d002f;
		
		
		public static int com_facebook_picker_title = 0x7f0d0030;
		
		
		public static int com_facebook_picker_checkbox_stub = 0x7f0d0031;
		
		
		public static int com_facebook_picker_list_section_header = 0x7f0d0032;
		
		
		public static int com_facebook_picker_top_bar = 0x7f0d0033;
		
		
		public static int com_facebook_picker_done_button = 0x7f0d0034;
		
		
		public static int com_facebook_picker_divider = 0x7f0d0035;
		
		
		public static int com_facebook_picker_title_bar_stub = 0x7f0d0036;
		
		
		public static int com_facebook_picker_title_bar = 0x7f0d0037;
		
		
		public static int com_facebook_search_bar_view = 0x7f0d0039;
		
		
		public static int com_facebook_picker_search_text = 0x7f0d003a;
		
		
		public static int picker_subtitle = 0x7f0d0038;
		
		
		public static int com_facebook_picker_list_view = 0x7f0d0029;
		
		
		public static int wrapper_content = 0x7f0d00b8;
		
		public static int version_content = 0x7f0d032a;
		public static int version_title = 0x7f0d0329;
		public static int version_check = 0x7f0d032b;
		public static int version_check_text = 0x7f0d032c;
		public static int version_back = 0x7f0d032d;
		public static int version_update = 0x7f0d032e;
		
		public static int window_progress = 0x7f0d0337;
		public static int window_label = 0x7f0d0336;
		public static int window_status = 0x7f0d0338;
	}
	
	public static final class dimen {
		
		public static int toast_button_min_height = 0x7f090000;
		public static int toast_radius = 0x7f090002;
		public static int toast_stroke = 0x7f090001;
		public static int toast_corner = 0x7f090003;
		public static int toast_corner_zero = 0x7f090004;
		public static int toast_title_padding = 0x7f090005;
		public static int toast_title_min_height = 0x7f090006;
		public static int toast_content_padding = 0x7f090007;
		public static int toast_content_margin_bottom = 0x7f090008;
		
		public static int com_facebook_picker_place_image_size = 0x7f090009;
		
		public static int com_facebook_picker_divider_width = 0x7f09000a;
		
		public static int com_facebook_usersettingsfragment_profile_picture_width = 0x7f09000b;
		
		public static int com_facebook_usersettingsfragment_profile_picture_height = 0x7f09000c;
		
		public static int com_facebook_loginview_padding_left = 0x7f09000d;
		
		public static int com_facebook_loginview_padding_right = 0x7f09000e;
		
		public static int com_facebook_loginview_padding_top = 0x7f09000f;
		
		public static int com_facebook_loginview_padding_bottom = 0x7f090010;
		
		public static int com_facebook_loginview_compound_drawable_padding = 0x7f090011;
		
		public static int com_facebook_loginview_text_size = 0x7f090012;
		
		public static int com_facebook_profilepictureview_preset_size_small = 0x7f090013;
		
		public static int com_facebook_profilepictureview_preset_size_normal = 0x7f090014;
		
		public static int com_facebook_profilepictureview_preset_size_large = 0x7f090015;
		
		public static int bitmap_small = 0x7f090016;
		
		public static int bitmap_medium = 0x7f090017;
		
		public static int bitmap_large = 0x7f090018;
		
		public static int bitmap_xlarge = 0x7f090019;
		
		public static int activity_horizontal_margin = 0x7f09001a;
		
		public static int activity_vertical_margin = 0x7f09001b;
		
		public static int emofont_size = 0x7f09001c;
	}
	
	public static final class xml {
		
		public static int account_authenticator = 0x7f050000;
		
		public static int contacts = 0x7f050001;
		
		public static int countrycode = 0x7f050002;
		
		public static int list_emoticon = 0x7f050003;
		
		public static int sync_contacts = 0x7f050005;
	}
	
	public static final class styleable {
		public static final int[] AdsAttrs = {
	        0x7f010012, 0x7f010013, 0x7f010014
	    };
	    
	    public static int AdsAttrs_adSize = 0;
	    
	    public static int AdsAttrs_adSizes = 1;
	    
	    public static int AdsAttrs_adUnitId = 2;
	    
	    public static final int[] MapAttrs = {
	        0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
	        0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
	        0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
	        0x7f010021, 0x7f010022
	    };
	    
	    public static int MapAttrs_mapType = 0;
	    
	    public static int MapAttrs_cameraBearing = 1;
	    
	    public static int MapAttrs_cameraTargetLat = 2;
	    
	    public static int MapAttrs_cameraTargetLng = 3;
	    
	    public static int MapAttrs_cameraTilt = 4;
	    
	    public static int MapAttrs_cameraZoom = 5;
	    
	    public static int MapAttrs_uiCompass = 6;
	    
	    public static int MapAttrs_uiRotateGestures = 7;
	    
	    public static int MapAttrs_uiScrollGestures = 8;
	    
	    public static int MapAttrs_uiTiltGestures = 9;
	    
	    public static int MapAttrs_uiZoomControls = 10;
	    
	    public static int MapAttrs_uiZoomGestures = 11;
	    
	    public static int MapAttrs_useViewLifecycle = 12;
	    
	    public static int MapAttrs_zOrderOnTop = 13;
	    
	    
	    public static final int[] com_facebook_friend_picker_fragment = {
	        0x7f010007
	    };
	    
	    public static int com_facebook_friend_picker_fragment_multi_select = 0;
	    
	    public static final int[] com_facebook_login_view = {
	        0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
	    };
	    
	    public static int com_facebook_login_view_confirm_logout = 0;
	    
	    public static int com_facebook_login_view_fetch_user_info = 1;
	    
	    public static int com_facebook_login_view_login_text = 2;
	    
	    public static int com_facebook_login_view_logout_text = 3;
	    
	    public static final int[] com_facebook_picker_fragment = {
	        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
	        0x7f010004, 0x7f010005, 0x7f010006
	    };
	    
	    public static int com_facebook_picker_fragment_show_pictures = 0;
	    
	    public static int com_facebook_picker_fragment_extra_fields = 1;
	    
	    public static int com_facebook_picker_fragment_show_title_bar = 2;
	    
	    public static int com_facebook_picker_fragment_title_text = 3;
	    
	    public static int com_facebook_picker_fragment_done_button_text = 4;
	    
	    public static int com_facebook_picker_fragment_title_bar_background = 5;
	    
	    public static int com_facebook_picker_fragment_done_button_background = 6;
	    
	    public static final int[] com_facebook_place_picker_fragment = {
	        0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
	    };
	    
	    public static int com_facebook_place_picker_fragment_radius_in_meters = 0;
	    
	    public static int com_facebook_place_picker_fragment_results_limit = 1;
	    
	    public static int com_facebook_place_picker_fragment_search_text = 2;
	    
	    public static int com_facebook_place_picker_fragment_show_search_box = 3;
	    
	    
	    public static final int[] com_facebook_profile_picture_view = {
	        0x7f010010, 0x7f010011
	    };
	    
	    public static int com_facebook_profile_picture_view_preset_size = 0;
	    
	    public static int com_facebook_profile_picture_view_is_cropped = 1;
	}
	
	public static final class array {
		
		public static int active_stickers = 0x7f0c0000;
	}
	
	public static final class raw {
		
		public static int rhm_keystore = 0x7f060005;
		
		public static int ormlite_config = 0x7f060001;
	}
	
	public static final class layout {
		
		public static int cropimage = 0x7f030012;
		
		
		public static int ui_toast_version = 0x7f030104;
		
		
		public static int ui_window_progress = 0x7f030106;
		
	
		public static int com_facebook_usersettingsfragment = 0x7f030011;
		
		
		public static int com_facebook_login_activity_layout = 0x7f030005;
		
		
		public static int com_facebook_friendpickerfragment = 0x7f030004;
		
		
		public static int com_facebook_picker_activity_circle_row = 0x7f030006;
		
		
		public static int com_facebook_picker_checkbox = 0x7f030007;
		
		
		public static int com_facebook_picker_image = 0x7f030008;
		
		
		public static int com_facebook_picker_list_row = 0x7f030009;
		
		
		public static int com_facebook_picker_list_section_header = 0x7f03000a;
		
		
		public static int com_facebook_picker_search_box = 0x7f03000b;
		
		
		public static int com_facebook_picker_title_bar = 0x7f03000c;
		
		
		public static int com_facebook_picker_title_bar_stub = 0x7f03000d;
		
		
		public static int com_facebook_placepickerfragment = 0x7f03000e;
		
		
		public static int com_facebook_placepickerfragment_list_row = 0x7f03000f;
		
		
		public static int com_facebook_search_bar_layout = 0x7f030010;
	}
	
	public static final class integer {
		
		public static int google_play_services_version = 0x7f0b0000;
	}
	
	public static final class color {
		
		public static int toast_button_selected = 0x7f0a0001;
		
		public static int toast_button_unselected = 0x7f0a0000;
		public static int toast_button_stroke = 0x7f0a0002;
		public static int toast_edittext_stroke = 0x7f0a0003;
		public static int toast_view_background = 0x7f0a0004;
		public static int toast_button_area = 0x7f0a0005;
		public static int toast_button_text = 0x7f0a0006;
		
		public static int com_facebook_picker_search_bar_background = 0x7f0a0007;
		
		public static int com_facebook_picker_search_bar_text = 0x7f0a0008;
		
		public static int com_facebook_blue = 0x7f0a0009;
		
		
		public static int com_facebook_usersettingsfragment_connected_text_color = 0x7f0a000a;
		
		
		public static int com_facebook_usersettingsfragment_connected_shadow_color = 0x7f0a000b;
		
		
		public static int com_facebook_loginview_text_color = 0x7f0a000d;
		
		
		public static int com_facebook_usersettingsfragment_not_connected_text_color = 0x7f0a000c;
		
		
		public static int common_signin_btn_text_dark = 0x7f0a00b2;
		
		public static int common_signin_btn_text_light = 0x7f0a00b3;
		
		public static int common_signin_btn_dark_text_default = 0x7f0a000e;
		public static int common_signin_btn_dark_text_disabled = 0x7f0a0010;
		public static int common_signin_btn_dark_text_focused = 0x7f0a0011;
		public static int common_signin_btn_dark_text_pressed = 0x7f0a000f;
		public static int common_signin_btn_light_text_default = 0x7f0a0012;
		public static int common_signin_btn_light_text_disabled = 0x7f0a0014;
		public static int common_signin_btn_light_text_focused = 0x7f0a0015;
		public static int common_signin_btn_light_text_pressed = 0x7f0a0013;
		public static int common_action_bar_splitter = 0x7f0a0017;
		public static int common_signin_btn_default_background = 0x7f0a0016;
		
	}
	
}
