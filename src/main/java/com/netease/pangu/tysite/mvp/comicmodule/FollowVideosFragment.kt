/*
 * Shows a page of anime episodes and related videos, acting as the view for FollowVideosPresenter.
 * The presenter fetches data and calls the show/hide methods, which copy each result into a list
 * owned by this fragment and notify the matching horizontal RecyclerView adapter. The episode list
 * is stored in reverse of the order received. The selected episode is held by the presenter's
 * lastPosition, counted from the end, so every lookup uses index sections.size - lastPosition.
 * That index drives the highlighted section cell, the thumbnail and synopsis, opening the video
 * and the share payload, while presenter.start and presenter.stop bracket the started state.
 */
package com.netease.pangu.tysite.mvp.comicmodule

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.crashlytics.android.Crashlytics
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.MenuType
import com.netease.pangu.tysite.global.GlideImageLoader
import com.netease.pangu.tysite.mvp.BaseViewHolder
import com.netease.pangu.tysite.po.NewsInfo
import com.netease.pangu.tysite.po.comic.VideoInfo
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.view.activity.MainActivity
import com.netease.pangu.tysite.view.fragment.BaseFragment
import com.netease.pangu.tysite.view.views.common.ViewShare

import java.net.URLEncoder

import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.fragment_follow_videos.*
import kotlinx.android.synthetic.main.list_item_characters_info.view.*
import kotlinx.android.synthetic.main.list_item_video_section.view.*
import kotlinx.android.synthetic.main.list_item_video_vertical.view.*

class FollowVideosFragment : BaseFragment(), FollowVideosContract.View {

    /**
     * 分享视图
     */
    private var viewShare: ViewShare? = null

    // The adapters below read these lists directly. Each show method replaces their contents in
    // place and then notifies its adapter; the list objects themselves are never reassigned.
    private val charactersInfo = mutableListOf<NewsInfo>()
    private val otherVideos = mutableListOf<NewsInfo>()
    private val lectures = mutableListOf<NewsInfo>()
    // Holds the episodes in reverse of the order the presenter delivered them; the current one is
    // at index size - presenter.lastPosition.
    internal val sections = mutableListOf<VideoInfo>()
    private val characterAdapter = CharactersInfoAdapter()
    internal val sectionAdapter = SectionAdapter()
    private val lecturesAdapter = LecturesAdapter()
    private val otherVideosAdapter = OtherVideosAdapter()
    // Built with this fragment as its view, so its results come back through the show/hide methods
    // below.
    internal val presenter = FollowVideosPresenter(this)

    override fun onAttach(activity: Activity?) {
        // mMenuType is set before super.onAttach and reset to UNKNOWN in onDetach, so it names
        // this page only while the fragment is attached.
        mMenuType = MenuType.FollowVideos
        super.onAttach(activity)
    }

    override fun onDetach() {
        mMenuType = MenuType.UNKNOWN
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_follow_videos, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvSection.adapter = sectionAdapter
        rvSection.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        rvCharactersInfo.adapter = characterAdapter
        rvCharactersInfo.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        rvOtherVideos.adapter = otherVideosAdapter
        rvOtherVideos.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        rvLecture.adapter = lecturesAdapter
        rvLecture.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        // The retry button and pull-to-refresh pass true to loadRemoteData, whereas onResume and
        // onFragmentSelected pass false.
        btn_refresh.setOnClickListener {
            presenter.loadRemoteData(true)
        }

        swipeLayout.setOnRefreshListener {
            presenter.loadRemoteData(true)
        }

        swipeLayout.setColorSchemeColors(Color.WHITE)
        swipeLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(activity, R.color.blue_tone))

        // The share panel is found in the hosting activity's layout, not this fragment's; if it is
        // absent, the cast throws. Items 5 and 4 are removed before refresh so the panel redraws
        // without them.
        viewShare = activity.findViewById(R.id.view_share) as ViewShare
        viewShare?.removeShareItem(5)
        viewShare?.removeShareItem(4)
        viewShare?.refresh()
        viewShare?.setOnShareClickListener { shareId, _ ->
            share(shareId)
        }
        ivAdShare.setOnClickListener {
            viewShare?.show(null)
        }

        videoThumbnail.setOnClickListener {
            // getOrNull yields null when the index is out of range, e.g. lastPosition 0 gives
            // index == size, and the click then does nothing.
            val vi = sections.getOrNull(sections.size - presenter.lastPosition)
            vi?.let { presenter.openVideo(activity, vi) }
        }
        ivAd.setOnClickListener {
            // The event is tracked first, then the host switches to the page whose index is
            // MenuType.Welfare.ordinal.
            SystemContext.getInstance().trackEvent("anime_video_ad")
            MainActivity.toPage(activity, MenuType.Welfare.ordinal)
        }
        resizeVideoThumbnail()
    }

    private fun resizeVideoThumbnail() {
        // Sizes the ivAd banner to the screen width minus both side margins. Example: a 1080px
        // screen with a 30px margin gives width 1020 and height 1020 * 0.4126... = 420.86,
        // truncated by toInt to 420.
        val width = resources.displayMetrics.widthPixels -
                resources.getDimensionPixelSize(R.dimen.comic_follow_margin) * 2
        ivAd.layoutParams.width = width
        // keep the banner's aspect ratio
        ivAd.layoutParams.height = (0.41260744985673353 * width).toInt()
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onResume() {
        super.onResume()
        // Both this and onFragmentSelected fire the "anime_video" event only when the fragment is
        // both resumed and selected, so it is sent by whichever of the two happens second.
        presenter.loadRemoteData(false)
        if (isFragmentSelected()) {
            SystemContext.getInstance().trackEvent("anime_video")
        }
    }

    override fun onFragmentSelected() {
        super.onFragmentSelected()
        presenter.loadRemoteData(false)
        if (isResumed) {
            SystemContext.getInstance().trackEvent("anime_video")
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    private fun getInfoBitmap(): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            videoThumbnail.isDrawingCacheEnabled = true
            // Destroying the cache before reading it forces a fresh capture of the current
            // thumbnail rather than an older cached bitmap.
            videoThumbnail.destroyDrawingCache()
            val bit = videoThumbnail.drawingCache
            // The output is taller than the thumbnail by two 20dp pads. For a 300px-high capture
            // at 3x density (pad 60px), the bitmap is 420px high. The background fills 0..420, the
            // thumbnail is drawn at 60..360, and the background also covers the bottom 60px band.
            val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            bitmap = Bitmap.createBitmap(bit.width, bit.height + pad * 2, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            val rect = RectF(0f, 0f, bit.width.toFloat(), (bit.height + pad * 2).toFloat())
            // role_bg is decoded at full size and, with a null source rect, scaled to fill the
            // whole output before the thumbnail is drawn over it.
            canvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.role_bg), null, rect, paint)
            canvas.drawBitmap(bit, 0f, pad.toFloat(), paint)
        } catch (e: Exception) {
            // If any step throws, e.g. the capture yields no bitmap, the error is logged to
            // Crashlytics and null is returned, so callers must accept a share without an image.
            e.printStackTrace()
            Crashlytics.logException(e)
            bitmap = null
        }
        return bitmap
    }

    internal fun share(shareId: Int) {
        val vi = sections.getOrNull(sections.size - presenter.lastPosition)
        vi?.let {
            // This bare link is kept if encoding shortName throws; otherwise the encoded shortName
            // is appended as a query parameter.
            var s = "https://promo.example/cartoon/index"
            try {
                s = "https://promo.example/cartoon/index?shortName=" + URLEncoder.encode(vi.shortName, "utf-8")
            } catch (e: Exception) {
            }
            val title = "《天谕》动画" + vi.shortName + " 【" + vi.videoName + "】"
            val infoBitmap = getInfoBitmap()
            // Share id 1 sends an empty title with the whole message in the content and 6 as the
            // second-to-last argument. Id 3 sends the title with empty content. Every other id
            // sends the title plus the fixed slogan; ids 3 and others pass 20.
            when (shareId) {
                1 -> {
                    val cont = "#天谕#  《天谕》动画" + vi.shortName + " 【" + vi.videoName + "】已更新 " +
                            "追《天谕》，就来天谕官方APP！"
                    viewShare?.shareWebpage(activity, shareId, "", cont, s, vi.src, 6, infoBitmap)
                }
                3 -> {
                    viewShare?.shareWebpage(activity, shareId, title, "", s, vi.src, 20, infoBitmap)
                }
                else -> {
                    viewShare?.shareWebpage(activity, shareId, title, "追《天谕》，就来天谕官方APP！", s, vi.src, 20, infoBitmap)
                }
            }
        }
    }

    override fun showAdvertise(thumbnail: String?) {
        if (!ContextUtils.isFinishing(activity)) {
            // An empty or null URL hides the banner at once; a failed load also hides it, and only
            // a completed load makes it visible.
            if (TextUtils.isEmpty(thumbnail)) {
                ivAd.visibility = View.GONE
            } else {
                GlideImageLoader.getInstance().displayWithListener(activity, thumbnail,
                        ivAd, R.drawable.default_banner, true, object : GlideImageLoader.LoadListener {

                    override fun onLoadingFailed(url: String?, imageView: ImageView?) {
                        ivAd.visibility = View.GONE
                    }

                    override fun onLoadingCancelled(url: String?, imageView: ImageView?) {
                    }

                    override fun onLoadingStarted(url: String?, imageView: ImageView?) {
                    }

                    override fun onLoadingComplete(url: String?, imageView: ImageView?, thumb: Bitmap?) {
                        ivAd.visibility = View.VISIBLE
                        // On Lollipop and later, if the fragment still has a view and a bitmap
                        // arrived, the loaded image is wrapped in a RippleDrawable for touch
                        // feedback. Older versions keep whatever the loader set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null && thumb != null) {
                            ivAd.setImageDrawable(RippleDrawable(ColorStateList.valueOf(1056964608),
                                    BitmapDrawable(resources, thumb), null))
                        }
                    }
                })
            }
        }
    }

    override fun showEmptyView() {
        // The empty and failure views and the swipe layout are always toggled opposite to each
        // other, here and in hideEmptyView. Like every view callback, the change is skipped while
        // the activity is finishing.
        if (!ContextUtils.isFinishing(activity)) {
            rlEmpty.visibility = View.VISIBLE
            view_load_fail.visibility = View.VISIBLE
            swipeLayout.visibility = View.GONE
        }
    }

    override fun hideEmptyView() {
        if (!ContextUtils.isFinishing(activity)) {
            view_load_fail.visibility = View.GONE
            rlEmpty.visibility = View.GONE
            swipeLayout.visibility = View.VISIBLE
        }
    }

    override fun showCharactersInfo(charactersInfo: List<NewsInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            // Only null hides the block; an empty list keeps it visible with zero cells. The same
            // rule holds for lectures, other videos and episodes.
            if (charactersInfo == null) {
                rlCharactersInfo.visibility = View.GONE
            } else {
                rlCharactersInfo.visibility = View.VISIBLE
                // removeAll { true } clears the list in place, so the adapter, which holds no
                // copy, sees the new items once notified.
                this.charactersInfo.removeAll { true }
                this.charactersInfo.addAll(charactersInfo)
                characterAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun showLecture(lectures: List<NewsInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            if (lectures == null) {
                rlLecture.visibility = View.GONE
            } else {
                rlLecture.visibility = View.VISIBLE
                this.lectures.removeAll { true }
                this.lectures.addAll(lectures)
                lecturesAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun showOtherVideos(videos: List<NewsInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            if (videos == null) {
                rlOtherVideos.visibility = View.GONE
            } else {
                rlOtherVideos.visibility = View.VISIBLE
                otherVideos.removeAll { true }
                otherVideos.addAll(videos)
                otherVideosAdapter.notifyDataSetChanged()
            }
        }
    }

    internal fun updateCurrentVideoInfo() {
        // Shows the thumbnail and synopsis of the currently selected episode, or hides the
        // synopsis block when the index is out of range. It is called after each new episode list
        // and after each section click.
        val cs = sections.getOrNull(sections.size - presenter.lastPosition)
        if (cs == null) {
            rlVideoSynopsis.visibility = View.GONE
        } else {
            GlideImageLoader.getInstance().display(activity, cs.thumbnail,  videoThumbnail,
                    R.drawable.bg_black, true)
            rlVideoSynopsis.visibility = View.VISIBLE
            // The thumbnail is still loaded even when the synopsis is hidden for an empty
            // description.
            if (TextUtils.isEmpty(cs.description)) {
                rlVideoSynopsis.visibility = View.GONE
            } else {
                val name = cs.shortName
                if (TextUtils.isEmpty(name)) {
                    tvSynopsisContent.text = cs.description
                } else {
                    // Example: shortName "E1" gives the prefix "E1 : " (length 5), so characters
                    // 0..4 are bold and the description follows in normal weight.
                    val text = "$name : "
                    val ss = SpannableStringBuilder(text + cs.description)
                    ss.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    tvSynopsisContent.text = ss
                }
            }
        }
    }

    override fun showGameVideo(videos: List<VideoInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            if (videos == null) {
                rlSection.visibility = View.GONE
            } else {
                rlSection.visibility = View.VISIBLE
                sections.removeAll { true }
                sections.addAll(videos)
                // Reversing keeps lastPosition, counted from the end, pointing at the same episode
                // as the list grows. Example: a,b,c,d,e reversed is e,d,c,b,a, and selecting d
                // stores 5 - 1 = 4. After f arrives, the list is f,e,d,c,b,a and 6 - 4 = 2 still
                // points at d.
                sections.reverse()
                sectionAdapter.notifyDataSetChanged()
                // The label uses the number of episodes received, not a value read from any
                // episode.
                tvSectionInfo.text = "更新至第${videos.size}话"
                updateCurrentVideoInfo()
            }
        }
    }

    override fun showMessage(msg: String?) {
        if (!ContextUtils.isFinishing(activity)) {
            ToastUtil.showToast(msg)
        }
    }

    override fun showProgress() {
        if (!ContextUtils.isFinishing(activity)) {
            // Progress is shown only through the swipe layout's spinner, so it is tied to that
            // layout being visible.
            swipeLayout.isRefreshing = true
        }
    }

    override fun hideProgress() {
        if (!ContextUtils.isFinishing(activity)) {
            swipeLayout.isRefreshing = false
        }
    }

    internal inner class SectionAdapter : RecyclerView.Adapter<SectionViewHolder>() {

        override fun getItemCount() = sections.size

        override fun onBindViewHolder(holder: SectionViewHolder?, position: Int) {
            holder?.fillView(sections[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SectionViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_video_section, parent, false)
            return SectionViewHolder(view)
        }
    }

    internal inner class SectionViewHolder(view: View) : BaseViewHolder<VideoInfo>(view) {
        override fun fillView(t: VideoInfo?, position: Int) {
            if (t != null) {
                itemView.tvItemSection.text = t.shortName
                itemView.setOnClickListener {
                    // Stores the position counted from the end, the inverse of the lookup, then
                    // redraws the synopsis and rebinds every cell so the highlight moves.
                    presenter.updatePosition(sections.size - position)
                    updateCurrentVideoInfo()
                    sectionAdapter.notifyDataSetChanged()
                }
                // The selected cell gets the blue drawable as its image and white text. Every
                // other cell loads its own thumbnail with blue-tone text; both use rounded corners
                // on all sides.
                if (sections.size - presenter.lastPosition == position) {
                    GlideImageLoader.getInstance().display(activity, R.drawable.bg_section_blue,
                            itemView.ivSection, R.drawable.bg_section_blue,
                            true, resources.getDimensionPixelSize(R.dimen.common_corner_small_size),
                            RoundedCornersTransformation.CornerType.ALL)
                    itemView.tvItemSection.setTextColor(Color.WHITE)
                } else {
                    GlideImageLoader.getInstance().display(activity, t.thumbnail,
                            itemView.ivSection, R.drawable.bg_section_blue,
                            true, resources.getDimensionPixelSize(R.dimen.common_corner_small_size),
                            RoundedCornersTransformation.CornerType.ALL)
                    itemView.tvItemSection.setTextColor(ContextCompat.getColor(activity, R.color.blue_tone))
                }
            }
        }
    }

    private inner class CharactersInfoAdapter : RecyclerView.Adapter<CharacterInfoViewHolder>() {

        override fun getItemCount() = charactersInfo.size

        override fun onBindViewHolder(holder: CharacterInfoViewHolder?, position: Int) {
            holder?.fillView(charactersInfo[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CharacterInfoViewHolder {
            return CharacterInfoViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_characters_info, parent, false))
        }
    }

    internal inner class CharacterInfoViewHolder(view: View) : BaseViewHolder<NewsInfo>(view) {
        override fun fillView(t: NewsInfo?, position: Int) {
            // A null item leaves the recycled cell showing whatever it was last bound to, and this
            // holds for every holder here.
            if (t != null) {
                itemView.setOnClickListener { presenter.openNews(activity, t) }
                GlideImageLoader.getInstance().display(itemView.context, t.imageUrl, itemView.ivCIThumbnail,
                        R.drawable.default_character_info, true, UIUtil.getDimenPixel(R.dimen.common_corner_small_size),
                        RoundedCornersTransformation.CornerType.TOP)
                itemView.tvCIDescription.text = SpannableStringBuilder(t.shortTitle)
                itemView.tvCIName.text = SpannableStringBuilder(t.title)
            }
        }
    }

    private inner class LecturesAdapter : RecyclerView.Adapter<LecturesViewHolder>() {

        override fun getItemCount() = lectures.size

        override fun onBindViewHolder(holder: LecturesViewHolder?, position: Int) {
            holder?.fillView(lectures[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): LecturesViewHolder {
            return LecturesViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_video_vertical, parent, false))
        }
    }

    // Lectures and other videos share one item layout and placeholder and bind alike. The only
    // difference is the order of setting the click listener and the image.
    internal inner class LecturesViewHolder(view: View) : BaseViewHolder<NewsInfo>(view) {
        override fun fillView(t: NewsInfo?, position: Int) {
            if (t != null) {
                GlideImageLoader.getInstance().display(itemView.context, t.imageUrl, itemView.ivThumbnail,
                        R.drawable.default_lecture, true, UIUtil.getDimenPixel(R.dimen.common_corner_small_size),
                        RoundedCornersTransformation.CornerType.TOP)
                itemView.tvDescription.text = SpannableStringBuilder(t.subTitle)
                itemView.setOnClickListener { presenter.openNews(activity, t) }
            }
        }
    }

    private inner class OtherVideosAdapter : RecyclerView.Adapter<OtherVideosViewHolder>() {
        override fun getItemCount() = otherVideos.size

        override fun onBindViewHolder(holder: OtherVideosViewHolder?, position: Int) {
            holder?.fillView(otherVideos[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): OtherVideosViewHolder {
            return OtherVideosViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_video_vertical, parent, false))
        }

    }

    internal inner class OtherVideosViewHolder(view: View) : BaseViewHolder<NewsInfo>(view) {
        override fun fillView(t: NewsInfo?, position: Int) {
            if (t != null) {
                itemView.setOnClickListener { presenter.openNews(activity, t) }
                GlideImageLoader.getInstance().display(itemView.context, t.imageUrl, itemView.ivThumbnail,
                        R.drawable.default_lecture, true, UIUtil.getDimenPixel(R.dimen.common_corner_small_size),
                        RoundedCornersTransformation.CornerType.TOP)
                itemView.tvDescription.text = SpannableStringBuilder(t.subTitle)
            }
        }
    }

}
