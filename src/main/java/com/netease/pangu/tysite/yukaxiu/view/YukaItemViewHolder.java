/*
 * Public, caller-filled holder of the views and bound data for one show list row, with constants
 * that tell header, big and small row layouts apart. Area groups such as praise, comment, share
 * and delete sit beside the views they contain, so callers can set them together.
 */
package com.netease.pangu.tysite.yukaxiu.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pangu.tysite.yukaxiu.model.YukaShowInfo;

public class YukaItemViewHolder {
    
    /**
     * Distinct values, 1 to 3, meant for viewType.
     */
    public final static int VIEW_TYPE_HEADVIEW  = 1;
    public final static int VIEW_TYPE_BIG       = 2;
    public final static int VIEW_TYPE_SMALL     = 3;
    
    /**
     * The show item currently bound to these views.
     */
    public YukaShowInfo  yukaShowInfo;

    public ImageView     ivTopMarin;

    public TextView      tvServerName;
    public TextView      tvGameName;
    public TextView      tvRank;
    public TextView      tvWorkNumber;

    public ViewGroup     vgRoleInfoArea;
    
    public ImageView     ivAvatar;
    public ImageView     ivSex;
    public TextView      tvNickName;
    public TextView      tvSchool;
    
    public ViewGroup     vgThemeInfoArea;
    
    public TextView      tvThemeName;
    public TextView      tvOnLookers;
    public TextView      tvTime;

    public TextView      tvDescription;
    
    public ViewGroup     vgImageArea;                     //图片区域
    public ImageView     ivImage;
    public ImageView     ivShadow;

    public ViewGroup     vgPraiseArea;                    //点赞按钮
    public ImageView     ivPraise;
    public TextView      tvPraise;

    public ViewGroup     vgCommentArea;    //评论按钮
    public TextView      tvComment;
    
    public View          divideCommend;                   //评论分割线

    public ViewGroup     vgShareArea;                     //分享按钮
    
    public ViewGroup     vgOnLookers;//围观的容器
    
    public ViewGroup     vgDeleteArea;                    //删除按钮

    /**
     * Holds one of the VIEW_TYPE constants above.
     */
    public int viewType;

    public int index;
}
