/*
 * Exposes the Bitmap behind a drawable through a single getter.
 */
package com.netease.pangu.tysite.widget.imageviewtouch.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
    Bitmap getBitmap();
}
