/*
 * Detail panel for one piece of equipment: a vertical scroll view whose content is inflated once
 * in the constructor. refreshView tints the header and search card by the item's quality and fills
 * each text field through showTextView overloads, which hide any field whose value is empty. The
 * search card opens a web page and passes scripts that put the shown equipment name into the
 * page's question box and call ask(). The panel's click listener is also given to the vgCrop
 * child, so a host can treat taps there like taps on the panel.
 */
package com.netease.pangu.tysite.role.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.manager.GlideImageLoader;
import com.netease.pangu.tysite.po.roles.EquipInfo;
import com.netease.pangu.tysite.utils.ContextUtils;
import com.netease.pangu.tysite.utils.StringUtil;
import com.netease.pangu.tysite.web.WebActivity;
import com.netease.pangu.tysite.widget.CustomVerticalScrollView;

import java.util.List;

public class ViewFashionDetail extends CustomVerticalScrollView {

    private TextView tvPricetag, tvDyeType, tvPrice, tvSexLimit, tvSchLimit, tvLimit, tvBindType, tvFuncDesc, tvExtraDesc, tvEquipName, tvPartDesc, tvHistoryDesc, tvSearch;
    private ImageView ivEquip;
    private ViewGroup vgCrop, vghead;
    private CardView cvSearch;

    public ViewFashionDetail(Context context) {
        this(context, null);
    }

    /**
     * Background, padding and fillViewport are set before the content is inflated; over-scroll and
     * the scrollbar are turned off afterwards.
     */
    public ViewFashionDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.equip_detail_back);
        int padding = getResources().getDimensionPixelSize(R.dimen.main_sub_head_line_width);
        setPadding(padding, padding, padding, padding);
        setFillViewport(true);

        LayoutInflater.from(context).inflate(R.layout.view_fashion_detail, this, true);

        vgCrop = (ViewGroup) findViewById(R.id.vg_crop);
        vghead = (ViewGroup) findViewById(R.id.vg_head);
        ivEquip = (ImageView) findViewById(R.id.iv_equip);
        tvEquipName = (TextView) findViewById(R.id.tv_equip_name);
        tvPartDesc = (TextView) findViewById(R.id.tv_part_desc);
        tvBindType = (TextView) findViewById(R.id.tv_bindtype);
        tvSexLimit = (TextView) findViewById(R.id.tv_sex_limit);
        tvSchLimit = (TextView) findViewById(R.id.tv_sch_limit);
        tvFuncDesc = (TextView) findViewById(R.id.tv_func_desc);
        tvExtraDesc = (TextView) findViewById(R.id.tv_extra_desc);
        tvHistoryDesc = (TextView) findViewById(R.id.tv_history_desc);
        tvLimit = (TextView) findViewById(R.id.tv_limit);
        tvPricetag = (TextView) findViewById(R.id.tv_pricetag);
        tvDyeType = (TextView) findViewById(R.id.tv_dye_desc);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        cvSearch = (CardView) findViewById(R.id.cv_search);
        cvSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String script;
                // The name is read from the text view, so it reflects the last refreshView; an
                // empty name opens nothing.
                String tyEquName = tvEquipName.getText().toString();
                if (!TextUtils.isEmpty(tyEquName)) {
                    // fill the wiki page's question box with the equipment name, then submit it
                    script = "document.getElementById(\"question\").value = \"" + "【app】" + escapeJsString(tyEquName) + "\";";

                    // Both script strings are handed to WebActivity together with the page and a
                    // title string from resources.
                    WebActivity.showNoAttachParam(v.getContext(),
                            "https://helper.example/sprite.html?ty",
                            getContext().getResources().getString(R.string.toolbox_toolname_tywiki),
                            new String[]{script, "ask();"});
                }
            }
        });

        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);

    }

    /**
     * Forwarding to vgCrop means a tap on that child reaches the same listener, with the child's
     * id as the source view.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        vgCrop.setOnClickListener(l);
    }

    /**
     * A null equip, or a finishing activity, leaves the previous content on screen.
     */
    public void refreshView(EquipInfo equip) {
        if (ContextUtils.isFinishing(getContext()) || equip == null) {
            return;
        }
        tvSearch.setTextColor( Constants.getQualityColorText(equip.getQualityColor()));
        cvSearch.setCardBackgroundColor( Constants.getQualityColorBack(equip.getQualityColor()));

        GlideImageLoader.getInstance().display(getContext(), equip.getEquipImgUrl(), ivEquip, R.drawable.equip_default, true);
        tvEquipName.setTextColor(Constants.getQualityColorText(equip.getQualityColor()));
        vghead.setBackgroundColor(Constants.getQualityColorBack(equip.getQualityColor()));

        showTextView(tvEquipName, equip.getEquipName());
        showTextView(tvPartDesc, equip.getEquPart(), equip.getDescTitle(), "·");
        showTextView(tvBindType, equip.getBindType());
        showTextView(tvSexLimit, equip.getSexReq());
        showTextView(tvFuncDesc, equip.getFuncDesc());
        showTextView(tvExtraDesc, equip.getDesc());
        showTextView(tvSchLimit, equip.getSchReq());
        showTextView(tvHistoryDesc, equip.getHistoryDesc());
        showTextView(tvDyeType, equip.getCanDye());
        showTextView(tvLimit, equip.getLimits());
        // An empty price label falls back to a fixed default, and an empty price hides both the
        // label and the price.
        showTextView(tvPricetag, TextUtils.isEmpty(equip.getPriceLabel()) ? "回收价格" : equip.getPriceLabel(),
                tvPrice, equip.getPrice());
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Empty text, or the literal word null in any letter case, becomes an empty string before
     * parsing, so HTML markup in values renders as formatting.
     */
    private Spanned fromHtml(String html) {
        if (TextUtils.isEmpty(html) || StringUtil.equalsIgnoreCase(html, "null")) {
            html = "";
        }
        //noinspection deprecation
        return Html.fromHtml(html);
    }

    /**
     * Hides the view for null or empty text; otherwise the text is parsed as HTML.
     */
    private void showTextView(TextView textView, CharSequence charSequence) {
        if (charSequence != null && charSequence.length() != 0) {
            textView.setVisibility(VISIBLE);
            textView.setText(fromHtml(charSequence.toString()));
        } else {
            textView.setVisibility(GONE);
        }
    }

    private void showTextView(TextView tvTitle, String priceTitle, TextView tvPrice, String price) {
        if (TextUtils.isEmpty(price)) {
            tvPrice.setVisibility(GONE);
            tvTitle.setVisibility(GONE);
        } else {
            tvTitle.setVisibility(VISIBLE);
            tvPrice.setVisibility(VISIBLE);
            tvTitle.setText(priceTitle);
            tvPrice.setText(price);
        }
    }

    /**
     * Each entry is followed by one space, so the text ends with a trailing space; for example,
     * [a, b] shows "a b ".
     */
    private void showTextView(TextView textView, List<String> strArray) {
        if (strArray != null && strArray.size() != 0) {
            textView.setVisibility(VISIBLE);
            textView.setText("");
            for (String str : strArray) {
                textView.append(str);
                textView.append(" ");
            }
        } else {
            textView.setVisibility(GONE);
        }
    }

    /**
     * The third argument is the separator. With both parts present it shows str, then the
     * separator, then spe, so "A" and "B" give "A·B". With only one part, just that part shows;
     * with neither, the view is hidden.
     */
    private void showTextView(TextView textView, CharSequence str, CharSequence spe, CharSequence title) {
        if (TextUtils.isEmpty(str) && TextUtils.isEmpty(spe)) {
            textView.setVisibility(GONE);
        } else if (TextUtils.isEmpty(str)) {
            showTextView(textView, spe);
        } else if (TextUtils.isEmpty(spe)) {
            showTextView(textView, str);
        } else {
            showTextView(textView, str.toString() + title + spe);
        }
    }
}
