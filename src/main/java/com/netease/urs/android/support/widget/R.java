package com.netease.urs.android.support.widget;

public final class R {
    public static final class array {
        public static final int gplus_colors=2131689477;
    }
    public static final class attr {
        public static final int border_color=2130772329;
        public static final int border_width=2130772328;
        public static final int corner_radius=2130772327;
        public static final int cpbStyle=2130772195;
        public static final int cpb_rotation_speed=2130772202;
        public static final int cpb_max_sweep_angle=2130772200;
        public static final int cpb_min_sweep_angle=2130772199;
        public static final int cpb_stroke_width=2130772198;
        public static final int cpb_sweep_speed=2130772201;
        public static final int is_oval=2130772332;
        public static final int mutate_background=2130772330;
        public static final int cpb_color=2130772196;
        public static final int oval=2130772333;
        public static final int pb_borderWidth=2130772301;
        public static final int pb_progressColor=2130772297;
        public static final int pb_progressSize=2130772296;
        public static final int pb_text=2130772300;
        public static final int pb_textColor=2130772299;
        public static final int pb_textSize=2130772298;
        public static final int round_background=2130772331;
        public static final int cpb_colors=2130772197;
        public static final int spb_background=2130772362;
        public static final int spb_color=2130772350;
        public static final int spb_colors=2130772360;
        public static final int spb_generate_background_with_colors=2130772363;
        public static final int spb_gradients=2130772364;
        public static final int spb_interpolator=2130772357;
        public static final int spb_mirror_mode=2130772359;
        public static final int spb_speed=2130772354;
        public static final int spbStyle=2130772349;
        public static final int spb_stroke_separator_length=2130772352;
        public static final int spb_stroke_width=2130772351;
        public static final int spb_sections_count=2130772353;
        public static final int spb_progressiveStart_activated=2130772361;
        public static final int spb_progressiveStart_speed=2130772355;
        public static final int spb_progressiveStop_speed=2130772356;
        public static final int spb_reversed=2130772358;
    }
    public static final class bool {
        public static final int spb_default_mirror_mode=2131492869;
        public static final int spb_default_progressiveStart_activated=2131492870;
        public static final int spb_default_reversed=2131492871;
    }
    public static final class color {
        public static final int black=2131623948;
        public static final int cpb_default_color=2131624025;
        public static final int dark_text_disabled=2131624026;
        public static final int dark_text_primary=2131624027;
        public static final int dark_text_secondary=2131624028;
        public static final int gplus_color_1=2131624072;
        public static final int gplus_color_2=2131624073;
        public static final int gplus_color_3=2131624074;
        public static final int gplus_color_4=2131624075;
        public static final int light_text_disabled=2131624082;
        public static final int light_text_primary=2131624083;
        public static final int light_text_secondary=2131624084;
        public static final int spb_default_color=2131624209;
        public static final int ursColorPrimary=2131624238;
        public static final int ursColorSecondary=2131624239;
        public static final int ursListDivider=2131624240;
        public static final int ursTextColorPrimary=2131624241;
        public static final int ursTextColorSecondary=2131624242;
        public static final int ursWindowBackground=2131624243;
        public static final int ursWindowText=2131624244;
        public static final int ursWindowTextSecondary=2131624245;
        public static final int white=2131624266;
    }
    public static final class dimen {
        public static final int cpb_default_stroke_width=2131296486;
        public static final int icon_size_l=2131296319;
        public static final int icon_size_m=2131296320;
        public static final int icon_size_s=2131296321;
        public static final int icon_size_xl=2131296322;
        public static final int icon_size_xs=2131296323;
        public static final int icon_size_xxl=2131296324;
        public static final int icon_size_xxs=2131296325;
        public static final int space_l=2131296256;
        public static final int space_m=2131296257;
        public static final int space_s=2131296258;
        public static final int space_xl=2131296259;
        public static final int space_xs=2131296260;
        public static final int space_xxl=2131296261;
        public static final int space_xxs=2131296262;
        public static final int spb_default_stroke_separator_length=2131296804;
        public static final int spb_default_stroke_width=2131296805;
        public static final int text_size_l=2131296263;
        public static final int text_size_m=2131296264;
        public static final int text_size_s=2131296265;
        public static final int text_size_xl=2131296266;
        public static final int text_size_xs=2131296267;
        public static final int text_size_xxl=2131296268;
        public static final int text_size_xxs=2131296269;
        public static final int thumbnail_l=2131296327;
        public static final int thumbnail_m=2131296328;
        public static final int thumbnail_s=2131296329;
        public static final int thumbnail_xl=2131296330;
        public static final int thumbnail_xs=2131296331;
        public static final int thumbnail_xxl=2131296332;
        public static final int thumbnail_xxs=2131296333;
        public static final int urs_titlebar_height=2131296334;
    }
    public static final class drawable {
        public static final int list_row_0=2130838349;
        public static final int list_row_1=2130838350;
        public static final int list_row_10=2130838351;
        public static final int urs_btn=2130838251;
        public static final int urs_btn_0=2130838252;
        public static final int urs_btn_1=2130838253;
        public static final int urs_btn_10=2130838254;
        public static final int urs_list_row=2130838255;
    }
    public static final class id {
        public static final int spb_interpolator_accelerate=2131755108;
        public static final int spb_interpolator_acceleratedecelerate=2131755109;
        public static final int spb_interpolator_decelerate=2131755110;
        public static final int spb_interpolator_linear=2131755111;
    }
    public static final class integer {
        public static final int cpb_default_max_sweep_angle=2131558408;
        public static final int cpb_default_min_sweep_angle=2131558409;
        public static final int spb_default_interpolator=2131558412;
        public static final int spb_default_sections_count=2131558413;
    }
    public static final class string {
        public static final int cpb_default_rotation_speed=2131361942;
        public static final int cpb_default_sweep_speed=2131361943;
        public static final int spb_default_speed=2131362309;
        public static final int wdp=2131361819;
    }
    public static final class style {
        public static final int CPB=2131427371;
        public static final int SPB=2131427374;
        public static final int Theme_CircularProgressBarDefaults=2131427382;
        public static final int Theme_SmoothProgressBarDefaults=2131427383;
        public static final int URSCircularProgressBar=2131427384;
        public static final int URSSmoothProgressBar=2131427385;
        public static final int URS=2131427666;
        public static final int URS_Button=2131427667;
        public static final int URS_Button_Primary=2131427668;
        public static final int URS_Button_Progress=2131427669;
        public static final int URS_Button_Secondary=2131427670;
        public static final int URS_List=2131427671;
        public static final int URS_List_Row=2131427672;
        public static final int URS_Titlebar=2131427673;
        public static final int URS_Titlebar_Text=2131427674;
        public static final int URS_Window=2131427675;
        public static final int URS_Window_Text=2131427676;
        public static final int URS_Window_Text_Secondary=2131427677;
    }
    public static final class styleable {
        public static final int[] CircularProgressBar = {
            2130772195, 2130772196, 2130772197, 2130772198,
            2130772199, 2130772200, 2130772201, 2130772202
        };
        public static final int CircularProgressBar_cpbStyle = 0;
        public static final int CircularProgressBar_cpb_color = 1;
        public static final int CircularProgressBar_cpb_colors = 2;
        public static final int CircularProgressBar_cpb_max_sweep_angle = 5;
        public static final int CircularProgressBar_cpb_min_sweep_angle = 4;
        public static final int CircularProgressBar_cpb_rotation_speed = 7;
        public static final int CircularProgressBar_cpb_stroke_width = 3;
        public static final int CircularProgressBar_cpb_sweep_speed = 6;
        public static final int[] ProgressButton = {
            2130772296, 2130772297, 2130772298, 2130772299,
            2130772300, 2130772301
        };
        public static final int ProgressButton_pb_borderWidth = 5;
        public static final int ProgressButton_pb_progressColor = 1;
        public static final int ProgressButton_pb_progressSize = 0;
        public static final int ProgressButton_pb_text = 4;
        public static final int ProgressButton_pb_textColor = 3;
        public static final int ProgressButton_pb_textSize = 2;
        public static final int[] RoundedImageView = {
            16843037, 16843038, 2130772327, 2130772328,
            2130772329, 2130772330, 2130772331, 2130772332,
            2130772333
        };
        public static final int RoundedImageView_android_adjustViewBounds = 1;
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 4;
        public static final int RoundedImageView_border_width = 3;
        public static final int RoundedImageView_corner_radius = 2;
        public static final int RoundedImageView_is_oval = 7;
        public static final int RoundedImageView_mutate_background = 5;
        public static final int RoundedImageView_oval = 8;
        public static final int RoundedImageView_round_background = 6;
        public static final int[] SmoothProgressBar = {
            2130772349, 2130772350, 2130772351, 2130772352,
            2130772353, 2130772354, 2130772355, 2130772356,
            2130772357, 2130772358, 2130772359, 2130772360,
            2130772361, 2130772362, 2130772363, 2130772364
        };
        public static final int SmoothProgressBar_spb_background = 13;
        public static final int SmoothProgressBar_spb_color = 1;
        public static final int SmoothProgressBar_spb_colors = 11;
        public static final int SmoothProgressBar_spb_generate_background_with_colors = 14;
        public static final int SmoothProgressBar_spb_gradients = 15;
        public static final int SmoothProgressBar_spb_interpolator = 8;
        public static final int SmoothProgressBar_spb_mirror_mode = 10;
        public static final int SmoothProgressBar_spb_progressiveStart_activated = 12;
        public static final int SmoothProgressBar_spb_progressiveStart_speed = 6;
        public static final int SmoothProgressBar_spb_progressiveStop_speed = 7;
        public static final int SmoothProgressBar_spb_reversed = 9;
        public static final int SmoothProgressBar_spb_sections_count = 4;
        public static final int SmoothProgressBar_spb_speed = 5;
        public static final int SmoothProgressBar_spb_stroke_separator_length = 3;
        public static final int SmoothProgressBar_spb_stroke_width = 2;
        public static final int SmoothProgressBar_spbStyle = 0;
    }
}
