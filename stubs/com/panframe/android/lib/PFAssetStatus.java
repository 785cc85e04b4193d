// Stand-in for the VR renderer's asset states.
package com.panframe.android.lib;

public enum PFAssetStatus {
    LOADED, PLAYING, PAUSED, STOPPED, COMPLETE
}
