package com.milenex.rhmessenger;

public final class R {
	public static final class xml {
		public static int account_authenticator = 0x7f050000;

		public static int contacts = 0x7f050001;

		public static int countrycode = 0x7f050002;

		public static int list_emoticon = 0x7f050003;

		public static int sidebar_menu = 0x7f050004;

		public static int sync_contacts = 0x7f050005;

	}

	public static final class styleable {
		public static final int ActionBarTheme[] = new int[] { 0x7f010023 };
		public static int ActionBarTheme_attr_actionbar_bg = 0;

		public static final int AdsAttrs[] = new int[] { 0x7f010012,
				0x7f010013, 0x7f010014 };
		public static int AdsAttrs_adSize = 0;
		public static int AdsAttrs_adSizes = 1;
		public static int AdsAttrs_adUnitId = 2;

		public static final int CirclePageIndicator[] = new int[] {
				0x010100c4, 0x010100d4, 0x7f0100e6, 0x7f0100e8, 0x7f0100ea,
				0x7f0100eb, 0x7f0100ec, 0x7f0100ed, 0x7f0100ee };

		public static int CirclePageIndicator_android_background = 1;
		public static int CirclePageIndicator_android_orientation = 0;

		public static int CirclePageIndicator_centered = 2;
		public static int CirclePageIndicator_fillColor = 4;

		public static int CirclePageIndicator_pageColor = 5;

		public static int CirclePageIndicator_radius = 6;

		public static int CirclePageIndicator_snap = 7;
		public static int CirclePageIndicator_strokeColor = 8;
		public static int CirclePageIndicator_strokeWidth = 3;

		public static final int LinePageIndicator[] = new int[] { 0x010100d4,
				0x7f0100e6, 0x7f0100e7, 0x7f0100e8, 0x7f0100e9, 0x7f0100ef,
				0x7f0100f0 };

		public static int LinePageIndicator_android_background = 0;

		public static int LinePageIndicator_centered = 1;

		public static int LinePageIndicator_gapWidth = 6;

		public static int LinePageIndicator_lineWidth = 5;
		public static int LinePageIndicator_selectedColor = 2;
		public static int LinePageIndicator_strokeWidth = 3;
		public static int LinePageIndicator_unselectedColor = 4;

		public static final int MapAttrs[] = { 0x7f010015, 0x7f010016,
				0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
				0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
				0x7f010021, 0x7f010022 };

		public static int MapAttrs_cameraBearing = 1;

		public static int MapAttrs_cameraTargetLat = 2;

		public static int MapAttrs_cameraTargetLng = 3;

		public static int MapAttrs_cameraTilt = 4;

		public static int MapAttrs_cameraZoom = 5;

		public static int MapAttrs_mapType = 0;

		public static int MapAttrs_uiCompass = 6;

		public static int MapAttrs_uiRotateGestures = 7;

		public static int MapAttrs_uiScrollGestures = 8;

		public static int MapAttrs_uiTiltGestures = 9;

		public static int MapAttrs_uiZoomControls = 10;

		public static int MapAttrs_uiZoomGestures = 11;

		public static int MapAttrs_useViewLifecycle = 12;

		public static int MapAttrs_zOrderOnTop = 13;

		public static final int PullToRefresh[] = { 0x7f010028, 0x7f010029,
				0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
				0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
				0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038,
				0x7f010039, 0x7f01003a };

		public static int PullToRefresh_ptrAdapterViewBackground = 16;

		public static int PullToRefresh_ptrAnimationStyle = 12;

		public static int PullToRefresh_ptrDrawable = 6;

		public static int PullToRefresh_ptrDrawableBottom = 18;

		public static int PullToRefresh_ptrDrawableEnd = 8;

		public static int PullToRefresh_ptrDrawableStart = 7;

		public static int PullToRefresh_ptrDrawableTop = 17;

		public static int PullToRefresh_ptrHeaderBackground = 1;

		public static int PullToRefresh_ptrHeaderSubTextColor = 3;

		public static int PullToRefresh_ptrHeaderTextAppearance = 10;

		public static int PullToRefresh_ptrHeaderTextColor = 2;

		public static int PullToRefresh_ptrListViewExtrasEnabled = 14;

		public static int PullToRefresh_ptrMode = 4;

		public static int PullToRefresh_ptrOverScroll = 9;

		public static int PullToRefresh_ptrRefreshableViewBackground = 0;

		public static int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		public static int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

		public static int PullToRefresh_ptrShowIndicator = 5;

		public static int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		public static final int RHMActionBar[] = { 0x7f0100ac, 0x7f0100ad,
				0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1, 0x7f0100b2,
				0x7f0100b3, 0x7f0100b4, 0x7f0100b5 };
		public static int RHMActionBar_rhmActionBar = 0;
		public static int RHMActionBar_rhmActionBarBackIcon = 7;
		public static int RHMActionBar_rhmActionBarButton = 1;
		public static int RHMActionBar_rhmActionBarButtonDelete = 4;

		public static int RHMActionBar_rhmActionBarButtonSelector = 2;

		public static int RHMActionBar_rhmActionBarButtonText = 5;

		public static int RHMActionBar_rhmActionBarDelete = 3;
		public static int RHMActionBar_rhmActionBarDivider = 9;
		public static int RHMActionBar_rhmActionBarSettingBG = 6;
		public static int RHMActionBar_rhmActionBarType = 8;
		public static final int RHMActionBarChannel[] = { 0x7f0100b6,
				0x7f0100b7 };

		public static int RHMActionBarChannel_rhmActionBarDividerChannel = 1;

		public static int RHMActionBarChannel_rhmActionBarTypeChannel = 0;

		public static final int RHMActionBarChats[] = { 0x7f0100b8, 0x7f0100b9 };

		public static int RHMActionBarChats_rhmActionBarDividerChats = 1;

		public static int RHMActionBarChats_rhmActionBarTypeChats = 0;

		public static final int RHMBackground[] = { 0x7f01003b };
		public static int RHMBackground_rhmBackgroundDrawable = 0;

		public static final int RHMBar[] = { 0x7f0100ce, 0x7f0100cf, 0x7f0100d0 };

		public static int RHMBar_bar_dark = 1;

		public static int RHMBar_bar_light = 0;

		public static int RHMBar_image_stroke = 2;

		public static final int RHMBroadcast[] = { 0x7f010078, 0x7f010079,
				0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e,
				0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083 };
		public static int RHMBroadcast_rhmBroadcastAdd = 2;
		public static int RHMBroadcast_rhmBroadcastDelete = 3;
		public static int RHMBroadcast_rhmBroadcastDetailText = 5;
		public static int RHMBroadcast_rhmBroadcastDetailTime = 4;
		public static int RHMBroadcast_rhmBroadcastFontColor = 1;
		public static int RHMBroadcast_rhmBroadcastItemBodyFontColor = 9;
		public static int RHMBroadcast_rhmBroadcastItemTickOne = 11;

		public static int RHMBroadcast_rhmBroadcastItemTimeFontColor = 10;

		public static int RHMBroadcast_rhmBroadcastItemTitleFontColor = 8;
		public static int RHMBroadcast_rhmBroadcastSearchForm = 6;
		public static int RHMBroadcast_rhmBroadcastSearchFormFontColor = 7;
		public static int RHMBroadcast_rhmBroadcastTop = 0;
		public static final int RHMButton[] = { 0x7f01003d };

		public static int RHMButton_rhmButtonSelector = 0;

		public static final int RHMChannelData[] = { 0x7f0100d1 };
		public static int RHMChannelData_channel_listing = 0;

		public static final int RHMChannelSettingRowView[] = { 0x7f0100c5,
				0x7f0100c6 };
		public static int RHMChannelSettingRowView_row_label = 1;
		public static int RHMChannelSettingRowView_row_type = 0;

		public static final int RHMChannels[] = { 0x7f01004a, 0x7f01004b,
				0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f };
		public static int RHMChannels_rhmChannelsChattingRight = 2;

		public static int RHMChannels_rhmChannelsEditFontColor = 1;

		public static int RHMChannels_rhmChannelsFlagButton = 5;
		public static int RHMChannels_rhmChannelsNew = 0;
		public static int RHMChannels_rhmChannelsOfficialButton = 4;
		public static int RHMChannels_rhmChannelsOfficialIcon = 3;
		public static final int RHMChatThread[] = { 0x7f01003f, 0x7f010040,
				0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
				0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049 };
		public static int RHMChatThread_rhmThreadBroadcast = 0;
		public static int RHMChatThread_rhmThreadBroadcastFontColor = 3;

		public static int RHMChatThread_rhmThreadButtonTakeActionBackground = 10;

		public static int RHMChatThread_rhmThreadButtonTakeActionFontColor = 9;

		public static int RHMChatThread_rhmThreadEditFontColor = 1;
		public static int RHMChatThread_rhmThreadFlagItemFontColor = 5;
		public static int RHMChatThread_rhmThreadSelect = 2;
		public static int RHMChatThread_rhmThreadThreadDeleteBG = 8;

		public static int RHMChatThread_rhmThreadThreadDeleteFontColor = 7;
		public static int RHMChatThread_rhmThreadThreadItemFontColor = 4;
		public static int RHMChatThread_rhmThreadTimeFontColor = 6;
		public static final int RHMChatting[] = { 0x7f010052, 0x7f010053,
				0x7f010054, 0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058,
				0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d,
				0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062,
				0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067,
				0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c,
				0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071,
				0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076 };
		public static int RHMChatting_rhmChattingFeatureAudio = 22;
		public static int RHMChatting_rhmChattingFeatureBackground = 26;

		public static int RHMChatting_rhmChattingFeatureBlankBackground = 15;

		public static int RHMChatting_rhmChattingFeatureCamera = 20;

		public static int RHMChatting_rhmChattingFeatureContact = 25;

		public static int RHMChatting_rhmChattingFeatureDelete = 30;
		public static int RHMChatting_rhmChattingFeatureDocument = 23;
		public static int RHMChatting_rhmChattingFeatureFontColor = 29;
		public static int RHMChatting_rhmChattingFeatureIndicator = 33;
		public static int RHMChatting_rhmChattingFeatureKeyboard = 31;
		public static int RHMChatting_rhmChattingFeatureLocation = 24;
		public static int RHMChatting_rhmChattingFeaturePhoto = 19;
		public static int RHMChatting_rhmChattingFeatureSelector = 28;
		public static int RHMChatting_rhmChattingFeatureSettingBackground = 14;
		public static int RHMChatting_rhmChattingFeatureVideo = 21;
		public static int RHMChatting_rhmChattingFormBackground = 27;
		public static int RHMChatting_rhmChattingHeader = 35;
		public static int RHMChatting_rhmChattingHeaderGroup = 36;
		public static int RHMChatting_rhmChattingInfoAddFriends = 3;
		public static int RHMChatting_rhmChattingInfoBackground = 12;
		public static int RHMChatting_rhmChattingInfoBackgroundDivider = 13;
		public static int RHMChatting_rhmChattingInfoBlock = 6;
		public static int RHMChatting_rhmChattingInfoCall = 2;
		public static int RHMChatting_rhmChattingInfoFontColor = 32;
		public static int RHMChatting_rhmChattingInfoLeave = 10;
		public static int RHMChatting_rhmChattingInfoMemo = 7;
		public static int RHMChatting_rhmChattingInfoNewGroup = 9;
		public static int RHMChatting_rhmChattingInfoNotificationOFF = 4;
		public static int RHMChatting_rhmChattingInfoNotificationON = 5;
		public static int RHMChatting_rhmChattingInfoPhotos = 8;
		public static int RHMChatting_rhmChattingInfoSettings = 11;
		public static int RHMChatting_rhmChattingRightCollapse = 1;
		public static int RHMChatting_rhmChattingRightExpand = 0;
		public static int RHMChatting_rhmChattingSendBG = 34;
		public static int RHMChatting_rhmChattingTabCollapse = 17;
		public static int RHMChatting_rhmChattingTabEmoticon = 18;
		public static int RHMChatting_rhmChattingTabExpand = 16;
		public static final int RHMCirclePageIndicator[] = { 0x7f0100a5,
				0x7f0100a6 };

		public static int RHMCirclePageIndicator_rhmIndicatorSelected = 0;

		public static int RHMCirclePageIndicator_rhmIndicatorUnSelected = 1;

		public static final int RHMContact[] = { 0x7f010088, 0x7f010089,
				0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e,
				0x7f01008f, 0x7f010090, 0x7f010091, 0x7f010092 };
		public static int RHMContact_rhmContactAdd = 6;
		public static int RHMContact_rhmContactFontColor = 8;
		public static int RHMContact_rhmContactFooter = 9;
		public static int RHMContact_rhmContactFooterButton = 10;

		public static int RHMContact_rhmContactItemBodyFontColor = 5;

		public static int RHMContact_rhmContactItemTitleFontColor = 4;

		public static int RHMContact_rhmContactSearchForm = 0;
		public static int RHMContact_rhmContactSearchFormDefault = 1;
		public static int RHMContact_rhmContactSearchFormFontColor = 2;
		public static int RHMContact_rhmContactSearchIndexFontColor = 3;
		public static int RHMContact_rhmContactSelector = 7;
		public static final int RHMFacebook[] = { 0x7f01003e };
		public static int RHMFacebook_rhmFacebookIcon = 0;

		public static final int RHMFontColor[] = { 0x7f01003c };

		public static int RHMFontColor_rhmFontColorDefault = 0;

		public static final int RHMGroup[] = { 0x7f010084, 0x7f010085,
				0x7f010086, 0x7f010087 };

		public static int RHMGroup_rhmGroupAdd = 1;
		public static int RHMGroup_rhmGroupDelete = 2;
		public static int RHMGroup_rhmGroupFontColor = 0;
		public static int RHMGroup_rhmGroupMemberFontColor = 3;
		public static final int RHMImageNotifSquare[] = { 0x7f0100d2 };

		public static int RHMImageNotifSquare_border = 0;

		public static final int RHMInputType[] = { 0x7f010077 };

		public static int RHMInputType_rhmInputDelete = 0;

		public static final int RHMListDivider[] = { 0x7f0100a9, 0x7f0100aa };

		public static int RHMListDivider_rhmListViewDivider = 0;

		public static int RHMListDivider_rhmListViewHeader = 1;

		public static final int RHMNotification[] = { 0x7f0100c7, 0x7f0100c8,
				0x7f0100c9, 0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd };
		public static int RHMNotification_notification_accept = 3;
		public static int RHMNotification_notification_chevron = 0;
		public static int RHMNotification_notification_flag_channel = 6;
		public static int RHMNotification_notification_flag_message = 5;
		public static int RHMNotification_notification_message = 1;
		public static int RHMNotification_notification_reject = 4;
		public static int RHMNotification_notification_subscriber = 2;
		public static final int RHMProfile[] = { 0x7f0100c0, 0x7f0100c1,
				0x7f0100c2 };
		public static int RHMProfile_rhmProfileClear = 1;
		public static int RHMProfile_rhmProfilePanel = 0;

		public static int RHMProfile_rhmProfileText = 2;

		public static final int RHMPromotion[] = { 0x7f010093, 0x7f010094,
				0x7f010095, 0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099,
				0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e,
				0x7f01009f, 0x7f0100a0, 0x7f0100a1, 0x7f0100a2, 0x7f0100a3,
				0x7f0100a4 };
		public static int RHMPromotion_rhmPromotionBannerBackground = 14;
		public static int RHMPromotion_rhmPromotionBannerIndicator = 15;

		public static int RHMPromotion_rhmPromotionDetail = 17;
		public static int RHMPromotion_rhmPromotionItemBodyFontColor = 3;
		public static int RHMPromotion_rhmPromotionItemCategoryDrawable = 8;

		public static int RHMPromotion_rhmPromotionItemDrawable = 5;

		public static int RHMPromotion_rhmPromotionItemHotDrawable = 6;

		public static int RHMPromotion_rhmPromotionItemNewDrawable = 9;
		public static int RHMPromotion_rhmPromotionItemSearchDrawable = 10;
		public static int RHMPromotion_rhmPromotionItemTabBackground = 12;

		public static int RHMPromotion_rhmPromotionItemTabFontColor = 11;
		public static int RHMPromotion_rhmPromotionItemTabSelector = 13;
		public static int RHMPromotion_rhmPromotionItemTimeFontColor = 4;
		public static int RHMPromotion_rhmPromotionItemTitleFontColor = 2;
		public static int RHMPromotion_rhmPromotionItemTopDrawable = 7;
		public static int RHMPromotion_rhmPromotionSearchForm = 0;
		public static int RHMPromotion_rhmPromotionSearchFormFontColor = 1;
		public static int RHMPromotion_rhmPromotionThumbnail = 16;
		public static final int RHMSetting[] = { 0x7f0100a7, 0x7f0100a8 };
		public static int RHMSetting_rhmSettingColorDefault = 0;

		public static int RHMSetting_rhmSettingColorSelected = 1;

		public static final int RHMShadow[] = { 0x7f0100d3 };

		public static int RHMShadow_shadow = 0;

		public static final int RHMSidebar[] = { 0x7f0100ba, 0x7f0100bb,
				0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf };

		public static int RHMSidebar_rhmSidebar = 0;

		public static int RHMSidebar_rhmSidebarDivider = 2;

		public static int RHMSidebar_rhmSidebarDividerList = 3;

		public static int RHMSidebar_rhmSidebarPromotion = 5;
		public static int RHMSidebar_rhmSidebarSelector = 1;
		public static int RHMSidebar_rhmSidebarText = 4;

		public static final int RHMSubscription[] = { 0x7f010050, 0x7f010051 };

		public static int RHMSubscription_rhmSubscriptionEditFontColor = 1;

		public static int RHMSubscription_rhmSubscriptionNew = 0;

		public static final int RHMToast[] = { 0x7f0100c3, 0x7f0100c4 };
		public static int RHMToast_rhmToastBackground = 0;
		public static int RHMToast_rhmToastIphoneBG = 1;
		public static final int RHMToggleButton[] = { 0x7f0100ab };

		public static int RHMToggleButton_rhmToggle = 0;

		public static final int RHM_Button[] = { 0x7f010025 };

		public static int RHM_Button_button_rhmFont = 0;

		public static final int RHM_EditText[] = { 0x7f010026 };

		public static int RHM_EditText_edittext_rhmFont = 0;

		public static final int RHM_TextView[] = { 0x7f010024 };

		public static int RHM_TextView_textview_rhmFont = 0;

		public static final int RoundedImageView[] = { 0x7f010027 };
		public static int RoundedImageView_corner_radius = 0;
		public static final int SwipeListView[] = { 0x7f0100d4, 0x7f0100d5,
				0x7f0100d6, 0x7f0100d7, 0x7f0100d8, 0x7f0100d9, 0x7f0100da,
				0x7f0100db, 0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df };
		public static int SwipeListView_swipeActionLeft = 8;
		public static int SwipeListView_swipeActionRight = 9;
		public static int SwipeListView_swipeAnimationTime = 1;
		public static int SwipeListView_swipeBackView = 6;
		public static int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
		public static int SwipeListView_swipeDrawableChecked = 10;
		public static int SwipeListView_swipeDrawableUnchecked = 11;
		public static int SwipeListView_swipeFrontView = 5;
		public static int SwipeListView_swipeMode = 7;
		public static int SwipeListView_swipeOffsetLeft = 2;
		public static int SwipeListView_swipeOffsetRight = 3;
		public static int SwipeListView_swipeOpenOnLongPress = 0;
		public static final int TitlePageIndicator[] = { 0x01010095,
				0x01010098, 0x010100d4, 0x7f0100e7, 0x7f0100f1, 0x7f0100f2,
				0x7f0100f3, 0x7f0100f4, 0x7f0100f5, 0x7f0100f6, 0x7f0100f7,
				0x7f0100f8, 0x7f0100f9, 0x7f0100fa, 0x7f0100fb };

		public static int TitlePageIndicator_android_background = 2;
		public static int TitlePageIndicator_android_textColor = 1;
		public static int TitlePageIndicator_android_textSize = 0;
		public static int TitlePageIndicator_clipPadding = 4;
		public static int TitlePageIndicator_footerColor = 5;
		public static int TitlePageIndicator_footerIndicatorHeight = 8;

		public static int TitlePageIndicator_footerIndicatorStyle = 7;

		public static int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;

		public static int TitlePageIndicator_footerLineHeight = 6;

		public static int TitlePageIndicator_footerPadding = 10;
		public static int TitlePageIndicator_linePosition = 11;
		public static int TitlePageIndicator_selectedBold = 12;
		public static int TitlePageIndicator_selectedColor = 3;

		public static int TitlePageIndicator_titlePadding = 13;
		public static int TitlePageIndicator_topPadding = 14;
		public static final int UnderlinePageIndicator[] = { 0x010100d4,
				0x7f0100e7, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe };
		public static int UnderlinePageIndicator_android_background = 0;
		public static int UnderlinePageIndicator_fadeDelay = 3;
		public static int UnderlinePageIndicator_fadeLength = 4;
		public static int UnderlinePageIndicator_fades = 2;

		public static int UnderlinePageIndicator_selectedColor = 1;

		public static final int ViewPagerIndicator[] = { 0x7f0100e0,
				0x7f0100e1, 0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5 };

		public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

		public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;

		public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;

		public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;

		public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;

		public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

		public static final int[] com_facebook_friend_picker_fragment = { 0x7f010007 };
	}
}
