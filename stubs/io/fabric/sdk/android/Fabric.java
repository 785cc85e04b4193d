// Stand-in for the Fabric SDK: starts the given kits, which only write to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "start " + kit.getClass().getSimpleName());
        }
    }
}
