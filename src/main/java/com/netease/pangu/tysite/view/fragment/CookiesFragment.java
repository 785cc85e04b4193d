/*
 * Tells subclasses when the login cookie from LoginInfo differs from the value last seen, checking
 * on resume and on menu selection. The baseline is taken on attach, so an unchanged cookie gives
 * no callback.
 */
package com.netease.pangu.tysite.view.fragment;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.pangu.tysite.po.LoginInfo;

public abstract class CookiesFragment extends BaseFragment {
    private String lastCookies;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lastCookies = LoginInfo.getInstance().getUrsCookie();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lastCookies = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAndValidateCookies();
    }

    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
        checkAndValidateCookies();
    }

    private void checkAndValidateCookies() {
        String currentCookies = LoginInfo.getInstance().getUrsCookie();
        // TextUtils.equals treats two nulls as equal, so null to null gives no callback, while a
        // change to null does fire one.
        if (!TextUtils.equals(lastCookies, currentCookies)) {
            lastCookies = currentCookies;
            onCookiesChanged(lastCookies);
        }
    }

    protected String getCookies() {
        return lastCookies;
    }

    protected abstract void onCookiesChanged(String cookies);
}
