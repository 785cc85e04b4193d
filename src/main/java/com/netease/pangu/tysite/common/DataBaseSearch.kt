/*
 * A search screen that sends a query to NewsInfoService.searchDataBase and shows the matching news
 * in a pull-to-refresh RecyclerView. Submitting a query, tapping refresh or pulling down runs
 * SearchAsyncTask, which replaces the list starting from offset 0. Pulling up runs
 * SearchMoreAsyncTask, which appends the next page. Both tasks run one at a time on a
 * single-thread executor and toggle isTaskRunning, which the touch and pull handlers check. The
 * shared content list backs the adapter, and an adapter data observer switches between the empty
 * and success views on every notifyDataSetChanged; NewsInfo change events sync opinions into
 * matching items.
 */
package com.netease.pangu.tysite.common

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.base.BaseActivity
import com.netease.pangu.tysite.base.BaseViewHolder
import com.netease.pangu.tysite.constant.Constants
import com.netease.pangu.tysite.constant.NewsConstants
import com.netease.pangu.tysite.news.model.NewsInfo
import com.netease.pangu.tysite.news.service.NewsInfoService
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.web.NewsWebActivity
import java.util.concurrent.Executors

object DataBaseSearch {

    /**
     * Selects which of the list, empty, loading and error views refreshView makes visible, and for
     * some states the pull mode.
     */
    enum class State {
        Init,
        Loading,
        Empty,
        Error,
        Success
    }

    /**
     * JvmStatic lets Java callers use DataBaseSearch.start(context) without going through
     * INSTANCE.
     */
    @JvmStatic
    fun start(context: Context) {
        context.startActivity(Intent(context, DataBaseSearchActivity::class.java))
    }

    class DataBaseSearchActivity : BaseActivity(), NewsInfo.NewsChangeListener {

        /**
         * Set true in onPreExecute and false in onPostExecute of both tasks, and read on the main
         * thread by the touch and pull handlers. Query submit and the refresh button don't check
         * it; their tasks queue behind any running one on singleExecutor.
         */
        private var isTaskRunning = false
        /**
         * The only list the adapter reads. It is changed on the main thread by onPostExecute, the
         * close-button handler and onNewsInfoChange. SearchMoreAsyncTask reads its size in the
         * background to pick the next page.
         */
        private val content = mutableListOf<NewsInfo>()
        /**
         * Page size sent with every searchDataBase call, and the divisor used to compute the next
         * page in SearchMoreAsyncTask.
         */
        private val LIMIT = 50
        private val adapter: SearchAdapter = SearchAdapter()
        /**
         * One thread means tasks run strictly in submission order, so a second search cannot
         * overlap the first.
         */
        private val singleExecutor = Executors.newSingleThreadExecutor()
        /**
         * Written only on query submit; refresh and paging reuse it, so a refresh before any
         * submit searches with null.
         */
        private var lastSearchQuery: String? = null

        //--------------------------------------------------------------------------
        // Activity Lifecycle
        //--------------------------------------------------------------------------
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_search)

            findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }
            // On ACTION_UP the list is cleared and notified, which makes the observer show Empty,
            // and only then is Init applied to hide every view. Reversing the two calls would
            // leave the empty view showing. Returning false lets the close button's own handling
            // still run.
            findViewById<SearchView>(R.id.sv).findViewById<View>(R.id.search_close_btn)
                    ?.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                            // Swallow the touch while a search is running
                            if (isTaskRunning) return true
                            // event is asserted non-null, so a null event throws here.
                            if (event!!.action == MotionEvent.ACTION_UP) {
                                content.clear()
                                adapter.notifyDataSetChanged()
                                refreshView(State.Init)
                            }
                            return false
                        }
                    })
            // Returning true while a task runs consumes touches on the text field, so the query
            // cannot be edited mid-search.
            findViewById<SearchView>(R.id.sv).findViewById<View>(R.id.search_src_text)
                    ?.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                            return isTaskRunning
                        }
                    })
            findViewById<SearchView>(R.id.sv).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Stores the query before starting the task, because the task reads
                // lastSearchQuery rather than taking it as a parameter. Returning true marks the
                // submit as handled.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    findViewById<SearchView>(R.id.sv).clearFocus()
                    lastSearchQuery = query
                    SearchAsyncTask().executeOnExecutor(singleExecutor)
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return true
                }
            })
            // Reruns the last submitted query from offset 0, without checking isTaskRunning.
            findViewById<ImageButton>(R.id.btnRefresh).setOnClickListener({
                SearchAsyncTask().executeOnExecutor(singleExecutor)
            })
            // Registered before the adapter is attached, so the first notify already routes
            // through the Empty/Success switch.
            adapter.registerAdapterDataObserver(dataObserver)
            NewsInfo.addNewsChangeListener(this)

            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).setOnRefreshListener(pullToRefreshListener)
            // Pulling stays disabled until a search finishes; refreshView later sets
            // PULL_FROM_START or BOTH.
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).mode = PullToRefreshBase.Mode.DISABLED
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多")
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据")
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).getLoadingLayoutProxy(true, true).setReleaseLabel("松开加载数据")
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载……")
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).refreshableView.layoutManager = LinearLayoutManager(this)
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).refreshableView.adapter = adapter
            processUi()

        }

        /**
         * Tightens the SearchView layout: the magnifier icon is made wrap-content and its left
         * margin halved, but only when its params are LinearLayout params. The close button's
         * horizontal padding is halved as well. Integer division applies, so a margin of 15
         * becomes 7.
         */
        private fun processUi() {
            findViewById<SearchView>(R.id.sv).findViewById<View>(R.id.search_mag_icon)
                    .let {
                        val layoutParams = it.layoutParams
                        if (layoutParams != null && layoutParams is LinearLayout.LayoutParams) {
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            layoutParams.leftMargin = layoutParams.leftMargin / 2
                        }
                    }
            findViewById<SearchView>(R.id.sv).findViewById<View>(R.id.search_close_btn)
                    ?.let {
                        it.setPadding(it.paddingLeft / 2, it.paddingTop, it.paddingRight / 2, it.paddingBottom)
                    }
        }

        /**
         * Ends the screen and returns true.
         */
        override fun onFlingFinish(): Boolean {
            finish()
            return true
        }

        /**
         * Ignores null events and events that arrive while finishing. Every item equal to ni under
         * NewsInfo equality gets syncOpinion. A single notify is sent only if at least one item
         * matched, which also re-runs the observer's view-state choice.
         */
        override fun onNewsInfoChange(ni: NewsInfo?) {
            if (ni != null) {
                if (!ContextUtils.isFinishing(this@DataBaseSearchActivity)) {
                    var found = false
                    content.forEach {
                        if (ni == it) {
                            it.syncOpinion(ni)
                            found = true
                        }
                    }
                    if (found) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        override fun onPause() {
            super.onPause()
            findViewById<SearchView>(R.id.sv).clearFocus()
        }

        /**
         * Reverses the two registrations made in onCreate. shutdown stops the executor accepting
         * new tasks; a task already running still reaches onPostExecute, which checks isFinishing.
         */
        override fun onDestroy() {
            adapter.unregisterAdapterDataObserver(dataObserver)
            NewsInfo.removeNewsChangeListener(this)
            singleExecutor.shutdown()
            super.onDestroy()
        }

        //--------------------------------------------------------------------------
        // Ui Function
        //--------------------------------------------------------------------------
        private fun refreshView(state: State) {
            // Init and Error leave the pull mode unchanged. Loading disables pulling, Empty allows
            // only pull-down so the search can be retried, and Success allows both directions.
            when (state) {
                State.Init -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = (View.GONE)
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.GONE
                }
                State.Loading -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = (View.VISIBLE)
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.GONE
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).mode = PullToRefreshBase.Mode.DISABLED
                }
                State.Empty -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = (View.VISIBLE)
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.GONE
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).mode = PullToRefreshBase.Mode.PULL_FROM_START
                }
                State.Error -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = (View.GONE)
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.VISIBLE
                }
                State.Success -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).mode = PullToRefreshBase.Mode.BOTH
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = (View.VISIBLE)
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.GONE
                }
            }
        }

        //--------------------------------------------------------------------------
        // Listener
        //--------------------------------------------------------------------------
        private val pullToRefreshListener = object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            // The pull header is reset at once because the task shows its own loading view. The
            // next page is requested only if no task is running.
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
                findViewById<PullToRefreshRecyclerView>(R.id.ptrr).onRefreshComplete()
                if (!isTaskRunning) {
                    SearchMoreAsyncTask().executeOnExecutor(singleExecutor)
                }
            }

            // A pull-down restarts the search from the first page with the stored query, unless a
            // task is already running.
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
                findViewById<PullToRefreshRecyclerView>(R.id.ptrr).onRefreshComplete()
                if (!isTaskRunning) {
                    SearchAsyncTask().executeOnExecutor(singleExecutor)
                }
            }
        }

        //--------------------------------------------------------------------------
        // Adapters
        //--------------------------------------------------------------------------
        private class SearchViewHolder(itemView: View) : BaseViewHolder<NewsInfo>(itemView) {
            /**
             * Null news fields are concatenated as the text "null", so a null item shows "(null)".
             * Only the first whitespace-separated token of time is shown: "D T" shows "D". A null
             * time gives size -1, and an empty time splits to [""], which dropLastWhile empties to
             * size 0; both cases show an empty string.
             */
            override fun fillView(news: NewsInfo?, position: Int) {
                itemView.findViewById<TextView>(R.id.tvPraiseCount).text = "(" + news?.praiseCount + ")"
                itemView.findViewById<TextView>(R.id.tvContent).text = "" + news?.title
                val strs = news?.time?.split("\\s+".toRegex())?.dropLastWhile(String::isEmpty)?.toTypedArray()
                if ((strs?.size ?: -1) > 0) {
                    itemView.findViewById<TextView>(R.id.tvTime).text = strs?.get(0)
                } else {
                    itemView.findViewById<TextView>(R.id.tvTime).text = ""
                }
                // The listener is replaced on every bind, so a recycled view opens its current
                // item. The flags passed are whether column equals "strategy_new" ignoring case,
                // true, and the result of isTongrenColumnName on kindShortName.
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        NewsWebActivity.show(itemView.context, news, StringUtil.equalsIgnoreCase(news?.column, "strategy_new"), true,
                                NewsConstants.isTongrenColumnName(news?.kindShortName))
                    }
                })
            }
        }

        private inner class SearchAdapter : RecyclerView.Adapter<SearchViewHolder>() {
            /**
             * position indexes content directly, so content must not change without a matching
             * notify.
             */
            override fun onBindViewHolder(holder: SearchViewHolder?, position: Int) {
                holder?.fillView(content.get(position), position)
            }

            override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SearchViewHolder {
                // parent is asserted non-null. attachToRoot is false because RecyclerView attaches
                // item views itself.
                return SearchViewHolder(LayoutInflater.from(parent!!.context).
                        inflate(R.layout.list_item_search, parent, false))
            }

            override fun getItemCount(): Int {
                return content.size
            }
        }

        /**
         * Runs on every notifyDataSetChanged and picks Empty or Success from content alone. Any
         * refreshView call made just before a notify is therefore overridden, so callers that want
         * another state apply it after notifying.
         */
        private val dataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                if (content.isEmpty()) {
                    refreshView(State.Empty)
                } else {
                    refreshView(State.Success)
                }
            }
        }

        //--------------------------------------------------------------------------
        // Task
        //--------------------------------------------------------------------------
        private inner class SearchAsyncTask : AsyncTask<Unit?, String?, Boolean>() {
            /**
             * Filled on the background thread and read in onPostExecute only after doInBackground
             * has returned.
             */
            private val fetched = mutableListOf<NewsInfo>()

            override fun onPreExecute() {
                super.onPreExecute()
                isTaskRunning = true
                refreshView(State.Loading)
            }

            /**
             * Returns false only when searchDataBase gives null. A server error code still returns
             * true with a toast and an empty fetched list, so the screen ends up in the Empty
             * state. Offset 0 always requests the first page.
             */
            override fun doInBackground(vararg params: Unit?): Boolean? {
                val tuple = NewsInfoService.searchDataBase(lastSearchQuery, LIMIT, 0)
                if (tuple == null) {
                    publishProgress(HttpUpDownUtil.getNetworkError(this@DataBaseSearchActivity))
                    return false
                }

                if (tuple.first.resCode == Constants.RES_CODE_SUCC && tuple.second != null) {
                    fetched.addAll(tuple.second)
                } else {
                    publishProgress(tuple.first.resReason)
                }
                return true
            }

            /**
             * Each publishProgress call here passes exactly one message, so only index 0 is read;
             * empty or null messages show no toast.
             */
            override fun onProgressUpdate(vararg messages: String?) {
                super.onProgressUpdate(*messages)
                if (!TextUtils.isEmpty(messages[0])) {
                    ToastUtil.showToast(messages[0])
                }
            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                isTaskRunning = false
                if (!ContextUtils.isFinishing(this@DataBaseSearchActivity)) {
                    // The old results are dropped here, so a failed search leaves an empty list
                    // behind the error view.
                    content.clear()
                    content.addAll(fetched)
                    // setQuery with submit false puts the text back without firing
                    // onQueryTextSubmit again.
                    findViewById<SearchView>(R.id.sv).setQuery(lastSearchQuery, false)
                    // On success, Success is set first and the notify then lets the observer
                    // switch to Empty when nothing was fetched.
                    if (result!!) {
                        refreshView(State.Success)
                        adapter.notifyDataSetChanged()
                    } else {
                        // The error label gets the network error text; notifying before applying
                        // Error keeps the observer from replacing the error view.
                        findViewById<TextView>(R.id.tvError)
                                .setText(HttpUpDownUtil.getNetworkError(this@DataBaseSearchActivity))
                        adapter.notifyDataSetChanged()
                        refreshView(State.Error)
                    }
                }
            }

        }

        private inner class SearchMoreAsyncTask : AsyncTask<Unit?, String?, Boolean>() {
            private val fetched = mutableListOf<NewsInfo>()

            override fun onPreExecute() {
                super.onPreExecute()
                isTaskRunning = true
                refreshView(State.Loading)
            }

            override fun doInBackground(vararg params: Unit?): Boolean? {
                // The page argument is ceil(content.size / LIMIT). With 50 items this gives 1,
                // with 73 items ceil(1.46) gives 2, and with 0 items it gives 0. content.size is
                // read on the background thread.
                val tuple = NewsInfoService.searchDataBase(lastSearchQuery, LIMIT,
                        Math.ceil(content.size.toDouble() / LIMIT).toInt())
                if (tuple == null) {
                    publishProgress(HttpUpDownUtil.getNetworkError(this@DataBaseSearchActivity))
                    return false
                }

                if (tuple.first.resCode == Constants.RES_CODE_SUCC && tuple.second != null) {
                    // A successful but empty page shows the already_load_all text and appends
                    // nothing.
                    if (tuple.second.isEmpty()) {
                        publishProgress(resources.getString(R.string.already_load_all))
                    } else {
                        fetched.addAll(tuple.second)
                    }
                } else {
                    publishProgress(tuple.first.resReason)
                }
                return true
            }

            override fun onProgressUpdate(vararg messages: String?) {
                super.onProgressUpdate(*messages)
                if (!TextUtils.isEmpty(messages[0])) {
                    ToastUtil.showToast(messages[0])
                }
            }

            /**
             * Items are appended only when result is true, and content is never cleared here, so a
             * failed page keeps the rows already shown.
             */
            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                isTaskRunning = false
                if (!ContextUtils.isFinishing(this@DataBaseSearchActivity)) {
                    findViewById<SearchView>(R.id.sv).setQuery(lastSearchQuery, false)
                    if (result!!) {
                        content.addAll(fetched)
                        adapter.notifyDataSetChanged()
                    }
                    // Applied after the notify so it wins over the observer's choice. Pull-up
                    // stays available even when content is empty or the request failed.
                    refreshView(State.Success)
                }
            }

        }
    }
}
