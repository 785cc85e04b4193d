/*
 * Shows a role's head snapshot full screen in a zoomable image view and lets the user save that
 * image to local storage. The caller passes a RoleInfo through start, and onCreate reads it back
 * from the intent extra. The image display and the download button both build the same image URL
 * from headSnapshot at quality 75. The loader's callbacks switch between the image and a failure
 * text.
 */
package com.netease.pangu.tysite.role

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Intent
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.base.BaseActivity
import com.netease.pangu.tysite.common.service.DownloadImageAsyncTask
import com.netease.pangu.tysite.constant.Config
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouch
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouchBase

/**
 * 通行证大图展示界面
 */
class PassportActivity : BaseActivity() {
    companion object {
        /**
         * Shared by start and onCreate, so the extra written by one is the one read by the other.
         */
        private val KEY_ROLE_INFO = "key:role_info"

        @JvmStatic
        fun start(activity: Activity, roleInfo: RoleInfo?) {
            val intent = Intent(activity, PassportActivity::class.java)
            intent.putExtra(KEY_ROLE_INFO, roleInfo)
            activity.startActivity(intent)
        }
    }

    override fun getStatusBarColor(): Int {
        return Color.BLACK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passport)

        // This is null if the activity was started without the extra; the ?. calls below then pass
        // a null snapshot on to getNosUrlWidthQuality.
        val roleInfo = intent.getSerializableExtra(KEY_ROLE_INFO) as RoleInfo?

        findViewById<LinearLayout>(R.id.vgBack).setOnClickListener { ActivityCompat.finishAfterTransition(this@PassportActivity) }
        // Records a tracking event, then downloads the same URL that is on screen into
        // PHOTO_DOWNLOAD_PATH. The file name is the current millisecond count plus ".png", so each
        // tap saves under a new name.
        findViewById<LinearLayout>(R.id.vgDownload).setOnClickListener {
            SystemContext.getInstance().trackEvent("me_rolecard_down")
            val downloadImageAsyncTask = DownloadImageAsyncTask(this@PassportActivity, StringUtil.getNosUrlWidthQuality(roleInfo?.headSnapshot, 75)
                    ,com.netease.pangu.tysite.constant.Config.PHOTO_DOWNLOAD_PATH, System.currentTimeMillis().toString() + ".png")
            // Runs on the app-wide executor from SystemContext rather than the AsyncTask default.
            downloadImageAsyncTask.executeOnExecutor(SystemContext.getInstance().executor)
        }

        val ivTouch = findViewById<ImageViewTouch>(R.id.ivTouch)
        ivTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
        val url = StringUtil.getNosUrlWidthQuality(roleInfo?.headSnapshot,75)
        GlideImageLoader.getInstance().displayWithListener(this@PassportActivity, url, findViewById(R.id.ivTouch),
                R.drawable.bg_black, true, object : GlideImageLoader.LoadListener {
            override fun onLoadingStarted(url: String?, imageView: ImageView?) {
            }

            // Failure hides the image and shows the failure text; completion does the reverse, so
            // a later successful load restores the image.
            override fun onLoadingFailed(url: String?, imageView: ImageView?) {
                findViewById<TextView>(R.id.tvFailed).visibility = View.VISIBLE
                findViewById<ImageViewTouch>(R.id.ivTouch).visibility = View.GONE
            }

            override fun onLoadingComplete(url: String?, imageView: ImageView?, loadedImage: Bitmap?) {
                findViewById<TextView>(R.id.tvFailed).visibility = View.GONE
                findViewById<ImageViewTouch>(R.id.ivTouch).visibility = View.VISIBLE
            }

            override fun onLoadingCancelled(url: String?, imageView: ImageView?) {
            }

        })
    }

}
