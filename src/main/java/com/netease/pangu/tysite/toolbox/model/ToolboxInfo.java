/*
 * Describes one toolbox entry: id, display names, target url, icon, login and phone-binding
 * requirements, a flag text and the action buttons for its action bar.
 * ToolboxItem.decodeToolboxInfo fills these fields from server JSON, and cloneFromObj copies one
 * entry over another. Equality and hashing use only id and url, so entries with the same id and
 * url count as the same tool whatever their names or flags. The static helpers turn ACTION_* codes
 * into a drawable and a label.
 */
package com.netease.pangu.tysite.toolbox.model;

import android.text.TextUtils;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.utils.annotation.JSONFieldName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolboxInfo implements Serializable{

    private static final long serialVersionUID = -4762634276413757671L;

    /**
     * Action codes stored in listActions; getActionResId and getActionDesp map each code to an
     * icon and a label.
     */
    public static final int ACTION_REFRESH = 0;
    public static final int ACTION_SHARE = 1;
    public static final int ACTION_HOME = 2;
    public static final int ACTION_SWITCH_ACCOUNT = 3;
    /**
     * Codes returned by getNewsFlag for the text held in newFlag.
     */
    public static final int NEWSFLAG_NEW = 1;
    public static final int NEWSFLAG_HOT = 2;
    public static final int NEWSFLAG_UPDATE = 3;
    public static final int NEWSFLAG_NULL = 0;
    public int id;
    /**
     * Read from the "minversion" key with a default of 0; only decodeToolboxInfo and cloneFromObj
     * set it.
     */
    public int minVersionCode;
    public int iconResId;
    public String name;
    public String longName;
    /**
     * Defaults to the empty string; equals and hashCode both take url into account.
     */
    public String url = "";
    @JSONFieldName("imgurl")
    public String imgUrl;
    @JSONFieldName("needlogin")
    public boolean needLogin;
    @JSONFieldName("newflag")
    public String newFlag;
    public boolean needBindPhone;
    @JSONFieldName("needactionbar")
    public boolean needActionBar;
    /**
     * Holds ACTION_* codes in server order; decodeToolboxInfo adds a code only for actions whose
     * flag is true.
     */
    public ArrayList<Integer> listActions;

    public ToolboxInfo() {
        super();
    }

    public ToolboxInfo(int id) {
        this.id = id;
    }

    /**
     * Matches the flag text exactly: "新" gives NEWSFLAG_NEW, "热" gives NEWSFLAG_HOT and "更新" gives
     * NEWSFLAG_UPDATE. Anything else, such as the "" that decoding uses as a default, gives
     * NEWSFLAG_NULL.
     */
    public int getNewsFlag() {
        int result = NEWSFLAG_NULL;
        if(StringUtil.equals(newFlag, "新")) {
            result = NEWSFLAG_NEW;
        } else if(StringUtil.equals(newFlag, "热")) {
            result = NEWSFLAG_HOT;
        } else if(StringUtil.equals(newFlag, "更新")) {
            result = NEWSFLAG_UPDATE;
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prefers longName and falls back to name when longName is null or empty.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(longName)?name:longName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public String getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(String newFlag) {
        this.newFlag = newFlag;
    }

    public boolean isNeedActionBar() {
        return needActionBar;
    }

    public void setNeedActionBar(boolean needActionBar) {
        this.needActionBar = needActionBar;
    }

    public boolean isNeedBindPhone() {
        return needBindPhone;
    }

    public void setNeedBindPhone(boolean needBindPhone) {
        this.needBindPhone = needBindPhone;
    }

    public List<Integer> getListActions() {
        return listActions;
    }

    public void setListActions(ArrayList<Integer> listActions) {
        this.listActions = listActions;
    }

    private String getLongName() {
        return longName;
    }

    private void setLongName(String longName) {
        this.longName = longName;
    }

    /**
     * Built from id and url only, to match equals; for example, id 5 and a null url give 31 * (31
     * * 1 + 5) + 0 = 1116.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ToolboxInfo other = (ToolboxInfo) obj;
        if (id != other.id)
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        return true;
    }

    /**
     * Unknown codes fall back to the refresh drawable, the same one used for ACTION_REFRESH.
     */
    public static int getActionResId(int actionType) {
        int resId = R.drawable.refresh;
        switch (actionType) {
            case ACTION_REFRESH:
                resId = R.drawable.refresh;
                break;
            case ACTION_SHARE:
                resId = R.drawable.ic_share_white;
                break;
            case ACTION_HOME:
                resId = R.drawable.icon_home;
                break;
            case ACTION_SWITCH_ACCOUNT:
                resId = R.drawable.switch_role;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Unknown codes fall back to the "未知" label.
     */
    public static String getActionDesp(int actionType) {
        String actionDesp = "未知";
        switch(actionType){
            case ACTION_REFRESH:
                actionDesp = "刷新";
                break;
            case ACTION_SHARE:
                actionDesp = "分享";
                break;
            case ACTION_HOME:
                actionDesp = "返回首页";
                break;
            case ACTION_SWITCH_ACCOUNT:
                actionDesp = "切换帐号";
                break;
            default:
                break;
        }
        return actionDesp;
    }

    /**
     * Copies every field from info, including id and url, so afterwards this.equals(info) holds.
     * The listActions list is shared rather than copied, so later changes to it show in both
     * entries. A null info leaves this entry unchanged.
     */
    public void cloneFromObj(ToolboxInfo info) {
        if(info != null) {
            setIconResId(info.getIconResId());
            setImgUrl(info.getImgUrl());
            setListActions((ArrayList<Integer>) info.getListActions());
            setName(info.getName());
            setNewFlag(info.getNewFlag());
            setNeedLogin(info.isNeedLogin());
            setNeedBindPhone(info.isNeedBindPhone());
            setNeedActionBar(info.isNeedActionBar());
            setNeedBindPhone(info.isNeedBindPhone());
            setLongName(info.getLongName());
            setUrl(info.getUrl());
            setId(info.getId());
            minVersionCode = info.minVersionCode;
        }
    }

    /**
     * Only page id 1 is mapped, to a bare entry whose id is TOOLBOX_ID_WALLPAPER (5) and whose
     * other fields keep their defaults. A null or any other id returns null. Because intValue
     * truncates, 1.7 also maps to the wallpaper entry.
     */
    public static ToolboxInfo convertFromPageId(Number id){
        ToolboxInfo info = null;
        if(id != null){
            int toolId = id.intValue();
            switch(toolId){
                case 1:
                    info = new ToolboxInfo(ToolboxItem.TOOLBOX_ID_WALLPAPER);
                    break;
            }
        }
        return info;
    }
}
