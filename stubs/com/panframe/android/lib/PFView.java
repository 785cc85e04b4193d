// Stand-in for the VR renderer's view: a plain black View. It keeps the asset and the view settings it is
// given and draws the injected still image, if any; it renders no video.
package com.panframe.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

public class PFView extends View {
    private PFAsset asset;
    private Bitmap image;

    PFView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void displayAsset(PFAsset asset) {
        this.asset = asset;
    }

    public void setNavigationMode(PFNavigationMode mode) {
    }

    public void setMode(int mode, int eyes) {
    }

    public void setFormat(int format) {
    }

    public void setViewRotationOffsetX(float degrees) {
    }

    public void setViewRotation(float degrees) {
    }

    public void setFieldOfView(float degrees) {
    }

    public View getView() {
        return this;
    }

    public void injectImage(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    public void handleOrientationChange() {
        requestLayout();
    }

    public void release() {
        asset = null;
        image = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            canvas.drawBitmap(image, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
