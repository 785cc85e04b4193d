// Stand-in for the account sign-in SDK's helpers.
package com.netease.loginapi.util;

import android.content.Context;
import android.util.SparseArray;

import java.util.Collection;

public class Commons {
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Error messages by code, read from string arrays whose items are "code:message"; a later array overrides
     * an earlier one for the same code. Items without a numeric code are skipped.
     */
    public static SparseArray<String> errorMessageMap(Context context, int... arrayIds) {
        SparseArray<String> map = new SparseArray<String>();
        for (int arrayId : arrayIds) {
            for (String item : context.getResources().getStringArray(arrayId)) {
                int colon = item.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                try {
                    map.put(Integer.parseInt(item.substring(0, colon).trim()), item.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    // not a code: skip
                }
            }
        }
        return map;
    }
}
