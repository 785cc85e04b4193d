/*
 * Keeps a process-wide cache of role previews, avatars, attributes and equipment details, loaded
 * from internal-storage files when the singleton is first built and refreshed by background
 * requests to RoleService. Each public fetch method first filters its input against the in-memory
 * buffers and a running-task guard, then starts an AsyncTask on the shared executor. The task
 * calls the service off the main thread, and on success it merges the result into the matching
 * buffer with a fresh timestamp, writes that buffer back to disk and runs the caller's Runnable.
 * Entries older than one hour count as stale for the attribute and detail filters, while the plain
 * getters return cached data regardless of age.
 */
package com.netease.pangu.tysite.role.presenter

import android.os.AsyncTask
import android.view.Gravity
import android.widget.Toast
import com.netease.pangu.tysite.R
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.po.roles.EquipInfo
import com.netease.pangu.tysite.po.roles.Mapkey
import com.netease.pangu.tysite.role.model.RolePreviewItem
import com.netease.pangu.tysite.role.service.RoleService
import com.netease.pangu.tysite.utils.FileUtils
import com.netease.pangu.tysite.utils.HttpUpDownUtil
import com.netease.pangu.tysite.utils.LogUtil
import com.netease.pangu.tysite.utils.StringUtil
import com.netease.pangu.tysite.utils.ToastUtil
import com.netease.pangu.tysite.utils.ViewUtils

class RoleEquipPresenter private constructor() : RoleEquipContact.Presenter {

    private val TAG = "RoleEquipPresenter"

    /**
     * Set in onPreExecute and cleared in onPostExecute, so only one attribute request runs at a
     * time and later calls are dropped, not queued.
     */
    private var mAttrTaskIsRunning = false
    private var previewTaskIsRunning: Boolean = false

    /**
     * Subdirectory under the internal cache path that holds the four serialized buffer files named
     * below.
     */
    private val CACHE_PATH = "/equipcache"
    private val FILE_NAME_PREVIEWS = "rolepreviews"
    private val FILE_NAME_AVATARS = "avatars"
    private val FILE_NAME_ATTRS = "roleattrs"
    private val FILE_NAME_EQUIPDETAILS = "equipdetails"
    /**
     * Keyed by a Mapkey built from the role id; the lookups in this class probe it with Mapkey(id,
     * 0).
     */
    var previewBuffer = HashMap<Mapkey, List<RolePreviewItem>>()
    /**
     * Filled from the "avatars" entry of a preview response; it is keyed by plain strings, so it
     * has no timestamp and is not covered by the one-hour freshness check.
     */
    var avatarBuffer = HashMap<String, String>()
    var attrBuffer = HashMap<Mapkey, Map<String, String>>()
    var equipdetailBuffer = HashMap<Mapkey, EquipInfo>()
    /**
     * Role ids whose equipment-detail task is in flight; this lets detail requests for different
     * roles run at the same time while blocking a second one for the same role.
     */
    private val equipDetailTasks: MutableList<String>

    fun register() {
        LogUtil.d(TAG, "register")
    }

    companion object {
        /**
         * Returns the one shared instance, so every caller reads and writes the same buffers.
         */
        fun getInstance(): RoleEquipPresenter {
            return SingletonHolder.INSTANCE
        }

        // Lazily creates the single instance on first access
        private object SingletonHolder {
            val INSTANCE = RoleEquipPresenter()
        }
    }

    init {
        ViewUtils.begin("RoleEquipPresenter init")
        // A missing or unreadable file leaves the empty map from the field initializer; a non-null
        // object is cast unchecked to the expected map type.
        var o = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_PREVIEWS)
        if (o != null)
            previewBuffer = o as HashMap<Mapkey, List<RolePreviewItem>>

        o = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_AVATARS)
        if (o != null)
            avatarBuffer = o as HashMap<String, String>

        o = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_ATTRS)
        if (o != null) attrBuffer = o as HashMap<Mapkey, Map<String, String>>

        o = FileUtils.readObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_EQUIPDETAILS)
        if (o != null) equipdetailBuffer = o as HashMap<Mapkey, EquipInfo>

        // Applied only to the three Mapkey-keyed buffers, right after loading and before any
        // request can add entries.
        Mapkey.clearMapKeyTime(previewBuffer)
        Mapkey.clearMapKeyTime(attrBuffer)
        Mapkey.clearMapKeyTime(equipdetailBuffer)

        ViewUtils.print("RoleEquipPresenter init")
        equipDetailTasks = ArrayList()
    }

    /**
     * Runs the callback only after a successful fetch; the call does nothing while a preview task
     * is running or when gbIds is null or empty.
     */
    override fun getPreview(gbIds: List<String>?, callBack: Runnable) {
        if (previewTaskIsRunning) {
            LogUtil.d(TAG, "getPreview is running,break")
            return
        }
        // Every id is requested again, because this filter does no freshness check.
        val list = getUninitedPreviewsGbids(gbIds)
        if (list.isEmpty()) {
            LogUtil.d(TAG, "getPreview ,the gbid is empty,break")
            return
        }
        val task = AsyncTaskGetPreviews(list, callBack)
        task.executeOnExecutor(SystemContext.getInstance().executor)
    }

    /**
     * Requests attributes only for ids without an attribute entry newer than one hour; if every id
     * is fresh, the callback is not run.
     */
    override fun getAttrs(gbIds: List<String>, isSelf: Boolean, callBack: Runnable) {
        if (mAttrTaskIsRunning) {
            LogUtil.d(TAG, "getAttrs is running,break")
            return
        }
        val list = getUninitedAttrGbids(gbIds)
        if (list.isEmpty()) {
            LogUtil.d(TAG, "getAttrs ,the gbid is empty,break")
            return
        }
        val task = AsyncTaskGetAttrs(list, isSelf, callBack)
        task.executeOnExecutor(SystemContext.getInstance().executor)
    }

    /**
     * Left and right equipment lists are merged so that a preview part is matched against every
     * equipped item.
     */
    override fun getEquipDetails(gbid: String, selectpart: Int, mListLeftEquips: List<EquipInfo>, mListRightEquips: List<EquipInfo>, callBack: Runnable) {
        if (equipDetailTasks.contains(gbid)) {
            LogUtil.d(TAG, "getEquipDetails ,the detail task is running,break")
            return
        }
        val mListAllEquips = ArrayList<EquipInfo>()
        mListAllEquips.addAll(mListLeftEquips)
        mListAllEquips.addAll(mListRightEquips)
        val previews = getNotDetailinfoPreviewItems(gbid, selectpart, mListAllEquips)
        // Null means the role has no cached preview list; empty means every matching item already
        // has fresh details or no equipment uses its part.
        if (previews == null || previews.isEmpty()) {
            LogUtil.d(TAG, "getEquipDetails ,the previewsItems is null,break")
            return
        }

        val task = AsyncTaskGetEquipDetails(callBack)
                .setInitInfo(gbid, previews, selectpart)
        task.executeOnExecutor(SystemContext.getInstance().executor)
    }


    /**
     * Returns the first preview item for the role whose part matches, or null when the role or
     * part is not cached.
     */
    fun getPreviewInfo(gbid: String, part: Int): RolePreviewItem? {
        val list = previewBuffer.get(Mapkey(gbid, 0))
        if (list != null) {
            for (previewItem in list) {
                if (previewItem.part == part)
                    return previewItem
            }
        }
        return null
    }

    /**
     * Returns a new list holding every given id, or an empty list for null input.
     */
    private fun getUninitedPreviewsGbids(gbIds: List<String>?): MutableList<String> {
        val list = ArrayList<String>()
        if (gbIds == null) return list
        for (gbId in gbIds) {
            list.add(gbId)
        }
        return list
    }

    private fun getUninitedAttrGbids(gbids: List<String>?): MutableList<String> {
        val list = ArrayList<String>()
        if (gbids == null) return list
        for (gbId in gbids) {
            if (!isValidMapKey(getMapkey(gbId, attrBuffer)))
                list.add(gbId)
        }
        return list
    }

    /**
     * A negative part selects all parts. An item is collected when some equipment shares its part
     * and its uuid has no fresh detail entry. For example, with part -1, items for parts 1 and 2,
     * and equipment only on part 1, the result can hold just the part-1 item.
     */
    private fun getNotDetailinfoPreviewItems(gbid: String, part: Int, equips: List<EquipInfo>): MutableList<RolePreviewItem>? {
        val list = previewBuffer.get(Mapkey(gbid, 0))
        if (list != null) {
            val previewItems = ArrayList<RolePreviewItem>()
            var mkey: Mapkey?
            for (previewItem in list) {
                if (part < 0 || previewItem.part == part) {
                    for (equip in equips) {
                        if (equip.part == previewItem.part) {
                            mkey = getMapkey(previewItem.uuid, equipdetailBuffer)
                            if (!isValidMapKey(mkey)) {
                                previewItems.add(previewItem)
                                // Stops the scan at the first matching equipment, so an item is
                                // added at most once even when several pieces of equipment share
                                // its part.
                                break
                            }
                        }
                    }
                }
            }
            return previewItems
        } else {
            return null
        }
    }

    fun isValidMapKey(key: Mapkey?): Boolean {
        if (key == null) return false
        val now = System.currentTimeMillis()
        // Valid for strictly less than one hour (3,600,000 ms). A key stamped 30 minutes ago
        // passes, one stamped 61 minutes ago fails, and a null key always fails.
        return now - key.time < 60 * 60 * 1000
    }

    /**
     * Linear scan comparing only ids, so it finds a key whatever its timestamp; the first match
     * wins.
     */
    fun getMapkey(id: String, map: Map<Mapkey, *>): Mapkey? {
        for ((key) in map) {
            if (StringUtil.equals(key.id, id)) {
                return key
            }
        }
        return null
    }

    private inner class AsyncTaskGetPreviews(private val mCurGbids: List<String>, val callBack: Runnable) : AsyncTask<Void, Void, Map<String, Any>>() {

        override fun onPreExecute() {
            // onPreExecute runs on the thread that calls executeOnExecutor, so the flag is already
            // set when getPreview returns.
            previewTaskIsRunning = true
        }

        override fun doInBackground(vararg params: Void): Map<String, Any>? {
            return RoleService.getInstance().getPreviews(mCurGbids)
        }

        override fun onPostExecute(result: Map<String, Any>?) {
            previewTaskIsRunning = false
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError()
            } else {
                for ((key, value1) in result) {
                    // The response mixes one "avatars" entry, matched case-insensitively, with one
                    // entry per role id holding that role's preview list.
                    if (key.equals("avatars", ignoreCase = true)) {
                        val avatars = value1 as Map<String, String>
                        for ((key1, value) in avatars) {
                            avatarBuffer[key1] = value
                        }
                    } else {
                        val mkey = Mapkey(key, System.currentTimeMillis())
                        // Removing first matters when an equal key is already present: HashMap.put
                        // keeps the existing key object, so it would keep the old timestamp.
                        previewBuffer.remove(mkey)
                        previewBuffer.put(mkey, value1 as List<RolePreviewItem>)
                    }
                }
                // Both files are rewritten and the callback runs only on success; after a null
                // result only the network tip is shown.
                FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_PREVIEWS, previewBuffer)
                FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_AVATARS, avatarBuffer)
                callBack.run()
            }
        }


    }

    private inner class AsyncTaskGetAttrs(private val mCurGbids: List<String>, private val mIsSelf: Boolean, val callBack: Runnable) : AsyncTask<Void, Void, Map<String, Map<String, String>>>() {

        override fun onPreExecute() {
            mAttrTaskIsRunning = true
        }

        override fun doInBackground(vararg params: Void): Map<String, Map<String, String>>? {
            // The service receives the inverse of isSelf.
            return RoleService.getInstance().getAttrs(mCurGbids, !mIsSelf)
        }

        override fun onPostExecute(result: Map<String, Map<String, String>>?) {
            mAttrTaskIsRunning = false
            if (result == null) {
                HttpUpDownUtil.checkAndTipsNetworkError()
            } else {
                for ((key, value) in result) {
                    val key1 = Mapkey(key, System.currentTimeMillis())
                    // Removed before put for the same reason as in the preview task, so the stored
                    // key carries the new time.
                    attrBuffer.remove(key1)
                    attrBuffer.put(key1, value)
                }

                FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_ATTRS, attrBuffer)
                callBack.run()
            }
        }
    }

    private inner class AsyncTaskGetEquipDetails(val callBack: Runnable) : AsyncTask<Void, Void, Map<String, EquipInfo>>() {
        private var mCurGbid: String? = null
        private var mListUuids: MutableList<String>? = null
        private var mLocalPreviews: List<RolePreviewItem>? = null
        private var mCurSelectPart: Int = 0

        /**
         * Must be called before execution, because onPreExecute and doInBackground depend on these
         * fields. It returns the task so it can be chained into executeOnExecutor.
         */
        internal fun setInitInfo(gbid: String, previews: List<RolePreviewItem>, selectpart: Int): AsyncTaskGetEquipDetails {
            mCurGbid = gbid
            mLocalPreviews = previews
            mListUuids = ArrayList()
            for (equip in previews) {
                mListUuids!!.add(equip.uuid)
            }
            mCurSelectPart = selectpart
            return this
        }

        override fun onPreExecute() {
            equipDetailTasks.add(mCurGbid!!)
        }

        override fun doInBackground(vararg params: Void): Map<String, EquipInfo>? {
            return RoleService.getInstance().getEquipDetails(mCurGbid, mListUuids)
        }

        override fun onPostExecute(result: Map<String, EquipInfo>?) {
            equipDetailTasks.remove(mCurGbid)
            if (result == null) {
                // Picks the toast text by current connectivity: the network error message when
                // offline, otherwise the generic fetch error.
                if (!HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().context)) {
                    ToastUtil.showToast(SystemContext.getInstance().context.getString(R.string.error_network), Gravity.CENTER, Toast.LENGTH_SHORT)
                } else {
                    ToastUtil.showToast(SystemContext.getInstance().context.getString(R.string.role_getinfo_error), Gravity.CENTER, Toast.LENGTH_SHORT)
                }
            } else {
                var equipInfo: EquipInfo?
                for (item in mLocalPreviews!!) {
                    // Results are keyed by equipment uuid, so each returned EquipInfo takes its
                    // image URL, part and quality color from the preview item that asked for it.
                    equipInfo = result[item.uuid]
                    if (equipInfo != null) {
                        equipInfo.equipImgUrl = item.url
                        equipInfo.part = (item.part)
                        equipInfo.previewColor = item.qualityColor
                    }
                }
                // Stores every returned entry, including uuids that were not in the local preview
                // list, with a fresh timestamp.
                for ((key, value) in result) {
                    val key1 = Mapkey(key, System.currentTimeMillis())
                    equipdetailBuffer.remove(key1)
                    equipdetailBuffer.put(key1, value)
                }

                FileUtils.writeObject(SystemContext.getInstance().getInternalCachePath() + CACHE_PATH, FILE_NAME_EQUIPDETAILS, equipdetailBuffer)
                callBack.run()
            }
        }
    }

    /**
     * Resolves role and part to an equipment uuid through the preview cache, then looks up its
     * details. It returns null when either step misses and does not check whether the entries are
     * older than one hour.
     */
    fun getDetailEquipInfo(gbId: String?, part: Int): EquipInfo? {
        val list = previewBuffer.get(Mapkey(gbId, 0))
        var equipuuid: String? = null
        if (list != null) {
            for (previewItem in list) {
                if (previewItem.part == part) {
                    equipuuid = previewItem.uuid
                    break
                }
            }
        } else {
            return null
        }
        return if (equipuuid == null) {
            null
        } else equipdetailBuffer.get(Mapkey(equipuuid, 0))
    }
}
