/*
 * Opens a mail app with an ACTION_SENDTO intent whose data is the whole URL. When no installed app
 * can handle it, ActivityNotFoundException is caught and a centered toast with the no-mail-app tip
 * is shown instead.
 */
package com.netease.pangu.tysite.utils.dispatcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.ToastUtil;

/**
 * 邮件申请页
 *
 */

class EmailDispatcher extends BaseDispatcher{
    @Override
    public void dispatch(Context context, String url, String... params) {
        try{
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }  catch (ActivityNotFoundException e){
            ToastUtil.showToast(context.getString(R.string.tips_have_no_mailapp),Gravity.CENTER,0);
        }
    }
}
