/*
 * Shows the current main role's personal QR card and lets the user share or save it. onCreate sets
 * up the share panel and starts a background task. The task builds a link from the role's gbId,
 * fetches the avatar and encodes a QR bitmap. onPostExecute stores that bitmap in QRCode and fills
 * the card views. saveQR and the share listener both need QRCode to be set first, then render the
 * on-screen card into a fresh bitmap through infoBitmap.
 */
package com.netease.pangu.tysite.userinfo

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.google.zxing.BarcodeFormat
import com.netease.nis.bugrpt.CrashHandler
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.common.view.ViewShare
import com.netease.pangu.tysite.constant.Config
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.qr.encode.QRCodeEncoder
import com.netease.pangu.tysite.utils.CommonUtils
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.ImageUtils
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil

class MyQRCodeActivity : ActionBarActivity() {

    /**
     * Assigned only on the main thread in onPostExecute. It stays null until the task finishes,
     * and after a failure; saveQR and the share listener both check it before acting.
     */
    internal var QRCode: Bitmap? = null

    private val URL_TARGET = "https://portal.example/download/app/link.html?protname=pgtycommon&module=idcard"
    private val PREFIX = "idcard_"
    /**
     * Written by the background task before encoding and read by the share listener; it stays null
     * when no role or user is available.
     */
    private var url: String? = null
    internal val TAG = "MyQRCodeActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_qrcode)
        setActionBarTitle("我的二维码")
        // The browser and QZone targets are removed before the listener is set, so the panel
        // offers only the remaining share targets.
        findViewById<ViewShare>(R.id.viewShare).removeShareItem(ViewShare.SHARE_BUTTON_BROWSER)
        findViewById<ViewShare>(R.id.viewShare).removeShareItem(ViewShare.SHARE_BUTTON_QZONE)

        // Both values are read once here and captured by the task and the share listener, so later
        // role or login changes do not reach this screen.
        val roleInfo = SystemEnvirment.getCurrentMainRole()
        val userInfo = LoginInfo.getInstance().userInfo

        findViewById<ViewShare>(R.id.viewShare).setOnShareClickListener(object : ViewShare.OnShareClickListener {
            override fun onShareBtnClick(shareTag: Int, o: Any) {
                // The card image is captured from the view on each click, so it reflects whatever
                // the card shows at that moment.
                val card = infoBitmap
                if (QRCode != null && !TextUtils.isEmpty(url) && card != null)
                    findViewById<ViewShare>(R.id.viewShare)
                            .shareImage(this@MyQRCodeActivity, shareTag, "【天谕】 扫描图中二维码，进入天谕网游助手个人空间加我好友吧~", 22,
                                    roleInfo?.gbId, card, url)
            }
        })

        val qrTask = @SuppressLint("StaticFieldLeak")
        object : AsyncTask<Unit, Unit, Bitmap>() {

            override fun doInBackground(vararg params: Unit?): Bitmap? {
                // This local shadows the field; the field itself is set only in onPostExecute.
                var QRCode: Bitmap? = null
                if (roleInfo != null && userInfo != null) {
                    // For a gbId of 123, this appends "&gbId=123" to URL_TARGET, which already
                    // carries a query string.
                    url = URL_TARGET + "&gbId=" + roleInfo.gbId
                    var head: Bitmap?
                    try {
                        // The avatar is loaded synchronously, which this off-main-thread method
                        // allows. Any exception falls back to the bundled default avatar for the
                        // role's school, so encoding still goes ahead.
                        head = GlideImageLoader.getInstance()
                                .loadBitmapSync(StringUtil.getNosUrlWidthQuality(roleInfo.headSnapshot, 60))
                    } catch (e: Exception) {
                        head = BitmapFactory.decodeResource(this@MyQRCodeActivity.resources,
                                Constants.getSchoolDefaultAvatarId(roleInfo.school))
                    }

                    CrashHandler.uploadTrackRecord(url)
                    // The bitmap is requested at 720 pixels, with the avatar passed along with the
                    // link.
                    QRCode = QRCodeEncoder.encodeAsBitmap(url, BarcodeFormat.QR_CODE, 720, head)
                }
                return QRCode
            }

            override fun onPostExecute(successed: Bitmap?) {
                super.onPostExecute(successed)
                // All view updates are skipped if the activity is finishing, since the task can
                // outlive it.
                if (ContextUtils.isFinishing(this@MyQRCodeActivity))
                    return
                QRCode = successed
                findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.GONE
                // A null result means there was no role or user, or the encoder produced nothing.
                // The error text then depends on whether the network is available.
                if (successed == null) {
                    findViewById<RelativeLayout>(R.id.viewError).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.container).visibility = View.GONE
                    if (HttpUpDownUtil.isNetworkAvailable(this@MyQRCodeActivity))
                        findViewById<TextView>(R.id.tvError).text = "未知错误"
                    else
                        findViewById<TextView>(R.id.tvError).text = this@MyQRCodeActivity.resources.getString(R.string.error_network)
                } else {
                    findViewById<RelativeLayout>(R.id.viewError).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.container).visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.ivHeadShot).setImageBitmap(successed)
                    findViewById<TextView>(R.id.tvUserName).text = userInfo?.nickname
                    findViewById<TextView>(R.id.tvRoleInfo).text = roleInfo?.playerName + " " +
                            roleInfo?.serverName + " Lv" + roleInfo?.lv
                }
            }
        }
        // Runs on the app's shared executor instead of AsyncTask's default one.
        qrTask.executeOnExecutor(SystemContext.getInstance().getExecutor())
    }

    fun shareQR(view: View) {
        SystemContext.getInstance().trackEvent("me_qrcode_share_c")
        findViewById<ViewShare>(R.id.viewShare).show(view.context)
    }

    fun saveQR(view: View) {
        SystemContext.getInstance().trackEvent("me_qrcode_download_c")
        // The checks run in order: a missing QR code fails first, then missing storage write
        // permission shows a hint, and only after both pass is the card rendered and saved.
        if (QRCode == null) {
            ToastUtil.showToast("保存失败")
        } else if (!CommonUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtil.showToast("请在“设置”-“隐私”-“照片”选项中，允许天谕APP访问您的相册")
        } else {
            val card = infoBitmap
            // The file name is PREFIX, then the current time in milliseconds, then .png; the image
            // is written as PNG at quality 100.
            if (ImageUtils.saveBitmap(view.context, Config.QR_DOWNLOAD_PATH, PREFIX
                            + System.currentTimeMillis().toString() + ".png", card, Bitmap.CompressFormat.PNG, 100)) {
                ToastUtil.showToast("图片已保存到相册")
                return
            } else {
                ToastUtil.showToast("保存失败")
            }
        }
    }

    private val infoBitmap: Bitmap?
        get() {
            var bitmap: Bitmap? = null
            try {
                // Enabling the cache and destroying any old one forces drawingCache to be rebuilt
                // from the card's current content.
                val card = findViewById<RelativeLayout>(R.id.viewCard)
                card.isDrawingCacheEnabled = true
                findViewById<RelativeLayout>(R.id.viewCard).destroyDrawingCache()
                val bmp = card.drawingCache
                // The cache is copied into a new ARGB_8888 bitmap so the result does not depend on
                // the view's cache buffer.
                bitmap = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
                val c = Canvas(bitmap)
                c.drawBitmap(bmp, 0f, 0f, Paint())
            } catch (e: Exception) {
                e.printStackTrace()
                Crashlytics.logException(e)
                bitmap = null
            }

            return bitmap
        }

    /**
     * Returning true marks the fling as handled after the screen is closed.
     */
    override fun onFlingFinish(): Boolean {
        finish()
        return true
    }
}
