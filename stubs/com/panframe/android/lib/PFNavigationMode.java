// Stand-in for the VR renderer's navigation modes.
package com.panframe.android.lib;

public enum PFNavigationMode {
    MOTION
}
