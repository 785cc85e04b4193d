/*
 * Shows a user's photo album as a four-column grid and, when the launching intent asks for it,
 * lets the user add photos from the gallery or the camera. The activity is the view for a
 * UserAlbumPresenter: onCreate builds the presenter and calls start, the presenter pushes data
 * back through showcase, appendPhoto and refresh, and stop is called in onStop. Gallery and camera
 * results come back through onActivityResult under request codes 2 and 1 and are handed to the
 * presenter for upload, while the detail screen returns an edited list under REQUEST_CODE. The
 * inner AlbumAdapter owns the photo list, and each change to it calls refreshTitle to update the
 * count and the add button colour.
 */
package com.netease.pangu.tysite.userinfo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.SystemEnvirment
import com.netease.pangu.tysite.base.ActionBarActivity
import com.netease.pangu.tysite.base.BaseViewHolder
import com.netease.pangu.tysite.login.model.LoginInfo
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.userinfo.model.UserPhoto
import com.netease.pangu.tysite.userinfo.presenter.UserAlbumContract
import com.netease.pangu.tysite.userinfo.presenter.UserAlbumPresenter
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.DialogUtils
import com.netease.pangu.tysite.utils.FileUtils
import com.netease.pangu.tysite.utils.ImageUtils
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.web.ToolboxWebActivity

import kotlinx.android.synthetic.main.activity_user_album.*
import kotlinx.android.synthetic.main.list_item_user_photo.view.*

import java.io.File

/**
 * 个人相册
 */
class UserAlbumActivity : ActionBarActivity(), UserAlbumContract.View {

    /**
     * Absolute path the camera writes its photo to; it is set just before the camera opens and
     * saved in onSaveInstanceState, because onActivityResult reads it back, possibly in a
     * recreated activity.
     */
    private var cameraStorePath: String? = null
    /**
     * When true, the action bar gets the add button and the tips text is shown; it is read from
     * the intent and also passed on to the detail screen.
     */
    var needAddFunc: Boolean = false
    private var presenter: UserAlbumContract.Presenter? = null
    var userName: String? = null
    private val TAG = "UserAlbumActivity"
    /**
     * Single adapter shared by the grid, the result handler and the add-button check; its list is
     * where the title count comes from.
     */
    val adapter = AlbumAdapter()
    /**
     * Appended to the external cache path by plain string concatenation, so the leading and
     * trailing slashes are needed to form a valid directory.
     */
    private val FILE_SAVE_PATH = "/TY/Portrait/"
    /**
     * Request code for the detail screen; it differs from the 1 and 2 used for camera and gallery,
     * so onActivityResult can tell the three results apart.
     */
    val REQUEST_CODE = 0x11
    /**
     * Cap checked before the add panel is shown and used by refreshTitle to grey out the add
     * button.
     */
    private val LIMIT = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before anything else so that a camera result delivered after recreation still
        // finds its file path.
        cameraStorePath = savedInstanceState?.getString(KEY_CAMERA_STORE_PATH)
        setContentView(R.layout.activity_user_album)

        userName = intent.getStringExtra(KEY_USERNAME)
        val userId = intent.getStringExtra(KEY_USER_ID)

        needAddFunc = intent.getBooleanExtra(KEY_NEED_ADD_FUNC, false)

        //设置ActionBar标题
        setActionBarTitleTextSize(16)
        //设置是否添加右上角功能按钮, add_photo:添加照片
        if (needAddFunc) {
            // The title starts with a count of zero until refreshTitle runs on the first data; the
            // add button sits at index 0, which is what getActionButton(0) and
            // onActionBarActionFirstClick refer to.
            initActionBar("个人相册(0/${UserAlbumContract.PHOTO_LIMIT})" + getRealTitle(), intArrayOf(R.string.add_photo), intArrayOf(0))
            //添加功能按钮才需要提示
            tvTips.visibility = View.VISIBLE
            tvTips.setOnClickListener {
                //跳转查看攻略
                ToolboxWebActivity.show(this@UserAlbumActivity,
                        "https://game.example/news/app/myphoto.html", "个人相册使用攻略", true, listOf(0), false)
            }

        } else {
            initActionBar("个人相册(0/${UserAlbumContract.PHOTO_LIMIT})" + getRealTitle())
            tvTips.visibility = View.GONE
        }
        // The presenter is created before the click and refresh handlers that call into it.
        presenter = UserAlbumPresenter(this, userId)

        UIUtil.drawForegroundColorText(tvTips, getString(R.string.tips_user_photo), arrayOf("查看攻略>>"),
                R.color.common_gold_color)

        rv.adapter = adapter
        // Pull-to-refresh forces a reload and then clears the spinner at once, so no loading
        // indicator stays on screen; showProgress and hideProgress are empty as well.
        swipeRefresh.setOnRefreshListener {
            presenter?.loadData(true)
            swipeRefresh.isRefreshing = false
        }
        // Four columns match the cell size that AlbumHolder computes from the screen width.
        rv.layoutManager = GridLayoutManager(this, 4)

        //隐藏添加控件
        btnPlaceholder.setOnClickListener {
            hideAddPhotoView()
        }

        btnCancel.setOnClickListener {
            hideAddPhotoView()
        }

        btnFromAlbum.setOnClickListener {
            hideAddPhotoView()

            // Both picker buttons close the panel first, then stop with a toast if external
            // storage is unavailable.
            if (!FileUtils.externalMemoryAvailable()) {
                ToastUtil.showToast(getString(R.string.tips_nosdcard), Gravity.CENTER_HORIZONTAL or Gravity.CENTER, Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            //打开图库
            startImagePick()
        }

        btnFromCamera.setOnClickListener {
            hideAddPhotoView()

            if (!FileUtils.externalMemoryAvailable()) {
                ToastUtil.showToast(getString(R.string.tips_nosdcard), Gravity.CENTER_HORIZONTAL or Gravity.CENTER, Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            //打开相机
            startActionCamera()
        }

        //拉取数据
        presenter?.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that are cancelled or failed are dropped for every request code, so a cancelled
        // shot leaves cameraStorePath unused.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // For the camera, the photo was written to cameraStorePath, so that path is uploaded
        // rather than anything taken from the returned intent.
        if (requestCode == 1) {
            LogUtil.d(TAG, "from camera$data")
            presenter?.uploadPhoto(this, cameraStorePath)
            SystemContext.getInstance().trackServicesEventMap("camera", HashMap())
        } else if (requestCode == 2) {
            LogUtil.d(TAG, "from picker$data")
            // The gallery returns a content Uri; ImageUtils.getPath turns it into a file path for
            // upload.
            presenter?.uploadPhoto(this, ImageUtils.getPath(this, data?.data))
            SystemContext.getInstance().trackServicesEventMap("photos", HashMap())
        } else if (requestCode == REQUEST_CODE && data != null) {
            //从相册详情页返回的照片数据
            val serializableExtra = data?.getSerializableExtra(UserAlbumDetailActivity.KEY_PHOTOS) ?: return
            // The detail screen returns the whole list, which replaces the adapter's contents
            // through the ArrayList overload of refreshData.
            val list = serializableExtra as ArrayList<UserPhoto>
            if (list != null) {
                refreshTitle()
            }
            adapter.refreshData(list)
        }
    }

    private fun getRealTitle(): String {
        val title: String
        // A missing name, or one equal to "天谕玩家" ignoring case, gives no second line and a size-20
        // title; any other name goes on a new line at size 16. The font size is set as a side
        // effect each time the title is built.
        if (userName == null || userName.equals("天谕玩家", true)) {
            setActionBarTitleTextSize(20)
            title = ""
        } else {
            setActionBarTitleTextSize(16)
            title = "\n$userName"
        }
        return title
    }

    private fun startImagePick() {
        // Opens a chooser limited to local openable images; its result comes back with request
        // code 2.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true)
        intent.type = "image/*"
        val chooser = Intent.createChooser(intent, "选择图片")
        startActivityForResult(chooser, 2)
    }

    private fun startActionCamera() {
        // A new path is made for each shot and kept in the field, because the camera's result
        // intent is not used to locate the file.
        cameraStorePath = generatePath()
        //拍照保存到cameraStorePath
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(cameraStorePath)))
        startActivityForResult(intent, 1)
    }

    /**
     * 创建图片路径
     * @return 返回图片完整路径
     */
    private fun generatePath(): String {
        // The folder is created when missing, and the file name uses the current millisecond time,
        // so any file already at that name is deleted before the camera writes.
        val path = SystemContext.getInstance().externalCachePath + FILE_SAVE_PATH
        val folder = File(path)
        if (!folder.exists()) {
            folder.mkdirs()
        }

        val imgFileName = "ty_camera_" + System.currentTimeMillis() + ".jpg"
        val file = File(SystemContext.getInstance().externalCachePath + FILE_SAVE_PATH + imgFileName)
        if (file.exists()) {
            file.delete()
        }
        // Returns the same string the File was built from, recomputed rather than read back from
        // the File.
        return SystemContext.getInstance().externalCachePath + FILE_SAVE_PATH + imgFileName
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_CAMERA_STORE_PATH, cameraStorePath)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // The presenter is stopped here, but onStart does not start it again.
        presenter?.stop()
    }

    //================================返回事件===========================================

    override fun onBackPressed() {
        // Back is routed through the action-bar handler so that an open add panel closes first.
        onActionBarBackClick()
    }

    override fun onActionBarBackClick() {
        // hideAddPhotoView returns true only when it began hiding a visible panel, so the first
        // back press closes the panel and the second leaves the screen.
        if (!hideAddPhotoView()) {
            finish()
        }
    }

    /**
     * 显示添加照片的弹窗
     */
    override fun onActionBarActionFirstClick() {
        //统计点击添加按钮的事件码为：me_photo_upload_c
        SystemContext.getInstance().trackEvent("me_photo_upload_c")

        //需要检测 是否绑定20级以上的角色
        val mainRole = SystemEnvirment.getCurrentMainRole()
        //没有角色||角色等级小于20无法添加照片
        if (mainRole == null || mainRole.lv < 20) {
            DialogUtils.showTipsDialog(this, false, null, "您需要绑定20级以上的主角色，才能使用“个人相册”哦~", "我知道了")
            return
        }

        // getData returns a copy, and its size is compared with LIMIT: at 20 photos a toast
        // appears and the panel stays hidden.
        if (adapter.getData().size >= LIMIT) {
            ToastUtil.showToast("相册已满${LIMIT}张，无法添加新相片！")
            return
        }
        showAddPhotoView()
    }

    /**
     * A fling gesture acts like back; returning true marks it as handled.
     */
    override fun onFlingFinish(): Boolean {
        onActionBarBackClick()
        return true
    }

    //=============================实现子类============================================

    override fun appendPhoto(photo: UserPhoto) {
        // Updates are skipped once the activity is finishing; showcase and refresh use the same
        // guard.
        if (!ContextUtils.isFinishing(this)) {
            adapter.appendData(photo)
        }
    }

    /**
     * Called by the adapter after every change. The title shows the current count against
     * PHOTO_LIMIT in both branches, for example 7 photos gives (7/limit); at or above LIMIT the
     * add button text is tinted #c6cbcc, and below it the text is white.
     */
    fun refreshTitle() {
        if (adapter.getData().size >= LIMIT) {
            setActionBarTitle("个人相册(${adapter.getData().size}/${UserAlbumContract.PHOTO_LIMIT})" + getRealTitle())

            if (needAddFunc) {
                val addPhoto = getString(R.string.add_photo)
                val addPhotoText = SpannableString(addPhoto)
                addPhotoText.setSpan(ForegroundColorSpan(Color.parseColor("#c6cbcc")), 0, addPhotoText.length, 0)
                getActionButton(0)?.apply {
                    title = addPhotoText
                }
            }
        } else {
            setActionBarTitle("个人相册(${adapter.getData().size}/${UserAlbumContract.PHOTO_LIMIT})" + getRealTitle())
            if (needAddFunc) {
                //将顶部添加按钮的颜色设置为白色
                val addPhoto = getString(R.string.add_photo)
                val addPhotoText = SpannableString(addPhoto)
                addPhotoText.setSpan(ForegroundColorSpan(Color.WHITE), 0, addPhotoText.length, 0)
                getActionButton(0)?.apply {
                    title = addPhotoText
                }
            }
        }
    }

    override fun showMessage(msg: String?) {
        ToastUtil.showToast(msg)
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun hideAddPhotoView(): Boolean {
        // Returning false tells onActionBarBackClick that there was nothing to close.
        if (viewAddPhotoView.visibility != View.VISIBLE) {
            return false
        }

        // The panel slides down by its height minus the placeholder's height: a 600 px panel with
        // a 100 px placeholder moves 500 px.
        val translationY = viewAddPhotoView.height.toFloat() - btnPlaceholder.height
        with(ObjectAnimator.ofFloat(viewAddPhotoView, "translationY", 0f, translationY).setDuration(300L)) {
            //添加监听
            this.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // Visibility changes only when the slide ends, so during the animation the
                    // panel still counts as VISIBLE and a second hide call starts another
                    // animation.
                    viewAddPhotoView.visibility = View.INVISIBLE
                }
            })
            start()
        }
        return true
    }

    override fun showAddPhotoView() {
        // The panel slides from the offset where hiding ends back to 0; the guard keeps a repeated
        // click from restarting the animation while the panel is shown.
        if (viewAddPhotoView.visibility != View.VISIBLE) {
            val translationY = viewAddPhotoView.height.toFloat() - btnPlaceholder.height
            viewAddPhotoView.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(viewAddPhotoView, "translationY", translationY, 0f).setDuration(300L).start()
        }
    }

    override fun showcase(photos: List<UserPhoto>) {
        if (!ContextUtils.isFinishing(this)) {
            // A List argument selects the overload that clears first, so a null list from the
            // presenter empties the grid.
            adapter.refreshData(photos)
        }
    }

    override fun refresh() {
        if (!ContextUtils.isFinishing(this)) {
            // Redraws the current items without changing the list, for example after the presenter
            // changes a photo in place.
            adapter.notifyDataSetChanged()
        }
    }

    //===============================伴生组件===============================================

    companion object {
        /**
         * Keys shared by the launch intent and the saved-state bundle.
         */
        private val KEY_NEED_ADD_FUNC = "key:need_add_func"
        private val KEY_USERNAME = "key:username"
        private val KEY_USER_ID = "key:user_id"
        private val KEY_CAMERA_STORE_PATH = "key:camera_store_path"

        /**
         * 打开相册
         */
        @JvmStatic
        fun start(context: Context, userId: String, userName: String?, needAddFunc: Boolean) {
            // Nothing starts when userName is null or empty, so callers must supply a name.
            if (!TextUtils.isEmpty(userName)) {
                val intent = Intent(context, UserAlbumActivity::class.java)
                intent.putExtra(KEY_USERNAME, userName)
                intent.putExtra(KEY_USER_ID, userId)
                intent.putExtra(KEY_NEED_ADD_FUNC, needAddFunc)
                context.startActivity(intent)
            }
        }
    }

    //===============================内部组件===============================================

    inner class AlbumAdapter : RecyclerView.Adapter<AlbumHolder>() {

        /**
         * Only the adapter changes this list; getData hands out copies, so the detail screen and
         * the size checks cannot alter it.
         */
        private val data: MutableList<UserPhoto> = mutableListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder {
            return AlbumHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_user_photo, parent, false))
        }

        override fun getItemCount(): Int {
            return data.size
        }

        fun getData(): ArrayList<UserPhoto> {
            val list = arrayListOf<UserPhoto>()
            list.addAll(data)
            return list
        }

        fun appendData(item: UserPhoto) {
            // The first photo added to an empty album becomes the logged-in user's avatar URL,
            // when user info exists.
            if (data.size == 0) {
                LoginInfo.getInstance().userInfo?.avatar = item.url
            }
            data.add(item)
            refreshTitle()
            notifyDataSetChanged()
        }

        /**
         * The ArrayList overload ignores null and keeps the current items; the List overload below
         * clears on null and then skips the title update.
         */
        fun refreshData(data: ArrayList<UserPhoto>?) {
            if (data != null) {
                this.data.clear()
                this.data.addAll(data)
                refreshTitle()
                notifyDataSetChanged()
            }
        }

        fun refreshData(data: List<UserPhoto>?) {
            this.data.clear()
            if (data == null) {
                notifyDataSetChanged()
            } else {
                this.data.addAll(data)
                refreshTitle()
                notifyDataSetChanged()
            }
        }

        override fun onBindViewHolder(holder: AlbumHolder?, position: Int) {
            // Guards against a position past the end if the list shrank before binding.
            if (position >= data.size) {
                return
            }
            holder?.fillView(data[position], position)
        }
    }

    inner class AlbumHolder(view: View) : BaseViewHolder<UserPhoto>(view) {

        private var iv: ImageView? = null
        private var tvAvatar: TextView? = null
        private var tvMask: TextView? = null

        init {
            val imageMargin = view.resources.getDimensionPixelSize(R.dimen.role_album_image_margin)
            // Cell side equals the screen width minus five margins, divided across four columns:
            // 1080 px with 10 px margins gives (1080 - 50) / 4 = 257 px.
            val widthPixels = (SystemContext.getInstance().systemMetric.widthPixels - imageMargin * 5) / 4
            iv = itemView.iv
            tvAvatar = itemView.tvAvatar
            tvMask = itemView.tvMask

            iv?.layoutParams?.apply {
                this.height = widthPixels
                this.width = widthPixels
            }

            // The mask is given the same size as the image so that it covers the image completely.
            tvMask?.layoutParams?.apply {
                this.height = widthPixels
                this.width = widthPixels
            }
        }

        override fun fillView(t: UserPhoto?, position: Int) {
            if (t == null) {
                return
            }
            // Loads a square thumbnail of IMAGE_THUMB_SIZE and shows the default drawable until it
            // arrives.
            GlideImageLoader.getInstance().displayCenter(itemView.context, StringUtil.getNosThumbnailUrl(t?.url, "y", UserAlbumContract.IMAGE_THUMB_SIZE, UserAlbumContract.IMAGE_THUMB_SIZE), itemView.iv, R.drawable.default_pic_home_player, true)
            // The mask and the image both open the detail screen with a fresh copy of the list and
            // the position captured at bind time; the result returns under REQUEST_CODE.
            tvMask?.setOnClickListener {
                //跳转到图片详情中
                UserAlbumDetailActivity.start(this@UserAlbumActivity, userName, adapter.getData(), position, needAddFunc, REQUEST_CODE)
            }
            iv?.setOnClickListener {
                //跳转到图片详情中
                UserAlbumDetailActivity.start(this@UserAlbumActivity, userName, adapter.getData(), position, needAddFunc, REQUEST_CODE)
            }

            // Status 0 shows the "under review" mask, and status 2 shows the "failed review" mask.
            // The avatar badge is hidden for those two statuses.
            if (t?.status == 0) {
                tvAvatar?.visibility = View.GONE
                tvMask?.visibility = View.VISIBLE
                tvMask?.text = "审核中"
            } else if (t?.status == 2) {
                tvAvatar?.visibility = View.GONE
                tvMask?.visibility = View.VISIBLE
                tvMask?.text = "未通过审核"
            } else {
                // Any other status shows the avatar badge only when isAvatar is set and hides the
                // mask; t cannot be null here because of the early return.
                if (t!!.isAvatar) {
                    tvAvatar?.visibility = View.VISIBLE
                } else {
                    tvAvatar?.visibility = View.GONE
                }
                tvMask?.visibility = View.GONE
            }
        }
    }
}
