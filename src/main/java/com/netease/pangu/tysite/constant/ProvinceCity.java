/*
 * Loads province names and each province's city list from a bundled JSON asset once, and serves
 * them from a lazily created singleton. getInstance parses before it publishes the instance, and
 * the two getters then read arrays that share one index.
 */
package com.netease.pangu.tysite.constant;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceCity {
    private static final String TAG = "ProvinceCity";
    /**
     * Volatile, so the unlocked check in getInstance sees a fully built object.
     */
    private static volatile ProvinceCity mInstance = null;
    private String[] mProvinces;
    private List<String[]> mCitys = new ArrayList<String[]>();

    public static ProvinceCity getInstance() {
        if (null == mInstance) {
            synchronized (ProvinceCity.class) {
                if (null == mInstance) {
                    ProvinceCity instance = new ProvinceCity();
                    instance.decodeProviceCitys();
                    // Assigned only after parsing ends, so no thread sees a half-filled instance;
                    // an instance whose parse failed is still published and never retried.
                    mInstance = instance;
                }
            }
        }
        return mInstance;
    }

    private void decodeProviceCitys() {
        Context context = SystemContext.getInstance().getContext();
        try {
            String jsonString = FileUtils.readInStream(context.getAssets().open(
                    "provincecity.txt"));
            if (null != jsonString) {
                JSONArray array = new JSONArray(jsonString);
                // Sized before the loop, so if a later entry throws, the remaining slots stay null
                // and mCitys ends up shorter than mProvinces.
                mProvinces = new String[array.length()];
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    mProvinces[i] = object.getString("name");
                    JSONArray subsArray = object.getJSONArray("subs");
                    String[] cityArray = new String[subsArray.length()];
                    for (int j = 0; j < subsArray.length(); ++j) {
                        cityArray[j] = subsArray.getString(j);
                    }
                    // Added in the same order as the names, so mCitys entry i holds the cities of
                    // mProvinces[i].
                    mCitys.add(cityArray);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public String[] getProvince() {
        // Returns the internal array itself, not a copy; it is null if reading failed before
        // parsing began.
        return mProvinces;
    }

    public String[] getCitys(int id) {
        // id is a province index from getProvince; values outside 0 to size minus 1 throw
        // IndexOutOfBoundsException.
        return mCitys.get(id);
    }
}
