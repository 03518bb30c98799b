package com.garrora.teachassist;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int color_333333 = 2131034160;
        public static int color_4e6bff = 2131034161;
        public static int color_999999 = 2131034163;
        public static int purple_200 = 2131034846;
        public static int purple_500 = 2131034847;
        public static int purple_700 = 2131034848;
        public static int teal_200 = 2131034869;
        public static int teal_700 = 2131034870;
        public static int white = 2131034873;

        private color() {}
    }

    public static final class drawable {
        public static int bg_button_primary = 2131165306;
        public static int common_shape_black_corner = 2131165323;
        public static int ic_album = 2131165331;
        public static int ic_back = 2131165333;
        public static int ic_camera = 2131165340;
        public static int ic_crop_back = 2131165348;
        public static int ic_crop_confirm = 2131165349;
        public static int ic_home_bg = 2131165355;
        public static int ic_launcher_background = 2131165358;
        public static int ic_launcher_foreground = 2131165359;
        public static int ic_left_top = 2131165360;
        public static int ic_left_under = 2131165361;
        public static int ic_light_off = 2131165362;
        public static int ic_network_error = 2131165371;
        public static int ic_privacy = 2131165372;
        public static int ic_right_top = 2131165376;
        public static int ic_right_under = 2131165377;
        public static int ic_rotate = 2131165378;
        public static int ic_share_history = 2131165382;
        public static int ic_take_photo = 2131165383;
        public static int privacy_bg = 2131165462;
        public static int shape_4e6bff_gradient_31_radius = 2131165472;
        public static int shape_red_10_radius = 2131165486;
        public static int shape_white_16_radius = 2131165500;
        public static int shape_white_20_radius = 2131165501;
        public static int share_icon = 2131165503;
        public static int splash_bg = 2131165504;

        private drawable() {}
    }

    public static final class id {
        public static int acceptBt = 2131230735;
        public static int appNameTextView = 2131230796;
        public static int icon = 2131230960;
        public static int logoImageView = 2131231051;
        public static int privacyPolicyText = 2131231163;
        public static int rejectBt = 2131231173;
        public static int titleTextView = 2131231340;

        private id() {}
    }

    public static final class layout {
        public static int activity_privacy_policy = 2131427360;
        public static int activity_splash = 2131427361;

        private layout() {}
    }

    public static final class mipmap {
        public static int app_icon = 2131558400;

        private mipmap() {}
    }

    public static final class string {
        public static int accept_and_go_on = 2131689499;
        public static int app_name = 2131689501;
        public static int camera_permission_des = 2131689518;
        public static int channel_name = 2131689520;
        public static int crop_tips = 2131689535;
        public static int enable_permission = 2131689538;
        public static int exit_app = 2131689542;
        public static int gallery_file_permission_des = 2131689546;
        public static int image_sync_to_gallery = 2131689559;
        public static int lean_dark = 2131689564;
        public static int loading_network_error = 2131689565;
        public static int open_audio_permission = 2131689667;
        public static int open_camera_permission = 2131689668;
        public static int open_read_write_permission = 2131689671;
        public static int privacy = 2131689677;
        public static int privacy_policy_text = 2131689678;
        public static int privacy_policy_title = 2131689679;
        public static int privacy_tips = 2131689680;
        public static int reject = 2131689689;
        public static int tips = 2131689948;
        public static int user_protocol = 2131689954;
        public static int video_sync_to_gallery = 2131689955;

        private string() {}
    }

    public static final class style {
        public static int LaunchTheme = 2131755299;
        public static int Theme_TeachAssist = 2131755641;
        public static int Theme_TeachAssist_NoActionBar = 2131755642;
        public static int Theme_Teachassist = 2131755643;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;
        public static int network_security_config = 2131886083;

        private xml() {}
    }
}
