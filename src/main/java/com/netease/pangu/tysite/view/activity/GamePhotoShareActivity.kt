/*
 * Shows one shared game photo passed in through the launching Intent, scaled to the width of its
 * view, with a player and server caption. Each share button renders the on-screen image area into
 * a new bitmap and hands it to viewShare, either as an image or as a web page. When the caption is
 * visible, that bitmap also gets a QR drawable stamped into its bottom-left corner. shareInfo is
 * set once in onCreate and read by every share path. The activity should be launched through
 * start(), so that the extra onCreate needs is present.
 */
package com.netease.pangu.tysite.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.global.GlideImageLoader
import com.netease.pangu.tysite.po.GamePhotoShareInfo
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.view.activity.base.ActionBarActivity
import com.netease.pangu.tysite.view.activity.web.ToolboxWebActivity

import kotlinx.android.synthetic.main.activity_game_photo_share.*

class GamePhotoShareActivity : ActionBarActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context, shareInfo: GamePhotoShareInfo) {
            // The info travels as an extra under KEY_SHARE_INFO, and onCreate reads it back with
            // getSerializableExtra under the same key.
            val intent = Intent(context, GamePhotoShareActivity::class.java)
            intent.putExtra(KEY_SHARE_INFO, shareInfo)
            context.startActivity(intent)
        }

        private val KEY_SHARE_INFO = "key_share_info"
    }

    private var shareInfo: GamePhotoShareInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_photo_share)
        initActionBar("《天谕》游戏图片分享")

        shareInfo = intent.getSerializableExtra(KEY_SHARE_INFO) as GamePhotoShareInfo?
        if (shareInfo == null) {
            finish()
            return
        }
        // The caption shows only when shareQrId is 0, and getInfoBitmap later checks this same
        // visibility to decide whether to draw the QR code.
        tvInfo.visibility = if (shareInfo!!.shareQrId == 0) View.VISIBLE else View.GONE
        tvInfo.text = "${shareInfo?.playerName} 服务器-${shareInfo?.serverName}"
        // The bitmap arrives asynchronously, so by then the activity may already be finishing or
        // the load may have failed.
        GlideImageLoader.getInstance().getBitmap(shareInfo!!.imageUrl, object : GlideImageLoader.BitmapGetListener {
            override fun onGetFail() {
                Crashlytics.log("game photo share=>display image error:${shareInfo!!.imageUrl}")
            }

            override fun onGetOK(bitmap: Bitmap?) {
                if (bitmap == null || ContextUtils.isFinishing(this@GamePhotoShareActivity)) {
                    return
                }
                val originWidth = bitmap.width.toFloat()
                val originHeight = bitmap.height.toFloat()
                val displayWidth = iv.width.toFloat()

                // Keep the image's aspect ratio at the view's width
                val displayHeight = originHeight * displayWidth / originWidth
                // For example, a 1080x720 bitmap in a 540 px wide view gets height 720 * 540 /
                // 1080 = 360; if iv has not been laid out yet, its width and the computed height
                // are both 0.
                iv.layoutParams.height = displayHeight.toInt()
                iv.setImageBitmap(bitmap)
            }
        })
    }

    override fun onFlingFinish(): Boolean {
        finish()
        return true
    }

    fun shareClick(view: View) {
        // Each button id maps to a share channel code passed through to viewShare unchanged; only
        // the Weibo button shares as a web page.
        when (view.id) {
            R.id.btn_weixin -> shareImage(view.context, 2)
            R.id.btn_moment -> shareImage(view.context, 3)
            R.id.btn_weibo -> shareWebPage(view.context, 1)
            R.id.btn_qq -> shareImage(view.context, 7)
        }
    }

    fun guideClick(view: View) {
        ToolboxWebActivity.show(view.context, "http://portal.example/news/app/2017/05/23/19643_691045.html",
                "游戏图片分享攻略", true, listOf(0), false)
    }

    // Builds the share picture from the current rendering of vgImageArea, or returns null after
    // logging if any step throws, for example when the view has no drawing cache to give.
    private fun getInfoBitmap(): Bitmap? {
        try {
            vgImageArea.isDrawingCacheEnabled = true
            // The old cache is dropped first, so the cache read next reflects the photo and
            // caption as they are now.
            vgImageArea.destroyDrawingCache()
            val caches = vgImageArea.drawingCache
            // Copying into a separate ARGB_8888 bitmap keeps the picture usable after the view's
            // cache is turned off below.
            val bitmap = Bitmap.createBitmap(caches.width, caches.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawBitmap(caches, 0f, 0f, paint)

            val qrCode = BitmapFactory.decodeResource(resources, R.drawable.qr_tianyu)
            if (tvInfo.visibility == View.VISIBLE) {
                // The QR code sits at the left edge with its bottom on the image's bottom: with an
                // 800 px tall cache and a 200 px QR code, it is drawn from y = 600.
                canvas.drawBitmap(qrCode, 0f, caches.height.toFloat() - qrCode.height, paint)
            }
            vgImageArea.isDrawingCacheEnabled = false
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            return null
        }
    }

    // Does nothing without shareInfo; if the picture cannot be built, it shows a toast instead of
    // sharing.
    private fun shareWebPage(context: Context, shareButtonId: Int) {
        if (shareInfo != null) {
            val bitmap = getInfoBitmap()
            if (bitmap == null) {
                ToastUtil.showToast(getString(R.string.tips_getshareinfo_fail))
            } else {
                viewShare.shareWebpage(context, shareButtonId, "",
                        "#天谕# 游戏图片分享", "http://portal.example",
                        shareInfo!!.id.toString(), 21, bitmap)
            }
        }
    }

    // Follows the same null and failure handling as shareWebPage, but sends the picture as an
    // image share.
    private fun shareImage(context: Context, shareButtonId: Int) {
        if (shareInfo != null) {
            val bitmap = getInfoBitmap()
            if (bitmap == null) {
                ToastUtil.showToast(getString(R.string.tips_getshareinfo_fail))
            } else {
                viewShare.shareImage(context, shareButtonId, "#天谕# 游戏图片分享", 21,
                        shareInfo!!.id.toString(), bitmap)
            }
        }
    }
}
