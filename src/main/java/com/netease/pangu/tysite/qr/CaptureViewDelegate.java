/*
 * Supplies what capture needs from its host: a context, the camera permission check, the preview
 * surface, the scan config and the result-point callback.
 */
package com.netease.pangu.tysite.qr;

import android.content.Context;
import android.view.SurfaceView;

import com.google.zxing.ResultPointCallback;

public interface CaptureViewDelegate {

    Context getContext();

    boolean hasCameraPermission();

    SurfaceView getSurfaceView();

    QRAuthConfig getCaptureConfig();

    ResultPointCallback getResultPointCallback();
}
