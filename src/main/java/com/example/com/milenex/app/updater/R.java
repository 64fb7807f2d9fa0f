package com.example.com.milenex.app.updater;

public final class R {
    public static final class dimen {
        public static int toast_button_min_height=2131296256;
        public static int toast_content_margin_bottom=2131296264;
        public static int toast_content_padding=2131296263;
        public static int toast_corner=2131296259;
        public static int toast_corner_zero=2131296260;
        public static int toast_radius=2131296258;
        public static int toast_stroke=2131296257;
        public static int toast_title_min_height=2131296262;
        public static int toast_title_padding=2131296261;
    }
    public static final class drawable {
        public static int ic_launcher=2130837966;
        public static int rhm_toast_button_left_background=2130838675;
        public static int rhm_toast_button_right_background=2130838677;
        public static int rhm_toast_corner=2130838680;
        public static int toast_black=2130839007;
        public static int toast_white=2130839006;
    }
    public static final class id {
        public static int version_back=2131559213;
        public static int version_check=2131559211;
        public static int version_check_text=2131559212;
        public static int version_content=2131559210;
        public static int version_title=2131559209;
        public static int version_update=2131559214;
    }
    public static final class color {
        public static int toast_button_area=2131361797;
        public static int toast_button_selected=2131361793;
        public static int toast_button_stroke=2131361794;
        public static int toast_button_text=2131361798;
        public static int toast_button_unselected=2131361792;
        public static int toast_edittext_stroke=2131361795;
        public static int toast_view_background=2131361796;
    }
    public static final class layout {
        public static int ui_toast_version=2130903300;
    }
    public static final class string {
        public static int app_check_update_timeout=2131165185;
        public static int app_code=2131165187;
        public static int app_name=2131165188;
        public static int app_version_check_button=2131165191;
        public static int app_version_left_button=2131165189;
        public static int app_version_right_button=2131165190;
        public static int check_update_link=2131165184;
        public static int check_update_version_threshold=2131165186;
    }
    public static final class style {
        public static int AppBaseTheme=2131230720;
        public static int AppTheme=2131230721;
        public static int check_version_dialog=2131230722;
        public static int ToastButton=2131230725;
        public static int ToastButtonLeft=2131230726;
        public static int ToastButtonRight=2131230727;
        public static int ToastContent=2131230724;
        public static int ToastTitle=2131230723;
    }
}
