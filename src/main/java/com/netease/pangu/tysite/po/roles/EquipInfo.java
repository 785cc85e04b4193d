/*
 * Holds one equipment item's data, mostly as strings set one by one through setters, plus a few
 * ints, a limit list and two maps. getPropDetails reads the JSON text given to
 * setAdditionalProperties and re-parses it into PropItem entries on every call, so that setter (or
 * clone) must run first or the result is null. Two static helpers turn a numeric limit code into a
 * Chinese label and a gem name into a drawable resource id looked up through SystemContext's
 * Context. clone copies a subset of fields from another instance into this one and leaves the rest
 * as they were.
 */
package com.netease.pangu.tysite.po.roles;

import android.content.Context;
import android.text.TextUtils;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipInfo implements Serializable {

    /**
     * Java serialization compares this value when reading an instance back, so changing it makes
     * previously serialized EquipInfo objects fail to deserialize.
     */
    private static final long serialVersionUID = -6987431971076921970L;
    private String uuId;
    private String partName, equipName;
    private String previewColor;
    private String qualityColor;
    private String enhLv;
    private String rank;
    private String equPart;    private String extraProp;
    private String bindType;
    private String lvReq;
    private String schReq;
    private String funcDesc;
    private String descTitle;
    private String desc;
    private String historyDesc;
    private String sexReq;
    private String dyeType;
    private String canDye;
    private String allowBodyType;
    private String dura;
    private String basicProp;
    private String prefixProp;
    private String fixedProp;
    private String randProp;
    private String enhProp;
    private String enhLvProp;
    private String enhDuProp;
    private String score;
    private String price;
    private String priceLabel;
    private String horseWindProp;
    private String hungry;
    private String maker;

    /**
     * Together with partName, this is the only state the two-argument constructor sets; every
     * other field starts as null or 0.
     */
    private int part;
    private int enhFactor;
    /**
     * Limit codes kept as strings; getLimits documents what each number means and getLimitDesp
     * turns an int code into its label.
     */
    private List<String> limits;
    private String equipImgUrl;
    private Map<String, Integer> enhJuexing;
    private Map<String, String> baoshi;
    /**
     * Raw JSON text with no getter; only getPropDetails reads it, and it expects an object with a
     * propList array of objects carrying pId, pName and pValue.
     */
    private String additionalProperties;

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public String getUuId() {
        return uuId;
    }

    public int getPart() {
        return part;
    }


    public void setPart(int part) {
        this.part = part;
    }

    public String getEquipImgUrl() {
        return equipImgUrl;
    }

    public void setEquipImgUrl(String equipImgUrl) {
        this.equipImgUrl = equipImgUrl;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPreviewColor() {
        return previewColor;
    }

    public void setPreviewColor(String previewColor) {
        this.previewColor = previewColor;
    }

    public String getEquipName() {
        return equipName;
    }

    public void setEquipName(String equipName) {
        this.equipName = equipName;
    }

    public String getQualityColor() {
        return qualityColor;
    }

    public void setQualityColor(String qualityColor) {
        this.qualityColor = qualityColor;
    }

    public String getEnhLv() {
        return enhLv;
    }

    public void setEnhLv(String enhLv) {
        this.enhLv = enhLv;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getEquPart() {
        return equPart;
    }

    public void setEquPart(String equPart) {
        this.equPart = equPart;
    }

    public String getBindType() {
        return bindType;
    }


    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getLvReq() {
        return lvReq;
    }

    public void setLvReq(String lvReq) {
        this.lvReq = lvReq;
    }

    public String getSchReq() {
        return schReq;
    }

    public void setSchReq(String schReq) {
        this.schReq = schReq;
    }

    public String getDescTitle() {
        return descTitle;
    }

    public void setDescTitle(String descTitle) {
        this.descTitle = descTitle;
    }

    public String getFuncDesc() {
        return funcDesc;
    }

    public void setFuncDesc(String funcDesc) {
        this.funcDesc = funcDesc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHistoryDesc() {
        return historyDesc;
    }

    public void setHistoryDesc(String historyDesc) {
        this.historyDesc = historyDesc;
    }

    public String getSexReq() {
        return sexReq;
    }

    public void setSexReq(String sexReq) {
        this.sexReq = sexReq;
    }

    public String getCanDye() {
        return canDye;
    }

    public void setCanDye(String canDye) {
        this.canDye = canDye;
    }

    public String getDyeType() {
        return dyeType;
    }

    public void setDyeType(String dyeType) {
        this.dyeType = dyeType;
    }

    public String getAllowBodyType() {
        return allowBodyType;
    }

    public void setAllowBodyType(String allowBodyType) {
        this.allowBodyType = allowBodyType;
    }

    public String getDura() {
        return dura;
    }

    public void setDura(String dura) {
        this.dura = dura;
    }

    public String getBasicProp() {
        return basicProp;
    }

    public void setBasicProp(String basicProp) {
        this.basicProp = basicProp;
    }

    public String getPrefixProp() {
        return prefixProp;
    }

    public void setPrefixProp(String prefixProp) {
        this.prefixProp = prefixProp;
    }
    public String getFixedProp() {
        return fixedProp;
    }

    public void setFixedProp(String fixedProp) {
        this.fixedProp = fixedProp;
    }

    public String getRandProp() {
        return randProp;
    }

    public void setRandProp(String randProp) {
        this.randProp = randProp;
    }

    public String getExtraProp() {
        return extraProp;
    }

    public void setExtraProp(String extraProp) {
        this.extraProp = extraProp;
    }

    public String getEnhProp() {
        return enhProp;
    }

    public void setEnhProp(String enhProp) {
        this.enhProp = enhProp;
    }

    public String getEnhLvProp() {
        return enhLvProp;
    }

    public void setEnhLvProp(String enhLvProp) {
        this.enhLvProp = enhLvProp;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    public String getEnhDuProp() {
        return enhDuProp;
    }

    public void setEnhDuProp(String enhDuProp) {
        this.enhDuProp = enhDuProp;
    }

    public int getEnhFactor() {
        return enhFactor;
    }

    public void setEnhFactor(int enhFactor) {
        this.enhFactor = enhFactor;
    }

    public String getHorseWindProp() {
        return horseWindProp;
    }

    public void setHorseWindProp(String horseWindProp) {
        this.horseWindProp = horseWindProp;
    }

    public String getHungry() {
        return hungry;
    }

    public void setHungry(String hungry) {
        this.hungry = hungry;
    }

    public void setAdditionalProperties(String additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    /**
     * Returns null when no JSON text is set, when the text has no propList array, or when it fails
     * to parse; an empty propList gives an empty list. Nothing is cached, so each call parses the
     * string again and returns a new list.
     */
    @Nullable
    public List<EquipInfo.PropItem> getPropDetails() {
        List<PropItem> details = null;
        if(!TextUtils.isEmpty(additionalProperties)) {
            try {
                // The JSONObject constructor is the only call here that throws, and it runs before
                // details is created, so malformed text ends in the catch and the method returns
                // null instead of a partial list.
                JSONObject object = new JSONObject(additionalProperties);
                JSONArray array = object.optJSONArray("propList");
                if (array != null) {
                    details = new ArrayList<PropItem>();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        // optJSONObject yields null for an entry that is not an object, and parse
                        // then returns null, so such entries are dropped; for example [{...}, 5,
                        // {...}] produces two items.
                        PropItem item = PropItem.parse(array.optJSONObject(i));
                        if (item != null) {
                            details.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return details;
    }

    public EquipInfo(String partName, int part) {
        super();
        this.partName = partName;
        this.part = part;
    }

    public EquipInfo() {
    }

    /**
     * Read-only triple with no setters, so instances only come from parse.
     */
    public static class PropItem {
        /*"id", "名字", "提升XXX的XX%"*/
        private String id, name, value;

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns null only for a null object; keys that are missing become empty strings through
         * optString, so an empty JSON object still yields an item whose three fields are empty.
         */
        public static PropItem parse(JSONObject object){
            PropItem item = null;
            if(object != null) {
                item = new PropItem();
                item.id = object.optString("pId");
                item.name = object.optString("pName");
                item.value = object.optString("pValue");
            }
            return item;
        }
    }

    /**
     * 物品限制
     * 0：不可摆摊
     * 1：不可出售
     * 2：不可存仓
     * 3：不可丢弃
     * 4：不可交易
     * 5：不可精炼
     * 6：不可修复
     * 7：不可回购
     * 8：不可染色
     * 9：不可邮寄
     * 10：不可拍卖
     * 11：不可加锁
     * 12：不可退货
     * 13：普通商店不可回购
     * 14：声望商店不可回购
     * 15：不可拓印
     *
     * @return 商品限制列表
     */
    public List<String> getLimits() {
        // When nothing was set, a new empty list is returned each time, so adding to it stores
        // nothing on this object; when set, the stored list itself is returned and changes to it
        // are kept.
        return limits==null? new ArrayList<String>():limits;
    }

    public void setLimits(List<String> limits) {
        this.limits = limits;
    }


    /**
     * 卓越属性 ，
     *
     * @return key为卓越属性　value为卓越属性值。
     */
    public Map<String, Integer> getEnhJuexing() {
        // Unlike getLimits, this returns null when nothing was set, so callers must check before
        // iterating.
        return enhJuexing;
    }

    public void setEnhJuexing(Map<String, Integer> enhJuexing) {
        this.enhJuexing = enhJuexing;
    }


    /**
     *
     * @return key 为宝石id，value为宝石描述.
     */
    public Map<String, String> getBaoshi() {
        return baoshi;
    }

    public void setBaoshi(Map<String, String> baoshi) {
        this.baoshi = baoshi;
    }

    public String getMaker() {
        return maker;
    }

    public void setMaker(String maker) {
        this.maker = maker;
    }

    /**
     * Codes 0 to 15 map to the same labels listed in the getLimits documentation; any other value,
     * negative or above 15, returns "unknown".
     */
    public static String getLimitDesp(int limit){
        String desc = "unknown";
        switch (limit){
            case 0:
                desc = "不可摆摊";
                break;
            case 1:
                desc = "不可出售";
                break;
            case 2:
                desc = "不可存仓";
                break;
            case 3:
                desc = "不可丢弃";
                break;
            case 4:
                desc = "不可交易";
                break;
            case 5:
                desc = "不可精炼";
                break;
            case 6:
                desc = "不可修复";
                break;
            case 7:
                desc = "不可回购";
                break;
            case 8:
                desc = "不可染色";
                break;
            case 9:
                desc = "不可邮寄";
                break;
            case 10:
                desc = "不可拍卖";
                break;
            case 11:
                desc = "不可加锁";
                break;
            case 12:
                desc = "不可退货";
                break;
            case 13:
                desc = "普通商店不可回购";
                break;
            case 14:
                desc = "声望商店不可回购";
                break;
            case 15:
                desc = "不可拓印";
                break;
        }
        return desc;
    }


    /**
     * Builds a drawable name as gem code, underscore, level digit, and returns the resource id
     * found for it; 0 is returned early when the name matches none of the four gem types or none
     * of the seven level characters. The name must not be null, because contains is called on it
     * directly.
     */
    public static int getBaoshiResId(String name){
        String baoshi = "", level = "";
        // The checks run in order and the first match wins, so a name containing two gem types
        // takes the earlier one in this chain.
        if(name.contains("狂战帝印")) {
            baoshi = "kzdy";
        } else if(name.contains("庇护帝印")){
            baoshi = "bhdy";
        } else if(name.contains("咆哮龙纹")) {
            baoshi = "pxlw";
        } else if(name.contains("威慑龙纹")) {
            baoshi = "wslw";
        } else {
            return 0;
        }

        // Levels follow the same first-match rule; a name containing both 壹 and 贰 is treated as
        // level 1.
        if(name.contains("壹")) {
            level = "1";
        } else if(name.contains("贰")) {
            level = "2";
        } else if(name.contains("叁")) {
            level = "3";
        } else if(name.contains("肆")) {
            level = "4";
        } else if(name.contains("伍")) {
            level = "5";
        } else if(name.contains("陆")){
            level = "6";
        } else if(name.contains("柒")){
            level = "7";
        } else {
            return 0;
        }

        // Needs SystemContext to already hold a Context; for example a name containing 咆哮龙纹 and 叁
        // is looked up as the drawable pxlw_3.
        Context ctx = SystemContext.getInstance().getContext();
        return UIUtil.getResourceIdByName(ctx, baoshi + "_" + level, "drawable");
    }

    /**
     * A null source leaves this object unchanged. Fields not copied are uuId, part, partName,
     * previewColor, equipImgUrl, funcDesc, descTitle, desc, historyDesc, sexReq, dyeType, canDye
     * and allowBodyType, so those keep this object's own values.
     */
    public void clone(EquipInfo from){
        if(from != null){
            setEquipName(from.equipName);
            setQualityColor(from.qualityColor);
            setEnhLv(from.enhLv);
            setRank(from.rank);
            setEquPart(from.equPart);
            setBindType(from.bindType);
            setLvReq(from.lvReq);
            setSchReq(from.schReq);
            setDura(from.dura);
            setAdditionalProperties(from.additionalProperties);
            setBasicProp(from.basicProp);
            setPrefixProp(from.prefixProp);
            setFixedProp(from.fixedProp);
            setRandProp(from.randProp);
            setExtraProp(from.extraProp);
            setEnhProp(from.enhProp);
            setEnhLvProp(from.enhLvProp);
            setScore(from.score);
            setPrice(from.price);
            setPriceLabel(from.priceLabel);
            setEnhDuProp(from.enhDuProp);
            setEnhFactor(from.enhFactor);
            setHorseWindProp(from.horseWindProp);
            setHungry(from.hungry);
            setMaker(from.maker);
            // limits, enhJuexing and baoshi are assigned by reference, so afterwards both objects
            // share the same list and maps, and a change made through one shows in the other.
            setLimits(from.limits);
            setEnhJuexing(from.enhJuexing);
            setBaoshi(from.baoshi);
        }
    }

}
