/*
 * Gives screens a support action bar with a white title view centred on the screen and up to three
 * menu buttons, looked up by the ids action_0 to action_2 in menu_common. initActionBar stores the
 * button texts and icons and resets the disable and hide flags. initMenu copies that state onto
 * the menu items. initMenu is called from both initActionBar and onCreateOptionsMenu, and needs
 * both the arrays and the menu, so it takes effect on whichever of the two runs second. The show,
 * hide, enable and disable calls record a flag, so a later initMenu keeps it, and they also change
 * the live item once the menu exists. A tapped item or the up button is routed by id to one of
 * four empty hooks that subclasses override.
 */
package com.netease.pangu.tysite.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.UIUtil;
import com.netease.pangu.tysite.widget.GuideShadowView;

import java.lang.reflect.Field;

public class ActionBarActivity extends BaseActivity {
    /**
     * Upper bound for both loops in initMenu; descriptions beyond the third are ignored.
     */
    private final static int TOTAL_ACTION_BUTTON_COUNT = 3;

    private ActionBar mActionBar;
    private Menu mMenu;
    /**
     * String resource ids for button texts; the icons array holds drawable ids and may be shorter
     * than the descriptions.
     */
    private int[]     mActionDesps;
    private int[]     mActionIcons;


    /**
     * Both flag arrays are sized to the description count and rebuilt on every initActionBar,
     * which drops earlier disable or hide calls.
     */
    private boolean[] mDisableView; // 按钮是否不可点击
    private boolean[] mHideView; // 按钮是否隐藏
    private boolean mShowAsActionNever; // 按钮是否都放进溢出菜单
    /**
     * Kept so setActionBarTitleTextSize can rebuild the title view with the current text.
     */
    private String mTitle = "";
    private int mTitleTextSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar = getSupportActionBar();
        if (null != mActionBar) {
            mActionBar.setElevation(0);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            // Installs an empty custom title view right away, so the bar shows no default title
            // before initActionBar runs.
            setActionBarTitle("");
            setOverflowShowingAlways();
        }
    }

    /**
     * Sets the private sHasPermanentMenuKey field of ViewConfiguration to false by reflection, so
     * the platform acts as if there is no hardware menu key and shows the overflow button. Any
     * failure, such as a missing field, is printed and ignored.
     */
    private void setOverflowShowingAlways() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  设置action bar上的按钮，最多设置3个
     *  按钮排列顺序，从左到右
     * @param actionDesps   按钮的文字说明
     * @param actionIcons   按钮的图标
     */
    protected void initActionBar(int title, int[] actionDesps, int[] actionIcons) {
        initActionBar(getString(title), actionDesps, actionIcons);
    }

    /**
     * 只设置标题，没有按钮
     */
    protected void initActionBar(String title) {
        initActionBar(title, new int[]{}, new int[]{});
    }

    protected void initActionBar(int title) {
        initActionBar(getString(title));
    }

    /**
     *  设置action bar上的按钮，最多设置3个
     *  按钮排列顺序，从左到右
     * @param actionDesps   按钮的文字说明
     * @param actionIcons   按钮的图标（可以比文字少，少的按钮只显示文字）
     */
    protected void initActionBar(String title, int[] actionDesps, int[] actionIcons) {
        // When there is no action bar nothing is stored, and mActionDesps stays null, so later
        // button calls do nothing.
        if (null != mActionBar) {
            mActionDesps = actionDesps;
            mActionIcons = actionIcons;
            mDisableView = new boolean[actionDesps.length];
            mHideView = new boolean[actionDesps.length];
            setActionBarTitle(title);
            // Does nothing until onCreateOptionsMenu has supplied the menu; that callback runs
            // initMenu again.
            initMenu();
        }
    }

    /**
     * The first loop configures the first min(3, descriptions) buttons and the second loop hides
     * and disables the rest. For example, two descriptions and one icon give action_0 text plus
     * icon, action_1 text only, and action_2 hidden and disabled.
     */
    private void initMenu() {
        if (null != mActionBar && null != mActionDesps && null != mMenu) {
            int i = 0;
            for (; i < TOTAL_ACTION_BUTTON_COUNT && mActionDesps.length > i; i++) {
                // The item id is resolved from the name "action_" + i at run time, so the menu
                // resource must hold items with those names.
                MenuItem menuItem = mMenu.findItem(UIUtil.getResourceIdByName(this, "action_" + i, "id"));
                menuItem.setVisible(!mHideView[i]);
                // Only forces SHOW_AS_ACTION_NEVER; when the flag is false, the placement from the
                // menu resource is left unchanged.
                if (mShowAsActionNever) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
                if (mDisableView[i]) {
                    menuItem.setEnabled(false);
                }
                else {
                    menuItem.setEnabled(true);
                }
                // The text passes through processMenuDesc, so subclasses can style each button by
                // its id.
                menuItem.setTitle(processMenuDesc(menuItem.getItemId(), getString(mActionDesps[i])));
                // Buttons past the end of the icons array keep whatever icon the menu resource
                // gives them.
                if (i < mActionIcons.length) {
                    menuItem.setIcon(mActionIcons[i]);
                }
            }

            for (; i < TOTAL_ACTION_BUTTON_COUNT; i++) {
                MenuItem menuItem = mMenu.findItem(UIUtil.getResourceIdByName(this, "action_" + i, "id"));
                menuItem.setVisible(false);
                menuItem.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so the button methods and later initActionBar calls can reach the items.
        mMenu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_common, mMenu);

        initMenu();

        return super.onCreateOptionsMenu(mMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each hook runs first, then the superclass handler still gets the item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onActionBarBackClick();
                break;
            case R.id.action_2:
                onActionBarActionThirdClick();
                break;
            case R.id.action_1:
                onActionBarActionSecondClick();
                break;
            case R.id.action_0:
                onActionBarActionFirstClick();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 按钮的文字，子类可以改变样式
     */
    protected SpannableString processMenuDesc(int menuId, String cacheDesc) {
        return new SpannableString(cacheDesc);
    }

    /**
     * true时按钮都放进溢出菜单，在initActionBar之前调用
     */
    protected void setShowAsActionNever(boolean showAsActionNever) {
        // Only initMenu reads this, so it must be set before the menu is configured.
        mShowAsActionNever = showAsActionNever;
    }

    /**
     * 标题字号（dp），默认20
     */
    protected void setActionBarTitleTextSize(int size) {
        mTitleTextSize = size;
        setActionBarTitle(mTitle);
    }

    /**
     * 引导遮罩，第一次调用时加到页面最上层（隐藏状态）
     */
    protected GuideShadowView getShadowView() {
        // The result is whatever view carries the id view_shadow after attaching, cast to
        // GuideShadowView.
        GuideShadowView.attachToActivity(this);
        return (GuideShadowView) findViewById(R.id.view_shadow);
    }

    protected void setActionBarTitle(String title) {
        mTitle = title;
        if (null != mActionBar) {
            // Clears the built-in title so only the custom TextView shows.
            mActionBar.setTitle("");
            TextView tv = new TextView(this);
            tv.setText(title);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleTextSize);
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mActionBar.setCustomView(tv, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mActionBar.setDisplayShowCustomEnabled(true);
            int width = SystemContext.getInstance().getSystemMetric().widthPixels;
            // Both measure specs are 0 (UNSPECIFIED), so the measured width is the text's natural
            // width.
            tv.measure(0, 0);
            int textViewWidth = tv.getMeasuredWidth();
            int leftActionBtnWidth = getResources().getDimensionPixelOffset(R.dimen.actionbar_left_icon_width);
            // Left padding that puts the text's centre at the screen's centre, with the custom
            // view starting after the up button. For example, a 1080 px screen, a 144 px left icon
            // and 300 px of text give 540 - 144 - 150 = 246 px.
            int paddingLeft = width / 2 - leftActionBtnWidth - textViewWidth / 2;
            tv.setPadding(paddingLeft, 0, 0, 0);
        }
    }

    protected void setActionBarBackButtonIcon(int resId) {
        if (null != mActionBar) {
            mActionBar.setHomeAsUpIndicator(resId);
        }
    }

    /**
     * Records the flag first, so the button stays disabled when initMenu runs later, and then
     * disables the live item if the menu exists.
     */
    protected void disableActionButton(int index) {
        if (null != mActionBar && null != mActionDesps && index < mActionDesps.length) {
            mDisableView[index] = true;

            if (null != mMenu) {
                MenuItem menuItem = mMenu.findItem(UIUtil.getResourceIdByName(this, "action_" + index, "id"));
                menuItem.setEnabled(false);
            }
        }
    }

    /**
     * 第index个按钮（从0开始）；菜单还没有创建时为null
     */
    protected MenuItem getActionButton(int index) {
        // Returns null before onCreateOptionsMenu has run.
        if (null == mMenu) {
            return null;
        }
        return mMenu.findItem(UIUtil.getResourceIdByName(this, "action_" + index, "id"));
    }

    protected void hideActionButton(int index) {
        setActionButtonVisible(index, false);
    }

    protected void showActionButton(int index) {
        setActionButtonVisible(index, true);
    }

    /**
     * Recorded so a later initMenu keeps the button hidden; does nothing for an index without a
     * button.
     */
    private void setActionButtonVisible(int index, boolean visible) {
        if (null != mActionBar && null != mActionDesps && index < mActionDesps.length) {
            mHideView[index] = !visible;

            if (null != mMenu) {
                MenuItem menuItem = mMenu.findItem(UIUtil.getResourceIdByName(this, "action_" + index, "id"));
                menuItem.setVisible(visible);
            }
        }
    }

    protected void enableActionButton(int index) {
        if (null != mActionBar && null != mActionDesps && index < mActionDesps.length) {
            mDisableView[index] = false;

            if (null != mMenu) {
                MenuItem menuItem = mMenu.findItem(UIUtil.getResourceIdByName(this, "action_" + index, "id"));
                menuItem.setEnabled(true);
            }
        }
    }

    /**
     * Empty defaults; subclasses override the ones they need, such as finishing on back.
     */
    protected void onActionBarBackClick() {}
    protected void onActionBarActionFirstClick() {}
    protected void onActionBarActionSecondClick() {}
    protected void onActionBarActionThirdClick() {}


}
