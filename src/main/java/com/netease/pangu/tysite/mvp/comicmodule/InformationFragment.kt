/*
 * Shows a news feed as a RecyclerView whose rows are a banner at position 0, a tip label at
 * position 1 and news items after that. All rows live in one list, `data`, which the adapter reads
 * directly. The fragment is the view for InformationPresenter: lifecycle callbacks and refresh
 * gestures call into the presenter, and the presenter calls back showcaseNews, showBanner and the
 * show/hide methods to change the list and to switch between the loading, empty and content
 * layouts. The banner's auto-move starts in onResume and stops in onPause. Row types are chosen by
 * position, so the banner and tip entries must stay at the front of the list.
 */
package com.netease.pangu.tysite.mvp.comicmodule

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.constant.MenuType
import com.netease.pangu.tysite.global.GlideImageLoader
import com.netease.pangu.tysite.mvp.BaseViewHolder
import com.netease.pangu.tysite.po.NewsInfo
import com.netease.pangu.tysite.po.NewsInfoAdaptor
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil
import com.netease.pangu.tysite.view.activity.MainActivity
import com.netease.pangu.tysite.view.fragment.BaseFragment
import com.netease.pangu.tysite.view.views.common.GalleryBanner

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class InformationFragment : BaseFragment(), InformationContract.View {

    /**
     * Created with this fragment as its view, so presenter callbacks land on the view methods
     * below.
     */
    val presenter = InformationPresenter(this)

    /**
     * The single banner entry. It stays first in data, and showBanner replaces its banner list
     * instead of swapping the entry.
     */
    private val bannerInfo = BannerInfo()

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. TYPE_TIP has
     * no branch of its own there and falls into the final else.
     */
    private var TYPE_NEWS: Int = 0
    private val TYPE_BANNER: Int = 1
    private val TYPE_TIP: Int = 2

    /**
     * Starts with only the banner. onViewCreated inserts the tip at index 1, and news rows follow
     * it. The adapter holds this same list object, so changes made here appear after a notify
     * call.
     */
    private val data = mutableListOf<NewsInfoAdaptor<*>>(bannerInfo)
    private val adapter = InformationAdapter(content = data)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = initView(inflater, container)
        return view
    }

    /**
     * The menu type is set before super.onAttach and reset to UNKNOWN in onDetach, so it reads
     * Information only while the fragment is attached.
     */
    override fun onAttach(activity: Activity?) {
        this.mMenuType = MenuType.Information
        super.onAttach(activity)
    }

    override fun onDetach() {
        this.mMenuType = MenuType.UNKNOWN
        super.onDetach()
    }

    private fun initView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_information, container, false)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every lookup goes through getView()!!, so these calls need the view to exist; here it
        // has just been created.
        getView()!!.findViewById<ImageView>(R.id.ivPageChange).setOnClickListener { v -> MainActivity.toggle() }

        // The refresh button and swipe-down both reload with true, while the lifecycle reloads
        // below pass false.
        getView()!!.findViewById<ImageButton>(R.id.btn_refresh).setOnClickListener { v -> presenter.loadRemoteData(true) }

        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener { presenter.loadRemoteData(true) }
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeColors(Color.WHITE)
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setProgressBackgroundColorSchemeColor(ContextCompat.getColor(activity!!, R.color.blue_tone))

        val manager = LinearLayoutManager(activity)

        // Only pull-from-end is enabled, so this widget serves load-more and the
        // SwipeRefreshLayout handles pull-down refresh; onPullDownToRefresh is left empty.
        getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).mode = PullToRefreshBase.Mode.PULL_FROM_END
        getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多")
        getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据")
        getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据")
        getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……")
        getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
                // The two leading rows are not news, so data.size - 2 is the news count. For
                // example, a banner, a tip and 10 news give size 12 and loadMore(10).
                presenter.loadMore(data.size - 2)
            }

            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {}

        })
        getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).refreshableView.layoutManager = manager
        // data outlives the view, so when the view is rebuilt the tip is already there and this
        // check stops a second one being added. The tip is inserted before the adapter is
        // attached, so no notify call is needed.
        if (data.none { it is TipsInfo }) data.add(1, TipsInfo("- 最近更新 -"))
        getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).refreshableView.adapter = adapter

    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    /**
     * Tracking happens here only if the fragment is already resumed, and in onResume only if it is
     * already selected. The event therefore fires at whichever of the two comes second.
     */
    override fun onFragmentSelected() {
        super.onFragmentSelected()
        presenter.loadRemoteData(false)
        if (isResumed) {
            SystemContext.getInstance().trackEvent("anime_news")
        }
    }

    override fun onResume() {
        super.onResume()
        startBanner()
        presenter.loadRemoteData(false)
        if (isFragmentSelected) {
            SystemContext.getInstance().trackEvent("anime_news")
        }
    }

    override fun onPause() {
        super.onPause()
        pauseBanner()
        presenter.stop()
    }

    /**
     * Each view callback below does nothing when ContextUtils.isFinishing(activity) reports true,
     * so late presenter results leave a closing screen alone.
     */
    override fun showMessage(msg: String?) {
        if (!ContextUtils.isFinishing(activity)) {
            ToastUtil.showToast(msg)
        }
    }

    override fun showProgress() {
        if (!ContextUtils.isFinishing(activity)) {
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        }
    }

    /**
     * Clears both spinners, because a load may have been started by swipe-down or by pull-up.
     */
    override fun hideProgress() {
        if (!ContextUtils.isFinishing(activity)) {
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
            getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).onRefreshComplete()
        }
    }

    /**
     * Shows the failure layout and hides the list. rlLoading is hidden as well in case the loading
     * view was showing.
     */
    override fun showEmptyView() {
        if (!ContextUtils.isFinishing(activity)) {
            getView()!!.findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.VISIBLE
            getView()!!.findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
            getView()!!.findViewById<LinearLayout>(R.id.view_load_fail).visibility = View.VISIBLE
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
        }
    }

    /**
     * The only method here that makes swipeLayout visible again; hideLoadingView leaves it hidden.
     */
    override fun hideEmptyView() {
        if (!ContextUtils.isFinishing(activity)) {

            getView()!!.findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.GONE
            getView()!!.findViewById<LinearLayout>(R.id.view_load_fail).visibility = View.GONE
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.VISIBLE
        }
    }

    override fun showLoadingView() {
        if (!ContextUtils.isFinishing(activity)) {
            getView()!!.findViewById<RelativeLayout>(R.id.rlEmpty).visibility = View.GONE
            getView()!!.findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.VISIBLE
            getView()!!.findViewById<LinearLayout>(R.id.view_loading).visibility = View.VISIBLE
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
        }
    }

    override fun hideLoadingView() {
        if (!ContextUtils.isFinishing(activity)) {
            getView()!!.findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
            getView()!!.findViewById<LinearLayout>(R.id.view_loading).visibility = View.GONE
        }
    }

    /**
     * Replaces the news rows rather than appending to them. A null list leaves only the banner and
     * tip, and notifyDataSetChanged rebinds every row, including the banner.
     */
    override fun showcaseNews(newsInfos: List<NewsInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            // Drop the previous news items, keeping the banner and tip rows
            data.removeAll { it !is BannerInfo && it !is TipsInfo }
            val list: MutableList<NewsInfoAdaptor<*>> = mutableListOf()
            newsInfos?.let {
                list.addAll(it)
            }
            data.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * notifyItemChanged(0) rebinds only the banner row, whose BannerViewHolder reloads
     * GalleryBanner from bannerInfo.
     */
    override fun showBanner(banners: List<NewsInfo>?) {
        if (!ContextUtils.isFinishing(activity)) {
            bannerInfo.setBanners(banners)
            adapter.notifyItemChanged(0)
        }
    }

    private fun pauseBanner() {
        // If no BannerViewHolder is found at position 0, nothing is paused.
        val holder = getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).refreshableView.findViewHolderForAdapterPosition(0)
        if (holder is BannerViewHolder) {
            val banner: GalleryBanner? = holder.itemView.findViewById(R.id.viewBanner)
            banner?.stopAutoMove()
        }
    }

    private fun startBanner() {
        // If no BannerViewHolder is found at position 0, auto-move is not started.
        val holder = getView()!!.findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).refreshableView.findViewHolderForAdapterPosition(0)
        if (holder is BannerViewHolder) {
            val banner: GalleryBanner? = holder.itemView.findViewById(R.id.viewBanner)
            banner?.startAutoMove()
        }
    }

    /**
     * Row type depends on position alone, not on the entry's class, so this adapter relies on the
     * banner being at index 0 and the tip at index 1. The unchecked casts let the three holder
     * types share one adapter type.
     */
    private inner class InformationAdapter(val content: List<NewsInfoAdaptor<*>>) : RecyclerView.Adapter<BaseViewHolder<NewsInfoAdaptor<*>>>() {
        override fun onBindViewHolder(holder: BaseViewHolder<NewsInfoAdaptor<*>>?, position: Int) {
            holder?.fillView(content[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NewsInfoAdaptor<*>> {
            val holder: BaseViewHolder<NewsInfoAdaptor<*>>
            if (viewType == TYPE_BANNER) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_banner, parent, false)
                holder = BannerViewHolder(view) as BaseViewHolder<NewsInfoAdaptor<*>>
            } else if (viewType == TYPE_NEWS) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_information, parent, false)
                holder = InformationViewHolder(view) as BaseViewHolder<NewsInfoAdaptor<*>>
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_tip, parent, false)
                holder = TipViewHolder(view) as BaseViewHolder<NewsInfoAdaptor<*>>
            }
            return holder
        }

        /**
         * For example, position 0 gives TYPE_BANNER, position 1 gives TYPE_TIP, and position 5
         * gives TYPE_NEWS.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> {
                    TYPE_BANNER
                }
                1 -> {
                    TYPE_TIP
                }
                else -> TYPE_NEWS
            }
        }

        override fun getItemCount(): Int {
            return content.size
        }
    }

    /**
     * Binds one news entry: the title, the subtitle, an image sized by resize, and a click that
     * passes the news object to presenter.openNews.
     */
    inner class InformationViewHolder(view: View) : BaseViewHolder<NewsInfoAdaptor<NewsInfo>>(view) {
        override fun fillView(t: NewsInfoAdaptor<NewsInfo>?, position: Int) {
            t?.let {
                itemView.findViewById<TextView>(R.id.tvTitle).text = it.getObject()?.getTitle()
                itemView.findViewById<TextView>(R.id.tvContent).text = it.getObject()?.getSubTitle()
                resize()
                itemView.setOnClickListener { view ->
                    presenter.openNews(view.context, it.getObject())
                }
                // Loads the image URL into ivPic, passing R.drawable.default_newsest and rounding
                // only the top corners by the common_corner_medium_size dimension.
                GlideImageLoader.getInstance().display<String>(activity, it.getObject()?.getImageUrl(), itemView.findViewById<ImageView>(R.id.ivPic), R.drawable.default_newsest, true,
                        UIUtil.getDimenPixel(R.dimen.common_corner_medium_size), RoundedCornersTransformation.CornerType.TOP)

            }
        }

        // Image spans the screen width minus 26dp, with a fixed aspect ratio
        private fun resize() {
            val metrics = resources.displayMetrics
            val view = activity!!.resources.displayMetrics
            // The width comes from the fragment's resources, while the dp conversion uses the
            // activity's metrics. For example, a 1080-pixel-wide screen at density 3 turns 26dp
            // into 78px, giving a width of 1002 and a height of (0.3768… × 1002).toInt() = 377.
            val width = metrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26.0f, view).toInt()
            val height = (0.37681159420289856 * width).toInt()
            itemView.findViewById<ImageView>(R.id.ivPic).layoutParams.width = width
            itemView.findViewById<ImageView>(R.id.ivPic).layoutParams.height = height
        }

    }

    /**
     * Each bind reloads the banner list from the shared BannerInfo, which is null before
     * showBanner, and sets the click handler again. The handler forwards the clicked info and its
     * index to the presenter.
     */
    inner class BannerViewHolder(view: View) : BaseViewHolder<NewsInfoAdaptor<List<NewsInfo>>>(view) {
        override fun fillView(t: NewsInfoAdaptor<List<NewsInfo>>?, position: Int) {

            itemView.findViewById<GalleryBanner>(R.id.viewBanner).loadBanner(t?.getObject(), false)
            itemView.findViewById<GalleryBanner>(R.id.viewBanner).setOnSimpleClickListener { info, i -> presenter.onBannerClick(activity!!, info, i) }
        }

    }

    inner class TipViewHolder(view: View) : BaseViewHolder<NewsInfoAdaptor<String>>(view) {
        override fun fillView(t: NewsInfoAdaptor<String>?, position: Int) {
            // An empty listener makes the tip text clickable, so a tap on it does nothing.
            itemView.findViewById<TextView>(R.id.tv).setOnClickListener { }
            itemView.findViewById<TextView>(R.id.tv).text = t?.getObject()
        }
    }

    /**
     * Adapter entry for the label row; getObject returns the message that TipViewHolder displays.
     */
    class TipsInfo(val message: String?) : NewsInfoAdaptor<String> {
        override fun getObject(): String? = message
    }

    /**
     * Holds the banner list for row 0. banners stays null until showBanner supplies a list.
     */
    class BannerInfo() : NewsInfoAdaptor<List<NewsInfo>> {
        private var banners: List<NewsInfo>? = null

        override fun getObject(): List<NewsInfo>? = banners

        fun setBanners(banners: List<NewsInfo>?) {
            this.banners = banners
        }
    }
}
