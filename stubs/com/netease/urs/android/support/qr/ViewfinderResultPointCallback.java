// Stand-in for the sign-in SDK UI's decoder callback: shows each point the QR decoder finds in the
// viewfinder.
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
