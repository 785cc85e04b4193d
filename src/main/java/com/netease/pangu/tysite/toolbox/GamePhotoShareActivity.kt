/*
 * Shows one shared in-game photo, described by a GamePhotoShareInfo that start() puts in the
 * intent, and lets the user share it. The image loads asynchronously, and the ImageView height is
 * then set so the photo keeps its aspect ratio. Each share button first renders the on-screen
 * image area into a new bitmap, draws the QR code and sometimes the logo on it, and passes that
 * bitmap to ViewShare. WeChat, Moments and QQ send it as an image, while Weibo sends it as a web
 * page carrying the same bitmap.
 */
package com.netease.pangu.tysite.toolbox

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.common.view.ViewShare
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.toolbox.model.GamePhotoShareInfo
import com.netease.pangu.tysite.toolbox.model.ToolboxInfo
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.web.ToolboxWebActivity

class GamePhotoShareActivity : ActionBarActivity() {
    /**
     * Set once in onCreate; the share methods do nothing when it is null.
     */
    private var shareInfo: GamePhotoShareInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_photo_share)
        initActionBar("《天谕》游戏图片分享")

        //get data
        shareInfo = intent.getSerializableExtra(KEY_SHARE_INFO) as GamePhotoShareInfo?

        if (shareInfo == null) {
            finish()
        } else {
            findViewById<TextView>(R.id.tvInfo).run {
                // The info line is shown only when shareQrId is 0, and getInfoBitmap later reads
                // this visibility to choose what to draw.
                visibility = if (shareInfo!!.shareQrId == 0) View.VISIBLE else View.GONE
                text = "${shareInfo?.playerName} 服务器-${shareInfo?.serverName}"
            }

            // The callback can arrive after the user has left, so onGetOK checks that the activity
            // is not finishing before it touches any view.
            GlideImageLoader.getInstance().getBitmap(shareInfo!!.imageUrl, object : GlideImageLoader.BitmapGetListener {
                override fun onGetFail() {
                    Crashlytics.log("game photo share=>display image error:${shareInfo!!.imageUrl}")
                }

                override fun onGetOK(bmp: Bitmap?) {
                    if (bmp != null && !ContextUtils.isFinishing(this@GamePhotoShareActivity)) {
                        val width = bmp!!.width.toFloat()
                        val height = bmp.height.toFloat()
                        // scale the view height to keep the image's aspect ratio
                        val realViewHeight = findViewById<ImageView>(R.id.iv).run { this.width * height / width }
                        findViewById<ImageView>(R.id.iv).run { layoutParams.height = realViewHeight.toInt() }
                        findViewById<ImageView>(R.id.iv).setImageBitmap(bmp)
                    }
                }

            })
        }

    }

    override fun onFlingFinish(): Boolean {
        finish()
        return true
    }

    /**
     * Maps the clicked button id to a share target, and ids not listed here are ignored.
     */
    fun shareClick(view: View) {
        when (view.id) {
            R.id.btn_weixin -> {
                shareImage(view.context, ViewShare.SHARE_BUTTON_WEIXIN)
            }
            R.id.btn_moment -> {
                shareImage(view.context, ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE)
            }
            R.id.btn_qq -> {
                shareImage(view.context, ViewShare.SHARE_BUTTON_QQ)
            }
            R.id.btn_weibo -> {
                shareWebPage(view.context, ViewShare.SHARE_BUTTON_WEIBO)
            }
        }
    }

    /**
     * Opens the sharing guide in ToolboxWebActivity with a refresh action.
     */
    fun guideClick(view: View) {
        ToolboxWebActivity.show(view.context,
                "http://game.example/news/app/2017/05/23/19643_691045.html",
                "游戏图片分享攻略",
                true,
                listOf(ToolboxInfo.ACTION_REFRESH),
                false
        )
    }

    /**
     * Snapshots vgImageArea through the view drawing cache. Destroying the cache first makes the
     * read return a fresh render of the current content. The pixels are copied into a new
     * ARGB_8888 bitmap because the cache belongs to the view and is disabled again before
     * returning. Any exception is logged and yields null, which both share methods turn into a
     * failure toast.
     */
    private fun getInfoBitmap(): Bitmap? {
        try {
            val cacheBmp = findViewById<LinearLayout>(R.id.vgImageArea).run {
                isDrawingCacheEnabled = true
                destroyDrawingCache()
                drawingCache
            }
            val resultBmp = Bitmap.createBitmap(cacheBmp.width, cacheBmp.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resultBmp)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawBitmap(cacheBmp, 0f, 0f, paint)
            val qrBmp = BitmapFactory.decodeResource(resources, R.drawable.qr_tianyu)
            val tyLogo = BitmapFactory.decodeResource(resources, R.drawable.ty_logo)
            if (findViewById<TextView>(R.id.tvInfo).visibility == View.VISIBLE) {
                // The QR code sits at the bottom-left, at y = area height minus QR height; a
                // 1500-tall area and a 200-tall QR code give y = 1300.
                canvas.drawBitmap(qrBmp, 0f, cacheBmp.height.toFloat() - qrBmp.height, paint)
            } else {
                canvas.drawBitmap(qrBmp, 0f, cacheBmp.height.toFloat() - qrBmp.height, paint)
                // The logo is right-aligned at x = area width minus logo width, and its top lines
                // up with the top of the QR code.
                canvas.drawBitmap(tyLogo, cacheBmp.width.toFloat() - tyLogo.width, cacheBmp.height.toFloat() - qrBmp.height, paint)
            }
            findViewById<LinearLayout>(R.id.vgImageArea).isDrawingCacheEnabled = false
            return resultBmp
        } catch (exc: Exception) {
            exc.printStackTrace()
            Crashlytics.logException(exc)
            return null
        }

    }

    /**
     * Inside run, id refers to shareInfo's id and is sent as a string. The composed bitmap goes
     * with a fixed title and link.
     */
    private fun shareWebPage(context: Context, shareButtonId: Int) {
        shareInfo?.run {
            getInfoBitmap()?.let {
                findViewById<ViewShare>(R.id.viewShare).shareWebpage(
                        context,
                        shareButtonId,
                        "",
                        "【天谕】 游戏图片分享",
                        "http://game.example",
                        id.toString(),
                        21,
                        it)
            } ?: ToastUtil.showToast(getString(R.string.tips_getshareinfo_fail))

        }
    }

    /**
     * Works the same way as shareWebPage but hands ViewShare a plain image share.
     */
    private fun shareImage(context: Context, shareButtonId: Int) {
        shareInfo?.run {
            getInfoBitmap()?.let {
                findViewById<ViewShare>(R.id.viewShare).shareImage(
                        context,
                        shareButtonId,
                        "【天谕】 游戏图片分享",
                        21,
                        id.toString(),
                        it)
            } ?: ToastUtil.showToast(getString(R.string.tips_getshareinfo_fail))

        }
    }


    companion object {
        /**
         * Private, so start() is the only way in this code to supply the extra that onCreate
         * reads.
         */
        private val KEY_SHARE_INFO = "key_share_info"
        @JvmStatic
        fun start(context: Context, shareInfo: GamePhotoShareInfo) {
            val intent = Intent(context, GamePhotoShareActivity::class.java)
            intent.putExtra(KEY_SHARE_INFO, shareInfo)
            context.startActivity(intent)
        }
    }
}
