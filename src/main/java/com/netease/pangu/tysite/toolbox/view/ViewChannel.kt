/*
 * Shows the channels available to a role in a list and hands the tapped channel back to the
 * hosting activity. init inflates the layout once, attaches a RecyclerView adapter that reads the
 * shared channels field, and starts a background load; the retry button reruns the same load. The
 * loading task shows the loading view first, then either the list or the failure view. A tap puts
 * the chosen Channel into an Intent under "key_channel", sets RESULT_OK and finishes the activity.
 */
package com.netease.pangu.tysite.toolbox.view

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.base.BaseViewHolder
import com.netease.pangu.tysite.base.ViewLifeCycle
import com.netease.pangu.tysite.common.service.AudioInfoService
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.toolbox.model.Channel
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.ToastUtil

import kotlinx.android.synthetic.main.list_item_channel.view.*
import kotlinx.android.synthetic.main.view_channel.view.*

import java.io.Serializable

class ViewChannel(var activity: Activity?, var roleInfo: RoleInfo?) : FrameLayout(activity), ViewLifeCycle {
    /**
     * Guards init, so repeated calls neither inflate the layout twice nor start another load.
     */
    private var isInit = false
    private val KEY_CACHE_PATH = "KEY:CHANNEL_CACHE_PATH"
    /**
     * Null until a load succeeds, so the adapter reports zero items before then; it is replaced as
     * a whole on each successful load.
     */
    var channels:List<Channel>? = null

    private val adapter = ChannelAdapter()


    override fun init() {
        if (!isInit) {
            LayoutInflater.from(context).inflate(R.layout.view_channel, this, true)
            // The synthetic view properties such as rvChannel resolve only after the inflate above
            // has added the layout.
            rvChannel.layoutManager = LinearLayoutManager(activity)
            rvChannel.adapter = adapter

            isInit = true

            // Each click creates a new task because an AsyncTask instance can run only once.
            view_load_fail.findViewById<ImageButton>(R.id.btn_refresh).setOnClickListener { GetChannelsAsyncTask().executeOnExecutor(SystemContext.getInstance().executor) }

            GetChannelsAsyncTask().executeOnExecutor(SystemContext.getInstance().executor)
        }

    }

    override fun selected() {
    }

    override fun destroy() {
    }

    private inner class GetChannelsAsyncTask : AsyncTask<Void, Void, List<Channel>>() {
        override fun onPreExecute() {
            super.onPreExecute()
            rvChannel.visibility = View.GONE
            view_loading.visibility = View.VISIBLE
            view_load_fail.visibility = View.GONE
        }


        override fun doInBackground(vararg params: Void): List<Channel>? {
            // A null roleInfo passes a null gbId; a null result is treated below as a network
            // failure.
            return AudioInfoService.getInstance().getChannelInfo(roleInfo?.gbId)
        }

        override fun onPostExecute(result: List<Channel>?) {
            super.onPostExecute(result)
            // Skips all UI updates if the hosting context is finishing before the load returns.
            if (!ContextUtils.isFinishing(context)) {
                if (result == null) {
                    ToastUtil.showToast(resources.getString(R.string.error_network))
                    rvChannel.visibility = View.GONE
                    view_loading.visibility = View.GONE
                    view_load_fail.visibility = View.VISIBLE
                } else {
                    channels = result
                    // A full refresh is used because the whole list was replaced.
                    adapter.notifyDataSetChanged()
                    rvChannel.visibility = View.VISIBLE
                    view_loading.visibility = View.GONE
                    view_load_fail.visibility = View.GONE
                }
            }
        }
    }

    private inner class ChannelAdapter : RecyclerView.Adapter<ChannelViewHolder>() {

        override fun getItemCount(): Int = channels?.size ?: 0

        override fun onBindViewHolder(holder: ChannelViewHolder?, position: Int) {
            holder?.fillView(channels?.get(position), position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ChannelViewHolder {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            return ChannelViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.list_item_channel, parent, false))
        }

    }

    inner class ChannelViewHolder(view: View) : BaseViewHolder<Channel>(view) {

        override fun fillView(t: Channel?, position: Int) {
            // A null channel leaves the text empty, and a tap then returns a null extra.
            itemView.tv.text = t?.description

            itemView.setOnClickListener {
                val intent = Intent().apply {
                    // The cast throws ClassCastException unless the Channel instance is
                    // Serializable.
                    putExtra("key_channel", t as Serializable?)
                }
                // If activity is null, the tap has no effect.
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
    }
}
