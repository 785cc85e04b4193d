/*
 * Shows a page of episode videos and related news lists, acting as the view for
 * FollowVideosPresenter. The presenter fetches the data and calls the show and hide methods here.
 * Each of those copies its list into a list owned by this fragment and notifies the matching
 * horizontal RecyclerView adapter. Episodes are stored reversed, and the presenter's lastPosition
 * picks the current one through sections.size - lastPosition. The thumbnail click, sharing, the
 * synopsis and the tab highlight all use that same formula. Sharing draws the current thumbnail
 * onto a background image and hands it, with a link built from the episode's shortName, to the
 * activity's ViewShare panel.
 */
package com.netease.pangu.tysite.comic

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.RippleDrawable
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
import com.netease.pangu.tysite.base.BaseFragment
import com.netease.pangu.tysite.base.BaseViewHolder
import com.netease.pangu.tysite.comic.model.VideoInfo
import com.netease.pangu.tysite.common.view.ViewShare
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.news.model.NewsInfo
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil

import java.net.URLEncoder

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.fragment_follow_videos.*
import kotlinx.android.synthetic.main.list_item_characters_info.view.*
import kotlinx.android.synthetic.main.list_item_video_section.view.*
import kotlinx.android.synthetic.main.list_item_video_vertical.view.*

class FollowVideosFragment : BaseFragment(), FollowVideosContract.View {

    // Inflated once and kept, so later onCreateView calls return the same view instead of
    // inflating again; it is null only before the first call.
    private var contentView: View? = null

    // Share panel looked up from the hosting activity in onViewCreated, not from this fragment's
    // layout; null until then.
    private var viewShare: ViewShare? = null

    // Backing list read directly by characterAdapter; the show methods clear and refill it in
    // place, so the adapter keeps the same list reference.
    private val charactersInfo = mutableListOf<NewsInfo>()

    private val otherVideos = mutableListOf<NewsInfo>()

    private val lectures = mutableListOf<NewsInfo>()

    // Episodes in reverse of the order the presenter delivers them. The current one is at index
    // sections.size - presenter.lastPosition. With 10 episodes, lastPosition 10 selects index 0
    // and lastPosition 1 selects index 9, while 0 or anything above 10 selects nothing.
    internal val sections = mutableListOf<VideoInfo>()

    private val characterAdapter = CharactersInfoAdapter()

    internal val sectionAdapter = SectionAdapter()

    private val lecturesAdapter = LecturesAdapter()

    private val otherVideosAdapter = OtherVideosAdapter()

    // Created with this fragment as its view, so presenter callbacks land in the show and hide
    // methods below.
    internal val presenter = FollowVideosPresenter(this)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (contentView == null) {
            // Inflates without attaching; the fragment framework adds the returned view to the
            // container.
            contentView = inflater!!.inflate(R.layout.fragment_follow_videos, container, false)
        }
        return contentView!!
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each of the four lists gets its own horizontal LinearLayoutManager, because RecyclerView
        // rejects a layout manager already attached to another one.
        rvSection.adapter = sectionAdapter
        rvSection.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvCharactersInfo.adapter = characterAdapter
        rvCharactersInfo.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvOtherVideos.adapter = otherVideosAdapter
        rvOtherVideos.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvLecture.adapter = lecturesAdapter
        rvLecture.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        // Both the retry button and the pull gesture reload with true, unlike the lifecycle
        // reloads in onResume and onFragmentSelected, which pass false.
        btn_refresh.setOnClickListener { presenter.loadRemoteData(true) }
        swipeLayout.setOnRefreshListener { presenter.loadRemoteData(true) }
        swipeLayout.setColorSchemeColors(android.graphics.Color.WHITE)
        swipeLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(activity, R.color.blue_tone))

        // The cast throws if the activity has no view with this id or that view is not a
        // ViewShare.
        viewShare = activity.findViewById(R.id.view_share) as ViewShare
        // Copy-link and browser are removed before refresh() so the rebuilt share panel leaves them out.
        viewShare?.removeShareItem(ViewShare.SHARE_BUTTON_COPY_LINK)
        viewShare?.removeShareItem(ViewShare.SHARE_BUTTON_BROWSER)
        viewShare?.refresh()
        // Only the share type is used; the data argument is ignored, and share() works out the
        // episode itself.
        viewShare?.setOnShareClickListener {
            type, data ->
            share(type)
        }
        ivAdShare.setOnClickListener {
            viewShare?.show(null)
        }
        // Opens the current episode; when the computed index falls outside sections, for example
        // before any list has arrived, the click does nothing.
        videoThumbnail.setOnClickListener {
            val index = sections.size - presenter.lastPosition
            val video = if (index < 0 || index >= sections.size) {
                null
            } else {
                sections[index]
            }
            video?.let {
                presenter.openVideo(activity, video)
            }
        }
        // Logs a tracking event before leaving for the welfare page.
        ivAd.setOnClickListener {
            SystemContext.getInstance().trackEvent("anime_video_ad")
            presenter.toWelfarePage(activity)
        }
        resizeVideoThumbnail()
    }

    // Sizes the ad image, not the video thumbnail, to the screen width less the margin on both
    // sides, with height scaled by a fixed factor. On a 1080 px screen with a 30 px margin, width
    // is 1020 and height is truncated from 420.86 to 420.
    private fun resizeVideoThumbnail() {
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels - resources.getDimensionPixelSize(R.dimen.comic_follow_margin) * 2
        ivAd.layoutParams.width = width
        ivAd.layoutParams.height = (width * 0.41260744985673353).toInt()
    }

    override fun onStart() {
        super.onStart()
        // Presenter start and stop bracket the visible lifetime; onResume always follows onStart,
        // so its load runs after start.
        presenter.start()
    }

    override fun onResume() {
        super.onResume()
        presenter.loadRemoteData(false)
    }

    override fun onFragmentSelected() {
        super.onFragmentSelected()
        // Also reloads when the fragment is picked again, with the same false argument as
        // onResume.
        presenter.loadRemoteData(false)
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    // Returns the thumbnail view drawn onto the role_bg image with 20dp of space above and below,
    // or null when any step throws. The exception goes to the log and Crashlytics, and sharing
    // continues without a picture.
    private fun getInfoBitmap(): Bitmap? {
        return try {
            videoThumbnail.isDrawingCacheEnabled = true
            // Destroying the cache before reading it forces a fresh capture, so the picture
            // matches the episode now shown rather than an earlier one.
            videoThumbnail.destroyDrawingCache()
            val origin = videoThumbnail.drawingCache
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            // The result is taller than the capture by two paddings. At 20dp and density 3,
            // padding is 60 px, so a 1080x600 capture becomes 1080x720. The background covers all
            // 720 px.
            val result = Bitmap.createBitmap(origin.width, origin.height + padding * 2, Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(result)
            val paint = android.graphics.Paint()
            val dst = android.graphics.RectF(0f, 0f, origin.width.toFloat(), (origin.height + padding * 2).toFloat())
            // The background is stretched over the whole result first, then the capture is drawn
            // on top starting padding pixels down, leaving background bands at top and bottom.
            canvas.drawBitmap(BitmapFactory.decodeResource(resources, R.drawable.role_bg), null, dst, paint)
            canvas.drawBitmap(origin, 0F, padding.toFloat(), paint)
            result
        } catch (ex: Exception) {
            ex.printStackTrace()
            Crashlytics.logException(ex)
            null
        }
    }

    // Shares the current episode through the given ViewShare button id; nothing happens when no
    // episode is selected.
    internal fun share(shareId: Int) {
        val index = sections.size - presenter.lastPosition
        val video = if (index < 0 || index >= sections.size) {
            null
        } else {
            sections[index]
        }
        video?.let {
            val fixedUrl = "https://hd.game.example/cartoon/index"
            // If encoding throws, for instance on a null shortName, the link falls back to the
            // page URL with no query.
            val url = try {
                "https://hd.game.example/cartoon/index?shortName=${URLEncoder.encode(it.shortName, "utf-8")}"
            } catch (ex: Exception) {
                fixedUrl
            }
            // Title built from the episode's shortName and videoName; Weibo embeds it in a longer
            // title, while the others pass it as the first text argument.
            val title1 = "《天谕》动画${it.shortName} 【${it.videoName}】"

            // May be null; shareWebpage receives it either way.
            val bitmap = getInfoBitmap()
            when (shareId) {
                // Weibo and Weixin circle build title and description differently from the rest.
                // Weibo puts everything into the title and leaves the first text argument empty.
                ViewShare.SHARE_BUTTON_WEIBO -> {
                    val title = "【天谕】  " + title1 + "已更新 " + "追《天谕》，就来天谕网游助手！"
                    viewShare?.shareWebpage(activity, shareId, "", title, url, it.src, 6, bitmap)
                }
                ViewShare.SHARE_BUTTON_WEIXIN_CIRCLE -> {
                    // Weixin circle gets the title with an empty description.
                    viewShare?.shareWebpage(activity, shareId, title1, "", url, it.src, 20, bitmap)
                }
                else ->
                    viewShare?.shareWebpage(activity, shareId, title1, "追《天谕》，就来天谕网游助手！", url, it.src, 20, bitmap)
            }
        }
    }

    // A null or empty thumbnail hides the ad. Otherwise the load result decides visibility: hidden
    // on failure and shown on success.
    override fun showAdvertise(thumbnail: String?) {
        if (!ContextUtils.isFinishing(activity)) {
            if (TextUtils.isEmpty(thumbnail)) {
                ivAd.visibility = View.GONE
            } else {
                GlideImageLoader.getInstance().displayWithListener(activity, thumbnail, ivAd, R.drawable.default_banner, true, object : GlideImageLoader.LoadListener {
                    override fun onLoadingStarted(imageUri: String?, view: ImageView?) {

                    }

                    override fun onLoadingFailed(imageUri: String?, view: ImageView?) {
                        ivAd?.visibility = View.GONE
                    }

                    override fun onLoadingComplete(imageUri: String?, view: ImageView?, loadedImage: Bitmap?) {
                        ivAd?.visibility = View.VISIBLE
                        // On Lollipop and later, the loaded bitmap is wrapped in a RippleDrawable
                        // so taps show a ripple. The view check skips this when the fragment no
                        // longer has a view by the time the image arrives.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && this@FollowVideosFragment.view != null && loadedImage != null) {
                            val btnDrawable = RippleDrawable(ColorStateList.valueOf(0x3F000000), BitmapDrawable(resources, loadedImage), null)
                            ivAd.setImageDrawable(btnDrawable)
                        }
                    }

                    override fun onLoadingCancelled(imageUri: String?, view: ImageView?) {

                    }

                })
            }
        }
    }

    // Swaps the whole scrolling content for the failure view; hideEmptyView reverses all three
    // changes.
    override fun showEmptyView() {
        if (!ContextUtils.isFinishing(activity)) {
            rlEmpty?.visibility = View.VISIBLE
            view_load_fail?.visibility = View.VISIBLE
            swipeLayout?.visibility = View.GONE
        }
    }

    override fun hideEmptyView() {
        if (!ContextUtils.isFinishing(activity)) {
            view_load_fail?.visibility = View.GONE
            rlEmpty?.visibility = View.GONE
            swipeLayout?.visibility = View.VISIBLE
        }
    }

    // A null list hides the whole block, while an empty list keeps it visible with no items.
    // Otherwise the list is replaced in place and the adapter redrawn in full.
    override fun showCharactersInfo(charactersInfo: MutableList<NewsInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            if (charactersInfo == null) {
                rlCharactersInfo.visibility = View.GONE
            } else {
                rlCharactersInfo.visibility = View.VISIBLE
                this.charactersInfo.removeAll { true }
                this.charactersInfo += charactersInfo
                characterAdapter.notifyDataSetChanged()
            }
        }
    }

    // Same null and empty rules as showCharactersInfo, applied to the lecture list.
    override fun showLecture(lectures: MutableList<NewsInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            if (lectures == null) {
                rlLecture.visibility = View.GONE
            } else {
                rlLecture.visibility = View.VISIBLE
                this.lectures.removeAll { true }
                this.lectures += lectures
                lecturesAdapter.notifyDataSetChanged()
            }
        }
    }

    // Same rules again, applied to the other videos list.
    override fun showOtherVideos(videos: MutableList<NewsInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            if (videos == null) {
                rlOtherVideos.visibility = View.GONE
            } else {
                rlOtherVideos.visibility = View.VISIBLE
                otherVideos.removeAll { true }
                otherVideos += videos
                otherVideosAdapter.notifyDataSetChanged()
            }
        }
    }

    // Updates the thumbnail and synopsis for the episode at sections.size -
    // presenter.lastPosition. With no such episode, the synopsis is hidden and the thumbnail is
    // left as it was.
    internal fun updateCurrentVideoInfo() {
        val index = sections.size - presenter.lastPosition
        val video = if (index < 0 || index >= sections.size) {
            null
        } else {
            sections[index]
        }
        video?.let {
            GlideImageLoader.getInstance().display(activity, video.thumbnail, videoThumbnail, R.drawable.bg_black, true)
            // Shown first, then hidden again below when the description is empty.
            rlVideoSynopsis.visibility = View.VISIBLE
            if (TextUtils.isEmpty(it.description)) {
                rlVideoSynopsis.visibility = View.GONE
            } else {
                if (TextUtils.isEmpty(it.shortName)) {
                    tvSynopsisContent.text = it.description
                } else {
                    // With shortName EP1 the prefix is "EP1 : ", 6 characters, so characters 0 to
                    // 5 are bold and the description follows in normal weight.
                    val shortTitle = it.shortName + " : "
                    val title = SpannableStringBuilder(shortTitle + it.description)
                    title.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, shortTitle.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    tvSynopsisContent.text = title
                }
            }
        } ?: run {
            rlVideoSynopsis.visibility = View.GONE
        }

    }

    // Replaces and reverses the episodes, so the first one received is shown last; the count line
    // uses the size of the received list. updateCurrentVideoInfo runs after the reverse because
    // its index is counted against the reversed order.
    override fun showGameVideo(videos: MutableList<VideoInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            if (videos == null) {
                rlSection.visibility = View.GONE
            } else {
                rlSection.visibility = View.VISIBLE
                sections.removeAll { true }
                sections += videos
                sections.reverse()
                sectionAdapter.notifyDataSetChanged()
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
            swipeLayout?.isRefreshing = true
        }
    }

    override fun hideProgress() {
        if (!ContextUtils.isFinishing(activity)) {
            swipeLayout?.isRefreshing = false
        }
    }

    // Binds one episode tab. The tab at the current position gets the plain blue background with
    // white text, and the others get their thumbnail with blue text.
    internal inner class SectionViewHolder(view: View) : BaseViewHolder<VideoInfo>(view) {

        override fun fillView(t: VideoInfo?, position: Int) {
            t?.let {
                itemView.tvItemSection.text = it.shortName
                itemView.setOnClickListener({
                    // Stores the position in the presenter's counting, size minus adapter
                    // position. At 10 episodes, tapping position 3 stores 7, and the index formula
                    // gives 3 back. The full redraw clears the highlight on the old tab as well as
                    // setting it on the new one.
                    presenter.updatePosition(sections.size - position)
                    updateCurrentVideoInfo()
                    sectionAdapter.notifyDataSetChanged()
                })
                if (sections.size - presenter.lastPosition == position) {
                    GlideImageLoader.getInstance().display(activity, R.drawable.bg_section_blue, itemView.ivSection, R.drawable.bg_section_blue, true, resources.getDimensionPixelSize(R.dimen.common_corner_small_size), RoundedCornersTransformation.CornerType.ALL)
                    itemView.tvItemSection.setTextColor(Color.WHITE)
                } else {
                    GlideImageLoader.getInstance().display(activity, it.thumbnail, itemView.ivSection, R.drawable.bg_section_blue, true, resources.getDimensionPixelSize(R.dimen.common_corner_small_size), RoundedCornersTransformation.CornerType.ALL)
                    itemView.tvItemSection.setTextColor(ContextCompat.getColor(activity, R.color.blue_tone))
                }
            }
        }
    }

    internal inner class SectionAdapter : RecyclerView.Adapter<SectionViewHolder>() {

        /**
         * Reads sections directly, so any change to that list must be followed by a notify call.
         */
        override fun getItemCount(): Int = sections.size


        override fun onBindViewHolder(holder: SectionViewHolder?, position: Int) {
            holder?.fillView(sections[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SectionViewHolder {
            return SectionViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_video_section, parent, false))
        }

    }

    // Lecture card shows an image with the top corners rounded and subTitle as text; a tap opens
    // the news item through the presenter.
    internal inner class LecturesViewHolder(view: View) : BaseViewHolder<NewsInfo>(view) {

        override fun fillView(t: NewsInfo?, position: Int) {
            t?.let {
                GlideImageLoader.getInstance().display(itemView.context, it.imageUrl, itemView.ivThumbnail, R.drawable.default_lecture, true, UIUtil.getDimenPixel(R.dimen.common_corner_small_size), RoundedCornersTransformation.CornerType.TOP)
                itemView.tvDescription.text = SpannableStringBuilder(it.subTitle)
                itemView.setOnClickListener {
                    presenter.openNews(activity, t)
                }
            }
        }
    }

    private inner class LecturesAdapter : RecyclerView.Adapter<LecturesViewHolder>() {

        override fun getItemCount(): Int = lectures.size


        override fun onBindViewHolder(holder: LecturesViewHolder?, position: Int) {
            holder?.fillView(lectures[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): LecturesViewHolder {
            return LecturesViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_video_vertical, parent, false))
        }

    }

    // Character card shows shortTitle as the description and title as the name; a tap opens the
    // item through the presenter.
    internal inner class CharacterInfoViewHolder(view: View) : BaseViewHolder<NewsInfo>(view) {

        override fun fillView(t: NewsInfo?, position: Int) {
            t?.let {
                itemView.setOnClickListener {
                    presenter.openNews(activity, t)
                }
                GlideImageLoader.getInstance().display(itemView.context, it.imageUrl, itemView.ivCIThumbnail, R.drawable.default_character_info, true, UIUtil.getDimenPixel(R.dimen.common_corner_small_size), RoundedCornersTransformation.CornerType.TOP)
                itemView.tvCIDescription.text = SpannableStringBuilder(it.shortTitle)
                itemView.tvCIName.text = SpannableStringBuilder(it.title)
            }
        }
    }

    private inner class CharactersInfoAdapter : RecyclerView.Adapter<CharacterInfoViewHolder>() {

        override fun getItemCount(): Int = charactersInfo.size


        override fun onBindViewHolder(holder: CharacterInfoViewHolder?, position: Int) {
            holder?.fillView(charactersInfo[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CharacterInfoViewHolder {
            return CharacterInfoViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_characters_info, parent, false))
        }

    }

    // Same layout and binding as LecturesViewHolder, but filled from otherVideos.
    internal inner class OtherVideosViewHolder(view: View) : BaseViewHolder<NewsInfo>(view) {

        override fun fillView(t: NewsInfo?, position: Int) {
            t?.let {
                itemView.setOnClickListener {
                    presenter.openNews(activity, t)
                }
                GlideImageLoader.getInstance().display(itemView.context, it.imageUrl, itemView.ivThumbnail, R.drawable.default_lecture, true, UIUtil.getDimenPixel(R.dimen.common_corner_small_size), RoundedCornersTransformation.CornerType.TOP)
                itemView.tvDescription.text = SpannableStringBuilder(it.subTitle)
            }
        }
    }

    // Uses list_item_video_vertical, the same item layout as LecturesAdapter.
    private inner class OtherVideosAdapter : RecyclerView.Adapter<OtherVideosViewHolder>() {

        override fun getItemCount(): Int = otherVideos.size


        override fun onBindViewHolder(holder: OtherVideosViewHolder?, position: Int) {
            holder?.fillView(otherVideos[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): OtherVideosViewHolder {
            return OtherVideosViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_video_vertical, parent, false))
        }

    }


}
