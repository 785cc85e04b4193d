/*
 * Opens a mail app for the URL through an ACTION_SENDTO intent, and shows a short, centered toast
 * when no app can take it.
 */
package com.netease.pangu.tysite.common.dispatcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.ToastUtil;

class EmailDispatcher extends BaseDispatcher {
    @Override
    public void dispatch(Context context, String url, String... params) {
        try {
            // ACTION_SENDTO with the URL as data lets the system choose an app that handles that
            // scheme; startActivity throws ActivityNotFoundException when no such app is
            // installed, which leads to the toast.
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse(url));
            context.startActivity(email);
        } catch (ActivityNotFoundException noEmailActivity) {
            ToastUtil.showToast(context.getString(R.string.tips_have_no_mailapp), Gravity.CENTER, Toast.LENGTH_SHORT);
        }
    }
}
