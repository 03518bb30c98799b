package com.garrora.teachassist.core;

public final class R {
    private R() {}

    public static final class anim {
        public static int common_alpha_enter = 2130771992;
        public static int common_alpha_exit = 2130771993;

        private anim() {}
    }

    public static final class attr {
        public static int blurRadius = 2130903154;
        public static int downsampleFactor = 2130903409;
        public static int updateInterval = 2130904188;

        private attr() {}
    }

    public static final class color {
        public static int black = 2131034145;
        public static int color_333333 = 2131034160;
        public static int color_4e6bff = 2131034161;
        public static int color_664e6bff = 2131034162;
        public static int color_999999 = 2131034163;
        public static int purple_200 = 2131034846;
        public static int purple_500 = 2131034847;
        public static int purple_700 = 2131034848;
        public static int tab_text_color_selector = 2131034861;
        public static int teal_200 = 2131034869;
        public static int teal_700 = 2131034870;
        public static int white = 2131034873;

        private color() {}
    }

    public static final class drawable {
        public static int bg_button_primary = 2131165306;
        public static int bg_class_invoke_dialog = 2131165307;
        public static int bg_correction_tab = 2131165308;
        public static int bg_essay_correcting = 2131165309;
        public static int common_anim_loading = 2131165318;
        public static int common_loading_1 = 2131165319;
        public static int common_loading_2 = 2131165320;
        public static int common_loading_3 = 2131165321;
        public static int common_loading_4 = 2131165322;
        public static int common_shape_black_corner = 2131165323;
        public static int correction_icon_focus_finish = 2131165324;
        public static int correction_icon_focusing = 2131165325;
        public static int ic_album = 2131165331;
        public static int ic_back = 2131165333;
        public static int ic_camera = 2131165340;
        public static int ic_close = 2131165343;
        public static int ic_close1 = 2131165344;
        public static int ic_correct_fail = 2131165345;
        public static int ic_correct_finish = 2131165346;
        public static int ic_correcting = 2131165347;
        public static int ic_crop_back = 2131165348;
        public static int ic_crop_confirm = 2131165349;
        public static int ic_delete = 2131165350;
        public static int ic_empty = 2131165351;
        public static int ic_essay_recognition_fail_left = 2131165352;
        public static int ic_essay_recognition_fail_right = 2131165353;
        public static int ic_fail = 2131165354;
        public static int ic_home_bg = 2131165355;
        public static int ic_indicator_select = 2131165356;
        public static int ic_left_top = 2131165360;
        public static int ic_left_under = 2131165361;
        public static int ic_light_off = 2131165362;
        public static int ic_light_on = 2131165363;
        public static int ic_network_error = 2131165371;
        public static int ic_privacy = 2131165372;
        public static int ic_recognition_fail_left = 2131165373;
        public static int ic_recognition_fail_right = 2131165374;
        public static int ic_right_arrow = 2131165375;
        public static int ic_right_top = 2131165376;
        public static int ic_right_under = 2131165377;
        public static int ic_rotate = 2131165378;
        public static int ic_search = 2131165379;
        public static int ic_selected = 2131165381;
        public static int ic_share_history = 2131165382;
        public static int ic_take_photo = 2131165383;
        public static int ic_upload_sample1 = 2131165384;
        public static int ic_upload_sample2 = 2131165385;
        public static int ic_upload_sample3 = 2131165386;
        public static int ic_upload_sample_des = 2131165387;
        public static int image_bg_unselect = 2131165388;
        public static int privacy_bg = 2131165462;
        public static int selector_confirm_bg = 2131165463;
        public static int shape_334e6bff_31_radius = 2131165469;
        public static int shape_4dffffff_stroke = 2131165470;
        public static int shape_4e6bff_gradient_10_radius = 2131165471;
        public static int shape_4e6bff_gradient_31_radius = 2131165472;
        public static int shape_4e6bff_oval = 2131165473;
        public static int shape_66000000_12_radius = 2131165474;
        public static int shape_66000000_20_radius = 2131165475;
        public static int shape_66000000_56_radius = 2131165476;
        public static int shape_664e6bff_31_radius = 2131165477;
        public static int shape_assignment_item_bg = 2131165478;
        public static int shape_assignment_item_text_color = 2131165479;
        public static int shape_blue_button_bg = 2131165480;
        public static int shape_delete_button_bg = 2131165481;
        public static int shape_e6ebff_12_radius = 2131165482;
        public static int shape_f7f8fa_10_radius = 2131165483;
        public static int shape_gray_button_bg = 2131165484;
        public static int shape_item_divider_horizontal = 2131165485;
        public static int shape_red_10_radius = 2131165486;
        public static int shape_selected_bg = 2131165487;
        public static int shape_student_item_bg = 2131165488;
        public static int shape_white_16_radius = 2131165500;
        public static int shape_white_20_radius = 2131165501;
        public static int shape_white_half_16_radius = 2131165502;
        public static int share_icon = 2131165503;
        public static int splash_bg = 2131165504;

        private drawable() {}
    }

    public static final class id {
        public static int acceptBt = 2131230735;
        public static int appNameTextView = 2131230796;
        public static int back = 2131230804;
        public static int badgeText = 2131230805;
        public static int bg = 2131230810;
        public static int bottomBar = 2131230813;
        public static int bottom_layout = 2131230814;
        public static int btnCancel = 2131230818;
        public static int btnClose = 2131230819;
        public static int btnConfirm = 2131230820;
        public static int btnCreate = 2131230821;
        public static int btnCreateNew = 2131230822;
        public static int btnDelete = 2131230823;
        public static int btnNegative = 2131230824;
        public static int btnNext = 2131230825;
        public static int btnOk = 2131230826;
        public static int btnPositive = 2131230827;
        public static int btn_retry = 2131230828;
        public static int close = 2131230849;
        public static int confirm = 2131230854;
        public static int container = 2131230856;
        public static int copy = 2131230861;
        public static int correction_textview = 2131230862;
        public static int des = 2131230876;
        public static int essaySetting = 2131230908;
        public static int etSearch = 2131230909;
        public static int frameBox = 2131230940;
        public static int framelayout = 2131230941;
        public static int goSetting = 2131230946;
        public static int icon = 2131230960;
        public static int imageListLayout = 2131230966;
        public static int imageRecycler = 2131230967;
        public static int imageSortLayout = 2131230968;
        public static int imageView = 2131230969;
        public static int indicatorReviewed = 2131230981;
        public static int indicatorUnreviewed = 2131230982;
        public static int ivBack = 2131230988;
        public static int ivGalleryImage = 2131230989;
        public static int ivIcon = 2131230990;
        public static int ivImage = 2131230991;
        public static int ivLoading = 2131230992;
        public static int ivSample1 = 2131230993;
        public static int ivSample2 = 2131230994;
        public static int ivSample3 = 2131230995;
        public static int ivSearchIcon = 2131230996;
        public static int ivStatus = 2131230997;
        public static int iv_album = 2131230998;
        public static int iv_error = 2131231005;
        public static int iv_light = 2131231007;
        public static int iv_light_above = 2131231008;
        public static int iv_shutter = 2131231014;
        public static int leftImg = 2131231024;
        public static int line = 2131231027;
        public static int line1 = 2131231028;
        public static int llReviewed = 2131231033;
        public static int llUnreviewed = 2131231034;
        public static int logoImageView = 2131231051;
        public static int overlay = 2131231143;
        public static int permissionsLayout = 2131231156;
        public static int permissionsLayoutStub = 2131231157;
        public static int preview_view = 2131231162;
        public static int privacyPolicyText = 2131231163;
        public static int progressBar = 2131231164;
        public static int recyclerView = 2131231171;
        public static int referenceLine = 2131231172;
        public static int rejectBt = 2131231173;
        public static int requestPermission = 2131231175;
        public static int rightImg = 2131231178;
        public static int rlCommonLoading = 2131231182;
        public static int rotate = 2131231198;
        public static int searchContainer = 2131231213;
        public static int search_type = 2131231223;
        public static int selectStu = 2131231225;
        public static int share = 2131231255;
        public static int styleDes = 2131231287;
        public static int submit = 2131231289;
        public static int tabContainer = 2131231291;
        public static int take_photo_layout = 2131231306;
        public static int thumb = 2131231336;
        public static int title = 2131231338;
        public static int titleTextView = 2131231340;
        public static int toolbar = 2131231343;
        public static int tvAssignmentName = 2131231355;
        public static int tvDescription = 2131231356;
        public static int tvHistory = 2131231357;
        public static int tvLeanText = 2131231358;
        public static int tvLoadMore = 2131231359;
        public static int tvMainText = 2131231360;
        public static int tvMessage = 2131231361;
        public static int tvOrder = 2131231362;
        public static int tvReviewed = 2131231363;
        public static int tvStudentName = 2131231364;
        public static int tvSubText = 2131231365;
        public static int tvTitle = 2131231366;
        public static int tvUnreviewed = 2131231367;
        public static int tv_cancel = 2131231370;
        public static int tv_choose_file = 2131231373;
        public static int tv_choose_photo = 2131231374;
        public static int tv_error_title = 2131231391;
        public static int tv_take_photo = 2131231413;
        public static int tv_tips = 2131231421;
        public static int typeName = 2131231423;
        public static int view_focus = 2131231432;
        public static int webView = 2131231441;

        private id() {}
    }

    public static final class layout {
        public static int activity_album = 2131427356;
        public static int activity_crop_photo = 2131427357;
        public static int activity_essay_correct = 2131427358;
        public static int activity_homework = 2131427359;
        public static int activity_privacy_policy = 2131427360;
        public static int activity_splash = 2131427361;
        public static int activity_take_photo = 2131427362;
        public static int activity_web_view = 2131427363;
        public static int common_layout_loading = 2131427364;
        public static int dialog_bottom_media = 2131427381;
        public static int dialog_class_invoke = 2131427382;
        public static int dialog_common_alert = 2131427383;
        public static int dialog_confirm = 2131427384;
        public static int dialog_empty_homework = 2131427385;
        public static int dialog_essay_submit = 2131427386;
        public static int dialog_image_illegal = 2131427387;
        public static int dialog_image_ocr_fail = 2131427388;
        public static int dialog_upload_sample = 2131427389;
        public static int item_album_image = 2131427390;
        public static int item_correction_student = 2131427391;
        public static int item_drag_image = 2131427392;
        public static int item_homework = 2131427393;
        public static int item_load_more = 2131427394;
        public static int item_style = 2131427395;
        public static int layout_class_invite_tips = 2131427396;
        public static int layout_drag_sort_imageview = 2131427397;
        public static int layout_error_page = 2131427398;
        public static int layout_permission_hint = 2131427399;
        public static int widget_correction_tab = 2131427486;
        public static int widget_empty_homework = 2131427487;
        public static int widget_homework_selector = 2131427488;

        private layout() {}
    }

    public static final class string {
        public static int accept_and_go_on = 2131689499;
        public static int app_name = 2131689501;
        public static int back_class_page = 2131689503;
        public static int camera_dark_tips = 2131689517;
        public static int camera_permission_des = 2131689518;
        public static int cancel = 2131689519;
        public static int check_correct_report = 2131689524;
        public static int complete_correct = 2131689526;
        public static int confirm = 2131689527;
        public static int confirm_and_submit = 2131689528;
        public static int copy_text = 2131689529;
        public static int correct_image_tips = 2131689530;
        public static int correct_limit_tips = 2131689531;
        public static int correction_requirement = 2131689532;
        public static int correction_requirement_des = 2131689533;
        public static int create_homework = 2131689534;
        public static int crop_tips = 2131689535;
        public static int current_select_student = 2131689536;
        public static int delete_image = 2131689537;
        public static int enable_permission = 2131689538;
        public static int essay_correct = 2131689541;
        public static int exit_app = 2131689542;
        public static int gallery_file_permission_des = 2131689546;
        public static int goto_invite = 2131689547;
        public static int goto_upload = 2131689548;
        public static int homework_correct = 2131689550;
        public static int homework_in_rect_tips = 2131689551;
        public static int homework_not_submitted_tips = 2131689552;
        public static int homework_not_upload_tips = 2131689553;
        public static int i_know = 2131689554;
        public static int image_illegal = 2131689556;
        public static int image_item_description = 2131689557;
        public static int image_recognition_fail_tips = 2131689558;
        public static int image_sync_to_gallery = 2131689559;
        public static int invite_tips = 2131689560;
        public static int invoke_des = 2131689561;
        public static int invoke_title = 2131689562;
        public static int loading_network_error = 2131689565;
        public static int next_student = 2131689666;
        public static int open_audio_permission = 2131689667;
        public static int open_camera_permission = 2131689668;
        public static int open_file_permission = 2131689669;
        public static int open_gallery_permission = 2131689670;
        public static int open_read_write_permission = 2131689671;
        public static int privacy = 2131689677;
        public static int privacy_policy_text = 2131689678;
        public static int privacy_policy_title = 2131689679;
        public static int privacy_tips = 2131689680;
        public static int reject = 2131689689;
        public static int submit_fail = 2131689792;
        public static int take_photo_essay_tips = 2131689793;
        public static int take_photo_tips = 2131689794;
        public static int take_photo_tips2 = 2131689795;
        public static int tips = 2131689948;
        public static int unselect_student = 2131689950;
        public static int upload_homework_and_answer = 2131689951;
        public static int upload_sample = 2131689952;
        public static int upload_sample_des = 2131689953;
        public static int user_protocol = 2131689954;
        public static int video_sync_to_gallery = 2131689955;

        private string() {}
    }

    public static final class style {
        public static int Animation_Translucent = 2131755019;
        public static int LaunchTheme = 2131755299;
        public static int Theme_TeachAssist = 2131755641;
        public static int Theme_TeachAssist_NoActionBar = 2131755642;
        public static int popupDialog = 2131756134;

        private style() {}
    }

    public static final class styleable {
        public static int[] BlurView = {2130903154, 2130903409, 2130904188};
        public static int BlurView_blurRadius = 0;
        public static int BlurView_downsampleFactor = 1;
        public static int BlurView_updateInterval = 2;

        private styleable() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;
        public static int network_security_config = 2131886083;

        private xml() {}
    }
}
