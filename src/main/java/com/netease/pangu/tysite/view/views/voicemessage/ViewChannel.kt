/*
 * Shows the channels available to a role as a list and returns the tapped one to the host
 * activity. init inflates the layout once, wires the retry button and starts GetChannelsAsyncTask.
 * That task fetches channels off the UI thread through AudioInfoService, then switches between the
 * loading, failure and list views. The result is kept in the channels field, which ChannelAdapter
 * reads for both its count and its rows. Tapping a row sets RESULT_OK with the channel under
 * "key_channel" and finishes the activity.
 */
package com.netease.pangu.tysite.view.views.voicemessage

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.mvp.BaseViewHolder
import com.netease.pangu.tysite.mvp.ViewLifeCycle
import com.netease.pangu.tysite.po.Channel
import com.netease.pangu.tysite.po.roles.RoleInfo
import com.netease.pangu.tysite.service.http.AudioInfoService
import com.netease.pangu.tysite.utils.ContextUtils
import com.netease.pangu.tysite.utils.ToastUtil

import java.io.Serializable

class ViewChannel(var activity: Activity?, var roleInfo: RoleInfo?) : FrameLayout(activity), ViewLifeCycle {
    var channels: List<Channel>? = null
    /**
     * Guards init, so a repeated call neither inflates the layout again nor starts another fetch.
     */
    private var isInit: Boolean = false


    private val KEY_CACHE_PATH = "KEY:CHANNEL_CACHE_PATH"
    private val adapter = ChannelAdapter()

    override fun init() {
        if (!isInit) {
            LayoutInflater.from(context).inflate(R.layout.view_channel, this, true)
            (findViewById(R.id.rvChannel) as RecyclerView).layoutManager = LinearLayoutManager(activity)
            (findViewById(R.id.rvChannel) as RecyclerView).adapter = adapter
            isInit = true
            // Each retry creates a new task, because an AsyncTask instance can only be executed
            // once.
            findViewById(R.id.view_load_fail).findViewById(R.id.btn_refresh).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    GetChannelsAsyncTask().executeOnExecutor(SystemContext.getInstance().executor)
                }
            })
            GetChannelsAsyncTask().executeOnExecutor(SystemContext.getInstance().executor)
        }
    }

    override fun selected() {

    }

    override fun destroy() {}


    private inner class GetChannelsAsyncTask : AsyncTask<Void, Void, List<Channel>?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            findViewById(R.id.rvChannel).visibility = View.GONE
            findViewById(R.id.view_loading).visibility = View.VISIBLE
            findViewById(R.id.view_load_fail).visibility = View.GONE
        }


        override fun doInBackground(vararg params: Void?): List<Channel>? {
            // A null roleInfo passes a null id to the service. A null return is shown as a network
            // error in onPostExecute.
            return AudioInfoService.getInstance().getChannelInfo(roleInfo?.gbId)
        }

        override fun onPostExecute(result: List<Channel>?) {
            super.onPostExecute(result)
            // View updates are skipped when the host is finishing, since the task can complete
            // after the screen closes.
            if (!ContextUtils.isFinishing(context)) {
                if (result == null) {
                    ToastUtil.showToast(resources.getString(R.string.error_network))
                    findViewById(R.id.rvChannel).visibility = View.GONE
                    findViewById(R.id.view_loading).visibility = View.GONE
                    findViewById(R.id.view_load_fail).visibility = View.VISIBLE
                } else {
                    // It is assigned before notifyDataSetChanged because the adapter reads this
                    // field directly.
                    channels = result
                    adapter.notifyDataSetChanged()
                    findViewById(R.id.rvChannel).visibility = View.VISIBLE
                    findViewById(R.id.view_loading).visibility = View.GONE
                    findViewById(R.id.view_load_fail).visibility = View.GONE
                }
            }
        }
    }

    private inner class ChannelAdapter : RecyclerView.Adapter<ChannelViewHolder>() {

        /**
         * Zero rows until a fetch succeeds.
         */
        override fun getItemCount() = channels?.size ?: 0

        override fun onBindViewHolder(holder: ChannelViewHolder?, position: Int) {
            if (holder != null) {
                holder.fillView(channels?.get(position), position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ChannelViewHolder {
            return ChannelViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.list_item_channel, parent, false))
        }

    }

    public inner class ChannelViewHolder : BaseViewHolder<Channel> {

        constructor(view: View) : super(view) {

        }

        override fun fillView(t: Channel?, position: Int) {
            (itemView.findViewById(R.id.tv) as TextView).text = t?.description
            // The listener is set again on every bind, so it captures the channel for the current
            // position.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var intent = Intent()
                    // The channel is stored as a Serializable extra; a null channel becomes a null
                    // extra.
                    intent.putExtra("key_channel", t as Serializable?)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }
            })
        }
    }
}
