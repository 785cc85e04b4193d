/*
 * Receives a share-result broadcast and turns its boolean and int extras into user-facing text.
 * When the "share_yuka_first_tag_" extra is false, it only shows a fixed short toast. Otherwise it
 * builds a two-line message and hands it to the listener given at construction. The mCtx passed to
 * the constructor, not the broadcast's own context, supplies the string resources.
 */
package com.netease.pangu.tysite.yukaxiu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.utils.ToastUtil;

public class ShareYukaReceiver extends BroadcastReceiver {

	public interface ShareYukaSuccessListener {
		public void onShareYukaSuccess(String info);
	}

	private Context mCtx;
	private ShareYukaSuccessListener mListener;

	public ShareYukaReceiver(Context ctx, ShareYukaSuccessListener listener) {
		mCtx = ctx;
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String info = "";
		boolean isShareSuccess = intent.getBooleanExtra("share_yuka_first_tag_", false);
		boolean isShareWXCircleSuccess = intent.getBooleanExtra("share_yuka_first_tag_weixin_circle", false);
		boolean isShareWeiboSuccess = intent.getBooleanExtra("share_yuka_first_tag_weibo", false);
		boolean isShareQzoneSuccess = intent.getBooleanExtra("share_yuka_first_tag_qzone", false);
		int point = intent.getIntExtra("share_yuka_get_points", 0);
		intent.getIntExtra("share_yuka_share_to", 0);
		// A missing extra counts as false, so the plain toast path is the default.
		if (!isShareSuccess) {
			ToastUtil.showToast("分享成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
		} else {
			String tip1 = mCtx.getString(R.string.yukashow_share_tips1);
			// With point 0, tip1 only gets the closing mark. Any other value, including a negative
			// one, is inserted into the text.
			if (point != 0) {

				tip1 += ("与" + point + "点谕票！");
			} else {
				tip1 += "！";
			}

			String tip2 = "";
			
			// Each platform whose own flag is false is listed, joined with "或". For example, weibo
			// true and the others false gives "“微信朋友圈”或“QQ空间”".
			if (!isShareWXCircleSuccess) {
				tip2 += "“微信朋友圈”";
			}
			if (!isShareWeiboSuccess) {
				tip2 += (tip2.length() > 0 ? "或" : "") + "“新浪微博”";
			}
			if (!isShareQzoneSuccess) {
				tip2 += (tip2.length() > 0 ? "或" : "") + "“QQ空间”";
			}
			// When all three flags are true, tip2 stays empty, and info ends with a bare newline.
			if (tip2.length() > 0) {

				tip2 = String.format(mCtx.getString(R.string.yukashow_share_tips2), tip2);
			}

			info = tip1 + "\n" + tip2;
			// mListener must be non-null whenever the first-tag extra is true.
			mListener.onShareYukaSuccess(info);
		}
	}
}
