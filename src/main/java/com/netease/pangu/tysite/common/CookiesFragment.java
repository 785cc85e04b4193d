/*
 * Fragment base that notices when the login cookie changes between visits and calls
 * onCookiesChanged with the new value. A snapshot taken on attach is compared on each resume and
 * each selection, so nothing fires unless the cookie differs from that snapshot. Detach clears the
 * snapshot.
 */
package com.netease.pangu.tysite.common;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.pangu.tysite.base.BaseFragment;
import com.netease.pangu.tysite.login.model.LoginInfo;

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
        String cookies = LoginInfo.getInstance().getUrsCookie();
        // TextUtils.equals treats two nulls as equal, so staying logged out never triggers a
        // change.
        if (!TextUtils.equals(lastCookies, cookies)) {
            lastCookies = cookies;
            onCookiesChanged(lastCookies);
        }
    }

    protected String getCookies() {
        return lastCookies;
    }

    protected abstract void onCookiesChanged(String newCookies);
}
