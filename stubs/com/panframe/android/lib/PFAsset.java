// Stand-in for the VR renderer's video asset. No video is decoded: the asset checks that its file can be
// read, then moves LOADED -> PLAYING / PAUSED / STOPPED on the calls. A file that cannot be read ends in
// COMPLETE at once, as a video that cannot be played does. Each change reaches the observer through the main
// looper, as the renderer's own thread would post it.
package com.panframe.android.lib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;

public class PFAsset {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PFAssetObserver observer;
    private PFAssetStatus status;
    private boolean released;

    PFAsset(final Context context, final Uri uri, PFAssetObserver observer) {
        this.observer = observer;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(canRead(context, uri) ? PFAssetStatus.LOADED : PFAssetStatus.COMPLETE);
            }
        });
    }

    private static boolean canRead(Context context, Uri uri) {
        try {
            InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public PFAssetStatus getStatus() {
        return status;
    }

    public void play() {
        setStatus(PFAssetStatus.PLAYING);
    }

    public void pause() {
        if (status == PFAssetStatus.PLAYING) {
            setStatus(PFAssetStatus.PAUSED);
        }
    }

    public void stop() {
        if (status == PFAssetStatus.PLAYING || status == PFAssetStatus.PAUSED) {
            setStatus(PFAssetStatus.STOPPED);
        }
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void setStatus(final PFAssetStatus newStatus) {
        if (released) {
            return;
        }
        status = newStatus;
        if (observer != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        observer.onStatusMessage(PFAsset.this, newStatus);
                    }
                }
            });
        }
    }
}
