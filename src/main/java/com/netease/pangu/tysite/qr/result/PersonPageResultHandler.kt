/*
 * Turns a scanned QR result into a person-page action. generate accepts a result only when its
 * display text contains the fixed link path and has a non-empty gbId query parameter, and returns
 * null otherwise. dispatch then runs GetAndShowPersonPageAsyncTask with that gbid on the shared
 * executor from SystemContext, handing the callback through.
 */
package com.netease.pangu.tysite.qr.result

import android.app.Activity
import android.net.Uri
import android.text.TextUtils

import com.google.zxing.client.result.ParsedResult
import com.netease.pangu.tysite.SystemContext
import com.netease.pangu.tysite.userinfo.tasks.GetAndShowPersonPageAsyncTask
import com.netease.pangu.tysite.utils.OnTaskCallback

class PersonPageResultHandler(activity: Activity, parseResult: ParsedResult, val gbid: String) : ResultHandler(activity, parseResult) {
    companion object {
        private var URL_TARGET = "/download/app/link.html?protname=pgtycommon&module=idcard"
        private var KEY_GBID = "gbId"

        @JvmStatic
        fun generate(activity: Activity?, result: ParsedResult?): PersonPageResultHandler? {
            if (activity == null || result == null || result.displayResult == null)
                return null
            val url = result.displayResult

            // A substring test, so the path may appear anywhere in the text and the host is not
            // checked.
            if (!url.contains(URL_TARGET)) {
                return null
            }

            val uri = Uri.parse(result.displayResult)

            val gbid = uri.getQueryParameter(KEY_GBID)
            if (TextUtils.isEmpty(gbid))
                return null

            return PersonPageResultHandler(activity, result, gbid)
        }
    }

    override fun getDisplayTitle(): Int {
        return 0
    }

    override fun dispatch(callback: OnTaskCallback) {
        GetAndShowPersonPageAsyncTask(activity, "", 0, "", gbid, callback).executeOnExecutor(SystemContext.getInstance().executor)
    }
}
