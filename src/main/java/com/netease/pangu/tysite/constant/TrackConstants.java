/*
 * Groups analytics strings by area into nested holder classes: service tags, media and article
 * categories, categories for OuYu, Tease, Strategy and Advt, and a large Base set of event keys.
 * Nothing is computed here; callers only read the values. Several values are templates with one %s
 * slot to be filled by formatting. Category values are Chinese text, while event keys are
 * lowercase ASCII joined by underscores.
 */
package com.netease.pangu.tysite.constant;

/**
 * Only a namespace: the nested classes are not static, but their fields are compile-time
 * constants, so callers read them as TrackConstants.Base.SHARE without creating any instance.
 */
public class TrackConstants {

    /**
     * service TAG list
     */
    public class Services {
        /**
         * Service tags are plain lowercase words, without the suffixes the Base keys carry.
         */
        public static final String TAG_SENSOR = "sensor";// 经纬度
        public static final String TAG_ORDER = "order";// 订单相关
        public static final String TAG_IP = "ip";// ip
        public static final String TAG_LBS = "lbs";// 运营商
        public static final String TAG_CAMERA = "camera";// 打开相机
        public static final String TAG_PHOTOS = "photos";// 打开相册
        public static final String TAG_WIFI = "wifi";// wifi 变更记录
        public static final String TAG_LOGIN = "login";// 点击登录行为
        public static final String TAG_DEVICE_INFO = "device_info";// 设备信息
        public static final String TAG_CLIPBOARD = "clipboard";// 剪切板变更行为
    }

    /**
     * 视频统计参数
     */
    public class Media {
        /**
         * The two media categories share the text before the vertical bar and differ after it, so
         * the bar is part of each value.
         */
        public static final String CATEGORY_PLAY = "视频|播放";// 视频播放
        public static final String CATEGORY_DOWNLOAD = "视频|下载";// 视频下载
    }

    /**
     * 文章
     */
    public class Article {
        /**
         * Article has a single category and no event keys of its own.
         */
        public static final String CATEGORY = "文章";// 文章阅读次数
    }

    /**
     * 偶遇
     */
    public class OuYu {
        /**
         * Written with Java unicode escapes, which the compiler turns into ordinary characters, so
         * the value behaves like the plain-text categories around it.
         */
        public static final String CATEGORY = "\u5076\u8c15";
    }

    /**
     * 撩一下
     */
    public class Tease {
        /**
         * Tease, like Article, defines a category only.
         */
        public static final String CATEGORY = "撩一下";
    }

    /**
     * 攻略
     */
    public class Strategy {
        public static final String CATEGORY = "攻略标签监控";
        /**
         * Template with one %s slot; String.format with 12 gives gn_c_12.
         */
        public static final String TAG_PLACEHOLDER = "gn_c_%s";
    }

    /**
     * 广告统计
     */
    public class Advt {
        public static final String CATEGORY = "广告监控";
        /**
         * Same pattern: String.format with 3 gives boot_id3_c, placing the id between the boot_id
         * prefix and the _c suffix.
         */
        public static final String BOOT_PLACEHOLDER = "boot_id%s_c";
    }

    /**
     * 基础统计
     */
    public class Base {
        /**
         * Base pairs one category with many event keys; the three tyact_ keys below share that
         * prefix.
         */
        public static final String CATEGORY = "基础统计";
        public static final String FAVORITE = "tyact_favorite";// 收藏
        public static final String SHARE = "tyact_share";// 分享
        public static final String COMMENT = "tyact_comment";// 用户发表评论 行为

        // ContentView
        public static final String SCAN_UV = "scan_uv";// 动态首页
        public static final String INTERVIEW_UV = "interview_uv";// 明星专访
        public static final String CUTE_UV = "cute_uv";// 美女帅哥首页
        public static final String BEAUTY_UV = "beauty_uv";
        public static final String HANDSOME_UV = "handsome_uv";
        public static final String MEET_UV = "meet_uv";
        public static final String MEET_ULIKE_UV = "meet_ulike_uv";// 猜你喜欢
        public static final String MEET_NEARBY_UV = "meet_nearby_uv";// 找附近
        public static final String HOME_CUTE_SHOW_C = "home_cuteshow_c";// 首页可爱秀次数
        public static final String HOME_ROLE_C = "home_role_c";// 首页穿搭次数
        public static final String HOME_HELLO_C = "home_hello_c";// 首页打招呼次数
        public static final String HOME_CHAT_C = "home_chat_c";// 首页立即聊天次数
        public static final String HOME_YUBA_C = "home_yuba_c";
        public static final String HOME_PHOTO_C = "home_photo_c";//首页 更多照片进去的次数
        public static final String HOME_VOICE_C = "home_voice_c";//首页语音留言进去的次数
        public static final String HOME_ID_C = "home_id_c";//首页留言进去的次数
        /**
         * The value spells yukashow as one word, so the split YU_KA_SHOW in the name does not
         * carry into the string.
         */
        public static final String HOME_YU_KA_SHOW_C = "home_yukashow_c";//首页 玉咔秀点击次数
        public static final String HOME_BIG_C = "home_big_c";//引导页点解大图次数
        public static final String HOME_AVATAR_C = "home_avatar_c";//我的头像
        public static final String HD_UV = "hd_uv";// 高清库
        public static final String RILI_SUV = "rili_suv";//攻略日历页
        public static final String VISION_UV = "vision_uv";//视觉盛宴
        public static final String NEWS_UV = "news_uv";// 资讯
        public static final String NEWS_HD_UV = "news_hd_uv";// 高清图
        public static final String YLD_UV = "yld_uv";// 羽量栋
        public static final String FACE_UV = "face_uv";
        public static final String DRESS_C = "dress_c";
        public static final String ME_ROLE_FRI = "me_role_fri";
        public static final String MEET_SUV = "meet_suv";
        public static final String NEWS_SUV = "news_suv";
        public static final String YLD_SUV = "yld_suv";
        public static final String INFO_SUV = "info_suv";
        public static final String ROLE_SUV = "role_suv";
        public static final String DRESS_SUV = "dress_suv";
        public static final String DATA_SUV = "data_suv";
        public static final String RANK_SUV = "rank_suv";
        public static final String FACE_SUV = "face_suv";
        public static final String GUIDE_SUV = "guide_suv";
        public static final String HD_SUV = "hd_suv";
        public static final String VR_SUV = "vr_suv";
        public static final String SALE_SUV = "sale_suv";
        public static final String RANK_ZS_C = "rank_zs_c";// 点击战神榜次数
        public static final String YUBA_UV = "yuba_uv";
        public static final String SCAN_GAME_WEIBO = "scan_game_weibo";// 分享二维码到微博
        public static final String SCAN_GAME_WEIXIN = "scan_game_weixin";// 分享二维码到微信好友
        public static final String SCAN_GAME_MOMENT = "scan_game_moment";// 分享二维码到朋友圈
        public static final String SCAN_GAME_QQ = "scan_game_qq";// 分享二维码到QQ

        /**
         * Unlike its neighbours the name ends in COUNT, but the value uses the usual _c suffix, so
         * records show version_c.
         */
        public static final String VERSION_COUNT = "version_c";//点版本的次数


        /**
         * Pairs with ROLEEQUIP_VS_SHARE further down, whose value is this string followed by
         * _share.
         */
        public static final String ROLEEQUIP_VS = "roleequip_vs";// 角色装备炫图
        public static final String YLDPIC_UV = "yldpic_uv";// 羽量栋圈子流量人数
        public static final String YLDVIDEO_UV = "yldvideo_uv";
        public static final String BK_DATA_UV = "bk_data_uv";
        public static final String IN_YUBA_C = "in_yuba_c";
        public static final String IN_YUBA_TOPIC_C = "in_yuba_topic_c";
        public static final String BK_INFO_UV = "bk_info_uv";// 羽量栋资料卡流量人数
        public static final String YLDRELATED_UV = "yldrelated_uv";
        public static final String YLDSWITCH_UV = "yldswitch_uv";
        public static final String ME_RSS_C = "me_rss_c";// 我的订阅点击次数
        public static final String ME_FAV_C = "me_fav_c";// 我的收藏
        public static final String ME_QRCODE_C = "me_qrcode_c";// 我的分享

        public static final String ME_QRCODE_SHARE_C = "me_qrcode_share_c";// 我的二维码分享
        public static final String ME_QRCODE_DOWNLOAD_C = "me_qrcode_download_c";// 我的二维码保存


        public static final String ME_CHAT_C = "me_chat_c";
        public static final String ME_PHOTO_C = "me_photo_c";// 我的更多照片
        public static final String ME_PHOTO_UPLOAD_C = "me_photo_upload_c";
        public static final String ME_HOME_C = "me_home_c";
        /**
         * The value is me_signin_c, without the underscore the name has between SIGN and IN.
         */
        public static final String ME_SIGN_IN_C = "me_signin_c";

        public static final String ME_VIDEO_C = "me_video_c";// 我的视频一栏
        /**
         * Each EYE_ON name maps to eyeon in its value, here and in the ME_EYE_ON_ keys further
         * down.
         */
        public static final String ME_EYE_ON_C = "me_eyeon_c";// 我的关注一栏点击
        public static final String ME_HEAD_ABOUT_C = "me_head_about_c";// 我的头像关于我们
        public static final String ME_SET_C = "me_set_c";// 我的设置
        public static final String ME_MSG_C = "me_msg_c";// 我的消息

        /**
         * All five whatnew keys share the me_whatnew_ prefix and differ only in the segment before
         * _c.
         */
        public static final String ME_WHATNEW_C = "me_whatnew_c";// 我的关注最上方whatenw点击
        public static final String ME_WHATNEW_BIG_C = "me_whatnew_big_c";// 我的关注 whatnew 大图除chat的其他消息点击
        public static final String ME_WHATNEW_BIGCHAT_C = "me_whatnew_bigchat_c";// 我的关注 whatnew 大图chat的点击
        public static final String ME_WHATNEW_YKSHOW_C = "me_whatnew_ykshow_c";// 我的关注 whatnew 秀场图片的点击
        public static final String ME_WHATNEW_YUBA_C = "me_whatnew_yuba_c";// 我的关注 whatnew 圈子图片的点击


        public static final String ME_ROLE_C = "me_role_c";// 我的角色
        public static final String ME_YK_C = "me_yk_c";// 我的秀
        public static final String ME_EYEON_FRIEND_C = "me_eyeon_friend_c";// 我的关注活跃好友
        public static final String ME_EYE_ON_HELLO_C = "me_eyeon_hello_c";// 我的关注打招呼
        public static final String ME_EYE_ON_CHAT_C = "me_eyeon_chat_c";// 我的关注聊天
        public static final String ME_EYE_ON_YK_C = "me_eyeon_yk_c";// 我的关注一起来秀

        // 我的消息页
        public static final String ME_MSG_CHAT_C = "me_msg_chat_c";// 我的收消息栏-聊天
        public static final String ME_MSG_MINE_C = "me_msg_mine_c";// 我的收消息栏-我的
        public static final String ME_MSG_HELLO_C = "me_msg_hello_c";// 我的收消息栏-打招呼
        public static final String ME_MSG_NOTICE_C = "me_msg_notice_c";// 我的收消息栏-通知
        public static final String ME_MSG_COMMENT_C = "me_msg_comment_c";// 我的收消息栏-评论
        public static final String ME_ROLE_PIC_C = "me_role_pic_c";//我的界面角色页照片
        //我的角色页面属性统计
        public static final String ME_ROLE_BIG = "me_role_big";
        /**
         * ME_ROLECARD has no suffix; its download and share variants further down add _down and
         * _share to the same stem.
         */
        public static final String ME_ROLECARD = "me_rolecard";
        public static final String ME_ROLE_DRESS = "me_role_dress";
        public static final String ME_ROLE_FRI_NOTICE = "me_role_fri_notice";


        public static final String ME_MONEYLIST_C="me_moneylist_c";//我的余额提现


        public static final String GUIDE_UV = "guide_uv";
        public static final String GUIDE_FAV_C = "guide_fav_c";
        public static final String GUIDE_RSS_C = "guide_rss_c";

        // 新用户渠道统计
        public static final String NEWUSER_GAME = "newuser_game";
        public static final String NEWUSER_ANIME = "newuser_anime";
        /**
         * Template: String.format with 5 gives id5_suv.
         */
        public static final String ID_SUV_PLACEHOLDER = "id%s_suv";

        public static final String RANK_C = "rank_c";//排行榜
        public static final String RANK_JJ_C = "rank_jj_c";
        public static final String RANK_YC_C = "rank_yc_c";

        /**
         * String.format with 2 gives box_id2_c, a string distinct from each fixed box_ key in the
         * toolbox group below.
         */
        public static final String BOX_ID_PLACEHOLDER = "box_id%s_c";//工具箱
        /**
         * String.format with 2 gives best_id2_c; none of the fixed best_ keys below contain id, so
         * a formatted key never equals one of them.
         */
        public static final String BEST_ID_PLACEHOLDER = "best_id%s_c";//精选

        /**
         * The rolepic keys join role and pic without an underscore, unlike ME_ROLE_PIC and
         * ME_ROLE_PIC_C, which keep it.
         */
        public static final String ME_ROLE_PIC_DOWN = "me_rolepic_down";
        public static final String ME_ROLE_PIC_SHARE = "me_rolepic_share";
        public static final String ME_ROLECARD_DOWN = "me_rolecard_down";
        public static final String ME_ROLE_EQUIP_DOWN = "me_roleequip_down";
        public static final String ME_ROLE_EQUIP_SHARE = "me_roleequip_share";
        public static final String ME_ROLE_BIG_SHARE = "me_role_big_share";
        public static final String ME_ROLE_PIC = "me_role_pic";
        /**
         * Holds the same string as ME_ROLECARD_DOWN above, so events sent under either name cannot
         * be told apart.
         */
        public static final String ME_ROLE_CARD_DOWN = "me_rolecard_down";
        public static final String ME_ROLE_CARD_SHARE = "me_rolecard_share";
        public static final String ROLEEQUIP_VS_SHARE = "roleequip_vs_share";


        public static final String YULE_UV = "yule_uv";//娱乐页
        public static final String YULE_SUV = "yule_suv";//娱乐页
        /**
         * Both yukashow and ykshow spellings appear in values, for example yukashow_uv here and
         * ykshow_suv below, so a search for this area has to cover both.
         */
        public static final String YUKASHOW_UV = "yukashow_uv";
        public static final String YUKASHOW_LIST_UV = "yukashow_list_uv";
        public static final String YKSHOW_SUV = "ykshow_suv";
        public static final String YUPIAO_SUV = "yupiao_suv";
        public static final String VISION_SUV = "vision_suv";


        /**
         * Each best_ key joins best_, a short area word and _c, the same area words several other
         * prefixes use.
         */
        public static final String BEST_INFO_C="best_info_c";
        public static final String BEST_DATA_C="best_data_c";
        public static final String BEST_GUIDE_C="best_guide_c";
        public static final String BEST_FACE_C="best_face_c";
        public static final String BEST_DRESS_C="best_dress_c";
        public static final String BEST_HD_C="best_hd_c";
        public static final String BEST_YULE_C="best_yule_c";
        public static final String BEST_VISION_C="best_vision_c";
        public static final String BEST_YUPIAO_C="best_yupiao_c";
        public static final String BEST_YLD_C="best_yld_c";
        public static final String BEST_ROLE_C="best_role_c";
        public static final String BEST_MEET_C="best_meet_c";
        public static final String BEST_RILI_C="best_rili_c";
        public static final String BEST_NEWS_C="best_news_c";
        public static final String BEST_ANIME_C="best_anime_c";
        public static final String BEST_RANK_C="best_rank_c";
        public static final String BEST_VR_C="best_vr_c";
        public static final String BEST_YKSHOW_C="best_ykshow_c";


        /**
         * The in_ keys follow the same layout: in_, an area word, then _c.
         */
        public static final String IN_GUIDE_C="in_guide_c";
        public static final String IN_MEET_C="in_meet_c";
        public static final String IN_MEETPLAYER_C="in_meetplayer_c";
        public static final String IN_MEETSWITCH_C="in_meetswitch_c";
        public static final String IN_BANNER_C="in_banner_c";
        public static final String IN_ANIME_C="in_anime_c";
        public static final String IN_NEWS_C="in_news_c";
        public static final String IN_NEWS_GOOD_C="in_news_good_c";
        public static final String IN_YLD_C="in_yld_c";
        public static final String IN_FACE_C="in_face_c";
        public static final String IN_TOP_C="in_top_c";

        public static final String IN_YUPIAO_C = "in_yupiao_c";
        public static final String IN_YUKASHOW_C = "in_yukashow_c";
        public static final String IN_YUKASHOW_TOPIC_C = "in_yukashow_topic_c";


        //工具箱
        public static final String BOX_RILI_C = "box_rili_c";
        /**
         * Toolbox keys are box_ plus a tool word plus _c.
         */
        public static final String BOX_DANDAN_C = "box_dandan_c";
        public static final String BOX_PAPER_C = "box_paper_c";
        public static final String BOX_VIDEO_C = "box_video_c";
        public static final String BOX_MUSIC_C = "box_music_c";
        public static final String BOX_VR_C = "box_vr_c";


        //秀场页面
        public static final String YKSHOW_NEW_UV = "ykshow_new_uv";
        /**
         * Show-page keys use the ykshow_ prefix rather than yukashow_.
         */
        public static final String YKSHOW_HOT_UV = "ykshow_hot_uv";
        public static final String YKSHOW_RANK_UV = "ykshow_rank_uv";
        public static final String YKSHOW_FRIEND_C = "ykshow_friend_c";
        public static final String YKSHOW_TONGFU_C = "ykshow_tongfu_c";
        public static final String YKSHOW_SHARE_C = "ykshow_share_c";


        //分享统计

        public static final String APP_FSHARE_ROLEQRCODE="app_fshare_roleqrcode";
        /**
         * Each share key starts with app_fshare_ and ends in the shared object's word.
         */
        public static final String APP_FSHARE_ROLEEQUIP="app_fshare_roleequip";
        public static final String APP_FSHARE_NEWS="app_fshare_news";
        public static final String APP_FSHARE_YKSHOW="app_fshare_ykshow";
        /**
         * The bare app_fshare is the common prefix of the four keys above, so a prefix match on it
         * also matches them.
         */
        public static final String APP_FSHARE = "app_fshare";

        //语音
        public static final String VOICEMESSAGE_UV = "voicemessage_uv";
        /**
         * The send keys extend voicemessage_ with send and send_auto and keep the _uv suffix.
         */
        public static final String VOICEMESSAGE_SEND_UV = "voicemessage_send_uv";
        public static final String VOICEMESSAGE_SEND_AUTO_UV = "voicemessage_send_auto_uv";



        /**
         * appnew_c and appold_c differ in one word only.
         */
        public static final String APPNEW_C="appnew_c";
        public static final String APPOLD_C="appold_c";

        public static final String SEARCH_ZL_C="search_zl_c";

        //动画
        public static final String ANIME_C = "anime_c";
        /**
         * ANIME_C holds anime_c, separate from IN_ANIME_C and BEST_ANIME_C, which prefix the same
         * word; the anime_ keys below add one word each.
         */
        public static final String ANIME_VIDEO = "anime_video";
        public static final String ANIME_VIDEO_AD = "anime_video_ad";
        public static final String ANIME_FORUM = "anime_forum";
        public static final String ANIME_NEWS = "anime_news";
        public static final String ANIME_SUV = "anime_suv";
        /**
         * anime_gift closes the anime group and the Base set.
         */
        public static final String ANIME_GIFT = "anime_gift";
    }
}
