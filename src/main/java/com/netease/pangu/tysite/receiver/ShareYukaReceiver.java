/*
 * Turns a share-result broadcast into user feedback. When the "share_yuka_first_tag_" flag is
 * false it only shows a toast. Otherwise it builds a points line, plus a line listing the targets
 * whose flags are false, and hands the text to the listener given at construction.
 */
package com.netease.pangu.tysite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.ToastUtil;

public class ShareYukaReceiver extends BroadcastReceiver {
    private Context mCtx;
    private ShareYukaSuccessListener mListener;

    public ShareYukaReceiver(Context context, ShareYukaSuccessListener listener) {
        mCtx = context;
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every flag defaults to false when absent, so a broadcast without extras takes the plain
        // toast path.
        boolean qq_tag = intent.getBooleanExtra("share_yuka_first_tag_", false);
        boolean wx_tag = intent.getBooleanExtra("share_yuka_first_tag_weixin_circle", false);
        boolean wb_tag = intent.getBooleanExtra("share_yuka_first_tag_weibo", false);
        boolean qz_tag = intent.getBooleanExtra("share_yuka_first_tag_qzone", false);
        int share_yuka_get_points = intent.getIntExtra("share_yuka_get_points", 0);
        intent.getIntExtra("share_yuka_share_to", 0);

        if (!qq_tag) {
            ToastUtil.showToast("分享成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
        } else {
            String points_strinfo = mCtx.getString(R.string.yukashow_share_tips1);
            // With 50 points the line ends in "与50点谕票！"; with 0 points it ends in just "！".
            if (share_yuka_get_points != 0) {
                points_strinfo += ("与" + share_yuka_get_points + "点谕票！");
            } else {
                points_strinfo += ("！");
            }

            String share_noget_points = "";
            // Each target whose flag is false is appended and joined with "或"; for example, when
            // only the weibo and qzone flags are false the list is "“新浪微博”或“QQ空间”".
            if (!wx_tag) {
                share_noget_points += "“微信朋友圈”";
            }
            if (!wb_tag) {
                share_noget_points += (share_noget_points.length() > 0 ? "或" : "") + "“新浪微博”";
            }
            if (!qz_tag) {
                share_noget_points += (share_noget_points.length() > 0 ? "或" : "") + "“QQ空间”";
            }
            String share_noget_points_tips = "";
            // The second line is formatted only when at least one target is listed; otherwise it
            // stays empty and the message ends in a newline.
            if (share_noget_points.length() > 0) {
                share_noget_points_tips = String.format(mCtx.getString(R.string.yukashow_share_tips2), share_noget_points);
            }


            // The strings come from mCtx, passed to the constructor, not from the context given to
            // onReceive, and mListener must be non-null on this path.
            mListener.onShareYukaSuccess(points_strinfo + "\n" + share_noget_points_tips);
        }
    }

    public interface ShareYukaSuccessListener {
        void onShareYukaSuccess(String msg);
    }
}
