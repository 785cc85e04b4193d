/*
 * Logs, for debugging, whether the activity's stored QR bitmap and a given card bitmap decode,
 * printing false when decoding returns null.
 */
package com.netease.pangu.tysite.userinfo

import android.graphics.Bitmap

import com.netease.pangu.tysite.qr.encode.QRCodeDecoder
import com.netease.pangu.tysite.utils.LogUtil

/**
 * 调试用：解码已生成的二维码和名片图，并输出日志
 */
internal class SaveQRDecodeRunnable(private val activity: MyQRCodeActivity, private val card: Bitmap) : Runnable {

    override fun run() {
        LogUtil.d(activity.TAG, "decode1:" + (QRCodeDecoder.decode(activity.QRCode, 20) ?: "false"))
        LogUtil.d(activity.TAG, "decode2:" + (QRCodeDecoder.decode(card, 20) ?: "false"))
    }
}
