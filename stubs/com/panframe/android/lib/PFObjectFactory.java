// Stand-in for the VR renderer's factory: makes the plain PFView and the PFAsset stand-ins.
package com.panframe.android.lib;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public class PFObjectFactory {
    public static PFView view(Activity activity) {
        return new PFView(activity);
    }

    public static PFAsset assetFromUri(Context context, Uri uri, PFAssetObserver observer) {
        return new PFAsset(context, uri, observer);
    }
}
