/*
 * Runs a keyword search over news through NewsInfoService.searchDataBase and shows the hits in a
 * pull-to-refresh RecyclerView. Submitting a query, tapping the refresh button or pulling down
 * runs SearchAsyncTask, which replaces content with the first page; pulling up runs
 * SearchMoreAsyncTask, which appends the next page. Both tasks run on one single-thread executor
 * and set isTaskRunning from onPreExecute to onPostExecute; that flag gates the pull gestures, the
 * close button and touches on the text field. Which views are visible comes from refreshView and a
 * State, chosen partly by an adapter observer that checks whether content is empty. NewsInfo
 * change events update matching rows in place.
 */
package com.netease.pangu.tysite.view.activity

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
import com.netease.pangu.tysite.constant.NewsConstants
import com.netease.pangu.tysite.mvp.BaseViewHolder
import com.netease.pangu.tysite.po.NewsInfo
import com.netease.pangu.tysite.service.http.NewsInfoService
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.view.activity.base.BaseActivity
import com.netease.pangu.tysite.view.activity.web.NewsWebActivity

import java.util.concurrent.Executors

object DataBaseSearch {
    /**
     * Lets Java callers write DataBaseSearch.start(context) without going through the object
     * instance.
     */
    @JvmStatic
    fun start(context: Context) {
        context.startActivity(Intent(context, DataBaseSearchActivity::class.java))
    }

    class DataBaseSearchActivity : BaseActivity(), NewsInfo.NewsChangeListener {
        //fields
        private var isTaskRunning: Boolean = false
        /**
         * Query shared by both tasks and the refresh button; it stays null until the first submit
         * and is passed to searchDataBase as it is.
         */
        private var lastSearchQuery: String? = null
        /**
         * Backing list for the adapter; the tasks change it only in onPostExecute, on the main
         * thread, and its size sets the page index for loading more.
         */
        private val content = mutableListOf<NewsInfo>()
        /**
         * Page size sent with every request.
         */
        private val LIMIT = 50
        private val adapter = SearchAdapter()
        /**
         * One worker thread, so a queued search waits for the running one instead of overlapping
         * it.
         */
        private val singleExecutor = Executors.newSingleThreadExecutor()

        private val pullToRefreshListener = object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            override fun onPullUpToRefresh(pullToRefreshBase: PullToRefreshBase<RecyclerView>?) {
                // The pull header is collapsed at once because the task shows its own loading
                // view.
                findViewById<PullToRefreshRecyclerView>(R.id.ptrr).onRefreshComplete()
                if (!isTaskRunning) {
                    SearchMoreAsyncTask().executeOnExecutor(singleExecutor)
                }
            }

            override fun onPullDownToRefresh(pullToRefreshBase: PullToRefreshBase<RecyclerView>?) {
                findViewById<PullToRefreshRecyclerView>(R.id.ptrr).onRefreshComplete()
                if (!isTaskRunning) {
                    SearchAsyncTask().executeOnExecutor(singleExecutor)
                }
            }
        }

        /**
         * Fires on every notifyDataSetChanged and picks Empty or Success from content. This lets a
         * fresh search that returned no items end on the empty view.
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
        //lifecycle
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            //set current content view first
            setContentView(R.layout.activity_search)

            //init view
            findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }

            //init listeners-------------------------------------------------------------------
            findViewById<SearchView>(R.id.sv).findViewById<View>(R.id.search_close_btn)?.setOnTouchListener(object : View.OnTouchListener {
                // While a task runs, returning true consumes the touch so the query can't be
                // cleared. Otherwise, on ACTION_UP the list is emptied and every view is hidden;
                // returning false still lets SearchView clear its text.
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    if (!isTaskRunning) {
                        if (event.action == MotionEvent.ACTION_UP) {
                            content.clear()
                            adapter.notifyDataSetChanged()
                            refreshView(State.Init)
                        }
                        return false
                    }
                    return true
                }
            })

            // block text input while a search is running
            findViewById<SearchView>(R.id.sv).findViewById<View>(R.id.search_src_text)?.setOnTouchListener(object : View.OnTouchListener {
                // Returning true consumes the touch, so the field can't be edited during a search.
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    return isTaskRunning
                }
            })

            findViewById<SearchView>(R.id.sv).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Drops focus from the search field before the search starts.
                    findViewById<SearchView>(R.id.sv).clearFocus()
                    lastSearchQuery = query
                    // This is not checked against isTaskRunning; the single executor queues it
                    // behind any running task.
                    SearchAsyncTask().executeOnExecutor(singleExecutor)
                    return true
                }

                // Returning true means typing alone never starts a search.
                override fun onQueryTextChange(newText: String?): Boolean {
                    return true
                }
            })

            // Reruns lastSearchQuery from page 0.
            findViewById<ImageButton>(R.id.btnRefresh).setOnClickListener {
                SearchAsyncTask().executeOnExecutor(singleExecutor)
            }

            // The observer is registered before any data arrives and is removed in onDestroy.
            adapter.registerAdapterDataObserver(dataObserver)
            NewsInfo.addNewsChangeListener(this)

            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).setOnRefreshListener(pullToRefreshListener)
            // Pulling stays off until refreshView sets a mode for Empty or Success.
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).mode = PullToRefreshBase.Mode.DISABLED
            // The flags pick the end (pull-up) layout here, the start layout next, and both for
            // the release and refreshing labels.
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).getLoadingLayoutProxy(false, true)
                    .setPullLabel("上拉加载更多");
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).getLoadingLayoutProxy(true, false)
                    .setPullLabel("下拉刷新数据");
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).getLoadingLayoutProxy(true, true)
                    .setReleaseLabel("松开加载数据");
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).getLoadingLayoutProxy(true, true)
                    .setRefreshingLabel("正在加载……");

            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).refreshableView.layoutManager = LinearLayoutManager(this)
            findViewById<PullToRefreshRecyclerView>(R.id.ptrr).refreshableView.adapter = adapter
            processUi()
        }

        /**
         * Tightens SearchView's internal spacing. The magnifier icon wraps its content with half
         * its left margin, and the close button gets half its horizontal padding. The safe cast
         * skips the icon if its params are not LinearLayout params.
         */
        private fun processUi() {
            (findViewById<SearchView>(R.id.sv).findViewById<View>(R.id.search_mag_icon).layoutParams as? LinearLayout.LayoutParams)?.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                leftMargin /= 2
            }
            //search_close_btn
            findViewById<SearchView>(R.id.sv).findViewById<View>(R.id.search_close_btn)?.apply {
                val leftPadding = paddingLeft / 2
                val rightPadding = paddingRight / 2
                setPadding(leftPadding, paddingTop, rightPadding, paddingBottom)
            }
        }

        /**
         * Closes the activity and reports the fling as handled.
         */
        override fun onFlingFinish(): Boolean {
            finish()
            return true
        }

        /**
         * Matches entries with NewsInfo equality and copies the opinion data into each match. It
         * makes one adapter refresh however many rows matched, and does nothing for null or when
         * the activity is finishing.
         */
        override fun onNewsInfoChange(ni: NewsInfo?) {
            if (ni == null || ContextUtils.isFinishing(this)) return
            var isContentChange = false
            for (item in content) {
                if (ni == item) {
                    item.syncOpinion(ni)
                    isContentChange = true
                }
            }
            if (isContentChange) {
                adapter.notifyDataSetChanged()
            }
        }

        override fun onPause() {
            super.onPause()
            findViewById<SearchView>(R.id.sv).clearFocus()
        }

        override fun onDestroy() {
            // The observer and listener are removed so no callbacks reach this activity. shutdown
            // lets a queued task finish but accepts no new one.
            adapter.unregisterAdapterDataObserver(dataObserver)
            NewsInfo.removeNewsChangeListener(this)
            singleExecutor.shutdown()
            super.onDestroy()
        }

        /**
         * Shows or hides the list, empty, loading and error views. Loading turns pulling off,
         * Empty allows only a pull down and Success allows both; Init and Error leave the pull
         * mode as it was.
         */
        private fun refreshView(state: State) {
            when (state) {
                State.Init -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.GONE
                }
                State.Loading -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.GONE

                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).mode = PullToRefreshBase.Mode.DISABLED
                }
                State.Empty -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.GONE

                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).mode = PullToRefreshBase.Mode.PULL_FROM_START
                }
                State.Error -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.VISIBLE
                }
                State.Success -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).mode = PullToRefreshBase.Mode.BOTH
                    findViewById<PullToRefreshRecyclerView>(R.id.ptrr).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.viewEmpty).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.viewLoading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewLoadError).visibility = View.GONE
                }
            }
        }

        //inner class
        private inner class SearchAdapter : RecyclerView.Adapter<SearchViewHolder>() {
            /**
             * position indexes content directly, so its size must match getItemCount at bind time.
             */
            override fun onBindViewHolder(holder: SearchViewHolder?, position: Int) {
                holder?.fillView(content[position], position)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_search, parent, false)
                return SearchViewHolder(itemView)
            }

            override fun getItemCount(): Int = content.size
        }

        /**
         * Not an inner class, so a holder keeps no reference to the activity.
         */
        private class SearchViewHolder(itemView: View) : BaseViewHolder<NewsInfo>(itemView) {
            override fun fillView(newsInfo: NewsInfo?, position: Int) {
                itemView.findViewById<TextView>(R.id.tvPraiseCount).text = "(" + newsInfo?.praiseCount + ")"
                itemView.findViewById<TextView>(R.id.tvContent).text = newsInfo?.title.toString()
                // Splits on runs of whitespace, drops trailing empty tokens and shows only the
                // first token; a time made of two space-separated parts shows just the first part.
                val itemTime = newsInfo?.time?.split("\\s+".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                if (itemTime != null && itemTime.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.tvTime).text = itemTime[0]
                } else {
                    itemView.findViewById<TextView>(R.id.tvTime).text = ""
                }
                itemView.setOnClickListener {
                    // flag is true when the column equals "strategy_new", ignoring case. It is
                    // passed to NewsWebActivity.show together with the
                    // NewsConstants.isTongrenColumnName result for kindShortName.
                    val flag = StringUtil.equalsIgnoreCase(newsInfo?.column, "strategy_new")
                    NewsWebActivity.show(itemView.context, newsInfo, flag, true, NewsConstants.isTongrenColumnName(newsInfo?.kindShortName))
                }
            }
        }

        /**
         * Fetches page 0 for lastSearchQuery and replaces the whole list.
         */
        private inner class SearchAsyncTask : AsyncTask<Unit, String, Boolean>() {
            /**
             * Filled on the worker thread and moved into content only in onPostExecute, so the
             * adapter's list is not changed off the main thread.
             */
            private val fetched = mutableListOf<NewsInfo>()

            override fun onPreExecute() {
                super.onPreExecute()
                isTaskRunning = true
                refreshView(State.Loading)
            }

            override fun doInBackground(vararg params: Unit): Boolean {
                // The list is replaced on the main thread once the request ends. On a network failure or a non-zero
                // resCode, the result is an empty list rather than the previous results.
                val rt = NewsInfoService.searchDataBase(lastSearchQuery, LIMIT, 0)
                // A null result counts as a network failure: a toast, then false leads to the
                // error view.
                if (rt == null) {
                    publishProgress(HttpUpDownUtil.getNetworkError(this@DataBaseSearchActivity))
                    return false
                }
                if (rt.first.resCode == 0 && rt.second != null) {
                    fetched.addAll(rt.second!!)
                } else {
                    // The server reason is shown as a toast, but the task still returns true, so
                    // the success or empty view follows.
                    publishProgress(rt.first.resReason)
                }
                return true
            }

            override fun onProgressUpdate(vararg values: String?) {
                super.onProgressUpdate(*values)
                // Only the first value is shown, and empty or null messages are skipped.
                if (!TextUtils.isEmpty(values[0])) {
                    ToastUtil.showToast(values[0])
                }
            }

            override fun onPostExecute(result: Boolean) {
                super.onPostExecute(result)
                isTaskRunning = false
                // The list is replaced even on failure, when fetched is empty.
                content.clear()
                content.addAll(fetched)
                // The flag and list are updated before this check, so they stay consistent even
                // when the UI is no longer touched.
                if (ContextUtils.isFinishing(this@DataBaseSearchActivity)) return
                // Puts the query back in the field; false means setting it does not submit again.
                findViewById<SearchView>(R.id.sv).setQuery(lastSearchQuery, false)
                if (result) {
                    // Success is set first; notifyDataSetChanged then triggers the observer, which
                    // switches to Empty if nothing came back.
                    refreshView(State.Success)
                    adapter.notifyDataSetChanged()
                } else {
                    // tvError gets the same network error text that was shown as a toast.
                    findViewById<TextView>(R.id.tvError).text = HttpUpDownUtil.getNetworkError(this@DataBaseSearchActivity)
                    refreshView(State.Error)
                }
            }
        }

        /**
         * Fetches the next page for lastSearchQuery and appends it to content.
         */
        private inner class SearchMoreAsyncTask : AsyncTask<Unit, String, Boolean>() {
            private val fetched = mutableListOf<NewsInfo>()

            override fun onPreExecute() {
                super.onPreExecute()
                isTaskRunning = true
                // Loading also turns pulling off, so no second pull can start until the task ends.
                refreshView(State.Loading)
            }

            override fun doInBackground(vararg params: Unit): Boolean {
                // Page index is ceil(content.size / LIMIT): 0 items gives 0, 50 gives 1 and 75
                // gives ceil(1.5) = 2.
                val rt = NewsInfoService.searchDataBase(lastSearchQuery, LIMIT, Math.ceil(content.size / LIMIT.toDouble()).toInt())
                if (rt == null) {
                    publishProgress(HttpUpDownUtil.getNetworkError(this@DataBaseSearchActivity))
                    return false
                }
                if (rt.first.resCode == 0 && rt.second != null) {
                    // An empty page shows the already_load_all message and adds nothing.
                    if (rt.second!!.isEmpty()) {
                        publishProgress(resources.getString(R.string.already_load_all))
                    } else {
                        fetched.addAll(rt.second!!)
                    }
                } else {
                    publishProgress(rt.first.resReason)
                }
                return true
            }

            override fun onProgressUpdate(vararg values: String?) {
                super.onProgressUpdate(*values)
                if (!TextUtils.isEmpty(values[0])) {
                    ToastUtil.showToast(values[0])
                }
            }

            override fun onPostExecute(result: Boolean) {
                super.onPostExecute(result)
                isTaskRunning = false
                // Appends with no clearing; after a failure fetched is empty, so the list is
                // unchanged.
                content.addAll(fetched)
                if (ContextUtils.isFinishing(this@DataBaseSearchActivity)) return
                findViewById<SearchView>(R.id.sv).setQuery(lastSearchQuery, false)
                if (result) {
                    adapter.notifyDataSetChanged()
                }
                // Success is set even after a failure, so the existing rows stay visible and both
                // pull directions are enabled again.
                refreshView(State.Success)
            }
        }
    }

    /**
     * Each value matches one view configuration in refreshView.
     */
    enum class State {
        Init, Loading, Empty, Error, Success
    }
}
