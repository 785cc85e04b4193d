/*
 * Shows a scrolling information feed whose first row is an image banner, whose second row is a
 * fixed "latest updates" tip and whose remaining rows are news items, and acts as the view side of
 * InformationContract for InformationPresenter. The presenter is started in onStart. It is asked
 * to load in onResume, on tab selection and on refresh gestures, and it is stopped in onPause. It
 * answers through show and hide methods that toggle the empty, loading and refresh indicators, and
 * through showBanner and showcaseNews, which update the shared data list. InformationAdapter reads
 * that same list and picks view types by position, so the order banner, tip, news must hold.
 * Banner auto-scrolling starts and stops with the fragment's resume and pause.
 */
package com.netease.pangu.tysite.comic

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
import com.netease.pangu.tysite.base.BaseFragment
import com.netease.pangu.tysite.base.BaseViewHolder
import com.netease.pangu.tysite.common.view.GalleryBanner
import com.netease.pangu.tysite.manager.GlideImageLoader
import com.netease.pangu.tysite.news.model.NewsInfo
import com.netease.pangu.tysite.news.model.NewsInfoAdaptor
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.UIUtil

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class InformationFragment : BaseFragment(), InformationContract.View {

    /**
     * Cached root view, kept across onCreateView calls so the same inflated layout is returned
     * after the first inflation.
     */
    private var contentView: View? = null

    val presenter = InformationPresenter(this)

    /**
     * Single banner row object; showBanner replaces its list and rebinds position 0 instead of
     * swapping the row itself.
     */
    private val bannerInfo = BannerInfo()

    /**
     * Backing list starts with the banner at index 0; onViewCreated inserts the tip at index 1,
     * and news items follow from index 2.
     */
    private val data: MutableList<NewsInfoAdaptor<*>> = mutableListOf(bannerInfo)

    /**
     * The adapter holds this same list instance, so a change to data followed by a notify call is
     * what the RecyclerView shows.
     */
    private val adapter = InformationAdapter(data)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates only on the first call; later calls return the cached view.
        if (contentView == null) {
            contentView = inflater!!.inflate(R.layout.fragment_information, container, false)
        }
        return contentView!!
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView().findViewById<ImageView>(R.id.ivPageChange).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
            }
        })
        // The refresh button and the swipe gesture both request a load with true, while resume and
        // tab selection pass false.
        getView().findViewById<ImageButton>(R.id.btn_refresh).setOnClickListener {
            presenter.loadRemoteData(true)
        }

        getView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            presenter.loadRemoteData(true)
        }

        getView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeColors(Color.WHITE)
        getView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setProgressBackgroundColorSchemeColor(ContextCompat.getColor(activity, R.color.blue_tone))

        val manager = LinearLayoutManager(activity)
        // Pulling is allowed only from the end, so this widget serves as load-more while top
        // refresh is left to the SwipeRefreshLayout.
        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).mode = PullToRefreshBase.Mode.PULL_FROM_END
        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多")// 刚上拉时，显示的提示
        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据")// 刚下拉时，显示的提示
        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据")// 下来达到一定距离时，显示的提示
        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……")// 刷新时
        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
                // Passes the number of news rows, which is the data size minus the banner and tip
                // rows; for example, banner, tip and 10 news give 12 - 2 = 10.
                presenter.loadMore(data.size - 2)
            }
        })


        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).refreshableView.layoutManager = manager

        // The data list outlives the view, so this guard stops the tip from being inserted twice
        // when the view is created again on the same fragment instance; index 1 keeps it between
        // the banner and the news.
        if (data.size < 2) {
            data.add(1, TipsInfo("- 最近更新 -"))
        }

        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).refreshableView.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onFragmentSelected() {
        super.onFragmentSelected()
        presenter.loadRemoteData(false)
    }

    override fun onResume() {
        super.onResume()
        // Banner auto-move restarts only if the banner row is currently laid out; see startBanner.
        startBanner()
        presenter.loadRemoteData(false)
    }

    override fun onPause() {
        super.onPause()
        pauseBanner()
        presenter.stop()
    }

    override fun showMessage(msg: String?) { //显示消息
        if (!ContextUtils.isFinishing(activity)) {
            ToastUtil.showToast(msg)
        }
    }

    override fun showProgress() { //显示进度
        if (ContextUtils.isFinishing(activity)) {
            return
        }
        getView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = true
    }

    override fun hideProgress() { //隐藏进度
        if (ContextUtils.isFinishing(activity)) {
            return
        }
        getView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent)?.onRefreshComplete()
    }

    override fun showEmptyView() { //显示空页面
        if (ContextUtils.isFinishing(activity)) {
            return
        }
        // The empty state shows the failure layout and hides both the loading layout and the list.
        getView().findViewById<RelativeLayout>(R.id.rlEmpty)?.visibility = View.VISIBLE
        getView().findViewById<RelativeLayout>(R.id.rlLoading)?.visibility = View.GONE
        getView().findViewById<LinearLayout>(R.id.view_load_fail)?.visibility = View.VISIBLE
        getView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
    }

    override fun hideEmptyView() {  //隐藏空页面
        if (ContextUtils.isFinishing(activity)) {
            return
        }
        getView().findViewById<RelativeLayout>(R.id.rlEmpty)?.visibility = View.GONE
        getView().findViewById<LinearLayout>(R.id.view_load_fail)?.visibility = View.GONE
        // The list becomes visible again only here, since hideLoadingView does not touch
        // swipeLayout.
        getView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.VISIBLE
    }

    override fun showLoadingView() {//显示加载页面
        if (ContextUtils.isFinishing(activity)) {
            return
        }
        // The loading state hides the empty layout and the list; hideLoadingView later hides only
        // the loading views.
        getView().findViewById<RelativeLayout>(R.id.rlEmpty)?.visibility = View.GONE
        getView().findViewById<RelativeLayout>(R.id.rlLoading)?.visibility = View.VISIBLE
        getView().findViewById<LinearLayout>(R.id.view_loading)?.visibility = View.VISIBLE
        getView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
    }

    override fun hideLoadingView() {//隐藏加载页面
        if (ContextUtils.isFinishing(activity)) {
            return
        }
        getView().findViewById<RelativeLayout>(R.id.rlLoading)?.visibility = View.GONE
        getView().findViewById<LinearLayout>(R.id.view_loading)?.visibility = View.GONE
    }

    override fun showcaseNews(newsInfos: List<NewsInfo>?) {
        if (ContextUtils.isFinishing(activity)) {
            return
        }

        // Drops the previous news rows but keeps the banner and tip, so they stay at positions 0
        // and 1 and the new items are appended after them.
        data.removeAll { it !is BannerInfo && it !is TipsInfo }

        // A null list leaves only the banner and tip, giving an item count of 2.
        data.addAll(ArrayList<NewsInfoAdaptor<*>>().apply {
            newsInfos?.let {
                addAll(it)
            }
        })
        // Uses a full refresh because the number of news rows may change.
        adapter.notifyDataSetChanged()
    }

    override fun showBanner(banners: List<NewsInfo>?) {
        if (ContextUtils.isFinishing(activity)) {
            return
        }
        bannerInfo.banners = banners
        // Rebinding position 0 makes BannerViewHolder call loadBanner with the new list.
        adapter.notifyItemChanged(0)
    }

    private fun pauseBanner() {
        // findViewHolderForAdapterPosition returns null when position 0 is not laid out, for
        // example when it is scrolled off, and then nothing happens.
        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).refreshableView.findViewHolderForAdapterPosition(0)?.let {
            if (it is BannerViewHolder) {
                it.itemView.findViewById<GalleryBanner>(R.id.viewBanner)?.stopAutoMove()
            }
        }
    }

    private fun startBanner() {
        getView().findViewById<PullToRefreshRecyclerView>(R.id.ptfContent).refreshableView.findViewHolderForAdapterPosition(0)?.let {
            if (it is BannerViewHolder) {
                it.itemView.findViewById<GalleryBanner>(R.id.viewBanner)?.startAutoMove()
            }
        }
    }

    /**
     * Mutable holder, so the banner row keeps its place while its list is replaced.
     */
    class BannerInfo : NewsInfoAdaptor<List<NewsInfo>?> {
        var banners: List<NewsInfo>? = null
        override fun getObject(): List<NewsInfo>? {
            return banners
        }
    }

    /**
     * Row item carrying the tip text shown by TipViewHolder.
     */
    class TipsInfo(val message: String?) : NewsInfoAdaptor<String?> {
        override fun getObject(): String? {
            return message
        }
    }

    /**
     * Chooses the view type by position only, not by item class; the cast in onCreateViewHolder
     * relies on the item at each position matching its holder.
     */
    private inner class InformationAdapter(val content: List<NewsInfoAdaptor<*>>) : RecyclerView.Adapter<BaseViewHolder<NewsInfoAdaptor<*>>>() {
        private var TYPE_NEWS = 0
        private val TYPE_BANNER = 1
        private val TYPE_TIP = 2

        override fun onBindViewHolder(holder: BaseViewHolder<NewsInfoAdaptor<*>>?, position: Int) {
            holder?.fillView(content[position], position)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NewsInfoAdaptor<*>> {
            // Any type other than banner or news falls through to the tip layout.
            val holder = if (viewType == TYPE_BANNER) {
                BannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_banner, parent, false))
            } else if (viewType == TYPE_NEWS) {
                InformationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_information, parent, false))
            } else {
                TipViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_tip, parent, false))
            }
            return holder as BaseViewHolder<NewsInfoAdaptor<*>>
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is the banner, 1 is the tip, and 2 and above are news; for example, with
            // 12 items, positions 2 to 11 use InformationViewHolder.
            return when (position) {
                0 -> {
                    TYPE_BANNER
                }
                1 -> {
                    TYPE_TIP
                }
                else -> {
                    TYPE_NEWS
                }
            }
        }

        /**
         * Each id equals its position, so a row's id changes whenever the row moves.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemCount(): Int {
            return content.size
        }
    }

    inner class TipViewHolder(view: View) : BaseViewHolder<NewsInfoAdaptor<String?>>(view) {
        override fun fillView(t: NewsInfoAdaptor<String?>?, position: Int) {
            itemView.findViewById<TextView>(R.id.tv).setOnClickListener {
            }
            // Shows the tip message; a null message leaves the text empty.
            itemView.findViewById<TextView>(R.id.tv).text = t?.getObject()
        }
    }

    inner class BannerViewHolder(view: View) : BaseViewHolder<NewsInfoAdaptor<List<NewsInfo>?>>(view) {
        override fun fillView(t: NewsInfoAdaptor<List<NewsInfo>?>?, position: Int) {
            // Passes false to loadBanner and sets the click listener again on every bind,
            // forwarding clicks with the activity to the presenter.
            itemView.findViewById<GalleryBanner>(R.id.viewBanner).loadBanner(t?.getObject(), false)
            itemView.findViewById<GalleryBanner>(R.id.viewBanner).setOnSimpleClickListener(object : GalleryBanner.OnSimpleClickListener {
                override fun onBannerClick(info: NewsInfo?, position: Int) { //轮播图点击事件
                    presenter.onBannerClick(activity, info, position)
                }
            })
        }
    }

    inner class InformationViewHolder(view: View) : BaseViewHolder<NewsInfoAdaptor<NewsInfo>>(view) {

        override fun fillView(t: NewsInfoAdaptor<NewsInfo>?, position: Int) {
            // A null item returns early and leaves the row showing whatever it was last bound to.
            t ?: return
            itemView.findViewById<TextView>(R.id.tvTitle).text = t.getObject()?.title
            itemView.findViewById<TextView>(R.id.tvContent).text = t.getObject()?.subTitle
            // Recomputes the image size from the screen width on every bind.
            resize()
            // A click opens the item through the presenter, using the clicked view's context.
            itemView.setOnClickListener(View.OnClickListener { item -> presenter.openNews(item.context, t.getObject()) })

            // Loads imageUrl through GlideImageLoader with default_newsest, the medium corner
            // dimension and a TOP corner type.
            GlideImageLoader.getInstance().display(activity, t.getObject()?.imageUrl, itemView.findViewById<ImageView>(R.id.ivPic),
                    R.drawable.default_newsest, true, UIUtil.getDimenPixel(R.dimen.common_corner_medium_size), RoundedCornersTransformation.CornerType.TOP)
        }

        private fun resize() {
            val width = resources.displayMetrics.widthPixels
            // Width is the screen width minus 26dp; for example, 1080px at density 3 gives 1080 -
            // 78 = 1002.
            val picWidth = width - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26f, activity.resources.displayMetrics).toInt()
            itemView.findViewById<ImageView>(R.id.ivPic).layoutParams.width = picWidth
            // Height is a fixed fraction of the width; for example, 1002 * 0.3768... truncates to
            // 377 px.
            itemView.findViewById<ImageView>(R.id.ivPic).layoutParams.height = (picWidth * 0.37681159420289856).toInt()
        }

    }
}
