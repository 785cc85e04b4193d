/*
 * Shows a list of user photos, passed in through the intent, in a swipeable full-screen pager. The
 * user can save the current photo to storage and, when editing is allowed, delete it or make it
 * the avatar. start() packs the list, start index and edit flag into the intent, and onCreate
 * reads them back and binds PhotoPagerAdapter to the pager. The mutable photos list is shared by
 * everything here: delete removes entries, setAvatar changes avatar flags, and the adapter reads
 * from it. finish() returns the list to the caller. Toolbar state is recomputed by refreshTooBar
 * after each page change and after each successful delete or avatar change.
 */
package com.netease.pangu.tysite.userinfo

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.account.AccountProxy
import com.netease.pangu.tysite.base.BaseActivity
import com.netease.pangu.tysite.constant.Config
import com.netease.pangu.tysite.lib.usecase.UseCase
import com.netease.pangu.tysite.lib.usecase.UseCaseHandler
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.userinfo.model.UserPhoto
import com.netease.pangu.tysite.userinfo.usecase.DeleteUserPhoto
import com.netease.pangu.tysite.userinfo.usecase.SetAvatar
import com.netease.pangu.tysite.utils.CommonUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.ImageUtils
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouch
import com.netease.pangu.tysite.widget.imageviewtouch.ImageViewTouchBase
import kotlinx.android.synthetic.main.activity_user_album_detail.*

/**
 * 用户个人相册的详情页
 */
class UserAlbumDetailActivity : BaseActivity() {

    // Shared with the adapter and returned in finish(), so deletions and avatar flags reach the
    // caller. It is null only when the intent had no list.
    private var photos: ArrayList<UserPhoto>? = null
    // Initial page index from the intent, 0 by default.
    private var startPosition: Int = 0
    private var useName: String? = null
    // Saved files are named PREFIX plus the current millis plus ".jpg", for example
    // "user_album123.jpg".
    private val PREFIX = "user_album"
    // Created at construction but reads photos only when called, so it works once onCreate has
    // filled the list.
    private val adapter = PhotoPagerAdapter()

    // When false, the delete and avatar buttons stay hidden and their click listeners are never
    // attached.
    private var needEdit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_album_detail)
        useName = intent.getStringExtra(KEY_USER_NAME)
        // Unchecked cast; the value is null when the extra is absent.
        photos = intent.getSerializableExtra(KEY_PHOTOS) as ArrayList<UserPhoto>?
        startPosition = intent.getIntExtra(KEY_POSITION, 0)
        // With no list there is nothing to page through. The overridden finish() still runs and
        // returns RESULT_OK with a null list.
        if (photos == null) {
            finish()
            return
        }

        // The adapter is attached before currentItem is set so the start index applies to a
        // populated pager; ViewPager clamps an out-of-range index.
        vp.adapter = adapter
        vp.addOnPageChangeListener(mOnPagerChangeListener)
        vp.currentItem = startPosition

        // Sets only the initial visibility; refreshTooBar narrows it further for each photo's
        // status.
        needEdit = intent.getBooleanExtra(KEY_NEED_EDIT, true)
        if (needEdit == false) {
            vgDelete.visibility = View.GONE
            vgSetAvatar.visibility = View.GONE
        } else {
            vgDelete.visibility = View.VISIBLE
            vgSetAvatar.visibility = View.VISIBLE
            vgSetAvatar.setOnClickListener { setAvatar() }
            vgDelete.setOnClickListener { popDeleteDialog() }
        }

        vgDownload.setOnClickListener { download() }
        vgBack.setOnClickListener { finish() }

        // First toolbar render for the start page, since onPageSelected does not cover it.
        refreshTooBar()
    }

    // Confirmation dialog whose positive button runs delete(); cancel has no listener.
    private fun popDeleteDialog() {
        var dialog = DialogUtils.showChoiceDialog(this, false, null,
                    "您确认删除这张相片吗？ 删除后找不回来的哦。。。",
                    "删除", "取消",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            delete()
                        }
                    }, null)
        // Only the negative button's color is changed, and only when the button is found.
        val btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        if (btn != null)
            btn.setTextColor(Color.parseColor("#b21221"))
    }

    private fun delete() {
        // The index is captured now; the async callback uses it even if the user swipes before the
        // request returns.
        val currentPos = vp.currentItem
        // Guards against an empty or null list, since the size falls back to 0.
        if (currentPos < (photos?.size ?: 0)) {
            val pid = photos!![currentPos].pictureId
            // Read before the removal so the success path knows whether a new avatar has to be
            // applied.
            val isAvatar = photos!![currentPos].isAvatar
            val dialog = DialogUtils.showProgressDialog(this, null, "正在删除中...")
            UseCaseHandler.getInstance().execute(DeleteUserPhoto(), DeleteUserPhoto.Request(pid),
                    object : UseCase.UseCaseCallback<DeleteUserPhoto.Response> {
                        override fun onSuccess(response: DeleteUserPhoto.Response?) {
                            // Removal shifts later photos down: deleting index 2 of 5 moves the
                            // old index 3 to index 2.
                            photos?.removeAt(currentPos)

                            // The photo that slid into the deleted slot is flagged so
                            // getItemPosition rebuilds its page. When the last photo was deleted,
                            // nothing occupies that index.
                            if ((photos?.size ?: 0) > currentPos) {
                                photos?.get(currentPos)?.isNeedRefresh = true
                                LogUtil.d("robot", "currentPos:" + currentPos + " info:" + photos?.get(currentPos))
                            } else {
                                LogUtil.d("robot", "currentPos:" + currentPos)
                            }

                            // Album now empty: clear the local avatar and close, which returns the
                            // empty list to the caller.
                            if (photos?.isEmpty() ?: true) {
                                setLocalAvatar(null)
                                finish()
                            } else {
                                // Deleting the avatar photo makes the photo in the server response
                                // the new avatar. Its url is stored locally and the list entry
                                // with the matching pictureId is flagged.
                                if (isAvatar) {
                                    setLocalAvatar(response?.userPhoto?.url)
                                    //把新头像对应的相片标记为头像
                                    photos?.forEach { if (TextUtils.equals(it.pictureId, response?.userPhoto?.pictureId)) {it.setIsAvatar(1)} }
                                }
                                // Refresh the toolbar before notifying so the indicator shows the
                                // new size. notifyDataSetChanged then calls getItemPosition for
                                // each live page.
                                refreshTooBar()
                                adapter.notifyDataSetChanged()
                            }
                        }

                        // On error the list is untouched, so the pager stays as it was.
                        override fun onError(code: Int, msg: String?) {
                            ToastUtil.showToast(msg)
                        }

                        // Dismisses the progress dialog opened before the request.
                        override fun complete() {
                            DialogUtils.dismissDialog(dialog)
                        }
                    })
        }
    }

    private fun setAvatar() {
        val currentPos = vp.currentItem
        if (currentPos < (photos?.size ?: 0)) {
            // Only photos with status 1 that are not already the avatar are sent. Any other photo
            // is ignored without feedback.
            if (photos!![currentPos].status == 1 && !photos!![currentPos].isAvatar) {
                val dialog = DialogUtils.showProgressDialog(this, null, "正在设置中...")
                UseCaseHandler.getInstance().execute(SetAvatar(), SetAvatar.Request(photos!![currentPos]),
                        object : UseCase.UseCaseCallback<SetAvatar.Response> {
                            override fun onSuccess(response: SetAvatar.Response?) {
                                val loginInfo = LoginInfo.getInstance()
                                val userInfo = loginInfo.userInfo
                                // Nothing changes unless both the logged-in user info and the
                                // returned photo exist.
                                if (userInfo != null && response?.userPhoto != null) {
                                    // Clears every photo's avatar flag first so that only the
                                    // returned photo ends up flagged.
                                    photos?.forEach { it.setIsAvatar(0) }
                                    response.userPhoto?.setIsAvatar(1)
                                    userInfo.avatar = response.userPhoto?.url
                                    userInfo.avatarId = response.userPhoto?.pictureId
                                    // Persists the new avatar url and id through the account
                                    // proxy.
                                    AccountProxy.getInstance().update(userInfo)
                                    // Repaints the label so the current photo shows its avatar
                                    // state.
                                    refreshTooBar()
                                }
                            }

                            override fun onError(code: Int, msg: String?) {
                                ToastUtil.showToast(msg)
                            }

                            override fun complete() {
                                DialogUtils.dismissDialog(dialog)
                            }
                        })
            }
        }
    }

    private fun download() {
        // The permission is only checked, not requested; without it the user gets a toast and
        // nothing is saved.
        val isPermit = CommonUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(!isPermit) {
            ToastUtil.showToast("请在“设置”-“隐私”-“照片”选项中，允许天谕APP访问您的相册");
            return
        }
        val currentPos = vp.currentItem
        if (currentPos < (photos?.size ?: 0)) {
            val url = photos?.get(currentPos)?.url
            if (url != null) {
                // Fetches the full url, not the quality-reduced url used for display in the pager.
                GlideImageLoader.getInstance().getBitmap(url, object : GlideImageLoader.BitmapGetListener {
                    override fun onGetFail() {
                        ToastUtil.showToast("保存失败")
                    }

                    override fun onGetOK(bitmap: Bitmap?) {
                        // Writes a JPEG at quality 100 under Config.PHOTO_DOWNLOAD_PATH, with the
                        // millis timestamp keeping names distinct.
                        val res = ImageUtils.saveBitmap(this@UserAlbumDetailActivity, Config.PHOTO_DOWNLOAD_PATH,
                                PREFIX + System.currentTimeMillis() + ".jpg", bitmap, Bitmap.CompressFormat.JPEG, 100)
                        if (res) {
                            ToastUtil.showToast("相片已保存至" + Config.PHOTO_DOWNLOAD_PATH)
                        } else {
                            ToastUtil.showToast("保存失败")
                        }
                    }
                })
            }
        }
    }

    // Changes only the avatar url, not avatarId; a null url clears it.
    private fun setLocalAvatar(url: String?) {
        var loginInfo = LoginInfo.getInstance()
        var userInfo = loginInfo.userInfo
        if (userInfo != null) {
            userInfo.avatar = url
            AccountProxy.getInstance().update(userInfo)
        }
    }

    // Every exit, including the back button and an emptied album, passes through here. The caller
    // therefore always gets RESULT_OK with the current list.
    override fun finish() {
        val data = Intent()
        data.putExtra(KEY_PHOTOS, photos)
        setResult(Activity.RESULT_OK, data)
        super.finish()
    }

    // Redraws the page indicator and edit controls for the current page. It does nothing when the
    // index is past the end of the list, which includes an empty list.
    private fun refreshTooBar() {
        val currentPos = vp.currentItem
        if (currentPos < (photos?.size ?: 0)) {
            // Page index 0 of 3 photos displays "1/3".
            tvIndicate.text = "" + (currentPos + 1) + "/" + photos?.size

            if (!needEdit) {
                vgDelete.visibility = View.GONE
                vgSetAvatar.visibility = View.GONE
            } else {
                // The avatar photo gets a grey "already set" label; every other photo gets a white
                // "set" label.
                if ((photos?.get(currentPos)?.isAvatar) ?: false) {
                    tvSetAvatar.setTextColor(Color.parseColor("#999999"))
                    tvSetAvatar.text = "已设为头像"
                } else {
                    tvSetAvatar.setTextColor(Color.parseColor("#ffffff"))
                    tvSetAvatar.text = "设为头像"
                }


                // Status 0 hides both buttons and status 2 shows only delete; any other status
                // shows both. setAvatar additionally requires status 1.
                if (photos?.get(currentPos)?.status == 0) {
                    vgDelete.visibility = View.GONE
                    vgSetAvatar.visibility = View.GONE
                } else if (photos?.get(currentPos)?.status == 2) {
                    vgDelete.visibility = View.VISIBLE
                    vgSetAvatar.visibility = View.GONE
                } else {
                    vgDelete.visibility = View.VISIBLE
                    vgSetAvatar.visibility = View.VISIBLE
                }
            }
        }
    }

    // Per-page holder, stored as the tag of both the root view and the image view. getItemPosition
    // finds it through the root view, and the load callbacks find it through the image view.
    inner class ViewItem {
        var imageview: ImageViewTouch? = null
        var mVgLoading: ViewGroup? = null
        var mVgLoadFail: ViewGroup? = null
        var up: UserPhoto? = null
    }

    // Only page selection matters: it refreshes the toolbar for the newly shown photo.
    internal var mOnPagerChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            refreshTooBar()
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    inner class PhotoPagerAdapter: PagerAdapter() {

        /**
         * After notifyDataSetChanged, decides whether to keep each live page's view. POSITION_NONE
         * makes the pager destroy the page and instantiate it again. This happens when the photo
         * is gone from the list or carries the refresh flag, which is cleared here so it acts
         * once. Any other page keeps the superclass result.
         */
        override fun getItemPosition(obj: Any?): Int {
            var result = super.getItemPosition(obj)
            if (obj != null) {
                val holder = (obj as View).tag as ViewItem
                // indexOf relies on UserPhoto equality; -1 means the photo was deleted.
                val index = photos?.indexOf(holder.up) ?: -1
                if (index < 0) {
                    result = PagerAdapter.POSITION_NONE
                }
                // A holder with no photo is treated as needing a rebuild.
                val full = holder.up?.isNeedRefresh ?: true
                if (full) {
                    holder.up?.isNeedRefresh = false
                    result = PagerAdapter.POSITION_NONE
                }
                LogUtil.d("robot", "result:" + result + " object:" + holder.up)
            }
            return result
        }

        override fun getCount(): Int {
            return photos?.size ?: 0
        }

        /**
         * instantiateItem returns the page view itself, so the key and the view are compared
         * directly.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Inflates a page, binds a holder to the photo at this position, and starts an image load
         * at quality 75. The loading and failure overlays are toggled by the listener.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(this@UserAlbumDetailActivity).inflate(R.layout.view_role_photo_item, container, false)
            val item = ViewItem()
            item.mVgLoading = view.findViewById(R.id.ll_loading) as ViewGroup
            item.mVgLoadFail = view.findViewById(R.id.ll_loadfail) as ViewGroup
            item.imageview = view.findViewById(R.id.iv_photo) as ImageViewTouch
            item.up = photos!![position]

            item.imageview?.setTag(R.id.tag_role_photo, item)
            view.tag = item
            view.id = position

            item.imageview?.displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN
            item.imageview?.setSingleTapListener(object : ImageViewTouch.OnImageViewTouchSingleTapListener {
                override fun onSingleTapConfirmed() {
                   println(item.up)
                }
            })
            // Displays the quality-reduced url; the listener finds the page's holder through the
            // image view tag.
            GlideImageLoader.getInstance().displayWithListener(
                    this@UserAlbumDetailActivity, StringUtil.getNosUrlWidthQuality(item.up?.url, 75), item.imageview,
                    0, true,
                    object : GlideImageLoader.LoadListener {
                        // Cancellation and failure end the same way: the spinner is hidden and the
                        // failure panel is shown.
                        override fun onLoadingCancelled(url: String, imageView: ImageView?) {
                            if (imageView != null) {
                                val i = imageView.getTag(R.id.tag_role_photo) as ViewItem
                                i.mVgLoading!!.visibility = View.GONE
                                i.mVgLoadFail!!.visibility = View.VISIBLE
                            }
                        }

                        override fun onLoadingFailed(url: String, imageView: ImageView) {
                            onLoadingCancelled(url, imageView)
                        }

                        // A new load shows the spinner and hides any earlier failure panel.
                        override fun onLoadingStarted(url: String, imageView: ImageView) {
                            val i = imageView.getTag(R.id.tag_role_photo) as ViewItem
                            i.mVgLoading!!.visibility = View.VISIBLE
                            i.mVgLoadFail!!.visibility = View.GONE
                        }

                        override fun onLoadingComplete(url: String, imageview: ImageView?, loadedImage: Bitmap) {
                            if (imageview != null) {
                                val i = imageview.getTag(R.id.tag_role_photo) as ViewItem
                                i.mVgLoading!!.visibility = View.GONE
                                i.mVgLoadFail!!.visibility = View.GONE
                                // Sets the bitmap with a zoom range of 1.0 to 5.0.
                                i.imageview!!.setImageBitmap(loadedImage, null, 1.0f, 5.0f)
                            }
                        }
                    })

            // Each page fills the whole pager.
            val params = ViewPager.LayoutParams()
            params.width = ViewPager.LayoutParams.MATCH_PARENT
            params.height = ViewPager.LayoutParams.MATCH_PARENT
            view.layoutParams = params

            container.addView(view)
            return view
        }

        /**
         * Removes the view that instantiateItem added, including pages rebuilt after
         * POSITION_NONE.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    companion object {

        /**
         * Intent keys. KEY_PHOTOS is public so the caller can read the returned list from the
         * result intent.
         */
        private val KEY_USER_NAME = "key:username"
        private val KEY_POSITION = "key:position"
        private val KEY_NEED_EDIT = "key:need_edit"
        val KEY_PHOTOS = "key:photos"

        /**
         * 方法描述：启动Activity
         * @param activity
         */
        @JvmStatic
        fun start(activity: Activity, userName: String?, photos: ArrayList<UserPhoto>, startPosition: Int,
                needEdit: Boolean,
                requestCode: Int) {
            // Launches for a result so the caller receives the edited list in onActivityResult
            // under KEY_PHOTOS.
            val intent = Intent(activity, UserAlbumDetailActivity::class.java)
            intent.putExtra(KEY_USER_NAME, userName)
            intent.putExtra(KEY_PHOTOS, photos)
            intent.putExtra(KEY_POSITION, startPosition)
            intent.putExtra(KEY_NEED_EDIT, needEdit)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
