/*
 * Hosts two tabs, a themes view and the user's own view, under a TabViewHead. init inflates the
 * layout once, colours the tabs and opens the first one. Tab clicks and selected both forward to
 * the child matching mCurrentIndex.
 */
package com.netease.pangu.tysite.yukaxiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.common.view.TabViewHead;
import com.netease.pangu.tysite.login.model.LoginInfo;

public class ViewYukaShowMain extends RelativeLayout {
    private boolean mIsInited;
    private Context mCtx;
    private TabViewHead mViewTabHead;
    /**
     * Title order must match INDEX_THEMES (0) and INDEX_MY_YUKASHOW (1).
     */
    private String[] mStrTitles = { "主题活动", "我的谕咖秀" };
    private static int INDEX_THEMES = 0;
    private static int INDEX_MY_YUKASHOW = 1;
    private int mCurrentIndex;

    private ViewYukaShowThemes mViewThemes;
    private ViewYukaShowMy mViewMyYukaShow;

    public ViewYukaShowMain(Context context) {
        super(context);
        this.mCtx = context;
    }

    public ViewYukaShowMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
    }

    /**
     * 设置tab标签的回调
     */
    TabViewHead.OnTabClickListener mOnTabClick = new TabViewHead.OnTabClickListener() {

        @Override
        public void onTabClick(int position) {
            mCurrentIndex = position;
            // The chosen child's selected is reached both through showAndInitView and through the
            // branch below.
            showAndInitView(position);
            if (position == INDEX_THEMES) {
                mViewThemes.selected();
            } else if (position == INDEX_MY_YUKASHOW) {
                mViewMyYukaShow.selected();
            }
        }
    };

    public void init() {
        if (!mIsInited) {
            LayoutInflater.from(mCtx).inflate(R.layout.view_yukashow_main, this,
                    true);
            mViewTabHead = (TabViewHead) findViewById(R.id.view_tab_head);
            mViewThemes = (ViewYukaShowThemes) findViewById(R.id.view_themes);
            mViewMyYukaShow = (ViewYukaShowMy) findViewById(R.id.view_my_yukashow);

            mViewTabHead.initTabs(mStrTitles, -1, getResources().getColor(
                    R.color.common_gold_color), getResources().getColor(
                    R.color.event_tab_text_color), getResources().getColor(
                    R.color.event_tab_text_color));
            mViewTabHead.setOnTabClickListener(mOnTabClick);
            // Opens the themes tab; mCurrentIndex already defaults to 0, so selected agrees with
            // it.
            showAndInitView(0);
            mIsInited = true;
        }
    }

    public void destroy() {
        // The child views are only looked up in init, so nothing is destroyed before that.
        if (mIsInited) {
            mViewThemes.destroy();
            mViewMyYukaShow.destroy();
        }
    }

    public void selected() {
        if (mCurrentIndex == INDEX_THEMES) {
            mViewThemes.selected();
        } else if (mCurrentIndex == INDEX_MY_YUKASHOW) {
            mViewMyYukaShow.selected();
        }
    }

    private void showAndInitView(int pos) {
        mViewTabHead.showTab(pos);

        if (pos == INDEX_THEMES) {
            mViewThemes.setVisibility(View.VISIBLE);
            mViewMyYukaShow.setVisibility(View.INVISIBLE);
            mViewThemes.init();
            mViewThemes.selected();
        } else if (pos == INDEX_MY_YUKASHOW) {
            mViewThemes.setVisibility(View.INVISIBLE);
            mViewMyYukaShow.setVisibility(View.VISIBLE);
            // The own tab is initialised with the logged-in user name, or an empty string if no
            // one is logged in, each time it is shown.
            String strUrs = LoginInfo.getInstance().isLoginSuccess() ? LoginInfo
                    .getInstance().getUserName() : "";
            mViewMyYukaShow.init(strUrs, true);
            mViewMyYukaShow.selected();
        }
    }
}
