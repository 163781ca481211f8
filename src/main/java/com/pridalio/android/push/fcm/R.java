package com.pridalio.android.push.fcm;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize = 2130968697;
        public static final int circleCrop = 2130968741;
        public static final int colorScheme = 2130968779;
        public static final int font = 2130968970;
        public static final int fontProviderAuthority = 2130968972;
        public static final int fontProviderCerts = 2130968973;
        public static final int fontProviderFetchStrategy = 2130968974;
        public static final int fontProviderFetchTimeout = 2130968975;
        public static final int fontProviderPackage = 2130968976;
        public static final int fontProviderQuery = 2130968977;
        public static final int fontStyle = 2130968978;
        public static final int fontWeight = 2130968980;
        public static final int imageAspectRatio = 2130969018;
        public static final int imageAspectRatioAdjust = 2130969019;
        public static final int scopeUris = 2130969297;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 2131099742;
        public static final int common_google_signin_btn_text_dark_default = 2131099743;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099744;
        public static final int common_google_signin_btn_text_dark_focused = 2131099745;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099746;
        public static final int common_google_signin_btn_text_light = 2131099747;
        public static final int common_google_signin_btn_text_light_default = 2131099748;
        public static final int common_google_signin_btn_text_light_disabled = 2131099749;
        public static final int common_google_signin_btn_text_light_focused = 2131099750;
        public static final int common_google_signin_btn_text_light_pressed = 2131099751;
        public static final int common_google_signin_btn_tint = 2131099752;
        public static final int notification_action_color_filter = 2131099933;
        public static final int notification_icon_bg_color = 2131099934;
        public static final int primary_text_default_material_dark = 2131099943;
        public static final int ripple_material_light = 2131099964;
        public static final int secondary_text_default_material_dark = 2131099966;
        public static final int secondary_text_default_material_light = 2131099967;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131165286;
        public static final int compat_button_inset_vertical_material = 2131165287;
        public static final int compat_button_padding_horizontal_material = 2131165288;
        public static final int compat_button_padding_vertical_material = 2131165289;
        public static final int compat_control_corner_material = 2131165290;
        public static final int notification_action_icon_size = 2131165539;
        public static final int notification_action_text_size = 2131165540;
        public static final int notification_big_circle_margin = 2131165541;
        public static final int notification_content_margin_start = 2131165542;
        public static final int notification_large_icon_height = 2131165543;
        public static final int notification_large_icon_width = 2131165544;
        public static final int notification_main_column_padding_top = 2131165545;
        public static final int notification_media_narrow_margin = 2131165546;
        public static final int notification_right_icon_size = 2131165547;
        public static final int notification_right_side_padding_top = 2131165548;
        public static final int notification_small_icon_background_padding = 2131165549;
        public static final int notification_small_icon_size_as_large = 2131165550;
        public static final int notification_subtext_size = 2131165551;
        public static final int notification_top_pad = 2131165552;
        public static final int notification_top_pad_large_text = 2131165553;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 2131230900;
        public static final int common_google_signin_btn_icon_dark = 2131230901;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230902;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230903;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230904;
        public static final int common_google_signin_btn_icon_disabled = 2131230905;
        public static final int common_google_signin_btn_icon_light = 2131230906;
        public static final int common_google_signin_btn_icon_light_focused = 2131230907;
        public static final int common_google_signin_btn_icon_light_normal = 2131230908;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230909;
        public static final int common_google_signin_btn_text_dark = 2131230910;
        public static final int common_google_signin_btn_text_dark_focused = 2131230911;
        public static final int common_google_signin_btn_text_dark_normal = 2131230912;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230913;
        public static final int common_google_signin_btn_text_disabled = 2131230914;
        public static final int common_google_signin_btn_text_light = 2131230915;
        public static final int common_google_signin_btn_text_light_focused = 2131230916;
        public static final int common_google_signin_btn_text_light_normal = 2131230917;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230918;
        public static final int googleg_disabled_color_18 = 2131230932;
        public static final int googleg_standard_color_18 = 2131230933;
        public static final int notification_action_background = 2131231198;
        public static final int notification_bg = 2131231199;
        public static final int notification_bg_low = 2131231200;
        public static final int notification_bg_low_normal = 2131231201;
        public static final int notification_bg_low_pressed = 2131231202;
        public static final int notification_bg_normal = 2131231203;
        public static final int notification_bg_normal_pressed = 2131231204;
        public static final int notification_icon_background = 2131231205;
        public static final int notification_template_icon_bg = 2131231206;
        public static final int notification_template_icon_low_bg = 2131231207;
        public static final int notification_tile_bg = 2131231208;
        public static final int notify_panel_notification_icon_bg = 2131231209;
    }

    public static final class id {
        private id() {}

        public static final int action_container = 2131361859;
        public static final int action_divider = 2131361861;
        public static final int action_image = 2131361862;
        public static final int action_text = 2131361871;
        public static final int actions = 2131361872;
        public static final int adjust_height = 2131361878;
        public static final int adjust_width = 2131361879;
        public static final int async = 2131361910;
        public static final int auto = 2131361912;
        public static final int blocking = 2131361924;
        public static final int chronometer = 2131362035;
        public static final int dark = 2131362074;
        public static final int forever = 2131362163;
        public static final int icon = 2131362209;
        public static final int icon_group = 2131362212;
        public static final int icon_only = 2131362213;
        public static final int info = 2131362229;
        public static final int italic = 2131362237;
        public static final int light = 2131362282;
        public static final int line1 = 2131362283;
        public static final int line3 = 2131362284;
        public static final int none = 2131362402;
        public static final int normal = 2131362403;
        public static final int notification_background = 2131362408;
        public static final int notification_main_column = 2131362409;
        public static final int notification_main_column_container = 2131362410;
        public static final int right_icon = 2131362534;
        public static final int right_side = 2131362535;
        public static final int standard = 2131362634;
        public static final int text = 2131362684;
        public static final int text2 = 2131362685;
        public static final int time = 2131362724;
        public static final int title = 2131362727;
        public static final int wide = 2131362820;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131427332;
        public static final int google_play_services_version = 2131427336;
        public static final int status_bar_notification_info_maxnum = 2131427356;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131558602;
        public static final int notification_action_tombstone = 2131558603;
        public static final int notification_template_custom_big = 2131558604;
        public static final int notification_template_icon_group = 2131558605;
        public static final int notification_template_part_chronometer = 2131558606;
        public static final int notification_template_part_time = 2131558607;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_enable_button = 2131886299;
        public static final int common_google_play_services_enable_text = 2131886300;
        public static final int common_google_play_services_enable_title = 2131886301;
        public static final int common_google_play_services_install_button = 2131886302;
        public static final int common_google_play_services_install_text = 2131886303;
        public static final int common_google_play_services_install_title = 2131886304;
        public static final int common_google_play_services_notification_channel_name = 2131886305;
        public static final int common_google_play_services_notification_ticker = 2131886306;
        public static final int common_google_play_services_unknown_issue = 2131886307;
        public static final int common_google_play_services_unsupported_text = 2131886308;
        public static final int common_google_play_services_update_button = 2131886309;
        public static final int common_google_play_services_update_text = 2131886310;
        public static final int common_google_play_services_update_title = 2131886311;
        public static final int common_google_play_services_updating_text = 2131886312;
        public static final int common_google_play_services_wear_update_text = 2131886313;
        public static final int common_open_on_phone = 2131886314;
        public static final int common_signin_button_text = 2131886315;
        public static final int common_signin_button_text_long = 2131886316;
        public static final int fcm_fallback_notification_channel_label = 2131886376;
        public static final int status_bar_notification_info_overflow = 2131886646;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131952039;
        public static final int TextAppearance_Compat_Notification_Info = 2131952040;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131952041;
        public static final int TextAppearance_Compat_Notification_Time = 2131952042;
        public static final int TextAppearance_Compat_Notification_Title = 2131952043;
        public static final int Widget_Compat_NotificationActionContainer = 2131952277;
        public static final int Widget_Compat_NotificationActionText = 2131952278;
    }

    public static final class styleable {
        private styleable() {}

        public static final int FontFamily[] = {
            2130968972, 2130968973, 2130968974, 2130968975,
            2130968976, 2130968977
        };

        public static final int FontFamilyFont[] = {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130968970, 2130968978, 2130968979,
            2130968980, 2130969518
        };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView[] = {
            2130968741, 2130969018, 2130969019
        };

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton[] = {
            2130968697, 2130968779, 2130969297
        };

        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
