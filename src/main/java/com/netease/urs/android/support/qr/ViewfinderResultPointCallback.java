// Vendored sign-in UI: the decoder callback that shows each point the QR decoder finds in the viewfinder
// (absent from the vendored sources; kept beside them, as it needs T/qr's ViewfinderView to compile).
package com.netease.urs.android.support.qr;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.netease.pangu.tysite.qr.ViewfinderView;

public class ViewfinderResultPointCallback implements ResultPointCallback {
    private final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
