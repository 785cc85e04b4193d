/*
 * Collects the integer result codes that server calls return, content category codes, flags, tag
 * strings and id constants, plus a few lookup helpers. The helpers turn a quality name into ARGB
 * colours, and a school id into a name, a drawable or a drawable resource id. Each helper is an
 * if-else chain or a switch with a fallback value for anything unmatched. The drawable helpers
 * read resources through the SystemContext singleton's context, so that context must be available
 * when they are called.
 */
package com.netease.pangu.tysite.constant;

import android.graphics.drawable.Drawable;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.StringUtil;

public class Constants {

	public static final int RES_CODE_NOT_ALLOW_GOUDA = 34100;//游戏里面没有角色，无法充值
	public static final int RES_CODE_NOT_SERVER_CONNECT_FAIL = 34102;//服务器维护中无法登录

	public static final int MAP_KEY_RESULT = 1;
	public static final int MAP_KEY_DATA = 2;
	
	/**
	 * These are local outcome codes. None of 0, -1, -2 or 404 equals a server code declared in
	 * this class, so they can be checked alongside those codes without ambiguity.
	 */
	public static final int RES_CODE_SUCC = 0;
	public static final int RES_CODE_FAIL = -1;
	public static final int RES_CODE_DATA_NEWEST = -2; // 数据为最新。只有增量数据时使用
    public static final int RES_CODE_NETWORK_ERROR = 404; // 网络连接有问题
	
	/**
	 * Enabled is 1 and disabled is 2, not 1 and 0, so a zero value matches neither flag.
	 */
	public static final int COMMON_FLAG_ENABLE = 1;
	public static final int COMMON_FLAG_DISABLE = 2;

	public static final String HOST_NEWS = "news";
	public static final String HOST_EQUIPMENT = "equipment";
	public static final String HOST_YUKAXIU = "yukaxiu";
	public static final String HOST_IDCARD = "idcard";
	/**
	 * Card kinds are numbered 1 to 3; 0 or any higher number matches no card.
	 */
	public static final int CARD_STUDENT = 1;
	public static final int CARD_YUSHI_MENGMEI = 2;
	public static final int CARD_YUNCUI_MENGZHU = 3;
	
	/**
	 * Video card show errors use 29003 here and 29004 for RES_CODE_DELETE_PHOTO_FAIL further down.
	 */
	public static final int RES_CODE_YUKAXIU_HASEND = 29003; //视频卡秀审核已通过，不需要修改了
	/**
	 * Photo wall errors run from 86001 to 86006 without gaps, in the order declared.
	 */
	public static final int RES_CODE_PLAYER_PHOTO_MAX_ERROR = 86001;   //照片墙的照片数已经达到最大数目; 视频卡秀照片已达上限
	public static final int RES_CODE_PLAYER_PHOTO_AVATAR_IN_AUDIT_ERROR = 86002;   //有头像在审核中，所有请不要操作照片墙
	public static final int RES_CODE_PLAYER_PHOTO_AUDIT_ERROR = 86003;   //照片正在审核,等审核完毕后再修改
	public static final int RES_CODE_PLAYER_PHOTO_AUDIT_NOT_PASS = 86004;   //有头像审核没有通过
	public static final int RES_CODE_PLAYER_PHOTO_NOT_EXIST = 86005;   //照片墙中没有该照片
	public static final int RES_CODE_PLAYER_PHOTO_NOT_BIND = 86006;   //必须要先绑定游戏角色才能使用照片墙功能

    /**
     * CD key errors are 1001 to 1004, kept apart from the points codes in the 2000 range.
     */
    public static final int RES_CODE_CDKEY_NOT_EXIST=1001;//cdkey不存在
    public static final int RES_CODE_CDKEY_USED=1002;//cdkey已使用
    public static final int RES_CODE_CDKEY_NOTINTIME=1003;//cdkey不在使用时间内
    public static final int RES_CODE_CDKEY_USER_LIMIT=1004;//cdkey没有使用权限
    
    //积分相关
    public static final int RES_CODE_POINTS_DONE=2001;//任务已完成，不用执行了
    /**
     * Task points codes are 2001, 2002 and 2010, while the phone exchange codes below use the
     * separate 2101 to 2104 block.
     */
    public static final int RES_CODE_POINTS_NO_BINDPHONE=2002;//用户未绑定游戏角色，不能查询积分
    public static final int RES_CODE_POINTS_TASK_UNDO=2010;//积分任务未达成
    //手机兑换积分相关
    public static final int RES_CODE_POINTS_PHONE_NOTPHONE=2101;//非有效的手机号
    public static final int RES_CODE_POINTS_PHONE_NOTINTIME=2102;//不在有效期内
    public static final int RES_CODE_POINTS_PHONE_BINDOTHER=2103;//用户已经有了手机号
    public static final int RES_CODE_POINTS_PHONE_LIMIT=2104;//手机号已使用
    
    /**
     * The 400xx comment, message and role codes are not declared in numeric order, so check the
     * whole group for a free value before adding one.
     */
    public static final int RES_CODE_APPCOMMENT_DELETE=40008;//回复已删除
    public static final int RES_CODE_GAME_ROLE_REPLY_DELETE=40019;//被回复的id不存在，回复已删除
    public static final int RES_CODE_GAME_ROLE_OWNER_DELETE=40020;//角色id不存在，回复已删除
    public static final int RES_CODE_GAME_OFFLINE=40030;//被回复的玩家已下线
    public static final int RES_CODE_LEAVE_MSG_DELETE=40015;//留言已删除
    /**
     * 40012 is also the value of RES_CODE_LIVESERVER_FALSE on the next line, so the two cannot be
     * told apart and cannot both be case labels in one switch.
     */
    public static final int RES_CODE_GAME_SERVER_MAINTAIN=40012;
    public static final int RES_CODE_LIVESERVER_FALSE=40012;
    /**
     * Paired codes 11006 and 11007 cover the has-praised and not-praised outcomes.
     */
    public static final int RES_CODE_YUKA_HAS_PRAISED=11006;
    public static final int RES_CODE_YUKA_NOT_PRAISED=11007;

    public static final int RES_CODE_APPVOICE_UNLAWFUL=40029;//已被评论为违规内容

    /**
     * Two distinct codes, 40001 and 40002, cover role binding failures that carry the same note.
     */
    public static final int RES_CODE_BIND_ROLE_FAIL=40001;//绑定游戏角色失败
    public static final int RES_CODE_BIND_ROLE_GMORDER_FAIL=40002;//绑定游戏角色失败

	/**
	 * These are generic server codes 11, 13, 16, 17 and 99. The values 13, 16, 17 and 99 match
	 * LoginErrorNum's verify-server and unknown-error codes.
	 */
	public static final int RES_CODE_SERVER_ERROR = 13; //服务器错误
	public static final int RES_CODE_NO_LOGIN = 11; //需要登陆异常
	public static final int RES_CODE_DATABASE_ERROR = 17; //数据库坏掉
	public static final int RES_CODE_PARAM_ERROR = 16; //参数错误
	public static final int RES_CODE_UNKNOWN_ERROR=99;//未知错误
    
    /**
     * Category codes pack a hierarchy into bytes: the top byte is the main category, the next byte
     * a subcategory and the third byte a further level. For example, 0x02010100 is news (0x02),
     * then 0x01 as in CATEGORY_NEWS_ZIXUN, then 0x01 below that. Masking it with 0xFF000000 gives
     * 0x02000000, which is CATEGORY_NEWS, and masking with 0xFFFF0000 gives the subcategory.
     */
    public static final int CATEGORY_BANNER = 0x01000000;  
    public static final int CATEGORY_OUYU = 0x04000000;
    public static final int CATEGORY_NEWS = 0x02000000;
    public static final int CATEGORY_VIDEO = 0x03000000;
    public static final int CATEGORY_SEDUCE = 0x05000000;
    public static final int CATEGORY_NEWS_ZIXUN = 0x02010000;
    public static final int CATEGORY_NEWS_TONGREN = 0x02030000;
    public static final int CATEGORY_NEWS_ZIXUN_GONGGAO = 0x02010100;
    public static final int CATEGORY_NEWS_ZIXUN_BANBEN = 0x02010200;
    public static final int CATEGORY_NEWS_ZIXUN_YULE = 0x02010300;
    public static final int CATEGORY_NEWS_TONGREN_TUWEN = 0x02030100;
    public static final int CATEGORY_NEWS_TONGREN_SHITING = 0x02030200;
    public static final int CATEGORY_NEWS_TONGREN_ZHOUBIAN = 0x02030300;
    public static final int CATEGORY_NEWS_GONGLUE = 0x02020000;
    public static final int CATEGORY_NEWS_HUODONG = 0x02040000;
    public static final int CATEGORY_VIDEO_PLAY = 0x03010000;
    public static final int CATEGORY_VIDEO_DOWNLOAD = 0x03020000;

    public static final int LIMIT_DELETE_PHOTO = 80;
    public static final int RES_CODE_DELETE_PHOTO_FAIL = 29004; // 删除照片墙失败
	
	public static final String TAG_DEBUG = "tysitedebug";
	public static final String TAG_TRACK = "tytrack";

    public static final String DEFAULT_PLAYER_NAME = "天谕玩家";

    /**
     * Compares the quality name case-insensitively through StringUtil and returns an opaque ARGB
     * text colour. For example, "Blue" yields 0xFF6699CC, and any name outside the six listed
     * keeps the opaque black start value 0xFF000000.
     */
    public static int getQualityColorText(String quality){
        int color = 0xFF000000;
        if (StringUtil.equalsIgnoreCase(quality,"white")){
            color = 0xFFFFFFFF;
        }else if (StringUtil.equalsIgnoreCase(quality,"green")){
            color = 0xFF68C33D;
        }else if (StringUtil.equalsIgnoreCase(quality,"blue")){
            color = 0xFF6699CC;
        }else if (StringUtil.equalsIgnoreCase(quality,"purple")){
            color = 0xFFCC33CC;
        }else if (StringUtil.equalsIgnoreCase(quality,"golden")){
            color = 0xFFFFE533;
        }else if (StringUtil.equalsIgnoreCase(quality,"orange")){
            color = 0xFFFF9933;
        }
        return color;
    }

    /**
     * Matches names the same way as getQualityColorText but returns a background colour with alpha
     * 0xE5 (229 of 255). White and any unmatched name both give the grey 0xE56B6B6B, so an unknown
     * quality looks the same as white.
     */
    public static int getQualityColorBack(String quality){
        int color = 0xE56B6B6B;
        if (StringUtil.equalsIgnoreCase(quality,"white")){
            color = 0xE56B6B6B;
        }else if (StringUtil.equalsIgnoreCase(quality,"green")){
            color = 0xE531451E;
        }else if (StringUtil.equalsIgnoreCase(quality,"blue")){
            color = 0xE51A6AFE;
        }else if (StringUtil.equalsIgnoreCase(quality,"purple")){
            color = 0xE53C1F51;
        }else if (StringUtil.equalsIgnoreCase(quality,"golden")){
            color = 0xE5574B1C;
        }else if (StringUtil.equalsIgnoreCase(quality,"orange")){
            color = 0xE557381C;
        }
        return color;
    }

    /**
     * Ids 3 to 9 each have a name; any other id, such as 0, 1, 2 or 10, gives the unknown label.
     */
    public static String getSchoolName(int school) {
        String schoolName;
        switch (school){
            case 8:schoolName="流光";break;
            case 9:schoolName="业刹";break;
            case 5:schoolName="光刃";break;
            case 4:schoolName="玉虚";break;
            case 3:schoolName="圣堂";break;
            case 6:schoolName="炎天";break;
            case 7:schoolName="玲珑";break;
            default:schoolName="未知";
        }
        return schoolName;
    }

	/**
	 * Loads a drawable through SystemContext's Resources for ids 3 to 9. Any other id falls back
	 * to avatar_shengt, the same image as id 3, whereas getSchoolDefaultAvatarId falls back to
	 * default_game_avatar.
	 */
	public static Drawable getSchoolDefaultAvatar(int schoolId){
        Drawable schoolDefaultAvatar;
        switch (schoolId){
            case 8:schoolDefaultAvatar= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.avatar_liug);break;
            case 9:schoolDefaultAvatar= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.avatar_yec);break;
            case 5:schoolDefaultAvatar= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.avatar_guangr);break;
            case 4:schoolDefaultAvatar= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.avatar_yux);break;
            case 3:schoolDefaultAvatar= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.avatar_shengt);break;
            case 6:schoolDefaultAvatar= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.avatar_yant);break;
            case 7:schoolDefaultAvatar= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.avatar_lingl);break;
            default:schoolDefaultAvatar= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.avatar_shengt);
        }
		return schoolDefaultAvatar;
	}

    /**
     * Returns only the resource id, so no context lookup happens. Ids 3 to 9 map to the same
     * drawables as in getSchoolDefaultAvatar, but an unknown id yields default_game_avatar.
     */
    public static int getSchoolDefaultAvatarId(int schoolId){
        int schoolDefaultAvatarId;
        switch (schoolId){
            case 8:schoolDefaultAvatarId= R.drawable.avatar_liug;break;
            case 9:schoolDefaultAvatarId= R.drawable.avatar_yec;break;
            case 5:schoolDefaultAvatarId= R.drawable.avatar_guangr;break;
            case 4:schoolDefaultAvatarId= R.drawable.avatar_yux;break;
            case 3:schoolDefaultAvatarId= R.drawable.avatar_shengt;break;
            case 6:schoolDefaultAvatarId= R.drawable.avatar_yant;break;
            case 7:schoolDefaultAvatarId= R.drawable.avatar_lingl;break;
            default:schoolDefaultAvatarId= R.drawable.default_game_avatar;
        }
        return schoolDefaultAvatarId;
    }

    /**
     * Uses the same id mapping for preview images, loaded through SystemContext; any id outside 3
     * to 9 falls back to school_shengt, the image used for id 3.
     */
    public static Drawable getSchoolDefaultPreview(int schoolId) {
        Drawable schoolDefaultPreview;
        switch (schoolId){
            case 8:schoolDefaultPreview= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.school_liug);break;
            case 9:schoolDefaultPreview= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.school_yecha);break;
            case 5:schoolDefaultPreview= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.school_guangr);break;
            case 4:schoolDefaultPreview= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.school_yux);break;
            case 3:schoolDefaultPreview= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.school_shengt);break;
            case 6:schoolDefaultPreview= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.school_yant);break;
            case 7:schoolDefaultPreview= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.school_lingl);break;
            default:schoolDefaultPreview= SystemContext.getInstance().getContext().getResources().getDrawable(R.drawable.school_shengt);
        }
        return schoolDefaultPreview;
    }

    /**
     * Player setting types are numbered 1 to 3, with no zero value.
     */
    public static final int PLAYER_SETTING_TYPE_AUDIO=1;
    public static final int PLAYER_SETTING_TYPE_MENGMEI=2;
    public static final int PLAYER_SETTING_TYPE_NIELIAN=3;

    //自定义性别，1：男，2：女，3：保密
    public static final int GENDER_MALE=1;
    public static final int GENDER_FEMALE=2;
    public static final int GENDER_SECRET=3;

}
